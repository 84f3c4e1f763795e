/*
 * Lays out an ImageContrastWidget as a full-screen activity content and drives it with synthetic
 * touch events. After each step assertState reads the handle's translationX, which is measured
 * from the centre, and the right edge of the left image's clip bounds, which is measured from the
 * left edge. At rest these are 0 and w / 2. The test covers moves that stay inside the touch slop,
 * mostly vertical moves, clamping at both sides, and a new layout during a drag.
 */
package com.dortaro.digitaldaxing.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageContrastWidgetTest {
    private ImageContrastWidget widget;

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        widget.dispatchTouchEvent(event);
        event.recycle();
    }

    private void assertState(float handleTranslation, int clipRight) {
        // The handle is taken to be child 2, so the test depends on the order in which the widget
        // adds its children.
        View handle = widget.getChildAt(2);
        assertEquals(handleTranslation, handle.getTranslationX(), 0.01f);
        assertEquals(clipRight, widget.getLeftImageView().getClipBounds().right);
    }

    @Test
    public void horizontalDragPastSlopMovesHandleAndClipWithinTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        widget = new ImageContrastWidget(activity);
        activity.setContentView(widget);
        shadowOf(Looper.getMainLooper()).idle();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(w, widget.getWidth());
        int half = w / 2;
        assertState(0, half);

        // Within the slop, or mostly vertical: no drag.
        touch(MotionEvent.ACTION_DOWN, half, 100);
        // A 3 px move stays inside the touch slop, and the next move goes 100 px down against 30
        // px across. Neither starts a drag.
        touch(MotionEvent.ACTION_MOVE, half + 3, 100);
        touch(MotionEvent.ACTION_MOVE, half + 30, 200);
        assertState(0, half);
        touch(MotionEvent.ACTION_UP, half + 30, 200);

        touch(MotionEvent.ACTION_DOWN, half, 100);
        // 40 px across against 2 px down is a horizontal drag. The handle moves the full 40 px,
        // not 40 minus the slop.
        touch(MotionEvent.ACTION_MOVE, half + 40, 102);
        assertState(40, half + 40);
        // A new layout keeps the clip at the handle.
        widget.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertState(40, half + 40);
        // Clamped: handle to half the screen, clip to [1, w - 1].
        touch(MotionEvent.ACTION_MOVE, half + 3 * w, 102);
        assertState(half, w - 1);
        touch(MotionEvent.ACTION_UP, half + 3 * w, 102);

        // The next drag starts from the clip the last one left.
        touch(MotionEvent.ACTION_DOWN, half, 100);
        touch(MotionEvent.ACTION_MOVE, half - 40, 100);
        // The handle starts this drag at +half and the clip at w - 1. Moving 40 px left gives half
        // - 40 and w - 41, so both continue from where they stopped.
        assertState(half - 40, w - 41);
        touch(MotionEvent.ACTION_MOVE, half - 3 * w, 100);
        // Clamped on the left: with w = 1080, the handle stops at -540 and the clip at 1, never 0.
        assertState(-half, 1);
        touch(MotionEvent.ACTION_UP, half - 3 * w, 100);
    }
}
