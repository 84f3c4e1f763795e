/*
 * Singleton that turns beacon sightings into spot recommendation dialogs. init must run first; it
 * creates the beacon manager, the queue and a Handler on the calling thread's looper, and
 * registers lifecycle callbacks that count started activities. Once scanning runs, each new beacon
 * that maps to a spot is appended to iBeaconList and a show message is posted. handleMessage takes
 * one entry per message and reschedules itself while the queue is non-empty, keeping dialogs at
 * least the minimum interval apart. startRecommend, stopRecommend and onActivityResult synchronize
 * on LOCKED, and stopping or restarting clears the queue, pending messages and the last shown
 * recommendation.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dortaro.digitaldaxing.App;
import com.dortaro.digitaldaxing.bean.IBeaconBean;
import com.dortaro.digitaldaxing.ui.dialog.RecommendDialog;
import com.dortaro.digitaldaxing.utils.ActivityRecord;
import com.dortaro.digitaldaxing.utils.IBeaconManager;
import com.sensoro.beacon.kit.Beacon;
import com.sensoro.beacon.kit.BeaconManagerListener;
import com.sensoro.beacon.kit.Logger;
import com.sensoro.beacon.kit.SensoroBeaconManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton that queues beacon-triggered spot recommendations and shows them at least
 * RECOMMEND_MIN_INTERVAL ms apart.
 */
public class SpotRecommendController implements Handler.Callback {
	// 两次景点推荐弹框之间的最小间隔
	private static final long RECOMMEND_MIN_INTERVAL = 15 * 1000;

	private static final int MSG_SHOW_SPOT_RECOMMEND = 1;

	/**
	 * Request code for the system enable-Bluetooth prompt; the host activity must pass its result
	 * to onActivityResult for scanning to start.
	 */
	public static final int REQUEST_ENABLE_BT = 589;

	private static final String TAG = "SpotRecommend";

	private static final Object LOCKED = new Object();

	/**
	 * Gates handleMessage, so a message still queued after stopRecommend shows nothing.
	 */
	private AtomicBoolean hasStartRecommend = new AtomicBoolean(false);

	/**
	 * Number of started activities minus stopped ones. A value of 1 or more counts as foreground.
	 */
	private AtomicInteger activityShowCount = new AtomicInteger(0);
	private AtomicBoolean isForegroundMode = new AtomicBoolean(true);

	private SensoroBeaconManager beaconManager;

	/**
	 * FIFO of spots waiting to be shown; consecutive duplicates are filtered before insertion.
	 */
	private LinkedList<IBeaconBean> iBeaconList;

	/**
	 * Most recent dialog shown, used both for the interval check and for duplicate filtering.
	 */
	private SpotRecommend lastRecommend;

	private Handler handler;

	private SpotRecommendController() {
	}

