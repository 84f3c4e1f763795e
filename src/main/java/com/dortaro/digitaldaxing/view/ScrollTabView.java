/*
 * Shows a horizontally scrolling row of tabs from a TuanheTabBean list, padded at both ends by
 * blank items about half a screen wide so the first and last tabs can reach the screen centre.
 * Each time scrolling stops, the tab crossing the centre line is scrolled to the middle. Only when
 * a tab is already exactly centred is it marked selected and reported to the listener. Tapping a
 * tab also scrolls it to the centre, and the idle event that follows completes the selection.
 * selectedIndex and selectedTabView are shared by binding, recycling and selection updates.
 */
package com.dortaro.digitaldaxing.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.TuanheTabBean;
import com.dortaro.digitaldaxing.utils.DisplayUtils;

import java.util.List;

/**
 * 横向滚动的Tab
 */
public class ScrollTabView extends RecyclerView {
    private static final String TAG = ScrollTabView.class.getSimpleName();

    private Context context;
    /**
     * Tab数据
     */
    private List<TuanheTabBean> tabBeanList;
    /**
     * 用于存储显示在屏幕中点位置的当前Tab选中索引
     */
    private int selectedIndex = 0;
    /**
     * 用于存储屏幕中点位置的当前Tab的View
     */
    private View selectedTabView;
    /**
     * 屏幕宽度的一半
     */
    private final int halfScreenW;

    private TabAdapter tabAdapter;
    private TabSelectedListener tabSelectedListener;

    public ScrollTabView(Context context) {
        this(context, null);
    }

    public ScrollTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        halfScreenW = DisplayUtils.getScreenWidth(context) / 2;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        tabAdapter = new TabAdapter();
        setAdapter(tabAdapter);
    }

    public void setTabBeanList(List<TuanheTabBean> tabBeanList) {
        this.tabBeanList = tabBeanList;
        tabAdapter.notifyDataSetChanged();
        // A 5px scroll after new data makes the list scroll, so onScrollStateChanged reaches idle
        // and centres a tab.
        smoothScrollBy(5, 0);
    }

    /**
     * 滚动停止时，找到位于屏幕中点位置的Tab并让其居中
     */
    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Children are scanned in child order. The first FrameLayout whose right edge reaches
            // half the screen width is the tab on or past the centre line; the plain-View edges
            // are skipped.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof FrameLayout) {
                    int childRight = child.getRight();
                    if (childRight >= halfScreenW) {
                        scrollToTabCenter((ViewGroup) child);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 滚动RecyclerView让该Tab显示在中心位置
     *
     * @param tabParentView 该Tab的Parent View
     */
    private void scrollToTabCenter(ViewGroup tabParentView) {
        // Worked example: right 700 and width 200 give a centre of 600. With a half width of 540,
        // that scrolls 60px right; a negative value scrolls left.
        int viewCenter = tabParentView.getRight() - (tabParentView.getMeasuredWidth() / 2);
        int screenCenter = halfScreenW;
        int scrollByX = viewCenter - screenCenter;
        Log.d(TAG, "居中显示Tab需要滚动的距离：" + scrollByX);
        if (scrollByX == 0) {
            // Selection happens only when the tab sits exactly in the middle. Otherwise the scroll
            // ends in another idle event, which runs this again.
            updateSelectedTab((int) tabParentView.getTag(), tabParentView.getChildAt(0));
        } else {
            smoothScrollBy(scrollByX, 0);
        }
    }

    private void updateSelectedTab(int index, View tabView) {
        // Centring the already selected index does nothing, not even a listener call. Because
        // selectedIndex starts at 0, centring the first tab at start reports nothing.
        if (index == selectedIndex) return;
        selectedIndex = index;

        if (selectedTabView != null) {
            selectedTabView.setSelected(false);
        }
        tabView.setSelected(true);
        selectedTabView = tabView;
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(selectedIndex);
        }
    }

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * Tab选择监听接口
     */
    public interface TabSelectedListener {
        void onTabSelected(int selectedPosition);
    }

    private class TabAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private static final int TYPE_EDGE = 0;
        private static final int TYPE_TAB = 1;

        private LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == TYPE_EDGE) {
                View emptyView = new View(context);
                // Each edge is half the screen minus 5px; on a 1080px-wide screen that is 535px.
                LayoutParams params = new RecyclerView.LayoutParams(halfScreenW - 5, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyView.setLayoutParams(params);
                vh = new EdgeVH(emptyView);
            } else {
                View itemView = inflater.inflate(R.layout.view_main_tab, parent, false);
                vh = new TabVH(itemView);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TabVH) {
                // Position 0 is the leading edge, so subtracting one gives the data index; with 3
                // tabs, positions 1–3 map to indices 0–2.
                int realIndex = position - 1;
                TabVH tabVH = (TabVH) holder;
                tabVH.itemView.setTag(realIndex);
                tabVH.tabTv.setText(tabBeanList.get(realIndex).typeName);
                if (realIndex == selectedIndex) {
                    // Binding the selected index re-points selectedTabView at the newly bound
                    // view, so a later change unselects the view that is actually shown.
                    selectedTabView = tabVH.tabTv;
                    tabVH.tabTv.setSelected(true);
                } else {
                    tabVH.tabTv.setSelected(false);
                }
                tabVH.tabTv.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields no items at all, not even edges; otherwise two extra
            // items are added for the edges.
            return tabBeanList == null || tabBeanList.isEmpty() ? 0 : tabBeanList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 || position == getItemCount() - 1 ? TYPE_EDGE : TYPE_TAB;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof TabVH) {
                TabVH tabVH = (TabVH) holder;
                if (tabVH.tabTv.isSelected()) {
                    // The selected view is forgotten once its holder is about to serve another
                    // position.
                    selectedTabView = null;
                }
            }
        }

        /**
         * 小Tab点击事件
         */
        @Override
        public void onClick(View v) {
            // The click lands on the text view; its parent is the item root, whose tag holds the
            // index read by scrollToTabCenter.
            ViewParent viewParent = v.getParent();
            scrollToTabCenter((ViewGroup) viewParent);
        }
    }

    /**
     * 边界View ViewHolder，首尾子View占据约屏幕一半的宽度
     */
    private class EdgeVH extends RecyclerView.ViewHolder {
        private EdgeVH(View itemView) {
            super(itemView);
        }
    }

    private class TabVH extends RecyclerView.ViewHolder {
        private TextView tabTv;

        private TabVH(View itemView) {
            super(itemView);
            tabTv = (TextView) itemView.findViewById(R.id.main_tab_tv);
        }
    }
}
