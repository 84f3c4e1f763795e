// Stand-in for the Umeng share SDK class com.umeng.socialize.shareboard.SnsPlatform (not served by any registry).
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One button of the share board; mPlatform is null for a custom button.
 */
public class SnsPlatform {
    public String mKeyword;
    public String mShowWord;
    public SHARE_MEDIA mPlatform;
}
