package me.iwf.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.utils.GlideIniter;

/**
 * Stand-in for the PhotoPicker fork's me.iwf.photopicker.PhotoPickUtils, which no registry
 * serves. startPick()...start(activity, requestCode) opens PhotoPickerActivity, which lets the
 * system's image picker (and camera) choose; the activity's onActivityResult then gets
 * RESULT_OK with the chosen files' paths under "SELECTED_PHOTOS".
 */
public class PhotoPickUtils {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private static GlideIniter imageLoader = new GlideIniter();

    /**
     * imageLoader draws the picked photos in MultiPickResultView.
     */
    public static void init(Context context, GlideIniter loader) {
        imageLoader = loader;
    }

    public static GlideIniter getImageLoader() {
        return imageLoader;
    }

    public static Builder startPick() {
        return new Builder();
    }

    public static class Builder {
        private int photoCount = 9;
        private boolean showCamera = true;
        private boolean showGif;

        public Builder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        /**
         * The system's picker shows its own previews; there is no other.
         */
        public Builder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public Builder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount)
                    .putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera)
                    .putExtra(PhotoPickerActivity.EXTRA_SHOW_GIF, showGif);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
