package com.umeng.socialize;

import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Umeng share's com.umeng.socialize.PlatformConfig: keeps each platform's app key;
 * ShareAction refuses a platform that has none.
 */
public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String> appKeys = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized void setWeixin(String appId, String appSecret) {
        appKeys.put(SHARE_MEDIA.WEIXIN, appId);
        appKeys.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        appKeys.put(SHARE_MEDIA.SINA, appKey);
    }

    static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        return !TextUtils.isEmpty(appKeys.get(platform));
    }
}
