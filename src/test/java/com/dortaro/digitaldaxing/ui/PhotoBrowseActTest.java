/*
 * Checks that tapping a picture in the feedback form opens a browser over all the picked pictures,
 * starting at the one tapped. pickPicture adds each picture the way a user would: it creates a
 * real gallery entry with an image file behind it, taps the grid's add cell, picks "from gallery"
 * and hands the result back. The browser test adds two pictures, taps the second and checks the
 * pager's count, its position and that each page's image has loaded.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.utils.MediaStoreUtils;
import com.dortaro.digitaldaxing.view.PictureSelectGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoBrowseActTest {

    /** Adds a picture as the user does: the add cell, "从相册选择", a picture from the gallery. */
    private static void pickPicture(FeedBackAct feedback, PictureSelectGridView grid, int n) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked" + n + ".png");
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // A MediaStore row gives the pick a content URI, and getMediaPath turns that URI into the
        // file path the app will read.
        Uri picked = feedback.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File file = new File(MediaStoreUtils.getMediaPath(feedback, picked));
        // Creates the parent folders first, because the copy below fails if the directory for the
        // path does not exist.
        file.getParentFile().mkdirs();
        try (InputStream in = PhotoBrowseActTest.class.getResourceAsStream("/backend/img/spot.png")) {
            // Writes a real PNG into the file so that Glide can later decode it.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // The add cell is always the grid's last child, after the pictures already picked.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(feedback);
        // Choosing the first dialog item starts an ACTION_PICK request for a result, and this step
        // captures that request.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // Returns the new URI as the gallery would, through the request's result path.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After n picks the grid holds n pictures plus the add cell, giving n + 1 children.
        assertTrue(TestSupport.waitFor(() -> grid.getPictures().size() == n && grid.getChildCount() == n + 1));
    }

    @Test
    public void tappingAFeedbackPictureBrowsesAllFromThatOne() throws Exception {
        FeedBackAct feedback = Robolectric.buildActivity(FeedBackAct.class).setup().get();
        PictureSelectGridView grid = (PictureSelectGridView) feedback.findViewById(R.id.feedback_pics);
        pickPicture(feedback, grid, 1);
        pickPicture(feedback, grid, 2);

        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        // The picture's image view is the first child of grid cell 1, which is the second picture.
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(PhotoBrowseAct.class.getName(), intent.getComponent().getClassName());
        PhotoBrowseAct browse = Robolectric.buildActivity(PhotoBrowseAct.class, intent).setup().get();
        assertEquals("图片浏览", browse.getTitleTv().getText().toString());
        ViewPager pager = (ViewPager) browse.findViewById(R.id.photo_browse_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at index 1, the picture that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // Each page shows its local picture file.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // A GlideBitmapDrawable shows that Glide decoded the local file for that page.
            assertTrue(TestSupport.waitFor(() -> page.getDrawable() instanceof GlideBitmapDrawable));
        }
    }
}
