// Stand-in for the Sensoro beacon SDK class com.android.scanner.Logger (not served by any registry).
package com.android.scanner;

import android.util.Log;

/**
 * Switch for the Bluetooth scanner's log (used by SensoroBeaconManager when the scan starts or stops).
 */
public class Logger {
    private static boolean enable = true;

    public static void setEnable(boolean enable) {
        Logger.enable = enable;
    }

    public static void d(String msg) {
        if (enable) {
            Log.d("BeaconScanner", msg);
        }
    }
}
