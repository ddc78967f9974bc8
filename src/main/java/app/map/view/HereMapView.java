package app.map.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.Map.Animation;
import com.here.android.mpa.mapping.Map.InfoBubbleAdapter;
import com.here.android.mpa.mapping.Map.OnSchemeChangedListener;
import com.here.android.mpa.mapping.Map.OnTransformListener;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.PositionIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Class HereMapView.
 */
public class HereMapView implements MapApi {

    /** The Constant ZERO_PADDING. */
    private static final int[] ZERO_PADDING = new int[] { 0, 0, 0, 0 };

    /** The Constant EMPTY_BOUNDS. */
    private static final GeoBoundingBox EMPTY_BOUNDS = new GeoBoundingBox(new GeoCoordinate(0, 0), new GeoCoordinate(0, 0));

    /** The Constant NO_POINT. */
    private static final PointF NO_POINT = new PointF(-1, -1);

    /** The view rect. */
    private RectF viewRect;

    /** The overlays. */
    private HashSet<MapObjectFilter> overlays = new HashSet<MapObjectFilter>();

    /** The view state. */
    private ViewState viewState = new ViewState();

    /** The scheme listeners. */
    private CopyOnWriteArrayList<OnSchemeChangedListener> schemeListeners = new CopyOnWriteArrayList<OnSchemeChangedListener>();

    /** The transform listeners. */
    private CopyOnWriteArrayList<OnTransformListener> transformListeners = new CopyOnWriteArrayList<OnTransformListener>();

    /** The center point. */
    private PointF centerPoint = NO_POINT;

    /** The touch width. */
    private int touchWidth = 51;

    /** The touch height. */
    private int touchHeight = 51;

    /** The engine. */
    private MapEventsListener engine = new NullEngine();

    /** The analytics. */
    private Analytics analytics = ThemeProvider.getAnalytics();

    /** The animator. */
    private Animator animator = new Animator();

    /** The target x. */
    private double targetX;

    /** The target y. */
    private double targetY;

    /** The recenter pending. */
    private boolean recenterPending;

    /** The info bubble adapter. */
    private InfoBubbleAdapter infoBubbleAdapter;

    /**
     * Engine that does nothing, used until a real engine is set.
     */
    private class NullEngine implements MapEventsListener {

        @Override
        public void beginTransform() {
        }

        @Override
        public void endTransform() {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean addObject(MapObject object) {
            return false;
        }

        @Override
        public void removeObject(MapObject object) {
        }

        @Override
        public void startAnimation(boolean animate) {
        }

        @Override
        public void onCenterChanged(Animation animation, boolean animate) {
        }

        @Override
        public void removeRoute(MapRoute route) {
        }

        @Override
        public void addRoute(MapRoute route) {
        }

        @Override
        public boolean addOverlay(MapObjectFilter overlay) {
            return false;
        }

        @Override
        public boolean removeOverlay(MapObjectFilter overlay) {
            return false;
        }

        @Override
        public void refresh() {
        }

        @Override
        public int getTileSize() {
            return 0;
        }

        @Override
        public void onIdle() {
        }

        @Override
        public List<ViewObject> getObjectsAt(PointF point) {
            // Null rather than an empty list until a real engine is set; callers of getObjectsAt
            // and getObjectsIn must handle it.
            return null;
        }

        @Override
        public List<ViewObject> getObjectsIn(RectF rect) {
            return null;
        }
    }

    /**
     * The Class ViewState.
     */
    public class ViewState {

        /** The zoom. */
        private volatile double zoom = 12;

        /** The center. */
        private volatile GeoCoordinate center = new GeoCoordinate(52.5309129, 13.3848537);

        /** The padding. */
        private int[] padding = ZERO_PADDING;

        /** The bounds. */
        private final GeoBoundingBox bounds;

        /** The tile size. */
        private int tileSize = 0;

        /**
         * Instantiates a new view state.
         *
         * @param initCenter
         *            the init center
         * @param zoom
         *            the zoom
         * @param bounds
         *            the bounds
         * @param tileSize
         *            the tile size
         */
        public ViewState(GeoCoordinate initCenter, double zoom, GeoBoundingBox bounds, int tileSize) {
            this.zoom = zoom;
            this.center = initCenter;
            this.bounds = bounds;
            this.tileSize = tileSize;
        }

        /**
         * Instantiates a new view state.
         */
        public ViewState() {
            bounds = EMPTY_BOUNDS;
        }

        /**
         * Gets the center.
         *
         * @return the center
         */
        public GeoCoordinate getCenter() {
            return center;
        }

        /**
         * Gets the bounds.
         *
         * @return the bounds
         */
        public GeoBoundingBox getBounds() {
            // Non-empty stored bounds win, as in a copy. Otherwise the bounds come from the
            // projection over the whole view rect when one is available, or else the empty box is
            // returned.
            if (!bounds.isEmpty()) {
                return bounds;
            }
            if (HereMapView.this.geoProjection != null && HereMapView.this.geoProjection.isReady() && HereMapView.this.getViewRect() != null) {
                return HereMapView.this.geoProjection.getBoundingBox(0, 0, HereMapView.this.getViewRect().width(), HereMapView.this.getViewRect().height());
            }
            return bounds;
        }

        /**
         * Gets the tile size.
         *
         * @return the tile size
         */
        public int getTileSize() {
            return tileSize;
        }

