package com.amap.api.services.route;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AMap's WalkPath (com.amap.api:search), planned without AMap's servers: the
 * straight line from the start to the target, its great-circle length in metres, and the time in
 * seconds to walk it at 1.25 m/s (4.5 km/h).
 */
public class WalkPath {
    private static final double WALK_SPEED = 1.25;
    private final List<LatLonPoint> polyline;
    private final float distance;

    WalkPath(LatLonPoint from, LatLonPoint to) {
        polyline = Arrays.asList(from, to);
        distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude()));
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return Math.round(distance / WALK_SPEED);
    }
}
