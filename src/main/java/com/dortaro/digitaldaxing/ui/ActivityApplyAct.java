/*
 * Enrolment screen for one activity, which arrives as a serializable extra. On create it shows the
 * activity's fixed details and fetches its dates. When they arrive, the first date is selected in
 * code, which sets the enrolled count, the allowed head-count range and whether the apply button
 * is enabled. Tapping apply checks the chosen date and count, then sends the enrolment. On success
 * it broadcasts the activity id locally and shows a success dialog. Both requests share one
 * requestHandle and the loading dialog, and the handle is cancelled if the screen is destroyed
 * mid-request.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.ActivityDateAdapter;
import com.dortaro.digitaldaxing.bean.ActivityBean;
import com.dortaro.digitaldaxing.bean.ActivityDateBean;
import com.dortaro.digitaldaxing.http.ActivityApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.dialog.ActivityApplySuccessDialog;
import com.dortaro.digitaldaxing.ui.dialog.ActivityFullHouseDialog;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.view.SelectCountWidget;
import com.loopj.android.http.RequestHandle;

import java.util.List;

/**
 * Description: 文化活动报名界面
 */
public class ActivityApplyAct extends AbsTitleActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Action of the local broadcast sent after a successful enrolment; receivers read the activity
     * id under EXTRA_ACTIVITY_ID.
     */
    public static final String ACTION_ACTIVITY_APPLY = "digitaldaxing.action.ACTIVITY_APPLY";
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    private static final String EXTRA_ACTIVITY = "activity";

    private ActivityBean activityBean;
    private LoadingDialog loadingDialog;

    private TextView applyBtn;
    private TextView hasApplyCountTv;
    private GridView dateGridView;
    private ActivityDateAdapter dateAdapter;
    private SelectCountWidget selectCountWidget;
    private RequestHandle requestHandle;
    private Dialog fullHouseDialog;
    /**
     * Grid position of the selected date. It stays 0 until a click, which matches the automatic
     * click on the first item.
     */
    private int curCheckItem;

    /**
     * onCreate reads the bean back with getSerializableExtra and needs it to be present.
     */
    public static void startSelf(Context context, ActivityBean activityBean) {
        Intent intent = new Intent(context, ActivityApplyAct.class);
        intent.putExtra(EXTRA_ACTIVITY, activityBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_apply);
        useNormalTitleBarStyle("报名信息");

        activityBean = (ActivityBean) getIntent().getSerializableExtra(EXTRA_ACTIVITY);

        initView();
        loadingDialog = new LoadingDialog(this);
        // The handle is kept so onDestroy can cancel the date request.
        requestHandle = ActivityApi.activityDate(activityBean.id, new DateRH());
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.activity_apply_title);
        titleTv.setText(activityBean.title);

        TextView startTimeTv = (TextView) findViewById(R.id.activity_apply_start_time);
        startTimeTv.setText(activityBean.startDate);

        TextView endTimeTv = (TextView) findViewById(R.id.activity_apply_end_time);
        endTimeTv.setText(activityBean.endDate);

        TextView totalTv = (TextView) findViewById(R.id.activity_apply_total);
        totalTv.setText(String.valueOf(activityBean.number));

        dateGridView = (GridView) findViewById(R.id.activity_apply_grid);
        dateGridView.setOnItemClickListener(this);
        dateAdapter = new ActivityDateAdapter(this, activityBean);
        dateGridView.setAdapter(dateAdapter);

        hasApplyCountTv = (TextView) findViewById(R.id.activity_apply_count);
        selectCountWidget = (SelectCountWidget) findViewById(R.id.activity_apply_select_count);
        applyBtn = (TextView) findViewById(R.id.activity_apply_btn);
        applyBtn.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        curCheckItem = position;

        ActivityDateBean dateBean = dateAdapter.getItem(position);
        hasApplyCountTv.setText(String.valueOf(dateBean.enrollNum));
        // 如果已经报满
        if (dateBean.enrollNum >= activityBean.number) {
            selectCountWidget.setMaxMinCount(0, 0);
            applyBtn.setEnabled(false);

            // view is null only for the click made in code from DateRH, so the full-house dialog
            // appears only when the user taps a full date. The dialog is created once and shown
            // again after that.
            if (view != null) {
                if (fullHouseDialog == null) {
                    fullHouseDialog = ActivityFullHouseDialog.showDialog(this);
                } else {
                    fullHouseDialog.show();
                }
            }
        } else {
            selectCountWidget.setMaxMinCount(activityBean.number - dateBean.enrollNum, 1);
            applyBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        ActivityDateBean dateBean = dateAdapter.getItem(curCheckItem);
        if (checkApplyInfo(dateBean)) {
            // The submitted value is the date's day text, a space, then the activity's joinTime.
            final String date = dateBean.date + " " + activityBean.joinTime;
            requestHandle = ActivityApi.activityEnroll(activityBean.id, date,
                    selectCountWidget.getCount(),
                    new EnrollRH(date, selectCountWidget.getCount()));
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. They are:
     * already enrolled for that date (isEnroll == 1), a count of zero or less, then an empty
     * joinTime.
     */
    private boolean checkApplyInfo(ActivityDateBean dateBean) {
        boolean isOk = false;
        // 如果已经报名
        if (dateBean.isEnroll == 1) {
            showToast("已经报名，请选择其他时间");
        } else if (selectCountWidget.getCount() <= 0) {
            showToast("报名人数不能为0");
        } else if (TextUtils.isEmpty(activityBean.joinTime)) {
            showToast("数据异常，参与时间为空");
        } else {
            isOk = true;
        }
        return isOk;
    }

    private void sendApplyBroadcast() {
        Intent intent = new Intent(ACTION_ACTIVITY_APPLY);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityBean.id);
        // LocalBroadcastManager delivers the intent only to receivers registered inside this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle is null once a request has finished, because both handlers clear it in
        // onFinish. cancel(true) allows a running request to be interrupted.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * Keeps the date text and head count read at click time, so the success dialog shows exactly
     * what was submitted.
     */
    private class EnrollRH extends ResponseHandler<Void> {
        /** 报名的日期 */
        private String date;
        private int number;

        private EnrollRH(String date, int number) {
            this.date = date;
            this.number = number;
        }

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onSuccess(Void result) {
            // The broadcast goes out before the dialog, so listeners learn of the enrolment even
            // while the dialog is still open.
            sendApplyBroadcast();
            ActivityApplySuccessDialog.showDialog(ActivityApplyAct.this,
                    activityBean.title, activityBean.address, date, number);
        }

        @Override
        public void onFinish() {
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }

    private class DateRH extends ResponseHandler<List<ActivityDateBean>> {
        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onSuccess(List<ActivityDateBean> result) {
            // A null or empty list leaves the grid empty and no date selected, so the apply button
            // keeps its layout state.
            if (result == null || result.isEmpty()) {
                return;
            }
            dateAdapter.setData(result);
            // 默认选中第一个
            dateGridView.performItemClick(null, 0, 0);
        }

        @Override
        public void onFinish() {
            // onFinish runs after both success and failure, clearing the shared handle and hiding
            // the loading dialog.
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }
}
