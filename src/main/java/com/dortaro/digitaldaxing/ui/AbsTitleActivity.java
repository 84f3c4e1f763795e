/*
 * Base screen that caches the shared title-bar views each time the content view is set, and offers
 * preset title-bar styles built on them. onContentChanged stores the title text, the left button,
 * two right buttons, the background image and the split line. The preset methods then drive a
 * small chained styler, TitlebarStyle, which writes straight to those cached fields. Subclasses
 * must call setContentView with a layout holding these ids before calling any preset. The getters
 * hand out the same cached views for further changes.
 */
package com.dortaro.digitaldaxing.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;

/**
 * Description: 界面中带标题栏的基类
 */
public abstract class AbsTitleActivity extends BaseActivity {
    private TextView titleTv;
    private TextView leftBtn;
    private TextView rightBtn1;
    private TextView rightBtn2;
    private ImageView titlebarBackground;
    private View splitLine;

    /**
     * The framework calls this after each setContentView, so the fields always match the current
     * layout. Any id missing from that layout leaves its field null, and styling that view later
     * throws.
     */
    @Override
    public void onContentChanged() {
        titleTv = (TextView) findViewById(R.id.titlebar_title_tv);
        leftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
        rightBtn1 = (TextView) findViewById(R.id.titlebar_right_btn_1);
        rightBtn2 = (TextView) findViewById(R.id.titlebar_right_btn_2);
        titlebarBackground = (ImageView) findViewById(R.id.titlebar_bg);
        splitLine = findViewById(R.id.titlebar_split_line);
    }

