package com.amap.api.location;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's CoordinateConverter (com.amap.api:location): the great-circle distance in
 * metres.
 */
public class CoordinateConverter {

    public static float calculateLineDistance(DPoint start, DPoint end) {
        return AMapUtils.calculateLineDistance(new LatLng(start.getLatitude(), start.getLongitude()),
                new LatLng(end.getLatitude(), end.getLongitude()));
    }
}
