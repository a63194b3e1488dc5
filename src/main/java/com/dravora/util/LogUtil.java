/*
 * Sends debug output to Logcat and, for the one-argument e, also appends it to a daily text file
 * on external storage from a background task. Each public logging method is gated on the static
 * isDebug switch, and initLogger uses the same switch to set the orhanobut Logger to print
 * everything or nothing. TAG is computed once when the class is first loaded, so MyApplication
 * must already have a context by then.
 */
package com.dravora.util;

import android.text.TextUtils;
import android.util.Log;

import com.dravora.Constant;
import com.dravora.MyApplication;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtil {

    /**
     * Shared gate for all output in this class; it is read on every call, not cached per method.
     */
    private static boolean isDebug = false;
    /**
     * Used by every method without a tag parameter; the String tag overloads bypass it.
     */
    private static String TAG = getTag();

    /**
     * Configures the Logger library used by json with the same tag; FULL prints every level and
     * NONE suppresses its output.
     */
    public static void initLogger() {
        if (isDebug) {
            Logger.init(TAG).logLevel(LogLevel.FULL);
        } else {
            Logger.init(TAG).logLevel(LogLevel.NONE);
        }
    }

    public static String getTag() {
        // The tag is the last dot-separated part of the package name, e.g. "com.dravora" gives
        // "dravora". split never returns null, and an empty array only occurs for a name made of
        // dots.
        String[] strs = MyApplication.getContext().getPackageName().split("\\.");
        if (strs != null && strs.length != 0)
            return strs[strs.length - 1];
        else
            return "android";
    }

    /**
     * Logs to Logcat at once, then queues the file write on ThreadPoolUtil so the caller does not
     * wait for disk I/O; String.valueOf(o) runs again inside the task, so a mutable object may
     * read differently in the file.
     */
    public static void e(final Object o) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(o));
            ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        String log = DateUtil.getCurrentDateTime() + ": -->" + String.valueOf(o) + System.getProperty("line.separator");
                        // One file per day, named by DateUtil under APP_SD_PATH; parent folders
                        // are created on first use, and append mode keeps earlier entries of the
                        // same day.
                        File file = new File(Constant.APP_SD_PATH + DateUtil.getCurrentDateForZaoSongChe() + "log.txt");
                        if (!file.exists()) {
                            File dir = new File(file.getParent());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            file.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(file, true);
                        out.write(log.getBytes("UTF-8"));
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void e(String tag, Object o) {
        if (isDebug) {
            Log.e(tag, String.valueOf(o));
        }
    }

    public static void d(Object o) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(o));
        }
    }

    public static void d(String tag, Object o) {
        if (isDebug) {
            Log.d(tag, String.valueOf(o));
        }
    }

    /**
     * Splits off any text before the first '{' as a title and pretty-prints the rest with
     * JsonFormatUtils when Gson can parse it; text without '{' or with invalid JSON is logged as
     * given, and empty input is skipped. For "resp: {"a":1}" the title is "resp: " and the object
     * is formatted under it.
     */
    private static void json_(String json) {
        if (!TextUtils.isEmpty(json)) {
            if (json.contains("{")) {
                int start = json.indexOf("{");
                String startTitle = json.substring(0, start);
                String jsonTitle = json.substring(start);
                if (isJson(jsonTitle)) {
                    String jsonFormat = JsonFormatUtils.formatJson(jsonTitle);
                    String logString = startTitle + "\t\n" + jsonFormat;
                    Log.e(TAG, logString);
                } else {
                    Log.e(TAG, json);
                }
            } else {
                Log.e(TAG, json);
            }
        }
    }

    public static void json(String json) {
        if (isDebug) {
            Logger.json(json);
        }
    }

    /**
     * Gson throws JsonParseException, syntax errors included, for text it cannot read, and that
     * becomes false.
     */
    private static boolean isJson(String json) {
        boolean isJson;
        try {
            JsonParser parser = new JsonParser();
            parser.parse(json);
            isJson = true;
        } catch (JsonParseException e) {
            isJson = false;
        }
        return isJson;
    }
}
