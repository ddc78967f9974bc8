// Stand-in for the old Baidu map SDK's ItemizedOverlay: a layer of items read from the subclass
// through size() and createItem() at each populate(). onTap(GeoPoint, MapView) picks the item
// nearest the tapped point (within 1/50 of the map's span, at least 0.002 degrees), focuses it and
// calls onTap(index).
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is drawn here, so a tap is matched by distance in microdegrees instead of against the
 * drawn marker's bounds as in the Baidu SDK. At zoom 12 the span is 175781, so the tolerance is
 * 175781 / 50 = 3515.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<>();
    private int lastFocusedIndex = -1;
    private Item focus;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected static Drawable boundCenter(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        int count = size();
        for (int i = 0; i < count; i++) {
            items.add(createItem(i));
        }
        if (focus != null && !items.contains(focus)) {
            focus = null;
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    public Drawable getDefaultMarker() {
        return defaultMarker;
    }

    public Item getFocus() {
        return focus;
    }

    public void setFocus(Item item) {
        focus = item;
        lastFocusedIndex = item == null ? -1 : items.indexOf(item);
    }

    protected int getLastFocusedIndex() {
        return lastFocusedIndex;
    }

    protected void setLastFocusedIndex(int lastFocusedIndex) {
        this.lastFocusedIndex = lastFocusedIndex;
    }

    protected boolean onTap(int index) {
        setFocus(items.get(index));
        return true;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        long tolerance = Math.max(2000, Math.max(mapView.getLatitudeSpan(), mapView.getLongitudeSpan()) / 50);
        int best = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            GeoPoint p = items.get(i).getPoint();
            if (p == null) {
                continue;
            }
            long dLat = Math.abs((long) p.getLatitudeE6() - point.getLatitudeE6());
            long dLng = Math.abs((long) p.getLongitudeE6() - point.getLongitudeE6());
            if (dLat <= tolerance && dLng <= tolerance && dLat + dLng < bestDistance) {
                best = i;
                bestDistance = dLat + dLng;
            }
        }
        return best >= 0 && onTap(best);
    }
}
