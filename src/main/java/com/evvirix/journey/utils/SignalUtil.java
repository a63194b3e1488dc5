package com.evvirix.journey.utils;

/**
 * Checks on the device's hardware and signals.
 */
public class SignalUtil {

    /**
     * Whether the hardware name is a MediaTek one ("mt6735"...).
     */
    public static boolean matchesMt(String hardware) {
        return hardware != null && hardware.toLowerCase().startsWith("mt");
    }

    /**
     * An accuracy in metres from the satellites used in the fix: 90 m shared among them, so a
     * fix needs at least 3 satellites to come within 30 m; none gives 999.
     */
    public static float estimateAccuracy(int satellites) {
        return satellites > 0 ? 90f / satellites : 999f;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
