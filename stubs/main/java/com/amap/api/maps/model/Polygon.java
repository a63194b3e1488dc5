package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for AMap's Polygon (com.amap.api:3dmap): a filled area on the map.
 */
public class Polygon extends BaseOverlay {
    private final PolygonOptions options;

    public Polygon(PolygonOptions options, View mapView) {
        super(mapView);
        this.options = options;
    }

    public PolygonOptions getOptions() {
        return options;
    }
}
