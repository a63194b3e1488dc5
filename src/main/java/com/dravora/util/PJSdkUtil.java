/*
 * Starts the Journey SDK's core service for the logged-in user, configured with the member id,
 * fixed channel and key values, automatic, logging and foreground modes, and a notification built
 * from the app name and icon. With no current user nothing is configured or started.
 */
package com.dravora.util;

import android.content.Context;

import com.dravora.MyApplication;
import com.dravora.R;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.model.JourneyConfigData;

public class PJSdkUtil {

    public static void init(Context context) {
        if (MyApplication.getCurrentUser() != null) {
            JourneyConfigData JOURNEYCONFIGDATA = new JourneyConfigData();
            JOURNEYCONFIGDATA.userId = MyApplication.getCurrentUser().realmGet$memberId();
            JOURNEYCONFIGDATA.channelId = "YOUR_CHANNEL_ID";
            JOURNEYCONFIGDATA.secretKey = "YOUR_SECRET_KEY";
            JOURNEYCONFIGDATA.isAutoMode = true;
            JOURNEYCONFIGDATA.isLogEnable = true;
            JOURNEYCONFIGDATA.isForeground = true;
            JOURNEYCONFIGDATA.title = context.getString(R.string.app_name);
            JOURNEYCONFIGDATA.message = context.getString(R.string.app_name);
            JOURNEYCONFIGDATA.smallIcon = R.drawable.icon;
            JOURNEYCONFIGDATA.largeIcon = R.drawable.icon;
            JOURNEYCONFIGDATA.noticeId = 766;

            // The config is handed to the manager first, then the core service is started on the
            // same singleton.
            JourneyManager.getInstance().setConfigData(JOURNEYCONFIGDATA, context);
            JourneyManager.getInstance().initCoreService();
        }
    }
}
