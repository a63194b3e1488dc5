/*
 * Posts app notifications through one shared, lazily created instance that keeps a single
 * NotificationCompat builder, a badge count and a rising id across calls. showDefaultNotify raises
 * both counters and posts; minus1NotifyCount lowers only the badge number for the next post;
 * initNotifyCount resets both and clears what was posted. The manager and builder come from the
 * first context passed in and are reused afterwards.
 */
package com.dravora.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dravora.R;

public class NotificationUtil {

    private NotificationManager manager = null;
    private int mNotifyCount;
    private int mNotifyId;
    private NotificationCompat.Builder mBuilder;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile NotificationUtil instance = null;

    private NotificationUtil() {
    }

    public static NotificationUtil getInstance() {
        if (instance == null) {
            synchronized (NotificationUtil.class) {
                if (instance == null) {
                    instance = new NotificationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Because the builder is reused, every setting below is applied again on each call so nothing
     * from the previous notification carries over.
     */
    public void showDefaultNotify(Context context, String title, String message, Intent it) {

        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(context);
        }
        // The count is the badge number. Each call posts a new notification under the next id
        // (1, 2, 3...) instead of replacing a previous one, also after minus1NotifyCount.
        mNotifyCount++;
        mNotifyId++;
        mBuilder.setNumber(mNotifyCount);
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(getDefaultIntent(PendingIntent.FLAG_UPDATE_CURRENT, context, it))
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.icon);
        if (Build.VERSION.SDK_INT >= 16) {
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        LogUtil.e("notify num " + mNotifyCount);
        // The id matches the count only until minus1NotifyCount runs: three posts, one decrement
        // and a fourth post give id 4 with number 3.
        manager.notify(mNotifyId, mBuilder.build());
    }

    public int getNotifyCount() {
        return this.mNotifyCount;
    }

    private PendingIntent getDefaultIntent(int flags, Context context, Intent it) {
        // The notification's id as request code keeps each notification's own intent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, mNotifyId, it, flags);
        LogUtil.e("getDefaultIntent:" + pendingIntent);
        return pendingIntent;
    }

    /**
     * Does nothing before the first notification, while the builder is still null, and never goes
     * below zero; the new number only shows on the next post.
     */
    public void minus1NotifyCount() {
        if (mBuilder != null && mNotifyCount > 0) {
            mNotifyCount--;
            mBuilder.setNumber(mNotifyCount);
        }
        if (mBuilder != null)
            LogUtil.e("minus1NotifyCount:" + mNotifyCount);
    }

    /**
     * Unlike cancelAllNotify, this also restarts ids at 1; before any post both objects are null
     * and the call has no effect.
     */
    public void initNotifyCount() {
        if (mBuilder!=null) {
            mNotifyCount = 0;
            mNotifyId = 0;
            mBuilder.setNumber(mNotifyCount);
        }
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Does not reset the counter or the ids, so the next id continues from the last one.
     */
    public static void cancelAllNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