        /**
         * Gets the visible center.
         *
         * @return the visible center
         */
        public GeoCoordinate getVisibleCenter() {
            // Padding applies only when the view has a size and both padding sums fit; otherwise
            // the stored center is returned.
            if (hasSize() && hasPadding() && paddingFits()) {
                return HereMapView.this.geoProjection.getBoundingBox(padding[0], padding[1], HereMapView.this.getWidth() - padding[2], HereMapView.this.getHeight() - padding[3]).getCenter();
            }
            return center;
        }

        /**
         * Gets the visible bounds.
         *
         * @return the visible bounds
         */
        public GeoBoundingBox getVisibleBounds() {
            if (hasSize() && hasPadding() && paddingFits()) {
                return HereMapView.this.geoProjection.getBoundingBox(padding[0], padding[1], HereMapView.this.getViewRect().width() - padding[2], HereMapView.this.getViewRect().height() - padding[3]);
            }
            return getBounds();
        }

        /**
         * Gets the zoom level.
         *
         * @return the zoom level
         */
        public int getZoomLevel() {
            return GeoUtils.toScale(getZoom(), tileSize);
        }

        /**
         * Gets the zoom.
         *
         * @return the zoom
         */
        public double getZoom() {
            return zoom;
        }

        /**
         * Sets the zoom, ignoring values outside 2 to 20.
         *
         * @param newZoom
         *            the new zoom
         */
        public void setZoom(double newZoom) {
            synchronized (ViewState.this) {
                // Values outside 2 to 20 are ignored without notice.
                if (2.0 <= newZoom && newZoom <= 20.0) {
                    this.zoom = newZoom;
                }
            }
        }

        /**
         * Sets the center.
         *
         * @param newCenter
         *            the new center
         */
        public void setCenter(GeoCoordinate newCenter) {
            center = newCenter;
        }

        /**
         * Sets the tile size.
         *
         * @param tileSize
         *            the new tile size
         */
        public void setTileSize(int tileSize) {
            this.tileSize = tileSize;
            TileSizeConfig.setTileSize(tileSize);
        }

        /**
         * Copy.
         *
         * @return a snapshot of this view state
         */
        public synchronized ViewState copy() {
            // Synchronized with setZoom. The computed bounds are frozen, so the snapshot no longer
            // follows the view.
            return new ViewState(center, zoom, getBounds(), tileSize);
        }
    }

    /**
     * Reset.
     *
     * @return true, if successful
     */
    public boolean reset() {
        addObjects(LocaleUtils.getMapObjects());
        return true;
    }

    /**
     * Sets the center keep zoom delta.
     *
     * @param xDelta
     *            the x delta
     * @param yDelta
     *            the y delta
     * @param animation
     *            the animation
     */
    public void setCenterKeepZoomDelta(int xDelta, int yDelta, Animation animation) {
        // Pixel deltas become map units by the same division by getZoomLevel that toGeoCoordinate
        // uses.
        animateTo(GeoUtils.toMapX(getTargetCenter()) + (float) xDelta / getZoomLevel(), GeoUtils.toMapY(getTargetCenter()) + (float) yDelta / getZoomLevel(), getZoom(), animation, false);
    }

    /**
     * Gets the visible center.
     *
     * @return the center
     */
    public GeoCoordinate getCenter() {
        return viewState.getVisibleCenter();
    }

    /**
     * Gets the center point.
     *
     * @return the center point
     */
    public PointF getCenterPoint() {
        // A copy, so callers cannot move the stored center point.
        return new PointF(centerPoint.x, centerPoint.y);
    }

    /**
     * Compute center.
     *
     * @return the point f
     */
    private PointF computeCenter() {
        if (hasSize()) {
            return new PointF(getWidth() / 2, getHeight() / 2);
        }
        return NO_POINT;
    }

    /**
     * Sets the padding.
     *
     * @param left
     *            the left
     * @param top
     *            the top
     * @param right
     *            the right
     * @param bottom
     *            the bottom
     */
    public void setPadding(int left, int top, int right, int bottom) {
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("Padding can not be less than 0.");
        }
        int[] newPadding = { left, top, right, bottom };
        viewState.padding = newPadding;
        // The view middle is the fallback. It stays in place when either padding sum does not fit,
        // although the padding is already stored.
        centerPoint = computeCenter();

        if (hasSize()) {
            // These checks run only once a size is known; before that, onSizeChanged reapplies the
            // padding.
            if (left + right >= getWidth()) {
                Log.e("HereMapView", String.format("Sum of left(%d) and right(%d) padding can not be higher than map width(%.1f)", left, right, getWidth()));
                return;
            }

            if (top + bottom >= getHeight()) {
                Log.e("HereMapView", String.format("Sum of top(%d) and bottom(%d) padding can not be higher than map height(%.1f)", top, bottom, getHeight()));
                return;
            }

            // Middle of the padded area: width 400 with left 40 and right 80 gives x = (40 + 320)
            // / 2 = 180.
            centerPoint = new PointF((left + (getWidth() - right)) / 2, (top + (getHeight() - bottom)) / 2);
        }
    }

    public int[] getPadding() {
        // A copy, so callers cannot change the stored padding.
        return Arrays.copyOf(viewState.padding, viewState.padding.length);
    }

    public GeoBoundingBox getBoundingBox() {
        return viewState.getBounds();
    }

    public Context getContext() {
        return context;
    }

    public Map.InfoBubbleAdapter getInfoBubbleAdapter() {
        return infoBubbleAdapter;
    }

