/*
 * Reuses the pager, dots and listeners of AdViewpagerUtil for remote images: the page count comes
 * from the URL array, and Glide fills each page's ImageView when the adapter creates it.
 */
package com.dravora.view.viewPage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * AdViewpagerUtil for images loaded from URLs.
 */
public class AdViewpagerUtil2 extends AdViewpagerUtil {

    private final String[] urls;

    public AdViewpagerUtil2(Context context, ViewPager viewPager, LinearLayout dotsLayout, int dotSize, int dotGap, String[] urls) {
        super(context, viewPager, dotsLayout, dotSize, dotGap, urls.length);
        this.urls = urls;
    }

    @Override
    protected void bindImage(ImageView view, int position) {
        Glide.with(context).load(urls[position]).into(view);
    }
}
