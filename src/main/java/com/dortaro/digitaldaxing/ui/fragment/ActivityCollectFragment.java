/*
 * Pages the collected activities through ListViewController, which calls onRequest with each page
 * number and fills ActivityCollectAdapter; tapping a row opens that activity's detail page by its
 * targetId. A local-broadcast receiver, registered in onViewCreated and unregistered in
 * onDestroyView, only raises the dataChange flag. The reload itself happens in setUserVisibleHint
 * or onResume, whichever first sees the page visible with the flag set, and each clears the flag
 * before reloading so one change leads to one reload.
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
import com.dortaro.digitaldaxing.adapter.ActivityCollectAdapter;
import com.dortaro.digitaldaxing.bean.ActivityCollectBean;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.ActivityApplyAct;
import com.dortaro.digitaldaxing.ui.ActivityDetailAct;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

/**
 * Lists the user's collected activities. It reloads after a collect, uncollect or
 * apply broadcast, but only once the page is visible.
 */
public class ActivityCollectFragment extends BaseFragment implements ListViewController.DataRequestImpl, AdapterView.OnItemClickListener {

    private ListViewController<ActivityCollectBean> listViewController;
    private CollectReceiver collectReceiver;
    private ActivityCollectAdapter collectAdapter;
    /**
     * Raised by CollectReceiver and cleared just before a reload; several broadcasts while the
     * page is hidden fold into a single reload.
     */
    private boolean dataChange;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The anonymous TypeToken subclass keeps the generic PagerBean<ActivityCollectBean> type
        // past erasure so the controller can parse pages into it.
        Type pagerType = new TypeToken<PagerBean<ActivityCollectBean>>() {
        }.getType();
        collectAdapter = new ActivityCollectAdapter(getActivity());
        listViewController = new ListViewController<>(getActivity(), view, collectAdapter, this, pagerType);
        listViewController.setOnItemClickListener(this);

        // The receiver is registered before the first load, so a change made while that page is
        // loading still raises the flag.
        registerBroadcast();

        listViewController.loadingData();
    }

    private void registerBroadcast() {
        collectReceiver = new CollectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CollectConstant.ACTION_COLLECT);
        filter.addAction(CollectConstant.ACTION_CANCEL_COLLECT);
        filter.addAction(ActivityApplyAct.ACTION_ACTIVITY_APPLY);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(collectReceiver, filter);
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // TYPE_ACTIVITY restricts the collect list to activities; pageNum comes from the
        // controller.
        return CommonApi.collectList(CollectConstant.TYPE_ACTIVITY, pageNum, responseHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position maps to its bean, whose targetId is the collected activity's id.
        ActivityCollectBean collectBean = collectAdapter.getItem(position);
        ActivityDetailAct.startSelf(getActivity(), collectBean.targetId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // dataChange can only become true after onViewCreated has registered the receiver, so
        // listViewController exists whenever this reload runs.
        if (isVisibleToUser && dataChange) {
            dataChange = false;
            listViewController.loadingData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning to this screen while the page was already visible, e.g. after changing
        // a collect state on a detail page, when no visibility change calls setUserVisibleHint.
        if (getUserVisibleHint() && dataChange) {
            dataChange = false;
            listViewController.loadingData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the controller's work and the receiver together with the view they were built for.
        listViewController.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(collectReceiver);
    }

    private class CollectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CollectConstant.ACTION_COLLECT.equals(intent.getAction())
                    || CollectConstant.ACTION_CANCEL_COLLECT.equals(intent.getAction())) {
                // A missing type extra reads as -1 and is ignored, as are collect changes for
                // other target types.
                if (intent.getIntExtra(CollectConstant.EXTRA_TYPE, -1) == CollectConstant.TYPE_ACTIVITY) {
                    dataChange = true;
                }
            } else if (ActivityApplyAct.ACTION_ACTIVITY_APPLY.equals(intent.getAction())) {
                // Any apply broadcast marks the list stale, with no type check.
                dataChange = true;
            }
        }
    }

}
