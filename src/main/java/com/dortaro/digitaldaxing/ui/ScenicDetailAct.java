/*
 * Shows one scenic area's detail screen. onCreate reads the area id from the launching intent,
 * builds a collect controller and three tab fragments, wires the tabs, and starts one detail
 * request. Its DetailRH handler fills the header, the banner and the first two fragments.
 * scenicAreaBean stays null until that request succeeds, and until then the address tap, the share
 * button and CollectReceiver do nothing. The RadioGroup and the ViewPager each listen to the other
 * and move the other only when it differs, so a tap or a swipe leaves both on the same index.
 * onDestroy cancels a pending request and unregisters the local receiver added in onCreate.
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
import com.dortaro.digitaldaxing.bean.ScenicAreaBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.controller.BannerController;
import com.dortaro.digitaldaxing.ui.controller.CollectController;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.ui.fragment.CommentFragment;
import com.dortaro.digitaldaxing.ui.fragment.RelativeSpotFragment;
import com.dortaro.digitaldaxing.ui.fragment.ScenicIntroduceFragment;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.dortaro.digitaldaxing.view.AutoSwitchPager;
import com.dortaro.umeng.ShareBean;
import com.dortaro.umeng.ShareUtils;
import com.loopj.android.http.RequestHandle;
import com.scrollablelayout.ScrollableHelper;
import com.scrollablelayout.ScrollableLayout;

/**
 * 景区详情页
 */
