// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient.
// Kind: DEVICE stand-in. A fix is taken from Android's own LocationManager (the newest last known
// location of any provider; "gps" only when setOpenGps(true)) and its city from
// android.location.Geocoder. With no last known location it reports a failed BDLocation
// (4.9E-324, city null). Results go to the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static Geocoder sharedGeocoder;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * Not part of Baidu's API: the one android.location.Geocoder this stand-in asks for the city,
     * so that a test can give it addresses (e.g. Robolectric's ShadowGeocoder.setFromLocation).
     */
    public static synchronized Geocoder geocoder(Context context) {
        if (sharedGeocoder == null) {
            Context app = context.getApplicationContext();
            sharedGeocoder = new Geocoder(app != null ? app : context, Locale.getDefault());
        }
        return sharedGeocoder;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts the client; like the SDK, a start is followed by one fix. */
    public void start() {
        if (!started) {
            started = true;
            locate();
        }
    }

    /** Asks for a fix. Returns 0 when one was requested, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        locate();
        return 0;
    }

    private void locate() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                readDevice();
            }
        });
    }

    /** Runs on the main looper. */
    private void readDevice() {
        final Location fix = lastKnownLocation();
        if (fix == null) {
            deliver(new BDLocation());
            return;
        }
        final BDLocation location = new BDLocation();
        // The device coordinates go out unconverted, whatever coordinate type the option names;
        // Baidu's client hands back coordinates in the type asked for.
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();

        Geocoder geocoder = geocoder(context);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocation(location.latitude, location.longitude, 1,
                        new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(List<Address> addresses) {
                                location.city = cityOf(addresses);
                                postDeliver(location);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                postDeliver(location);
                            }
                        });
            } else {
                @SuppressWarnings("deprecation")
                List<Address> addresses =
                        geocoder.getFromLocation(location.latitude, location.longitude, 1);
                location.city = cityOf(addresses);
                deliver(location);
            }
        } catch (Exception e) {
            // No geocoder service or a bad point: the fix stands without a city.
            deliver(location);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        List<String> providers;
        try {
            providers = manager.getAllProviders();
        } catch (RuntimeException e) {
            return null;
        }
        if (providers == null) {
            return null;
        }
        for (String provider : providers) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
                continue;
            }
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                // e.g. SecurityException when the location permission is not granted.
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static String cityOf(List<Address> addresses) {
        if (addresses == null) {
            return null;
        }
        for (Address address : addresses) {
            if (address == null) {
                continue;
            }
            if (address.getLocality() != null) {
                return address.getLocality();
            }
            if (address.getSubAdminArea() != null) {
                return address.getSubAdminArea();
            }
        }
        return null;
    }

    private void postDeliver(final BDLocation location) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(location);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(location);
                }
            });
        }
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
