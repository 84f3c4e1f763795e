/*
 * Drives map resource unpacking into Config.TUANHE_MAP_DIR through a first unpack, a call that
 * needs no work, and an unpack repeated after the directory looks stale. initRes reports through a
 * callback that the test collects into a list. The test polls that list with TestSupport.waitFor,
 * because the result can arrive after initRes returns. needInitRes must say true before each
 * unpack and false once one has finished.
 */
package com.dortaro.digitaldaxing.utils;

import android.app.Application;

import com.dortaro.digitaldaxing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TuanheMapManagerTest {
    @Test
    public void unpacksOnceAndAgainWhenTheDirWasModifiedAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TuanheMapManager manager = TuanheMapManager.getInstance();
        File dir = new File(Config.TUANHE_MAP_DIR);
        assertTrue(TuanheMapManager.needInitRes(app));

        // A second caller while the unpacking runs is told with the first.
        List<Boolean> results = new ArrayList<>();
        manager.initRes(app, results::add);
        // This second call arrives while the first unpack may still be running. Both callbacks
        // must still receive true, so results ends as [true, true].
        manager.initRes(app, results::add);
        assertTrue(TestSupport.waitFor(() -> results.size() == 2));
        assertEquals("[true, true]", results.toString());
        assertTrue(new File(dir, "index.html").isFile());
        // No map.zip may remain in Config.APP_FILE_DIR after the unpack.
        assertFalse(new File(Config.APP_FILE_DIR, "map.zip").exists());
        assertFalse(TuanheMapManager.needInitRes(app));

        manager.initRes(app, results::add);
        // No waiting here: the third callback must have fired before initRes returned.
        assertEquals(3, results.size());   // answered at once, nothing unpacked

        File stale = new File(dir, "stale.txt");
        assertTrue(stale.createNewFile());
        // Setting the directory's time one minute ahead (60000 ms) is what makes needInitRes
        // report true again.
        assertTrue(dir.setLastModified(System.currentTimeMillis() + 60000));
        assertTrue(TuanheMapManager.needInitRes(app));
        manager.initRes(app, results::add);
        assertTrue(TestSupport.waitFor(() -> results.size() == 4));
        assertTrue(results.get(3));
        // The rerun must clear the directory first, so the extra file is gone while index.html is
        // back.
        assertFalse(stale.exists());
        assertTrue(new File(dir, "index.html").isFile());
    }
}
