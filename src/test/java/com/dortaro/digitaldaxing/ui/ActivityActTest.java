/*
 * Walks from the activity list to one activity's detail as a logged-in user. It checks that the
 * first page loads and that tapping the first row opens ActivityDetailAct. Then it checks the
 * detail's banner, web content, collect button, share copy, address map and organizer link. Each
 * click is judged by the Intent, toast, dialog or clipboard it leaves behind; the opened screens
 * after the detail are never built.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.dortaro.digitaldaxing.view.AutoSwitchPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityActTest {

    /**
     * Logs out after each test, so the logged-in user does not carry into later tests.
     */
    @After
    public void logout() {
        UserInfoManager.onUserLogout();
    }

    @Test
    public void listOpensDetailWithBannerContentCollectShareMapAndOrganizer() throws Exception {
        TestSupport.server();
        // Logs in before any screen opens, so every request made by the screens carries this user.
        TestSupport.login("13800003016");
        ActivityAct list = Robolectric.buildActivity(ActivityAct.class).setup().get();
        ListView listView = list.findViewById(R.id.list_view);
        assertTrue(TestSupport.waitFor(() -> listView.getAdapter().getCount() == 10 + 1)); // page 1 + footer
        // A click at position 0 with a null view opens the first activity of the page.
        listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityDetailAct.class.getName(), open.getComponent().getClassName());

        ActivityDetailAct detail = Robolectric.buildActivity(ActivityDetailAct.class, open).setup().get();
        TextView title = detail.findViewById(R.id.activity_detail_title);
        // Polls until the detail request has filled in the title.
        assertTrue(TestSupport.waitFor(() -> "团河行宫古建讲解".contentEquals(title.getText())));
        AutoSwitchPager banner = detail.findViewById(R.id.activity_detail_asp);
        // The banner pager's adapter holds two pages for this activity.
        assertEquals(2, banner.getViewPager().getAdapter().getCount());
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.activity_detail_web))
                .getLastLoadDataWithBaseURL().data.contains("团河行宫古建讲解"));

        // collect
        detail.getRightBtn2().performClick();
        // Collecting is judged by the latest toast and by the button's left drawable switching to
        // the orange icon.
        assertTrue(TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.icon_collect_orange,
                shadowOf(detail.getRightBtn2().getCompoundDrawables()[0]).getCreatedFromResId());

        // share: copy puts the activity's share link on the clipboard
        detail.getRightBtn1().performClick();
        // The share dialog is the latest one Robolectric recorded; its copy button writes the
        // link.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_copy).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString()
                .contains(TestSupport.SERVER.baseUrl() + "/page/share/activity?id=1"));

        // address map
        detail.findViewById(R.id.activity_detail_addr).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // of its own click.
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Coordinates are compared to within 1e-9.
        assertEquals(116.3437, map.getDoubleExtra("lng", 0), 1e-9);
        assertEquals(39.7736, map.getDoubleExtra("lat", 0), 1e-9);

        // organizer timeline
        detail.findViewById(R.id.activity_detail_organizer).performClick();
        Intent timeline = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityTimelineAct.class.getName(), timeline.getComponent().getClassName());
        assertEquals("团河行宫管理处", timeline.getStringExtra("organizer"));
    }
}
