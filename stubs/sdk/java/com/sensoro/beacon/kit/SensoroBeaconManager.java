// Stand-in for the Sensoro beacon SDK class com.sensoro.beacon.kit.SensoroBeaconManager (not served by any registry).
package com.sensoro.beacon.kit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Beacon scan manager. The stand-in has no radio: a beacon comes into range through
 * sightBeacon and leaves through loseBeacon, and while the scan is started the listener hears of
 * it on the main thread (onNewBeacon the first time, onUpdateBeacon while it stays in range).
 * Start and stop are called on the main thread.
 */
public class SensoroBeaconManager {
    private static SensoroBeaconManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> inRange = new HashSet<>();
    private BeaconManagerListener listener;
    private boolean started;

    private SensoroBeaconManager(Context context) {
        this.context = context;
    }

    public static synchronized SensoroBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new SensoroBeaconManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isBLESuppotred() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    public void setBeaconManagerListener(BeaconManagerListener listener) {
        this.listener = listener;
    }

    public void startService() {
        started = true;
        com.android.scanner.Logger.d("scan started");
    }

    public void stopService() {
        started = false;
        inRange.clear();
        com.android.scanner.Logger.d("scan stopped");
    }

    /**
     * The scan sees the beacon with this serial number (ignored while the scan is stopped).
     */
    public void sightBeacon(final String serialNumber) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                Beacon beacon = new Beacon(serialNumber);
                Logger.d("sighted " + serialNumber);
                if (inRange.add(serialNumber)) {
                    if (listener != null) {
                        listener.onNewBeacon(beacon);
                    }
                } else if (listener != null) {
                    ArrayList<Beacon> beacons = new ArrayList<>();
                    beacons.add(beacon);
                    listener.onUpdateBeacon(beacons);
                }
            }
        });
    }

    /**
     * The beacon with this serial number has left the range of the scan.
     */
    public void loseBeacon(final String serialNumber) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (started && inRange.remove(serialNumber)) {
                    Logger.d("gone " + serialNumber);
                    if (listener != null) {
                        listener.onGoneBeacon(new Beacon(serialNumber));
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
