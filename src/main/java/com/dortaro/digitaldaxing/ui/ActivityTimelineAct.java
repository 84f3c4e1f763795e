/*
 * Lists the activities of one organizer, given through startSelf, in a paged list and opens an
 * activity's detail page when its row is tapped. The screen finishes at once when the organizer
 * extra is null or empty. ListViewController drives the paging. It calls onRequest with a page
 * number and a response handler, and it uses the pager type to parse each page as a PagerBean of
 * ActivityBean.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.ActivityTimelineAdapter;
import com.dortaro.digitaldaxing.bean.ActivityBean;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.ActivityApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

public class ActivityTimelineAct extends AbsTitleActivity
        implements ListViewController.DataRequestImpl, AdapterView.OnItemClickListener {

    private static final String TAG = "ActivityTimelineAct";

    private static final String EXTRA_ORGANIZER = "organizer";

    public static void startSelf(Context context, String organizer) {
        Intent intent = new Intent(context, ActivityTimelineAct.class);
        intent.putExtra(EXTRA_ORGANIZER, organizer);
        context.startActivity(intent);
    }

    /**
     * Non-empty whenever the list is built; onRequest sends it with every page request.
     */
    private String organizer;

    private ActivityTimelineAdapter timelineAdapter;
    private ListViewController<ActivityBean> listViewController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_timeline);

        organizer = getIntent().getStringExtra(EXTRA_ORGANIZER);

        // Without an organizer no list is built, so listViewController stays null, which is why
        // onDestroy checks it.
        if (TextUtils.isEmpty(organizer)) {
            Log.e(TAG, "活动举办方为空，强制关闭活动时间轴界面");
            finish();
        } else {
            useNormalTitleBarStyle("活动");

            View listLayout = findViewById(R.id.activity_timeline_list);

            timelineAdapter = new ActivityTimelineAdapter(this);

            // The anonymous TypeToken subclass keeps the full generic type, which a plain class
            // literal would lose to erasure.
            Type pagerType = new TypeToken<PagerBean<ActivityBean>>() {}.getType();

            listViewController = new ListViewController<>(this, listLayout, timelineAdapter,
                    this, pagerType);

            listViewController.setOnItemClickListener(this);
            // Starts loading the first page.
            listViewController.loadingData();
        }
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // pageNum and the handler come from ListViewController, and the request handle is returned
        // to it.
        return ActivityApi.activityList(pageNum, organizer, responseHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the tapped row in the adapter and opens its detail page by id.
        ActivityBean activityBean = timelineAdapter.getItem(position);
        ActivityDetailAct.startSelf(this, activityBean.id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // not created when the organizer was missing
        if (listViewController != null) {
            listViewController.onDestroy();
        }
    }

}
