/*
 * Activity used as the Weibo share callback; it adds nothing to WBShareCallBackActivity.
 */
package com.dravora;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
