// Stand-in for the map balloons library's OnSingleTapListener: told of a single tap on the map;
// true consumes it.
package com.readystatesoftware.maps;

import android.view.MotionEvent;

public interface OnSingleTapListener {
    boolean onSingleTap(MotionEvent e);
}
