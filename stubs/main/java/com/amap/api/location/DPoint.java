package com.amap.api.location;

import com.amap.api.stub.GeoPoint;

/**
 * Stand-in for AMap's DPoint (com.amap.api:location): a latitude and longitude in degrees.
 */
public class DPoint extends GeoPoint {

    public DPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
