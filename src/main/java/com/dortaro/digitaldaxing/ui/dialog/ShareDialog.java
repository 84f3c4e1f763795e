/*
 * Offers a share target grid in a dimmed dialog and hands the chosen platform, together with the
 * ShareBean given to the static show, to ShareUtils. Each control routes through one onClick;
 * every branch dismisses the dialog first and then either shares to a platform, copies the share
 * content, or does nothing more for the close control. The activity kept at construction is what
 * ShareUtils receives.
 */
package com.dortaro.digitaldaxing.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.utils.DisplayUtils;
import com.dortaro.umeng.ShareBean;
import com.dortaro.umeng.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private ShareBean shareBean;

    private ShareDialog(@NonNull Activity context, ShareBean shareBean) {
        super(context, R.style.NormalDimDialog);
        this.activity = context;
        this.shareBean = shareBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setListener runs, because the findViewById calls there
        // look up views in this content.
        setContentView(R.layout.dialog_share);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 96 pixels narrower than the screen, e.g. 1080 gives 984.
            lp.width = DisplayUtils.getScreenWidth(getContext()) - 96;
            window.setAttributes(lp);
        }

        setListener();
    }

    /**
     * Registers this dialog for all seven controls, so any id added to the layout also needs a
     * case in onClick.
     */
    private void setListener() {
        findViewById(R.id.share_dialog_weibo).setOnClickListener(this);
        findViewById(R.id.share_dialog_wechat_circle).setOnClickListener(this);
        findViewById(R.id.share_dialog_wechat).setOnClickListener(this);
        findViewById(R.id.share_dialog_qq).setOnClickListener(this);
        findViewById(R.id.share_dialog_qzone).setOnClickListener(this);
        findViewById(R.id.share_dialog_copy).setOnClickListener(this);
        findViewById(R.id.share_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each platform case maps one control to one SHARE_MEDIA constant and passes the same
            // shareBean; dismissing first clears the dialog before the share screen appears.
            case R.id.share_dialog_weibo:
                dismiss();
                ShareUtils.shareTo(this.activity, SHARE_MEDIA.SINA, shareBean);
                break;
            case R.id.share_dialog_wechat_circle:
                dismiss();
                ShareUtils.shareTo(this.activity, SHARE_MEDIA.WEIXIN_CIRCLE, shareBean);
                break;
            case R.id.share_dialog_wechat:
                dismiss();
                ShareUtils.shareTo(this.activity, SHARE_MEDIA.WEIXIN, shareBean);
                break;
            case R.id.share_dialog_qq:
                dismiss();
                ShareUtils.shareTo(this.activity, SHARE_MEDIA.QQ, shareBean);
                break;
            case R.id.share_dialog_qzone:
                dismiss();
                ShareUtils.shareTo(this.activity, SHARE_MEDIA.QZONE, shareBean);
                break;
            // The copy control goes through copyShare instead of a platform share.
            case R.id.share_dialog_copy:
                dismiss();
                ShareUtils.copyShare(this.activity, shareBean);
                break;
            case R.id.share_dialog_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Static overload named show taking arguments; the dialog.show() inside resolves to Dialog's
     * no-argument instance method.
     */
    public static Dialog show(Activity context, ShareBean shareBean) {
        Dialog dialog = new ShareDialog(context, shareBean);
        dialog.show();
        return dialog;
    }
}
