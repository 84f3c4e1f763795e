/*
 * Checks that a default uncaught-exception handler is already installed when the test starts, and
 * that its report step writes one crash log under Config.CRASH_DIR. The private handlerException
 * is called by reflection on the installed handler with a failure that has a cause. The single
 * file is then read back as UTF-8 and must hold the version line, the stack-trace banner directly
 * followed by the outer exception, and the cause's line.
 */
package com.dortaro.digitaldaxing.utils;

import com.dortaro.digitaldaxing.Config;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** uncaughtException ends the process (System.exit), so the report goes through the handler's own step. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void installedAtStartAndWritesReportUnderCrashDir() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertNotNull(handler);
        // Comparing the enclosing class rather than the class itself means the handler is expected
        // to be a nested, inner or anonymous class declared inside CrashHandler.
        assertEquals(CrashHandler.class, handler.getClass().getEnclosingClass());

        Method report = handler.getClass().getDeclaredMethod("handlerException", Throwable.class);
        report.setAccessible(true);
        report.invoke(handler, new IllegalStateException("outer failure", new RuntimeException("root cause")));

        File[] logs = new File(Config.CRASH_DIR).listFiles();
        assertNotNull(logs);
        // Exactly one file must be present, so any log left in the crash directory by an earlier
        // run would fail this count.
        assertEquals(1, logs.length);
        // The name must be exactly fourteen digits followed by .log.
        assertTrue(logs[0].getName().matches("\\d{14}\\.log"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("versionCode=1\n"));
        assertTrue(text.contains("--------------------Stack Trace Info--------------------\n"
                + "java.lang.IllegalStateException: outer failure"));
        assertTrue(text.contains("java.lang.RuntimeException: root cause"));
    }
}
