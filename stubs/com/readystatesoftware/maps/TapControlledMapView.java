// Stand-in for the map balloons library's TapControlledMapView: an old Baidu MapView that reports a
// confirmed single tap to its OnSingleTapListener before the map handles it.
package com.readystatesoftware.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.mapapi.MapView;

public class TapControlledMapView extends MapView {
    private OnSingleTapListener singleTapListener;
    private final GestureDetector gestureDetector;

    public TapControlledMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return singleTapListener != null && singleTapListener.onSingleTap(e);
            }
        });
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
