/*
 * Checks that the store screen's back press walks back through its web history before it closes
 * the screen.
 */
package com.dortaro.digitaldaxing.ui;

import android.webkit.WebView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.view.WebVieWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreActTest {

    @Test
    public void storePageBackWalksTheWebHistoryThenCloses() {
        StoreAct store = Robolectric.buildActivity(StoreAct.class).setup().get();
        assertEquals("绿色商城", store.getTitleTv().getText().toString());
        WebView web = (WebView) ((WebVieWidget) store.findViewById(R.id.store_web)).getChildAt(0);
        // The store page loads a fixed external URL into the widget's first child WebView.
        assertEquals("https://www.baidu.com/", shadowOf(web).getLastLoadedUrl());

        // The store page, then a link the user follows inside it.
        shadowOf(web).pushEntryToHistory("https://www.baidu.com/");
        // Two history entries make one step back available.
        shadowOf(web).pushEntryToHistory("https://www.baidu.com/s?wd=daxing");
        // While the WebView can go back, a back press calls goBack instead of finishing the
        // activity.
        store.onBackPressed();
        assertFalse(store.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With the history at its first entry, the next back press finishes the activity.
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }
}
