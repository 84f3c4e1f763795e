/*
 * Lists activities page by page through a ListViewController and opens the detail screen for a
 * tapped item. The controller receives the list layout, the adapter, this class as its page source
 * and the Gson type PagerBean<ActivityBean>. It calls onRequest with a page number whenever it
 * needs a page. The controller is released in onDestroy.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.ActivityAdapter;
import com.dortaro.digitaldaxing.bean.ActivityBean;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.ActivityApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

public class ActivityAct extends AbsTitleActivity implements
        AdapterView.OnItemClickListener, ListViewController.DataRequestImpl {
    private ListViewController<ActivityBean> listViewController;
    private ActivityAdapter activityAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        useNormalTitleBarStyle("文化活动");

        View listLayout = findViewById(R.id.activity_list_layout);
        activityAdapter = new ActivityAdapter(this);
        // The anonymous TypeToken subclass keeps the generic argument, so the full
        // PagerBean<ActivityBean> type is still available at runtime despite erasure.
        Type pagerType = new TypeToken<PagerBean<ActivityBean>>() {
        }.getType();
        listViewController = new ListViewController<>(this, listLayout, activityAdapter, this, pagerType);
        listViewController.setOnItemClickListener(this);
        listViewController.loadingData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityBean activityBean = activityAdapter.getItem(position);
        ActivityDetailAct.startSelf(this, activityBean.id);
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // Passes null as the middle argument and returns the request handle to the controller.
        return ActivityApi.activityList(pageNum, null, responseHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listViewController.onDestroy();
    }
}
