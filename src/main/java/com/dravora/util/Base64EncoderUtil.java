package com.dravora.util;

import android.util.Base64;

public class Base64EncoderUtil {

    /** Base64 of the bytes on one line, as the upload endpoints take the "file" parameter. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
