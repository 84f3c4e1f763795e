/*
 * Shares a web link described by a ShareBean through the Umeng social SDK, or copies it to the
 * clipboard. configPlatformKey and initShare set up the SDK. initShare must run first, because
 * shareTo, onActivityResult and release all use the static shareAPI that it stores. openSharePanel
 * shows a board of five platforms plus a copy button. Its listener sends a platform tap to shareTo
 * and the copy button to copyShare. shareTo checks that the needed client is installed, shares the
 * link, and reports the outcome by toast through ShareListener.
 */
package com.dortaro.umeng;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareUtils {

	private static UMShareAPI shareAPI;

	/**
	 * Keyword of the custom copy button; ShareBoardListener compares it with snsPlatform.mKeyword
	 * to recognise that button.
	 */
	private static String SHARE_MEDIA_COPY = "COPY";

	/**
	 * 配置友盟平台keys
	 */
	public static void configPlatformKey() {
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
	}

	/**
	 * 初始化
	 */
	public static void initShare(Context context) {
		// Passing the application context keeps the static instance from being tied to one
		// activity's lifecycle.
		shareAPI = UMShareAPI.get(context.getApplicationContext());
		Config.DEBUG = false;
	}

	/**
	 * 打开分享面板
	 *
	 * @param activity  activity
	 * @param shareBean 分享参数bean
	 */
	public static void openSharePanel(Activity activity, final ShareBean shareBean) {
		ShareAction shareAction = new ShareAction(activity);
		shareAction.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		// The second argument is the keyword that the board callback later matches against
		// SHARE_MEDIA_COPY.
		shareAction.addButton("custom_share_copy", SHARE_MEDIA_COPY, "umeng_socialize_copy", "umeng_socialize_copy");
		shareAction.setShareboardclickCallback(new ShareBoardListener(activity, shareBean));
		ShareBoardConfig boardConfig = new ShareBoardConfig();
		boardConfig.setTitleVisibility(false);
		boardConfig.setIndicatorVisibility(false);
		shareAction.open(boardConfig);
	}

	/**
	 * Host activities forward their results here so the SDK can deliver share results; initShare
	 * must have run, or shareAPI is null.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		shareAPI.onActivityResult(requestCode, resultCode, data);
	}

	public static void release() {
		shareAPI.release();
	}

	/**
	 * 分享到
	 *
	 * @param activity    activity
	 * @param shareMedia  分享位置
	 * @param shareBean   分享参数bean
	 */
	public static void shareTo(Activity activity, SHARE_MEDIA shareMedia, ShareBean shareBean) {
		// A missing client aborts with a hint, except that Qzone may continue when QQ is
		// installed. For example, Qzone with QQ present proceeds, while Weixin without WeChat
		// shows the WeChat hint and returns.
		if (!shareAPI.isInstall(activity, shareMedia)) {
			if (shareMedia != SHARE_MEDIA.QZONE) {
				showUninstallHint(activity, shareMedia);
				return;
			} else {
				if (!shareAPI.isInstall(activity, SHARE_MEDIA.QQ)) {
					showUninstallHint(activity, shareMedia);
					return;
				}
			}
		}

		ShareAction shareAction = new ShareAction(activity);
		shareAction.setPlatform(shareMedia);
		shareAction.setCallback(new ShareListener(activity));
		// Every share is a web link built from url, title and desc, with a thumbnail loaded from
		// the resource id thumbResId.
		UMWeb umWeb = new UMWeb(shareBean.url);
		umWeb.setTitle(shareBean.title);
		umWeb.setDescription(shareBean.desc);
		umWeb.setThumb(new UMImage(activity, shareBean.thumbResId));
		shareAction.withMedia(umWeb);
		shareAction.share();
	}

	/**
	 * 复制到剪切板
	 */
	public static void copyShare(Context context, ShareBean shareBean) {
		// For title "A", desc "B" and url "u", the copied text is "A\nB\nu\n" followed by the app
		// label line.
		String shareText = shareBean.title + '\n' + shareBean.desc + '\n' + shareBean.url + "\n（数字大兴APP）";
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first argument is only the clip's label and is not part of the copied text.
		ClipData mClipData = ClipData.newPlainText("数字大兴", shareText);
		cmb.setPrimaryClip(mClipData);
		Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 进行分享
	 *
	 */
	private static class ShareBoardListener implements ShareBoardlistener {
		private Activity activity;
		private ShareBean shareBean;

		private ShareBoardListener(Activity activity, ShareBean shareBean) {
			this.activity = activity;
			this.shareBean = shareBean;
		}

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// SDK platforms arrive with a non-null SHARE_MEDIA, and custom buttons arrive with
			// null. The keyword check then picks out the copy button, and any other null-media
			// button does nothing.
			if (share_media != null) {
				shareTo(activity, share_media, shareBean);
			} else {
				if (SHARE_MEDIA_COPY.equals(snsPlatform.mKeyword)) {
					copyShare(activity, shareBean);
				}
			}
		}
	}

	/**
	 * 分享回调
	 */
	private static class ShareListener implements UMShareListener {
		/**
		 * Used only to show a toast for each share outcome.
		 */
		private Context context;

		private ShareListener(Context context) {
			this.context = context;
		}

		/**
		 * Starting a share shows nothing; only result, error and cancel produce a toast.
		 */
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			// The stack trace is printed only when a throwable is given; the failure toast shows
			// either way.
			if (throwable != null) {
				throwable.printStackTrace();
			}
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Names the client each platform needs: WeChat for both Weixin targets, QQ for QQ and Qzone,
	 * Weibo for Sina. Any other platform shows no toast.
	 */
	private static void showUninstallHint(Context context, SHARE_MEDIA shareMedia) {
		switch (shareMedia) {
			case WEIXIN:
			case WEIXIN_CIRCLE:
				Toast.makeText(context, "没有安装微信客户端，不能分享", Toast.LENGTH_SHORT).show();
				break;
			case QQ:
			case QZONE:
				Toast.makeText(context, "没有安装QQ客户端，不能分享", Toast.LENGTH_SHORT).show();
				break;
			case SINA:
				Toast.makeText(context, "没有安装新浪微博客户端，不能分享", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
}
