// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation.
// Kind: plain value class filled by the LocationClient device stand-in. A failed fix has
// getLocType() == TypeCriteriaException, latitude/longitude 4.9E-324 (Double.MIN_VALUE, the value
// Baidu reports when it has no fix) and a null city.
package com.baidu.location;

public class BDLocation {

    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had. */
    public static final int TypeCriteriaException = 62;
    /** A fix from a non-GPS provider (network, fused, ...). */
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String city;

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
