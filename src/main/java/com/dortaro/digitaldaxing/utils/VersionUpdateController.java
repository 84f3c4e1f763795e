/*
 * Asks the server for the latest version and, when its version code is higher than this build's,
 * shows a dialog linking to the download URL. The listener hears checkUpdateComplete when no
 * update exists, when the request fails, or when the dialog is dismissed. onDestroy drops the
 * listener and cancels a pending request, so callbacks arriving afterwards do not reach it.
 */
package com.dortaro.digitaldaxing.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dortaro.digitaldaxing.bean.VersionInfoBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.loopj.android.http.RequestHandle;

public class VersionUpdateController {
    private Activity activity;
    private VersionUpdateListener updateListener;
    /**
     * Non-null while the request is pending; onFinish resets it.
     */
    private RequestHandle requestHandle;

    public VersionUpdateController(Activity activity) {
        this.activity = activity;
    }
    public void checkUpdate() {
        requestHandle = CommonApi.checkUpdate(new ResponseHandler<VersionInfoBean>() {
            @Override
            public void onSuccess(VersionInfoBean result) {
                // 1 is the version code of this build
                if (result.versionCode > 1) {
                    showUpdateDialog(result);
                } else if (updateListener != null) {
                    updateListener.checkUpdateComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMsg) {
                if (updateListener != null) {
                    updateListener.checkUpdateComplete();
                }
            }

            @Override
            public void onFinish() {
                requestHandle = null;
            }
        });
    }

    public void setVersionUpdateListener(VersionUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    private void showUpdateDialog(final VersionInfoBean versionInfoBean) {
        // No dialog is shown for a finishing activity, and in that case no completion callback
        // fires.
        if (activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("版本更新")
                .setMessage("检测到新版，是否现在更新");
        // A compel value of 1 makes the dialog non-cancelable with no "later" button, so the
        // update button is the only way to close it.
        if (versionInfoBean.compel == 1) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("稍后再说", null);
            builder.setCancelable(true);
        }
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starting the view intent can throw, for example when no app can open the URL;
                // the exception is only printed.
                try {
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                    downloadIntent.setData(Uri.parse(versionInfoBean.url));
                    activity.startActivity(downloadIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fires for every dismissal, whether by either button or by cancelling, so the listener
        // hears completion once the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (updateListener != null) {
                    updateListener.checkUpdateComplete();
                }
            }
        });
        builder.show();
    }

    public void onDestroy() {
        this.updateListener = null;
        if (requestHandle != null) {
            // Passing true allows the running request to be interrupted.
            requestHandle.cancel(true);
        }
    }
    public interface VersionUpdateListener {
        void checkUpdateComplete();
    }
}
