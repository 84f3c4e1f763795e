// Stand-in for the Umeng share SDK enum com.umeng.socialize.bean.SHARE_MEDIA (not served by any registry).
package com.umeng.socialize.bean;

/**
 * Share platforms, each with its display name and the package of the app that shares for it.
 * QZONE is shared through the QQ app.
 */
public enum SHARE_MEDIA {
    SINA("新浪微博", "com.sina.weibo"),
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq");

    private final String showWord;
    private final String appPackage;

    SHARE_MEDIA(String showWord, String appPackage) {
        this.showWord = showWord;
        this.appPackage = appPackage;
    }

    public String getShowWord() {
        return showWord;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
