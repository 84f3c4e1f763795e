/*
 * Provides a horizontal minus / count / plus stepper that keeps the count between bounds given by
 * setMaxMinCount. Both buttons start disabled, so the widget does nothing until bounds are set.
 * Each button is enabled or disabled so that minus is off at the minimum and plus is off at the
 * maximum.
 */
package com.dortaro.digitaldaxing.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.utils.DisplayUtils;

/**
 * 选择数量 控件
 */

public class SelectCountWidget extends LinearLayout implements View.OnClickListener {
    private int maxCount = 0;
    private int minCount = 0;
    /**
     * The count starts at 0 before any bounds are set.
     */
    private int curCount = minCount;

    private TextView minusTv;
    private TextView plusTv;
    private TextView countTv;

    public SelectCountWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        /* 减按钮 */
        minusTv = new TextView(context);
        minusTv.setBackgroundResource(R.drawable.minus_selector);
        minusTv.setOnClickListener(this);
        minusTv.setEnabled(false);
        addView(minusTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        /* 计数textView */
        countTv = new TextView(context);
        countTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        countTv.setText(String.valueOf(curCount));
        countTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        countTv.setTextColor(0xff666666);
        LayoutParams countTvLp = new LayoutParams(DisplayUtils.dp2px(context, 70), LayoutParams.WRAP_CONTENT);
        countTvLp.gravity = Gravity.CENTER_VERTICAL;
        addView(countTv, countTvLp);
        /* 加按钮 */
        plusTv = new TextView(context);
        plusTv.setBackgroundResource(R.drawable.plus_selector);
        plusTv.setOnClickListener(this);
        plusTv.setEnabled(false);
        addView(plusTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public SelectCountWidget(Context context) {
        this(context, null);
    }

    public SelectCountWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 可设置的最大、最小值
     */
    public void setMaxMinCount(int max, int min) {
        // Equal bounds are accepted; only a maximum below the minimum throws.
        if (max < min) throw new IllegalArgumentException("最大值必须大于最小值");
        maxCount = max;
        minCount = min;
        // Equal bounds fix the count; for example, (2, 2) shows 2 with both buttons disabled.
        if (maxCount == minCount) {
            curCount = max;
            countTv.setText(String.valueOf(curCount));
            minusTv.setEnabled(false);
            plusTv.setEnabled(false);
        } else {
            plusTv.setEnabled(true);
            // Clamp example: with curCount 0 and bounds (5, 1), plus is enabled and 0 stays below
            // 5. Minus is enabled, then 0 ≤ 1 raises the count to 1 and disables minus.
            if (curCount >= maxCount) {
                curCount = maxCount;
                countTv.setText(String.valueOf(curCount));
                plusTv.setEnabled(false);
            }
            minusTv.setEnabled(true);
            if(curCount <= minCount) {
                curCount = minCount;
                countTv.setText(String.valueOf(curCount));
                minusTv.setEnabled(false);
            }
        }
    }

    public int getCount() {
        return curCount;
    }

    @Override
    public void onClick(View v) {
        // Each tap moves the count by one. The opposite button is re-enabled because the count has
        // left that bound, and the tapped button is disabled when the count lands exactly on its
        // bound.
        if (v == minusTv) {
            plusTv.setEnabled(true);
            curCount--;
            countTv.setText(String.valueOf(curCount));
            if (curCount == minCount) {
                minusTv.setEnabled(false);
            }
        } else if (v == plusTv) {
            minusTv.setEnabled(true);
            curCount++;
            countTv.setText(String.valueOf(curCount));
            if (curCount == maxCount) {
                plusTv.setEnabled(false);
            }
        }
    }
}
