package com.evvirix.journey.http.util;

import com.evvirix.journey.http.ApiResponse;
import com.evvirix.journey.http.HttpResponse;

public class ApiHelper {
    /**
     * The JVM system property dravora.telematics.url, when set, is the server's root (such as
     * "http://127.0.0.1:8080") in both addresses instead of the vendor's.
     */
    private static final String root = System.getProperty("dravora.telematics.url");

    public static String drivingUrl = root != null ? root + "/pjms/driving/" : "https://api.vendor.example/pjms/driving/";

    public static String tripUploadUrl = root != null ? root + "/telemetry/procOffboardTrip" : "https://api.vendor.example/telemetry/procOffboardTrip";


    public static boolean isMtHardware = false;
    public static float hdop = 999.0f;

    /**
     * Only status 200 counts as success, so 201, 204 and other 2xx codes return false.
     */
    public static boolean isSuccessful(HttpResponse response) {
        return response.getStatusCode() != 0 && response.getStatusCode() == 200;
    }

    /**
     * Applies the same rule as the HttpResponse overload, to an ApiResponse.
     */
    public static boolean isSuccessful(ApiResponse response) {
        return response.getStatusCode() != 0 && response.getStatusCode() == 200;
    }

}
