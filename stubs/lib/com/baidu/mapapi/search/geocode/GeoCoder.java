// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.geocode.GeoCoder.
// Kind: map SERVER stand-in. There is no Baidu map server here: an address search (geocode) is
// answered with an empty result whose error is not NO_ERROR. A point (reverseGeoCode) is handed on
// to Android's own android.location.Geocoder (the one LocationClient uses, so a test or the start
// can give it addresses); no address there is "not found". Answers arrive on the main looper.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Address to point: answered with "not found". */
    public boolean geocode(GeoCodeOption option) {
        if (option == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GeoCodeResult result = new GeoCodeResult();
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Point to address: asks Android's Geocoder; no address (or no point) is "not found". */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null) {
            return false;
        }
        final LatLng point = option.location;
        Context context = SDKInitializer.getContext();
        if (point == null || context == null) {
            answer(point, null);
            return true;
        }
        Geocoder geocoder = LocationClient.geocoder(context);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocation(point.latitude, point.longitude, 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        answer(point, addresses);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        answer(point, null);
                    }
                });
            } else {
                @SuppressWarnings("deprecation")
                List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
                answer(point, addresses);
            }
        } catch (Exception e) {
            // No geocoder service or a point out of range.
            answer(point, null);
        }
        return true;
    }

    private void answer(LatLng point, List<Address> addresses) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        Address a = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        if (a != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.location = point;
            result.address = a.getMaxAddressLineIndex() >= 0 ? nz(a.getAddressLine(0)) : "";
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.province = nz(a.getAdminArea());
            c.city = nz(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
            c.district = nz(a.getSubLocality());
            c.street = nz(a.getThoroughfare());
            c.streetNumber = nz(a.getSubThoroughfare());
            result.addressDetail = c;
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    /** Like the map server, a missing part of an address is an empty string. */
    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
