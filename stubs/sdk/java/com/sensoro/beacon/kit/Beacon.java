// Stand-in for the Sensoro beacon SDK class com.sensoro.beacon.kit.Beacon (not served by any registry).
package com.sensoro.beacon.kit;

/**
 * A beacon seen by the scan, known by its serial number.
 */
public class Beacon {
    private final String serialNumber;

    Beacon(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
