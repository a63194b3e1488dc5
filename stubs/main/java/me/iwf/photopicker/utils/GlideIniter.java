package me.iwf.photopicker.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the PhotoPicker fork's me.iwf.photopicker.utils.GlideIniter: draws a photo
 * (file path or url) into an ImageView with Glide, cropped to fill it.
 */
public class GlideIniter {

    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).centerCrop().into(imageView);
    }
}
