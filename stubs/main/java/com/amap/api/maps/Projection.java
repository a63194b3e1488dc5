package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for AMap's Projection (com.amap.api:3dmap): Web Mercator at the camera's zoom, with
 * the camera's target at the centre of the map view. At zoom z the world is 256 * 2^z dp wide.
 */
public class Projection {
    private static final double TILE_SIZE_DP = 256;
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = (mercatorX(latLng.longitude) - mercatorX(camera.target.longitude)) * worldSize + width / 2.0;
        double y = (mercatorY(latLng.latitude) - mercatorY(camera.target.latitude)) * worldSize + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mercatorX(camera.target.longitude) + (point.x - width / 2.0) / worldSize;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    /**
     * The zoom at which the box just fits in width x height pixels; infinite for a single point.
     */
    static double zoomToFit(LatLngBounds bounds, int width, int height, float density) {
        double spanX = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double scale = Math.min(Math.max(width, 1) / spanX, Math.max(height, 1) / spanY);
        return Math.log(scale / (TILE_SIZE_DP * density)) / Math.log(2);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
