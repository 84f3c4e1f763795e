/*
 * Wraps a full-size WebView with a centred indeterminate ProgressBar over it. The client tracks
 * each load with the pageError flag: onPageStarted clears it, onReceivedError sets it, and
 * onPageFinished reads it to decide whether to call the listener. The bar shows at page start only
 * while showProgress is set and is hidden at every page finish. Other public methods forward to
 * the inner WebView, so its pause and resume happen only when the host calls onPause and onResume.
 */
package com.dortaro.digitaldaxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 包装 WebView：开启 JavaScript，页面加载时可显示加载指示，加载无错误时回调 SimpleLoadListener
 */
public class WebVieWidget extends FrameLayout {
    private WebView webView;
    private ProgressBar progressBar;
    private boolean showProgress;
    private boolean pageError;
    private SimpleLoadListener loadListener;

    public WebVieWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        webView = new WebView(context);
        // Added before the ProgressBar, so the bar draws on top and the WebView stays child 0.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Hidden until a page starts while showProgress is set.
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 团河手绘地图是解压到本地的页面
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on every start, so an error on an earlier page does not block the
                // callback for the next one.
                pageError = false;
                if (showProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 只有主页面的错误会到这里
                pageError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden whatever showProgress is and whether the load failed, so a failed page
                // does not leave the bar spinning.
                progressBar.setVisibility(View.GONE);
                // An error reported during this load suppresses the callback; with no listener set
                // the finish is ignored.
                if (!pageError && loadListener != null) {
                    loadListener.onPageSuccess(view, url);
                }
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        // Scripts in the loaded page reach object through the global name given here.
        webView.addJavascriptInterface(object, name);
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * 是否在页面加载时显示加载指示
     */
    public void showIndeterminateProgress(boolean show) {
        showProgress = show;
        // Turning it off also hides a bar shown by a load in progress; turning it on takes effect
        // only at the next page start.
        if (!show) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setWebLoadListener(SimpleLoadListener loadListener) {
        // Only one listener is kept; passing null stops the callbacks.
        this.loadListener = loadListener;
    }

    public interface SimpleLoadListener {
        /**
         * 页面加载完成且没有出错
         */
        void onPageSuccess(WebView view, String url);
    }
}
