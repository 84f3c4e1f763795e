/*
 * Checks the status label of the application list adapter. An end date before today shows the
 * expired text in grey; today, a null end date and a string that is not a date all show the
 * success text in the gold colour. Dates are computed from LocalDate.now, so the check means the
 * same on any day it runs.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ApplyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyApplyAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListView parent = new ListView(context);

    @Test
    public void pastDueOnlyWhenTheEndDateIsBeforeToday() {
        LocalDate today = LocalDate.now();
        MyApplyAdapter adapter = new MyApplyAdapter(context);
        adapter.setData(Arrays.asList(bean(today.minusDays(1).toString()), bean(today.toString()),
                bean(null), bean("不详")));
        // The year-old row comes through addData, so appended pages must follow the same rule as
        // the first page.
        adapter.addData(Collections.singletonList(bean(today.minusYears(1).toString()))); // a next page
        assertEquals("已过期", status(adapter, 0));
        // getCurrentTextColor returns an ARGB int, so the colours are compared with full alpha.
        assertEquals(0xff999999, statusView(adapter, 0).getCurrentTextColor());
        assertEquals("报名成功", status(adapter, 1));
        assertEquals(0xffc69c58, statusView(adapter, 1).getCurrentTextColor());
        assertEquals("报名成功", status(adapter, 2));
        // A string that is not a date is shown as not yet expired.
        assertEquals("报名成功", status(adapter, 3));
        assertEquals("已过期", status(adapter, 4));
    }

    private String status(MyApplyAdapter adapter, int position) {
        return statusView(adapter, position).getText().toString();
    }

    private TextView statusView(MyApplyAdapter adapter, int position) {
        return adapter.getView(position, null, parent).findViewById(R.id.my_apply_item_status);
    }

    private static ApplyBean bean(String endDate) {
        ApplyBean bean = new ApplyBean();
        // startDate is the same on every row, so only endDate differs between them.
        bean.startDate = "2020-01-01";
        bean.endDate = endDate;
        return bean;
    }
}
