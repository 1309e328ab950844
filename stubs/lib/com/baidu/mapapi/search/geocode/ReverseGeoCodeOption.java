// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.geocode.ReverseGeoCodeOption.
// Kind: plain request holder; keeps the point it is given.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption() {
    }

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
