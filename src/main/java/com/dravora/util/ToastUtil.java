package com.dravora.util;

import android.content.Context;

import com.dravora.MyApplication;

public class ToastUtil {

    /**
     * A short toast through the app's one toast (MyApplication.showToast), so a new message
     * replaces the one showing.
     */
    public static void shortShow(String msg, Context context) {
        MyApplication.showToast(msg);
    }
}
