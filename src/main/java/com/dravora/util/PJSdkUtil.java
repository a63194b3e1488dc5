package com.dravora.util;

import android.content.Context;

import com.dravora.MyApplication;
import com.dravora.R;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.model.JourneyConfigData;

public class PJSdkUtil {

    public static void init(Context context) {
        // With no current user nothing is configured or started, so this must run again after a
        // user is set.
        if (MyApplication.getCurrentUser() != null) {
            JourneyConfigData configData = new JourneyConfigData();
            configData.userId = MyApplication.getCurrentUser().realmGet$memberId();
            configData.channelId = "YOUR_CHANNEL_ID";
            configData.secretKey = "YOUR_SECRET_KEY";
            configData.isAutoMode = true;
            configData.isLogEnable = true;
            configData.isForeground = true;
            configData.title = context.getString(R.string.app_name);
            configData.message = context.getString(R.string.app_name);
            configData.smallIcon = R.drawable.icon;
            configData.largeIcon = R.drawable.icon;
            configData.noticeId = 766;

            // Configuration must be set before the core service is started.
            JourneyManager.getInstance().setConfigData(configData, context);
            JourneyManager.getInstance().initCoreService();
        }
    }
}
