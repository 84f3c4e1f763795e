/*
 * A ListView with a footer that drives paging. Scrolling onto the last row while the user scrolls
 * calls OnLoadMoreListener, and the footer switches between a loading view and a result text. The
 * host answers with loadMoreComplete, or with finish when there is nothing left to load, and
 * resetStatus turns loading back on. The view registers itself as its own scroll listener and
 * passes events on to any listener set from outside. It also observes the adapter so that the
 * footer hides while the adapter is empty.
 */
package com.dortaro.digitaldaxing.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;

public class LoadMoreListView extends ListView implements
        AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * mIsLoading blocks new loads until loadMoreComplete; mIsFinish blocks them until resetStatus.
     */
    private boolean mIsLoading;
    private boolean mIsFinish;
    private View mLoadMoreView;
    private View mLoadingLayout;
    private TextView mResultTv;
    private int mScrollState;
    /**
     * Last visible position from the previous onScroll; a load needs it to have changed, so
     * repeated callbacks at the same spot do not load again.
     */
    private int mLastVisiblePosition;
    private OnScrollListener mExternalScrollListener;
    private boolean mHasAddFooter;
    private ListAdapter mAdapter;
    private DataObserver mObserver = new DataObserver();
    private OnLoadMoreListener mLoadMoreListener;

    // ----------------------------------------------------------------------

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mLoadMoreView = LayoutInflater.from(context).inflate(R.layout.view_load_more, this, false);
        mLoadingLayout = mLoadMoreView.findViewById(R.id.load_more_loading);
        mResultTv = (TextView) mLoadMoreView.findViewById(R.id.load_more_result);
        mResultTv.setOnClickListener(this);
        // Calls super to get past the override below, which only stores an outside listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mExternalScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before super.setAdapter, and is passed as not selectable.
        if (!mHasAddFooter) {
            mHasAddFooter = true;
            addFooterView(mLoadMoreView, null, false);
        }

        // Unregistering the old observer stops a replaced adapter from toggling the footer.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }

        updateLoadViewVisibility();
        super.setAdapter(adapter);
    }

    private void updateLoadViewVisibility() {
        if (mAdapter == null || mAdapter.isEmpty()) {
            mLoadMoreView.setVisibility(GONE);
        } else {
            mLoadMoreView.setVisibility(VISIBLE);
        }
    }

    // ----------------------------------------------------------------------

    @Override
    public boolean removeFooterView(View v) {
        // The load-more footer cannot be removed; asking to remove it returns false.
        return v != mLoadMoreView && super.removeFooterView(v);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mExternalScrollListener != null) {
            mExternalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only checked while a scroll or fling is going on, so a layout pass that happens to show
        // the end does not load. With 20 data rows plus the footer, totalItemCount is 21 and a
        // load starts when the last visible position becomes 20.
        if (!mIsLoading && !mIsFinish && mScrollState != SCROLL_STATE_IDLE) {
            // 最后一个可见条目的索引等于数据适配器的最后一个条目的索引
            if (getLastVisiblePosition() == totalItemCount - 1
                    && mLastVisiblePosition != getLastVisiblePosition()) {
                // 加载更多
                onLoadMore();
            }
        }
        // Updated on every callback, whether or not a load started.
        mLastVisiblePosition = getLastVisiblePosition();

        if (mExternalScrollListener != null) {
            mExternalScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateLoadViewVisibility();
        }
    }

    // ----------------------------------------------------------------------

    private void onLoadMore() {
        // The flag is set before the callback, so scroll events during the callback cannot start a
        // second load.
        mIsLoading = true;
        mResultTv.setVisibility(GONE);
        mLoadingLayout.setVisibility(VISIBLE);

        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void loadMoreComplete(boolean isSuccess) {
        // Ignored when no load is running, for example after finish.
        if (mIsLoading) {
            if (isSuccess) {
                mResultTv.setText(R.string.load_more_success);
            } else {
                mResultTv.setText(R.string.load_more_fail);
            }
            mLoadingLayout.setVisibility(GONE);
            mResultTv.setVisibility(VISIBLE);
            mIsLoading = false;
        }
    }

    public void resetStatus() {
        mIsFinish = false;
        mIsLoading = false;
        mLoadingLayout.setVisibility(GONE);
        mResultTv.setText(R.string.load_more_success);
        mResultTv.setVisibility(VISIBLE);
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public void finish() {
        if (!mIsFinish) {
            mIsFinish = true;
            mIsLoading = false;
            mLoadingLayout.setVisibility(GONE);
            mResultTv.setText(R.string.load_more_finish);
            mResultTv.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the result text starts a load by hand, which also serves as a retry after a
        // failure.
        if (v == mResultTv && !mIsLoading && !mIsFinish) {
            onLoadMore();
        }
    }

    // ----------------------------------------------------------------------

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    /**
     * Called from inside scroll or click handling after the footer already shows the loading view;
     * the host must then call loadMoreComplete or finish.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
