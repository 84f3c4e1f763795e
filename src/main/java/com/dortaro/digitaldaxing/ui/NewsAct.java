/*
 * Shows a paged news list through ListViewController with a NewsAdapter, and opens NewsDetailAct
 * for a tapped item. The controller asks onRequest for each page number and parses responses as
 * PagerBean of NewsBean. The adapter is kept in a field because item clicks read beans back from
 * it by position.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.NewsAdapter;
import com.dortaro.digitaldaxing.bean.NewsBean;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.NewsApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

public class NewsAct extends AbsTitleActivity implements ListViewController.DataRequestImpl,
        AdapterView.OnItemClickListener {

    private ListViewController<NewsBean> listViewController;
    private NewsAdapter newsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        useNormalTitleBarStyle("大兴头条");

        // 列表控制器
        View listLayout = findViewById(R.id.news_list_layout);
        newsAdapter = new NewsAdapter(this);
        // TypeToken keeps the generic argument NewsBean, which would otherwise be erased, so the
        // controller can parse page items.
        Type pagerType = new TypeToken<PagerBean<NewsBean>>(){}.getType();
        listViewController = new ListViewController<>(this, listLayout, newsAdapter, this, pagerType);
        // The click listener is set before loadingData so taps on the first page are already
        // handled.
        listViewController.setOnItemClickListener(this);
        listViewController.loadingData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsBean newsBean = newsAdapter.getItem(position);
        // The whole bean is passed on, because the detail screen reads its url, title, description
        // and id from it.
        NewsDetailAct.startSelf(this, newsBean);
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // Page numbers come from the controller; this method only maps them to the news list
        // request.
        return NewsApi.newsList(pageNum, responseHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listViewController.onDestroy();
    }
}
