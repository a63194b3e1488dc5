package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. Paying is billing, which cannot
 * happen here, so payV2 never pays: it answers the result map the Alipay SDK gives (keys
 * resultStatus, result, memo) with "4001" for an empty order string and "6001" (the payer
 * left without paying) for any other, never "9000".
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
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4001");
            result.put("memo", "订单参数错误");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
