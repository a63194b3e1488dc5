package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for AMap's Marker (com.amap.api:3dmap): an icon at a position, anchored at
 * (anchorU, anchorV) of the icon, with an object the app tags it with.
 */
public class Marker extends BaseOverlay {
    private final MarkerOptions options;
    private LatLng position;
    private Object object;

    public Marker(MarkerOptions options, View mapView) {
        super(mapView);
        this.options = options;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        invalidate();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void destroy() {
        remove();
    }
}
