package com.dravora.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to whole pixels, rounded: 40dp at density 1.5 is 60px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
