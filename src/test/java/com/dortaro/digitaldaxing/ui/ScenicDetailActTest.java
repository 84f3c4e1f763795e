/*
 * Tests the scenic area detail screen. The first test opens it from the scenic list and checks its
 * texts, the banner's automatic paging, the intro HTML and the related spots. The banner moves on
 * its own while the screen is resumed and stops while it is paused. The second test asks for an id
 * the server does not know: the screen shows an error toast, and its address, share and route
 * buttons then do nothing.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.view.AutoSwitchPager;
import com.dortaro.digitaldaxing.view.LocalWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScenicDetailActTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void scenicListOpensDetailWithBannerIntroAndSpots() throws Exception {
        ScenicAct list = Robolectric.buildActivity(ScenicAct.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // The list has loaded once the scenic area's name appears among its texts.
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(listView).contains("南海子公园")));
        // Position 1 opens the item whose name appears on the detail screen.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ScenicDetailAct.class.getName(), intent.getComponent().getClassName());

        ActivityController<ScenicDetailAct> controller = Robolectric.buildActivity(ScenicDetailAct.class, intent).setup();
        ScenicDetailAct detail = controller.get();
        View decor = detail.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(decor).contains("南海子公园")));
        String texts = TestSupport.texts(decor);
        assertTrue(texts, texts.contains("瀛海镇南海子公园") && texts.contains("南海子公园管理处"));

        AutoSwitchPager banner = (AutoSwitchPager) detail.findViewById(R.id.scenic_detail_asp);
        assertEquals(2, banner.getViewPager().getAdapter().getCount());
        // Five seconds of idle time move the banner automatically from page 0 to page 1.
        TestSupport.idleFor(5000);
        assertEquals(1, banner.getViewPager().getCurrentItem());
        controller.pause();
        // While the screen is paused, 12 seconds pass and the banner stays on page 1.
        TestSupport.idleFor(12000);
        assertEquals(1, banner.getViewPager().getCurrentItem());
        controller.resume();

        LocalWebView web = (LocalWebView) detail.findViewById(R.id.scenic_introduce_web);
        // The intro is loaded as HTML data with a base URL, not as a URL, so its markup is checked
        // directly.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("皇家猎场"));
        ListView spots = (ListView) detail.findViewById(R.id.relative_spot_list);
        assertEquals(2, spots.getAdapter().getCount());
        // With related spots present, the empty-state view stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.relative_spot_empty).getVisibility());
    }

    @Test
    public void unknownScenicShowsErrorAndIgnoresTaps() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The test server has no scenic area with id 99.
        ScenicDetailAct.startSelf(caller, 99);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ScenicDetailAct detail = Robolectric.buildActivity(ScenicDetailAct.class, intent).setup().get();
        // A missing scenic area is reported by this toast, which appears once the request answers.
        assertTrue(TestSupport.waitFor(() -> "景区不存在".equals(ShadowToast.getTextOfLatestToast())));

        detail.findViewById(R.id.scenic_detail_addr).performClick();
        detail.findViewById(R.id.titlebar_right_btn_1).performClick();
        detail.findViewById(R.id.scenic_introduce_route).performClick();
        // With no detail data, none of the three taps starts a screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The share button shows no ShareDialog either.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }
}
