package me.iwf.photopicker.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the PhotoPicker fork's me.iwf.photopicker.utils.FileUtils: where picked and
 * photographed images go (the app's cache, which its FileProvider shares), and the app id.
 */
public class FileUtils {

    /**
     * The folder "photopicker" in the app's cache folder, made when missing.
     */
    public static String createRootPath(Context context) {
        File dir = new File(context.getCacheDir(), "photopicker");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Makes the file (and its folders) when missing; false when it cannot be made.
     */
    public static boolean createFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }
}
