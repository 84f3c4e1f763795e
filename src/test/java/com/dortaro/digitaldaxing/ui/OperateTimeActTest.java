/*
 * Opens the opening-times list from the launch screen's button and checks how it pages. The first
 * page shows 10 rows with a "load more" footer. One tap on the footer brings the total to 12 and
 * changes the footer text to "no more".
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Intent;
import android.widget.*;

import com.dortaro.digitaldaxing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperateTimeActTest {
    @Test
    public void launchButtonOpensPagedOpeningTimes() throws Exception {
        TestSupport.server();
        LaunchAct launch = Robolectric.buildActivity(LaunchAct.class).setup().get();
        // Lets 2.5 seconds of the launch screen's scheduled work run before its button is tapped.
        TestSupport.idleFor(2500);
        launch.findViewById(R.id.launch_operation_time).performClick();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        assertEquals(OperateTimeAct.class.getName(), intent.getComponent().getClassName());

        OperateTimeAct act = Robolectric.buildActivity(OperateTimeAct.class, intent).setup().get();
        ListView list = act.findViewById(R.id.list_view);
        // The footer wraps the list's adapter, so rows are counted on the wrapped adapter and the
        // footer is left out of the count.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(TestSupport.waitFor(() -> rows.getCount() == 10));
        TextView more = act.findViewById(R.id.load_more_result);
        assertEquals("点击加载更多", more.getText().toString());
        assertTrue(TestSupport.texts(rows.getView(0, null, list)).contains("团河行宫\n旺季 4月1日-10月31日 8:30-17:30\n"));

        more.performClick();
        // The second page adds only 2 rows, and a page shorter than 10 ends the paging.
        assertTrue(TestSupport.waitFor(() -> rows.getCount() == 12));
        assertEquals("没有更多了", more.getText().toString());
    }
}