	public static SpotRecommendController getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			case MSG_SHOW_SPOT_RECOMMEND:
				if (hasStartRecommend.get()) {
					long curTime = System.currentTimeMillis();
					// Too soon: replace any pending message with one timed for when the interval
					// ends. Example: shown at t=100000, message at t=105000, delay = 15000 -
					// 105000 + 100000 = 10000 ms.
					if (lastRecommend != null && curTime - lastRecommend.recommendTime < RECOMMEND_MIN_INTERVAL) {
						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessageDelayed(MSG_SHOW_SPOT_RECOMMEND, RECOMMEND_MIN_INTERVAL - curTime + lastRecommend.recommendTime);
					} else {
						// The previous dialog is closed before the next entry is taken, even if
						// the queue turns out to be empty.
						if (lastRecommend != null && lastRecommend.recommendDialog.isShowing()) {
							lastRecommend.recommendDialog.dismiss();
						}
						IBeaconBean beaconBean = iBeaconList.pollFirst();
						if (beaconBean != null) {
							// In the background the entry is still consumed and discarded, and
							// lastRecommend stays unchanged.
							if (isForegroundShow()) {
								Activity activity = ActivityRecord.getInstance().getCurrentActivity();
								lastRecommend = new SpotRecommend();
								lastRecommend.beaconBean = beaconBean;
								lastRecommend.recommendTime = System.currentTimeMillis();
								lastRecommend.recommendDialog = RecommendDialog.showDialog(activity, beaconBean.spotName,
										beaconBean.spId, RecommendDialog.TYPE_SPOT);
							}
						}
						// Rescheduling only while entries remain ends the loop once the queue
						// drains.
						if (!iBeaconList.isEmpty()) {
							handler.sendEmptyMessageDelayed(MSG_SHOW_SPOT_RECOMMEND, RECOMMEND_MIN_INTERVAL);
						}
					}
				}
				return true;
		}
		return false;
	}

	public void init(Context context) {
		// Later calls are ignored once the manager exists.
		if (beaconManager == null) {
			beaconManager = SensoroBeaconManager.getInstance(context.getApplicationContext());
			Logger.setEnable(false);
			com.android.scanner.Logger.setEnable(false);
			App.getInstance().registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
			iBeaconList = new LinkedList<>();
			// Handler(Callback) binds to the current thread's looper, so init must be called on a
			// thread that has one, such as the main thread.
			handler = new Handler(this);
		}
	}

	public void startRecommend(Activity context) {
		synchronized (LOCKED) {
			// Already running: no toast, no prompt and no restart.
			if (!hasStartRecommend.get()) {
				if (!beaconManager.isBLESuppotred()) {
					Toast.makeText(context, "手机不支持蓝牙4.0 ，不能使用景点推荐功能", Toast.LENGTH_LONG).show();
				} else {
					if (beaconManager.isBluetoothEnabled()) {
						startService();
					} else {
						// Scanning starts later in onActivityResult, and only if the user agrees.
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						context.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					}
				}
			}
		}
	}

	public boolean isBluetoothEnabled() {
		return beaconManager.isBluetoothEnabled();
	}

	public void openBluetooth(Activity activity) {
		if (beaconManager.isBLESuppotred()) {
			if (!beaconManager.isBluetoothEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}

	/**
	 * Works whether or not scanning was started, but only after init.
	 */
	public void stopRecommend() {
		synchronized (LOCKED) {
			beaconManager.stopService();
			beaconManager.setBeaconManagerListener(null);
			hasStartRecommend.set(false);
			lastRecommend = null;
			handler.removeCallbacksAndMessages(null);
			iBeaconList.clear();
			Log.d(TAG, "关闭iBeacon服务");
		}
	}

	public void onActivityResult(int requestCode, int resultCode) {
		synchronized (LOCKED) {
			if (requestCode == REQUEST_ENABLE_BT) {
				//如果requestCode等于REQUEST_ENABLE_BT,说明是请求打开蓝牙的反馈
				if (resultCode == Activity.RESULT_OK) {
					//resultCode等于RESULT_OK,说明蓝牙已打开
					startService();
				}
			}
		}
	}

	private void startService() {
		try {
			// Clearing before the listener is set and the service starts means a restart never
			// shows spots queued in an earlier session.
			iBeaconList.clear();
			handler.removeCallbacksAndMessages(null);
			lastRecommend = null;
			beaconManager.setBeaconManagerListener(new BeaconScanListener());
			beaconManager.startService();
			hasStartRecommend.set(true);
			isForegroundMode.set(true);
			Log.d(TAG, "开启iBeacon服务");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isForegroundShow() {
		return activityShowCount.get() >= 1;
	}

	private class BeaconScanListener implements BeaconManagerListener {
		@Override
		public void onNewBeacon(Beacon beacon) {
			if (beacon == null) {
				return;
			}
			Log.d(TAG, "检测到新的iBeacon:: " + beacon.getSerialNumber());
			IBeaconBean iBeaconBean = IBeaconManager.getIBeaconBySn(beacon.getSerialNumber());
			if (iBeaconBean == null) {
				Log.d(TAG, "新的iBeacon没有对应的景点");
				return;
			}
			// With an empty queue the spot is compared to the one last shown, otherwise to the
			// last one queued. So A seen twice in a row is queued once, while A, B, A queues all
			// three.
			if (iBeaconList.isEmpty()) {
				if (lastRecommend != null && lastRecommend.beaconBean.spId == iBeaconBean.spId) {
					Log.d(TAG, "新的iBeacon关联景点和之前显示的一样，不添加到队列");
					return;
				}
			} else {
				IBeaconBean peekLast = iBeaconList.peekLast();
				if (peekLast != null && peekLast.spId == iBeaconBean.spId) {
					Log.d(TAG, "新的iBeacon关联景点和队列中最后一个一样，不添加到队列");
					return;
				}
			}
			iBeaconList.addLast(iBeaconBean);
			// Dropping pending messages and sending one now lets handleMessage recompute the wait,
			// so the interval still holds.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(MSG_SHOW_SPOT_RECOMMEND);
		}

		@Override
		public void onGoneBeacon(Beacon beacon) {
			Log.d(TAG, "iBeacon消失:: " + beacon.getSerialNumber());
		}

		@Override
		public void onUpdateBeacon(ArrayList<Beacon> arrayList) {
			for (Beacon beacon : arrayList) {
				Log.d(TAG, "更新iBeacon信息:: " + beacon.getSerialNumber());
			}
		}
	}

	private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			int count = activityShowCount.incrementAndGet();
			// Clamp so a count driven below zero by extra stop events still reads as foreground
			// after a start. For example, -1 becomes 0 here and is then set to 1.
			if (count < 1) {
				activityShowCount.set(1);
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			// No lower bound is applied here; onActivityStarted restores the count on the next
			// start.
			activityShowCount.decrementAndGet();
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	}

	/**
	 * Record of one shown dialog: its spot and the time it appeared.
	 */
	private class SpotRecommend {
		private long recommendTime;
		private IBeaconBean beaconBean;
		private Dialog recommendDialog;
	}

	private static class InstanceHolder {
		private static final SpotRecommendController instance = new SpotRecommendController();
	}
}
