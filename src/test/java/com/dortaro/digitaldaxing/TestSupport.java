package com.dortaro.digitaldaxing;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.digitaldaxing.bean.UserBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.UserApi;
import com.dortaro.digitaldaxing.utils.UserInfoManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend stand-in on a free local port (the app's server setting points
 * at it), running the main looper until something happens, a screen's visible texts, and login.
 */
public final class TestSupport {
    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("digitaldaxing.server", SERVER.baseUrl());
    }

    private TestSupport() {
    }

    /** Starts the backend stand-in once and points the app at it; call before the app's requests. */
    public static BackendServer server() {
        return SERVER;
    }

    /** Runs the main looper until the condition holds or 10 s pass; says whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the main looper through the given time of its clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the visible TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Logs the phone in as LoginAct does: asks for a code, reads the SMS, logs in. */
    public static UserBean login(String phone) throws Exception {
        final UserBean[] user = new UserBean[1];
        final boolean[] sent = new boolean[1];
        UserApi.getCode(phone, new ResponseHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                sent[0] = true;
            }
        });
        if (!waitFor(() -> sent[0])) {
            throw new AssertionError("no code sent");
        }
        UserApi.login(phone, SERVER.lastCode(phone), new ResponseHandler<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                user[0] = result;
            }
        });
        if (!waitFor(() -> user[0] != null)) {
            throw new AssertionError("no login");
        }
        UserInfoManager.onUserLogin(user[0]);
        return user[0];
    }
}
