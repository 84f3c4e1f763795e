/*
 * Shows one spot's detail screen, a two-tab variant of the scenic area page. onCreate reads the
 * spot id, builds a collect controller plus an introduction fragment and a comment fragment, wires
 * the tabs, and starts the spot detail request. DetailRH fills the name, address, description,
 * banner and introduction fragment. spotBean stays null until that request succeeds, so sharing
 * and CollectReceiver do nothing before then. The RadioGroup and the ViewPager update each other
 * only when they differ, which keeps tab and page in step without looping.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.NormalFragmentAdapter;
import com.dortaro.digitaldaxing.bean.SpotBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.controller.BannerController;
import com.dortaro.digitaldaxing.ui.controller.CollectController;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.ui.fragment.CommentFragment;
import com.dortaro.digitaldaxing.ui.fragment.SpotIntroduceFragment;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.dortaro.digitaldaxing.view.AutoSwitchPager;
import com.dortaro.umeng.ShareBean;
import com.dortaro.umeng.ShareUtils;
import com.loopj.android.http.RequestHandle;
import com.scrollablelayout.ScrollableHelper;
import com.scrollablelayout.ScrollableLayout;

/**
 * Function: 景点详情界面
 */
public class SpotDetailAct extends AbsTitleActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    /**
     * Extra key shared by startSelf and onCreate; the id travels as an int.
     */
    private static final String EXTRA_SPOT_ID = "spot_id";

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private TextView nameTv;
    private TextView addrTv;
    private TextView descTv;

    private LoadingDialog loadingDialog;

    /**
     * Index 0 is the introduction and 1 the comments. Both entries are cast to
     * ScrollableHelper.ScrollableContainer in onPageSelected.
     */
    private Fragment[] fragments = new Fragment[2];
    private ScrollableHelper scrollableHelper;
    /**
     * Set only while the detail request is in flight; DetailRH.onFinish sets it back to null.
     */
    private RequestHandle requestHandle;
    private CollectController collectController;
    private BannerController bannerController;
    private SpotBean spotBean;
    private CollectReceiver collectReceiver;

    /**
     * Launches this screen from any context with the spot id as an int extra.
     */
    public static void startSelf(Context ctx, int spotId) {
        Intent intent = new Intent(ctx, SpotDetailAct.class);
        intent.putExtra(EXTRA_SPOT_ID, spotId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_detail);
        // Without the extra the id is -1, and that value is passed on unchanged to the controller,
        // the comment fragment and the request.
        int spotId = getIntent().getIntExtra(EXTRA_SPOT_ID, -1);
        // Starts as not collected; DetailRH.onSuccess and CollectReceiver later set the real
        // status.
        collectController = new CollectController(this, spotId, CollectConstant.TYPE_SPOT,
                CollectConstant.NOT_COLLECTED);
        // This activity sits next to the share icon and handles titlebar_right_btn_1 in onClick;
        // the controller sits next to the collect icon, whose drawable updateCollectShow later
        // swaps.
        useNormalTitleBarStyle("景点详情", R.mipmap.titlebar_share, this, R.mipmap.icon_collect_gray, collectController);
        ScrollableLayout scrollableLayout = (ScrollableLayout) findViewById(R.id.spot_detail_scrollable_layout);
        fragments[0] = SpotIntroduceFragment.getInstance();
        fragments[1] = CommentFragment.getInstance(CommentFragment.TYPE_SPOT, spotId);
        // Fetched before initView, which immediately points the helper at fragment 0.
        scrollableHelper = scrollableLayout.getHelper();
        initView();
        registerBroadcast();
        // The dialog must exist before the request starts, because DetailRH.onStart shows it.
        loadingDialog = new LoadingDialog(this);
        // Kept so onDestroy can cancel the request if the screen closes first.
        requestHandle = ScenicAreaApi.spotDetail(spotId, new DetailRH());
    }

    private void initView() {
        // The banner controller is created here but gets its album list only in
        // DetailRH.onSuccess.
        AutoSwitchPager switchPager = (AutoSwitchPager) findViewById(R.id.spot_detail_asp);
        bannerController = new BannerController(this, switchPager);
        nameTv = (TextView) findViewById(R.id.spot_detail_name);
        addrTv = (TextView) findViewById(R.id.spot_detail_addr);
        // The address and description are plain text here; only the share button reaches onClick.
        descTv = (TextView) findViewById(R.id.spot_detail_desc);

        radioGroup = (RadioGroup) findViewById(R.id.spot_detail_tabs);
        radioGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(R.id.spot_detail_pager);
        viewPager.addOnPageChangeListener(this);
        // With only two pages, a limit of 2 keeps both pages retained at all times.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new NormalFragmentAdapter(getFragmentManager(), fragments));
        // The pager opens on page 0, so scrolling starts by tracking the introduction fragment.
        scrollableHelper.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments[0]);
    }

    private void registerBroadcast() {
        collectReceiver = new CollectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CollectConstant.ACTION_COLLECT);
        filter.addAction(CollectConstant.ACTION_CANCEL_COLLECT);
        LocalBroadcastManager.getInstance(this).registerReceiver(collectReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right_btn_1://分享
                // Sharing waits for the loaded bean; the link is built from the spot id, with the
                // launcher icon as thumbnail.
                if (spotBean != null) {
                    ShareBean shareBean = new ShareBean();
                    shareBean.title = spotBean.name;
                    shareBean.desc = spotBean.description;
                    shareBean.thumbResId = R.mipmap.ic_launcher;
                    shareBean.url = CommonApi.spotShareUrl(spotBean.id);
                    ShareDialog.show(this, shareBean);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // check() fires onCheckedChanged, which finds the pager already at this position and
        // stops. Example: a swipe to page 1 checks the comment tab once and nothing more happens.
        if (position == 0 && radioGroup.getCheckedRadioButtonId() != R.id.spot_detail_introduce) {
            radioGroup.check(R.id.spot_detail_introduce);
        } else if (position == 1 && radioGroup.getCheckedRadioButtonId() != R.id.spot_detail_comment) {
            radioGroup.check(R.id.spot_detail_comment);
        }
        // Runs on every page change, so the scrollable layout always follows the visible fragment.
        scrollableHelper.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId == R.id.spot_detail_introduce && viewPager.getCurrentItem() != 0) {
            // The current-item check stops the listener loop, and false jumps to the page without
            // animation.
            viewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.spot_detail_comment && viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded to the banner controller after super.onResume; onPause mirrors this.
        bannerController.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to ShareUtils, which onDestroy releases.
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerController.onPause();
    }

    /**
     * Needs spotBean to be non-null, and it is only called after the bean is set. COLLECTED
     * shows the orange icon; any other value shows the gray one.
     */
    private void updateCollectShow() {
        if (spotBean.isCollect == CollectConstant.COLLECTED) {
            getRightBtn2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_collect_orange, 0, 0, 0);
        } else {
            getRightBtn2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_collect_gray, 0, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request still running has a handle here, because onFinish clears it.
        if (requestHandle != null) requestHandle.cancel(true);
        collectController.onDestroy();
        ShareUtils.release();
        // Pairs with registerBroadcast; otherwise LocalBroadcastManager keeps referencing this
        // destroyed activity through the inner receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(collectReceiver);
    }

    /**
     * Detail callback: onStart shows the dialog, onSuccess stores and displays the bean, onFailure
     * shows the message, and onFinish dismisses the dialog and clears the handle.
     */
    private class DetailRH extends ResponseHandler<SpotBean> {

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            // On failure spotBean stays null, so sharing and collect broadcasts remain ignored.
            showToast(msg);
        }

        @Override
        public void onSuccess(SpotBean result) {
            //景点详情数据
            spotBean = result;
            // The controller is synced with the server status before the icon is redrawn from the
            // same value.
            collectController.setCollectedStatus(result.isCollect);
            nameTv.setText(result.name);
            addrTv.setText(result.address);
            descTv.setText(result.description);
            // Relies on spotBean having just been assigned above.
            updateCollectShow();
            ((SpotIntroduceFragment) fragments[0]).refreshData(result);
            // Feeds the banner created in initView.
            bannerController.setAlbumList(result.albumList);
        }

        @Override
        public void onFinish() {
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }

    private class CollectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is compared until the detail has loaded and supplied an id.
            if (spotBean == null) return;
            String action = intent.getAction();
            if (CollectConstant.ACTION_COLLECT.equals(action) || CollectConstant.ACTION_CANCEL_COLLECT.equals(action)) {
                // Missing extras read as -1.
                int type = intent.getIntExtra(CollectConstant.EXTRA_TYPE, -1);
                int target = intent.getIntExtra(CollectConstant.EXTRA_TARGET, -1);
                // Only this type, the same type given to this screen's CollectController and
                // CommentFragment, and this spot's id are handled.
                if (type == CollectConstant.TYPE_SPOT && target == spotBean.id) {
                    // The bean, controller and icon are updated together.
                    spotBean.isCollect = CollectConstant.ACTION_COLLECT.equals(action)
                            ? CollectConstant.COLLECTED : CollectConstant.NOT_COLLECTED;
                    collectController.setCollectedStatus(spotBean.isCollect);
                    updateCollectShow();
                }
            }
        }
    }
}
