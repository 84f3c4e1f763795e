/*
 * Tests a spot's detail screen: its texts, the banner, the intro HTML and the panorama and
 * then/now comparison screens it opens. The middle section drives a new BannerController over the
 * same banner with lists of pictures built in the test. It checks that the indicator dots follow
 * the page shown and that shrinking the list moves the pager back onto the last page that still
 * exists. Both launched screens are then built from the captured intents.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.bean.AlbumBean;
import com.dortaro.digitaldaxing.ui.controller.BannerController;
import com.dortaro.digitaldaxing.view.AutoSwitchPager;
import com.dortaro.digitaldaxing.view.LocalWebView;
import com.dortaro.digitaldaxing.view.WebVieWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpotDetailActTest {
    private static List<AlbumBean> albums(int count) {
        // Builds count albums that all point to the same test server image, so only the count
        // varies.
        List<AlbumBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AlbumBean album = new AlbumBean();
            album.pic = TestSupport.SERVER.baseUrl() + "/img/spot-old.png";
            list.add(album);
        }
        return list;
    }

    /** The index of the banner's highlighted dot, or -1. */
    private static int focusedDot(AutoSwitchPager banner) {
        // The banner's second child holds the indicator, and the row of dots is its first child.
        ViewGroup dots = (ViewGroup) ((ViewGroup) banner.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Compares by identity: the dot with the banner's own focus drawable is the
            // highlighted one.
            if (dots.getChildAt(i).getBackground() == banner.getFocusDrawable()) {
                return i;
            }
        }
        // Returns -1 when no dot carries the focus drawable, for example while the indicator
        // drawables are cleared.
        return -1;
    }

    @Test
    public void spotDetailShowsBannerIntroAndOpensPanoramaAndContrast() throws Exception {
        TestSupport.server();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens spot 2, the same id that appears in the panorama URL below.
        SpotDetailAct.startSelf(caller, 2);
        SpotDetailAct spot = Robolectric.buildActivity(SpotDetailAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View decor = spot.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(decor).contains("璇源堂")));
        String texts = TestSupport.texts(decor);
        assertTrue(texts, texts.contains("景点详情") && texts.contains("团河行宫中路")
                && texts.contains("行宫正殿，乾隆驻跸理政之所。"));
        AutoSwitchPager banner = (AutoSwitchPager) spot.findViewById(R.id.spot_detail_asp);
        // The spot's own album gives the banner 3 pages.
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        LocalWebView intro = (LocalWebView) spot.findViewById(R.id.spot_introduce_web);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("<p>璇源堂：行宫正殿"));

        // New pictures: the dots follow the page shown, and fewer pictures move to the last page.
        BannerController pictures = new BannerController(spot, banner);
        ViewPager pages = banner.getViewPager();
        pictures.setAlbumList(albums(3));
        TestSupport.showPage(pages, 2);
        // Setting a list of the same size keeps page 2 shown, and the dot still marks 2.
        pictures.setAlbumList(albums(3));
        assertEquals(2, focusedDot(banner));
        pictures.setAlbumList(albums(2));
        // When the list shrinks from 3 to 2 while page 2 is shown, the pager moves to the new last
        // page, 1.
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0, false);
        assertEquals(0, focusedDot(banner));
        // Dots put back after the pictures became fewer mark the page shown.
        pictures.setAlbumList(albums(3));
        TestSupport.showPage(pages, 2);
        Drawable normal = banner.getNormalDrawable(), focus = banner.getFocusDrawable();
        // The indicator drawables are cleared while the list shrinks and are then restored, so the
        // dots are redrawn afterwards and must still mark the page shown, 1.
        banner.setIndicatorDrawable(null, null);
        pictures.setAlbumList(albums(2));
        banner.setIndicatorDrawable(normal, focus);
        assertEquals(1, focusedDot(banner));

        spot.findViewById(R.id.spot_introduce_panorama).performClick();
        Intent panorama = shadowOf(spot).getNextStartedActivity();
        assertEquals(WholeSceneAct.class.getName(), panorama.getComponent().getClassName());
        WholeSceneAct scene = Robolectric.buildActivity(WholeSceneAct.class, panorama).setup().get();
        assertEquals("360°全景", scene.getTitleTv().getText().toString());
        WebView web = (WebView) ((WebVieWidget) scene.findViewById(R.id.whole_scene_web)).getChildAt(0);
        // The panorama page is loaded from the server for this spot's id.
        assertEquals(TestSupport.SERVER.baseUrl() + "/page/panorama?id=2", shadowOf(web).getLastLoadedUrl());

        View contrast = spot.findViewById(R.id.spot_introduce_contrast);
        // The contrast button is shown for this spot, which has both an old and a new image.
        assertEquals(View.VISIBLE, contrast.getVisibility());
        contrast.performClick();
        Intent vs = shadowOf(spot).getNextStartedActivity();
        assertEquals(ContrastAct.class.getName(), vs.getComponent().getClassName());
        // The comparison screen receives both image URLs as extras.
        assertEquals(TestSupport.SERVER.baseUrl() + "/img/spot-old.png", vs.getStringExtra("old_image"));
        assertEquals(TestSupport.SERVER.baseUrl() + "/img/spot-new.png", vs.getStringExtra("new_image"));
        ContrastAct act = Robolectric.buildActivity(ContrastAct.class, vs).setup().get();
        assertEquals("对比VS", act.getTitleTv().getText().toString());
        // A dialog stays up while the comparison images load and closes once the widget becomes
        // visible.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View widget = act.findViewById(R.id.contrast_widget);
        assertTrue(TestSupport.waitFor(() -> widget.getVisibility() == View.VISIBLE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
