/*
 * Shows a swipeable set of photos, one full-size image per page, starting at a chosen index.
 * startSelf writes the path list and start index into the intent. onCreate reads them back and
 * hands the list to a PagerAdapter that creates an ImageView per page and loads the path through
 * GlideHelper.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.utils.GlideHelper;

import java.util.ArrayList;

public class PhotoBrowseAct extends AbsTitleActivity {

    private static final String EXTRA_PHOTO_PATHS = "photo_paths";
    private static final String EXTRA_SHOW_POSITION = "show_position";

    public static void startSelf(Context context, ArrayList<String> photoPaths, int showPosition) {
        Intent intent = new Intent(context, PhotoBrowseAct.class);
        intent.putStringArrayListExtra(EXTRA_PHOTO_PATHS, photoPaths);
        intent.putExtra(EXTRA_SHOW_POSITION, showPosition);
        context.startActivity(intent);
    }

    /**
     * Read by PhotoAdapter, and may be null if the intent carried no list.
     */
    private ArrayList<String> photoPaths;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);

        useTranslucentTitleBarStyle("图片浏览");

        photoPaths = getIntent().getStringArrayListExtra(EXTRA_PHOTO_PATHS);
        // Defaults to the first photo when no position was given.
        int showPosition = getIntent().getIntExtra(EXTRA_SHOW_POSITION, 0);

        // 内容区
        ViewPager viewPager = (ViewPager)findViewById(R.id.photo_browse_pager);
        // The margin value is in pixels and separates neighbouring photos while swiping.
        viewPager.setPageMargin(16);
        viewPager.setAdapter(new PhotoAdapter());
        // ViewPager clamps an out-of-range index, so a start position of 5 with three photos opens
        // the last one.
        viewPager.setCurrentItem(showPosition);
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages, so instantiateItem is never called for it.
            return photoPaths == null ? 0 : photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so plain identity is
            // enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoBrowseAct.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The view is added to the container before loading so each page fills the pager.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            GlideHelper.displayImageNoPH(PhotoBrowseAct.this, photoPaths.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view that instantiateItem added keeps only the pager's live pages
            // attached.
            container.removeView((View)object);
        }
    }
}
