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
    public void listsMyEnrolmentsAsSuccessful() throws Exception {
        TestSupport.login("13800003190");
        List<ActivityDateBean> dates = ActivityApplyActTest.fetch(new TypeToken<List<ActivityDateBean>>() {}.getType(),
                h -> ActivityApi.activityDate(12, h));
        ActivityApplyActTest.fetch(Void.class, h -> ActivityApi.activityEnroll(12, dates.get(0).date + " 09:30-11:30", 2, h));

        MyApplyAct mine = Robolectric.buildActivity(MyApplyAct.class).setup().get();
        ListView list = mine.findViewById(R.id.list_view);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 1)); // the row + footer
        String row = TestSupport.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("报名成功\n") && row.contains("西瓜节民俗展演\n2029-06-01 至 2029-06-30\n")
                && row.contains("80人/天\n") && row.contains("2人\n"));
    }

    @Test
    public void noEnrolmentsShowsTheNoDataHint() throws Exception {
        TestSupport.login("13800003191");
        MyApplyAct mine = Robolectric.buildActivity(MyApplyAct.class).setup().get();
        ListView list = mine.findViewById(R.id.list_view);
        assertTrue(TestSupport.waitFor(() -> list.getEmptyView() != null));
        assertEquals(mine.findViewById(R.id.list_no_data_hint), list.getEmptyView());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
