/*
 * Robolectric test of SpotRecommendController's queue of beacon sightings: once the beacon table
 * is loaded from the server and Bluetooth is granted, a sighted beacon that maps to a spot is
 * queued and shown in a RecommendDialog, at least fifteen seconds after the one before. Sightings
 * are driven through the beacon kit's SensoroBeaconManager, and the private iBeaconList queue is
 * read by reflection. The test checks that a sighting while MainAct is stopped is dropped, that an
 * unknown beacon and a repeat of the queue's tail or of the shown spot are skipped, and that the
 * dialog's look button opens the spot.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dortaro.digitaldaxing.*;
import com.dortaro.digitaldaxing.bean.IBeaconBean;
import com.dortaro.digitaldaxing.http.*;
import com.dortaro.digitaldaxing.ui.*;
import com.dortaro.digitaldaxing.utils.IBeaconManager;
import com.sensoro.beacon.kit.SensoroBeaconManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One method: controller and scanner are singletons. Seed: beacon F001 spot 1, F002 spot 3, F003 spot 5. */
@RunWith(RobolectricTestRunner.class)
public class SpotRecommendControllerTest {
    @Test
    public void beaconsQueueRepeatsSkippedFifteenSecondsApartThenOpenSpot() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Loads the beacon table into IBeaconManager first; the wait below holds until it has
        // entries.
        ScenicAreaApi.iBeaconList(new ResponseHandler<List<IBeaconBean>>() {
            @Override
            public void onSuccess(List<IBeaconBean> beacons) {
                IBeaconManager.updateIBeacon(beacons);
            }
        });
        assertTrue(TestSupport.waitFor(IBeaconManager::hasIBeacon));

        // MainAct starts it after the update check; Bluetooth is off, so it asks first.
        ActivityController<MainAct> screen = Robolectric.buildActivity(MainAct.class,
                new Intent(app, MainAct.class)).setup();
        MainAct main = screen.get();
        // Called directly as the point where the update check ends and the spot recommendation
        // starts.
        main.checkUpdateComplete();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is switched on before the OK result arrives, so the controller finds it
        // enabled when it reacts.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

        SensoroBeaconManager scanner = SensoroBeaconManager.getInstance(app);
        screen.pause().resume();   // paused only, as behind a dialog-style screen
        screen.pause().stop();
        scanner.sightBeacon("0117C5A3F003");   // in the background: dropped, not kept
        TestSupport.idleFor(0);
        screen.start().resume();
        // Idling past the fifteen-second spacing still shows no dialog, so nothing from the
        // stopped period was kept.
        TestSupport.idleFor(16000);
        assertNull(ShadowDialog.getLatestDialog());

        // start marks when the first dialog appears; the next one must come at least 15000 ms
        // later.
        long start = System.currentTimeMillis();
        scanner.sightBeacon("0117C5A3F001");
        TestSupport.idleFor(0);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("宫门", nameIn(first));
        scanner.sightBeacon("FFFFFFFFFFFF");   // no spot of its own
        scanner.sightBeacon("0117C5A3F002");
        scanner.loseBeacon("0117C5A3F002");
        scanner.sightBeacon("0117C5A3F002");   // same as the queue's tail: skipped
        // Only F002 waits in the queue: FFFFFFFFFFFF matched no spot, and the second F002 equalled
        // the tail even after being lost in between.
        assertEquals(1, queue().size());

        // The spacing is measured on the wall clock, so this waits in real time.
        while (ShadowDialog.getLatestDialog() == first && System.currentTimeMillis() - start < 20000) {
            // The 20000 ms bound ends the loop even if the dialog never changes, and the
            // assertions below then fail.
            TestSupport.idleFor(100);
            Thread.sleep(100);
        }
        assertTrue(System.currentTimeMillis() - start >= 15000);
        Dialog second = ShadowDialog.getLatestDialog();
        // Showing the next spot closes the previous dialog.
        assertFalse(first.isShowing());
        assertEquals("翠润轩", nameIn(second));
        scanner.loseBeacon("0117C5A3F002");
        scanner.sightBeacon("0117C5A3F002");   // same as the one shown, queue empty: skipped
        assertTrue(queue().isEmpty());

        second.findViewById(R.id.recommend_dialog_look).performClick();
        Intent spot = shadowOf(main).getNextStartedActivity();
        assertEquals(SpotDetailAct.class.getName(), spot.getComponent().getClassName());
        // Spot 3 is the spot of beacon F002 in the seed.
        assertEquals(3, spot.getIntExtra("spot_id", -1));
    }

    private static List<?> queue() throws Exception {
        // The queue is private, so it is read by reflection from the singleton instance.
        Field field = SpotRecommendController.class.getDeclaredField("iBeaconList");
        field.setAccessible(true);
        return (List<?>) field.get(SpotRecommendController.getInstance());
    }

    private static String nameIn(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.recommend_dialog_name)).getText().toString();
    }
}
