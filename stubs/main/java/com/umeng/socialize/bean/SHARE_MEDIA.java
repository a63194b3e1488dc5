package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA: the platforms the app
 * shares to, each with its name on the share board and the package of its app.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
    SINA("新浪微博", "com.sina.weibo");

    private final String label;
    private final String packageName;

    SHARE_MEDIA(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
