package com.amap.api.maps;

import android.util.Log;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's AMapUtils (com.amap.api:3dmap): the great-circle distance in metres.
 */
public class AMapUtils {
    private static final double EARTH_RADIUS = 6371000;

    /**
     * As in AMap, a missing point gives 0 (with a logged error) rather than an exception.
     */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        if (start == null || end == null) {
            Log.e("AMapUtils", "非法坐标值", new IllegalArgumentException("null LatLng"));
            return 0f;
        }
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
