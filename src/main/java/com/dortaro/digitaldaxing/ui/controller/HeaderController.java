/*
 * Lets the user change their avatar. A click on the avatar image opens a chooser for album or
 * camera. The picked or captured image goes through the host's onActivityResult into a crop step
 * writing to a new file, and that file is then uploaded and shown. takePhotoPath and cropPhotoPath
 * carry state between these activity results, so the host must forward onActivityResult and the
 * save/restore calls, and call onDestroy to cancel an upload. The request codes 9801..9803 tell
 * the three results apart.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.UserApi;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.utils.MediaStoreUtils;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 修改头像控制器
 */
public class HeaderController implements View.OnClickListener {
    // 请求选择相册中图片的请求码
    private static final int REQUEST_PICK_PICTURE = 9801;
    // 调用相机拍照的请求码
    private static final int REQUEST_TAKE_PHOTO = 9802;
    // 调用系统自带的裁剪图片的请求码
    private static final int REQUEST_CROP = 9803;

    /**
     * An Activity is needed because the album, camera and crop intents are started for a result.
     */
    private Activity context;
    private ImageView headerIv;
    private Dialog selectPhotoDialog;
    private String takePhotoPath;
    private String cropPhotoPath;
    private LoadingDialog loadingDialog;
    private RequestHandle requestHandle;

    public HeaderController(Activity context, ImageView imageView) {
        this.context = context;
        headerIv = imageView;
        headerIv.setOnClickListener(this);
        // An empty stored avatar shows the bundled default image; otherwise the saved avatar is
        // loaded.
        if (TextUtils.isEmpty(UserInfoManager.getAvatar())) {
            imageView.setImageResource(R.mipmap.default_header);
        } else {
            GlideHelper.displayImage(context, UserInfoManager.getAvatar(), imageView, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == headerIv) {
            showSelectPhotoDialog();
        }
    }

    private void showSelectPhotoDialog() {
        // The chooser is built on the first click and reused after that.
        if (selectPhotoDialog != null) {
            selectPhotoDialog.show();
        } else {
            String[] items = {"从相册选择", "拍照"};
            selectPhotoDialog = new AlertDialog.Builder(context)
                    .setTitle("选择头像")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the album and item 1 the camera, in the order of the items
                            // array.
                            if (which == 0) {
                                MediaStoreUtils.pickImage2(context, REQUEST_PICK_PICTURE);
                            } else if (which == 1) {
                                File externalDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                if (externalDirectory == null) {
                                    Toast.makeText(context, "外部存储目录不可用，不能进行拍照",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // A timestamped name keeps each capture in its own file in the
                                    // app's external pictures folder.
                                    String name = "take" + System.currentTimeMillis() + ".jpg";
                                    takePhotoPath = externalDirectory.getPath() + File.separator + name;
                                    MediaStoreUtils.takePhoto(context, REQUEST_TAKE_PHOTO, takePhotoPath);
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .setCancelable(true)
                    .create();
            selectPhotoDialog.show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled crop, are ignored, leaving the old
        // avatar.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_PICTURE) {
                // The album result carries the chosen image's Uri in the intent data.
                Uri uri = data.getData();
                cropImage(uri);
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                // The camera writes to the path set before it was started; if the host was
                // re-created, that path must have been restored first.
                File file = new File(takePhotoPath);
                cropImage(Uri.fromFile(file));
            } else if (requestCode == REQUEST_CROP) {
                // The cropped image is shown before the upload finishes, so it stays on screen
                // even if the upload fails.
                GlideHelper.displayImage(context, cropPhotoPath, headerIv, false);
                try {
                    // If the cropped file is missing, no upload starts, the handle stays null and
                    // a toast says so.
                    requestHandle = UserApi.modifyHeader(cropPhotoPath, new ModifyHeaderRH());
                } catch (FileNotFoundException e) {
                    requestHandle = null;
                    e.printStackTrace();
                    Toast.makeText(context, "照片不存在", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void cropImage(Uri uri) {
        File externalDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (externalDirectory == null) {
            Toast.makeText(context,"外部存储目录不可用，不能进行照片裁剪", Toast.LENGTH_LONG).show();
        } else {
            // Each crop also gets a timestamped file, so its output never overwrites the camera's.
            String name = "crop" + System.currentTimeMillis() + ".jpg";
            cropPhotoPath = externalDirectory.getPath() + File.separator + name;
            // Passes a 400 by 400 size and the output path to the cropper, then waits for
            // REQUEST_CROP.
            MediaStoreUtils.cropImage(context, uri, 400, 400, REQUEST_CROP, cropPhotoPath);
        }
    }

    private class ModifyHeaderRH extends ResponseHandler<String> {

        @Override
        public void onStart() {
            // The loading dialog is created on the first upload and reused for later ones.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.show(context, true);
            } else {
                loadingDialog.show();
            }
        }

        @Override
        public void onFailure(int code, int errorStatus, String errorMsg) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(String result) {
            Toast.makeText(context, "头像修改成功", Toast.LENGTH_LONG).show();
            // The string the server returns is stored as the user's new avatar.
            UserInfoManager.updateHeader(result);
        }

        @Override
        public void onFinish() {
            // Clearing the handle stops onDestroy from cancelling a request that has already
            // finished.
            requestHandle = null;
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps the photo and crop paths for a host recreated while the camera or cropper is in front.
     * Call from the host's onSaveInstanceState, and hand the state back from its onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("take_photo_path", takePhotoPath);
        outState.putString("crop_photo_path", cropPhotoPath);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("take_photo_path");
            cropPhotoPath = savedInstanceState.getString("crop_photo_path");
        }
    }

    /**
     * Cancels only an upload still running; the crop and camera files are left on disk.
     */
    public void onDestroy() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }
}
