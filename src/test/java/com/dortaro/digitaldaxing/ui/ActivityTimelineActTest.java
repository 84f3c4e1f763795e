/*
 * Drives the organizer timeline screen against the test server. It opens the screen with an
 * organizer extra and waits until the list has loaded, then checks that the list reports it is
 * finished. Last, it taps a row and checks which detail screen and which activity id that tap
 * starts.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Intent;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.view.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityTimelineActTest {

    @Test
    public void organizerTimelineListsItsActivitiesAndOpensOne() throws Exception {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTimelineAct.class)
                .putExtra("organizer", "大兴区文化委员会");
        ActivityTimelineAct timeline = Robolectric.buildActivity(ActivityTimelineAct.class, intent).setup().get();
        LoadMoreListView list = timeline.findViewById(R.id.list_view);
        // Six data rows plus the footer row means exactly one page arrived; the wait is needed
        // because the rows only arrive some time after setup returns.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 6 + 1)); // one page + footer
        assertTrue(list.isFinish());
        // Position 2 is the third row, and the server's data must map that row to activity id 9,
        // as the assertion below checks.
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(timeline).getNextStartedActivity();
        assertEquals(ActivityDetailAct.class.getName(), open.getComponent().getClassName());
        assertEquals(9, open.getIntExtra("activity_id", -1));
    }
}
