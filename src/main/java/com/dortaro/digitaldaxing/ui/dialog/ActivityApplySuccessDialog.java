/*
 * A modal dialog that shows the title, address, time and count of a successful application, and
 * finishes the activity that opened it when its OK button is tapped. Callers go through the static
 * showDialog, since the constructor is private, and the values passed there are held in fields
 * until onCreate writes them into the layout. The user cannot close it with the back key or an
 * outside tap, so OK is the way out.
 */
package com.dortaro.digitaldaxing.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.utils.DisplayUtils;

public class ActivityApplySuccessDialog extends Dialog implements View.OnClickListener {

    private Activity hostActivity;

    private String title;
    private String addr;
    private String time;
    private int number;

    /**
     * Both cancel paths are turned off here, so a tap on OK, which also finishes hostActivity, is
     * the user's only exit.
     */
    private ActivityApplySuccessDialog(@NonNull Activity context, String title, String addr, String time, int number) {
        super(context, R.style.NormalDimDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        hostActivity = context;
        this.title = title;
        this.addr = addr;
        this.time = time;
        this.number = number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_apply_success);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // lp.width is in pixels, so a screen width of 1080 gives a 984-pixel dialog, leaving
            // 48 on each side.
            lp.width = DisplayUtils.getScreenWidth(getContext()) - 96;
            window.setAttributes(lp);
        }

        findViewById(R.id.activity_apply_success_dialog_ok).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.activity_apply_success_dialog_title);
        titleTv.setText(title);
        TextView addrTv = (TextView) findViewById(R.id.activity_apply_success_dialog_addr);
        addrTv.setText(addr);
        TextView timeTv = (TextView) findViewById(R.id.activity_apply_success_dialog_time);
        timeTv.setText(time);
        TextView numTv = (TextView) findViewById(R.id.activity_apply_success_dialog_num);
        // Converted to a String first, because setText(int) would treat the number as a string
        // resource id.
        numTv.setText(String.valueOf(number));
    }

    @Override
    public void onClick(View v) {
        // Dismissing before finishing keeps the dialog's window from staying attached to an
        // activity that is being torn down.
        dismiss();
        hostActivity.finish();
    }

    /**
     * The returned Dialog lets the caller dismiss it from code.
     */
    public static Dialog showDialog(Activity context, String title, String addr, String time, int number) {
        Dialog dialog = new ActivityApplySuccessDialog(context, title, addr, time, number);
        dialog.show();
        return dialog;
    }
}
