package com.evvirix.journey.utils;

import android.util.Log;

/**
 * The journey log, written to the system log when the configuration enables it (isLogEnable).
 */
public class FileLogger {

    public static void log(String tag, String msg) {
        if (JourneyConfig.journeyConfigData != null && JourneyConfig.journeyConfigData.isLogEnable) {
            Log.i(tag, msg);
        }
    }
}
