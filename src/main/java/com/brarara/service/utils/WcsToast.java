/*
 * Builds an Android toast with the given text and duration, then shows it at once.
 */
package com.brarara.service.utils;

import android.content.Context;
import android.widget.Toast;

public class WcsToast {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
