// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.geocode.GeoCodeOption.
// Kind: plain request holder; the GeoCoder stand-in answers every address search with "not found",
// so the city and address it is given are not kept.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    public GeoCodeOption() {
    }

    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
