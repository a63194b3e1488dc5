package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng share's com.umeng.socialize.UMShareAPI: knows whether it was initialised
 * with an app key, whether a platform's app is installed, and the share board now open, which
 * release() closes.
 */
public class UMShareAPI {

    private static String appKey;
    private static UMShareAPI instance;

    private ShareAction current;

    private UMShareAPI() {
    }

    public static synchronized void init(Context context, String appkey) {
        appKey = appkey;
    }

    static synchronized boolean isInitialized() {
        return appKey != null && !appKey.isEmpty();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A share is answered when its app takes it (ShareAction), so no answer comes back here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    synchronized void setCurrent(ShareAction action) {
        current = action;
    }

    /**
     * Closes the open share board; its listener hears nothing more.
     */
    public synchronized void release() {
        if (current != null) current.close();
        current = null;
    }
}
