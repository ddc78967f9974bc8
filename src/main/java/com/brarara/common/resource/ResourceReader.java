/*
 * Static shortcuts that read strings, drawables, colors, color lists and dimensions by resource id
 * from a context.
 */
package com.brarara.common.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

/**
 * Reads resources by id from a context.
 */
public class ResourceReader {

    public static String readString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static Drawable readDrawable(Context context, int resId) {
        // ContextCompat applies the context's theme on API levels that support it.
        return ContextCompat.getDrawable(context, resId);
    }

    public static int readColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList readColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static int readDimen(Context context, int resId) {
        // getDimensionPixelSize converts to whole pixels, and a non-zero size gives at least 1 px.
        return context.getResources().getDimensionPixelSize(resId);
    }
}