    public String getMapScheme() {
        return PositioningHelper.getInstance().get("MAP-SCHEME");
    }

    public double getMaxZoom() {
        return 20;
    }

    public double getMinZoom() {
        return 2;
    }

    private PositionIndicator positionIndicator;

    public PositionIndicator getPositionIndicator() {
        if (this.positionIndicator == null) {
            // Built on first use and then cached.
            this.positionIndicator = PositionIndicatorBuilder.build(new PositionIndicatorBuilder(this.context, this));
        }
        return positionIndicator;
    }

    public String getPrimaryLanguage() {
        return PositioningHelper.getInstance().get("PRIMARY-LANGUAGE");
    }

    public List<String> getSchemeNames() {
        List<String> schemeNames = new ArrayList<String>();
        schemeNames.add("normal.day");
        schemeNames.add("satellite.day");
        schemeNames.add("terrain.day");
        schemeNames.add("hybrid.day");
        schemeNames.add("normal.day.grey");
        return schemeNames;
    }

    public String getSecondaryLanguage() {
        return PositioningHelper.getInstance().get("SECONDARY-LANGUAGE");
    }

    public int getTileSize() {
        return viewState.getTileSize();
    }

    public CopyOnWriteArrayList<Map.OnTransformListener> getTransformListeners() {
        return transformListeners;
    }

    public double getZoom() {
        return viewState.getZoom();
    }

    public int getZoomLevel() {
        return viewState.getZoomLevel();
    }

    public void invalidate() {
        engine.endTransform();
    }

    public void setHidden(boolean hidden) {
    }

    public void setInfoBubbleAdapter(Map.InfoBubbleAdapter adapter) {
        this.infoBubbleAdapter = adapter;
    }

    public void setEngine(MapEventsListener mapEngine) {
        this.engine = mapEngine;
        // Only overlays are replayed to a new engine; reload also re-adds objects and the tile
        // size.
        reapplyOverlays();
    }

    public void setMapScheme(String scheme) {
        String prevScheme = PositioningHelper.getInstance().get("MAP-SCHEME");
        // Nothing happens when the scheme is unchanged. Otherwise storage, analytics, engine
        // refresh and listeners run in that order.
        if (!scheme.contentEquals(prevScheme)) {
            PositioningHelper.getInstance().put("MAP-SCHEME", scheme);
            analytics.onSchemeChanged(prevScheme, scheme);
            engine.refresh();
            setMapSchemeListeners(scheme);
        }
    }

    public boolean setSecondaryLanguage(Locale language) {
        // null clears the secondary language to an empty string and always succeeds.
        if (language == null) {
            PositioningHelper.getInstance().put("SECONDARY-LANGUAGE", "");
            engine.refresh();
            return true;
        }
        String isoLanguage = LanguageNormalizer.normalize(LocaleUtils.toLanguageCode(language));
        // An unsupported language returns false and leaves both the stored value and the engine
        // untouched.
        if (LanguageValidator.isSupported(isoLanguage)) {
            PositioningHelper.getInstance().put("SECONDARY-LANGUAGE", isoLanguage);
            engine.refresh();
            return true;
        }
        return false;
    }

    public boolean setPrimaryLanguage(Locale language) {
        String isoLanguage = LanguageNormalizer.normalize(LocaleUtils.toLanguageCode(language));
        if (LanguageValidator.isSupported(isoLanguage)) {
            PositioningHelper.getInstance().put("PRIMARY-LANGUAGE", isoLanguage);
            engine.refresh();
            return true;
        }
        return false;
    }

    public void setTileSize(int tileSize) {
        viewState.setTileSize(tileSize);
    }

    public void setZoom(double zoom) {
        // An equal zoom skips the transform. Values outside 2 to 20 still open and close a
        // transform, although ViewState ignores them.
        if (viewState.getZoom() == zoom) {
            return;
        }
        engine.beginTransform();
        viewState.setZoom(zoom);
        engine.endTransform();
    }

    /**
     * Sets the zoom around the visible center; out of range values are ignored.
     *
     * @param zoom
     *            the zoom
     * @param animation
     *            the animation
     */
    public void setZoom(double zoom, Map.Animation animation) {
        // An out-of-range zoom returns quietly here; -1 passes through and keeps the current zoom.
        if (zoom != -1 && (zoom > getMaxZoom() || zoom < getMinZoom())) {
            return;
        }
        setCenter(viewState.getVisibleCenter(), animation, zoom);
    }

    public void zoomAtPoint(double zoom, PointF pos, Map.Animation animation) {
        // Centers on the touched coordinate first, so the zoom below scales around it.
        setCenter(toGeoCoordinate(pos), Animation.NONE);
        setZoom(zoom);
        PointF newPos = getCenterPoint();
        float deltaX = newPos.x - pos.x;
        float deltaY = newPos.y - pos.y;
        // Reflects pos through the view's center point: with the center at (200, 300) and pos at
        // (150, 250) the new point is (250, 350). Centering there moves the coordinate that was
        // under pos back under pos, now at the new zoom.
        newPos.set(newPos.x + deltaX, newPos.y + deltaY);
        setCenter(toGeoCoordinate(newPos), animation);
    }

