/*
 * Renders button images with native graphics and checks their look by sampling pixels. Draw paints
 * a drawable at its intrinsic size and gathers the fully opaque colours across its middle row.
 * Every listed image must show more than one such colour, so none may be a bare one-colour shape.
 * The two selectors are drawn in the enabled state and in the empty state; both must show several
 * colours, and the pixel two columns in must differ between the states.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.dortaro.digitaldaxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonImagesTest {

    /** Draws the image and collects the opaque colours across its middle row: a bare shape gives one, its word more. */
    private static Bitmap draw(Drawable d, Set<Integer> middleRow) {
        // The bitmap takes the drawable's intrinsic size, so each listed image needs a positive
        // width and height or createBitmap fails.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
            // Only alpha 255 counts, so antialiased edges and a transparent background add no
            // colours to the set.
            if (Color.alpha(pixel) == 255) middleRow.add(pixel);
        }
        return bitmap;
    }

    @Test
    public void wordlessButtonsShowTheirWordOnTheirImageAndCountButtonsTheirState() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[] images = {R.mipmap.titlebar_back, R.mipmap.titlebar_back_white, R.mipmap.titlebar_share,
                R.mipmap.icon_collect_gray, R.mipmap.icon_collect_orange, R.mipmap.icon_delete,
                R.mipmap.image_select, R.drawable.launch_enter_hint};
        for (int id : images) {
            Set<Integer> colours = new HashSet<>();
            draw(res.getDrawable(id, null), colours);
            assertTrue(res.getResourceEntryName(id), colours.size() > 1);
        }
        // Each selector is drawn twice through the same Drawable, and setState switches which
        // picture it paints.
        for (int id : new int[]{R.drawable.plus_selector, R.drawable.minus_selector}) {
            Drawable d = res.getDrawable(id, null);
            Set<Integer> enabledColours = new HashSet<>();
            Set<Integer> disabledColours = new HashSet<>();
            d.setState(new int[]{android.R.attr.state_enabled});
            Bitmap enabled = draw(d, enabledColours);
            // An empty state array lacks state_enabled, so this draws the selector's disabled
            // look.
            d.setState(new int[0]);
            Bitmap disabled = draw(d, disabledColours);
            assertTrue(enabledColours.size() > 1 && disabledColours.size() > 1);
            // Samples x = 2 on the middle row of each state; the same pixel must differ, so the
            // two states look different.
            assertNotEquals(enabled.getPixel(2, enabled.getHeight() / 2), disabled.getPixel(2, disabled.getHeight() / 2));
        }
    }
}
