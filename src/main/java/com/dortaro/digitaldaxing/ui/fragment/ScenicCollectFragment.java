/*
 * Shows the user's collected scenic areas as a paged list: ListViewController asks onRequest for
 * each page, and a tapped item opens its detail page. A local broadcast receiver marks the list
 * stale when a scenic item is collected or uncollected elsewhere. The reload happens later, in
 * setUserVisibleHint when the page becomes visible or in onResume when it already is. isFirstShow
 * makes the first visible moment of each new view load data, and the receiver and controller live
 * from onViewCreated to onDestroyView.
 */
package com.dortaro.digitaldaxing.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.ScenicCollectAdapter;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.bean.ScenicCollectBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.ScenicDetailAct;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

/**
 * 景区收藏
 *
 */

public class ScenicCollectFragment extends BaseFragment implements ListViewController.DataRequestImpl,
        AdapterView.OnItemClickListener {
    /**
     * Built anew in each onViewCreated, so it is null until the first view exists;
     * setUserVisibleHint checks getView() before touching it, since a pager may call that method
     * earlier.
     */
    private ListViewController<ScenicCollectBean> listViewController;
    private ScenicCollectAdapter collectAdapter;
    private CollectReceiver collectReceiver;
    /**
     * True while the current view has not loaded any page yet.
     */
    private boolean isFirstShow = true;
    /**
     * Set only by the receiver and cleared whenever a reload starts, so several broadcasts while
     * hidden lead to a single reload.
     */
    private boolean dataChange;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The anonymous subclass keeps the generic argument PagerBean<ScenicCollectBean> at
        // runtime, which a plain class literal would lose to erasure.
        Type collectType = new TypeToken<PagerBean<ScenicCollectBean>>() {
        }.getType();
        collectAdapter = new ScenicCollectAdapter(getActivity());
        listViewController = new ListViewController<>(getActivity(), view, collectAdapter, this,
                collectType);
        listViewController.setOnItemClickListener(this);
        registerBroadcast();
        // A new view has a new, empty list: it loads once shown, at once if it already is.
        isFirstShow = true;
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    private void registerBroadcast() {
        collectReceiver = new CollectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CollectConstant.ACTION_COLLECT);
        filter.addAction(CollectConstant.ACTION_CANCEL_COLLECT);
        // LocalBroadcastManager delivers only within this app and on the main thread, so
        // dataChange is written on the same thread that reads it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(collectReceiver, filter);
    }

    @Override
    public RequestHandle onRequest(int page, ResponseHandler listener) {
        // The same collection type the receiver below reacts to.
        return CommonApi.collectList(CollectConstant.TYPE_SCENIC, page, listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScenicCollectBean collectBean = collectAdapter.getItem(position);
        ScenicDetailAct.startSelf(getActivity(), collectBean.targetId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when shown with its view and either never loaded or flagged as changed; both
        // flags are cleared first so this becomes the single pending load.
        if (isVisibleToUser && (isFirstShow || dataChange) && getView() != null) {
            isFirstShow = false;
            dataChange = false;
            listViewController.loadingData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning to this screen while the page stays visible, when setUserVisibleHint is
        // not called again; isFirstShow is left to that method.
        if (getUserVisibleHint() && dataChange) {
            dataChange = false;
            listViewController.loadingData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listViewController.onDestroy();
        // Broadcasts sent while no view exists are missed, which the isFirstShow reset in the next
        // onViewCreated makes up for by loading afresh.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(collectReceiver);
    }

    private class CollectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CollectConstant.ACTION_COLLECT.equals(intent.getAction()) ||
                    CollectConstant.ACTION_CANCEL_COLLECT.equals(intent.getAction())) {
                // type 收藏类型 1.景区 2.景点
                int type = intent.getIntExtra(CollectConstant.EXTRA_TYPE, -1);
                // Only scenic changes mark the list stale, and the receiver never fetches by
                // itself, so a hidden page waits until it is shown.
                if (type == CollectConstant.TYPE_SCENIC) {
                    dataChange = true;
                }
            }
        }
    }
}