    /**
     * Returns false and changes nothing when the rect is unchanged or the first one is all zero.
     * An existing RectF is updated in place, so anything holding getViewRect sees the new
     * coordinates.
     */
    public boolean setViewRectCoords(float left, float top, float right, float bottom) {
        if (viewRect == null) {
            if (left == 0 && right == 0 && top == 0 && bottom == 0) {
                return false;
            }
        } else {
            if (viewRect.left == left && viewRect.top == top && viewRect.right == right && viewRect.bottom == bottom) {
                return false;
            }
        }

        if (viewRect == null) {
            viewRect = new RectF(left, top, right, bottom);
        } else {
            viewRect.set(left, top, right, bottom);
        }

        return true;
    }

    public PointF getScreenPoint(GeoCoordinate targetCenter) {
        double viewRectX = getViewRect().width();
        double viewRectY = getViewRect().height();
        // Inverse of toGeoCoordinate; it needs a view rect.
        double x = viewRectX / 2 + getZoomLevel() * (GeoUtils.toMapX(targetCenter) - GeoUtils.toMapX(getTargetCenter()));
        double y = viewRectY / 2 + getZoomLevel() * (GeoUtils.toMapY(targetCenter) - GeoUtils.toMapY(getTargetCenter()));
        return new PointF((float) x, (float) y);
    }

    public GeoCoordinate toGeoCoordinate(PointF touchPoint) {
        if (touchPoint == null) {
            throw new NullPointerException("PointF is out of range.");
        }
        if (getTargetCenter() == null || getViewRect() == null) {
            return null;
        }
        // The pixel offset from the view middle, divided by getZoomLevel, becomes map units. Width
        // 400, x 300 and a level of 1024 add 100 / 1024 to the center's map x. Returns null until
        // a view rect exists, and a null point throws.
        double xAxis = GeoUtils.toMapX(getTargetCenter()) + (touchPoint.x - getViewRect().width() / 2.0) / getZoomLevel();
        double yAxis = GeoUtils.toMapY(getTargetCenter()) + (touchPoint.y - getViewRect().height() / 2.0) / getZoomLevel();
        return new GeoCoordinate(GeoUtils.yToLatitude(yAxis), GeoUtils.xToLongitude(xAxis));
    }

    public List<GeoCoordinate> toGeoCoordinates(List<PointF> points) {
        List<GeoCoordinate> geoCoordinates = new ArrayList<GeoCoordinate>();
        for (int i = 0; i < points.size(); i++) {
            geoCoordinates.add(toGeoCoordinate(points.get(i)));
        }
        return geoCoordinates;
    }

    public List<PointF> toScreenPoints(List<GeoCoordinate> points) {
        List<PointF> screenPoints = new ArrayList<PointF>();
        for (int i = 0; i < points.size(); i++) {
            screenPoints.add(getScreenPoint(points.get(i)));
        }
        return screenPoints;
    }

    public ViewRect toViewRect(PointF point) {
        // Centers a touchWidth by touchHeight box on the point. (51 - 1) >> 1 = 25, so x = 100
        // gives a box starting at 75 and 51 pixels wide. Odd sizes keep the box symmetric.
        return new ViewRect((int) point.x - ((touchWidth - 1) >> 1), (int) point.y - ((touchHeight - 1) >> 1), touchWidth, touchHeight);
    }

    public void addSchemeListener(OnSchemeChangedListener listener) {
        if (listener != null) {
            schemeListeners.addIfAbsent(listener);
        }
    }

    /**
     * Sets the map scheme listeners.
     *
     * @param scheme
     *            the new map scheme listeners
     */
    public void setMapSchemeListeners(String scheme) {
        if (schemeListeners == null) {
            return;
        }
        // The loop iterates a snapshot of the copy-on-write list, so a listener may add or remove
        // itself during its callback.
        synchronized (schemeListeners) {
            for (OnSchemeChangedListener schemeListener : schemeListeners) {
                schemeListener.onMapSchemeChanged(scheme);
            }
        }
    }

    public void addTransformListener(OnTransformListener listener) {
        if (listener != null) {
            transformListeners.addIfAbsent(listener);
        }
    }

    public GeoBoundingBox getViewBounds() {
        return viewState.getVisibleBounds();
    }

    /**
     * Gets the geo projection.
     *
     * @return the geo projection
     */
    public ViewportProjector getGeoProjection() {
        return geoProjection;
    }

    /**
     * Gets the animator.
     *
     * @return the animator
     */
    public Animator getAnimator() {
        return animator;
    }

    public boolean removeOverlay(MapObjectFilter overlay) {
        overlays.remove(overlay);
        return engine.removeOverlay(overlay);
    }

    public void removeSchemeListener(OnSchemeChangedListener schemeListener) {
        if (schemeListener != null) {
            schemeListeners.remove(schemeListener);
        }
    }

    /**
     * Removes the transform listener.
     *
     * @param listener
     *            the listener
     */
    public void removeTransformListener(OnTransformListener listener) {
        if (listener != null) {
            transformListeners.remove(listener);
        }
    }

    /**
     * Cancel animation.
     */
    private void cancelAnimation() {
        handler.removeCallbacks(animationTask);
        engine.endTransform();
    }

