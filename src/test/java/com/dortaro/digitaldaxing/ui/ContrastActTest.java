/*
 * Checks ContrastAct's failure path. The screen is started through startSelf with a new image and
 * an old-image path named missing. The test then waits for the old-image failure toast and for the
 * loading dialog to close, and it checks that the comparison widget stays invisible.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
import android.view.View;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContrastActTest {

    @Test
    public void failedOldImageKeepsWidgetHiddenButClosesTheDialog() throws Exception {
        String base = TestSupport.server().baseUrl();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContrastAct.startSelf(caller, base + "/img/spot-new.png", base + "/img/missing.png");
        // The screen is built from the intent startSelf handed to the caller, so the test covers
        // the extras that startSelf sets.
        ContrastAct act = Robolectric.buildActivity(ContrastAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.waitFor(() -> "加载老图片失败".equals(ShadowToast.getTextOfLatestToast())));
        // Waiting for the latest dialog to close shows that the failure still dismisses it.
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.contrast_widget).getVisibility());
    }
}
