package com.amap.api.maps.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Stand-in for AMap's BitmapDescriptorFactory (com.amap.api:3dmap): icons from a drawable
 * resource or a bitmap, kept as bitmaps.
 */
public class BitmapDescriptorFactory {
    private static final int DEFAULT_SIZE = 48;
    private static Context sContext;

    /**
     * Called by each MapView, so that resource icons can be decoded.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }

    @SuppressWarnings("deprecation")
    static Bitmap decode(int resId) {
        if (sContext == null) {
            return null;
        }
        try {
            Drawable drawable = sContext.getResources().getDrawable(resId);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Shapes, vectors and layer lists are drawn at their own size.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Resources.NotFoundException e) {
            Log.w("BitmapDescriptorFactory", "no drawable " + resId, e);
            return null;
        }
    }
}