public class ScenicDetailAct extends AbsTitleActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    /**
     * Extra key shared by startSelf and onCreate; the id is written and read as an int.
     */
    private static final String EXTRA_SCENIC_ID = "scenic_id";

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private TextView nameTv;
    private TextView addrTv;
    private TextView organizerTv;

    private LoadingDialog loadingDialog;

    /**
     * Index order is fixed: 0 introduce, 1 related spots, 2 comments. Tab ids and pager positions
     * map to these indexes, and onPageSelected casts each entry to
     * ScrollableHelper.ScrollableContainer.
     */
    private Fragment[] fragments = new Fragment[3];
    private ScrollableHelper scrollableHelper;
    /**
     * Set only while the detail request is in flight; DetailRH.onFinish sets it back to null.
     */
    private RequestHandle requestHandle;
    private CollectController collectController;
    private BannerController bannerController;
    private ScenicAreaBean scenicAreaBean; //保存景区详情回来的数据
    private CollectReceiver collectReceiver;

    /**
     * Entry point for other screens: the caller's context launches this activity with the area id
     * as an int extra.
     */
    public static void startSelf(Context ctx, int scenicId) {
        Intent intent = new Intent(ctx, ScenicDetailAct.class);
        intent.putExtra(EXTRA_SCENIC_ID, scenicId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_detail);
        // Without the extra the id is -1, and that value goes unchanged to the controller, the
        // comment fragment and the request.
        int scenicId = getIntent().getIntExtra(EXTRA_SCENIC_ID, -1);
        // The controller starts as not collected. The real status arrives later through
        // setCollectedStatus, called from DetailRH.onSuccess or CollectReceiver.
        collectController = new CollectController(this, scenicId, CollectConstant.TYPE_SCENIC,
                CollectConstant.NOT_COLLECTED);
        // This activity is passed next to the share icon, and its onClick handles
        // titlebar_right_btn_1. The controller is passed next to the gray collect icon, and
        // updateCollectShow later swaps that second button's drawable.
        useNormalTitleBarStyle("景区详情", R.mipmap.titlebar_share, this, R.mipmap.icon_collect_gray, collectController);
        ScrollableLayout scrollableLayout = (ScrollableLayout) findViewById(R.id.scenic_detail_scrollable_layout);
        // The helper must exist before initView, which points it at fragment 0.
        scrollableHelper = scrollableLayout.getHelper();
        // The fragments are built before initView because the adapter there is created from this
        // array.
        fragments[0] = ScenicIntroduceFragment.getInstance();
        fragments[1] = RelativeSpotFragment.getInstance();
        fragments[2] = CommentFragment.getInstance(CommentFragment.TYPE_SCENIC, scenicId);
        initView();
        // Registered before any bean exists; broadcasts that arrive this early are dropped by the
        // null check in CollectReceiver.
        registerBroadcast();

        loadingDialog = new LoadingDialog(this);
        // The handle is kept so onDestroy can cancel the call if the activity closes before the
        // call finishes.
        requestHandle = ScenicAreaApi.scenicDetail(scenicId, new DetailRH());
    }

    private void initView() {
        nameTv = (TextView) findViewById(R.id.scenic_detail_name);
        addrTv = (TextView) findViewById(R.id.scenic_detail_addr);
        addrTv.setOnClickListener(this);
        organizerTv = (TextView) findViewById(R.id.scenic_detail_organizer);

        radioGroup = (RadioGroup) findViewById(R.id.scenic_detail_tabs);
        radioGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(R.id.scenic_detail_pager);
        viewPager.addOnPageChangeListener(this);
        // With three pages, a limit of 2 keeps every page retained whichever tab is current, so
        // switching tabs does not destroy any of them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new NormalFragmentAdapter(getFragmentManager(), fragments));
        // The pager opens on page 0, so the scrollable layout begins by tracking fragment 0's
        // scroll container.
        scrollableHelper.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments[0]);

        AutoSwitchPager switchPager = (AutoSwitchPager) findViewById(R.id.scenic_detail_asp);
        // The banner gets its album list only after the detail request succeeds; onResume and
        // onPause forward to it.
        bannerController = new BannerController(this, switchPager);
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
            case R.id.scenic_detail_addr://地址
                // Before the detail request succeeds there are no coordinates, so a tap on the
                // address does nothing.
                if (scenicAreaBean != null) {
                    // Longitude is passed before latitude, followed by the name and address for
                    // the map screen.
                    MapActivity.startSelf(this, scenicAreaBean.lng, scenicAreaBean.lat, scenicAreaBean.name, scenicAreaBean.address);
                }
                break;
            case R.id.titlebar_right_btn_1://分享
                // Sharing also waits for the detail data. The link is built from the area id, and
                // the launcher icon is the thumbnail.
                if (scenicAreaBean != null) {
                    ShareBean shareBean = new ShareBean();
                    shareBean.title = scenicAreaBean.name;
                    shareBean.desc = scenicAreaBean.description;
                    shareBean.thumbResId = R.mipmap.ic_launcher;
                    shareBean.url = CommonApi.scenicShareUrl(scenicAreaBean.id);
                    ShareDialog.show(this, shareBean);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        //与viewPager进行绑定
        if (checkedId == R.id.scenic_detail_introduce && viewPager.getCurrentItem() != 0) {
            // The current-item check ends the loop. Setting the page fires onPageSelected, which
            // re-checks a tab only if it differs, so one round trip settles both. Passing false
            // jumps to the page without animation.
            viewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.scenic_detail_relative && viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, false);
        } else if (checkedId == R.id.scenic_detail_comment && viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(2, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    //与RadioGroup进行绑定,达到联动的效果
    @Override
    public void onPageSelected(int position) {
        // Mirror of onCheckedChanged: check() fires onCheckedChanged again, but there the pager is
        // already on this index, so the chain stops. Example: a swipe to page 2 checks the comment
        // tab, and onCheckedChanged sees current item 2 and does nothing.
        if (position == 0 && radioGroup.getCheckedRadioButtonId() != R.id.scenic_detail_introduce) {
            radioGroup.check(R.id.scenic_detail_introduce);
        } else if (position == 1 && radioGroup.getCheckedRadioButtonId() != R.id.scenic_detail_relative) {
            radioGroup.check(R.id.scenic_detail_relative);
        } else if (position == 2 && radioGroup.getCheckedRadioButtonId() != R.id.scenic_detail_comment) {
            radioGroup.check(R.id.scenic_detail_comment);
        }
        // Every page change, tapped or swiped, ends here, so the scrollable layout follows the
        // visible fragment's scroll container.
        scrollableHelper.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded to the banner controller after super.onResume; onPause forwards the pause the
        // same way.
        bannerController.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to ShareUtils, which onDestroy releases.
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerController.onPause();
    }

    /**
     * Needs scenicAreaBean to be non-null, and it is only called after the bean is set. COLLECTED
     * shows the orange icon; any other value shows the gray one.
     */
    private void updateCollectShow() {
        if (scenicAreaBean.isCollect == CollectConstant.COLLECTED) {
            getRightBtn2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_collect_orange, 0, 0, 0);
        } else {
            getRightBtn2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_collect_gray, 0, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A handle is still present only while the request runs, since onFinish sets it to null.
        if (requestHandle != null) requestHandle.cancel(true);
        collectController.onDestroy();
        ShareUtils.release();
        // Pairs with registerBroadcast in onCreate. Without it, LocalBroadcastManager would keep a
        // reference to this destroyed activity through the inner receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(collectReceiver);
    }

    /**
     * Callback for the detail request: onStart shows the loading dialog, onSuccess or onFailure
     * handles the outcome, and onFinish hides the dialog and clears the handle.
     */
    private class DetailRH extends ResponseHandler<ScenicAreaBean> {

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            // After a failure the bean stays null, so the address, share and collect broadcasts
            // keep doing nothing.
            showToast(msg);
        }

        @Override
        public void onSuccess(ScenicAreaBean result) {
            //景区详情数据
            scenicAreaBean = result;
            // The controller gets the server's collect status before the icon is redrawn, so both
            // agree.
            collectController.setCollectedStatus(result.isCollect);
            nameTv.setText(result.name);
            addrTv.setText(result.address);
            organizerTv.setText(result.organizer);
            // Must come after the assignment to scenicAreaBean above, because updateCollectShow
            // reads it.
            updateCollectShow();
            ((ScenicIntroduceFragment) fragments[0]).refreshData(result);
            ((RelativeSpotFragment) fragments[1]).refreshData(result);
            // Hands the album list to the banner that initView created.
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
            // Broadcasts that arrive before the detail loads are dropped, since there is no id to
            // compare against yet.
            if (scenicAreaBean == null) return;
            String action = intent.getAction();
            if (CollectConstant.ACTION_COLLECT.equals(action) || CollectConstant.ACTION_CANCEL_COLLECT.equals(action)) {
                // Missing extras read as -1 for both type and target.
                int type = intent.getIntExtra(CollectConstant.EXTRA_TYPE, -1);
                int target = intent.getIntExtra(CollectConstant.EXTRA_TARGET, -1);
                // Only this type, the same type given to this screen's CollectController and
                // CommentFragment, and this area's id are handled.
                if (type == CollectConstant.TYPE_SCENIC && target == scenicAreaBean.id) {
                    // The bean, controller and icon are updated together.
                    scenicAreaBean.isCollect = CollectConstant.ACTION_COLLECT.equals(action)
                            ? CollectConstant.COLLECTED : CollectConstant.NOT_COLLECTED;
                    collectController.setCollectedStatus(scenicAreaBean.isCollect);
                    updateCollectShow();
                }
            }
        }
    }
}
