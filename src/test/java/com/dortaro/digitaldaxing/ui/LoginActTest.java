/*
 * Tests the login screen against the test server. Each test opens a fresh screen, and logout
 * clears the stored user afterwards so a login cannot leak into another test. RequestCode enters a
 * number, taps get-code and waits for the button to disable. The tests follow the 30-second
 * countdown, log in with the code the server last issued for the number, and check that empty,
 * malformed and wrong input is refused with a toast.
 */
package com.dortaro.digitaldaxing.ui;

import android.widget.Button;
import android.widget.EditText;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.utils.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActTest {
    private LoginAct act;
    private EditText phone;
    private EditText code;
    private Button getCode;

    @Before
    public void open() {
        TestSupport.server();
        act = Robolectric.buildActivity(LoginAct.class).setup().get();
        phone = act.findViewById(R.id.login_phone);
        code = act.findViewById(R.id.login_code);
        getCode = act.findViewById(R.id.login_get_code);
    }

    @After
    public void logout() {
        // Runs even when a test fails, so a stored login never carries into the next test.
        UserInfoManager.onUserLogout();
    }

    private String click(int id) throws Exception {
        act.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    private void requestCode(String number) throws Exception {
        phone.setText(number);
        click(R.id.login_get_code);
        // The get-code button disabling marks the start of the countdown.
        assertTrue(TestSupport.waitFor(() -> !getCode.isEnabled()));
    }

    @Test
    public void smsCodeAfterA30SecondCountdownLogsInAndCloses() throws Exception {
        requestCode("13800000701");
        assertEquals("30秒", getCode.getText().toString());
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // One second of looper time moves the label from 30 to 29.
        TestSupport.idleFor(1000);
        assertEquals("29秒", getCode.getText().toString());
        // Ticks a second apart (the looper's clock adds a few ms a tick): counting at 28 s, done by 31 s.
        TestSupport.idleFor(27000);
        assertFalse(getCode.isEnabled());
        // After 28 s the drift leaves 1 to 3 seconds on the label, so a range is asserted.
        assertTrue(getCode.getText().toString().matches("[1-3]秒"));
        // 31 s in total is past the 30 s countdown, so the label resets and the button enables
        // again.
        TestSupport.idleFor(3000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        // Uses the code the server recorded for this number, which lets the login succeed.
        code.setText(TestSupport.SERVER.lastCode("13800000701"));
        click(R.id.login_btn);
        assertTrue(TestSupport.waitFor(act::isFinishing));
        assertTrue(UserInfoManager.isLogin());
        assertEquals("13800000701", UserInfoManager.getPhone());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneAndCodeAreChecked() throws Exception {
        assertEquals("请输入手机号", click(R.id.login_get_code));
        // 16x, 12x and 10-digit numbers fail the app's own check, and no code is sent.
        for (String bad : new String[]{"16600000703", "12800000703", "1380000070"}) {
            phone.setText(bad);
            assertEquals("手机号格式不正确，请重新输入", click(R.id.login_get_code));
            // A null lastCode shows the server never got a send for the rejected number.
            assertNull(TestSupport.SERVER.lastCode(bad));
        }
        assertTrue(getCode.isEnabled());
        phone.setText("");
        // Login checks the phone before anything else too.
        assertEquals("请输入手机号", click(R.id.login_btn));

        requestCode("14700000704");
        assertEquals("请输入验证码", click(R.id.login_btn));
        // Chooses a six-digit code that differs from the real one, whichever the server issued.
        code.setText(TestSupport.SERVER.lastCode("14700000704").equals("000000") ? "111111" : "000000");
        click(R.id.login_btn);
        // The wrong code must be refused by the server's answer, so the test waits for that toast.
        assertTrue(TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(act.isFinishing());
        assertFalse(UserInfoManager.isLogin());
    }
}
