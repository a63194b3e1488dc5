package com.evvirix.journey.utils;

import android.util.Log;

/**
 * Debug lines of the event detection, always written to the system log at debug level.
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
