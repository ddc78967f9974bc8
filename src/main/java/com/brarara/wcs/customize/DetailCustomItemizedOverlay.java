/*
 * Shows plain overlay items on a Baidu map and moves a focused marker to whichever item is tapped.
 * The item focused before that goes back to the default marker. Items are added through
 * addOverlay, which repopulates, and createItem and size read the same list.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

public class DetailCustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private Context context;
	private Drawable defaultMarker;
	private Drawable focusedMarker;

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	public DetailCustomItemizedOverlay(Drawable defaultMarker,
			Drawable focusedBackground, Context context) {
		// The default marker is anchored with boundCenterBottom before the base class receives it.
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.defaultMarker = defaultMarker;
		this.focusedMarker = focusedBackground;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = items.get(index);
		OverlayItem currentItem = this.getFocus();
		// The first tap finds no previous focus, so only the tapped item changes. The one default
		// Drawable is shared by every item reset this way.
		if (currentItem != null) {
			defaultMarker.setBounds(0, 0, defaultMarker
					.getIntrinsicWidth(), defaultMarker
					.getIntrinsicHeight());
			boundCenterBottom(defaultMarker);
			currentItem.setMarker(defaultMarker);
		}
		
		// The marker is sized to its intrinsic width and height and then passed through
		// boundCenterBottom, the same treatment the default marker gets.
		focusedMarker.setBounds(0, 0, focusedMarker.getIntrinsicWidth(),
				focusedMarker.getIntrinsicHeight());
		boundCenterBottom(focusedMarker);
		item.setMarker(focusedMarker);
		this.setFocus(item);
		
		return true;
	}

	public void addOverlay(OverlayItem overlay) {
		items.add(overlay);
		populate();
	}
}
