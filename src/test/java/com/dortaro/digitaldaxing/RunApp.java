package com.dortaro.digitaldaxing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dortaro.digitaldaxing.ui.LaunchAct;
import com.dortaro.digitaldaxing.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here, against the backend stand-in on a free
 * local port, from its launcher LaunchAct into MainAct, and prints what each screen shows. Not a
 * test (it asserts nothing); run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        TestSupport.server();
        // The phone this runs on has Bluetooth LE, switched off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity launch = Robolectric.buildActivity(LaunchAct.class).setup().get();
        settle(3000);
        print(launch);
        // The user taps the splash, then agrees to turn Bluetooth on.
        launch.findViewById(R.id.launch_bg).performClick();
        settle(3000);
        ShadowActivity shadow = shadowOf(launch);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request != null) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        }
        Intent next = shadow.getNextStartedActivity();
        System.out.println("LaunchAct opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next != null && MainAct.class.getName().equals(next.getComponent().getClassName())) {
            Activity main = Robolectric.buildActivity(MainAct.class, next).setup().get();
            settle(3000);
            print(main);
        }
    }

    /** Runs the main looper for about the given time, letting requests and background work end. */
    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(TestSupport.texts(activity.getWindow().getDecorView()).replaceAll("(?m)^", "  "));
    }
}
