/*
 * Keeps a list of overlay items for a balloon overlay on a Baidu map view and serves them to the
 * base class through createItem and size. Every add or clear calls populate so the base class
 * rereads the list.
 */
package com.brarara.wcs.account;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class SimpleItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
 private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>(); //全部overlay
 private Context context;
 //判断是否触摸了某个个泡点
 @Override   
 protected boolean onBalloonTap(int index, OverlayItem item) {   
 // Returns true for every balloon tap without acting on it.
 return true;   
 }   

 public SimpleItemizedOverlay(Drawable defaultMarker,
 Drawable focusedMarker, MapView mapView) {
 super(defaultMarker, focusedMarker, mapView);
 context = mapView.getContext();
 }
 //添加一个叠加值内部会进行一次populate()函数调用
 public void addOverlay(OverlayItem overlay) {
 items.add(overlay);
 populate();
 }
 //必须实现的虚函数
 @Override
 protected OverlayItem createItem(int i) {
 return items.get(i);
 }
 //必须实现的虚函数
 @Override
 public int size() {
 return items.size();
 }
 

 
 //添加多个叠加值
 public void addOverlays(List<GeoPoint> all) {
	 // Each point gets an item titled with its index, so the third point gets "Hello! 2". populate
	 // runs once, after the whole batch is added.
	 for (int i = 0; i < all.size(); i++) {
		GeoPoint eachGeoPoint = all.get(i);
		// 准备overlay 的标题和内容，在气泡中显示
		OverlayItem overlayItem = new OverlayItem(eachGeoPoint,
				"Hello! " + i, "I'm in Hangzhou,China! " + i);
		items.add(overlayItem);
	}
	populate();
 }
 //空出所有的泡点
 public void doClear() {
 items.clear();
 populate();
 }
}
