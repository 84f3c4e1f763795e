/*
 * Exercises the static beacon store. It must start empty, take a whole list in one call, answer
 * lookups by serial number, and replace rather than merge on the next update. The last step passes
 * a list whose second element is null: the NullPointerException must escape to the caller, and the
 * earlier contents must survive it.
 */
package com.dortaro.digitaldaxing.utils;

import com.dortaro.digitaldaxing.bean.IBeaconBean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IBeaconManagerTest {
    @Test
    public void replacesAllInOneTransactionAndLooksUpBySerialNumber() {
        assertFalse(IBeaconManager.hasIBeacon());
        assertTrue(IBeaconManager.updateIBeacon(Arrays.asList(beacon("A1", 1, "宫门"), beacon("B2", 3, "翠润轩"))));
        assertTrue(IBeaconManager.hasIBeacon());
        IBeaconBean found = IBeaconManager.getIBeaconBySn("B2");
        // Joining sn, spId and spotName checks all three in one assertion and shows them together
        // if it fails.
        assertEquals("B2 3 翠润轩", found.sn + " " + found.spId + " " + found.spotName);
        assertNull(IBeaconManager.getIBeaconBySn("C3"));

        assertTrue(IBeaconManager.updateIBeacon(Arrays.asList(beacon("C3", 5, "漪鉴轩"))));
        // A1 came from the first list, so its absence shows that an update drops every earlier row
        // before inserting.
        assertNull(IBeaconManager.getIBeaconBySn("A1"));
        assertEquals(5, IBeaconManager.getIBeaconBySn("C3").spId);

        // A list that breaks half way leaves the stored beacons as they were.
        assertThrows(NullPointerException.class,
                () -> IBeaconManager.updateIBeacon(Arrays.asList(beacon("D4", 6, "麋鹿苑"), null)));
        assertNull(IBeaconManager.getIBeaconBySn("D4"));
        assertEquals("漪鉴轩", IBeaconManager.getIBeaconBySn("C3").spotName);
    }

    private static IBeaconBean beacon(String sn, int spotId, String spotName) {
        IBeaconBean beacon = new IBeaconBean();
        beacon.sn = sn;
        beacon.spId = spotId;
        beacon.spotName = spotName;
        return beacon;
    }
}