    /**
     * Animate to.
     *
     * @param centerX
     *            the center x
     * @param centerY
     *            the center y
     * @param zoomLevel
     *            the zoom level
     * @param animationType
     *            the animation type
     * @param immediate
     *            the immediate
     */
    public void animateTo(double centerX, double centerY, double zoomLevel, Animation animationType, boolean immediate) {
        // Both axes are clamped before either branch, so animated and immediate moves share the
        // same limits.
        double clampX = clampToAxis(centerX, 0);
        double clampY = clampToAxis(centerY, 1);

        if (animationType.equals(Animation.LINEAR)) {

            zoomStep = (zoomLevel - getZoom()) / ANIMATION_FRAMES;

            double startCenterX = GeoUtils.toMapX(getTargetCenter());
            double startCenterY = GeoUtils.toMapY(getTargetCenter());

            // Each step is start minus target, and stepAnimation subtracts it every frame. After
            // ANIMATION_FRAMES (20) frames the center lands on the clamped target. Zoom moves the
            // same way by adding zoomStep.
            stepX = (startCenterX - clampX) / ANIMATION_FRAMES;
            stepY = (startCenterY - clampY) / ANIMATION_FRAMES;

            animZoom = getZoom();
            animCenterX = startCenterX;
            animCenterY = startCenterY;

            animationFrames = ANIMATION_FRAMES;
            engine.startAnimation(immediate);
            // The first frame runs at once and later ones every 10 ms, so a linear animation takes
            // about 200 ms plus frame work.
            handler.postDelayed(animationTask, 0L);
        } else {
            setCenterAndZoom(clampX, clampY, zoomLevel, immediate);
            engine.beginTransform();
        }
    }

    /**
     * Clamp to axis.
     *
     * @param newPos
     *            the new pos
     * @param axis
     *            the axis
     * @return the double
     */
    private double clampToAxis(Double newPos, int axis) {
        // Keeps the target at least half the current bounding box away from 0 and 1, in map units
        // on the given axis. With a half width of 0.1, x is limited to 0.1 through 0.9. When the
        // bounds are empty, the center equals the top-left and the range is 0 to 1. Axis 0 is x
        // and axis 1 is y; any other value passes through unchanged.
        GeoCoordinate bbCenter = getBoundingBox().getCenter();
        GeoCoordinate bbTopLeft = getBoundingBox().getTopLeft();

        switch (axis) {
            case 0:
                newPos = Math.max(0 + (GeoUtils.toMapX(bbCenter) - GeoUtils.toMapX(bbTopLeft)), newPos);
                newPos = Math.min(1 - (GeoUtils.toMapX(bbCenter) - GeoUtils.toMapX(bbTopLeft)), newPos);
                break;
            case 1:
                newPos = Math.max(0 + (GeoUtils.toMapY(bbCenter) - GeoUtils.toMapY(bbTopLeft)), newPos);
                newPos = Math.min(1 - (GeoUtils.toMapY(bbCenter) - GeoUtils.toMapY(bbTopLeft)), newPos);
                break;
            default:
                break;
        }
        return newPos;
    }

    public void stop() {
        engine.stop();
    }

    /**
     * Task that calls the engine's idle callback.
     */
    private Runnable idleTask = new Runnable() {

        @Override
        public void run() {
            if (engine != null) {
                engine.onIdle();
            }
        }
    };

    /** The handler. */
    private Handler handler = new Handler();

    /** The animation frames. */
    private int animationFrames;

    /** The animation steps per frame. */
    private double stepX, stepY, zoomStep;

    /** The anim zoom. */
    private double animZoom;

    /** The anim center. */
    private double animCenterX, animCenterY;

    /** The Constant ANIMATION_FRAMES. */
    private static final int ANIMATION_FRAMES = 20;

    /** The animation task. */
    private Runnable animationTask = new Runnable() {

        @Override
        public void run() {
            // Locks on the Runnable itself, so only runs of this task are serialized against each
            // other.
            synchronized (this) {
                try {
                    // An exception is logged and ends the animation, because nothing reposts the
                    // task.
                    if (stepAnimation()) {
                        handler.postDelayed(this, 10L);
                    }
                } catch (Exception e) {
                    Log.e("MapDisplay", "Animation Interrupted: " + e.getMessage() + ": animation count: " + animationFrames);
                }
            }
        }
    };

    /**
     * Step animation.
     *
     * @return true, if successful
     */
    private boolean stepAnimation() {
        // Each frame goes back through animateTo with Animation.NONE and immediate set. That path
        // clamps again and calls setCenterAndZoom.
        if (animationFrames > 0) {
            double nextCenterX = (animCenterX -= stepX);
            double nextCenterY = (animCenterY -= stepY);
            double nextZoom = (animZoom += zoomStep);
            animationFrames -= 1;

            animateTo(nextCenterX, nextCenterY, nextZoom, Animation.NONE, true);
            return true;
        } else {
            // Past the last frame the final values are applied once more, then the callbacks are
            // removed and the transform ended. Returning false stops rescheduling.
            animateTo(animCenterX, animCenterY, animZoom, Animation.NONE, true);
            cancelAnimation();
            return false;
        }
    }

    /**
     * Gets the objects at.
     *
     * @param point
     *            the point
     * @return the objects at
     */
    public List<ViewObject> getObjectsAt(PointF point) {
        return engine.getObjectsAt(point);
    }

    /**
     * Gets the objects in.
     *
     * @param rect
     *            the rect
     * @return the objects in
     */
    public List<ViewObject> getObjectsIn(ViewRect rect) {
        // ViewRect's position and size become left, top, right and bottom.
        return engine.getObjectsIn(new RectF(rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()));
    }

    public float getWidth() {
        return viewRect == null ? 0 : viewRect.width();
    }

