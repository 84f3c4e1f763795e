/*
 * Wraps a ViewPager in a frame with a row of page indicators pinned to its bottom, and advances
 * pages on a timer. Auto-switching runs through a Handler: startAutoSwitch posts a delayed tick,
 * TickCallback moves to the next page, and the page-change listener updates the indicators,
 * records curIndex and posts the next tick, so the loop keeps going while isStopAuto is false.
 * setAdapter and notifyDataSetChanged stop the timer, re-read the page count and rebuild the
 * indicators. If dataSetChangedLaunchSwitch is set and there are at least two pages, they then
 * restart the timer. The host Context must be an Activity, whose finishing state stops the ticks.
 */
package com.dortaro.digitaldaxing.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortaro.digitaldaxing.R;

/**
 * 自动切换的ViewPager
 */
public class AutoSwitchPager extends FrameLayout {

    /**
     * Message what that marks an auto-switch tick; TickCallback declines any other value.
     */
    private static final int MSG_WHAT_TICK = 0x101;

    /**
     * Values read from asp_indicatorGravity; anything other than START or END falls back to
     * horizontal centering.
     */
    public static final int GRAVITY_START = 0;
    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_END = 2;

    /**
     * onPageSelected re-posts a tick on every page change, even a manual swipe, so this flag is
     * what keeps such a tick from switching pages after stopAutoSwitch.
     */
    private boolean isStopAuto = true;
    /**
     * Last scroll state reported by the listener; a tick that arrives while this is not idle is
     * put off by one interval instead of interrupting a drag.
     */
    private int curPagerStatus = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Milliseconds; also used for any interval below 2000.
     */
    private static final int DEFAULT_SWITCH_INTERVAL = 5000;
    private static final boolean DEFAULT_DATA_SET_CHANGED_LAUNCH_SWITCH = true;
    private static final int DEFAULT_INDICATOR_GRAVITY = GRAVITY_CENTER;
    /**
     * Passed as the fallback to getDimensionPixelSize, so these defaults are raw pixels, not dp.
     */
    private static final int DEFAULT_INDICATOR_MARGIN = 5;
    private static final int DEFAULT_INDICATOR_BACKGROUND_PADDING = 8;

    private int indicatorGravity, indicatorMargin, indicatorBackgroundPadding;
    private int switchInterval;
    private boolean dataSetChangedLaunchSwitch;

    private LinearLayout indicatorContainer;
    private ViewPager viewPager;
    private FrameLayout indicatorBackgroundView;

    private Drawable normalDrawable, focusDrawable, indicatorBackground;
    /**
     * Page count read at the last notifyDataSetChanged; it sizes indicatorViews and decides
     * whether ticks run.
     */
    private int count;
    /**
     * Mirrors the selected page and indexes indicatorViews, so it must stay below count whenever
     * indicators exist.
     */
    private int curIndex;

    /**
     * One view per page, or null while the indicators are hidden.
     */
    private View[] indicatorViews;
    private Handler handler;
    private Activity mActivity;

    public AutoSwitchPager(Context context) {
        this(context, null);
    }

