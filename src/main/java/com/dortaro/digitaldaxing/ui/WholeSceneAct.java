/*
 * Shows a 360° panorama page in a web widget. startSelf passes a SpotBean, onCreate sets the title
 * and loads the spot's url, and the resume and pause callbacks are passed on to the widget so it
 * can pause and resume its page with the screen.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.SpotBean;
import com.dortaro.digitaldaxing.view.WebVieWidget;

/**
 * 传入景点bean，里面有跳转地址
 */
public class WholeSceneAct extends AbsTitleActivity {
    private static final String EXTRA_SPOT = "spot";

    public static void startSelf(Context context, SpotBean spotBean) {
        Intent intent = new Intent(context, WholeSceneAct.class);
        intent.putExtra(EXTRA_SPOT, spotBean);
        context.startActivity(intent);
    }

    private WebVieWidget webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Logs screen creation, which shows whether a configuration change re-created the screen
        // instead of reaching onConfigurationChanged.
        Log.d("OOOO", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whole_scene);
        useNormalTitleBarStyle("360°全景");
        SpotBean spotBean = (SpotBean) getIntent().getSerializableExtra(EXTRA_SPOT);
        webView = (WebVieWidget) findViewById(R.id.whole_scene_web);
        // The SpotBean extra must be present; a null bean or url is not handled here.
        webView.loadUrl(spotBean.url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs, then leaves handling to the superclass; the page is not reloaded.
        Log.d("OOOO", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The widget's pause and resume follow the activity's, so the page pauses while hidden.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }
}
