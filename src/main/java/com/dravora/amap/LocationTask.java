/*
 * Wraps one shared AMap location client and turns its continuous fixes into LocationEntity values
 * for one listener. getInstance builds the client with the application context on the first call,
 * and later calls return that same object whatever context they pass. setOnLocationGetListener
 * should come before startLocate, because fixes that arrive with no listener set are logged and
 * then dropped.
 */
package com.dravora.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dravora.util.LogUtil;

/**
 * 连续定位: every fix of the AMap location client goes to the listener as a LocationEntity with
 * its address and city.
 */
public class LocationTask implements AMapLocationListener {
    /**
     * 定位间隔, in milliseconds.
     */
    private static final long LOCATION_INTERVAL = 2000;
    /**
     * The process-wide instance, created lazily under the class lock in getInstance.
     */
    private static LocationTask mLocationTask;

    /**
     * Built from the application context, so it does not hold on to the Activity that asked first.
     */
    private final AMapLocationClient mLocationClient;
    private OnLocationGetListener mOnLocationGetListener;

    private LocationTask(Context context) {
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        // Registered once here, so every fix from this client comes to onLocationChanged.
        mLocationClient.setLocationListener(this);
    }

    public static synchronized LocationTask getInstance(Context context) {
        if (mLocationTask == null) {
            mLocationTask = new LocationTask(context);
        }
        return mLocationTask;
    }

    public void setOnLocationGetListener(OnLocationGetListener onLocationGetListener) {
        // One slot only: a later listener replaces the earlier one.
        mOnLocationGetListener = onLocationGetListener;
    }

    /**
     * 开始连续定位
     */
    public void startLocate() {
        // A fresh option set on each call, so calling again re-applies high accuracy and the 2000
        // ms interval before starting.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(LOCATION_INTERVAL);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null fix is skipped without notifying the listener.
        if (location == null) {
            return;
        }
        LogUtil.d("定位 -->" + location.getLatitude() + "," + location.getLongitude() + " " + location.getAddress());
        if (mOnLocationGetListener != null) {
            mOnLocationGetListener.onLocationGet(new LocationEntity(location.getLatitude(), location.getLongitude(),
                    location.getAddress(), location.getCity()));
        }
    }
}
