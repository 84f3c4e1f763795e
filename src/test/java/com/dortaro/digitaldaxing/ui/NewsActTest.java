/*
 * Walks from the news list to one article and through its share action. The list loads its first
 * page from the test server. Clicking the second item opens NewsDetailAct, whose WebView loads
 * that article's page, and copying from the share dialog puts a separate share link on the
 * clipboard.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsActTest {

    @Test
    public void listOpensDetailPageWhichShares() throws Exception {
        TestSupport.server();
        NewsAct news = Robolectric.buildActivity(NewsAct.class).setup().get();
        ListView list = news.findViewById(R.id.list_view);
        // Eleven entries are expected: the ten items of page 1 and the footer.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 10 + 1)); // page 1 + footer
        // Position 1 is the second news item, which carries id 2 in the URLs checked below.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailAct.class.getName(), open.getComponent().getClassName());

        NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class, open).setup().get();
        ViewGroup widget = detail.findViewById(R.id.news_detail_web);
        // The detail web widget wraps the WebView as its first child.
        WebView web = (WebView) widget.getChildAt(0);
        assertEquals(TestSupport.SERVER.baseUrl() + "/page/news?id=2", shadowOf(web).getLastLoadedUrl());

        // The first title-bar button on the right opens the share dialog.
        detail.getRightBtn1().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_copy).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share link uses a /page/share path, not the /page/news path the detail page loads.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString()
                .contains(TestSupport.SERVER.baseUrl() + "/page/share/news?id=2"));
    }
}