    public AutoSwitchPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSwitchPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            // The Activity is kept so ticks can check isFinishing and so indicator ImageViews have
            // a context; edit mode skips all of this so the layout preview works without one.
            if (context instanceof Activity)
                mActivity = (Activity) context;
            else
                throw new IllegalArgumentException("The context parameter must be the Activity instance");
            init(context, attrs, defStyleAttr);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        //初始化属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSwitchPager, defStyleAttr, 0);
        // Goes through the setter so an XML value below 2000 gets the same fallback.
        setSwitchInterval(ta.getInteger(R.styleable.AutoSwitchPager_asp_switchInterval, DEFAULT_SWITCH_INTERVAL));
        focusDrawable = ta.getDrawable(R.styleable.AutoSwitchPager_asp_focusDrawable);
        normalDrawable = ta.getDrawable(R.styleable.AutoSwitchPager_asp_normalDrawable);
        indicatorMargin = ta.getDimensionPixelSize(R.styleable.AutoSwitchPager_asp_indicatorMargin,
                DEFAULT_INDICATOR_MARGIN);
        dataSetChangedLaunchSwitch = ta.getBoolean(R.styleable.AutoSwitchPager_asp_dataSetChangedLaunchSwitch,
                DEFAULT_DATA_SET_CHANGED_LAUNCH_SWITCH);
        indicatorGravity = ta.getInt(R.styleable.AutoSwitchPager_asp_indicatorGravity, DEFAULT_INDICATOR_GRAVITY);
        indicatorBackground = ta.getDrawable(R.styleable.AutoSwitchPager_asp_indicatorBackground);
        indicatorBackgroundPadding = ta.getDimensionPixelSize(R.styleable.AutoSwitchPager_asp_indicatorBackgroundPadding,
                DEFAULT_INDICATOR_BACKGROUND_PADDING);
        ta.recycle();

        //初始化数据
        handler = new Handler(new TickCallback());

        //初始化ViewPager
        viewPager = new ViewPager(getContext());
        // This listener keeps the indicators and the tick loop in step with the page shown.
        viewPager.addOnPageChangeListener(new PagerChangeListener());
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //指示器容器背景
        indicatorBackgroundView = new FrameLayout(context);
        // Hidden until initIndicator finds at least two pages and both drawables.
        indicatorBackgroundView.setVisibility(View.GONE);
        // The strip is pinned to the bottom over the pager.
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        indicatorBackgroundView.setBackgroundDrawable(indicatorBackground);
        indicatorBackgroundView.setPadding(indicatorBackgroundPadding, indicatorBackgroundPadding, indicatorBackgroundPadding, indicatorBackgroundPadding);

