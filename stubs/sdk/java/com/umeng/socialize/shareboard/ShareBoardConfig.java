// Stand-in for the Umeng share SDK class com.umeng.socialize.shareboard.ShareBoardConfig (not served by any registry).
package com.umeng.socialize.shareboard;

/**
 * Look of the share board. The plain list board has no pages, so it never shows a page indicator.
 */
public class ShareBoardConfig {
    private boolean titleVisible = true;

    public void setTitleVisibility(boolean visible) {
        titleVisible = visible;
    }

    public void setIndicatorVisibility(boolean visible) {
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }
}
