/*
 * Lists the spots of one ScenicAreaBean and opens a spot's detail page when a row is tapped, while
 * handing the list to the enclosing scrollable layout. The bean is pushed in through refreshData,
 * which may run before or after the view exists. If the views are not built yet, the bean is only
 * stored, and onViewCreated applies it later. Either path shows the empty text when the spot list
 * is null or empty.
 */
package com.dortaro.digitaldaxing.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.RelativeSpotAdapter;
import com.dortaro.digitaldaxing.bean.RelativeSpotBean;
import com.dortaro.digitaldaxing.bean.ScenicAreaBean;
import com.dortaro.digitaldaxing.ui.SpotDetailAct;
import com.scrollablelayout.ScrollableHelper;

public class RelativeSpotFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer, AdapterView.OnItemClickListener {
    /**
     * The last non-null bean passed to refreshData; null until one arrives, in which case
     * onViewCreated leaves the list empty.
     */
    private ScenicAreaBean scenicAreaBean;
    private ListView listView;
    private RelativeSpotAdapter spotAdapter;
    private TextView emptyView;

    /**
     * Takes no arguments; its data comes only through refreshData.
     */
    public static RelativeSpotFragment getInstance() {
        return new RelativeSpotFragment();
    }

    public RelativeSpotFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relative_spot, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.relative_spot_list);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.relative_spot_empty);

        spotAdapter = new RelativeSpotAdapter(getActivity());
        listView.setAdapter(spotAdapter);

        // Applies a bean delivered before the view was created.
        if (scenicAreaBean != null) {
            if (scenicAreaBean.spotList == null || scenicAreaBean.spotList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The area's name is passed along with its spot list.
            spotAdapter.setData(scenicAreaBean.spotList, scenicAreaBean.name);
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RelativeSpotBean spotBean = spotAdapter.getItem(position);
        // The tapped row's spot id picks the detail page.
        SpotDetailAct.startSelf(getActivity(), spotBean.id);
    }

    public void refreshData(ScenicAreaBean scenicAreaBean) {
        // A null bean is ignored and the previously shown data stays.
        if (scenicAreaBean != null) {
            this.scenicAreaBean = scenicAreaBean;
            // Both views are null before onViewCreated, so an early call only stores the bean.
            if (spotAdapter != null && emptyView != null) {
                if (scenicAreaBean.spotList == null || scenicAreaBean.spotList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                spotAdapter.setData(scenicAreaBean.spotList, scenicAreaBean.name);
            }
        }
    }
}
