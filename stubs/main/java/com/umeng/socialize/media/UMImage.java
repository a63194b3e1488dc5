package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng share's com.umeng.socialize.media.UMImage, a share's picture given by its
 * url. The stand-in's shares are text (ShareAction), which carry no picture, so nothing is kept.
 */
public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
