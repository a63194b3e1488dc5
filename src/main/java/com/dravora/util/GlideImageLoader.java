package com.dravora.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Image loading through Glide 3: views are filled asynchronously, getPath blocks.
 */
public class GlideImageLoader {

    /**
     * The avatar from a URL. No cross-fade, since the avatar views are round image views that
     * draw a bitmap.
     */
    public static void loadUserImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).dontAnimate().into(view);
    }

    /** The avatar from a drawable resource (the default avatar). */
    public static void loadUserImage(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).dontAnimate().into(view);
    }

    /** A local file (a photo just taken or picked) as the avatar. */
    public static void load(Context context, String path, ImageView view) {
        Glide.with(context).load(path).dontAnimate().into(view);
    }

    /** A thumbnail (parking photos), cropped to fill the view. */
    public static void loadSmallImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).centerCrop().into(view);
    }

    /** A licence photo, from the server's URL or a local path, cropped to fill the view. */
    public static void loadDrivingLicenseImage(Context context, ImageView view, String urlOrPath) {
        Glide.with(context).load(urlOrPath).centerCrop().into(view);
    }

    /**
     * Downloads the image into Glide's disk cache and returns the cached file's path, or "" when
     * the download fails. It blocks, so call it on a worker thread (ThreadPoolUtil).
     */
    public static String getPath(Context context, String url) {
        try {
            File file = Glide.with(context.getApplicationContext()).load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            return file == null ? "" : file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("getPath failed: " + url + " " + e);
            return "";
        }
    }
}
