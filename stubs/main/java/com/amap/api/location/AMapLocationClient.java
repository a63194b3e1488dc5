package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's AMapLocationClient (com.amap.api:location), whose fixes need AMap's
 * servers: it hands on to Android's LocationManager, with the providers and interval of its
 * option, and gives each fix to its listener on the main thread as an AMapLocation. On start the
 * newest fix the providers already know is given first, as AMap answers at once from its cache.
 */
public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation lastLocation;
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
        if (started) {
            requestUpdates();
        }
    }

    public void startLocation() {
        started = true;
        requestUpdates();
        final Location known = newestKnownLocation();
        if (known != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(known);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public AMapLocation getLastKnownLocation() {
        if (lastLocation == null) {
            Location known = newestKnownLocation();
            return known != null ? new AMapLocation(known) : null;
        }
        return lastLocation;
    }

    private void deliver(Location location) {
        // The coordinates are those Android's provider reports, handed on unchanged, whereas
        // AMap's own fixes in mainland China are given in its GCJ-02 coordinates.
        lastLocation = new AMapLocation(location);
        if (listener != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(locationManager.getAllProviders());
        return providers;
    }

    private void requestUpdates() {
        locationManager.removeUpdates(systemListener);
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, systemListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // Without permission this stub only logs and the listener gets nothing, whereas
                // AMap hands its listener an AMapLocation with a non-zero error code.
                Log.w(TAG, "no location permission for " + provider, e);
            }
        }
    }

    private Location newestKnownLocation() {
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider, e);
            }
        }
        return newest;
    }
}
