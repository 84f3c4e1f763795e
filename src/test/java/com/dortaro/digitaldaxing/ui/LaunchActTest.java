/*
 * Walks the launch screen. Bluetooth LE is reported present and the server is up, and the test
 * waits until tab and beacon data are stored. The background stays disabled until about 2.5 s of
 * looper time pass, and then the operation-time view shows. Tapping it must unpack the map
 * (index.html appears in the map directory) and ask to enable Bluetooth; an OK result starts
 * MainAct and finishes the launch screen.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.dortaro.digitaldaxing.Config;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.utils.IBeaconManager;
import com.dortaro.digitaldaxing.utils.TuanheTabsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActTest {

    @Test
    public void storesDataThenTapUnpacksMapAndOpensMainAfterBluetooth() throws Exception {
        // Reports BLE support so the launch flow reaches the Bluetooth enable request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        TestSupport.server();
        LaunchAct launch = Robolectric.buildActivity(LaunchAct.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> TuanheTabsManager.hasTabs() && IBeaconManager.hasIBeacon()));
        View bg = launch.findViewById(R.id.launch_bg);
        assertFalse(bg.isEnabled());
        // Advancing the looper clock by 2.5 s is what turns the background on.
        TestSupport.idleFor(2500);
        assertTrue(bg.isEnabled());
        assertEquals(View.VISIBLE, launch.findViewById(R.id.launch_operation_time).getVisibility());

        bg.performClick();
        ShadowActivity shadow = shadowOf(launch);
        // Peeking leaves the request queued for the get below, and by then the map must already be
        // unpacked.
        assertTrue(TestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        assertTrue(new File(Config.TUANHE_MAP_DIR, "index.html").exists());
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        // The enable request is answered with OK, and only then must MainAct be started.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
