// Stand-in for the Baidu map search SDK interface
// com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener.
// Kind: plain callback interface.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
