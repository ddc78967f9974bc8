/*
 * Hosts an interactive map view that wires a renderer, a map object manager, a compass overlay and
 * touch routing around a map instance. Setup runs in two steps. setInitialState stores the start
 * mode and zoom and calls initialize, which builds the observer list, compass, renderer and layers
 * and restores a saved viewport. setMap then attaches the map instance, centers it, creates
 * gesture handling and resumes rendering. The anonymous MapEventsListener is what collaborators
 * call back into, and it passes state, animation and transform events to the registered observers
 * while holding the lock on the shared listener list. Touches go to the map's handler, or, after a
 * long press selects a marker, to the marker handler until that drag ends.
 */
package app.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.OnMapRenderListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapWidget extends BaseMapView2 implements MapViewHost {
    private int optionalLayers;
    private CompassController compassController;
    private ImageView compassView;
    private Rect compassBounds;
    private TouchHandler touchHandler;
    private HereMapView mapInstance;
    private PositioningManager positioningManager;
    /**
     * Chooses the touch route in onTouchEvent: true sends events to gestureRouter instead of
     * touchHandler. It is set from the long-press marker selection result and cleared when a
     * marker drag ends.
     */
    private boolean touchLocked;
    private GestureDetector gestureDetector;

    public enum TrackingMode {NONE, FOLLOW, SENSOR}
    private TrackingMode trackingMode;
    /**
     * Set by setInitialState before initialize, so it reaches the MapRenderer constructor; setMap
     * later reads it back through mapEventsListener.getInitialMode to pick the tile size.
     */
    private int initialMode;
    private Integer initialZoom;
    private MapEventsListener mapEventsListener;

    private MapObjectManager mapObjects;
    private MapRenderer mapRenderer;
    /**
     * Stays null until initialize runs; the event bridge checks for null, but addOverlay,
     * addMapObject, removeMapObject and addListener iterate or lock it directly, so they need
     * initialize to have run first.
     */
    private ArrayList<MapEventObserver> listeners;
    private ArrayList<MapLayer> overlays;
    private MapLayer baseLayer;
    /**
     * Guards against repeated start notifications: notifyTransformStart returns early while it is
     * true, and only notifyTransformEnd sets it back to false.
     */
    private Boolean transforming;
    private RouteHandler routeHandler;
    public boolean mapLocked;
    private MarkerTouchHandler gestureRouter;
    private MarkerListener markerListener;

    /**
     * Only a long press is acted on: the press point goes to the marker handler, and whether it
     * selected a marker decides whether later touches bypass the map's own touch handler.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() { }

        @Override
        public void onLongPress(MotionEvent event) {
            PointF pxCoords = new PointF(event.getX(), event.getY());
            touchLocked = MapWidget.this.gestureRouter.selectMarker(pxCoords);
        }
    }

    /**
     * Only defaults and the callback objects are built here; the observer list, renderer and map
     * instance come later from initialize and setMap. The base layer's name becomes the render
     * scheme in initMapTheme.
     */
    public MapWidget(Context context) {
        super(context);
        this.transforming = Boolean.FALSE;
        this.baseLayer = new MapLayer("normal.day.grey");
        this.trackingMode = TrackingMode.NONE;
        this.mapLocked = false;
        this.gestureRouter = new MarkerTouchHandler();
        this.touchLocked = false;

        // The listener is created but never registered with the positioning manager.
        new PositioningManager.OnPositionChangedListener() {
            @Override
            public void onPositionUpdated(PositioningManager.LocationMethod method, GeoPosition position, boolean isMapMatched) {
                if (MapWidget.this.trackingMode == TrackingMode.FOLLOW) {
                    MapWidget.this.mapInstance.setCenterAndZoom(GeoUtils.longitudeOf(MapWidget.this.mapInstance.getTargetCenter()), GeoUtils.latitudeOf(MapWidget.this.mapInstance.getTargetCenter()), MapWidget.this.mapInstance.getZoom(), true);
                }
            }

            @Override
            public void onPositionFixChanged(PositioningManager.LocationMethod method, PositioningManager.LocationStatus status) {
            }
        };

        // Bridge handed to collaborators so they can reach this widget. Each broadcasting method
        // locks the listener list, which is the same lock addListener uses, so observers are not
        // added mid-iteration.
        mapEventsListener = new MapEventsListener() {
            @Override
            public void notifyStateChanged(boolean animate) {
                if (listeners != null) {
                    synchronized (listeners) {
                        for (MapEventObserver observer : listeners)
                            observer.onStateChanged(MapWidget.this, animate);
                    }
                }
            }

            @Override
            public void refresh() {
                // Refreshes renderer state first, then requests a new frame through redraw.
                mapRenderer.refresh();
                MapWidget.this.redraw();
            }

            @Override
            public void stopAnimation() {
                MapWidget.this.clearAnimation();
            }

            @Override
            public boolean addObject(MapObject object) {
                return addMapObject(object);
            }

            @Override
            public void removeObject(MapObject object) {
                removeMapObject(object);
            }

            @Override
            public void notifyAnimation(Map.Animation animation, boolean notifyListeners) {
                if (listeners != null) {
                    synchronized (listeners) {
                        for (MapEventObserver observer : listeners)
                            observer.onAnimation(MapWidget.this, animation, notifyListeners);
                    }
                }
            }

            @Override
            public void onTransformEnd() {
                // The map's own transform listeners hear about the end before the widget's
                // observers do.
                MapWidget.this.notifyTransformEnd();
                if (listeners != null) {
                    synchronized (listeners) {
                        for (MapEventObserver observer : listeners)
                            observer.onTransformEnd(MapWidget.this);
                    }
                }
            }

            @Override
            public void removeRoute(MapRoute route) {
                MapWidget.this.removeRoute(route);
            }

            @Override
            public int getInitialMode() {
                return MapWidget.this.initialMode;
            }

            @Override
            public void addRoute(MapRoute route) {
                MapWidget.this.addRoute(route);
            }

            @Override
            public boolean addFilter(MapObjectFilter filter) {
                return MapWidget.this.mapRenderer.addFilter(filter);
            }

            @Override
            public void onTransformStart() {
                MapWidget.this.notifyTransformStart();
                if (listeners != null) {
                    synchronized (listeners) {
                        int listenerCount = listeners.size();
                        for (int i = 0; i < listenerCount; i++)
                            listeners.get(i).onTransformStart(MapWidget.this);
                    }
                }
            }

            @Override
            public void invalidateView() {
                MapWidget.this.invalidate();
            }

            @Override
            public List<ViewObject> getObjectsIn(RectF bounds) {
                return MapWidget.this.getObjectsIn(bounds);
            }

            @Override
            public List<ViewObject> getObjectsAt(PointF point) {
                return MapWidget.this.getObjectsAt(point);
            }

            @Override
            public boolean removeFilter(MapObjectFilter filter) {
                return MapWidget.this.mapRenderer.removeFilter(filter);
            }

            @Override
            public boolean handleTouch(MotionEvent event) {
                if (MapWidget.this.routeHandler != null) {
                    MapWidget.this.routeHandler.handleTouch(event);
                    throw null;
                }
                return false;
            }
        };

        // Registered with the marker handler in initGestures; ending a drag clears touchLocked,
        // which hands touches back to the map's touch handler.
        markerListener = new MarkerListener() {
            @Override
            public void onMarkerDragStart(MapMarker mapMarker, PointF localPoint) {

            }

            @Override
            public void onMarkerDragEnd(MapMarker mapMarker, PointF localPoint) {
                MapWidget.this.touchLocked = false;
            }

            @Override
            public void onMarkerDrag(MapMarker mapMarker, PointF localPoint) {

            }
        };
    }

    /**
     * Needs mapInstance, so it is only called from setMap after the map is assigned.
     */
    private void initGestures() {
        this.touchHandler = new TouchHandler(this.mapInstance);
        this.gestureRouter.setMapView(this.mapInstance);
        this.gestureRouter.addListener(this.markerListener);
        this.gestureDetector = new GestureDetector(this.context, new GestureListener());
    }

    private void initCompass() {
        // The compass view is added as a child here but positioned only in layoutCompass.
        this.compassController = new CompassController(this.context);
        this.compassController.setMapWidget(this);
        this.compassView = this.compassController.view;
        this.addView(this.compassView);

    }

    private void initMapTheme() {
        // Must run after mapRenderer exists, which initMapViews ensures by calling it right after
        // creating the renderer.
        MapConfig.getInstance(this.getContext()).setEnabled(true);

        this.mapRenderer.setScheme(this.baseLayer.getName());
    }

    private void initMapViews() {
        // The renderer is paused straight away and stays paused until setMap calls resumeRenderer.
        // Its view is inserted at child index 0 so it sits beneath the compass. The bitmap layer
        // is added before the overlay layer, so it comes first in the overlay list.
        this.mapRenderer = new MapRenderer(this.context, this.initialMode, this.initialZoom);
        this.pauseRenderer();
        this.initMapTheme();
        View rendererView = this.mapRenderer.getView();
        this.addViewAt(rendererView, 0);
        MapLayer bitmapMapLayer = new MapLayer("bitmap");
        this.addOverlay(bitmapMapLayer);
        this.mapObjects = new MapObjectManager(false);
        MapLayer overlayMapLayer = new MapLayer("overlay");
        this.addOverlay(overlayMapLayer);
        this.mapRenderer.setObjectManager(this.mapObjects);
    }

    /**
     * A last known fix wins; otherwise the center falls back to the engine's position, or to a
     * fixed coordinate when the engine's longitude check fails. The viewport is set without
     * animation.
     */
    private void centerOnLastPosition() {
        MapSettings.load(this.context);
        this.positioningManager = PositioningManager.getInstance();
        GeoPosition lastKnownPosition = this.positioningManager.getLastKnownPosition();
        if (lastKnownPosition != null) {
            this.mapInstance.setCenter(new GeoCoordinate(lastKnownPosition.getCoordinate().getLatitude(), lastKnownPosition.getCoordinate().getLongitude()), Map.Animation.NONE);
        } else {
            GeoCoordinate startPoint = new GeoCoordinate(52.5309129D, 13.3848537D);
            MapEngine engine = MapEngine.getInstance();
            double longitude = engine.longitude;
            // The engine's position is only used while its longitude is below 180.
            if (longitude < 180.0) {
                startPoint = new GeoCoordinate(engine.latitude, longitude);
            }
            this.mapInstance.setCenter(startPoint, Map.Animation.NONE);
        }
    }

    /**
     * Does nothing before initCompass has run. The bounds are computed once and cached, so later
     * size changes do not move the compass. Example: right 1080, compass width 96, offset x -16
     * gives a left edge of 1080 - 96 - 16 = 968 with the right edge at 1080. The bottom edge is
     * also shifted by offset y.
     */
    private void layoutCompass() {
        if(this.compassController == null) {
            return;
        }
        if (this.compassBounds == null) {
            this.compassBounds = new Rect(this.getRight() - this.compassView.getWidth() + this.compassController.getOffset().x, this.getBottom() - this.compassView.getHeight() + this.compassController.getOffset().y, this.getRight(), this.getBottom() + this.compassController.getOffset().y);
        }
        this.compassView.layout(this.compassBounds.left, this.compassBounds.top, this.compassBounds.right, this.compassBounds.bottom);
        // Raising the compass keeps it above the renderer view, which was inserted at index 0.
        this.compassView.bringToFront();
    }

    private void clearRouteHandler(){
        if(this.routeHandler != null) {
            this.routeHandler.release();
            throw null;
        }
    }

    /**
     * Stretches the map's view rect over the whole widget, and runs the size-change hook only when
     * setViewRectCoords returns true. The projector is updated only once it reports ready, using
     * the zoom truncated to an int (12.7 becomes 12).
     */
    private void updateViewport() {
        if(this.mapInstance.setViewRectCoords(0.0f, 0.0f, (float)this.getWidth(), (float)this.getHeight())) {
            this.mapInstance.onSizeChanged(this.getWidth(), this.getHeight());
        }

        ViewportProjector projector = this.mapInstance.getGeoProjection();
        if(projector != null && projector.isReady()) {
            projector.update((int)this.mapInstance.getZoom(), this.mapInstance.getViewRect().height(), this.mapInstance.getViewRect().width());
            this.clearRouteHandler();
        }
    }


    public double getMinZoomLevel() {
        return this.mapInstance.getMinZoom();
    }

    /**
     * Order matters: the listener list must exist before initMapViews, because addOverlay notifies
     * observers. Passing false to persistViewState restores the saved center and zoom into
     * mapInstance when an archive exists.
     */
    public void initialize() {
        // -1 for both dimensions is MATCH_PARENT, so the widget fills its parent.
        this.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.listeners = new ArrayList();
        MapEngine.getInstance();
        this.positioningHelper = PositioningHelper.getInstance(this.context.getApplicationContext());
        this.positioningHelper.register(this);
        Rect dest = new Rect();
        Rect src = new Rect();
        this.setBackgroundColor(Color.WHITE);
        this.initCompass();
        this.initMapViews();
        this.persistViewState(false);
    }

    /**
     * Each transform listener gets its own MapState built from the current zoom and getCenter().
     * The transforming flag is reset only when the map returns a listener list.
     */
    public void notifyTransformEnd() {
        CopyOnWriteArrayList listeners = this.mapInstance.getTransformListeners();
        if(listeners != null) {
            synchronized(listeners) {
                int count = listeners.size();
                for (int i = 0; i < count; i++) {
                    ((Map.OnTransformListener)listeners.get(i)).onMapTransformEnd(new MapState(0.0f, 0.0f, this.mapInstance.getZoom(), this.getCenter()));
                }
                this.transforming = false;
            }
        }

    }

    public void notifyTransformStart() {
        CopyOnWriteArrayList listeners = this.mapInstance.getTransformListeners();
        if(listeners != null) {
            synchronized(listeners) {
                // A second start before an end is swallowed, so listeners see one start per
                // transform.
                if(this.transforming == true) { return; }
                this.transforming = true;
                int count = listeners.size();

                for (int i = 0; i < count; i++) {
                    ((Map.OnTransformListener)listeners.get(i)).onMapTransformStart();
                }

            }
        }
    }

    public void pauseRenderer() {
        if(this.mapRenderer != null) {
            this.mapRenderer.pause();
        }
    }

    /**
     * Needs both the map instance and the renderer; attach follows resume so the renderer is bound
     * to this widget once it runs again.
     */
    public void resumeRenderer() {
        if(this.mapInstance != null && this.mapRenderer != null){
            this.mapRenderer.resume();
            this.mapRenderer.attach(this);
        }
    }

    public void redraw() {
        this.mapRenderer.requestRender();
    }

    public void clearMapObjects() {
        this.mapObjects.clear();
    }

    /**
     * Nothing is painted on the canvas. Each pass only advances the touch handler and re-syncs the
     * viewport and projection, and it is skipped entirely until setMap supplies a map.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if(this.mapInstance == null) {
            return;
        }

        this.touchHandler.update();
        this.updateViewport();

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The renderer view is re-attached and laid out over the bounds passed in on every layout
        // pass, before the compass is placed on top.
        this.mapRenderer.attach(this);
        this.mapRenderer.getView().layout(left, top, right, bottom);
        this.layoutCompass();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Zero sizes (a hidden or not yet measured view) and a missing map are ignored. Ending
        // with onTransformEnd lets transform listeners and observers see the state after the
        // resize.
        if(width != 0 && height != 0 && this.mapInstance != null) {
            this.mapInstance.setViewRect(new RectF(0.0f, 0.0f, (float)width, (float)height));
            this.mapInstance.onSizeChanged(width, height);
            this.mapInstance.getGeoProjection().update((int)this.mapInstance.getZoom(), this.mapInstance.getViewRect().height(), this.mapInstance.getViewRect().width());
            this.mapEventsListener.onTransformEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if(!this.touchLocked) {
            // routing to the map's touch handler
            if (this.touchHandler != null) {
                result = this.touchHandler.onTouch(this, event);
            }

            // The gesture detector sees only single-pointer events, so a long press is recognised
            // with one finger only. Its return value is ignored; the result comes from the map's
            // touch handler.
            if(event.getPointerCount() == 1 && this.gestureDetector != null) {
                this.gestureDetector.onTouchEvent(event);
            }

        } else {
            // routing to MarkerTouchHandler
            if (this.gestureRouter != null) {
                result = this.gestureRouter.onTouchEvent(event);
            }
        }
        return result;
    }

    public void resetGestureRouter() {
        this.gestureRouter.clearSelection();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void removeMapObject(MapObject object) {
        // The object's wrapper is unbound from this widget and its native handle released, then
        // observers are told, and finally a transform start is broadcast. No matching transform
        // end is sent here.
        this.mapObjects.remove(object);
        MapObjectWrapper wrapper = MapObjectWrapper.of(object);
        wrapper.setMapWidget(null);
        this.mapRenderer.releaseObject(wrapper.getNativeHandle());
        int i = 0;

        for(int listenerCount = this.listeners.size(); i < listenerCount; ++i) {
            this.listeners.get(i).onObjectRemoved(this, object);
        }
        this.mapEventsListener.onTransformStart();
    }

    public GeoCoordinate getCenter() {
        // When no target center exists yet, one is built from the stored target x and y and
        // applied without animation, so the method returns the center it just set.
        if(this.mapInstance.getTargetCenter() == null) {
            this.mapInstance.setCenter(GeoUtils.toGeoCoordinate(this.mapInstance.getTargetX(), this.mapInstance.getTargetY()), Map.Animation.NONE);
        }
        return this.mapInstance.getTargetCenter();
    }

    public MapGesture getGestureListener() {
        return this.touchHandler;
    }

    public HereMapView getMapInstance() {
        return this.mapInstance;
    }

    public MapEventsListener getMapEventsListener() {
        return this.mapEventsListener;
    }

    public double getTilt() {
        // The map is drawn flat: nothing tilts it.
        return 0;
    }

    public void setInitialState(int initialMode, Integer zoom) {
        // Must run before setMap for the renderer to be attached and resumed there, because
        // initialize is what creates mapRenderer.
        this.positioningHelper = PositioningHelper.getInstance(this.context);
        this.initialMode = initialMode;
        this.initialZoom = zoom;
        this.initialize();
    }

    public void setMap(HereMapView map) {
        this.mapInstance = map;
        // The steps run in order: tile size from the initial mode, the viewport sized to the
        // widget, target x and y copied from the map's current center, then centerOnLastPosition
        // replaces that center. Gestures are built only after the map is known.
        this.mapInstance.setTileSize(this.mapEventsListener.getInitialMode());
        this.updateViewport();
        this.mapInstance.setTargetX(GeoUtils.longitudeOf(map.getTargetCenter()));
        this.mapInstance.setTargetY(GeoUtils.latitudeOf(map.getTargetCenter()));
        this.centerOnLastPosition();
        this.initGestures();
        if(this.mapRenderer != null) {
            this.mapRenderer.attach(this);
        }
        this.mapInstance.reset();
        this.resumeRenderer();
    }

    public void removeRoute(MapRoute route)
    {
        // A null route is ignored.
        if (route != null) {
            this.mapObjects.remove(route);
        }
    }

    /**
     * Returns null when no marker is selected or the selected marker has no icon.
     */
    public Bitmap getSelectedMarkerIcon() {
        Bitmap bitmap = null;
        MapMarker hereMapMarker = SelectedMarkerHolder.getSelectedMarker();
        if(hereMapMarker != null) {
            bitmap = this.getMarkerBitmap(hereMapMarker);
        }
        return bitmap;
    }

    public Bitmap getMarkerBitmap(MapMarker hereMapMarker) {
        if(hereMapMarker != null) {
            Image image = hereMapMarker.getIcon();
            if(image != null) {
                return MarkerIconLoader.from(image).getBitmap();
            }
        }

        return null;
    }

    public void removeMarkerListener(MarkerListener listener) {
        this.gestureRouter.removeListener(listener);
    }

    public void removeRenderListener(OnMapRenderListener hereOnMapRenderListener) {
        this.mapRenderer.removeRenderListener(hereOnMapRenderListener);
    }

    public List<MapObject> getMapObjects() {
        // Null until initMapViews has created the object manager.
        if(this.mapObjects != null) {
            return this.mapObjects.getObjects();
        }
        return null;
    }

    public void addOverlay(MapLayer overlay) {
        if(this.overlays == null) {
            this.overlays = new ArrayList();
        }

        // Duplicates are found by contains, so an overlay already in the list is neither added
        // again nor announced to observers.
        if(!this.overlays.contains(overlay)) {
            this.overlays.add(overlay);
            int i = 0;
            for(int listenerCount = this.listeners.size(); i < listenerCount; ++i) {
                this.listeners.get(i).onLayerAdded(this, overlay);
            }
        }
    }

    private MapRoute toMapRoute(MapObjectWrapper overlay) {
        // Only route wrappers that carry a route proxy convert; every other object yields null and
        // is returned as itself.
        if(overlay instanceof RouteObjectWrapper) {
            RouteConverter proxy = ((RouteObjectWrapper)overlay).getRouteProxy();
            if(proxy != null) {
                return RouteConverter.toMapRoute(proxy);
            }
        }
        return null;
    }

    public ArrayList<ViewObject> getObjectsAt(PointF point) {
        // A zero-size rectangle at the point, so hit testing reuses the area query.
        return this.getObjectsIn(new RectF(point.x, point.y, point.x, point.y));
    }

    public ArrayList<ViewObject> getObjectsIn(RectF bounds) {
        ArrayList<ViewObject> results = new ArrayList<>();
        ViewportProjector projector = this.mapInstance.getGeoProjection();
        // The top-left and bottom-right screen corners are projected to a geographic box. Each
        // object is then tested against both the screen rectangle and that box, and route objects
        // are reported as their converted MapRoute.
        GeoBoundingBox box = new GeoBoundingBox(projector.toGeoCoordinate(bounds.left, bounds.top), projector.toGeoCoordinate(bounds.right, bounds.bottom));
        for (MapObject obj : this.getMapObjects()) {
            MapObjectWrapper wrapper = MapObjectWrapper.of(obj);
            if (wrapper.intersects(bounds, box)) {
                MapRoute route = this.toMapRoute(wrapper);
                if(route != null) {
                    results.add(route);
                } else {
                    results.add(obj);
                }
            }
        }
        return results;
    }

    private void addViewAt(View view, int position)
    {
        if (view != null) {
            this.addView(view, position);
        }
    }

    public void addListener(MapEventObserver observer) {
        synchronized(this.listeners) {
            // Null and already registered observers are ignored.
            if(observer != null && !this.listeners.contains(observer)) {
                this.listeners.add(observer);
            }

        }
    }

    private void persistViewState(boolean save) {
        KeyValueStore store = new KeyValueStore(this.context.getApplicationContext());
        // Saving writes every value as a string under fixed keys into one archive file. Loading
        // returns early when no archive exists.
        if(save) {
            Hashtable state = new Hashtable();
            state.put("viewportLat", String.valueOf(GeoUtils.latitudeOf(this.mapInstance.getTargetCenter())));
            state.put("viewportLon", String.valueOf(GeoUtils.longitudeOf(this.mapInstance.getTargetCenter())));
            state.put("viewportScale", String.valueOf(this.mapInstance.getZoomLevel()));
            state.put("kEnabledOptionalMapLayers", String.valueOf(this.optionalLayers));
            state.put("zoomLevel", String.valueOf(this.mapInstance.getZoom()));
            store.save(state, "MapViewStateDetails.archive");
        } else {
            Hashtable state = (Hashtable) store.load("MapViewStateDetails.archive");

            if(state == null)
            return;

            float lat = Float.valueOf((String) state.get("viewportLat")).floatValue();
            float lon = Float.valueOf((String) state.get("viewportLon")).floatValue();

            // A latitude or longitude of exactly zero is treated as unset and replaced by a fixed
            // coordinate.
            if(lat == 0.0F || lon == 0.0F) {
                lon = 13.384853F;
                lat = 52.530914F;
            }

            this.mapInstance.setCenter(GeoUtils.toGeoCoordinate(lon, lat), Map.Animation.NONE);
            String zoomLevel = (String)state.get("zoomLevel");
            // Zoom 12 is used when the archive has no zoomLevel entry.
            int zoom = 12;
            if(zoomLevel != null) {
                zoom = Integer.parseInt(zoomLevel);
            }
            this.mapInstance.setZoom(zoom);
        }
    }

    public boolean addMapObject(MapObject object) {
        boolean added = false;
        // Returns false when the object manager does not exist yet or already holds the object.
        // The wrapper is bound to this widget before the add, and observers are told only when the
        // add succeeds.
        if(this.mapObjects != null && !this.mapObjects.getObjects().contains(object)) {
            MapObjectWrapper wrapper = MapObjectWrapper.of(object);
            wrapper.setMapWidget(this);
            added = this.mapObjects.add(object);
            if(added == true) {
                for (MapEventObserver l : this.listeners) {
                    l.onObjectAdded(this, object);
                }
            }
        }

        return added;
    }

    public void addRoute(MapRoute route) {
        // A null route is ignored; routes go through the manager's own addRoute rather than
        // addMapObject, so observers are not notified.
        if (route != null) {
            this.mapObjects.addRoute(route);
        }
    }

    public void addMarkerListener(MarkerListener listener) {
        this.gestureRouter.addListener(listener);
    }

    public void addRenderListener(OnMapRenderListener hereOnMapRenderListener) {
        this.mapRenderer.addRenderListener(hereOnMapRenderListener);
    }

}
