/*
 * Checks the static tab store. Tabs come back in the order given, not sorted by id, and each
 * update replaces every earlier tab. A list that fails part way, here through a null element, must
 * leave the last complete set untouched.
 */
package com.dortaro.digitaldaxing.utils;

import com.dortaro.digitaldaxing.bean.TuanheTabBean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TuanheTabsManagerTest {
    @Test
    public void replacesAllInOneTransactionAndKeepsTheOrder() {
        assertFalse(TuanheTabsManager.hasTabs());
        assertTrue(TuanheTabsManager.updateTabs(Arrays.asList(tab(3, "园林区"), tab(1, "宫门区"), tab(2, "湖区"))));
        assertTrue(TuanheTabsManager.hasTabs());
        assertEquals("3 园林区,1 宫门区,2 湖区", stored());

        assertTrue(TuanheTabsManager.updateTabs(Arrays.asList(tab(7, "新区"))));
        assertEquals("7 新区", stored());

        // A list that breaks half way leaves the stored tabs as they were.
        List<TuanheTabBean> broken = new ArrayList<>(Arrays.asList(tab(8, "半途"), null));
        // The exception must reach the caller rather than turn into a false return value.
        assertThrows(NullPointerException.class, () -> TuanheTabsManager.updateTabs(broken));
        assertEquals("7 新区", stored());
    }

    private static String stored() {
        StringBuilder out = new StringBuilder();
        for (TuanheTabBean tab : TuanheTabsManager.getTabs()) {
            // Each tab becomes its id, a space and its typeName, joined by commas with none in
            // front, for example "3 园林区,1 宫门区,2 湖区".
            out.append(out.length() > 0 ? "," : "").append(tab.id).append(' ').append(tab.typeName);
        }
        return out.toString();
    }

    private static TuanheTabBean tab(int id, String name) {
        TuanheTabBean tab = new TuanheTabBean();
        tab.id = id;
        tab.typeName = name;
        return tab;
    }
}
