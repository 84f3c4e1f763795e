/*
 * Shows one activity's details, loaded by id from the server, and lets the user open its map
 * location, the organizer's other activities, the apply page, a share dialog and a collect toggle.
 * onCreate binds the views, registers a local broadcast receiver and starts the detail request.
 * DetailRH stores the result in activityBean, which the click handlers and the receiver read only
 * once it is non-null. Collect state is held both in activityBean.isCollect and in
 * collectController, and each change updates both before the icon is redrawn. onDestroy cancels an
 * unfinished request and unregisters the receiver.
 */
package com.dortaro.digitaldaxing.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ActivityBean;
import com.dortaro.digitaldaxing.http.ActivityApi;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.controller.BannerController;
import com.dortaro.digitaldaxing.ui.controller.CollectController;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.dortaro.digitaldaxing.view.AutoSwitchPager;
import com.dortaro.digitaldaxing.view.LocalWebView;
import com.dortaro.umeng.ShareBean;
import com.dortaro.umeng.ShareUtils;
import com.loopj.android.http.RequestHandle;

/**
 * 活动详情页
 */
public class ActivityDetailAct extends AbsTitleActivity implements View.OnClickListener {

    /**
     * Intent key for the activity id; onCreate reads it back with -1 as the default when it is
     * absent.
     */
    private static final String EXTRA_ACTIVITY_ID = "activity_id";

    /**
     * Builds an intent carrying activityId under EXTRA_ACTIVITY_ID and starts this screen from the
     * given context.
     */
    public static void startSelf(Context context, int activityId) {
        Intent intent = new Intent(context, ActivityDetailAct.class);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        context.startActivity(intent);
    }

    /**
     * Null until DetailRH.onSuccess sets it; onClick, updateShowContent and CollectReceiver check
     * for null before using it.
     */
    private ActivityBean activityBean;

    private TextView titleTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView addrTv;
    private TextView organizerTv;
    private LocalWebView webView;

    /**
     * Handle of the running detail request; DetailRH.onFinish clears it, so onDestroy cancels only
     * a request that has not finished.
     */
    private RequestHandle requestHandle;
    private LoadingDialog loadingDialog;

    private BannerController bannerController;

