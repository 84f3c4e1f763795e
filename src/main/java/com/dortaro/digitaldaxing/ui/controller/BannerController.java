/*
 * Wraps an auto-switching image pager so screens can show an album banner. The constructor
 * installs a private adapter that reads the current album list, setAlbumList swaps the list and
 * asks the pager to refresh, and the host drives auto-switching through onResume and onPause. Each
 * page is an ImageView created on demand and loaded from the album's pic field.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortaro.digitaldaxing.bean.AlbumBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.view.AutoSwitchPager;

import java.util.List;

/**
 * 把轮播控件包装成一个类，以供各个地方使用，这里包括轮播图片的更新
 */
public class BannerController {
    private AutoSwitchPager switchPager;
    private Context context;
    private List<AlbumBean> albumList;
    public BannerController(Context context, AutoSwitchPager switchPager) {
        this.context = context;
        this.switchPager = switchPager;
        // The adapter is installed once; later list changes go through notifyDataSetChanged, not a
        // new adapter.
        this.switchPager.setAdapter(new ImageAdapter());
    }

    /**
     * 更新轮播列表
     */
    public void setAlbumList(List<AlbumBean> list) {
        // The caller's list is held as is, so changing it later without calling this method leaves
        // the pager out of date.
        albumList = list;
        switchPager.notifyDataSetChanged();
    }

    /**
     * 该方法写在activity.onResume()中
     */
    public void onResume() {
        switchPager.startAutoSwitch();
    }

    /**
     * 该方法写在activity.onPause()中
     */
    public void onPause() {
        switchPager.stopAutoSwitch();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Before any list is set, or with a null list, the banner has zero pages.
            return albumList == null ? 0 : albumList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is its ImageView, so a view matches only itself.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Images load asynchronously through GlideHelper; position indexes straight into the
            // current list.
            GlideHelper.displayImage(context, albumList.get(position).pic, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: each removed ImageView is dropped and a new one is built on
            // return.
            container.removeView((View) object);
        }
    }
}
