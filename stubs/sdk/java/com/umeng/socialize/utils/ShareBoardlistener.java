// Stand-in for the Umeng share SDK interface com.umeng.socialize.utils.ShareBoardlistener (not served by any registry).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    /**
     * share_media is null for a custom button.
     */
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
