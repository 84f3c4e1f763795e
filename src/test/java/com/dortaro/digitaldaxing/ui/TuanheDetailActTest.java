/*
 * Tests the tuanhe detail screen that the main screen's tuanhe button opens: its texts, intro,
 * spots, tabs, spot links and map. The button opens its screen only after asynchronous work, so
 * tapTuanhe waits for the intent. The second test shows that a later tap opens the screen at once
 * from a cached detail, until a logout broadcast clears that cache and the open becomes
 * asynchronous again.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.view.LocalWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TuanheDetailActTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static Intent tapTuanhe(MainAct main) throws Exception {
        main.findViewById(R.id.main_navi_tuanhe).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The intent appears only after the detail request answers, so the helper waits for it
        // before taking it.
        assertTrue(TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void tuanheTabOpensDetailWithIntroSpotsCommentsAndMap() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        Intent intent = tapTuanhe(main);
        assertEquals(TuanheDetailAct.class.getName(), intent.getComponent().getClassName());
        TuanheDetailAct detail = Robolectric.buildActivity(TuanheDetailAct.class, intent).setup().get();
        String texts = TestSupport.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("北京市大兴区黄村镇团河路") && texts.contains("团河行宫管理处"));

        LocalWebView web = (LocalWebView) detail.findViewById(R.id.scenic_introduce_web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("团河行宫始建于清乾隆四十二年"));
        ListView spots = (ListView) detail.findViewById(R.id.relative_spot_list);
        // The tuanhe detail lists 5 related spots.
        assertEquals(5, spots.getAdapter().getCount());

        ((RadioGroup) detail.findViewById(R.id.tuanhe_detail_tabs)).check(R.id.tuanhe_detail_comment);
        // Checking the comment tab switches the pager to index 2.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.tuanhe_detail_pager)).getCurrentItem());

        ShadowActivity shadow = shadowOf(detail);
        // Position 2 in the spot list opens spot id 3.
        spots.performItemClick(null, 2, 2);
        Intent spot = shadow.getNextStartedActivity();
        assertEquals(SpotDetailAct.class.getName(), spot.getComponent().getClassName());
        assertEquals(3, spot.getIntExtra("spot_id", -1));

        // The address opens MapActivity, which shows a single marker with the title and address.
        detail.findViewById(R.id.tuanhe_detail_addr).performClick();
        Intent map = shadow.getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        MapActivity mapAct = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        assertEquals("团河行宫", mapAct.getTitleTv().getText().toString());
        List<Marker> markers = ((MapView) mapAct.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        Marker marker = markers.get(0);
        assertEquals("团河行宫", marker.getTitle());
        assertEquals("北京市大兴区黄村镇团河路", marker.getSnippet());
        assertTrue(marker.isInfoWindowShown());
        // The marker sits at the detail's coordinates, and the tolerance allows for floating-point
        // rounding.
        assertEquals(39.7736, marker.getPosition().latitude, 1e-6);
        assertEquals(116.3437, marker.getPosition().longitude, 1e-6);
    }

    @Test
    public void secondTapUsesCachedDetailUntilLoginChanges() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        tapTuanhe(main);
        // With the detail cached from the first tap, the second tap starts the screen at once
        // without waiting.
        main.findViewById(R.id.main_navi_tuanhe).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());

        // The logout broadcast clears the cache; idling the main looper delivers the broadcast
        // before the next tap.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("digitaldaxing.action.USER_LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_navi_tuanhe).performClick();
        // Right after logout, the tap starts nothing until the detail has been fetched again.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
    }
}
