/*
 * Lists cultural sites page by page through ListViewController with a ScenicAdapter, and opens
 * ScenicDetailAct for a tapped site. The controller calls onRequest for each page and parses
 * replies as PagerBean of ScenicAreaBean. The adapter is kept as a field so item clicks can fetch
 * the bean at the tapped position.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.ScenicAdapter;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.bean.ScenicAreaBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

/**
 * 文化遗址
 */
public class ScenicAct extends AbsTitleActivity implements AdapterView.OnItemClickListener,
        ListViewController.DataRequestImpl {

    private ListViewController<ScenicAreaBean> listViewController;
    private ScenicAdapter scenicAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic);

        useNormalTitleBarStyle("文化遗址");

        // 列表控制器
        View listLayout = findViewById(R.id.scenic_list_layout);
        // The anonymous TypeToken preserves PagerBean<ScenicAreaBean> at runtime for Gson parsing.
        Type pagerType = new TypeToken<PagerBean<ScenicAreaBean>>(){}.getType();
        /**供应者*/
        scenicAdapter = new ScenicAdapter(this);
        listViewController = new ListViewController<>(this, listLayout, scenicAdapter, this, pagerType);
        // The item listener is attached before the first load so the first page can be tapped.
        listViewController.setOnItemClickListener(this);
        listViewController.loadingData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScenicAreaBean scenicAreaBean = scenicAdapter.getItem(position);
        // Only the site id is passed on, so the detail screen gets its data from that id.
        ScenicDetailAct.startSelf(this, scenicAreaBean.id);
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // The controller supplies the page number; this only maps it to the site list request.
        return ScenicAreaApi.scenicList(pageNum, responseHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the controller's own teardown after the activity's onDestroy.
        listViewController.onDestroy();
    }
}
