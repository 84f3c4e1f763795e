/*
 * Gets one location fix, asks the server for a recommended scenic area near it, and shows the
 * recommendation in a dialog only while the activity is resumed. The result is held in
 * recommendBean until display is allowed, so a response that arrives while paused is shown on the
 * next onResume. Each path that ends without a dialog, and the dialog's dismissal, calls
 * scenicRecommendComplete on the listener so the caller can continue. onDestroy must be called to
 * cancel the request and release the location client.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dortaro.digitaldaxing.bean.ScenicRecommendBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.ScenicAreaApi;
import com.dortaro.digitaldaxing.ui.dialog.RecommendDialog;
import com.loopj.android.http.RequestHandle;

/**
 * 启动时调用requestRecommend，用于进入app时推荐景区功能
 * 回调生命周期onResume、onPause、onDestroy，用于推荐景区功能
 */
public class ScenicRecommendController implements AMapLocationListener {
	private static final String TAG = "ScenicRecommend";

	private Activity activity;

	private ScenicRecommendListener recommendListener;

	/**
	 * Pending result waiting to be shown; null once it has been shown or if none has arrived.
	 */
	private ScenicRecommendBean recommendBean;

	/**
	 * True only between onResume and onPause.
	 */
	private boolean canShowRecommend;

	private RequestHandle requestHandle;

	private AMapLocationClient locationClient;

	public ScenicRecommendController(Activity activity) {
		this.activity = activity;
		initLocation();
	}

	private void initLocation() {
		locationClient = new AMapLocationClient(activity.getApplicationContext());
		//设置定位回调监听
		locationClient.setLocationListener(this);
		//初始化定位参数
		AMapLocationClientOption option = new AMapLocationClientOption();
		// A single, most recent fix is enough, and no address lookup is needed because only
		// coordinates are sent.
		option.setOnceLocation(true);
		option.setOnceLocationLatest(true);
		option.setNeedAddress(false);
		//设置定位参数
		locationClient.setLocationOption(option);
	}

	public void requestRecommend() {
		// Avoids starting the same client twice when called repeatedly.
		if (!locationClient.isStarted()) {
			locationClient.startLocation();
		}
	}

	public void onResume() {
		canShowRecommend = true;
		showRecommendDialog();
	}

	public void onPause() {
		canShowRecommend = false;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation == null) {
			Log.e(TAG, "定位返回信息为空");
			if (recommendListener != null) {
				recommendListener.scenicRecommendComplete();
			}
		} else if (aMapLocation.getErrorCode() != 0) {
			Log.e(TAG, "定位错误, errCode:: " + aMapLocation.getErrorCode() + ", errInfo:: " + aMapLocation.getErrorInfo());
			if (recommendListener != null) {
				recommendListener.scenicRecommendComplete();
			}
		} else {
			String lat = String.valueOf(aMapLocation.getLatitude());
			String lng = String.valueOf(aMapLocation.getLongitude());

			Log.d(TAG, "定位结果, lat = " + lat + ", lng = " + lng);
			// Coordinates go to the API as decimal strings built by String.valueOf.
			requestHandle = ScenicAreaApi.ScenicRecommend(lat, lng, new RecommendRH());
		}
	}

	public void setRecommendListener(ScenicRecommendListener recommendListener) {
		this.recommendListener = recommendListener;
	}

	private void showRecommendDialog() {
		if (canShowRecommend && recommendBean != null) {
			// The field is cleared before showing, so a later onResume does not show the same
			// recommendation again.
			ScenicRecommendBean bean = recommendBean;
			recommendBean = null;
			Dialog recommendDialog = RecommendDialog.showDialog(activity, bean.name, bean.id, RecommendDialog.TYPE_SCENIC);
			recommendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (recommendListener != null) {
						recommendListener.scenicRecommendComplete();
					}
				}
			});
		}
	}

	public void onDestroy() {
		// Clearing the listener first keeps callbacks from a request that ends during teardown
		// from reaching the destroyed caller.
		recommendListener = null;
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
		if (locationClient != null) {
			locationClient.onDestroy();
		}
	}

	public interface ScenicRecommendListener {
		void scenicRecommendComplete();
	}

	private class RecommendRH extends ResponseHandler<ScenicRecommendBean> {
		@Override
		public void onFailure(int statusCode, int errCode, String errMsg) {
			if (recommendListener != null) {
				recommendListener.scenicRecommendComplete();
			}
		}

		@Override
		public void onSuccess(ScenicRecommendBean bean) {
			if (bean == null) {
				if (recommendListener != null) {
					recommendListener.scenicRecommendComplete();
				}
			} else {
				// A finishing activity cannot host the dialog, so the result is dropped and no
				// completion is reported.
				if (!activity.isFinishing()) {
					recommendBean = bean;
					showRecommendDialog();
				}
			}

		}

		@Override
		public void onFinish() {
			requestHandle = null;
		}
	}
}
