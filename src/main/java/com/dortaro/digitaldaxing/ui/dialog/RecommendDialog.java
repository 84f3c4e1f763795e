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
import com.dortaro.digitaldaxing.ui.ScenicDetailAct;
import com.dortaro.digitaldaxing.ui.SpotDetailAct;
import com.dortaro.digitaldaxing.utils.DisplayUtils;

public class RecommendDialog extends Dialog implements View.OnClickListener {

    /**
     * Values callers pass as the type argument; onClick picks the detail page by comparing against
     * them.
     */
    public static final String TYPE_SCENIC = "TYPE_SCENIC";
    public static final String TYPE_SPOT = "TYPE_SPOT";

    private Activity activity;
    private String name;
    private int id;
    private String type;

    private RecommendDialog(@NonNull Activity context, String name, int id, String type) {
        super(context, R.style.NormalDimDialog);
        this.activity = context;
        this.name = name;
        this.id = id;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Narrower than the other dialogs: 144 pixels are taken off, so 1080 becomes 936.
            lp.width = DisplayUtils.getScreenWidth(getContext()) - 144;
            window.setAttributes(lp);
        }

        TextView nameTv = (TextView) findViewById(R.id.recommend_dialog_name);
        nameTv.setText(this.name);
        findViewById(R.id.recommend_dialog_close).setOnClickListener(this);
        findViewById(R.id.recommend_dialog_look).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recommend_dialog_close) {
            dismiss();
        } else if (v.getId() == R.id.recommend_dialog_look) {
            dismiss();
            // type must not be null, since equals is called on it; a string matching neither
            // constant only dismisses.
            if (this.type.equals(TYPE_SCENIC)) {
                ScenicDetailAct.startSelf(this.activity, this.id);
            } else if (this.type.equals(TYPE_SPOT)) {
                SpotDetailAct.startSelf(this.activity, this.id);
            }
        }
    }

    public static Dialog showDialog(Activity context, String name, int id, String type) {
        Dialog dialog = new RecommendDialog(context, name, id, type);
        dialog.show();
        return dialog;
    }
}
