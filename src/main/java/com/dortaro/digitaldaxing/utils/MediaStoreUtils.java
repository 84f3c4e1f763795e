/*
 * Launches system activities to pick, capture, crop and play media, and looks up the file path
 * behind a media content URI. The pick, capture and crop methods call startActivityForResult with
 * the caller's request code, so their results arrive in that activity's onActivityResult;
 * playVideo starts its player without expecting a result. The capture and play methods check their
 * path first and show a toast and return instead of launching when the check fails. Both cropImage
 * overloads end in the same intent builder.
 */
package com.dortaro.digitaldaxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class MediaStoreUtils {
    private static final String TAG = "MediaStoreUtils";

    private static final String IMAGE_MEDIA = "image/*";
    private static final String AUDIO_MEDIA = "audio/*";
    private static final String VIDEO_MEDIA = "video/*";

    public static void pickImage(Activity activity, int requestCode) {
        pickMedia(activity, requestCode, IMAGE_MEDIA);
    }
    public static void pickImage2(Activity activity, int requestCode){
        // Unlike pickImage, ACTION_PICK aimed at the external images table of MediaStore limits
        // the choice to indexed images rather than any content provider offering an image type.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MEDIA);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickAudio(Activity activity, int requestCode) {
        pickMedia(activity, requestCode, AUDIO_MEDIA);
    }

    public static void pickVideo(Activity activity, int requestCode) {
        pickMedia(activity, requestCode, VIDEO_MEDIA);
    }

    /**
     * ACTION_GET_CONTENT with a wildcard MIME type lets any app that serves that type answer, so
     * the returned URI format depends on the chosen provider.
     */
    private static void pickMedia(Activity activity, int requestCode, String mediaType) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType(mediaType);
        activity.startActivityForResult(pickIntent, requestCode);
    }

    public static void takePhoto(Activity activity, int requestCode, String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            Toast.makeText(activity, "拍照保存路径不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        File photoFile = new File(photoPath);
        File photoDir = photoFile.getParentFile();
        // The directory is created only when missing; if mkdirs fails the camera is never started,
        // so it is not asked to write into a folder that does not exist.
        if (!photoDir.exists() && !photoDir.mkdirs()) {
            Toast.makeText(activity, "拍照保存目录创建失败", Toast.LENGTH_LONG).show();
            return;
        }
        // EXTRA_OUTPUT hands the camera a file URI, so the captured image is written to photoPath.
        Uri photoUri = Uri.fromFile(photoFile);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(takePhotoIntent, requestCode);
    }

    public static void recordVideo(Activity activity, int requestCode, long maxSize, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(activity, "录像保存路径不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        File videoFile = new File(videoPath);
        File videoDir = videoFile.getParentFile();
        if (!videoDir.exists() && !videoDir.mkdirs()) {
            Toast.makeText(activity, "录像保存目录创建失败", Toast.LENGTH_LONG).show();
            return;
        }
        Uri videoUri = Uri.fromFile(videoFile);
        Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality extra of 0 asks the recorder for low quality; EXTRA_SIZE_LIMIT is a byte
        // count.
        recordVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        recordVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxSize);
        recordVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        activity.startActivityForResult(recordVideoIntent, requestCode);
    }

    /**
     * Returns null when the URI is null, the query yields no cursor, or reading the DATA column
     * throws; only the first row is read.
     */
    public static String getMediaPath(Context context, Uri mediaUri) {
        String mediaPath = null;
        if (mediaUri != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(mediaUri, projection, null, null, null);
            if (cursor != null) {
                Log.d(TAG, "媒体文件路径查询结果数量：" + cursor.getCount());
                try {
                    // The boolean from moveToNext is not checked; on an empty cursor the getString
                    // below throws, the catch swallows it and null is returned.
                    cursor.moveToNext();
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    mediaPath = cursor.getString(columnIndex);
                    Log.d(TAG, "媒体文件路径查询结果：" + mediaPath);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the cursor whether the read succeeded or threw.
                    cursor.close();
                }
            }
        }
        return mediaPath;
    }

    public static void playVideo(Context context, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(context, "视频资源路径不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            Toast.makeText(context, "视频资源不存在", Toast.LENGTH_LONG).show();
            return;
        }
        Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
        // EXTRA_FINISH_ON_COMPLETION set to false asks the player to stay open after playback
        // ends.
        playVideoIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);
        playVideoIntent.setDataAndType(Uri.fromFile(videoFile), VIDEO_MEDIA);
        context.startActivity(playVideoIntent);
    }

    /**
     * Checks that the source file exists, showing a toast otherwise, then turns it into a file URI
     * for the URI overload.
     */
    public static void cropImage(Activity context, String imagePath, int destWidth, int destHeight, int requestCode, String destPath) {
        File imageFile = new File(imagePath);
        if (! imageFile.exists()) {
            Toast.makeText(context, "图片文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        Uri imageUri = Uri.fromFile(imageFile);
        cropImage(context, imageUri, destWidth, destHeight, requestCode, destPath);
    }

    public static void cropImage(Activity context, Uri imageUri, int destWidth, int destHeight, int requestCode, String destPath) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(imageUri, IMAGE_MEDIA);
        // aspectX and aspectY of 1 fix a square crop box, while outputX and outputY set the output
        // size in pixels.
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", destWidth);
        cropIntent.putExtra("outputY", destHeight);
        // With return-data false the cropped image is written as JPEG to destPath via EXTRA_OUTPUT
        // instead of coming back inside the result intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(destPath)));
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        context.startActivityForResult(cropIntent, requestCode);
    }
}
