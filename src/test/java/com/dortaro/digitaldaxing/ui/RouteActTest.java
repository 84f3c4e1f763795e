/*
 * Tests the route screen reached from a scenic area's detail page. A plain Activity acts as the
 * caller so that the intent from ScenicDetailAct.startSelf can be captured and replayed. The
 * detail page must finish loading before its route button is tapped; the button then passes the
 * route image URL to RouteAct. The previous and next buttons move through the two routes and stop
 * at both ends.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteActTest {

    @Test
    public void routeButtonOpensPagerOfRoutesWithPreviousAndNext() throws Exception {
        TestSupport.server();
        // A bare Activity serves only as the context for startSelf, whose intent is read back from
        // its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ScenicDetailAct.startSelf(caller, 1);
        ScenicDetailAct detail = Robolectric.buildActivity(ScenicDetailAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View decor = detail.getWindow().getDecorView();
        // Waits until the detail data is shown, because the route button needs the loaded scenic
        // data.
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(decor).contains("团河行宫管理处")));
        detail.findViewById(R.id.scenic_introduce_route).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(RouteAct.class.getName(), intent.getComponent().getClassName());
        // The route background reaches RouteAct through the route_bg extra as a full URL on the
        // test server.
        assertEquals(TestSupport.SERVER.baseUrl() + "/img/route.png", intent.getStringExtra("route_bg"));

        RouteAct route = Robolectric.buildActivity(RouteAct.class, intent).setup().get();
        ViewPager pager = (ViewPager) route.findViewById(R.id.route_pager);
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter().getCount() == 2));
        // Gives the pager's pages a moment to be created before their texts are read.
        TestSupport.idleFor(100);
        assertTrue(TestSupport.texts(pager).contains("西湖游览线\n宫门\n璇源堂\n翠润轩\n镜虹亭\n"));

        View last = route.findViewById(R.id.route_last);
        View next = route.findViewById(R.id.route_next);
        // On the first route the previous button leaves the index at 0.
        last.performClick();
        assertEquals(0, pager.getCurrentItem());
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        // On the last route, index 1 of 2, the next button does not move past the end.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        last.performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
