/*
 * Static helpers that measure the status bar and action bar in pixels and start the guide tip
 * sequence. showGuideView builds a GuidePageTipsView with these heights, its targets and its
 * delay, then shows it. For guide type 21 it attaches a FirstTipCallback, so dismissing that tip
 * shows tip 22. In the China edition, a SecondTipCallback then shows tip 23. When a height cannot
 * be found, that height is 0.
 */
package net.sourceforge.ralsario.tips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;

import net.sourceforge.ralsario.R;

import java.lang.reflect.Field;

public class GuidePageManager {

    /**
     * Every guide type ends up in getActionBarSizeV, so the result is the theme's action bar size
     * in pixels, or 0 when the theme does not define one.
     */
    public static int getActionBarHeight(Activity mActivity, int currentGuideType) {
        int actionBarHeight = 0;
        if ((19 != currentGuideType) && (20 != currentGuideType)) {
            actionBarHeight = getActionBarSizeV(mActivity);
        } else {
            actionBarHeight = getActionBarSizeV(mActivity);
        }

        if (0 == actionBarHeight) {
            actionBarHeight = getActionBarSizeV(mActivity);
        }

        return actionBarHeight;
    }

    /**
     * Reads the platform's internal status_bar_height dimension through reflection. If any step
     * throws, such as a missing class or field or an unknown resource, the stack trace is printed
     * and 0 is returned.
     */
    public static int getStatusBarHeight(final Context context) {
        Class<?> dimenClass = null;
        Object obj = null;
        Field field = null;
        int resourceId = 0;
        int statusBarHeight = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            obj = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            // The static field holds the resource id, which is turned into an int through its
            // string form before being resolved to pixels.
            resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    @SuppressLint("NewApi")
    private static int getActionBarSizeV(final Activity context) {
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= 11) {
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        } else if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The guide type is used both as the tip's type and as its display-once ID, so each type has
     * its own shown-once record.
     */
    public static void showGuideView(Activity mActivity, View firstTargetView, View secondTargetView, HorizontalScrollView horizontalScrollView, int delay, int currentGuideType) {
        GuidePageTipsView tipsView = new GuidePageTipsBuilder(mActivity)
                .setTargetCategoryView(firstTargetView)
                .setTargetTagView(secondTargetView)
                .setCurrentGuideType(currentGuideType)
                .setStatusBarHeight(getStatusBarHeight(mActivity))
                .setDisplayOneTimeID(currentGuideType)
                .setDelay(delay)
                .setActionBarHeight(getActionBarHeight(mActivity, currentGuideType))
                .build();
        tipsView.setDisplayOneTime(true);
        tipsView.show(mActivity);

        // The first tip chains into the following tips once dismissed
        if (21 == currentGuideType) {
            ShowTipsViewInterface gotItClickCallback = new FirstTipCallback(mActivity, firstTargetView, secondTargetView, delay, currentGuideType, horizontalScrollView);
            tipsView.setCallback(gotItClickCallback);
        }
    }

}
