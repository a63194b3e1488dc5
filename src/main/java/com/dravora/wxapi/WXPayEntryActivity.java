package com.dravora.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dravora.activity.BaseActivity;
import com.dravora.util.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调。WeChat opens this screen with the pay answer; it is passed on as the local
 * broadcast "com.dravora.wx.pay.success" or "com.dravora.wx.pay.failed" that AccountPayActivity
 * and AccountChargeMoneyActivity wait for. It shows nothing and closes at once.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * The app id the pay request was sent with (AccountPayActivity).
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent that is not WeChat's answer calls neither onReq nor onResp.
        if (!api.handleIntent(intent, this)) {
            LogUtil.e("WXPayEntryActivity 非微信回调 -->");
            noAnimationFinish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.e("微信支付结果 errCode -->" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendLocalBroadcast(resp.errCode == BaseResp.ErrCode.ERR_OK
                    ? "com.dravora.wx.pay.success" : "com.dravora.wx.pay.failed");
        }
        noAnimationFinish();
    }
}
