// Stand-in for the Umeng share SDK class com.umeng.socialize.ShareAction (not served by any registry).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * One share: either opens a board to choose the platform, or hands a web link to a platform's app.
 */
public class ShareAction {
    private Activity activity;
    private List<SnsPlatform> boardItems = new ArrayList<>();
    private List<SnsPlatform> customItems = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener shareListener;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public void setDisplayList(SHARE_MEDIA... medias) {
        boardItems.clear();
        for (SHARE_MEDIA media : medias) {
            SnsPlatform item = new SnsPlatform();
            item.mKeyword = media.name();
            item.mShowWord = media.getShowWord();
            item.mPlatform = media;
            boardItems.add(item);
        }
    }

    /**
     * Adds a custom board button. showWord is the name of a string resource of the app (or the
     * label itself when there is none); it reaches the board listener with a null SHARE_MEDIA.
     * The plain board shows no icons.
     */
    public void addButton(String showWord, String keyword, String icon, String grayIcon) {
        SnsPlatform item = new SnsPlatform();
        int resId = activity.getResources().getIdentifier(showWord, "string", activity.getPackageName());
        item.mShowWord = resId != 0 ? activity.getString(resId) : showWord;
        item.mKeyword = keyword;
        customItems.add(item);
    }

    public void setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
    }

    public void open(ShareBoardConfig config) {
        final List<SnsPlatform> items = new ArrayList<>(boardItems);
        items.addAll(customItems);
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).mShowWord;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (boardListener != null) {
                            SnsPlatform item = items.get(which);
                            boardListener.onclick(item, item.mPlatform);
                        }
                    }
                });
        if (config == null || config.isTitleVisible()) {
            builder.setTitle("分享到");
        }
        builder.show();
    }

    public void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void setCallback(UMShareListener listener) {
        shareListener = listener;
    }

    public void withMedia(UMWeb web) {
        this.web = web;
    }

    /**
     * Sends the link to the platform's app; its result comes back through UMShareAPI.onActivityResult.
     */
    public void share() {
        if (shareListener != null) {
            shareListener.onStart(platform);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(platform.getAppPackage());
        if (web.getTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        }
        String text = web.getDescription() != null ? web.getDescription() + "\n" + web.toUrl() : web.toUrl();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        UMShareAPI shareAPI = UMShareAPI.get(activity.getApplicationContext());
        shareAPI.setPending(platform, shareListener);
        try {
            activity.startActivityForResult(intent, UMShareAPI.REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            shareAPI.release();
            if (shareListener != null) {
                shareListener.onError(platform, e);
            }
        }
    }
}