    public float getHeight() {
        return viewRect == null ? 0 : viewRect.height();
    }

    /**
     * Checks for size.
     *
     * @return true, if successful
     */
    private boolean hasSize() {
        return (getHeight() > 0 && getWidth() > 0);
    }

    /**
     * Checks for padding.
     *
     * @return true, if successful
     */
    private boolean hasPadding() {
        return viewState.padding[0] != 0 || viewState.padding[1] != 0 || viewState.padding[2] != 0 || viewState.padding[3] != 0;
    }

    /**
     * Padding fits.
     *
     * @return true, if successful
     */
    private boolean paddingFits() {
        return (viewState.padding[0] + viewState.padding[2] < getWidth() && viewState.padding[1] + viewState.padding[3] < getHeight());
    }

    /**
     * Reload.
     */
    public void reload() {
        // The tile size comes from the engine first, then objects and overlays are replayed onto
        // it.
        viewState.setTileSize(engine.getTileSize());
        redrawObjects();
        reapplyOverlays();

    }

    /**
     * Redraw objects.
     */
    private void redrawObjects() {
        for (int i = 0; i < objectsById.size(); i++) {
            engine.addObject(objectsById.valueAt(i));
        }
    }

    /**
     * Reapply overlays.
     */
    private void reapplyOverlays() {
        for (MapObjectFilter filter : overlays) {
            engine.addOverlay(filter);
        }
    }

    /** The objects by id. */
    private SparseArray<MapObject> objectsById = new SparseArray<MapObject>();

    /** The context. */
    private Context context = MapSettings.getContext();

    /** The geo projection. */
    private ViewportProjector geoProjection = new ViewportProjector(this);

    public boolean addOverlay(MapObjectFilter overlay) {
        boolean ret = engine.addOverlay(overlay);
        // The overlay is kept even when the engine refuses it, so reapplyOverlays offers it to the
        // next engine. The HashSet drops duplicates.
        overlays.add(overlay);
        if (ret) {
            // A sample URL for tile (0, 0) at zoom 1 decides whether custom tiles are reported.
            // The URL must be non-empty and must not contain "here.com".
            String style = overlay.getTileUrl(0, 0, 1);
            if (!TextUtils.isEmpty(style) && !style.contains("here.com")) {
                analytics.onCustomTiles(getMapScheme());
            }
        }
        return ret;
    }

    public boolean addObject(MapObject object) {
        boolean addedOk;
        if (object instanceof MapContainer) {
            // A container counts as added whatever its parts return.
            addObjects(((MapContainer) object).getAllMapObjects());
            MapObjectWrapper.get(object).setMapView(this);
            addedOk = true;
        } else if (object instanceof MapRoute) {
            MapRoute mapRoute = (MapRoute) object;
            // The route itself goes to the engine only when its converted objects were added. A
            // route with no objects returns false.
            addedOk = addObjects(RouteConverter.convert(mapRoute).getMapObjects());
            if (addedOk) {
                engine.addRoute(mapRoute);
                MapObjectWrapper.get(object).setMapView(this);
            }
        } else {
            addedOk = engine.addObject(object);
            MapObjectWrapper wrapper = MapObjectWrapper.get(object);
            // Only plain objects enter objectsById, keyed by their wrapper's hash code. A second
            // add with the same wrapper replaces the entry. Containers and routes are flattened
            // into their parts, and those parts are what redrawObjects re-adds on reload.
            objectsById.put(wrapper.hashCode(), object);
            MapObjectWrapper.get(object).setMapView(this);
        }
        return addedOk;
    }

    public boolean addObjects(List<MapObject> objects) {
        // A null or empty list returns false. Otherwise the result is true whatever each addObject
        // returns.
        if (objects == null || objects.isEmpty()) {
            return false;
        }
        for (MapObject mobj : objects) {
            addObject(mobj);
        }
        return true;
    }

    public boolean removeObject(MapObject object) {
        if (object instanceof MapContainer) {
            removeObjects(((MapContainer) object).getAllMapObjects());
        } else if (object instanceof MapRoute) {
            MapRoute mapRoute = (MapRoute) object;
            removeObjects(RouteConverter.convert(mapRoute).getMapObjects());
            engine.removeRoute(mapRoute);
        } else {
            if (object instanceof MapMarker) {
                MapMarker mapMarker = (MapMarker) object;
                // A visible info bubble is hidden before the marker leaves the map.
                if (mapMarker.isInfoBubbleVisible()) {
                    mapMarker.hideInfoBubble();
                }
            }
            MapObjectWrapper wrapper = MapObjectWrapper.get(object);
            engine.removeObject(object);
            objectsById.remove(wrapper.hashCode());
        }
        // Every removed object, containers and routes included, is detached from this view; the
        // method always returns true.
        MapObjectWrapper.get(object).setMapView(null);
        return true;
    }

    public boolean removeObjects(List<MapObject> objects) {
        if (objects == null || objects.isEmpty()) {
            return false;
        }
        for (MapObject mobj : objects) {
            removeObject(mobj);
        }
        return true;
    }

    /**
     * On touch event.
     *
     * @param ev
     *            the ev
     * @return true, if successful
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return engine.onTouchEvent(ev);
    }

    /**
     * Sets the view rect.
     *
     * @param rect
     *            the new view rect
     */
    public void setViewRect(RectF rect) {
        viewRect = rect;
    }

