package com.dravora.util;

import android.os.Environment;

public class SDCardUtil {

    /** True when external storage is mounted for reading and writing. */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
