/*
 * Computes the height of a 16:9 box spanning the screen width minus equal padding on both sides.
 */
package com.dortaro.digitaldaxing.utils;

import android.content.Context;

public class ViewUtils {

    public static int getStandardHeight(Context context, int hPadding_dp) {
        int windowWidth = DisplayUtils.getScreenWidth(context);
        int padding_px = DisplayUtils.dp2px(context, hPadding_dp);
        int maxWidth = windowWidth - 2 * padding_px;
        // The division comes first: with 1048 px available, 1048/16 is 65, giving 585.
        int standardHeight = maxWidth / 16 * 9;
        return standardHeight;
    }
}
