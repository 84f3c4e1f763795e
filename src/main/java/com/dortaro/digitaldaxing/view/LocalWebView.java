/*
 * WebView that renders an HTML string passed as data, as UTF-8 text/html, with no base URL or
 * history URL.
 */
package com.dortaro.digitaldaxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示服务器返回的 HTML 内容
 */
public class LocalWebView extends WebView {

    public LocalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadContent(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
