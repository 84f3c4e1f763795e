/*
 * Acts as a click listener that collects or uncollects one item, given by target id and type,
 * through CommonApi. Logged-out users are sent to login instead. Each response updates
 * collectedStatus, shows a toast and sends a local broadcast carrying the type and target, which
 * lets screens such as the scenic detail page refresh their icons. A loading dialog covers each
 * request from start to finish. The host calls onDestroy to cancel a request still running.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.CollectConstant;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.loopj.android.http.RequestHandle;

public class CollectController implements View.OnClickListener {

    private Context context;
    private int targetId;
    /**
     * Decides which request the next click sends; setCollectedStatus lets hosts correct it from
     * outside.
     */
    private int collectedStatus; //0表未收藏，1表已收藏
    private int type;
    private LoadingDialog loadingDialog;
    private RequestHandle requestHandle;

    /**
     * @param collectedStatus 当前是否收藏，1表已收藏，0表未收藏
     */
    public CollectController(Context context, int targetId, int type, int collectedStatus) {
        this.context = context;
        this.targetId = targetId;
        this.type = type;
        this.collectedStatus = collectedStatus;
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public void onClick(View v) {
        // The current state picks the call: COLLECTED sends a cancel request, anything else sends
        // a collect request.
        if (!UserInfoManager.isLogin()) {
            UserInfoManager.gotoLogin(context);
        } else if (collectedStatus == CollectConstant.COLLECTED) {
            requestHandle = CommonApi.cancelCollect(targetId, type, new CancelCollectRH());
        } else {
            requestHandle = CommonApi.collect(targetId, type, new CollectRH());
        }
    }

    public int getCollectedStatus() {
        return collectedStatus;
    }

    public void setCollectedStatus(int collectedStatus) {
        this.collectedStatus = collectedStatus;
    }

    private class CollectRH extends ResponseHandler<Void> {

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int code, int errorStatus, String errorMsg) {
            // A failure with HTTP 200 and error status 103 is treated the same as success, so the
            // state, broadcast and toast match onSuccess.
            if (code == 200 && errorStatus == 103) {
                collectedStatus = CollectConstant.COLLECTED;
                sendCollectBroadcast();
                showToast("收藏成功");
            } else {
                showToast(errorMsg);
            }
        }

        @Override
        public void onSuccess(Void result) {
            collectedStatus = CollectConstant.COLLECTED;
            sendCollectBroadcast();
            showToast("收藏成功");
        }

        @Override
        public void onFinish() {
            // Clearing the handle here means onDestroy only cancels requests that are still
            // running.
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }

    private class CancelCollectRH extends ResponseHandler<Void> {

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int code, int errorStatus, String errorMsg) {
            if (code == 200 && errorStatus == 103) {
                // Same 200/103 rule as the collect handler, applied to cancelling.
                collectedStatus = CollectConstant.NOT_COLLECTED;
                sendCancelCollectBroadcast();
                showToast("取消收藏成功");
            } else {
                showToast(errorMsg);
            }
        }

        @Override
        public void onSuccess(Void result) {
            collectedStatus = CollectConstant.NOT_COLLECTED;
            sendCancelCollectBroadcast();
            showToast("取消收藏成功");
        }

        @Override
        public void onFinish() {
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }

    /**
     * The receivers filter on these two extras, so type and targetId must match what they compare
     * against.
     */
    private void sendCollectBroadcast() {
        Intent intent = new Intent(CollectConstant.ACTION_COLLECT);
        intent.putExtra(CollectConstant.EXTRA_TYPE, type);
        intent.putExtra(CollectConstant.EXTRA_TARGET, targetId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendCancelCollectBroadcast() {
        Intent intent = new Intent(CollectConstant.ACTION_CANCEL_COLLECT);
        intent.putExtra(CollectConstant.EXTRA_TYPE, type);
        intent.putExtra(CollectConstant.EXTRA_TARGET, targetId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Only a request still running is cancelled; the loading dialog is left as it is.
     */
    public void onDestroy() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }
}
