/*
 * Robolectric tests for the main screen: the map page loaded from locally unpacked files, the tab
 * strip shown over it, the page's JavaScript bridge, and the bottom navigation buttons. Each test
 * first calls start(), which fetches the tabs from the test server into TuanheTabsManager, unpacks
 * the map resources through TuanheMapManager and only then builds MainAct. This reproduces the
 * state the launch screen leaves behind. Because one test logs in, tearDown logs out so that login
 * state does not carry into later tests.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Intent;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.dortaro.digitaldaxing.*;
import com.dortaro.digitaldaxing.bean.TuanheTabBean;
import com.dortaro.digitaldaxing.http.*;
import com.dortaro.digitaldaxing.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
    @After
    public void tearDown() {
        // Runs after every test, so a login made in one test cannot change what the mine button
        // opens in the next.
        UserInfoManager.onUserLogout();
    }

    @Test
    public void mapPageTabsCallGetlngAndMapClickOpensSpot() throws Exception {
        MainAct main = start();
        // main_web is a container, and its first child is the actual WebView whose loads the
        // shadow records.
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.main_web)).getChildAt(0);
        ShadowWebView shadowWeb = shadowOf(web);
        String page = shadowWeb.getLastLoadedUrl();
        assertEquals("file://" + Config.TUANHE_MAP_DIR + "/index.html", page);

        // The tab strip shows once a load ends without error.
        View tabs = main.findViewById(R.id.main_tabs_view);
        WebViewClient client = shadowWeb.getWebViewClient();
        // The order of these calls matters: a load that reports an error (code -2) before it
        // finishes must leave the tabs hidden, and only the clean load that follows may show them.
        client.onPageStarted(web, page, null);
        client.onReceivedError(web, -2, "failed", page);
        client.onPageFinished(web, page);
        assertEquals(View.GONE, tabs.getVisibility());
        client.onPageStarted(web, page, null);
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // Lets a second of scheduled main-thread work run so the tab views are filled before their
        // texts are read.
        TestSupport.idleFor(1000);
        // texts joins each text found with a trailing newline, so three tabs come from the server
        // here.
        assertEquals("宫门区\n湖区\n园林区\n", TestSupport.texts(tabs));
        // The label for the third tab sits at child 3, and the strip's first child contributes no
        // text to the string above.
        TextView third = ((ViewGroup) tabs).getChildAt(3).findViewById(R.id.main_tab_tv);
        third.performClick();
        TestSupport.idleFor(2000);
        assertEquals("园林区", third.getText().toString());
        // The tab click is passed to the page as a getlng call carrying '3' for this tab.
        assertEquals("javascript:getlng('3')", shadowWeb.getLastLoadedUrl());

        // The page reaches the bridge under the name "android", and mapClick is called by
        // reflection in the same way the page script would call it by name.
        Object js = shadowWeb.getJavascriptInterface("android");
        js.getClass().getMethod("mapClick", int.class).invoke(js, 4);
        Intent spot = shadowOf(main).getNextStartedActivity();
        assertEquals(SpotDetailAct.class.getName(), spot.getComponent().getClassName());
        // The spot number passed to mapClick arrives unchanged as the spot_id extra of the detail
        // screen.
        assertEquals(4, spot.getIntExtra("spot_id", -1));
    }

    @Test
    public void bottomNavigationOpensEachScreen() throws Exception {
        MainAct main = start();
        assertEquals(LoginAct.class.getName(), opened(main, R.id.main_navi_mine));
        TestSupport.login("13800001101");
        // After login, the same button opens MineAct instead of LoginAct.
        assertEquals(MineAct.class.getName(), opened(main, R.id.main_navi_mine));
        assertEquals(ActivityAct.class.getName(), opened(main, R.id.main_navi_activity));
        assertEquals(NewsAct.class.getName(), opened(main, R.id.main_navi_news));
        assertEquals(ScenicAct.class.getName(), opened(main, R.id.main_navi_scenic));
        main.findViewById(R.id.main_navi_tuanhe).performClick();
        // The tuanhe button starts its screen only after asynchronous work, so the test waits for
        // the intent and then reads it with viewId 0.
        assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(TuanheDetailAct.class.getName(), opened(main, 0));
    }

    /** MainAct as LaunchAct leaves things: tabs stored, map page unpacked. */
    private static MainAct start() throws Exception {
        // Every request in start() goes to the local test server.
        TestSupport.server();
        ScenicAreaApi.tuanheTabs(new ResponseHandler<List<TuanheTabBean>>() {
            @Override
            public void onSuccess(List<TuanheTabBean> tabs) {
                TuanheTabsManager.updateTabs(tabs);
            }
        });
        // MainAct reads its tabs from TuanheTabsManager, so the tabs must be stored before the
        // activity is built.
        assertTrue(TestSupport.waitFor(TuanheTabsManager::hasTabs));
        boolean[] done = new boolean[1];
        // The callback reports whether unpacking succeeded; a one-element array lets the lambda
        // write a result that the wait below can read.
        TuanheMapManager.getInstance().initRes(RuntimeEnvironment.getApplication(), ok -> done[0] = ok);
        assertTrue(TestSupport.waitFor(() -> done[0]));
        // setup() runs the whole create, start and resume lifecycle, so the map page load has been
        // issued when this method returns.
        return Robolectric.buildActivity(MainAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MainAct.class)).setup().get();
    }

    /** The screen a click on the view (0: none) opens. */
    private static String opened(MainAct main, int viewId) {
        // Passing 0 skips the click and only reads an intent that was started earlier.
        if (viewId != 0) {
            main.findViewById(viewId).performClick();
        }
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // screen opened.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
