/*
 * Sends the page as plain text in an ACTION_SEND intent to the picked platform's app, unlike
 * Umeng, which shares through each platform's SDK and reports that platform's outcome.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng share's com.umeng.socialize.ShareAction. open() shows a board of the
 * display list; the platform picked gets the web page as a text share (title, description and
 * url) handed to its app. The listener hears onStart, then onError when Umeng or the platform
 * has no key, or the platform's app is not installed, else onResult once the app took it.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener listener;
    private UMWeb web;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void open() {
        String[] labels = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) labels[i] = displayList[i].getLabel();
        board = new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        UMShareAPI.get(activity).setCurrent(this);
    }

    void close() {
        if (board != null && board.isShowing()) board.dismiss();
        listener = null;
    }

    private void share(SHARE_MEDIA platform) {
        UMShareListener l = listener;
        if (l == null) return;
        l.onStart(platform);
        if (!UMShareAPI.isInitialized() || !PlatformConfig.isConfigured(platform)) {
            l.onError(platform, new IllegalStateException(platform + " has no app key"));
            return;
        }
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            l.onError(platform, new IllegalStateException(platform.getPackageName() + " is not installed"));
            return;
        }
        StringBuilder text = new StringBuilder();
        if (web != null) {
            if (!TextUtils.isEmpty(web.getDescription())) text.append(web.getDescription()).append('\n');
            text.append(web.toUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(platform.getPackageName())
                .putExtra(Intent.EXTRA_SUBJECT, web == null ? null : web.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            l.onError(platform, e);
            return;
        }
        // onResult comes as soon as the app is started, before the user has shared anything, and
        // nothing here ever calls onCancel.
        l.onResult(platform);
    }
}
