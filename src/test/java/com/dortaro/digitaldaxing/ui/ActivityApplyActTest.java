/*
 * Exercises the enrolment screen against the local BackendServer. It checks the date grid text
 * with weekday and time, the seat numbers, a plus button bounded by the seats left, a full date
 * locking the count and the button, and the checks made before submitting. Setup requests through
 * fetch first fill seats as other users. enrol leaves that phone logged in, so each test logs in
 * again as its own user before opening the screen. The After hook logs out, so no user carries
 * into the next test.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.bean.ActivityBean;
import com.dortaro.digitaldaxing.bean.ActivityDateBean;
import com.dortaro.digitaldaxing.http.ActivityApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.dialog.ActivityApplySuccessDialog;
import com.dortaro.digitaldaxing.ui.dialog.ActivityFullHouseDialog;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities 6, 11 and 12 of the seed, whose days lie ahead; each method its own days. */
@RunWith(RobolectricTestRunner.class)
public class ActivityApplyActTest {
    /**
     * Phone that takes seats as another user.
     */
    private static final String OTHER = "13800003181";

    @Before
    public void setUp() {
        // Calling server() runs TestSupport's static setup, which points the app's server property
        // at the local server.
        TestSupport.server();
    }

    @After
    public void tearDown() {
        UserInfoManager.onUserLogout();
    }

    @Test
    public void detailApplyShowsDatesWithWeekdayAndEnrols() throws Exception {
        TestSupport.login("13800003180");
        // Activity 12 is opened directly through its id extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailAct.class).putExtra("activity_id", 12);
        ActivityDetailAct detail = Robolectric.buildActivity(ActivityDetailAct.class, open).setup().get();
        TextView title = detail.findViewById(R.id.activity_detail_title);
        // Waits for the detail request to fill the title before tapping apply.
        assertTrue(TestSupport.waitFor(() -> title.getText().length() > 0));
        detail.findViewById(R.id.activity_detail_apply).performClick();
        ActivityApplyAct apply = Robolectric.buildActivity(ActivityApplyAct.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        GridView grid = apply.findViewById(R.id.activity_apply_grid);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0));

