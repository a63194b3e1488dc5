package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for AMap's Polyline (com.amap.api:3dmap): a line through points on the map.
 */
public class Polyline extends BaseOverlay {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options, View mapView) {
        super(mapView);
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