    /**
     * Sets the anchor.
     *
     * @param anchor
     *            the new anchor
     */
    public void setAnchor(PointF anchor) {
        if (anchor == null) {
            return;
        }
        // An anchor replaces padding. The shared ZERO_PADDING array tells onSizeChanged there is
        // nothing to reapply.
        viewState.padding = ZERO_PADDING;
        centerPoint = new PointF(anchor.x, anchor.y);
    }

    /**
     * On size changed.
     *
     * @param w
     *            the w
     * @param h
     *            the h
     */
    public synchronized void onSizeChanged(int w, int h) {
        // Compared by identity. ZERO_PADDING marks either no padding or an anchor set by
        // setAnchor. Any array from setPadding, even all zeros, is reapplied against the new size.
        if (viewState.padding != ZERO_PADDING) {
            setPadding(viewState.padding[0], viewState.padding[1], viewState.padding[2], viewState.padding[3]);
        }
        // A center point outside the new size, including NO_POINT at (-1, -1), falls back to the
        // view middle.
        if (centerPoint.x > w || centerPoint.x < 0 || centerPoint.y > h || centerPoint.y < 0) {
            centerPoint = computeCenter();
        }
        // The pending recenter runs at most once; the flag clears even when padding or size is
        // still missing.
        if (recenterPending && hasPadding() && hasSize()) {
            setCenter(viewState.getCenter(), Map.Animation.NONE);
        }
        recenterPending = false;
    }

    /**
     * Gets the view rect.
     *
     * @return the view rect
     */
    public RectF getViewRect() {
        return viewRect;
    }

    /**
     * Sets the center at point.
     *
     * @param point
     *            the point
     * @param animation
     *            the animation
     * @param zoom
     *            the zoom
     */
    public void setCenterAtPoint(PointF point, Map.Animation animation, double zoom) {
        setCenter(toGeoCoordinate(point), animation, zoom);
    }

    /**
     * Sets the center, keeping the current zoom.
     *
     * @param center
     *            the center
     * @param animation
     *            the animation
     */
    public void setCenter(GeoCoordinate center, Map.Animation animation) {
        setCenter(center, animation, getZoom());
    }

    /**
     * Sets the center.
     *
     * @param center
     *            the center
     * @param animation
     *            the animation
     * @param zoom
     *            the zoom, or -1 to keep the current one
     */
    public void setCenter(GeoCoordinate center, Map.Animation animation, double zoom) {
        // -1 means keep the current zoom. Any other value outside 2 to 20 throws here, unlike
        // setZoom(double, Animation), which returns quietly.
        if (zoom != -1 && (zoom > getMaxZoom() || zoom < getMinZoom())) {
            throw new IllegalArgumentException("New zoom level value is out of range.");
        }
        if (center == null) {
            return;
        }
        if (zoom == -1) {
            zoom = viewState.getZoom();
        }
        // Padding cannot be applied before the view has a size. recenterPending makes
        // onSizeChanged repeat this centering once the size is known.
        if (hasPadding()) {
            if (hasSize()) {
                center = clampCenter(center, zoom);
            } else {
                recenterPending = true;
            }
        }
        // NONE applies zoom and center directly, inside one begin/end transform pair.
        if (animation == Map.Animation.NONE) {
            engine.beginTransform();
            viewState.setZoom(zoom);
            viewState.setCenter(center);
            engine.endTransform();
        } else {
            // Without a ready projection or a size, an animated request only records the current
            // center as targetX and targetY.
            if (!geoProjection.isReady() || !hasSize()) {
                targetX = GeoUtils.toMapX(getTargetCenter());
                targetY = GeoUtils.toMapY(getTargetCenter());
            } else {
                animateTo(GeoUtils.toMapX(center), GeoUtils.toMapY(center), zoom, animation, false);
            }
        }
    }

    /**
     * Clamp center.
     *
     * @param center
     *            the center
     * @param zoom
     *            the zoom
     * @return the geo coordinate
     */
    private GeoCoordinate clampCenter(GeoCoordinate center, double zoom) {
        // Without a size, padding that fits, or a tile size, the center is used as given.
        if (hasSize() && hasPadding() && paddingFits() && viewState.getTileSize() != 0) {

            int mapZoom = GeoUtils.toScale(zoom, viewState.getTileSize());

            GeoBoundingBox newBox = geoProjection.getBoundingBox(center, mapZoom);
            // Each offset is half the box's extent, scaled by that padding's share of the view. A
            // 0.2 degree tall box, 100 px of top padding and an 800 px view give 0.2 * 100 / 800 /
            // 2 = 0.0125 degrees.
            double topOffset = newBox.getHeight() * viewState.padding[1] / getHeight() / 2;
            double bottomOffset = newBox.getHeight() * viewState.padding[3] / getHeight() / 2;
            double leftOffset = newBox.getWidth() * viewState.padding[0] / getWidth() / 2;
            double rightOffset = newBox.getWidth() * viewState.padding[2] / getWidth() / 2;
            // Top padding moves the center north and bottom padding moves it south. Left padding
            // moves it west and right padding east, so the requested point sits in the middle of
            // the unpadded area.
            double lat = GeoUtils.normalizeLatitude(center.getLatitude() + topOffset - bottomOffset);
            double lng = GeoUtils.normalizeLongitude(center.getLongitude() - leftOffset + rightOffset);
            return new GeoCoordinate(lat, lng);
        } else {
            return center;
        }
    }

