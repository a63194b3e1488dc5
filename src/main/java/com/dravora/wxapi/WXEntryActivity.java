/*
 * Empty subclass of the Umeng social WXCallbackActivity, so the base class supplies all of its
 * behaviour.
 */
package com.dravora.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
