/*
 * Lists operating times for each site, loaded page by page through ListViewController with an
 * OperateTimeAdapter. The controller calls onRequest for each page and parses replies as PagerBean
 * of OperateTimeBean.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.OperateTimeAdapter;
import com.dortaro.digitaldaxing.bean.OperateTimeBean;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

public class OperateTimeAct extends AbsTitleActivity implements ListViewController.DataRequestImpl {

    private ListViewController<OperateTimeBean> listViewController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_time);

        useNormalTitleBarStyle("各遗址运营时间");

        // 列表控制器
        View listLayout = findViewById(R.id.operate_time_list_layout);
        OperateTimeAdapter timeAdapter = new OperateTimeAdapter(this);
        // The TypeToken subclass keeps the PagerBean<OperateTimeBean> type at runtime so Gson can
        // build typed items.
        Type pagerType = new TypeToken<PagerBean<OperateTimeBean>>(){}.getType();
        listViewController = new ListViewController<>(this, listLayout, timeAdapter, this, pagerType);
        // The first page request is started as soon as the controller is set up.
        listViewController.loadingData();
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // Returns the request handle so the controller can follow the running page request.
        return ScenicAreaApi.operateTime(pageNum, responseHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the controller's own teardown after the activity's onDestroy.
        listViewController.onDestroy();
    }
}
