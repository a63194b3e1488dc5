package com.amap.api.stub;

/**
 * Part of the AMap stand-in: the latitude and longitude in degrees that AMap's DPoint,
 * LatLonPoint and NaviLatLng each hold.
 */
public abstract class GeoPoint {
    private final double latitude;
    private final double longitude;

    protected GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
