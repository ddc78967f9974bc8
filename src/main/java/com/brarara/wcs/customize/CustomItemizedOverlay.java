/*
 * Holds the task markers shown on a Baidu map and reacts when one is tapped. A tap parses the
 * item's JSON. Depending on isForward, it either opens an external map app with a geo URI from the
 * GPS city to the task location, or opens DetailActivity for the task id. Items enter through
 * addOverlay and leave through doClear, and both repopulate the overlay from the list.
 */
package com.brarara.wcs.customize;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.util.AndroidUtil;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;
import java.util.Locale;

public class CustomItemizedOverlay<Item extends OverlayItem> extends
		BalloonItemizedOverlay {

	private ArrayList<CustomOverlayItem> items = new ArrayList<CustomOverlayItem>();
	private boolean isForward;
	private Context context;

	// balloon tap callback
	@Override
	protected boolean a(int index, OverlayItem item) {
		// Items enter this overlay only through addOverlay as CustomOverlayItem, so the cast holds
		// for them.
		return handleTap(index, (CustomOverlayItem) item);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return getOverlayItem(i);
	}

	public CustomItemizedOverlay(Drawable defaultMarker,
			Drawable focusedBackground, MapView mapView,boolean isForward) {
		super(defaultMarker, focusedBackground, mapView);
		context = mapView.getContext();
		this.isForward = isForward;
		
	}

	public void addOverlay(CustomOverlayItem overlay) {
		items.add(overlay);
		// Repopulating after each add lets the overlay read the grown list through size and
		// createItem.
		populate();
	}

	protected CustomOverlayItem getOverlayItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	public void doClear() {
		items.clear();
		// The focus index is reset to -1 because the list it pointed into is now empty.
		setLastFocusedIndex(-1);
		populate();
	}

	protected boolean handleTap(int index, CustomOverlayItem item) {
		// The item's JSON string must parse to an object. taskId is read in forward mode, and the
		// location name and coordinates are read otherwise.
		JsonObject obj = new JsonParser().parse(item.getJsonObject())
				.getAsJsonObject();
		
		if (!isForward) {			
			City city = AndroidUtil.getGpsCity(context);
			String taskLocationName = AndroidUtil.jsonElementToString(obj.get("taskLocationName"));
			Double taskLongitude = AndroidUtil.jsonElementToDouble( obj.get("taskLongitude"));
			Double taskLatitude = AndroidUtil.jsonElementToDouble(obj.get("taskLatitude"));
			try {
				// The GPS city's latitude and longitude are strings and must parse as doubles.
				showRoute(Double.parseDouble(city.getLatitude()), 
						Double.parseDouble(city.getLongitude()),
						taskLatitude, 
						taskLongitude);
			} catch (ActivityNotFoundException e) {
				// The toast says no matching map app was found.
				AndroidUtil.displayToast(context, "没有找到相应的地图app...");
			}
		}else{
			Intent intent = new Intent(context,DetailActivity.class);
			intent.putExtra("taskId", obj.get("taskId").getAsString());
			context.startActivity(intent);
		}
		// The tap is reported as handled in both modes.
		return true;
	}

	private void showRoute(double latitude1, double longitude1,
			double latitude2, double longitude2){
	    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale. %f
	    // prints six decimals, so (39.9, 116.4, 40.0, 116.5) gives
	    // "geo:39.900000,116.400000?q=40.000000,116.500000 " with the trailing space.
	    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f ", latitude1, longitude1, latitude2, longitude2);
	    Intent intent = new Intent(Intent.ACTION_VIEW,
	    Uri.parse(uri));
	    context.startActivity(intent);    
	}
	
	// creates the balloon view shown for a tapped item
	@Override
	protected BalloonOverlayView<CustomOverlayItem> a() {
		// Each call makes a new balloon view, using this overlay's balloon bottom offset.
		return new CustomBalloonOverlayView<CustomOverlayItem>(b().getContext(),
				getBalloonBottomOffset());
	}
}
