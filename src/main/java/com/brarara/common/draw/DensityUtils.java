/*
 * Converts dp and sp values to pixels and reads the screen size from the context's display
 * metrics.
 */
package com.brarara.common.draw;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/sp to pixels and the screen size.
 */
public class DensityUtils {

    public static int dipTopx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for positive values: 11 dp at density 1.5 is
        // 16.5, which becomes 17 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int spTopx(float spValue, float fontScale) {
        // The caller supplies the scale factor; the same rounding as dipTopx applies.
        return (int) (spValue * fontScale + 0.5f);
    }

    /** {宽, 高}，单位像素 */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Metrics follow the current orientation, so width and height swap on rotation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
