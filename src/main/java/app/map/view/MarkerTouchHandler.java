/*
 * Turns map touches into marker click, drag and release notifications. selectMarker hit-tests the
 * map view at a point and, when a user object there is one of the markers in the static list,
 * remembers it and reports a click. Later MOVE events report drags, and UP or CANCEL report a
 * release, after which the selection is cleared. Listeners receive the selected marker, which is
 * null when none was picked.
 */
package app.map.view;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkerTouchHandler {
	private static final String logTag = "w0";

	private List<MarkerListener> listeners;

	private HereMapView mapView;

	private MapMarker selectedMarker;

	/**
	 * Shared by every handler, and only markers in this list can be selected; copy-on-write
	 * iteration in selectMarker reads a snapshot, so concurrent adds do not disturb it.
	 */
	public static final CopyOnWriteArrayList<MapMarker> markers;

	static {
		markers = new CopyOnWriteArrayList<>();
	}

	private void onDragEvent(MotionEvent paramMotionEvent) {
		PointF point = new PointF(paramMotionEvent.getX(), paramMotionEvent.getY());
		notifyDrag(point);
	}

	private boolean onCancelEvent(MotionEvent paramMotionEvent) {
		return onUpEvent(paramMotionEvent);
	}

	public MarkerTouchHandler() {
		this.listeners = new ArrayList<>();
	}

	private boolean onMoveEvent(MotionEvent paramMotionEvent) {
		onDragEvent(paramMotionEvent);
		return true;
	}

	private boolean onUpEvent(MotionEvent paramMotionEvent) {
		onReleaseEvent(paramMotionEvent);
		return true;
	}

	public void setMapView(HereMapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Adding and removing lock the list and skip duplicates; the notify methods iterate it without
	 * that lock.
	 */
	public void addListener(MarkerListener paramMarkerListener) {
		synchronized (this.listeners) {
			if (!this.listeners.contains(paramMarkerListener)) {
				this.listeners.add(paramMarkerListener);
			}
			return;
		}
	}

	public void clearSelection() {
		this.selectedMarker = null;
	}

	public void removeListener(MarkerListener paramMarkerListener) {
		synchronized (this.listeners) {
			this.listeners.remove(paramMarkerListener);
			return;
		}
	}

	private void notifyClick(PointF paramPointF) {
		Iterator<MarkerListener> localIterator = this.listeners.iterator();
		while (localIterator.hasNext()) {
			localIterator.next().onClick(this.selectedMarker, paramPointF);
		}
	}

	public boolean selectMarker(PointF paramPointF) {
		HereMapView view = this.mapView;
		if (view != null) {
			// The first match wins; objects that are not user-object MapMarkers, and markers
			// missing from the list, are skipped.
			for (ViewObject viewObject : view.getObjectsIn(view.toViewRect(paramPointF))) {
				if (viewObject.getBaseType() == ViewObject.Type.USER_OBJECT) {
					MapObject mo = (MapObject) viewObject;
					if (mo instanceof MapMarker) {
						for (MapMarker marker : markers) {
							if (marker.equals(mo)) {
								this.selectedMarker = marker;
								notifyClick(paramPointF);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	private void notifyDrag(PointF paramPointF) {
		Iterator<MarkerListener> localIterator = this.listeners.iterator();
		while (localIterator.hasNext()) {
			localIterator.next().onDrag(this.selectedMarker, paramPointF);
		}
	}

	/**
	 * Listeners see the marker before it is cleared.
	 */
	private void onReleaseEvent(MotionEvent paramMotionEvent) {
		PointF localPointF = new PointF(paramMotionEvent.getX(), paramMotionEvent.getY());
		notifyRelease(localPointF);
		this.selectedMarker = null;
	}

	private void notifyRelease(PointF paramPointF) {
		Iterator<MarkerListener> localIterator = this.listeners.iterator();
		while (localIterator.hasNext()) {
			localIterator.next().onRelease(this.selectedMarker, paramPointF);
		}
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = false;
		// Gestures with more than two pointers are left unhandled and return false.
		if ((motionEvent.getPointerCount() > 2)) {
			return handled;
		}

		// getAction() is compared whole, so ACTION_DOWN and pointer-indexed actions fall to the
		// log branch and return false; selection comes only from selectMarker.
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			handled = onMoveEvent(motionEvent);
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			handled = onUpEvent(motionEvent);
		} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			handled = onCancelEvent(motionEvent);
		} else {
			Logger2.log(logTag, "Unhandled event");
		}
		return handled;
	}
}
