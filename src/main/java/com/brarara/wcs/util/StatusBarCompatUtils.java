/*
 * Colours the status bar. On Lollipop and later it sets the window's status bar colour; on KitKat
 * it adds a coloured View, as tall as the status bar, to the content view. The added view is kept
 * in a static field so Clean can remove it later; on older versions both methods do nothing.
 */
package com.brarara.wcs.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarCompatUtils {

  /**
   * Last view added by compat on KitKat; shared across activities and replaced on each call.
   */
  private static View statusBarView;
  /**
   * Sentinel for "no colour given"; it equals 0xFFFFFFFF, so passing opaque white is treated the
   * same way.
   */
  private static final int NO_COLOR = -1;
  private static final int DEFAULT_TINT_COLOR = Color.parseColor("#ff8038");

  /**
   * set status bar default colore
   * @param activity
   * @param statusColor
   */
  public static void Clean(Activity activity,int statusColor){
    int os= Build.VERSION.SDK_INT;
    // Removes only the view currently held in statusBarView.
    if(os>=Build.VERSION_CODES.KITKAT&&os<Build.VERSION_CODES.LOLLIPOP){
      ViewGroup contentView = (ViewGroup)activity.findViewById(android.R.id.content);
      contentView.removeView(statusBarView);
    }
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
      // Unlike compat, this applies the colour even when it is NO_COLOR.
      activity.getWindow().setStatusBarColor(statusColor);
    }
  }
  public static void compat(Activity activity, int statusColor) {
    int os=Build.VERSION.SDK_INT;
    if (os >= Build.VERSION_CODES.LOLLIPOP) {
      // On Lollipop and later, NO_COLOR leaves the current colour unchanged.
      if (statusColor != NO_COLOR) {
        activity.getWindow().setStatusBarColor(statusColor);
      }
    } else if (os >= Build.VERSION_CODES.KITKAT && os < Build.VERSION_CODES.LOLLIPOP) {
      int color = DEFAULT_TINT_COLOR;
      ViewGroup contentView = (ViewGroup)activity.findViewById(android.R.id.content);
      if (statusColor == NO_COLOR) {
        color = DEFAULT_TINT_COLOR;
      } else {
        color = statusColor;
      }
      statusBarView = new View(activity);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              getStatusBarHeight(activity));
      statusBarView.setBackgroundColor(color);
      // Appended as the last child of the content view, at full width and status bar height.
      contentView.addView(statusBarView, lp);
    }
  }


  public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().
            getIdentifier("status_bar_height", "dimen", "android");
    // The lookup returns 0 when the system dimen is absent, and the height then stays 0.
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static void compat(Activity activity) {
    // NO_COLOR means no change on Lollipop and later, and the default tint on KitKat.
    compat(activity, NO_COLOR);
  }
}
