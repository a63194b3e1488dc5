/*
 * Produces a device identifier once and caches it in shared preferences, so later calls return the
 * stored value. The first value is a name-based UUID of the Android ID. For the listed Android ID
 * it is a UUID of the IMEI instead, or a random UUID that getUUID caches under its own key.
 */
package com.dravora.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtil {
    protected static final String PREFS_DEVICE_ID = "device_id";

    public static String getDeviceId(Context context) {
        String deviceId = SharedPrefUtil.getString(context, PREFS_DEVICE_ID, "");
        LogUtil.e("deviceId 111-->" + deviceId);
        // An empty stored string counts as missing, so a value is derived and saved only when
        // nothing usable is stored yet.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getCustomDeviceId(context);
            LogUtil.e("deviceId 222-->" + deviceId);
            SharedPrefUtil.saveString(context, PREFS_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    private static String getCustomDeviceId(Context context) {
        StringBuilder deviceid = new StringBuilder();
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // "9774d56d682e549c" is a known shared Android ID, fall back to the IMEI in that case
            if (!"9774d56d682e549c".equals(androidID)) {
                // nameUUIDFromBytes is deterministic, so the same Android ID always yields the
                // same UUID string.
                deviceid.append(java.util.UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString());
            } else {
                String imeiStr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                deviceid.append(imeiStr != null ? java.util.UUID.nameUUIDFromBytes(imeiStr.getBytes("utf8")).toString() : getUUID(context));
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("e-->" + e.toString());
            e.printStackTrace();
            deviceid.append("id").append(getUUID(context));
        }
        return deviceid.toString();
    }

    /**
     * The random UUID is made once and kept under the "uuid" key, so fallback identifiers stay the
     * same across calls.
     */
    public static String getUUID(Context context) {
        String uuid = SharedPrefUtil.getString(context, "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPrefUtil.saveString(context, "uuid", uuid);
        }
        return uuid;
    }
}