    private CollectController collectController;
    private CollectReceiver collectReceiver;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);

        // A missing extra gives -1, which is still passed unchanged to the controller and to the
        // detail request.
        int activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        // The type passed here must stay equal to the type CollectReceiver checks before it applies
        // a broadcast.
        collectController = new CollectController(this, activityId, CollectConstant.TYPE_ACTIVITY,
                CollectConstant.NOT_COLLECTED);
        // The share icon's listener is this activity (see the titlebar_right_btn_1 case in
        // onClick); the collect icon starts gray, and collectController is passed as its listener.
        useNormalTitleBarStyle("活动详情", R.mipmap.titlebar_share, this,
                R.mipmap.icon_collect_gray, collectController);

        AutoSwitchPager autoSwitchPager = (AutoSwitchPager) findViewById(R.id.activity_detail_asp);

        bannerController = new BannerController(this, autoSwitchPager);

        titleTv = (TextView) findViewById(R.id.activity_detail_title);
        startTimeTv = (TextView) findViewById(R.id.activity_detail_start_time);
        endTimeTv = (TextView) findViewById(R.id.activity_detail_end_time);
        addrTv = (TextView) findViewById(R.id.activity_detail_addr);
        addrTv.setOnClickListener(this);
        organizerTv = (TextView) findViewById(R.id.activity_detail_organizer);
        organizerTv.setOnClickListener(this);
        TextView applyBtn = (TextView) findViewById(R.id.activity_detail_apply);
        applyBtn.setOnClickListener(this);
        webView = (LocalWebView) findViewById(R.id.activity_detail_web);

        // Registered here and unregistered in onDestroy; broadcasts that arrive before the detail
        // loads are ignored because activityBean is still null.
        registerBroadcast();

        // Created here but shown from DetailRH.onStart and dismissed in onFinish.
        loadingDialog = new LoadingDialog(this);
        // The handle is kept so that onDestroy can cancel the request if the screen closes first.
        requestHandle = ActivityApi.activityDetail(activityId, new DetailRH());
    }

    /**
     * Listens through the app-local LocalBroadcastManager for both the collect and cancel-collect
     * actions; the receiver is kept in a field so that onDestroy unregisters the same instance.
     */
    private void registerBroadcast() {
        collectReceiver = new CollectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CollectConstant.ACTION_COLLECT);
        filter.addAction(CollectConstant.ACTION_CANCEL_COLLECT);
        LocalBroadcastManager.getInstance(this).registerReceiver(collectReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Until the detail request succeeds, every case does nothing, except apply, which still
        // sends a logged-out user to login.
        switch (v.getId()) {
            case R.id.activity_detail_addr:
                if (activityBean != null) {
                    MapActivity.startSelf(this, activityBean.lng, activityBean.lat,
                            activityBean.title, activityBean.address);
                }
                break;

            case R.id.activity_detail_organizer:
                if (activityBean != null) {
                    ActivityTimelineAct.startSelf(this, activityBean.organizer);
                }
                break;

            case R.id.activity_detail_apply:
                // Login is checked first, so a logged-out user is sent to login even before the
                // details have loaded.
                if (UserInfoManager.isLogin()) {
                    if (activityBean != null) {
                        ActivityApplyAct.startSelf(this, activityBean);
                    }
                } else {
                    UserInfoManager.gotoLogin(this);
                }
                break;

            case R.id.titlebar_right_btn_1:
                if (activityBean != null) {
                    // Shares the title, the address as description, the launcher icon as
                    // thumbnail, and a share URL built from the activity id.
                    ShareBean shareBean = new ShareBean();
                    shareBean.title = activityBean.title;
                    shareBean.desc = activityBean.address;
                    shareBean.thumbResId = R.mipmap.ic_launcher;
                    shareBean.url = CommonApi.activityShareUrl(activityBean.id);
                    ShareDialog.show(this, shareBean);
                }
                break;

        }
    }

    /**
     * Fills the text fields, redraws the collect icon, and loads the HTML body only when content
     * is non-empty, so an empty body leaves the web view untouched.
     */
    private void updateShowContent() {
        if (activityBean != null) {
            titleTv.setText(activityBean.title);
            startTimeTv.setText(activityBean.startDate);
            endTimeTv.setText(activityBean.endDate);
            addrTv.setText(activityBean.address);
            organizerTv.setText(activityBean.organizer);
            updateCollectShow();
            if (!TextUtils.isEmpty(activityBean.content)) {
                webView.loadContent(activityBean.content);
            }
        }
    }

    /**
     * Reads activityBean.isCollect without a null check, so it must only run after activityBean is
     * set; both callers meet this.
     */
    private void updateCollectShow() {
        // Any value other than COLLECTED shows the gray icon.
        if (activityBean.isCollect == CollectConstant.COLLECTED) {
            getRightBtn2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_collect_orange, 0, 0, 0);
        } else {
            getRightBtn2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_collect_gray, 0, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the web view and the auto-switching banner, which onPause
        // pauses again.
        webView.onResume();
        bannerController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        bannerController.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to ShareUtils for the share flow.
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only while the request is running, because onFinish clears it.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        collectController.onDestroy();
        ShareUtils.release();
        // Pairs with registerBroadcast and passes the same collectReceiver instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(collectReceiver);
    }

    /**
     * Callbacks of the detail request; onStart and onFinish bracket the loading dialog, so it
     * closes after success and after failure alike.
     */
    private class DetailRH extends ResponseHandler<ActivityBean> {

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            // Shows the server message; activityBean stays null, so the page's buttons keep doing
            // nothing.
            showToast(msg);
        }

        @Override
        public void onSuccess(ActivityBean result) {
            activityBean = result;
            // The controller gets the server's collect state before the icon is drawn, so the next
            // toggle starts from that state.
            collectController.setCollectedStatus(activityBean.isCollect);
            updateShowContent();
            // The banner is fed the album list from the result after the text fields are filled.
            bannerController.setAlbumList(result.albumList);
        }

        @Override
        public void onFinish() {
            // Cleared so that onDestroy does not cancel a request that has already finished.
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps the collect icon in step when the collect state of this activity is changed and
     * broadcast elsewhere. It only acts when the type is TYPE_ACTIVITY and the target id matches the loaded
     * activity.
     */
    private class CollectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityBean != null) {
                String action = intent.getAction();
                if (CollectConstant.ACTION_COLLECT.equals(action)
                        || CollectConstant.ACTION_CANCEL_COLLECT.equals(action)) {

                    int type = intent.getIntExtra(CollectConstant.EXTRA_TYPE, -1);
                    int targetId = intent.getIntExtra(CollectConstant.EXTRA_TARGET, -1);

                    // Example: ACTION_COLLECT with EXTRA_TYPE TYPE_ACTIVITY and EXTRA_TARGET equal
                    // to activityBean.id sets isCollect to COLLECTED and turns the icon orange;
                    // any other target id is ignored.
                    if (type == CollectConstant.TYPE_ACTIVITY && targetId == activityBean.id) {
                        // ACTION_CANCEL_COLLECT is the only other action that passes the check
                        // above, so it maps to NOT_COLLECTED.
                        activityBean.isCollect = CollectConstant.ACTION_COLLECT.equals(action)
                                ? CollectConstant.COLLECTED : CollectConstant.NOT_COLLECTED;
                        collectController.setCollectedStatus(activityBean.isCollect);
                        updateCollectShow();
                    }
                }
            }
        }
    }

}
