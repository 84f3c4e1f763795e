/*
 * Collects feedback text, selected pictures and a contact entry, and submits them in one request.
 * onClick reads and trims the fields and checkForm requires both the text and the contact.
 * CommonApi.feedback then starts the upload with SubmitRH as its callback, and a successful submit
 * closes the screen. Picture-picker results reach PictureSelectGridView through onActivityResult.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.view.PictureSelectGridView;
import com.loopj.android.http.RequestHandle;

import java.io.FileNotFoundException;
import java.util.List;

public class FeedBackAct extends AbsTitleActivity implements View.OnClickListener {

    private EditText suggestEt;
    private PictureSelectGridView gridView;
    private EditText contactEt;

    private RequestHandle requestHandle;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        useNormalTitleBarStyle("意见反馈");

        suggestEt = (EditText) findViewById(R.id.feedback_content);
        gridView = (PictureSelectGridView) findViewById(R.id.feedback_pics);
        contactEt = (EditText) findViewById(R.id.feedback_contact);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grid handles the results of its own picture picker.
        gridView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        String suggest = suggestEt.getText().toString().trim();
        String contact = contactEt.getText().toString().trim();
        // Pictures are optional; checkForm does not look at them.
        List<String> picPaths = gridView.getPictures();

        // The fields were trimmed first, so input made only of whitespace counts as empty.
        if (checkForm(suggest, contact)) {
            try {
                // Throws FileNotFoundException when a selected picture is missing; in that case no
                // handle is kept and the user is told.
                requestHandle = CommonApi.feedback(suggest, contact, picPaths, new SubmitRH());
            } catch (FileNotFoundException ex) {
                requestHandle = null;
                ex.printStackTrace();
                showToast("照片不存在");
            }
        }
    }

    /**
     * Checks in order and shows a toast only for the first problem: empty feedback first, then
     * empty contact.
     */
    private boolean checkForm(String suggest, String contact) {
        boolean ret = false;
        if (TextUtils.isEmpty(suggest)) {
            showToast("请填写反馈内容");
        } else if (TextUtils.isEmpty(contact)) {
            showToast("请填写联系方式");
        } else {
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an upload that is still running when the screen closes; onFinish clears the
        // handle once the upload ends.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    private class SubmitRH extends ResponseHandler<Void> {

        @Override
        public void onStart() {
            // The dialog is created on the first submit and reused on later ones.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.show(FeedBackAct.this, true);
            } else {
                loadingDialog.show();
            }
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onSuccess(Void result) {
            showToast("感谢您的意见反馈，我们将及时跟进问题");
            // Closes the screen after thanking the user.
            finish();
        }

        @Override
        public void onFinish() {
            requestHandle = null;
            // Relies on onStart having already created the dialog.
            loadingDialog.dismiss();
        }
    }

}
