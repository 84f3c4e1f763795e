/*
 * Thin wrappers over Glide that load an image URL into an ImageView, with the request tied to the
 * lifecycle of the given Context or Activity. Most overloads show a shared loading placeholder
 * until the image arrives, while the NoPH variants show none.
 */
package com.dortaro.digitaldaxing.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.dortaro.digitaldaxing.R;

public class GlideHelper {
    public static void displayImage(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context).load(imageUrl).placeholder(R.drawable.image_loading_placeholder).into(imageView);
    }

    public static void displayImage(Activity activity, String imageUrl, ImageView imageView) {
        Glide.with(activity).load(imageUrl).placeholder(R.drawable.image_loading_placeholder).into(imageView);
    }

    /**
     * The listener is attached before into(), so it receives this request's success or failure
     * callbacks.
     */
    public static void displayImage(Activity activity, String imageUrl, ImageView imageView, RequestListener<? super String, GlideDrawable>requestListener) {
        Glide.with(activity).load(imageUrl).placeholder(R.drawable.image_loading_placeholder).listener(requestListener).into(imageView);
    }

    /**
     * When crossFade is true, Glide's default appearance animation is kept. When it is false,
     * dontAnimate makes the image replace the placeholder at once.
     */
    public static void displayImage(Activity activity, String imageUrl, ImageView imageView, boolean crossFade) {
        if(crossFade) {
            Glide.with(activity).load(imageUrl).placeholder(R.drawable.image_loading_placeholder).into(imageView);
        } else {
            Glide.with(activity).load(imageUrl).placeholder(R.drawable.image_loading_placeholder).dontAnimate().into(imageView);
        }
    }

    /**
     * Without a placeholder, the view keeps whatever it showed before until the new image loads.
     */
    public static void displayImageNoPH(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context).load(imageUrl).into(imageView);
    }

    public static void displayImageNoPH(Activity activity, String imageUrl, ImageView imageView) {
        Glide.with(activity).load(imageUrl).into(imageView);
    }
}
