/*
 * Stacks two full-size images, with the left one above the right and a handle image centered over
 * both. Horizontal drags move the handle and widen or narrow the clip on the left image, so the
 * right image shows beyond the clip edge. onMeasure sets the left clip to end at the handle's
 * position, ACTION_DOWN takes a snapshot of the handle offset and the clip, and ACTION_MOVE adds
 * the drag distance to both snapshots. The drag limits come from the screen width, not the view
 * width.
 */
package com.dortaro.digitaldaxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.utils.DisplayUtils;

/**
 * 图片对比 控件
 */

public class ImageContrastWidget extends FrameLayout {

    private ImageView leftIv, rightIv, handleIv;

    private boolean isDragging;

    private int screenW;
    /**
     * The handle may move at most this far either side of the center.
     */
    private int halfScreenW;
    /**
     * Captured at ACTION_DOWN; each move is measured from these, not from the previous move.
     */
    private float downX, downY, handleIvInitialTran;
    private Rect leftIvInitialRect = new Rect();
    /**
     * The system's minimum movement before a touch counts as a drag.
     */
    private int touchSlop;

    public ImageContrastWidget(Context context) {
        this(context, null);
    }

    public ImageContrastWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageContrastWidget(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenW = DisplayUtils.getScreenWidth(context);
        halfScreenW = screenW / 2;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initView(context);
    }

    private void initView(Context context) {
        // 初始化右边图片控件(注意添加顺序，右边的要放到左边上面)
        rightIv = new ImageView(context);
        rightIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams rightImageLp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(rightIv, rightImageLp);

        // 初始化左边图片控件
        leftIv = new ImageView(context);
        leftIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams leftImageLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(leftIv, leftImageLp);

        // The handle is added last so that it draws above both images.
        handleIv = new ImageView(context);
        handleIv.setBackgroundResource(R.mipmap.image_contrast_handle);
        LayoutParams handleLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        handleLp.gravity = Gravity.CENTER;
        addView(handleIv, handleLp);

        // Plain colors stand in for the images in the layout preview.
        if (isInEditMode()) {
            leftIv.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            rightIv.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public void setLeftImage(Bitmap bitmap) {
        leftIv.setImageBitmap(bitmap);
    }

    public void setRightImage(Bitmap bitmap) {
        rightIv.setImageBitmap(bitmap);
    }

    public ImageView getLeftImageView() {
        return leftIv;
    }

    public ImageView getRightImageView() {
        return rightIv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftIvInitialRect.left = 0;
        leftIvInitialRect.top = 0;
        // Every measure pass puts the left image's edge at the handle, the middle until dragged.
        leftIvInitialRect.right = getMeasuredWidth() / 2 + (int) handleIv.getTranslationX();
        leftIvInitialRect.bottom = getMeasuredHeight();
        // Only the left image's part from 0 to the handle is drawn, and the right image shows
        // through beyond it.
        leftIv.setClipBounds(leftIvInitialRect);
    }

    // 横向滑动距离超过阈值后才开始拖动对比
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits so that multi-touch actions still match these
        // cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downX = ev.getX();
                downY = ev.getY();
                handleIvInitialTran = handleIv.getTranslationX();
                // The clip is saved as it stands at touch-down, and moves then add their distance
                // to its right edge.
                leftIvInitialRect = leftIv.getClipBounds();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {// not dragging
                    float diffX = Math.abs(ev.getX() - downX);
                    float diffY = Math.abs(ev.getY() - downY);
                    // Only a mostly horizontal move can start a drag. For example, diffX 10 and
                    // diffY 4 gives a distance of about 10.8, which starts a drag if touchSlop is
                    // smaller; after that, vertical drift is ignored until the finger lifts.
                    if (diffX > diffY) { // should be horizontal dragging
                        double dist = Math.sqrt(diffX * diffX + diffY * diffY);
                        if (dist > touchSlop) { // it's dragging.
                            isDragging = true;
                        }
                    }
                }
                if (isDragging) {
                    // 计算拖动的距离
                    float currDist = ev.getX() - downX;
                    // 设置手柄的当前坐标（我们规定，拖动到一半的时候就不能够在拖动了）
                    float handleTran = handleIvInitialTran + currDist;
                    // For example, with halfScreenW 540, a translation of 700 is limited to 540
                    // and one of -700 to -540.
                    handleTran = Math.min(handleTran, halfScreenW);
                    handleTran = Math.max(handleTran, -halfScreenW);
                    handleIv.setTranslationX(handleTran);


                    // 设置需要切割的大小(注意，在从右拖动往左的时候，不能够大于屏幕宽度)
                    float rightCurentClipwidth = leftIvInitialRect.right
                            + currDist;
                    // The right clip edge is held between 1 and screenW-1; with screenW 1080, 1200
                    // becomes 1079 and -20 becomes 1.
                    rightCurentClipwidth = Math.max(
                            Math.min(rightCurentClipwidth, screenW - 1), 1);

                    leftIv.setClipBounds(new Rect(0, 0,
                            (int) rightCurentClipwidth,
                            leftIvInitialRect.bottom));
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
            default:
                break;
        }
        // Every event is consumed, so the widget keeps receiving the gesture after ACTION_DOWN.
        return true;
    }

}
