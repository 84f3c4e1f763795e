/*
 * Runs the splash screen. It refreshes the scenic-area tab list and the iBeacon list from the
 * server, and after a fixed delay it lets a tap on the background continue. A tap proceeds only
 * when both data sets are held locally. It may first initialise map resources behind a progress
 * dialog, and then makes sure Bluetooth is on before opening MainAct and finishing. The two
 * response handlers share one loading dialog and decide together when to dismiss it through the
 * two load-end flags, while hasTuanheTabs and hasIBeacons gate both the tap and whether failures
 * are shown.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.IBeaconBean;
import com.dortaro.digitaldaxing.bean.TuanheTabBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.controller.SpotRecommendController;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.IBeaconManager;
import com.dortaro.digitaldaxing.utils.TuanheMapManager;
import com.dortaro.digitaldaxing.utils.TuanheTabsManager;

import java.util.List;

public class LaunchAct extends BaseActivity implements View.OnClickListener, Handler.Callback, TuanheMapManager
        .MapResInitListener {
    /**
     * The only message handled here; it means the 2500 ms splash delay has elapsed.
     */
    private static final int MSG_LAUNCH_COMPLETE = 1;

    private Handler handler;
    private Button operationTimeBtn;
    private ImageView launchBg;
    private ImageView enterHintIv;
    private Dialog initDialog;
    private TuanheMapManager tuanheMapManager;
    private LoadingDialog loadingDialog;
    /**
     * A load-end flag is true while no request of that kind is running, and the shared loading
     * dialog is dismissed only when both flags are true.
     */
    private boolean tuanheTabsLoadEnd;
    private boolean beaconsLoadEnd;
    /**
     * True once that data exists locally, either cached from an earlier run or stored by a
     * successful response here.
     */
    private boolean hasTuanheTabs;
    private boolean hasIBeacons;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        // Starting both flags as true means nothing counts as loading until a handler's onStart
        // clears its own flag.
        tuanheTabsLoadEnd = beaconsLoadEnd = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        operationTimeBtn = (Button) findViewById(R.id.launch_operation_time);
        operationTimeBtn.setOnClickListener(this);
        enterHintIv = (ImageView) findViewById(R.id.launch_enter_hint);
        launchBg = (ImageView) findViewById(R.id.launch_bg);
        launchBg.setOnClickListener(this);
        // The background ignores taps until MSG_LAUNCH_COMPLETE enables it.
        launchBg.setEnabled(false);
        loadingDialog = new LoadingDialog(this, false);
        // These are read before the requests go out, so a cached copy lets the user continue even
        // if the refresh fails, and the handlers then stay quiet about errors.
        hasTuanheTabs = TuanheTabsManager.hasTabs();
        hasIBeacons = IBeaconManager.hasIBeacon();
        ScenicAreaApi.tuanheTabs(new TuanheTabsRH());
        ScenicAreaApi.iBeaconList(new IBeaconRH());
        // After 2.5 seconds handleMessage reveals the entry hint and the operating-time button and
        // enables the background.
        handler.sendEmptyMessageDelayed(MSG_LAUNCH_COMPLETE, 2500);
    }

    public void onClick(View v) {
        if (v == operationTimeBtn) {
            startActivity(new Intent(this, OperateTimeAct.class));
        } else if (v == launchBg) {
            // Entering needs both data sets; otherwise the tap only re-requests whichever one is
            // still missing, and that request shows the loading dialog again.
            if (hasTuanheTabs && hasIBeacons) {
                if (TuanheMapManager.needInitRes(this)) {
                    // The dialog is indeterminate and not cancelable, so the user waits until
                    // initRes reports back through onComplete, which dismisses it.
                    initDialog = ProgressDialog.show(this, "应用初始化", "正在初始化地图资源...", true, false);
                    // The map manager is fetched lazily and kept, so repeated taps reuse the same
                    // instance.
                    if (tuanheMapManager == null) {
                        tuanheMapManager = TuanheMapManager.getInstance();
                    }
                    tuanheMapManager.initRes(this, this);
                } else {
                    openBluetoothGotoMain();
                }
            } else {
                if (!hasTuanheTabs) {
                    ScenicAreaApi.tuanheTabs(new TuanheTabsRH());
                }
                if (!hasIBeacons) {
                    ScenicAreaApi.iBeaconList(new IBeaconRH());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MainAct opens for REQUEST_ENABLE_BT whatever resultCode is.
        if (requestCode == SpotRecommendController.REQUEST_ENABLE_BT) {
            startActivity(new Intent(this, MainAct.class));
            finish();
        }
    }

    /**
     * Goes straight to MainAct when Bluetooth is already on; otherwise it asks the controller to
     * turn Bluetooth on from this activity, and a result that arrives with REQUEST_ENABLE_BT then
     * opens MainAct.
     */
    private void openBluetoothGotoMain() {
        if (SpotRecommendController.getInstance().isBluetoothEnabled()) {
            startActivity(new Intent(this, MainAct.class));
            finish();
        } else {
            SpotRecommendController.getInstance().openBluetooth(this);
        }
    }

    public boolean handleMessage(Message msg) {
        boolean handle = true;
        if (msg.what == MSG_LAUNCH_COMPLETE) {
            // The delayed message can arrive after finish() has been called, for example when the
            // user has already left, and the views are then left untouched.
            if (!isFinishing()) {
                operationTimeBtn.setVisibility(View.VISIBLE);
                enterHintIv.setVisibility(View.VISIBLE);
                launchBg.setEnabled(true);
            }
        } else {
            handle = false;
        }
        return handle;
    }

    /**
     * Callback from initRes: true continues to the Bluetooth check and MainAct, while false keeps
     * the user on the splash screen with a toast so another tap can retry.
     */
    public void onComplete(Boolean aBoolean) {
        if (initDialog != null) {
            initDialog.dismiss();
        }
        if (aBoolean) {
            openBluetoothGotoMain();
        } else {
            showToast("初始化地图资源失败");
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending splash-delay message so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles the tab-list request; onStart shows the shared loading dialog only when no tabs are
     * cached, so a background refresh stays silent.
     */
    private class TuanheTabsRH extends ResponseHandler<List<TuanheTabBean>> {
        @Override
        public void onStart() {
            tuanheTabsLoadEnd = false;
            if (!hasTuanheTabs && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFailure(int statusCode, int errorCode, String errorMsg) {
            if (!hasTuanheTabs) {
                showToast(errorMsg);
            }
        }

        @Override
        public void onSuccess(List<TuanheTabBean> tabs) {
            // A null or empty list changes nothing and leaves any cached tabs in use; a failed
            // save warns only when there is nothing cached to fall back on.
            if (tabs != null && !tabs.isEmpty()) {
                boolean isSuccess = TuanheTabsManager.updateTabs(tabs);
                if (!isSuccess && !hasTuanheTabs) {
                    showToast("初始化团河景区标签数据失败");
                }
                if (isSuccess) {
                    hasTuanheTabs = true;
                }
            }
        }

        @Override
        public void onFinish() {
            tuanheTabsLoadEnd = true;
            // Dismisses only if the beacon request is also done, so whichever of the two requests
            // finishes last closes the dialog.
            if (loadingDialog.isShowing() && beaconsLoadEnd) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Mirrors TuanheTabsRH for the iBeacon list, using hasIBeacons and beaconsLoadEnd in place of
     * the tab flags.
     */
    private class IBeaconRH extends ResponseHandler<List<IBeaconBean>> {
        @Override
        public void onStart() {
            beaconsLoadEnd = false;
            if (!hasIBeacons && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFailure(int statusCode, int errorCode, String errorMsg) {
            if (!hasIBeacons) {
                showToast(errorMsg);
            }
        }

        @Override
        public void onSuccess(List<IBeaconBean> ibeacons) {
            if (ibeacons != null && !ibeacons.isEmpty()) {
                boolean isSuccess = IBeaconManager.updateIBeacon(ibeacons);
                if (!isSuccess && !hasIBeacons) {
                    showToast("初始化IBeacon数据失败");
                }
                if (isSuccess) {
                    hasIBeacons = true;
                }
            }
        }

        @Override
        public void onFinish() {
            beaconsLoadEnd = true;
            if (loadingDialog.isShowing() && tuanheTabsLoadEnd) {
                loadingDialog.dismiss();
            }
        }
    }
}
