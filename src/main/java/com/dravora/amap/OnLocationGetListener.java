/*
 * Callback that receives a LocationEntity through its single method, onLocationGet.
 */
package com.dravora.amap;

public interface OnLocationGetListener {
    public void onLocationGet(LocationEntity location);
}
