/*
 * Hosts the main screen: a web view showing the map page from
 * ScenicAreaApi.tuanheFreehandMapUrl(), with a scrolling tab bar above it and a bottom navigation
 * bar. Choosing a tab runs a JavaScript function in the page with that tab's id, and the page
 * calls back through the injected interface to open a spot's detail screen. Start-up work runs as
 * a chain: the scenic recommendation finishes, then the version check runs, then spot
 * recommendation starts. The area detail fetched for the tuanhe button is cached in
 * tuanheAreaBean, kept in step with collect broadcasts and dropped on login or logout.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ScenicAreaBean;
import com.dortaro.digitaldaxing.bean.TuanheTabBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.controller.ScenicRecommendController;
import com.dortaro.digitaldaxing.ui.controller.SpotRecommendController;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.dortaro.digitaldaxing.utils.TuanheTabsManager;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.dortaro.digitaldaxing.utils.VersionUpdateController;
import com.dortaro.digitaldaxing.view.ScrollTabView;
import com.dortaro.digitaldaxing.view.WebVieWidget;
import com.loopj.android.http.RequestHandle;

import java.util.List;

public class MainAct extends BaseActivity implements View.OnClickListener,
        ScrollTabView.TabSelectedListener, ScenicRecommendController.ScenicRecommendListener,
        VersionUpdateController.VersionUpdateListener {
    /**
     * True while the top tabs and the bottom bar are slid off screen; the show animation must only
     * run after a hide, because both animations use relative offsets.
     */
    private boolean widgetHided;
    /**
     * The same list that is handed to tabsView, so a selected tab position indexes it directly.
     */
    List<TuanheTabBean> tuanheTabs;
    private View topTabsView;
    private View bottomNaviView;
    private WebVieWidget webVieWidget;
    private ScrollTabView tabsView;
    private LoadingDialog loadingDialog;
    private RequestHandle requestHandle;
    /**
     * Cached area detail; null means it must be fetched on the next tuanhe tap.
     */
    private ScenicAreaBean tuanheAreaBean;
    private ScenicRecommendController scenicRecommend;
    private SpotRecommendController spotRecommend;
    private VersionUpdateController updateController;
    private LocalBroadcastReceiver broadcastReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_navi_mine).setOnClickListener(this);
        findViewById(R.id.main_navi_activity).setOnClickListener(this);
        findViewById(R.id.main_navi_tuanhe).setOnClickListener(this);
        findViewById(R.id.main_navi_news).setOnClickListener(this);
        findViewById(R.id.main_navi_scenic).setOnClickListener(this);
        topTabsView = findViewById(R.id.main_top_tabs_layout);
        bottomNaviView = findViewById(R.id.main_bottom_navi_layout);
        tabsView = (ScrollTabView) findViewById(R.id.main_tabs_view);
        tabsView.setTabSelectedListener(this);
        tuanheTabs = TuanheTabsManager.getTabs();
        tabsView.setTabBeanList(tuanheTabs);
        loadingDialog = new LoadingDialog(this);

        scenicRecommend = new ScenicRecommendController(this);
        scenicRecommend.setRecommendListener(this);
        // Starts the chain: scenicRecommendComplete triggers the version check, and
        // checkUpdateComplete then starts spot recommendation.
        scenicRecommend.requestRecommend();

        spotRecommend = SpotRecommendController.getInstance();

        updateController = new VersionUpdateController(this);
        updateController.setVersionUpdateListener(this);

        registerBroadcast();
        initWeb();
    }

    private void initWeb() {
        webVieWidget = (WebVieWidget) findViewById(R.id.main_web);
        webVieWidget.showIndeterminateProgress(true);
        webVieWidget.setWebLoadListener(new WebVieWidget.SimpleLoadListener() {
            public void onPageSuccess(WebView view, String url) {
                // The tab bar is shown once the map page has loaded.
                if (tabsView.getVisibility() != View.VISIBLE) {
                    tabsView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Exposed to page scripts under the name android; its mapClick method is how a tap on the
        // map opens a spot.
        webVieWidget.addJavascriptInterface(new JSInterface(), "android");
        webVieWidget.loadUrl(ScenicAreaApi.tuanheFreehandMapUrl());
    }

    private void registerBroadcast() {
        broadcastReceiver = new LocalBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CollectConstant.ACTION_COLLECT);
        intentFilter.addAction(CollectConstant.ACTION_CANCEL_COLLECT);
        intentFilter.addAction(UserInfoManager.ACTION_USER_LOGIN);
        intentFilter.addAction(UserInfoManager.ACTION_USER_LOGOUT);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    public void scenicRecommendComplete() {
        updateController.checkUpdate();
    }

    /**
     * Last link of the start-up chain: spot recommendation begins only after the version check
     * reports back.
     */
    public void checkUpdateComplete() {
        spotRecommend.startRecommend(this);
    }

    public void onTabSelected(int position) {
        TuanheTabBean tabBean = tuanheTabs.get(position);
        // For a tab whose id is 12, this runs javascript:getlng('12') in the map page.
        String js = "javascript:getlng('" + tabBean.id + "')";
        webVieWidget.loadUrl(js);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_navi_mine:
                if (UserInfoManager.isLogin()) {
                    startActivity(new Intent(this, MineAct.class));
                } else {
                    UserInfoManager.gotoLogin(this);
                }
                break;
            case R.id.main_navi_activity:
                startActivity(new Intent(this, ActivityAct.class));
                break;
            case R.id.main_navi_tuanhe:
                // The first tap fetches the detail, and TuanheDetailRH navigates when the request
                // ends; later taps reuse the cached bean.
                if (tuanheAreaBean == null) {
                    requestHandle = ScenicAreaApi.tuanheDetail(new TuanheDetailRH());
                } else {
                    gotoTuanheDetail();
                }
                break;
            case R.id.main_navi_news:
                startActivity(new Intent(this, NewsAct.class));
                break;
            case R.id.main_navi_scenic:
                startActivity(new Intent(this, ScenicAct.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the spot recommendation controller without checking the request
        // code.
        spotRecommend.onActivityResult(requestCode, resultCode);
    }

    protected void onResume() {
        super.onResume();
        webVieWidget.onResume();
        // Restores the bars that were hidden when leaving for TuanheDetailAct.
        if (widgetHided) {
            startWidgetShowAnim();
        }
        scenicRecommend.onResume();
    }

    protected void onPause() {
        super.onPause();
        webVieWidget.onPause();
        scenicRecommend.onPause();
    }

    private void startWidgetHideAnim() {
        widgetHided = true;
        // Moves the top bar up and the bottom bar down by their own heights while fading them out
        // over 300 ms; startWidgetShowAnim applies the opposite offsets.
        topTabsView.animate().alpha(0).translationYBy(-topTabsView.getHeight()).setDuration(300).start();
        bottomNaviView.animate().alpha(0).translationYBy(bottomNaviView.getHeight()).setDuration(300).start();
    }

    private void startWidgetShowAnim() {
        widgetHided = false;
        topTabsView.animate().alpha(1).translationYBy(topTabsView.getHeight()).setDuration(300).start();
        bottomNaviView.animate().alpha(1).translationYBy(-bottomNaviView.getHeight()).setDuration(300).start();
    }

    private void gotoTuanheDetail() {
        startWidgetHideAnim();
        // The bars are hidden before the detail screen opens, and the web view's height is passed
        // to that screen.
        TuanheDetailAct.startSelf(this, tuanheAreaBean, webVieWidget.getHeight());
    }

    protected void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }

        // Stops the controllers and unregisters the receiver that registerBroadcast added.
        spotRecommend.stopRecommend();
        scenicRecommend.onDestroy();
        updateController.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    private class JSInterface {
        @JavascriptInterface
        public void mapClick(final int id) {
            runOnUiThread(new Runnable() {
                public void run() {
                    SpotDetailAct.startSelf(MainAct.this, id);
                }
            });
        }

    }

    private class TuanheDetailRH extends ResponseHandler<ScenicAreaBean> {
        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int errorCode, String errorMsg) {
            showToast(errorMsg);
        }

        @Override
        public void onSuccess(ScenicAreaBean scenicAreaBean) {
            tuanheAreaBean = scenicAreaBean;
        }

        @Override
        public void onFinish() {
            requestHandle = null;
            loadingDialog.dismiss();
            // Navigates only when this request produced a bean; after a failure the cached bean is
            // still null, so nothing opens.
            if (tuanheAreaBean != null) {
                gotoTuanheDetail();
            }
        }
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CollectConstant.ACTION_COLLECT.equals(action) || CollectConstant.ACTION_CANCEL_COLLECT
                    .equals(action)) {
                // With no cached detail there is nothing to update.
                if (tuanheAreaBean == null) {
                    return;
                }

                // A missing extra reads as -1.
                int type = intent.getIntExtra(CollectConstant.EXTRA_TYPE, -1);
                int target = intent.getIntExtra(CollectConstant.EXTRA_TARGET, -1);
                // Only TYPE_SCENIC events whose target equals the cached area id change isCollect.
                if (type == CollectConstant.TYPE_SCENIC && target == tuanheAreaBean.id) {
                    tuanheAreaBean.isCollect = CollectConstant.ACTION_COLLECT.equals(action)
                            ? CollectConstant.COLLECTED : CollectConstant.NOT_COLLECTED;
                }
            } else if (UserInfoManager.ACTION_USER_LOGIN.equals(action)
                    || UserInfoManager.ACTION_USER_LOGOUT.equals(action)) {
                // Login or logout discards the cached detail, so the next tuanhe tap fetches it
                // again under the new login state.
                tuanheAreaBean = null;
            }
        }
    }
}
