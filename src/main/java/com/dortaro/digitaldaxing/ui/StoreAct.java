/*
 * Shows a web page inside a title-bar screen. onCreate loads a fixed address into the
 * WebVieWidget, onResume and onPause forward to it, and the back key first steps back through the
 * page history.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.view.WebVieWidget;

/**
 * 绿色商城
 */
public class StoreAct extends AbsTitleActivity {

    private WebVieWidget webVieWidget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        useNormalTitleBarStyle("绿色商城");
        webVieWidget = (WebVieWidget) findViewById(R.id.store_web);
        webVieWidget.loadUrl("https://www.baidu.com/");
    }

    @Override
    protected void onResume() {
        super.onResume();
        webVieWidget.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webVieWidget.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back moves through visited pages until none remain, then closes the activity as usual.
        if (webVieWidget.canGoBack()) {
            webVieWidget.goBack(); //goBack()表示返回WebView的上一页面
        } else {
            super.onBackPressed();
        }
    }
}
