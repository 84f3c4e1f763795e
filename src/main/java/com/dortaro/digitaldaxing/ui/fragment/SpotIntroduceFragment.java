/*
 * Shows a spot's introduction as web content inside a scroll view, exposes that scroll view to the
 * surrounding scrollable layout, and opens a panorama page or a contrast page from two buttons.
 * The spot arrives through refreshData, before or after the view exists. It is kept in a field so
 * onViewCreated can apply it late, and it is applied at once when the views are present. The
 * contrast button is made visible only when both the new and old picture fields are non-empty.
 */
package com.dortaro.digitaldaxing.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.SpotBean;
import com.dortaro.digitaldaxing.ui.ContrastAct;
import com.dortaro.digitaldaxing.ui.WholeSceneAct;
import com.dortaro.digitaldaxing.view.LocalWebView;
import com.scrollablelayout.ScrollableHelper;

/**
 * 景点介绍
 *
 */

public class SpotIntroduceFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer,
        View.OnClickListener {
    private LocalWebView webView;
    private ScrollView scrollView;
    /**
     * Kept so refreshData can reveal it; neither path here ever hides it, so once shown it stays
     * visible for the rest of that view.
     */
    private View contrastBtn;

    private SpotBean spotBean;

    public static SpotIntroduceFragment getInstance() {
        return new SpotIntroduceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spot_introduce, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.spot_introduce_panorama).setOnClickListener(this);
        contrastBtn = view.findViewById(R.id.spot_introduce_contrast);
        contrastBtn.setOnClickListener(this);
        webView = (LocalWebView) view.findViewById(R.id.spot_introduce_web);
        if (spotBean != null) {
            webView.loadContent(spotBean.content);
            // TextUtils.isEmpty counts null and zero-length strings alike, so both pictures must
            // be present; with either missing, the button keeps its layout visibility.
            if (! TextUtils.isEmpty(spotBean.newPic) && ! TextUtils.isEmpty(spotBean.oldPic)) {
                contrastBtn.setVisibility(View.VISIBLE);
            }
        }
        scrollView = (ScrollView) view.findViewById(R.id.spot_introduce_scroll);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.spot_introduce_panorama) {
            if (spotBean != null) {
                // The whole bean is passed here, while the contrast page gets only the two picture
                // strings.
                WholeSceneAct.startSelf(getActivity(), spotBean);
            }
        } else if (v.getId() == R.id.spot_introduce_contrast) {
            if (spotBean != null) {
                ContrastAct.startSelf(getActivity(), spotBean.newPic, spotBean.oldPic);
            }
        }
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is set in onViewCreated, which the lifecycle runs before onResume.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    public void refreshData(SpotBean spotBean) {
        if (spotBean != null) {
            this.spotBean = spotBean;
            if (webView != null) {
                webView.loadContent(spotBean.content);
            }
            // contrastBtn is null before the view exists; onViewCreated repeats this check once it
            // does.
            if (contrastBtn != null && ! TextUtils.isEmpty(spotBean.newPic) && ! TextUtils.isEmpty(spotBean.oldPic)) {
                contrastBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
