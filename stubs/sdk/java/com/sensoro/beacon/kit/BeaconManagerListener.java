// Stand-in for the Sensoro beacon SDK interface com.sensoro.beacon.kit.BeaconManagerListener (not served by any registry).
package com.sensoro.beacon.kit;

import java.util.ArrayList;

/**
 * Scan events; SensoroBeaconManager calls these on the main thread.
 */
public interface BeaconManagerListener {
    void onNewBeacon(Beacon beacon);

    void onGoneBeacon(Beacon beacon);

    void onUpdateBeacon(ArrayList<Beacon> beacons);
}
