// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation.
// Kind: plain value class filled by the LocationClient device stand-in. A failed fix has
// latitude/longitude 4.9E-324 (Double.MIN_VALUE, the value Baidu reports when it has no fix) and a
// null city.
package com.baidu.location;

public class BDLocation {

    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String city;

    public BDLocation() {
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
