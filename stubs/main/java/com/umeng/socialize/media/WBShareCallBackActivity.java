package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng share's com.umeng.socialize.media.WBShareCallBackActivity, the screen
 * Weibo's app answers a share to. Shares are answered when handed on (ShareAction), so it only
 * closes itself.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
