/*
 * A dimmed notice dialog whose single close control only dismisses it, leaving the caller's screen
 * in place. It is built and shown through the static showDialog, and unlike the apply-success
 * dialog it keeps the default back-key and outside-tap cancelling.
 */
package com.dortaro.digitaldaxing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.utils.DisplayUtils;

public class ActivityFullHouseDialog extends Dialog implements View.OnClickListener {

    private ActivityFullHouseDialog(@NonNull Context context) {
        super(context, R.style.NormalDimDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_full_house);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 96 pixels less than the screen, e.g. 1080 becomes 984.
            lp.width = DisplayUtils.getScreenWidth(getContext()) - 96;
            window.setAttributes(lp);
        }

        findViewById(R.id.activity_full_house_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public static Dialog showDialog(Context context) {
        Dialog dialog = new ActivityFullHouseDialog(context);
        dialog.show();
        return dialog;
    }
}
