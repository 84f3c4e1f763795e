/*
 * Exercises the collections screen, whose pager holds three list pages: activities, scenic places
 * and spots, as the tab clicks and detail screens below show. Items are collected through
 * CollectController, and each call waits for the success toast. The tests then check each page's
 * row count and first title, and that tapping a row opens the matching detail screen with the
 * item's id. They also check that pages reload after the screen resumes or after a page's view is
 * rebuilt. Traced through the counts, type 1 lands on the scenic page, type 2 on spots and type 3
 * on activities.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.controller.CollectController;
import com.dortaro.digitaldaxing.ui.fragment.ActivityCollectFragment;
import com.dortaro.digitaldaxing.ui.fragment.ScenicCollectFragment;
import com.dortaro.digitaldaxing.ui.fragment.SpotCollectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectActTest {
    /**
     * Set by each test before collect or list is called, since both read it.
     */
    private CollectAct act;

    /** Collects through the app's controller, as a detail screen's button does. */
    private void collect(int type, int targetId) throws Exception {
        // Clearing toasts first means the wait below cannot match a toast left over from an
        // earlier collect.
        ShadowToast.reset();
        new CollectController(act, targetId, type, 0).onClick(null);
        assertTrue(TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    private ListView list(int page) {
        // Looks the page up by the tag FragmentPagerAdapter gives its fragments
        // (android:switcher:, pager id, position), so it only finds pages the pager has already
        // created.
        return act.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.collect_pager + ":" + page)
                .getView().findViewById(R.id.list_view);
    }

    private boolean shows(int page, int count, String first) {
        // Unwrapping the header/footer adapter makes the count cover data rows only; row 0 is then
        // inflated and its texts searched for the expected title.
        ListAdapter rows = ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
        return rows.getCount() == count && TestSupport.texts(rows.getView(0, null, list(page))).contains(first);
    }

    /** Taps the first row of the page and returns the id the opened detail screen gets. */
    private int openFirst(int page, Class<?> screen, String extra) {
        list(page).performItemClick(null, 0, 0);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next.getIntExtra(extra, -1);
    }

    @Test
    public void tabsListTheCollectionsOpenTheirDetailsAndFollowCollectBroadcasts() throws Exception {
        TestSupport.server();
        TestSupport.login("13800001501");
        ActivityController<CollectAct> screen = Robolectric.buildActivity(CollectAct.class).setup();
        act = screen.get();
        // Waits for the first page to attach its empty view before anything is collected, so the
        // later reload checks start from a loaded page.
        assertTrue(TestSupport.waitFor(() -> list(0).getEmptyView() != null));
        collect(3, 3);
        collect(1, 2);
        collect(2, 6);
        collect(2, 7);
        // The visible page reloads when the screen comes back; the others load when first shown.
        screen.pause().resume();
        assertTrue(TestSupport.waitFor(() -> shows(0, 1, "行宫文物修复体验")));
        // Activity 3 was collected with type 3, so the single row on page 0 opens it.
        assertEquals(3, openFirst(0, ActivityDetailAct.class, "activity_id"));

        ViewPager pager = act.findViewById(R.id.collect_pager);
        // Clicking the scenic tab must move the pager to position 1.
        act.findViewById(R.id.collect_scenic).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(TestSupport.waitFor(() -> shows(1, 1, "南海子公园")));
        assertEquals(2, openFirst(1, ScenicDetailAct.class, "scenic_id"));

        pager.setCurrentItem(2);
        // The link also works the other way: paging to 2 must check the spot tab.
        assertEquals(R.id.collect_spot, ((RadioGroup) act.findViewById(R.id.collect_tabs)).getCheckedRadioButtonId());
        assertTrue(TestSupport.waitFor(() -> shows(2, 2, "德寿寺")));
        // Spots 6 and 7 were collected in that order, yet the first row opens 7, so the newest
        // collection is listed first.
        assertEquals(7, openFirst(2, SpotDetailAct.class, "spot_id"));

        // A third spot is collected while page 2 is showing, and the resume below must reload it
        // to three rows.
        collect(2, 8);
        screen.pause().resume();
        assertTrue(TestSupport.waitFor(() -> shows(2, 3, "念坛湖")));
        // A page changed while hidden reloads when shown again.
        collect(1, 3);
        // Scenic 3 was collected while the scenic page was hidden; showing it again must give two
        // rows, with the newer one first.
        act.findViewById(R.id.collect_scenic).performClick();
        assertTrue(TestSupport.waitFor(() -> shows(1, 2, "念坛公园")));
    }

    private static int rows(Fragment page) {
        // Counts data rows of a page through its wrapped adapter; it needs the page to have a
        // view.
        return ((HeaderViewListAdapter) ((ListView) page.getView().findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void aFirstPageAndARebuiltPageLoadTheirCollections() throws Exception {
        TestSupport.server();
        TestSupport.login("13800001502");
        act = Robolectric.buildActivity(CollectAct.class).setup().get();
        collect(1, 2);
        collect(2, 6);
        // Two page orders, one with the scenic page first and one with the spot page first; each
        // user has one item on each of those pages, so the first page expects exactly one row.
        Fragment[][] orders = {{new ScenicCollectFragment(), new SpotCollectFragment(), new ActivityCollectFragment()},
                {new SpotCollectFragment(), new ScenicCollectFragment(), new ActivityCollectFragment()}};
        for (Fragment[] pages : orders) {
            ViewPager pager = TestSupport.pager(pages);
            assertTrue(TestSupport.waitFor(() -> rows(pages[0]) == 1));
            TestSupport.showPage(pager, 2);
            // Moving two pages away destroys the first page's view, so showing it again builds a
            // new view that must load its rows again.
            assertNull(pages[0].getView());
            TestSupport.showPage(pager, 0);
            assertTrue(TestSupport.waitFor(() -> rows(pages[0]) == 1));
        }
    }
}
