// Stand-in for the cpoopc scrollable layout class com.scrollablelayout.ScrollableHelper (not served by any registry).
package com.scrollablelayout;

import android.view.View;

/**
 * Knows which page's scrollable view the ScrollableLayout hands the scroll to.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /**
     * True when the current scrollable view is scrolled to its top (or there is none yet).
     */
    boolean isTop() {
        View view = container != null ? container.getScrollableView() : null;
        return view == null || !view.canScrollVertically(-1);
    }
}
