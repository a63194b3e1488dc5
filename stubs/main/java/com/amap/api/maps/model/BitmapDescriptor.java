package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for AMap's BitmapDescriptor (com.amap.api:3dmap): a marker icon. An icon made from a
 * resource is decoded when first drawn, with the context the first MapView gave the factory.
 */
public class BitmapDescriptor {
    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /**
     * The icon's bitmap, or null when its resource cannot be read.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapDescriptorFactory.decode(resId);
        }
        return bitmap;
    }
}
