package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity, the screen
 * WeChat's app answers a share to (as wxapi.WXEntryActivity). Shares are answered when handed
 * on (ShareAction), so it only closes itself.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
