/*
 * Checks a counter whose children at indexes 0, 1 and 2 are the minus button, the value text and
 * the plus button. bounds are set with setMaxMinCount(max, min). A fresh widget holds 0 with both
 * buttons disabled. Once bounds are set, the count is pulled into range, minus is enabled only
 * above the minimum, and plus only below the maximum. A maximum below the minimum must throw
 * IllegalArgumentException.
 */
package com.dortaro.digitaldaxing.view;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SelectCountWidgetTest {

    @Test
    public void countStaysWithinTheBoundsAndFollowsNewOnes() {
        SelectCountWidget widget = new SelectCountWidget(RuntimeEnvironment.getApplication());
        TextView minus = (TextView) widget.getChildAt(0);
        TextView count = (TextView) widget.getChildAt(1);
        TextView plus = (TextView) widget.getChildAt(2);
        assertEquals(0, widget.getCount());
        assertFalse(minus.isEnabled() || plus.isEnabled());

        // The maximum comes first, then the minimum: here max 3 and min 1, so the count starts at
        // 1.
        widget.setMaxMinCount(3, 1);
        assertEquals(1, widget.getCount());
        assertFalse(minus.isEnabled());
        assertTrue(plus.isEnabled());
        plus.performClick();
        plus.performClick();
        assertEquals(3, widget.getCount());
        assertEquals("3", count.getText().toString());
        assertFalse(plus.isEnabled());
        assertTrue(minus.isEnabled());

        widget.setMaxMinCount(5, 4); // raised above the count: it comes up to the new minimum
        assertEquals(4, widget.getCount());
        assertFalse(minus.isEnabled());
        assertTrue(plus.isEnabled());

        widget.setMaxMinCount(2, 2); // equal bounds lock the count
        assertEquals(2, widget.getCount());
        assertEquals("2", count.getText().toString());
        assertFalse(minus.isEnabled() || plus.isEnabled());

        try {
            widget.setMaxMinCount(1, 2);
            fail("max below min accepted");
        } catch (IllegalArgumentException expected) {
            // The count is still 2, so a rejected pair of bounds changes nothing.
            assertEquals(2, widget.getCount());
        }
    }
}
