/*
 * Shows a scenic area's introduction as web content inside a scroll view, hands that scroll view
 * to the surrounding scrollable layout, and opens the route page on a button tap. The area may
 * arrive through refreshData before or after the view exists. It is stored in a field, loaded at
 * once when the web view is present, and otherwise loaded later by onViewCreated. The web view is
 * paused and resumed along with the fragment.
 */
package com.dortaro.digitaldaxing.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ScenicAreaBean;
import com.dortaro.digitaldaxing.ui.RouteAct;
import com.dortaro.digitaldaxing.view.LocalWebView;
import com.scrollablelayout.ScrollableHelper;

/**
 * 景区介绍
 */
public class ScenicIntroduceFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer,
        View.OnClickListener {
    private LocalWebView webView;
    private ScrollView scrollView;

    private ScenicAreaBean scenicAreaBean;

    /**
     * Takes no arguments; the area is supplied later through refreshData.
     */
    public static ScenicIntroduceFragment getInstance() {
        return new ScenicIntroduceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scenic_introduce, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.scenic_introduce_route).setOnClickListener(this);
        webView = (LocalWebView) view.findViewById(R.id.scenic_introduce_web);
        if (scenicAreaBean != null) {
            webView.loadContent(scenicAreaBean.content);
        }
        scrollView = (ScrollView) view.findViewById(R.id.scenic_introduce_scroll);
    }

    @Override
    public View getScrollableView() {
        // Null until onViewCreated has run.
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scenic_introduce_route) {
            // A tap before any area has arrived does nothing.
            if (scenicAreaBean != null) {
                RouteAct.startSelf(getActivity(), scenicAreaBean.id, scenicAreaBean.linePic);
            }
        }
    }

    public void refreshData(ScenicAreaBean scenicAreaBean) {
        // A null argument is ignored, so the area shown before stays in place.
        if (scenicAreaBean != null) {
            this.scenicAreaBean = scenicAreaBean;
            if (webView != null) {
                webView.loadContent(scenicAreaBean.content);
            }
        }
    }
}