        //指示器容器
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // GRAVITY_START maps to Gravity.START, GRAVITY_END to Gravity.END, and every other value
        // to CENTER_HORIZONTAL.
        if (indicatorGravity == GRAVITY_START) {
            llp.gravity = Gravity.START;
        } else if (indicatorGravity == GRAVITY_END) {
            llp.gravity = Gravity.END;
        } else {
            llp.gravity = Gravity.CENTER_HORIZONTAL;
        }
        indicatorBackgroundView.addView(indicatorContainer, llp);
        addView(indicatorBackgroundView, flp);
    }

    public int getSwitchInterval() {
        return switchInterval;
    }

    /**
     * 设置切换间隔
     *
     * @param switchInterval 最小为2000毫秒，否则使用默认值{@value #DEFAULT_SWITCH_INTERVAL}
     */
    public void setSwitchInterval(int switchInterval) {
        // For example, 1500 becomes 5000, while 3000 is kept.
        if (switchInterval < 2000) {
            this.switchInterval = DEFAULT_SWITCH_INTERVAL;
        } else {
            this.switchInterval = switchInterval;
        }
    }

    /**
     * Activity销毁时，要调用stopAutoSwitch方法
     */
    public void startAutoSwitch() {
        // Clearing the pending tick first means repeated calls never stack more than one tick in
        // the queue.
        if (handler.hasMessages(MSG_WHAT_TICK)) {
            handler.removeMessages(MSG_WHAT_TICK);
        }

        if (mActivity.isFinishing()) return;

        // With zero or one page, nothing is posted and isStopAuto keeps its old value.
        if (count >= 2) {
            handler.sendEmptyMessageDelayed(MSG_WHAT_TICK, switchInterval);
            isStopAuto = false;
        }
    }

    public void stopAutoSwitch() {
        if (handler.hasMessages(MSG_WHAT_TICK)) {
            handler.removeMessages(MSG_WHAT_TICK);
        }
        isStopAuto = true;
    }

    public boolean isStopAutoSwitch() {
        return isStopAuto;
    }

    public void setDataSetChangedLaunchSwitch(boolean dataSetChangedLaunchSwitch) {
        this.dataSetChangedLaunchSwitch = dataSetChangedLaunchSwitch;
    }

    public boolean getDataSetChangedLaunchSwitch() {
        return dataSetChangedLaunchSwitch;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Stopping first means no tick can fire while count and the indicators are being rebuilt.
        stopAutoSwitch();
        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null) {
            count = 0;
        } else {
            adapter.notifyDataSetChanged();
            count = adapter.getCount();
        }
        // The indicators follow the page shown; a page past the new end moves to the last one.
        if (viewPager.getCurrentItem() >= count) {
            // For example, if page 4 is showing and the new count is 3, the pager jumps to page 2
            // without animation.
            viewPager.setCurrentItem(count - 1, false);
        }
        // Read back after clamping so the rebuilt indicators highlight the page actually shown.
        curIndex = viewPager.getCurrentItem();
        initIndicator(count);

        // Only restarts when the flag is set; otherwise the caller must call startAutoSwitch
        // itself.
        if (dataSetChangedLaunchSwitch && count > 1) {
            startAutoSwitch();
        }
    }

    /**
     * 初始化指示器
     */
    private void initIndicator(int count) {
        indicatorBackgroundView.setVisibility(View.GONE);
        indicatorContainer.removeAllViews();
        indicatorViews = null;

        // Indicators need at least two pages and both drawables; otherwise the strip stays hidden
        // and indicatorViews stays null.
        if (count < 2 || focusDrawable == null || normalDrawable == null) {
            return;
        }
        addIndicator(false);
        indicatorBackgroundView.setVisibility(View.VISIBLE);
    }

    /**
     * 更新指示器状态
     */
    private void updateIndicatorDrawableStatus(int old, int current) {
        // A null array means no indicators are shown; equal indexes are skipped so the focus
        // drawable is not overwritten with the normal one.
        if (indicatorViews == null || old == current) return;
        indicatorViews[old].setBackgroundDrawable(normalDrawable);
        indicatorViews[current].setBackgroundDrawable(focusDrawable);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 设置指示器背景
     *
     * @param normal 正常状态
     * @param focus  选中状态
     */
    public void setIndicatorDrawable(Drawable normal, Drawable focus) {
        //Drawable为null，会移除所有指示器
        if (normal == null && focus == null) {
            // Clearing both drawables hides the strip and drops the views, the same state
            // initIndicator leaves when drawables are missing.
            normalDrawable = null;
            focusDrawable = null;
            indicatorBackgroundView.setVisibility(View.GONE);
            indicatorContainer.removeAllViews();
            indicatorViews = null;
            return;
        }

        //两个Drawable有一个为null，不处理
        if (normal == null || focus == null) return;

        normalDrawable = normal;
        focusDrawable = focus;

        // With fewer than two pages the drawables are only stored; the next notifyDataSetChanged
        // uses them.
        if (count < 2) return;

        //分为是否已经初始化和没有
        if (indicatorViews == null) {
            addIndicator(false);
            indicatorBackgroundView.setVisibility(View.VISIBLE);
            return;
        }

        //已经初始化了，只需要更新状态
        for (int i = 0; i < indicatorViews.length; i++) {
            if (i == curIndex) {
                indicatorViews[i].setBackgroundDrawable(focus);
            } else {
                indicatorViews[i].setBackgroundDrawable(normal);
            }
        }

    }

    public Drawable getNormalDrawable() {
        return normalDrawable;
    }

    public Drawable getFocusDrawable() {
        return focusDrawable;
    }

    /**
     * 添加指示器
     */
    private void addIndicator(boolean isInit) {
        // Sized from the current count; every view starts with the normal drawable, and then one
        // view is switched to focus.
        indicatorViews = new View[count];
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(mActivity);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            llp.setMargins(indicatorMargin, 0, indicatorMargin, 0);
            iv.setBackgroundDrawable(normalDrawable);
            indicatorContainer.addView(iv, llp);
            indicatorViews[i] = iv;
        }

        // When isInit is true the first page is highlighted; otherwise the page in curIndex is.
        if (isInit) {
            indicatorViews[0].setBackgroundDrawable(focusDrawable);
        } else {
            indicatorViews[curIndex].setBackgroundDrawable(focusDrawable);
        }
    }

    public void setIndicatorMargin(int margin) {
        indicatorMargin = margin;
        // Existing views are updated in place; views built later read indicatorMargin in
        // addIndicator.
        if (indicatorViews != null) {
            for (View view : indicatorViews) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) view.getLayoutParams();
                llp.setMargins(indicatorMargin, 0, indicatorMargin, 0);
                view.setLayoutParams(llp);
            }
        }
    }

    public int getIndicatorMargin() {
        return indicatorMargin;
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        // The container was added to a FrameLayout in init, so its params are
        // FrameLayout.LayoutParams and carry gravity.
        LayoutParams llp = (LayoutParams) indicatorContainer.getLayoutParams();
        if (indicatorGravity == GRAVITY_START) {
            llp.gravity = Gravity.START;
        } else if (indicatorGravity == GRAVITY_END) {
            llp.gravity = Gravity.END;
        } else {
            llp.gravity = Gravity.CENTER_HORIZONTAL;
        }
        indicatorContainer.setLayoutParams(llp);
    }

    public int getIndicatorGravity() {
        return indicatorGravity;
    }

    public Drawable getIndicatorBackground() {
        return indicatorBackground;
    }

    public void setIndicatorBackground(Drawable indicatorBackground) {
        this.indicatorBackground = indicatorBackground;
        // Applied at once to the strip, even while it is hidden.
        indicatorBackgroundView.setBackgroundDrawable(indicatorBackground);
    }

    public int getIndicatorBackgroundPadding() {
        return indicatorBackgroundPadding;
    }

    public void setIndicatorBackgroundPadding(int indicatorBackgroundPadding) {
        this.indicatorBackgroundPadding = indicatorBackgroundPadding;
        indicatorBackgroundView.setPadding(indicatorBackgroundPadding, indicatorBackgroundPadding, indicatorBackgroundPadding, indicatorBackgroundPadding);
    }

    private class TickCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets the Handler deal with messages that are not ticks in its usual
            // way.
            if (msg.what != MSG_WHAT_TICK) {
                return false;
            }

            // Each of these three guards consumes the tick without posting another, so the loop
            // stays idle until startAutoSwitch or a page selection posts again.
            if (mActivity.isFinishing()) return true;

            if (isStopAuto) return true;

            if (count < 2) return true;

            // A drag or settle is in progress, so the tick is retried one interval later instead.
            if (curPagerStatus != ViewPager.SCROLL_STATE_IDLE) {
                handler.sendEmptyMessageDelayed(MSG_WHAT_TICK, switchInterval);
                return true;
            }

            // The next page wraps around; with count 3, index 0 goes to 1 and index 2 goes to 0.
            int nextIndex;
            if (curIndex < 0) {
                nextIndex = count;
            } else if (curIndex < count - 1) {
                nextIndex = curIndex + 1;
            } else {
                nextIndex = 0;
            }
            // Animated move; onPageSelected then updates curIndex and posts the next tick.
            viewPager.setCurrentItem(nextIndex);
            return true;
        }
    }

    private class PagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Removing first keeps a single tick pending, so any page change, swiped or automatic,
            // restarts the full interval.
            if (handler.hasMessages(MSG_WHAT_TICK)) {
                handler.removeMessages(MSG_WHAT_TICK);
            }

            // The old index is taken from curIndex before it is overwritten, so the previous
            // indicator can be reset.
            updateIndicatorDrawableStatus(curIndex, position);
            curIndex = position;
            handler.sendEmptyMessageDelayed(MSG_WHAT_TICK, switchInterval);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            curPagerStatus = state;
        }
    }

}
