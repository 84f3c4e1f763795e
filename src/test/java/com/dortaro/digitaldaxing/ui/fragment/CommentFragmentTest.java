/*
 * Robolectric test of CommentFragment as the second page of SpotDetailAct's pager and as a page of
 * a bare pager. It checks that the comment list loads only once its page is shown, that posting
 * needs a login and non-blank text, that a post clears the box and appears as the first row, and
 * that the list loads again after the pager destroys and rebuilds the fragment's view.
 * openComments keeps the opened screen in the act field, which later clicks and checks use.
 */
package com.dortaro.digitaldaxing.ui.fragment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.LoginAct;
import com.dortaro.digitaldaxing.ui.SpotDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {
    private SpotDetailAct act;

    /** Opens the spot's detail as the app does and returns its comments page (shown or not). */
    private View openComments(int spotId, boolean show) throws Exception {
        TestSupport.server();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SpotDetailAct.startSelf(caller, spotId);
        act = Robolectric.buildActivity(SpotDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.waitFor(() -> ((TextView) act.findViewById(R.id.spot_detail_name)).length() > 0));
        if (show) {
            act.findViewById(R.id.spot_detail_comment).performClick();
        }
        // The pager's fragments are tagged android:switcher:<pager id>:<position>, so position 1
        // finds the comments page whether or not it has been shown.
        return act.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.spot_detail_pager + ":1").getView();
    }

    private static ListAdapter rows(View page) {
        // The list view wraps its adapter with extra header and footer rows; the wrapped adapter
        // counts only comments.
        return ((HeaderViewListAdapter) ((ListView) page.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
    }

    private static boolean firstRowIs(View page, String text) {
        // Builds the view of row 0 and searches its texts, so a row is checked without being laid
        // out on screen.
        return TestSupport.texts(rows(page).getView(0, null, page.findViewById(R.id.list_view))).contains(text);
    }

    @Test
    public void commentsLoadWhenShownAndAPostAppearsOnTop() throws Exception {
        View page = openComments(7, true);
        // Spot 7 has no comments yet, so the empty hint shows once the page has loaded.
        assertTrue(TestSupport.waitFor(() -> page.findViewById(R.id.list_no_data_hint).isShown()));
        EditText edit = page.findViewById(R.id.comment_edit);
        // Logged out: a post goes to login and keeps the text.
        edit.setText("古建很美");
        page.findViewById(R.id.comment_btn).performClick();
        assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("古建很美", edit.getText().toString());

        TestSupport.login("13800001301");
        // Blank text is refused with a toast.
        edit.setText("   ");
        page.findViewById(R.id.comment_btn).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        edit.setText("  古建很美 ");
        page.findViewById(R.id.comment_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> "留言成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful post clears the box and adds one row showing the masked account number and
        // the text.
        assertEquals("", edit.getText().toString());
        assertTrue(rows(page).getCount() == 1 && firstRowIs(page, "138****1301\n") && firstRowIs(page, "古建很美"));

        // Another visit lists the stored comment, but only once the comments page is shown.
        View again = openComments(7, false);
        // About 300 ms with the page hidden, giving an unwanted load time to land before the list
        // is checked as still empty.
        for (int i = 0; i < 30; i++) {
            TestSupport.idleFor(0);
            Thread.sleep(10);
        }
        assertEquals(0, rows(again).getCount());
        act.findViewById(R.id.spot_detail_comment).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(again).getCount() == 1));
        assertTrue(firstRowIs(again, "138****1301\n") && firstRowIs(again, "古建很美"));

        // As a pager's first page, and again once the pager rebuilt its view, it loads its list.
        CommentFragment first = CommentFragment.getInstance(CommentFragment.TYPE_SPOT, 7);
        // TYPE_SPOT with id 7 lists the same stored comment; the other two pages only fill the
        // pager.
        ViewPager pager = TestSupport.pager(first, CommentFragment.getInstance(2, 8), CommentFragment.getInstance(2, 9));
        assertTrue(TestSupport.waitFor(() -> rows(first.getView()).getCount() == 1));
        // Showing page 2 moves page 0 out of the pager's kept range, which destroys its view;
        // returning to page 0 rebuilds it.
        TestSupport.showPage(pager, 2);
        assertNull(first.getView());
        TestSupport.showPage(pager, 0);
        assertTrue(TestSupport.waitFor(() -> rows(first.getView()).getCount() == 1));
    }
}
