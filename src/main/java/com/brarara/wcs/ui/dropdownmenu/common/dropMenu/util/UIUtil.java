/*
 * Converts dp to pixels rounded to the nearest pixel: 10 dp at density 1.5 gives 15.5, cast to 15.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.util;

import android.content.Context;

public class UIUtil {

    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
