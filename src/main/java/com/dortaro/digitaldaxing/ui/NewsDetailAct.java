/*
 * Shows one news item in a web widget and offers to share it from the title bar. The NewsBean
 * arrives as an intent extra written by startSelf, and onCreate reads its detail url. The share
 * action builds a ShareBean from that same bean. Resume and pause are forwarded to the widget, and
 * ShareUtils receives activity results and is released on destroy.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.NewsBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.view.WebVieWidget;
import com.dortaro.umeng.ShareBean;
import com.dortaro.umeng.ShareUtils;

public class NewsDetailAct extends AbsTitleActivity implements View.OnClickListener {

    private static final String EXTRA_NEWS = "extra_news";

    /**
     * Callers should launch through here, because onCreate reads newsBean without a null check.
     */
    public static void startSelf(Context context, NewsBean newsBean) {
        Intent intent = new Intent(context, NewsDetailAct.class);
        intent.putExtra(EXTRA_NEWS, newsBean);
        context.startActivity(intent);
    }

    private NewsBean newsBean;
    private WebVieWidget webVieWidget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // Read back as Serializable, matching how startSelf stores it.
        newsBean = (NewsBean)getIntent().getSerializableExtra(EXTRA_NEWS);

        // Passing this as the listener routes the title bar share icon to onClick.
        useNormalTitleBarStyle("详情", R.mipmap.titlebar_share, this);

        webVieWidget = (WebVieWidget)findViewById(R.id.news_detail_web);
        webVieWidget.showIndeterminateProgress(true);
        // The progress indicator is switched on before loading so it covers the whole page load.
        webVieWidget.loadUrl(newsBean.detailUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // This is the only id handled, so other clicks do nothing.
            case R.id.titlebar_right_btn_1:
                ShareBean shareBean = new ShareBean();
                shareBean.title = newsBean.title;
                shareBean.desc = newsBean.description;
                shareBean.thumbResId = R.mipmap.ic_launcher;
                // The shared link is built from the news id, not from the detail url loaded above.
                shareBean.url = CommonApi.newsShareUrl(newsBean.id);
                ShareDialog.show(this, shareBean);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume and pause lets the widget follow the activity's visible state.
        webVieWidget.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webVieWidget.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Share resources are released when this screen is destroyed.
        ShareUtils.release();
    }
}
