// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.geocode.GeoCodeOption.
// Kind: plain request holder; keeps the city and address it is given.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String city;
    String address;

    public GeoCodeOption() {
    }

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
