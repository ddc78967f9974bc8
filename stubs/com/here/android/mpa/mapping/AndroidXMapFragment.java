// Stand-in for the HERE SDK's AndroidXMapFragment: a fragment holding a Map. init() reports
// Error.NONE on the main looper and from then getMap() answers; the map starts centered on the
// PositioningManager position (0, 0 when there is none). The map view is an empty frame whose
// size the map fits boxes into. getMapGesture() keeps the gesture listeners; its tapObjects and
// pan stand for a tap on map objects and a drag of the map.
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

public class AndroidXMapFragment extends Fragment {
    private final Gestures gestures = new Gestures();
    private Map map;
    private Map pendingMap;

    public void init(OnEngineInitListener listener) {
        GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
        pendingMap = new Map(position != null ? position.getCoordinate() : new GeoCoordinate(0, 0));
        new Handler(Looper.getMainLooper()).post(() -> {
            map = pendingMap;
            if (listener != null) {
                listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
            }
        });
    }

    public Map getMap() {
        return map;
    }

    public Gestures getMapGesture() {
        return gestures;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Map target = map != null ? map : pendingMap;
            if (target != null && right > left && bottom > top) {
                target.viewWidth = right - left;
                target.viewHeight = bottom - top;
            }
        });
        return view;
    }

    public class Gestures implements MapGesture {
        private final List<OnGestureListener> listeners = new ArrayList<>();

        @Override
        public void addOnGestureListener(OnGestureListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeOnGestureListener(OnGestureListener listener) {
            listeners.remove(listener);
        }

        /**
         * A tap on the given objects of the map: the listeners hear of those on the map, until one
         * consumes it. False when none are on the map or none consumed it.
         */
        public boolean tapObjects(List<? extends ViewObject> objects) {
            List<ViewObject> selected = new ArrayList<>();
            for (ViewObject object : objects) {
                if (map != null && map.getMapObjects().contains(object)) {
                    selected.add(object);
                }
            }
            if (selected.isEmpty()) {
                return false;
            }
            for (OnGestureListener listener : new ArrayList<>(listeners)) {
                if (listener.onMapObjectsSelected(selected)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A drag that leaves the map centered on the given position.
         */
        public void pan(GeoCoordinate newCenter) {
            if (map == null) {
                return;
            }
            for (OnGestureListener listener : new ArrayList<>(listeners)) {
                listener.onPanStart();
            }
            map.setCenter(newCenter, Map.Animation.NONE);
            for (OnGestureListener listener : new ArrayList<>(listeners)) {
                listener.onPanEnd();
            }
        }

        /**
         * A tap on an empty spot of the map view.
         */
        public boolean tap(PointF point) {
            for (OnGestureListener listener : new ArrayList<>(listeners)) {
                if (listener.onTapEvent(point)) {
                    return true;
                }
            }
            return false;
        }
    }
}
