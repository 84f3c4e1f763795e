/*
 * Checks that the timeline adapter puts a month header only on a row whose month differs from the
 * row above it. This must hold when rows arrive by setData, by appended pages and by insertion at
 * the top. The months helper renders every row, records its month text or a dash when it has none,
 * and joins the results with spaces.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ActivityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ActivityTimelineAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListView parent = new ListView(context);

    @Test
    public void monthHeaderOnlyWhereTheMonthChangesAcrossPagesAndTopInserts() {
        ActivityTimelineAdapter adapter = new ActivityTimelineAdapter(context);
        adapter.setData(Arrays.asList(bean("2027-11-01"), bean("2027-11-20")));
        adapter.addData(Arrays.asList(bean("2027-11-30"), bean("2027-12-02"))); // a next page
        assertEquals("11月 - - 12月", months(adapter));
        // Three row layouts exist; the helper asserts that type 2 is built without a month view.
        assertEquals(3, adapter.getViewTypeCount());

        // After the insert, October heads the list and November keeps its header because it still
        // differs from the row above.
        adapter.addTopData(bean("2027-10-09"));
        assertEquals("10月 11月 - - 12月", months(adapter));

        // The empty date lands after December 31 and, with no readable month, still differs from
        // December, so it gets a header.
        adapter.addData(Arrays.asList(bean("2027-12-31"), bean("")));
        assertEquals("10月 11月 - - 12月 - -1月", months(adapter)); // an unreadable date is month -1
    }

    private String months(ActivityTimelineAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView month = adapter.getView(i, null, parent).findViewById(R.id.activity_timeline_item_month);
            // A type 2 row must have no month view at all, and its dash in the output marks that.
            if (adapter.getItemViewType(i) == 2) {
                assertNull(month);
            }
            // Four rows where only the first and last change month read 11月 - - 12月.
            out.append(i == 0 ? "" : " ").append(month == null ? "-" : month.getText());
        }
        return out.toString();
    }

    private static ActivityBean bean(String startDate) {
        ActivityBean bean = new ActivityBean();
        bean.title = startDate;
        bean.startDate = startDate;
        return bean;
    }
}
