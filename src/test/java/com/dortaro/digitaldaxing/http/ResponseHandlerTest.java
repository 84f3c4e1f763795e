/*
 * Sends real requests to the local BackendServer to check how ResponseHandler sorts outcomes. A
 * code-0 envelope reaches onSuccess as typed beans. A non-zero business code, an HTTP error
 * status, a refused connection and a body that is not the JSON envelope each reach onFailure with
 * status, code and message. tabsFrom points the server property elsewhere for a single request and
 * restores it.
 */
package com.dortaro.digitaldaxing.http;

import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.bean.TuanheTabBean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    @Test
    public void codeZeroIsTypedSuccessOtherCodesAndHttpNetworkOrBodyErrorsAreFailures() throws Exception {
        String base = TestSupport.server().baseUrl();
        Recorder tabs = tabsFrom(base);
        assertEquals("success", tabs.outcome);
        assertEquals("湖区", tabs.tabs.get(1).typeName);
        Recorder spot = new Recorder();
        ScenicAreaApi.spotDetail(999, spot);
        assertTrue(TestSupport.waitFor(() -> spot.outcome != null));
        // A business error still comes with HTTP 200, carrying the server's code 102 and its
        // message.
        assertEquals("failure 200 102 景点不存在", spot.outcome);

        assertEquals("failure 404 -1 服务器错误(404)", tabsFrom(base + "/missing").outcome);
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port nothing listens on, so the
        // connection fails and the status is 0.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("failure 0 -1 网络连接失败，请检查网络", tabsFrom("http://localhost:" + closedPort).outcome);
        // An HTML page where the JSON envelope should be.
        assertEquals("failure 200 -1 数据解析失败", tabsFrom(base + "/page/about?path=").outcome);
    }

    /** The tabs, with the server setting pointed at the given address. */
    private static Recorder tabsFrom(String server) throws Exception {
        String old = System.getProperty("digitaldaxing.server");
        Recorder recorder = new Recorder();
        System.setProperty("digitaldaxing.server", server);
        try {
            ScenicAreaApi.tuanheTabs(recorder);
        } finally {
            // Restored before the wait; the assertions rely on the request having taken its
            // address when tuanheTabs returned.
            System.setProperty("digitaldaxing.server", old);
        }
        assertTrue(TestSupport.waitFor(() -> recorder.outcome != null));
        return recorder;
    }

    /**
     * Turns each outcome into one comparable line; waitFor polls until outcome is no longer null.
     */
    private static class Recorder extends ResponseHandler<List<TuanheTabBean>> {
        String outcome;
        List<TuanheTabBean> tabs;

        @Override
        public void onSuccess(List<TuanheTabBean> result) {
            tabs = result;
            outcome = "success";
        }

        @Override
        public void onFailure(int statusCode, int errorCode, String errorMsg) {
            outcome = "failure " + statusCode + " " + errorCode + " " + errorMsg;
        }
    }
}
