/*
 * Robolectric tests of NewsAct's paged list when requests fail: a failed first load shows an error
 * hint that retries when tapped, and a failed load-more keeps its page so the retry asks for the
 * same page again. A port that nothing listens on is made by binding a socket and closing it, and
 * the digitaldaxing.server system property is switched between that port and the test server to
 * make requests fail or succeed.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.view.View;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.NewsAct;
import com.dortaro.digitaldaxing.view.LoadMoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paging through NewsAct: the seed has 12 news, pages of 10. */
@RunWith(RobolectricTestRunner.class)
public class ListViewControllerTest {
    private String closedPort;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Port 0 lets the system pick a free port; closing the socket at once leaves an address
        // that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = "http://localhost:" + socket.getLocalPort();
        }
    }

    @After
    public void restoreServer() {
        // Also called in the middle of a test, to bring the server back before a retry.
        System.setProperty("digitaldaxing.server", TestSupport.SERVER.baseUrl());
    }

    @Test
    public void failedRefreshShowsErrorHintAndTapRetries() throws Exception {
        System.setProperty("digitaldaxing.server", closedPort);
        NewsAct news = Robolectric.buildActivity(NewsAct.class).setup().get();
        View errorHint = news.findViewById(R.id.list_error_hint);
        assertTrue(TestSupport.waitFor(() -> errorHint.getVisibility() == View.VISIBLE));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        LoadMoreListView list = news.findViewById(R.id.list_view);
        // The adapter counts one row beyond the news items, so getCount() - 1 is the number of
        // news rows: none after the failed refresh.
        assertEquals(0, list.getAdapter().getCount() - 1);

        restoreServer();
        errorHint.performClick();
        // 10 news rows means the retry loaded the full first page.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == 10));
        assertEquals(View.GONE, errorHint.getVisibility());
    }

    @Test
    public void loadMoreAddsNextPageUntilLastAndRetriesAFailedPage() throws Exception {
        NewsAct news = Robolectric.buildActivity(NewsAct.class).setup().get();
        LoadMoreListView list = news.findViewById(R.id.list_view);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == 10));
        TextView more = list.findViewById(R.id.load_more_result);
        assertEquals("点击加载更多", more.getText().toString());

        System.setProperty("digitaldaxing.server", closedPort);
        more.performClick();
        assertTrue(TestSupport.waitFor(() -> "加载失败，点击重试".contentEquals(more.getText())));
        // Still 10: the failed page added nothing.
        assertEquals(10, list.getAdapter().getCount() - 1);

        restoreServer();
        more.performClick(); // the same page 2 again, not page 3
        // 12 rows shows the retry fetched page 2 with its last 2 news; a page 3 would have added
        // none and left 10.
        assertTrue(TestSupport.waitFor(() -> list.isFinish()));
        assertEquals(12, list.getAdapter().getCount() - 1);
        assertEquals("没有更多了", more.getText().toString());
    }
}
