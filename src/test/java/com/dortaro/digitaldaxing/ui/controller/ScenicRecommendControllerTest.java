/*
 * Robolectric tests of the chain MainAct runs after a location fix: ScenicRecommendController may
 * show a RecommendDialog for a nearby scenic area, the chain waits until that dialog is dealt
 * with, and then the update check and SpotRecommendController's Bluetooth request follow. Each fix
 * is fed straight into the controller read from MainAct's private scenicRecommend field. Because
 * SpotRecommendController is a singleton, tearDown and the loop in the second test stop its
 * recommending, so its state does not carry from one MainAct into the next.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dortaro.digitaldaxing.*;
import com.dortaro.digitaldaxing.ui.*;
import com.dortaro.digitaldaxing.ui.dialog.RecommendDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainAct's chain: location, recommended area, update check, then the spot recommendation asks for Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ScenicRecommendControllerTest {
    @After
    public void tearDown() {
        SpotRecommendController.getInstance().stopRecommend();
    }

    @Test
    public void nearbyAreaIsRecommendedThenUpdateCheckThenSpotRecommendation() throws Exception {
        MainAct main = start().get();
        // Error code 0 with coordinates close to the seed's scenic area 1; the dialog must show
        // that area's name.
        controllerOf(main).onLocationChanged(location(0, 39.7740, 116.3440));
        assertTrue(TestSupport.waitFor(() -> shownName() != null));
        assertEquals("团河行宫", shownName());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());   // the chain waits for the dialog

        // The look button closes the dialog and opens ScenicDetailAct with scenic_id 1, and only
        // then does the chain go on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.recommend_dialog_look).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenicDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("scenic_id", -1));
        assertNull(shownName());
        // versionCode 1 on the server: no update dialog.
        assertTrue(TestSupport.waitFor(() -> asksForBluetooth(main)));
        // The latest dialog is still the dismissed recommendation, so no other dialog was created
        // in between.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void noFixOrNothingNearbyGoesOnWithoutDialog() throws Exception {
        // One fix with a non-zero error code and one valid fix far from every area: both must skip
        // the dialog and still reach the Bluetooth request.
        for (AMapLocation fix : new AMapLocation[]{location(12, 0, 0), location(0, 39.0, 115.0)}) {
            MainAct main = start().get();
            controllerOf(main).onLocationChanged(fix);
            assertTrue(TestSupport.waitFor(() -> asksForBluetooth(main)));
            assertNull(shownName());
            // Stops the singleton before the loop builds the next MainAct.
            SpotRecommendController.getInstance().stopRecommend();
        }
    }

    private static ActivityController<MainAct> start() {
        // BLE is declared present on each run so the test can expect the Bluetooth enable request
        // at the end of the chain.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        TestSupport.server();
        return Robolectric.buildActivity(MainAct.class, new Intent(RuntimeEnvironment.getApplication(),
                MainAct.class)).setup();
    }

    /** Whether the activity asked to turn Bluetooth on (other starts skipped). */
    private static boolean asksForBluetooth(MainAct main) {
        ShadowActivity.IntentForResult started;
        // Drains the for-result queue, so other starts queued earlier do not hide the Bluetooth
        // request; drained intents are gone for any later check.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction())
                    && started.requestCode == SpotRecommendController.REQUEST_ENABLE_BT) {
                return true;
            }
        }
        return false;
    }

    private static AMapLocation location(int errorCode, double lat, double lng) {
        AMapLocation location = new AMapLocation("gps");
        // The error code decides whether the fix counts; the second test passes 12 for a failed
        // fix.
        location.setErrorCode(errorCode);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** The name in the recommendation on screen, or null. */
    private static String shownName() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // isShowing is checked too, because the latest dialog is still returned after it has been
        // dismissed.
        return dialog instanceof RecommendDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.recommend_dialog_name)).getText().toString() : null;
    }

    private static ScenicRecommendController controllerOf(MainAct main) throws Exception {
        // MainAct has no getter for the controller, so it is read by reflection; renaming the
        // field breaks this only at run time.
        Field field = MainAct.class.getDeclaredField("scenicRecommend");
        field.setAccessible(true);
        return (ScenicRecommendController) field.get(main);
    }
}
