/*
 * Shows a fixed array of fragments as ViewPager pages, one per index. instantiateItem and
 * destroyItem queue attach, add and detach operations in one lazily opened transaction, and
 * finishUpdate commits it, so all changes from one pager update land together. currentPrimaryItem
 * tracks the page on show, and setPrimaryItem moves the menu and user-visible flags to it. New
 * pages start with both flags off.
 */
package com.dortaro.digitaldaxing.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * android.app.Fragment 的 ViewPager 适配器：每页一个 Fragment，离开时 detach 而不销毁，
 * 并通过 setUserVisibleHint 告知每个 Fragment 是否为当前显示页
 */
public class NormalFragmentAdapter extends PagerAdapter {
    private FragmentManager fragmentManager;
    private Fragment[] fragments;
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public NormalFragmentAdapter(FragmentManager fragmentManager, Fragment[] fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // The tag is built from the container id and the position. A fragment detached earlier
        // stays in the manager under this tag, so it is reattached rather than added a second
        // time.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = fragments[position];
            curTransaction.add(container.getId(), fragment, name);
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Runs the queued operations right away instead of scheduling them, and still commits
            // after the host has saved its state.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // ViewPager matches each child view to its page by comparing it with the fragment's root
        // view.
        return ((Fragment) object).getView() == view;
    }
}
