// Stand-in for the map balloons library's BalloonItemizedOverlay: an item layer of the old Baidu
// MapView that shows a balloon (from a()) in the map view over the tapped item; a tap on the balloon
// calls a(index, item), which by default hands on to onBalloonTap. b() is the map view.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    private final MapView mapView;
    private final Drawable focusedMarker;
    private BalloonOverlayView<Item> balloonView;
    private int balloonBottomOffset = 10;
    private boolean showClose = true;
    private boolean showDisclosure;
    private boolean snapToCenter = true;
    private int currentFocusedIndex = -1;
    private Item currentFocusedItem;

    public BalloonItemizedOverlay(Drawable defaultMarker, Drawable focusedMarker, MapView mapView) {
        super(defaultMarker);
        this.focusedMarker = focusedMarker;
        this.mapView = mapView;
    }

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this(defaultMarker, null, mapView);
    }

    protected MapView b() {
        return mapView;
    }

    protected BalloonOverlayView<Item> a() {
        return new BalloonOverlayView<Item>(mapView.getContext(), getBalloonBottomOffset());
    }

    protected boolean a(int index, Item item) {
        return onBalloonTap(index, item);
    }

    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }

    public void setBalloonBottomOffset(int pixels) {
        balloonBottomOffset = pixels;
    }

    public int getBalloonBottomOffset() {
        return balloonBottomOffset;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setShowDisclosure(boolean showDisclosure) {
        this.showDisclosure = showDisclosure;
    }

    public void setSnapToCenter(boolean snapToCenter) {
        this.snapToCenter = snapToCenter;
    }

    public Drawable getFocusedMarker() {
        return focusedMarker;
    }

    /**
     * The balloon shown, or null when none is.
     */
    public BalloonOverlayView<Item> getBalloonView() {
        return balloonView != null && balloonView.getVisibility() == View.VISIBLE ? balloonView : null;
    }

    /**
     * A tap here leaves the balloons of other balloon overlays on screen, unlike the library,
     * which hides them before it shows this one.
     */
    @Override
    protected boolean onTap(int index) {
        currentFocusedIndex = index;
        currentFocusedItem = getItem(index);
        setLastFocusedIndex(index);
        if (snapToCenter) {
            mapView.getController().animateTo(currentFocusedItem.getPoint());
        }
        if (balloonView == null) {
            balloonView = a();
            balloonView.setOnClickListener(v -> a(currentFocusedIndex, currentFocusedItem));
            // The balloon is added with the map view's default layout parameters, so this stub
            // does not place it at the item's point. The library does: it pins the balloon there,
            // bottom-centred, with map-mode layout parameters.
            mapView.addView(balloonView);
        }
        balloonView.showClose(showClose);
        balloonView.setData(currentFocusedItem);
        balloonView.setVisibility(View.VISIBLE);
        return true;
    }

    public void hideBalloon() {
        if (balloonView != null) {
            balloonView.setVisibility(View.GONE);
        }
        currentFocusedItem = null;
        currentFocusedIndex = -1;
    }

    public void hideAllBalloons() {
        for (com.baidu.mapapi.Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof BalloonItemizedOverlay) {
                ((BalloonItemizedOverlay<?>) overlay).hideBalloon();
            }
        }
        hideBalloon();
    }
}
