package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface), which no registry
 * serves. There is no push service here: setAlias keeps the device's alias in the
 * SharedPreferences "jpush" (key "alias"; an empty alias removes it) and answers the callback
 * on the main thread with code 0. deliverMessage stands in for JPush's service: it hands a custom
 * message to the app as JPush's custom-message broadcast when the device holds the given alias.
 */
public class JPushInterface {

    private static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String TAG = "JPush";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final String kept = alias == null ? "" : alias;
        if (kept.isEmpty()) {
            context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().remove("alias").apply();
        } else {
            context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", kept).apply();
        }
        if (debugMode) Log.d(TAG, "alias set to \"" + kept + "\"");
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, kept, Collections.unmodifiableSet(new HashSet<String>()));
            }
        });
    }

    /** Not a client call: a custom message pushed to {@code alias}; false when this device holds another alias. */
    public static boolean deliverMessage(Context context, String alias, String message) {
        String kept = context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
        if (kept == null || !kept.equals(alias)) return false;
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }
}
