package com.evvirix.journey.model;

import android.os.Build;

import java.io.Serializable;
import java.util.Locale;

/**
 * The device fields sent with each upload.
 */
public class PhoneInfo implements Serializable {
    public String imei;
    public String countryCode;
    public long currentTime;
    public String deviceId;
    public String deviceOs;
    public String deviceType;
    public String sdkVersion;
    public String systemVersion;
    public String unitCapabilities;

    /**
     * Reads the device fields again, with the IMEI as the device id.
     */
    public void refresh() {
        countryCode = Locale.getDefault().getCountry();
        currentTime = System.currentTimeMillis();
        deviceId = imei;
        deviceOs = "Android";
        deviceType = Build.MANUFACTURER + " " + Build.MODEL;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        systemVersion = Build.VERSION.RELEASE;
        unitCapabilities = Build.HARDWARE;
    }
}
