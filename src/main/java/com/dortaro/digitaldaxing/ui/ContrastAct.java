/*
 * Loads an old and a new image from URLs into the two sides of ImageContrastWidget and shows the
 * widget only after both have loaded. Two counters join the two asynchronous loads. Every
 * callback, success or failure, counts toward closing the loading dialog. Only successes count
 * toward showing the widget.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.view.ImageContrastWidget;

import java.util.concurrent.atomic.AtomicInteger;

public class ContrastAct extends AbsTitleActivity {

    private static final String EXTRA_OLD_IMAGE = "old_image";
    private static final String EXTRA_NEW_IMAGE = "new_image";

    /**
     * The argument order is newImage first, then oldImage; swapping them puts the images on the
     * wrong sides.
     */
    public static void startSelf(Context context, String newImage, String oldImage) {
        Intent intent = new Intent(context, ContrastAct.class);
        intent.putExtra(EXTRA_OLD_IMAGE, oldImage);
        intent.putExtra(EXTRA_NEW_IMAGE, newImage);
        context.startActivity(intent);
    }

    private ImageContrastWidget contrastWidget;
    private LoadingDialog loadingDialog;
    /**
     * Counts successful loads; the widget is shown at the second one.
     */
    private AtomicInteger loadSuccessCount = new AtomicInteger(0);
    /**
     * Counts finished loads of either outcome; the dialog is dismissed at the second one.
     */
    private AtomicInteger dialogDismissCount = new AtomicInteger(0);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contrast);

        useNormalTitleBarStyle("对比VS");

        contrastWidget = (ImageContrastWidget) findViewById(R.id.contrast_widget);
        String oldImgUrl = getIntent().getStringExtra(EXTRA_OLD_IMAGE);
        String newImgUrl = getIntent().getStringExtra(EXTRA_NEW_IMAGE);

        // Shown before both loads start so that it covers both of them.
        loadingDialog = LoadingDialog.show(this, true);
        GlideHelper.displayImage(this, oldImgUrl, contrastWidget.getLeftImageView(), new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                dismissLoadingDialog();
                showToast("加载老图片失败");
                // Returning false leaves Glide's default failure handling in place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                showContrastWidget();
                dismissLoadingDialog();
                // Returning false lets Glide set the drawable into the image view as usual.
                return false;
            }
        });

        GlideHelper.displayImage(this, newImgUrl, contrastWidget.getRightImageView(), new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                dismissLoadingDialog();
                showToast("加载新图片失败");
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                showContrastWidget();
                dismissLoadingDialog();
                return false;
            }
        });
    }

    private void showContrastWidget() {
        // Example: the old image succeeds (count 1, widget stays hidden), then the new image
        // succeeds (count 2, widget shown); if one load fails, the count stops at 1 and the widget
        // stays hidden.
        if (loadSuccessCount.incrementAndGet() >= 2) {
            contrastWidget.setVisibility(View.VISIBLE);
        }
    }

    private void dismissLoadingDialog() {
        // Example: one success and one failure still bring this count to 2, so the dialog closes
        // once both loads have ended, whatever their result.
        if (dialogDismissCount.incrementAndGet() >= 2) {
            loadingDialog.dismiss();
        }
    }
}
