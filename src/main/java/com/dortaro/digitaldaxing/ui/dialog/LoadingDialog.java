/*
 * Loading dialog that a touch outside never closes. The back key can close it only when cancelable
 * is true, which the one-argument constructor sets.
 */
package com.dortaro.digitaldaxing.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dortaro.digitaldaxing.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.NormalDimDialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds and shows the dialog in one step and returns it so the caller can dismiss it later.
     */
    public static LoadingDialog show(Context context, boolean cancelable) {
        LoadingDialog loadingDialog = new LoadingDialog(context, cancelable);
        loadingDialog.show();
        return loadingDialog;
    }
}
