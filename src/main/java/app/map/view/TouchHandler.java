/*
 * onTouch keeps the down point and the last point. A move farther than the system touch slop from
 * the down point starts a pan, and from then on each move adds its offset to a pending total under
 * the object lock and invalidates the view. update() takes the total and calls panBy with it. A
 * release without a pan is a tap: object-selection listeners are asked first, then tap listeners,
 * stopping at the first that returns true. Listeners are kept in a copy-on-write list, so they can
 * be added or removed while events are being dispatched.
 */
package app.map.view;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.MapGesture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map's gestures from the touches of its widget: a drag pans the map (applied at the next
 * update(), which the widget calls when drawing), a tap selects the objects under it or is a plain
 * tap. The gesture listeners hear of both.
 */
public class TouchHandler implements MapGesture {

    private final HereMapView map;
    private final CopyOnWriteArrayList<OnGestureListener> listeners = new CopyOnWriteArrayList<OnGestureListener>();
    private PointF downPoint;
    private PointF lastPoint;
    private float pendingDx;
    private float pendingDy;
    /**
     * Set once the drag passes the slop and cleared on release or cancel, so at most one
     * onPanStart and one onPanEnd belong to each drag.
     */
    private boolean panning;

    public TouchHandler(HereMapView map) {
        this.map = map;
    }

    @Override
    public void addOnGestureListener(OnGestureListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeOnGestureListener(OnGestureListener listener) {
        listeners.remove(listener);
    }

    public boolean onTouch(View view, MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down resets both points but not the pending offset, so offset not yet
                // applied from an earlier drag is still applied.
                downPoint = point;
                lastPoint = point;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move without an earlier down, such as one after a cancel, is not handled.
                if (lastPoint == null) {
                    return false;
                }
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                // The slop is measured from the down point, not the last point. With a slop of 16
                // px, two moves of 10 px along x reach 20 px and start the pan on the second move.
                if (!panning && Math.hypot(point.x - downPoint.x, point.y - downPoint.y) > slop) {
                    panning = true;
                    for (OnGestureListener listener : listeners) {
                        listener.onPanStart();
                    }
                }
                if (panning) {
                    // update() reads and clears these totals too, and the lock keeps each addition
                    // and each reset whole.
                    synchronized (this) {
                        // lastPoint stays at the down point until the pan starts, so the first
                        // offset covers the whole drag so far. The offset is last minus current,
                        // so a finger moving 10 px right adds -10 to pendingDx.
                        pendingDx += lastPoint.x - point.x;
                        pendingDy += lastPoint.y - point.y;
                    }
                    lastPoint = point;
                    // Invalidating makes the widget redraw, and the redraw calls update(), which
                    // applies the pending offset.
                    view.invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (downPoint == null) {
                    return false;
                }
                if (panning) {
                    // The rest of the offset is applied before onPanEnd, so listeners see the map
                    // where the drag left it.
                    update();
                    panning = false;
                    for (OnGestureListener listener : listeners) {
                        listener.onPanEnd();
                    }
                } else {
                    tap(point);
                }
                // Clearing both points makes later moves and releases unhandled until the next
                // down.
                downPoint = null;
                lastPoint = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel does not call onPanEnd and does not clear the pending offset, so the
                // next update() still applies it.
                panning = false;
                downPoint = null;
                lastPoint = null;
                return true;
            default:
                return false;
        }
    }

    private void tap(PointF point) {
        List<ViewObject> objects = map.getObjectsAt(point);
        // When any object listener returns true, no tap listener is called.
        if (objects != null && !objects.isEmpty()) {
            for (OnGestureListener listener : listeners) {
                if (listener.onMapObjectsSelected(objects)) {
                    return;
                }
            }
        }
        // Reached when nothing is under the point or no object listener took the selection.
        for (OnGestureListener listener : listeners) {
            if (listener.onTapEvent(point)) {
                return;
            }
        }
    }

    /**
     * Applies the drag gathered since the last update.
     */
    public void update() {
        float dx;
        float dy;
        synchronized (this) {
            // Taking the totals and zeroing them inside one lock means an offset added by a
            // concurrent move goes into the next update rather than being lost.
            dx = pendingDx;
            dy = pendingDy;
            pendingDx = 0;
            pendingDy = 0;
        }
        // No panBy call is made when nothing has moved since the last update.
        if (dx != 0 || dy != 0) {
            map.panBy(new PointF(dx, dy), new PointF(0, 0));
        }
    }
}
