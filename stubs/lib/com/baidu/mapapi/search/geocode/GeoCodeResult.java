// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.geocode.GeoCodeResult.
// Kind: plain result holder; the GeoCoder stand-in only ever hands out empty error results.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    LatLng location;
    String address;

    public GeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }
}
