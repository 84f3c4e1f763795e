// Stand-in for the Sensoro beacon SDK class com.sensoro.beacon.kit.Logger (not served by any registry).
package com.sensoro.beacon.kit;

import android.util.Log;

/**
 * Switch for the beacon manager's log.
 */
public class Logger {
    private static boolean enable = true;

    public static void setEnable(boolean enable) {
        Logger.enable = enable;
    }

    static void d(String msg) {
        if (enable) {
            Log.d("SensoroBeacon", msg);
        }
    }
}
