/*
 * Robolectric tests of how collecting an item on a detail screen keeps the collect icon of every
 * open screen in step, and how the server's answers are handled. Each test opens detail screens
 * through their startSelf helpers against the test server, taps a collect button, waits for the
 * toast, then reads which mipmap resource each icon was drawn from. Screens of the same type and
 * id must switch together, while a spot and a scenic area with equal ids stay apart. Login is
 * global state in UserInfoManager, so the @After method logs out to keep one test's user from
 * reaching the next.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.*;
import com.dortaro.digitaldaxing.utils.UserInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectControllerTest {
    /**
     * Resource ids compared with the resource an icon was created from: orange means collected,
     * gray means not.
     */
    private static final int ORANGE = R.mipmap.icon_collect_orange;
    private static final int GRAY = R.mipmap.icon_collect_gray;

    @After
    public void logout() {
        UserInfoManager.onUserLogout();
    }

    /** Opens a detail screen through its startSelf and waits for the text of view nameId. */
    private static <T extends AbsTitleActivity> T open(Class<T> screen, BiConsumer<Activity, Integer> startSelf,
                                                       int id, int nameId) throws Exception {
        // The server must be up before the screen is built, because the wait below depends on the
        // detail response arriving.
        TestSupport.server();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startSelf only records an intent on the plain caller; the screen is then built from that
        // intent, so it gets the id extra exactly as the app passes it.
        startSelf.accept(caller, id);
        T act = Robolectric.buildActivity(screen, shadowOf(caller).getNextStartedActivity()).setup().get();
        // A non-empty name view shows the detail load has finished, so later icon checks do not
        // race it.
        assertTrue(TestSupport.waitFor(() -> ((TextView) act.findViewById(nameId)).length() > 0));
        return act;
    }

    private static SpotDetailAct spot(int id) throws Exception {
        return open(SpotDetailAct.class, SpotDetailAct::startSelf, id, R.id.spot_detail_name);
    }

    private static int icon(AbsTitleActivity act) {
        // The collect icon is drawable slot 0 (left) of the right title button; its shadow gives
        // the resource id it came from.
        return shadowOf(act.getRightBtn2().getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void tap(View button, String toast) throws Exception {
        // Reset first, so an identical toast from an earlier tap cannot satisfy this wait.
        ShadowToast.reset();
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void screensOfTheSameTypeAndIdFollowEachOther() throws Exception {
        TestSupport.server();
        TestSupport.login("13800001401");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // The tuanhe entry on the main screen opens TuanheDetailAct, whose collect control is an
        // ImageButton, so its icon is read from the button's drawable rather than from a compound
        // drawable.
        main.findViewById(R.id.main_navi_tuanhe).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        ImageButton tuanhe = Robolectric.buildActivity(TuanheDetailAct.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.tuanhe_detail_collect);
        ScenicDetailAct scenic = open(ScenicDetailAct.class, ScenicDetailAct::startSelf, 1, R.id.scenic_detail_name);
        // Two screens for spot 1, the second opened while the first is still alive.
        SpotDetailAct a = spot(1);
        SpotDetailAct b = spot(1);
        assertEquals(GRAY, icon(a));

        // Collecting through a alone must turn b orange as well.
        tap(a.getRightBtn2(), "收藏成功");
        assertEquals(ORANGE, icon(a));
        assertEquals(ORANGE, icon(b));
        // Tuanhe is scenic area 1: a spot of the same id is another thing.
        assertEquals(GRAY, shadowOf(tuanhe.getDrawable()).getCreatedFromResId());
        // Collecting scenic area 1 must reach the tuanhe screen, and cancelling from tuanhe must
        // reach the scenic screen.
        assertEquals(GRAY, icon(scenic));
        tap(scenic.getRightBtn2(), "收藏成功");
        assertEquals(ORANGE, shadowOf(tuanhe.getDrawable()).getCreatedFromResId());
        tap(tuanhe, "取消收藏成功");
        assertEquals(GRAY, shadowOf(tuanhe.getDrawable()).getCreatedFromResId());
        assertEquals(GRAY, icon(scenic));
        // Cancelling through b must bring a back to gray.
        tap(b.getRightBtn2(), "取消收藏成功");
        assertEquals(GRAY, icon(a));
    }

    @Test
    public void code103CountsAsSuccessOtherErrorsChangeNothingLoggedOutGoesToLogin() throws Exception {
        // No one is logged in here, so the collect tap opens LoginAct instead of calling the
        // server.
        ActivityDetailAct act = open(ActivityDetailAct.class, ActivityDetailAct::startSelf, 5, R.id.activity_detail_title);
        act.getRightBtn2().performClick();
        assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("13800001402");
        // other is a second screen for the same activity 5, used to check that both screens follow
        // each tap's outcome.
        ActivityDetailAct other = open(ActivityDetailAct.class, ActivityDetailAct::startSelf, 5, R.id.activity_detail_title);
        boolean[] done = new boolean[1];
        ResponseHandler<Void> elsewhere = new ResponseHandler<Void>() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        };
        // Collected from the user's other phone: the server answers 103 "already collected".
        CommonApi.collect(5, 3, elsewhere);
        // The handler only sets a flag in onFinish, so this waits for the direct call to end
        // whatever its result; no screen is told about it.
        assertTrue(TestSupport.waitFor(() -> done[0]));
        // The tap now meets a server that already holds the item, and the result still counts as
        // success: the usual toast, and both screens turn orange.
        tap(act.getRightBtn2(), "收藏成功");
        assertEquals(ORANGE, icon(act));
        assertEquals(ORANGE, icon(other));
        done[0] = false;
        // Cancelled again behind the screens' backs, so the next cancel tap also meets a server
        // that no longer matches the icons.
        CommonApi.cancelCollect(5, 3, elsewhere);
        assertTrue(TestSupport.waitFor(() -> done[0]));
        tap(act.getRightBtn2(), "取消收藏成功");
        assertEquals(GRAY, icon(act));
        assertEquals(GRAY, icon(other));

        // Any other error is shown and changes nothing.
        SpotDetailAct missing = open(SpotDetailAct.class, SpotDetailAct::startSelf, 99, R.id.titlebar_title_tv);
        // Spot 99 is not in the seed, so its load fails with a toast; open therefore waited on the
        // title bar text and not on the spot name.
        assertTrue(TestSupport.waitFor(() -> "景点不存在".equals(ShadowToast.getTextOfLatestToast())));
        tap(missing.getRightBtn2(), "收藏对象不存在");
        assertEquals(GRAY, icon(missing));
    }
}
