/*
 * Each renderer owns a plain View made from the given context, a filter list without duplicates, a
 * listener list and a set of object handles. attach and setObjectManager must both be called
 * before any frame renders, and setScheme and refresh each try to render one at once. Rendering
 * here means recording the handles of visible objects and invalidating the view. isDrawn and
 * releaseObject read and trim that set.
 */
package app.map.view;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.OnMapRenderListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders a widget's objects into its view. A frame is rendered on request while the renderer is
 * resumed and attached: the render listeners hear of it before and after, and the handles of the
 * objects drawn are kept until released.
 */
public class MapRenderer {

    private final View view;
    private final int initialMode;
    /**
     * Only stored and handed back. The zoom may be null.
     */
    private final Integer initialZoom;
    /**
     * Copy-on-write, so listeners can be added or removed on one thread while requestRender loops
     * over them on another.
     */
    private final CopyOnWriteArrayList<OnMapRenderListener> renderListeners = new CopyOnWriteArrayList<OnMapRenderListener>();
    private final List<MapObjectFilter> filters = new ArrayList<MapObjectFilter>();
    /**
     * Handles of the objects drawn since the last refresh. The instance lock guards this set.
     */
    private final Set<Integer> drawnHandles = new HashSet<Integer>();
    private MapObjectManager objectManager;
    private MapWidget host;
    private String scheme;
    private boolean paused;

    public MapRenderer(Context context, int initialMode, Integer initialZoom) {
        this.view = new View(context);
        this.initialMode = initialMode;
        this.initialZoom = initialZoom;
    }

    public View getView() {
        return view;
    }

    public int getInitialMode() {
        return initialMode;
    }

    public Integer getInitialZoom() {
        return initialZoom;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void attach(MapWidget widget) {
        this.host = widget;
    }

    public void setObjectManager(MapObjectManager manager) {
        this.objectManager = manager;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
        // If the renderer is paused or detached, no frame is rendered, but the scheme is still
        // stored.
        requestRender();
    }

    public String getScheme() {
        return scheme;
    }

    public synchronized boolean addFilter(MapObjectFilter filter) {
        // Null and repeated filters are refused, so each filter is held once, as judged by its
        // equals.
        if (filter == null || filters.contains(filter)) {
            return false;
        }
        filters.add(filter);
        return true;
    }

    public synchronized boolean removeFilter(MapObjectFilter filter) {
        return filters.remove(filter);
    }

    public void addRenderListener(OnMapRenderListener listener) {
        if (listener != null) {
            // addIfAbsent keeps one entry per listener, so adding a listener twice does not double
            // its callbacks.
            renderListeners.addIfAbsent(listener);
        }
    }

    public void removeRenderListener(OnMapRenderListener listener) {
        renderListeners.remove(listener);
    }

    public void refresh() {
        synchronized (this) {
            // Clearing first means only objects still visible in the next frame count as drawn. If
            // that frame is refused, the set stays empty.
            drawnHandles.clear();
        }
        requestRender();
    }

    /**
     * Renders a frame now; false when paused, detached or without objects to draw.
     */
    public boolean requestRender() {
        // Returns before any listener is called, so listeners hear nothing of a refused frame.
        if (paused || host == null || objectManager == null) {
            return false;
        }
        // The elapsed time includes the pre-draw callbacks. For example, 3 ms spent in listeners
        // plus 2 ms of work gives onPostDraw a time of 5.
        long start = SystemClock.uptimeMillis();
        for (OnMapRenderListener listener : renderListeners) {
            listener.onPreDraw();
        }
        synchronized (this) {
            // getObjects returns a copy, so the manager may change while this loop runs.
            for (MapObject object : objectManager.getObjects()) {
                // Hidden objects are skipped, but handles added in earlier frames stay in the set
                // until refresh or releaseObject.
                if (object.isVisible()) {
                    // MapObjectWrapper.of returns the one cached wrapper per object, so an object
                    // keeps the same handle across frames.
                    drawnHandles.add(MapObjectWrapper.of(object).getNativeHandle());
                }
            }
        }
        view.invalidate();
        for (OnMapRenderListener listener : renderListeners) {
            listener.onPostDraw(true, SystemClock.uptimeMillis() - start);
        }
        return true;
    }

    public synchronized void releaseObject(int handle) {
        // Drops only this handle, whereas refresh clears them all.
        drawnHandles.remove(handle);
    }

    public synchronized boolean isDrawn(int handle) {
        return drawnHandles.contains(handle);
    }
}
