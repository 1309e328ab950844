// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption.
// Kind: plain option holder; keeps what the app sets that the client reads.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;

    public LocationClientOption() {
    }

    /** Whether the GPS provider may be used for a fix. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Coordinate system asked for (e.g. "bd09ll"). Ignored: the device's own coordinates are
     * passed on unchanged.
     */
    public void setCoorType(String coorType) {
    }
}
