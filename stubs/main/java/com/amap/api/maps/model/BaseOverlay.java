package com.amap.api.maps.model;

import android.view.View;

/**
 * Shared part of the AMap stand-in's markers, polygons and polylines: visible or not, removed or
 * not. A change redraws the map view; the map drops removed overlays when it next draws.
 */
public abstract class BaseOverlay {
    private final View mapView;
    private boolean visible = true;
    private boolean removed;

    protected BaseOverlay(View mapView) {
        this.mapView = mapView;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void remove() {
        removed = true;
        invalidate();
    }

    public boolean isRemoved() {
        return removed;
    }

    protected void invalidate() {
        mapView.postInvalidate();
    }
}