    /**
     * Gets the target x.
     *
     * @return the target x
     */
    public double getTargetX() {
        return targetX;
    }

    /**
     * Gets the target y.
     *
     * @return the target y
     */
    public double getTargetY() {
        return targetY;
    }

    /**
     * Gets the target center.
     *
     * @return the target center
     */
    public GeoCoordinate getTargetCenter() {
        return viewState.getCenter();
    }

    /**
     * Sets the target x.
     *
     * @param x
     *            the new target x
     */
    public void setTargetX(double x) {
        targetX = x;
    }

    /**
     * Sets the target y.
     *
     * @param y
     *            the new target y
     */
    public void setTargetY(double y) {
        targetY = y;
    }

    /**
     * Gets the view state.
     *
     * @return the view state
     */
    public ViewState getViewState() {
        return viewState.copy();
    }

    /**
     * Zoom to bounds.
     *
     * @param bbox
     *            the bbox
     * @param animation
     *            the animation
     */
    public void zoomToBounds(GeoBoundingBox bbox, Map.Animation animation) {
        // Needs a view rect. The box is fitted to the whole view, and padding is not taken into
        // account.
        zoomToBoundsInSize(bbox, (int) getViewRect().width(), (int) getViewRect().height(), animation);
    }

    /**
     * Zoom to bounds in size.
     *
     * @param bbox
     *            the bbox
     * @param width
     *            the width
     * @param height
     *            the height
     * @param animation
     *            the animation
     */
    public void zoomToBoundsInSize(GeoBoundingBox bbox, int width, int height, Animation animation) {
        double newCenterX = GeoUtils.toMapX(bbox.getCenter());
        double newCenterY = GeoUtils.toMapY(bbox.getCenter());

        double scale;
        RectF rect = GeoUtils.toMapRect(bbox);
        if (rect.height() == 0 && rect.width() == 0) {
            // If bounding box has 0 in width and height, use the default scale
            // for the tile size
            scale = ZoomMath.getDefaultScale(getTileSize());
        }

        else if (rect.height() == 0) {
            // If bounding box has 0 in height, scale only by width to avoid
            // divide by 0
            double idealWidthRatio = (width) / rect.width();
            scale = idealWidthRatio;
        } else if (rect.width() == 0) {
            // If bounding box has 0 in width, scale only by height to avoid
            // divide by 0
            double idealHeightRatio = (height) / rect.height();
            scale = idealHeightRatio;
        } else {
            // Bounding box has actual width and height. Take the lower of both
            // ratios so that the entire box fits on the screen.

            double idealHeightRatio = (height) / rect.height();
            double idealWidthRatio = (width) / rect.width();

            scale = Math.min(idealHeightRatio, idealWidthRatio);

        }

        // Calculate new zoom level from the scale relative to the tile size.
        double zoom = Math.log((double) scale / getTileSize()) / Math.log(2);

        // The zoom is log2(scale / tile size), so a scale of 1024 with 256 px tiles gives 2. This
        // line pulls it slightly down, by 1% at the maximum zoom and by 3% at the minimum: zoom 20
        // becomes 19.8 and zoom 2 becomes 1.94.
        zoom = (0.99 - (getMaxZoom() - zoom) / (getMaxZoom() - getMinZoom()) * 0.02) * zoom;
        animateTo(newCenterX, newCenterY, zoom, animation, false);
        // With Animation.NONE, animateTo leaves a transform begun after setting the center, and
        // this call closes it. A linear animation ends its transform in cancelAnimation instead.
        if (animation == Map.Animation.NONE) {
            engine.endTransform();
        }
    }

    public void panBy(PointF currP, PointF lastP) {
        setCenterKeepZoomDelta((int) (currP.x - lastP.x), (int) (currP.y - lastP.y), Animation.NONE);
    }

    public void setCenterAndZoom(double x, double y, double zoom, boolean immediate) {
        UiThreadPoster.post(idleTask);
        synchronized (this) {
            // Clamped here, so an out-of-range zoom moves to the nearest limit instead of being
            // ignored by ViewState.setZoom.
            zoom = GeoUtils.clamp(zoom, 2.0, 20.0);
            setZoom(zoom);

            // Without a view rect, a rect 1.6 times the default display size is assumed so that
            // the projection can be updated.
            if (getViewRect() == null) {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                setViewRect(new RectF(0, 0, display.getWidth() * 1.6f, display.getHeight() * 1.6f));
            }
            // The projection takes the new zoom before the center is set from x and y.
            geoProjection.update((float) getZoom(), getViewRect().height(), getViewRect().width());
            setTargetX(x);
            setTargetY(y);

            viewState.setCenter(new GeoCoordinate(GeoUtils.yToLatitude(y), GeoUtils.xToLongitude(x)));

            engine.onCenterChanged(Animation.NONE, immediate);
        }
    }

    public double getMetersPerPixel(double zoomLevel) {
        // Ground distance per pixel shrinks with the cosine of latitude; at 60 degrees it halves.
        // The result is then scaled by the horizontal dpi and by 100.
        double latitudeFactor = Math.cos(Math.toRadians(getTargetCenter().getLatitude()));
        // Earth's equatorial circumference in meters.
        double metersPerPixel = 4.007501668557849E07 / engine.getTileSize() * latitudeFactor / Math.pow(2.0, zoomLevel);
        return context.getResources().getDisplayMetrics().xdpi * metersPerPixel * 100.0;
    }

}
