package com.amap.api.services.core;

import com.amap.api.stub.GeoPoint;

/**
 * Stand-in for AMap's LatLonPoint (com.amap.api:search): a latitude and longitude in degrees.
 */
public class LatLonPoint extends GeoPoint {

    public LatLonPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
