/*
 * Shows a titled screen whose body is a web widget loading the URL from CommonApi.aboutUsUrl(),
 * and passes the screen's resume and pause events on to that widget.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.view.WebVieWidget;

/**
 * Description: 关于我们界面
 */
public class AboutAct extends AbsTitleActivity {
    private WebVieWidget webVieWidget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        useNormalTitleBarStyle("关于我们");

        webVieWidget = (WebVieWidget) findViewById(R.id.about_web);
        webVieWidget.loadUrl(CommonApi.aboutUsUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on webVieWidget having been set in onCreate, which always runs before onResume in
        // the activity lifecycle.
        webVieWidget.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webVieWidget.onPause();
    }
}
