package com.dravora.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class VectorDrawableUtils {

    /**
     * The drawable (a vector one or any other) tinted with the colour resource.
     */
    public static Drawable getDrawable(Context context, int drawableRes, int colorRes) {
        Drawable drawable = null;
        try {
            drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme());
        } catch (RuntimeException e) {
            // not a vector drawable: loaded below
        }
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, drawableRes);
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
