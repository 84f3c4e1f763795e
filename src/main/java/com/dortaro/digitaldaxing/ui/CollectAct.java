/*
 * Shows collected activities, scenic places and spots as three ViewPager pages, kept in step with
 * a RadioGroup of tabs. Each listener moves the other widget only when it is not already on the
 * matching item. As a result, a swipe that checks a tab, or a tab that moves the pager, ends after
 * one round instead of bouncing back and forth.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.NormalFragmentAdapter;
import com.dortaro.digitaldaxing.ui.fragment.ActivityCollectFragment;
import com.dortaro.digitaldaxing.ui.fragment.ScenicCollectFragment;
import com.dortaro.digitaldaxing.ui.fragment.SpotCollectFragment;

/**
 * 收藏
 */
public class CollectAct extends AbsTitleActivity
        implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        useNormalTitleBarStyle("收藏");

        // The page order must match the mapping used in onPageSelected and onCheckedChanged: 0 is
        // activity, 1 is scenic, 2 is spot.
        Fragment[] fragments = {
                new ActivityCollectFragment(),
                new ScenicCollectFragment(),
                new SpotCollectFragment()
        };

        viewPager = (ViewPager) findViewById(R.id.collect_pager);
        // With three fragments the limit is 2, so every page stays loaded while swiping.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new NormalFragmentAdapter(getFragmentManager(), fragments));

        radioGroup = (RadioGroup) findViewById(R.id.collect_tabs);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: swiping to page 1 checks collect_scenic; this fires onCheckedChanged, which
        // finds getCurrentItem() already at 1 and does nothing.
        if (position == 0 && radioGroup.getCheckedRadioButtonId() != R.id.collect_activity) {
            radioGroup.check(R.id.collect_activity);
        } else if (position == 1 && radioGroup.getCheckedRadioButtonId() != R.id.collect_scenic) {
            radioGroup.check(R.id.collect_scenic);
        } else if (position == 2 && radioGroup.getCheckedRadioButtonId() != R.id.collect_spot) {
            radioGroup.check(R.id.collect_spot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId == R.id.collect_activity && viewPager.getCurrentItem() != 0) {
            // Passing false switches pages without the scroll animation.
            viewPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.collect_scenic && viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, false);
        } else if (checkedId == R.id.collect_spot && viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(2, false);
        }
    }
}
