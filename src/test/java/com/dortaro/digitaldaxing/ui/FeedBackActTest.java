/*
 * Tests the feedback form. Pick taps the picture grid's add cell and the chooser's first item (the
 * gallery), then returns a result. It can first insert a MediaStore row with a written PNG, and
 * delete the file when the picture should be absent. The tests check that three pictures are kept
 * as .jpg files and sent with the text, and that a camera photo taken across a screen rebuild
 * joins the earlier pick. They also check that empty or blank text, or a blank contact, is refused
 * before anything reaches the server, whose private feedbacks list is read by reflection.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.view.PictureSelectGridView;
import com.google.gson.JsonObject;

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
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActTest {

    /** Picks a new gallery row whose picture is there or not (no row if name is null). */
    private static void pick(FeedBackAct act, String name, boolean pictureThere) throws Exception {
        // The add cell is the last cell, and clicking it opens the chooser dialog used on the next
        // line.
        ListAdapter cells = ((PictureSelectGridView) act.findViewById(R.id.feedback_pics)).getAdapter();
        cells.getView(cells.getCount() - 1, null, null).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        // A MediaStore uri with no inserted row behind it, used when name is null.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9999");
        if (name != null) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            row.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            uri = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            File file;
            // Reads back the DATA column to learn where the provider expects this row's file.
            try (Cursor cursor = act.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                cursor.moveToFirst();
                file = new File(cursor.getString(0));
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a 1600x900 PNG; the grid later holds .jpg paths, so the app stores its
                // own copy rather than this file.
                Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // When pictureThere is false the delete must succeed, leaving a row whose picture is
            // gone.
            assertTrue(pictureThere || file.delete());
        }
        // Hands the uri back to the request the activity started, as a gallery would.
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static FeedBackAct submit(String text, String contact) {
        FeedBackAct act = Robolectric.buildActivity(FeedBackAct.class).setup().get();
        ((EditText) act.findViewById(R.id.feedback_content)).setText(text);
        ((EditText) act.findViewById(R.id.feedback_contact)).setText(contact);
        return act;
    }

    /** What the backend stand-in received (read only). */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> received() throws Exception {
        // Reflection reaches the server's private feedbacks list, which these tests only read.
        Field field = TestSupport.SERVER.getClass().getDeclaredField("feedbacks");
        field.setAccessible(true);
        return (List<JsonObject>) field.get(TestSupport.SERVER);
    }

    @Test
    public void threeCompressedPicturesAreSentWithTheForm() throws Exception {
        TestSupport.server();
        FeedBackAct act = submit("地图加载慢", "13800002501");
        PictureSelectGridView grid = act.findViewById(R.id.feedback_pics);
        // No gallery row, or a row whose picture is gone, adds nothing.
        pick(act, null, false);
        // This row exists but its file was deleted; the app toasts, and the grid stays empty.
        pick(act, "gone", false);
        assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getPictures().size());
        for (int i = 1; i <= 3; i++) {
            pick(act, "p" + i, true);
            final int count = i;
            // Each pick lands some time later, so the loop waits for the count to reach i before
            // the next pick.
            assertTrue(TestSupport.waitFor(() -> grid.getPictures().size() == count));
            assertTrue(grid.getPictures().get(i - 1).endsWith(".jpg"));
        }
        // Three is the most: the add cell is gone.
        assertEquals(3, grid.getAdapter().getCount());
        // With three pictures and no add cell, adapter position 2 is the third picture itself.
        assertEquals(grid.getPictures().get(2), grid.getAdapter().getItem(2));

        act.findViewById(R.id.feedback_submit).performClick();
        assertTrue(TestSupport.waitFor(act::isFinishing));
        assertEquals("感谢您的意见反馈，我们将及时跟进问题", ShadowToast.getTextOfLatestToast());
        // The last entry received is this form's, and its pics array must hold all three pictures.
        JsonObject sent = received().get(received().size() - 1);
        assertEquals("地图加载慢", sent.get("suggest").getAsString());
        assertEquals(3, sent.getAsJsonArray("pics").size());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRebuiltJoinsTheEarlierPick() throws Exception {
        TestSupport.server();
        TestSupport.installMediaProvider();
        ActivityController<FeedBackAct> screen = Robolectric.buildActivity(FeedBackAct.class).setup();
        pick(screen.get(), "p1", true);
        PictureSelectGridView grid = screen.get().findViewById(R.id.feedback_pics);
        assertTrue(TestSupport.waitFor(() -> grid.getPictures().size() == 1));
        // After one picture the add cell sits at position 1, and chooser item 1 starts the camera.
        grid.getAdapter().getView(1, null, null).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The screen is rebuilt before the photo exists and before the result arrives, so the new
        // instance must keep both the earlier pick and the camera's output uri.
        screen.recreate();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.get().getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because a camera result leaves the photo only at the output uri it was
        // given.
        shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        PictureSelectGridView rebuilt = screen.get().findViewById(R.id.feedback_pics);
        assertTrue(TestSupport.waitFor(() -> rebuilt.getPictures().size() == 2));
        // The rebuilt grid keeps the first pick's path unchanged, and the photo comes second.
        assertEquals(grid.getPictures().get(0), rebuilt.getPictures().get(0));
    }

    @Test
    public void formNeedsTextThenContact() throws Exception {
        TestSupport.server();
        // Baseline count, so the final assertion proves that none of these forms reached the
        // server.
        int before = received().size();
        // Each row holds text, contact and the expected toast. Empty or whitespace-only text fails
        // first, even with a bad contact; a blank contact fails only once text is present.
        String[][] forms = {{"", "1380000250", "请填写反馈内容"}, {"   ", "1", "请填写反馈内容"}, {"好用", "  ", "请填写联系方式"}};
        for (String[] form : forms) {
            FeedBackAct act = submit(form[0], form[1]);
            act.findViewById(R.id.feedback_submit).performClick();
            assertEquals(form[2], ShadowToast.getTextOfLatestToast());
            TestSupport.waitFor(() -> true);
            // A refused form must leave the screen open.
            assertFalse(act.isFinishing());
        }
        assertEquals(before, received().size());
    }
}
