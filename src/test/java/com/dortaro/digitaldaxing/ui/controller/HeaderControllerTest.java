/*
 * Robolectric tests of changing the avatar on MineAct: tapping the header opens a chooser dialog,
 * row 0 sends a gallery pick request and row 1 a camera capture, and an OK result starts a crop
 * request whose output file is then uploaded. The tests answer for the gallery, camera and cropper
 * by writing JPEG files where each request points and delivering results with receiveResult. The
 * fields mine and shadow are set by the first test before it calls pickAndGetCrop, so the helper
 * only works after them. The second test rebuilds the activity between steps, so the pending photo
 * and crop paths have to outlive the instance that asked for them.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.MineAct;
import com.dortaro.digitaldaxing.utils.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeaderControllerTest {
    private MineAct mine;
    private ShadowActivity shadow;

    /**
     * Taps the avatar and picks the gallery (0) or the camera (1): cancels once, then answers with a
     * real picture, as the gallery or the camera app does.
     */
    private ShadowActivity.IntentForResult pickAndGetCrop(int source) throws Exception {
        // Each source is tried twice, first canceled and then OK; if the cancel had started
        // anything, the second round would read that intent and fail its action check.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // performItemClick with position source picks the dialog row: 0 for the gallery, 1 for
            // the camera.
            mine.findViewById(R.id.mine_header).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            if (source == 0) {
                assertEquals(Intent.ACTION_PICK, request.intent.getAction());
                assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
                // The picked file is a real JPEG in the app's external pictures directory, so the
                // crop request can point at a non-empty file.
                File picked = writeImage(new File(mine.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "g.jpg"));
                shadow.receiveResult(request.intent, result, new Intent().setData(Uri.fromFile(picked)));
            } else {
                // The camera writes its photo where the intent says: the media-store address of the app's file.
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
                // The output must be a content Uri, which is why the photo is written through the
                // content resolver and not to a path.
                Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                assertEquals("content", output.getScheme());
                try (OutputStream out = mine.getContentResolver().openOutputStream(output)) {
                    Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // The camera answers with no data intent, so the controller has to remember its
                // own output location.
                shadow.receiveResult(request.intent, result, null);
            }
        }
        // Only the OK result starts the cropper on the picture's file: square, 400 x 400, written to a file.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // Nothing else is queued after the crop: the canceled rounds started nothing.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop input is a file Uri; its name is g.jpg for the gallery or take followed by
        // digits for the camera, and the file must hold data.
        File picture = new File(crop.intent.getData().getPath());
        assertTrue(picture.getName(), picture.getName().matches(source == 0 ? "g\\.jpg" : "take\\d+\\.jpg"));
        assertTrue(picture.length() > 0);
        // aspectX and aspectY must be 1, outputX and outputY 400; a missing extra reads as 0 and
        // fails.
        for (String extra : new String[]{"outputX", "outputY", "aspectX", "aspectY"}) {
            assertEquals(extra.startsWith("output") ? 400 : 1, crop.intent.getIntExtra(extra, 0));
        }
        return crop;
    }

    /**
     * Writes a blank 400 x 400 JPEG at quality 90, creating parent directories first because the
     * target directory may not exist yet.
     */
    private static File writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void galleryPictureOrPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        TestSupport.server();
        TestSupport.installMediaProvider();
        TestSupport.login("13800000901");
        mine = Robolectric.buildActivity(MineAct.class).setup().get();
        shadow = shadowOf(mine);
        // Runs the gallery round and then the camera round on one screen and one login.
        for (int source = 0; source < 2; source++) {
            ShadowActivity.IntentForResult crop = pickAndGetCrop(source);
            // The crop's result is the file at its EXTRA_OUTPUT path; it is written before the OK
            // result, since that result is what leads to the upload.
            File cropped = writeImage(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            // Reset so the success toast from the first round cannot satisfy the second round's
            // wait.
            ShadowToast.reset();
            shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

            assertTrue(TestSupport.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast())));
            String avatar = UserInfoManager.getAvatar();
            // The new avatar must be a server upload URL, and the bytes downloaded from it must
            // equal the cropped file exactly, so the cropped output and not the raw picture was
            // sent.
            assertTrue(avatar, avatar.startsWith(TestSupport.SERVER.baseUrl() + "/upload/"));
            // A name per round keeps Files.copy from throwing on an existing target in the second
            // round.
            File got = new File(mine.getCacheDir(), "got" + source);
            try (InputStream in = new URL(avatar).openStream()) {
                Files.copy(in, got.toPath());
            }
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(got.toPath()));
        }
    }

    @Test
    public void photoAndCropSurviveTheScreenBeingRebuiltMeanwhile() throws Exception {
        TestSupport.server();
        TestSupport.installMediaProvider();
        TestSupport.login("13800000902");
        // The ActivityController is kept so recreate can rebuild the screen between a request and
        // its result, as a configuration change would.
        ActivityController<MineAct> screen = Robolectric.buildActivity(MineAct.class).setup();
        screen.get().findViewById(R.id.mine_header).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // After recreate, screen.get() is a new instance, and the camera result below is delivered
        // to it, not to the one that sent the request.
        screen.recreate();
        try (OutputStream out = screen.get().getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        // A non-empty crop input shows the new instance found the photo written after the rebuild.
        assertTrue(new File(crop.intent.getData().getPath()).length() > 0);
        // A second rebuild falls between the crop request and its result.
        screen.recreate();
        writeImage(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(TestSupport.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
