/*
 * Keeps OverlayItem objects in a list for a balloon map overlay. populate() is called after every
 * change to the list so the base class reads size() and createItem() again; method a shows a fixed
 * toast.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.brarara.wcs.util.AndroidUtil;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class SimpleItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

    private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    private Context context;

    public SimpleItemizedOverlay(Drawable defaultMarker, Drawable focusedMarker, MapView mapView) {
        super(defaultMarker, focusedMarker, mapView);
        this.context = mapView.getContext();
        populate();
    }

    public void addOverlay(OverlayItem overlay) {
        items.add(overlay);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void doClear() {
        items.clear();
        // The focus index is reset before populate, so it cannot point into the emptied list.
        setLastFocusedIndex(-1);
        populate();
    }

    /**
     * Shows the same toast and returns true, whatever index and item are passed in.
     */
    @Override
    protected boolean a(int index, OverlayItem item) {
        AndroidUtil.displayToast(context, "w for overlay index ", 3500);

        return true;
    }

}
