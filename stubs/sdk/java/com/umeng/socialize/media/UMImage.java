// Stand-in for the Umeng share SDK class com.umeng.socialize.media.UMImage (not served by any registry).
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image from the app's resources, used as a share thumbnail.
 */
public class UMImage {
    private Context context;
    private int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