        String date = ((ActivityDateBean) grid.getAdapter().getItem(0)).date;
        String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday, so value - 1 indexes week; a
        // Wednesday gives 3 and week[2].
        String weekday = week[LocalDate.parse(date).getDayOfWeek().getValue() - 1];
        // A cell holds the date, a line break, then the weekday and the fixed 09:30-11:30 slot.
        assertEquals(date + "\n" + weekday + " 09:30-11:30",
                ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // The first date offers 80 seats, none taken before this user enrols.
        assertEquals("80", text(apply, R.id.activity_apply_total));
        assertEquals("0", text(apply, R.id.activity_apply_count));

        int[] applied = {-1};
        // A local broadcast receiver records the activity id the screen sends after a successful
        // enrolment.
        LocalBroadcastManager.getInstance(apply).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applied[0] = intent.getIntExtra(ActivityApplyAct.EXTRA_ACTIVITY_ID, -1);
            }
        }, new IntentFilter(ActivityApplyAct.ACTION_ACTIVITY_APPLY));
        apply.findViewById(R.id.activity_apply_btn).performClick();
        // Success is detected by the type of the latest dialog.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivityApplySuccessDialog));
        assertEquals(12, applied[0]);
        Dialog success = ShadowDialog.getLatestDialog();
        String shown = TestSupport.texts(success.getWindow().getDecorView());
        // The dialog must show the activity title, the chosen date with its slot, and the count of
        // 1.
        assertTrue(shown, shown.contains("西瓜节民俗展演") && shown.contains(date + " 09:30-11:30") && shown.contains("1"));
        success.findViewById(R.id.activity_apply_success_dialog_ok).performClick();
        // The OK button finishes the apply screen as well as the dialog.
        assertTrue(apply.isFinishing());
    }

    @Test
    public void seatsLeftBoundTheCountAndFullDatesLockIt() throws Exception {
        // Dates of activity 11 as the server lists them; indexes 1 and 2 are filled below.
        List<ActivityDateBean> days = dates(11);
        // The other phone takes 58 seats on the second date and all 60 on the third.
        enrol(OTHER, 11, days.get(1).date, 58);
        enrol(OTHER, 11, days.get(2).date, 60);
        // Logs in again as the user under test, since enrol left the other phone logged in.
        TestSupport.login("13800003182");
        ActivityApplyAct apply = open(11, false);
        GridView grid = apply.findViewById(R.id.activity_apply_grid);
        // Children 1 and 2 of the counter are the count label and the plus button.
        ViewGroup counter = apply.findViewById(R.id.activity_apply_select_count);
        TextView count = (TextView) counter.getChildAt(1);
        TextView plus = (TextView) counter.getChildAt(2);
        // The count starts at 1 on the default first date, which still has seats.
        assertEquals("1", count.getText().toString());
        tapDate(grid, 1); // 60 - 58 = 2 seats left
        // The taken-seats label follows the date that was tapped.
        assertEquals("58", text(apply, R.id.activity_apply_count));
        plus.performClick();
        assertEquals("2", count.getText().toString());
        // Plus turns off once the count equals the 2 seats left.
        assertFalse(plus.isEnabled());

        tapDate(grid, 2); // full house
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full instanceof ActivityFullHouseDialog && full.isShowing());
        // A full date sets the count to 0 and disables the apply button besides showing the
        // dialog.
        assertEquals("0", count.getText().toString());
        assertFalse(apply.findViewById(R.id.activity_apply_btn).isEnabled());
        full.findViewById(R.id.activity_full_house_dialog_close).performClick();
        // The close button only dismisses the dialog.
        assertFalse(full.isShowing());

        // a full first date, selected by default, locks the count but shows no dialog
        enrol(OTHER, 6, dates(6).get(0).date, 30);
        // Back to the user under test before opening activity 6.
        TestSupport.login("13800003182");
        ActivityApplyAct fullFirst = open(6, false);
        assertFalse(fullFirst.findViewById(R.id.activity_apply_btn).isEnabled());
        // The label shows all 30 seats of the default date as taken.
        assertEquals("30", text(fullFirst, R.id.activity_apply_count));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActivityFullHouseDialog);
    }

    @Test
    public void checksBeforeEnrolling() throws Exception {
        List<ActivityDateBean> days = dates(12);
        // The user under test holds one seat on the fourth date and stays logged in, so open()
        // below runs as that user.
        enrol("13800003183", 12, days.get(3).date, 1);
        ActivityApplyAct apply = open(12, false);
        GridView grid = apply.findViewById(R.id.activity_apply_grid);
        tapDate(grid, 3);
        apply.findViewById(R.id.activity_apply_btn).performClick();
        // Read without waiting: the duplicate is refused on the click itself.
        assertEquals("已经报名，请选择其他时间", ShadowToast.getTextOfLatestToast());

        tapDate(grid, 4);
        // The fifth date fills after the screen loaded its dates, so only the server's answer can
        // refuse the request.
        enrol(OTHER, 12, days.get(4).date, 80); // filled by someone else meanwhile
        TestSupport.login("13800003183");
        apply.findViewById(R.id.activity_apply_btn).performClick();
        // The server's refusal shows as a toast, and no success dialog follows.
        assertTrue(TestSupport.waitFor(() -> "报名人数已满".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActivityApplySuccessDialog);

        // With joinTime cleared on the bean, submitting fails the screen's own check.
        ActivityApplyAct noJoinTime = open(12, true);
        noJoinTime.findViewById(R.id.activity_apply_btn).performClick();
        assertEquals("数据异常，参与时间为空", ShadowToast.getTextOfLatestToast());

        // No dates to choose from (the request fails): the button stays off.
        ActivityBean gone = fetch(ActivityBean.class, h -> ActivityApi.activityDetail(12, h));
        // 999 matches no activity, so the dates request fails and its message shows as a toast.
        gone.id = 999;
        ActivityApplyAct none = Robolectric.buildActivity(ActivityApplyAct.class, new Intent(
                RuntimeEnvironment.getApplication(), ActivityApplyAct.class).putExtra("activity", gone)).setup().get();
        assertTrue(TestSupport.waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(none.findViewById(R.id.activity_apply_btn).isEnabled());
    }

    /** As ActivityDetailAct opens it, with the server's bean. */
    private static ActivityApplyAct open(int id, boolean noJoinTime) throws Exception {
        // Each call fetches a fresh bean, so changing joinTime affects only this screen.
        ActivityBean bean = fetch(ActivityBean.class, h -> ActivityApi.activityDetail(id, h));
        if (noJoinTime) {
            bean.joinTime = null;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityApplyAct.class).putExtra("activity", bean);
        ActivityApplyAct apply = Robolectric.buildActivity(ActivityApplyAct.class, intent).setup().get();
        GridView grid = apply.findViewById(R.id.activity_apply_grid);
        // Returns only after the dates request has filled the grid.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0));
        return apply;
    }

    private static void tapDate(GridView grid, int position) {
        // The adapter's view for the position is passed as the tapped cell, with the position also
        // used as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String text(ActivityApplyAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static List<ActivityDateBean> dates(int id) throws Exception {
        // The TypeToken carries the generic list type, so the handler parses a List of
        // ActivityDateBean.
        return fetch(new TypeToken<List<ActivityDateBean>>() {}.getType(), h -> ActivityApi.activityDate(id, h));
    }

    /** Enrols as the given phone, which stays logged in. */
    private static void enrol(String phone, int id, String date, int count) throws Exception {
        TestSupport.login(phone);
        // The slot is the date followed by the fixed 09:30-11:30 range the grid shows.
        fetch(Void.class, h -> ActivityApi.activityEnroll(id, date + " 09:30-11:30", count, h));
    }

    /** Sends the request and waits for its successful answer. */
    @SuppressWarnings("unchecked")
    static <T> T fetch(Type type, Consumer<ResponseHandler<T>> request) throws Exception {
        // A one-slot array lets the anonymous handler hand its result back.
        Object[] out = new Object[1];
        request.accept(new ResponseHandler<T>(type) {
            @Override
            public void onSuccess(T result) {
                // A null result, as a Void request may give, becomes a non-null marker so the wait
                // still ends; enrol ignores what fetch returns.
                out[0] = result == null ? "" : result;
            }
        });
        // Only onSuccess fills the slot, so a failure ends the wait after 10 s and fails the
        // assertion.
        assertTrue(TestSupport.waitFor(() -> out[0] != null));
        return (T) out[0];
    }
}
