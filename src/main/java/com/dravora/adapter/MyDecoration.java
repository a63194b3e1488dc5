package com.dravora.adapter;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The list divider: the theme's list divider between rows. orientation 1 is a vertical list.
 */
public class MyDecoration extends DividerItemDecoration {

    public MyDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
