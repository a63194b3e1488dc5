package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. Paying is billing, which cannot
 * happen here, so payV2 never pays: its result map's resultStatus is always "6001" (the payer
 * left without paying), never "9000".
 */
public class PayTask {

    /**
     * activity would host Alipay's pay page; no page opens here.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Called off the main thread, as with the real SDK; returns at once.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
