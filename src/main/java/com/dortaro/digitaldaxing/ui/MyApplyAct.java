/*
 * Shows the user's enrollment list, page by page, using a ListViewController bound to a
 * MyApplyAdapter. The controller calls onRequest with a page number and parses each response as a
 * PagerBean of ApplyBean. The controller is destroyed with the activity.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.MyApplyAdapter;
import com.dortaro.digitaldaxing.bean.ApplyBean;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.ActivityApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

public class MyApplyAct extends AbsTitleActivity implements ListViewController.DataRequestImpl {

    private ListViewController<ApplyBean> listViewController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply);

        useNormalTitleBarStyle("我的报名");

        // 列表控制器
        View listLayout = findViewById(R.id.my_apply_list_layout);
        MyApplyAdapter applyAdapter = new MyApplyAdapter(this);
        // The anonymous TypeToken subclass keeps the full generic type PagerBean<ApplyBean> at
        // runtime, which Gson needs to parse the page items.
        Type pagerType = new TypeToken<PagerBean<ApplyBean>>(){}.getType();
        listViewController = new ListViewController<>(this, listLayout, applyAdapter, this, pagerType);
        // Starts the first page load once the controller has its adapter and request callback.
        listViewController.loadingData();
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // Returns the request handle so the controller can track the running page request.
        return ActivityApi.myEnroll(pageNum, responseHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listViewController.onDestroy();
    }
}
