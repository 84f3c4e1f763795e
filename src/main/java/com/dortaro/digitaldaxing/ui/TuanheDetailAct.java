/*
 * Shows one scenic area's details in a window whose height comes from the launching screen, with
 * address, organizer, collect and share controls above a three-page ViewPager (introduction,
 * related spots, comments) kept in step with a tab RadioGroup. startSelf packs the bean and window
 * height into the intent. onCreate resizes the window, reads the bean, builds the three fragments
 * and only then calls initView, because the pager adapter takes the finished fragment array. The
 * collected flag lives in detailBean.isCollect and is mirrored in the CollectController. A local
 * broadcast receiver keeps both in step, including for broadcasts the controller sends itself.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.NormalFragmentAdapter;
import com.dortaro.digitaldaxing.bean.ScenicAreaBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.ui.controller.CollectController;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.ui.fragment.CommentFragment;
import com.dortaro.digitaldaxing.ui.fragment.RelativeSpotFragment;
import com.dortaro.digitaldaxing.ui.fragment.ScenicIntroduceFragment;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.dortaro.digitaldaxing.utils.DisplayUtils;
import com.dortaro.umeng.ShareBean;
import com.dortaro.umeng.ShareUtils;
import com.scrollablelayout.ScrollableHelper;
import com.scrollablelayout.ScrollableLayout;

public class TuanheDetailAct extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private static final String EXTRA_TUANHE = "tuanhe";
    private static final String EXTRA_WINDOW_HEIGHT = "window_height";

    /**
     * Starts the screen with the scenic area as a serializable extra; windowHeight later becomes
     * the window's height in pixels, and the screen slides in from the bottom.
     */
    public static void startSelf(Activity activity, ScenicAreaBean scenicArea, int windowHeight) {
        Intent intent = new Intent(activity, TuanheDetailAct.class);
        intent.putExtra(EXTRA_TUANHE, scenicArea);
        intent.putExtra(EXTRA_WINDOW_HEIGHT, windowHeight);
        activity.startActivity(intent);
        //默认动画是底部进入，不带退出动画
        activity.overridePendingTransition(R.anim.bottom_enter_anim, 0);
    }

    private ScrollableHelper scrollableHelper;
    /**
     * Indexed by pager position 0..2; onPageSelected casts the entry at the selected position to
     * ScrollableHelper.ScrollableContainer, so every fragment placed here must implement it.
     */
    private Fragment[] fragments = new Fragment[3];

    private ImageButton collectBtn;
    private CollectController collectController;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * The collected flag in this bean is the screen's own copy of the collect state; the receiver
     * rewrites it and updateCollectShow reads it.
     */
    private ScenicAreaBean detailBean;
    private CollectReceiver collectReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuanhe_detail);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DisplayUtils.getScreenWidth(this);
        int defHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this);
        // With no height extra, the window fills the screen below the status bar, e.g. a 1920 px
        // screen with a 60 px status bar gives 1860.
        layoutParams.height = getIntent().getIntExtra(EXTRA_WINDOW_HEIGHT, defHeight);
        window.setAttributes(layoutParams);

        // The bean must be present: its id is read straight away for the comment fragment and the
        // collect controller.
        detailBean = (ScenicAreaBean) getIntent().getSerializableExtra(EXTRA_TUANHE);
        ScrollableLayout scrollableLayout = (ScrollableLayout) findViewById(R.id.tuanhe_detail_scrollable_layout);
        scrollableHelper = scrollableLayout.getHelper();
        fragments[0] = ScenicIntroduceFragment.getInstance();
        ((ScenicIntroduceFragment)fragments[0]).refreshData(detailBean);
        fragments[1] = RelativeSpotFragment.getInstance();
        ((RelativeSpotFragment)fragments[1]).refreshData(detailBean);
        // TYPE_SCENIC is the same type the collect controller and the receiver below use for this
        // kind of item.
        fragments[2] = CommentFragment.getInstance(CommentFragment.TYPE_SCENIC, detailBean.id);
        initView();

        registerBroadcast();
    }

    private void initView() {
        TextView addrTv = (TextView) findViewById(R.id.tuanhe_detail_addr);
        addrTv.setText(detailBean.address);
        addrTv.setOnClickListener(this);

        TextView organizerTv = (TextView) findViewById(R.id.tuanhe_detail_organizer);
        organizerTv.setText(detailBean.organizer);
        // The type here must match the type check in CollectReceiver, or this screen ignores its own
        // collect broadcasts.
        collectController = new CollectController(this, detailBean.id,
                CollectConstant.TYPE_SCENIC, detailBean.isCollect);
        collectBtn = (ImageButton) findViewById(R.id.tuanhe_detail_collect);
        collectBtn.setOnClickListener(collectController);
        updateCollectShow();
        findViewById(R.id.tuanhe_detail_share).setOnClickListener(this);
        findViewById(R.id.tuanhe_detail_icon1).setOnClickListener(this);
        findViewById(R.id.tuanhe_detail_icon2).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.tuanhe_detail_tabs);
        radioGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.tuanhe_detail_pager);
        viewPager.addOnPageChangeListener(this);
        // A limit of 2 keeps all three pages alive, so switching tabs never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new NormalFragmentAdapter(getFragmentManager(), fragments));
        // The pager starts on page 0 and onPageSelected is not called for that first page, so the
        // scroll container is set here by hand.
        scrollableHelper.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments[0]);
    }

    /**
     * Runs once from initView and again each time the receiver changes the flag.
     */
    private void updateCollectShow() {
        // Any value other than COLLECTED shows the uncollected icon.
        if (detailBean.isCollect == CollectConstant.COLLECTED) {
            collectBtn.setImageResource(R.mipmap.icon_collect_orange);
        } else {
            collectBtn.setImageResource(R.mipmap.icon_collect_gray);
        }
    }

    private void registerBroadcast() {
        collectReceiver = new CollectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CollectConstant.ACTION_COLLECT);
        intentFilter.addAction(CollectConstant.ACTION_CANCEL_COLLECT);
        // Local broadcasts stay inside this app; the receiver stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(collectReceiver, intentFilter);
    }

    @Override
    public void finish() {
        // The exit animation has to be set after super.finish() to replace the default transition.
        super.finish();
        //activity.finish()时不带进入动画，只带底部退出动画
        overridePendingTransition(0, R.anim.bottom_exit_anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tuanhe_detail_icon1:
            case R.id.tuanhe_detail_icon2:
                finish();
                break;
            case R.id.tuanhe_detail_addr:
                // Hands the area's coordinates, name and address to the map screen.
                MapActivity.startSelf(this, detailBean.lng, detailBean.lat, detailBean.name, detailBean.address);
                break;
            case R.id.tuanhe_detail_share:
                ShareBean bean = new ShareBean();
                bean.title = detailBean.name;
                bean.desc = detailBean.description;
                bean.thumbResId = R.mipmap.ic_launcher;
                // The shared link is built from the area id alone; the app icon is used as the
                // thumbnail.
                bean.url = CommonApi.scenicShareUrl(detailBean.id);
                ShareDialog.show(this, bean);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share library gets the result, so the share dialog can finish its flow.
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each branch checks the current page first: setCurrentItem fires onPageSelected, which
        // calls radioGroup.check, which comes back here, and the check ends that loop. The jump is
        // not animated.
        if (checkedId == R.id.tuanhe_detail_introduce
                && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.tuanhe_detail_relative
                && viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, false);
        } else if (checkedId == R.id.tuanhe_detail_comment
                && viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(2, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The same guard runs the other way, so a swipe only checks a tab that is not already
        // checked.
        if (position == 0 && radioGroup.getCheckedRadioButtonId() != R.id.tuanhe_detail_introduce) {
            radioGroup.check(R.id.tuanhe_detail_introduce);
        } else if (position == 1 && radioGroup.getCheckedRadioButtonId() != R.id.tuanhe_detail_relative) {
            radioGroup.check(R.id.tuanhe_detail_relative);
        } else if (position == 2 && radioGroup.getCheckedRadioButtonId() != R.id.tuanhe_detail_comment) {
            radioGroup.check(R.id.tuanhe_detail_comment);
        }
        // The scrollable layout follows the visible page's content, so its header scrolls together
        // with that page.
        scrollableHelper.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any collect request still running so its callbacks no longer touch this finished
        // screen.
        collectController.onDestroy();
        ShareUtils.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(collectReceiver);
    }

    /**
     * Keeps the button in step when this item is collected or uncollected, either here or by
     * another screen that sends the same broadcasts.
     */
    private class CollectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CollectConstant.ACTION_COLLECT.equals(action)
                    || CollectConstant.ACTION_CANCEL_COLLECT.equals(action)) {
                // A missing extra reads as -1, which fails the match below, so the broadcast is
                // ignored.
                int type = intent.getIntExtra(CollectConstant.EXTRA_TYPE, -1);
                int targetId = intent.getIntExtra(CollectConstant.EXTRA_TARGET, -1);
                // Acts only for TYPE_SCENIC and this item's id, so broadcasts about other items leave
                // the button alone.
                if (type == CollectConstant.TYPE_SCENIC && targetId == detailBean.id) {
                    // ACTION_COLLECT maps to COLLECTED and any other action to NOT_COLLECTED. The
                    // controller is told too, so the next click sends the right request.
                    detailBean.isCollect = CollectConstant.ACTION_COLLECT.equals(action)
                            ? CollectConstant.COLLECTED : CollectConstant.NOT_COLLECTED;
                    collectController.setCollectedStatus(detailBean.isCollect);
                    updateCollectShow();
                }
            }
        }
    }
}