    /**
     * 使用默认的常规标题栏风格：居中标题，左边返回键
     *
     * @param title 标题文字
     */
    void useNormalTitleBarStyle(String title) {
        // Only the left button is made visible here, and it closes the screen through finish().
        // Both right buttons keep whatever visibility the layout gives them.
        new TitlebarStyle()
                .setTitle(title)
                .setLeftBtnIcon(R.mipmap.titlebar_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 使用默认的常规标题栏风格：居中标题，左边返回键，右边一个按钮事件响应
     *
     * @param title 标题文字
     */
    void useNormalTitleBarStyle(String title, int rightIcon, View.OnClickListener rightL) {
        // Same as the one-argument form, plus the first right button shown with rightIcon and
        // rightL. The second right button is left untouched.
        new TitlebarStyle()
                .setTitle(title)
                .setLeftBtnIcon(R.mipmap.titlebar_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightBtn1Icon(rightIcon, rightL);
    }

    /**
     * 使用默认的常规标题栏风格：居中标题，左边返回键，右边两个按钮事件响应
     *
     * @param title 标题文字
     */
    void useNormalTitleBarStyle(String title, int right1Icon, View.OnClickListener right1L,
                                  int right2Icon, View.OnClickListener right2L) {
        // Both right buttons become visible even when an icon id is 0, because each icon setter
        // always sets VISIBLE. An id of 0 only clears the drawable, which leaves a visible but
        // empty button.
        new TitlebarStyle()
                .setTitle(title)
                .setLeftBtnIcon(R.mipmap.titlebar_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightBtn1Icon(right1Icon, right1L)
                .setRightBtn2Icon(right2Icon, right2L);
    }

    /**
     * 使用透明色的常规标题栏风格：居中白色标题，左边返回键
     *
     * @param title 标题文字
     */
    void useTranslucentTitleBarStyle(String title) {
        // Uses a white title and a white back icon over a 0x88000000 background. That is black
        // with alpha 0x88, which is 136 of 255, or about 53% opaque.
        new TitlebarStyle()
                .setTitle(title)
                .setTitleColor(0xFFFFFFFF)
                .setLeftBtnIcon(R.mipmap.titlebar_back_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitleBarBackgroundColor(0x88000000);

        // INVISIBLE hides the line but keeps its layout space, so the views around it do not
        // shift.
        splitLine.setVisibility(View.INVISIBLE);
    }

    /**
     * 使用透明色的常规标题栏风格：居中白色标题，左边返回键，右边两个按钮事件响应
     *
     * @param title 标题文字
     */
    void useTranslucentTitleBarStyle(String title, int right1Icon, View.OnClickListener right1L,
                                                   int right2Icon, View.OnClickListener right2L) {
        // Same translucent look as the one-argument form, with both right buttons added before the
        // background is set.
        new TitlebarStyle()
                .setTitle(title)
                .setTitleColor(0xFFFFFFFF)
                .setLeftBtnIcon(R.mipmap.titlebar_back_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightBtn1Icon(right1Icon, right1L)
                .setRightBtn2Icon(right2Icon, right2L)
                .setTitleBarBackgroundColor(0x88000000);

        splitLine.setVisibility(View.INVISIBLE);
    }

    /**
     * This is a non-static inner class, so every setter writes to the enclosing activity's cached
     * views. Each setter returns this so calls can chain. The order only matters when two setters
     * touch the same property of the same view.
     */
    private class TitlebarStyle {
        TitlebarStyle setTitle(String title) {
            titleTv.setText(title);
            return this;
        }

        TitlebarStyle setTitleColor(int color) {
            titleTv.setTextColor(color);
            return this;
        }

        TitlebarStyle setTitleMargin(int margin) {
            // The cast needs the title's parent to supply MarginLayoutParams, or it throws
            // ClassCastException. The same value goes to both side margins, and setting the params
            // again makes the view lay out anew.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleTv.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            titleTv.setLayoutParams(layoutParams);
            return this;
        }

        TitlebarStyle setLeftBtnText(String text, View.OnClickListener clickListener) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText(text);
            leftBtn.setOnClickListener(clickListener);
            return this;
        }

        TitlebarStyle setLeftBtnIcon(int drawableResId, View.OnClickListener clickListener) {
            leftBtn.setVisibility(View.VISIBLE);
            // The drawable goes in the left slot and the other three slots are cleared. A
            // drawableResId of 0 removes any left drawable.
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
            leftBtn.setOnClickListener(clickListener);
            return this;
        }

        TitlebarStyle setLeftBtnTextColor(int color) {
            leftBtn.setTextColor(color);
            return this;
        }

        TitlebarStyle setRightBtn1Text(String text, View.OnClickListener clickListener) {
            rightBtn1.setVisibility(View.VISIBLE);
            rightBtn1.setText(text);
            rightBtn1.setOnClickListener(clickListener);
            return this;
        }

        TitlebarStyle setRightBtn1Icon(int drawableResId, View.OnClickListener clickListener) {
            rightBtn1.setVisibility(View.VISIBLE);
            rightBtn1.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
            rightBtn1.setOnClickListener(clickListener);
            return this;
        }

        TitlebarStyle setRightBtn1TextColor(int color) {
            rightBtn1.setTextColor(color);
            return this;
        }

        TitlebarStyle setRightBtn2Text(String text, View.OnClickListener clickListener) {
            rightBtn2.setVisibility(View.VISIBLE);
            rightBtn2.setText(text);
            rightBtn2.setOnClickListener(clickListener);
            return this;
        }

        TitlebarStyle setRightBtn2Icon(int drawableResId, View.OnClickListener clickListener) {
            rightBtn2.setVisibility(View.VISIBLE);
            rightBtn2.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
            rightBtn2.setOnClickListener(clickListener);
            return this;
        }

        TitlebarStyle setRightBtn2TextColor(int color) {
            rightBtn2.setTextColor(color);
            return this;
        }

        TitlebarStyle setTitleBarBackgroundColor(int color) {
            // Wraps a raw ARGB int in a ColorDrawable. This replaces any image set earlier by
            // setTitleBarBackground, and the reverse is also true.
            titlebarBackground.setImageDrawable(new ColorDrawable(color));
            return this;
        }

        TitlebarStyle setTitleBarBackground(int drawableResId) {
            titlebarBackground.setImageResource(drawableResId);
            return this;
        }
    }

    /**
     * These getters return null until the first setContentView has run onContentChanged.
     */
    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getLeftBtn() {
        return leftBtn;
    }

    public TextView getRightBtn1() {
        return rightBtn1;
    }

    public TextView getRightBtn2() {
        return rightBtn2;
    }

    public ImageView getTitlebarBackground() {
        return titlebarBackground;
    }

    public View getSplitLine() {
        return splitLine;
    }
}
