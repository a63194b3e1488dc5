package com.dravora.blutoohlibrary;

import com.dravora.util.LogUtil;

/**
 * The Bluetooth library's log, written through the app's LogUtil so one switch turns both on or
 * off.
 */
public class BLog {

    public static void e(String msg) {
        LogUtil.e(msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
