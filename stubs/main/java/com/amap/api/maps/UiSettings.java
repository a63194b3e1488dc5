package com.amap.api.maps;

/**
 * Stand-in for AMap's UiSettings (com.amap.api:3dmap): the map's control switches. The plain
 * map view draws no controls and takes no gestures but a tap, so none of them changes anything.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
