/*
 * Runs VersionUpdateController against live HTTP servers and counts in completed how often its
 * listener fires. checkAt sets the digitaldaxing.server property only around constructing the
 * controller and calling checkUpdate, then puts the old value back. An up-to-date answer and an
 * unreachable server must each complete once and show no dialog. A newer version must show a
 * dialog: an optional one can be put off with its negative button, while a forced one hides that
 * button, and its positive button opens the download url.
 */
package com.dortaro.digitaldaxing.utils;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.MainAct;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.net.*;
import java.nio.charset.StandardCharsets;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateControllerTest {
    private MainAct main;
    /**
     * A one-element array so that the listener lambda in checkAt can change the count. It is never
     * reset between checks, so the expected values add up within a test: 1, then 2.
     */
    private final int[] completed = new int[1];

    @Before
    public void setUp() {
        TestSupport.server();
        main = Robolectric.buildActivity(MainAct.class, new Intent(RuntimeEnvironment.getApplication(),
                MainAct.class)).setup().get();
    }

    @Test
    public void upToDateOrFailedCheckGoesOnWithoutDialog() throws Exception {
        // The shared TestSupport server must produce one listener call and no dialog.
        checkAt(TestSupport.SERVER.baseUrl());
        assertTrue(TestSupport.waitFor(() -> completed[0] == 1));
        int closedPort;
        // Binding port 0 lets the OS pick a free port, and closing the socket at once leaves
        // nothing listening there. The next check therefore fails to connect and must still call
        // the listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        checkAt("http://localhost:" + closedPort);
        assertTrue(TestSupport.waitFor(() -> completed[0] == 2));
        // Neither the up-to-date answer nor the failed connection may leave any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The seed's server is at versionCode 1, so a newer one answers from a one-route server here. */
    @Test
    public void newerVersionAsksAndForcedOneCannotBePutOff() throws Exception {
        HttpServer newer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An array so that the handler lambda reads the current value on each request: 0 asks for
        // an optional update, 1 for a forced one.
        int[] compel = {0};
        newer.createContext("/api/version", exchange -> {
            byte[] body = ("{\"code\":0,\"data\":{\"versionCode\":2,\"compel\":" + compel[0]
                    + ",\"url\":\"http://example.org/app.apk\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        newer.start();
        try {
            String url = "http://localhost:" + newer.getAddress().getPort();
            checkAt(url);
            assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(optional).isCancelable());
            // While the optional dialog waits for an answer, the listener must not have fired yet.
            assertEquals(0, completed[0]);
            optional.getButton(BUTTON_NEGATIVE).performClick();
            TestSupport.idleFor(100);
            assertFalse(optional.isShowing());
            assertEquals(1, completed[0]);

            compel[0] = 1;
            checkAt(url);
            // The latest dialog is still the dismissed optional one until the second check shows
            // its own, so the test waits for a different instance.
            assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != optional));
            AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(forced).isCancelable());
            // The forced dialog cannot be cancelled and has no visible way to put the update off.
            assertEquals(View.GONE, forced.getButton(BUTTON_NEGATIVE).getVisibility());
            forced.getButton(BUTTON_POSITIVE).performClick();
            TestSupport.idleFor(100);
            Intent download = shadowOf(main).getNextStartedActivity();
            // The positive button must start an ACTION_VIEW intent for the url from the reply, and
            // this also counts as finishing the check, so completed reaches 2.
            assertEquals(Intent.ACTION_VIEW + " http://example.org/app.apk",
                    download.getAction() + " " + download.getDataString());
            assertEquals(2, completed[0]);
        } finally {
            newer.stop(0);
        }
    }

    private void checkAt(String server) {
        String old = System.getProperty("digitaldaxing.server");
        System.setProperty("digitaldaxing.server", server);
        try {
            VersionUpdateController controller = new VersionUpdateController(main);
            controller.setVersionUpdateListener(() -> completed[0]++);
            controller.checkUpdate();
        } finally {
            // Restoring the value in finally keeps this server override out of later checks.
            System.setProperty("digitaldaxing.server", old);
        }
    }
}
