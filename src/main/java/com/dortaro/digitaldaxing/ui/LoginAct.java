/*
 * Logs a user in with a phone number and a one-time code sent by the server. Tapping the get-code
 * button checks the number and requests a code. On success the button is disabled, and a handler
 * message that reschedules itself counts down the seconds until it can be used again. Tapping
 * login sends the number and code; on success it hands the returned user to UserInfoManager and
 * closes the screen. Each request keeps its RequestHandle until its onFinish runs, so onDestroy
 * can cancel whichever one is still running, and both requests share one loading dialog.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.UserBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.UserApi;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.loopj.android.http.RequestHandle;

public class LoginAct extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private static final int MSG_GET_CODE_COUNT_DOWN = 666;
    /**
     * Seconds the get-code button stays disabled after a code is sent.
     */
    private static final int GET_CODE_TIME_INTERVAL = 30;

    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeBtn;
    private Handler handler;
    /**
     * Seconds left in the current countdown, as shown on the button; it only has meaning while the
     * countdown message chain is running.
     */
    private int countDown;
    private LoadingDialog loadingDialog;
    private RequestHandle getCodeRequestHandle;
    private RequestHandle loginRequestHandle;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEt = (EditText) findViewById(R.id.login_phone);
        codeEt = (EditText) findViewById(R.id.login_code);
        getCodeBtn = (Button) findViewById(R.id.login_get_code);
        getCodeBtn.setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_cancel).setOnClickListener(this);
        handler = new Handler(this);
        loadingDialog = new LoadingDialog(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.login_get_code) {
            getCode();
        } else if (view.getId() == R.id.login_btn) {
            login();
        } else if (view.getId() == R.id.login_cancel) {
            finish();
        }
    }

    private void getCode() {
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else {
            // Accepts exactly 11 digits that start with 1 and have 3, 4, 5, 7 or 8 as the second
            // digit; an 11-digit number starting 13 passes, while one starting 12 or one with only
            // 10 digits fails.
            if (!phone.matches("^1[34578]\\d{9}$")) {
                showToast("手机号格式不正确，请重新输入");
            } else {
                getCodeRequestHandle = UserApi.getCode(phone, new GetCodeRH());
            }
        }
    }

    /**
     * Checks only that both fields are non-empty; the phone format is checked only when a code is
     * requested.
     */
    private void login() {
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else {
            String code = codeEt.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
            } else {
                loginRequestHandle = UserApi.login(phone, code, new LoginRH());
            }
        }
    }

    public boolean handleMessage(Message message) {
        boolean handle = true;
        if (isFinishing() && message.what != MSG_GET_CODE_COUNT_DOWN) {
            handle = false;
        } else {
            // Each message either ends the countdown or decrements it and reschedules itself.
            // Starting from 30, the button shows 29 after one second and 1 after 29 seconds; the
            // message at 30 seconds finds countDown at 1 and restores the button.
            if (countDown == 1) {
                getCodeBtn.setText("获取验证码");
                getCodeBtn.setEnabled(true);
            } else {
                countDown--;
                getCodeBtn.setText(countDown + "秒");
                handler.sendEmptyMessageDelayed(MSG_GET_CODE_COUNT_DOWN, 1000);
            }
        }
        return handle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain first, then cancels any request still in flight; a handle is
        // already null once its onFinish has run.
        handler.removeCallbacksAndMessages(null);
        if (getCodeRequestHandle != null) {
            getCodeRequestHandle.cancel(true);
        }
        if (loginRequestHandle != null) {
            loginRequestHandle.cancel(true);
        }
    }

    private class GetCodeRH extends ResponseHandler<Void> {
        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int errorCode, String errorMsg) {
            showToast(errorMsg);
        }

        @Override
        public void onSuccess(Void aVoid) {
            // The button is disabled first so no second code can be requested during the
            // countdown, and the first tick fires one second later.
            getCodeBtn.setEnabled(false);
            countDown = GET_CODE_TIME_INTERVAL;
            getCodeBtn.setText(countDown + "秒");
            handler.sendEmptyMessageDelayed(MSG_GET_CODE_COUNT_DOWN, 1000);
            showToast("验证码发送成功");
        }

        @Override
        public void onFinish() {
            // Clearing the handle marks the request as done, so onDestroy only cancels a request
            // that is still running.
            getCodeRequestHandle = null;
            loadingDialog.dismiss();
        }
    }

    private class LoginRH extends ResponseHandler<UserBean> {
        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int errorCode, String errorMsg) {
            showToast(errorMsg);
        }

        @Override
        public void onSuccess(UserBean userBean) {
            // The user is stored through UserInfoManager before the screen closes.
            UserInfoManager.onUserLogin(userBean);
            showToast("登录成功");
            finish();
        }

        @Override
        public void onFinish() {
            loginRequestHandle = null;
            loadingDialog.dismiss();
        }
    }

}
