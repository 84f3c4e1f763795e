/*
 * Tests the list of the user's activity enrolments. The first test books two days of activity 12
 * through ActivityApi, then opens MyApplyAct and checks every row. The second test uses an account
 * with no bookings and expects the no-data hint. Each test logs in with its own phone number so
 * that bookings never cross between tests, and logout runs after each.
 */
package com.dortaro.digitaldaxing.ui;

import android.view.View;
import android.widget.ListView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.bean.ActivityDateBean;
import com.dortaro.digitaldaxing.http.ActivityApi;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplyActTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void logout() {
        UserInfoManager.onUserLogout();
    }

    @Test
    public void listsMyEnrolmentsAsSuccessfulWithTheirDays() throws Exception {
        TestSupport.login("13800003190");
        // fetch blocks until the call answers and parses the result with the given Gson type; this
        // call reads the bookable days of activity 12.
        List<ActivityDateBean> dates = ActivityApplyActTest.fetch(new TypeToken<List<ActivityDateBean>>() {}.getType(),
                h -> ActivityApi.activityDate(12, h));
        for (int i = 0; i < 2; i++) {
            // A booking is a day followed by a fixed time slot, here for 2 people, and each loop
            // pass uses a different day.
            String booked = dates.get(i).date + " 09:30-11:30";
            ActivityApplyActTest.fetch(Void.class, h -> ActivityApi.activityEnroll(12, booked, 2, h));
        }

        MyApplyAct mine = Robolectric.buildActivity(MyApplyAct.class).setup().get();
        ListView list = mine.findViewById(R.id.list_view);
        // Two booked rows plus one footer view make a count of 3.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 + 1)); // the rows + footer
        for (int i = 0; i < 2; i++) {
            // Newest first, each with the day it booked.
            String row = TestSupport.texts(list.getAdapter().getView(i, null, list));
            // Rows run newest first: row 0 shows dates.get(1) and row 1 shows dates.get(0), each
            // with the slot and head count that were booked.
            assertTrue(row, row.contains("报名成功\n") && row.contains("西瓜节民俗展演\n2029-06-01 至 2029-06-30\n")
                    && row.contains("80人/天\n") && row.contains(dates.get(1 - i).date + " 09:30-11:30\n")
                    && row.contains("2人\n"));
        }
    }

    @Test
    public void noEnrolmentsShowsTheNoDataHint() throws Exception {
        TestSupport.login("13800003191");
        MyApplyAct mine = Robolectric.buildActivity(MyApplyAct.class).setup().get();
        ListView list = mine.findViewById(R.id.list_view);
        // The empty view is attached only once the load has finished, so the test waits for it.
        assertTrue(TestSupport.waitFor(() -> list.getEmptyView() != null));
        assertEquals(mine.findViewById(R.id.list_no_data_hint), list.getEmptyView());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
