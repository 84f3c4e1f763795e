/*
 * Shows the routes of one scenic area as pages in a ViewPager over a background image, with
 * previous and next buttons. startSelf passes the area id and background url. onCreate starts the
 * route request, and RouteRH fills the adapter on success. The RouteRH callbacks show and dismiss
 * a loading dialog and clear the request handle when the request ends. onDestroy cancels a request
 * that is still running.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.RouteAdapter;
import com.dortaro.digitaldaxing.bean.RouteBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.loopj.android.http.RequestHandle;

import java.util.List;

/**
 * 路线
 */
public class RouteAct extends AbsTitleActivity implements View.OnClickListener {

    private static final String EXTRA_SCENIC_ID = "scenic_id";
    private static final String EXTRA_ROUTE_BG = "route_bg";

    public static void startSelf(Context context, int scenicId, String routeBg) {
        Intent intent = new Intent(context, RouteAct.class);
        intent.putExtra(EXTRA_SCENIC_ID, scenicId);
        intent.putExtra(EXTRA_ROUTE_BG, routeBg);
        context.startActivity(intent);
    }

    private LoadingDialog loadingDialog;
    /**
     * Non-null only while the route request is running, because RouteRH.onFinish clears it.
     */
    private RequestHandle requestHandle;
    private ViewPager viewPager;
    private RouteAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        useNormalTitleBarStyle("景区路线");

        String routeBgUrl = getIntent().getStringExtra(EXTRA_ROUTE_BG);
        // The area id defaults to -1 when the extra is missing, and that value is still sent in
        // the request.
        int routeId = getIntent().getIntExtra(EXTRA_SCENIC_ID, -1);

        ImageView routeBgIv = (ImageView)findViewById(R.id.route_bg);
        GlideHelper.displayImage(this, routeBgUrl, routeBgIv);

        findViewById(R.id.route_last).setOnClickListener(this);
        findViewById(R.id.route_next).setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.route_pager);
        pagerAdapter = new RouteAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // The dialog is created before the request starts, because RouteRH.onStart shows it.
        loadingDialog = new LoadingDialog(this);
        requestHandle = ScenicAreaApi.scenicRoute(routeId, new RouteRH());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.route_last) {
            int curItem = viewPager.getCurrentItem();
            // Index 0 is the first route, so the previous button does nothing there.
            if (curItem > 0) {
                viewPager.setCurrentItem(curItem - 1);
            }
        } else if (v.getId() == R.id.route_next) {
            int curItem = viewPager.getCurrentItem();
            // With three routes the last index is 2, so next does nothing on page 2, and with no
            // routes the bound is -1, so nothing moves.
            if (curItem < pagerAdapter.getCount() - 1) {
                viewPager.setCurrentItem(curItem + 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A handle is still set only if onFinish has not run, so only a request still in flight is
        // cancelled.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    private class RouteRH extends ResponseHandler<List<RouteBean>> {

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            // Failures show the message from the response and leave the pager as it was.
            showToast(msg);
        }

        @Override
        public void onSuccess(List<RouteBean> result) {
            pagerAdapter.setRoute(result);
        }

        @Override
        public void onFinish() {
            // Clearing the handle here tells onDestroy there is nothing left to cancel.
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }
}
