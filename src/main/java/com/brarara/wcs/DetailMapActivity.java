/*
 * Shows a single task on a Baidu map, with a marker, a detail balloon and the user's own position.
 * onCreateHandledException wires the close button, reads the task id from the intent and calls
 * initDate, which sends an asynchronous detail request. The response handler stores the task JSON
 * and its reward value and points in fields and only then calls initMap. initMap reads those
 * fields to choose the map center and to fill the balloon, so it must not run before a successful
 * response.
 */
package com.brarara.wcs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.base.BaseMapActivity;
import com.brarara.wcs.customize.CustomItemizedOverlay;
import com.brarara.wcs.customize.CustomOverlayItem;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 地图界面
 */
public class DetailMapActivity extends BaseMapActivity {

	/** 地图 MapView */
	private MapView mapView;

	/** 地图控制器 */
	private MapController mapController;
	
	/** 地图覆盖物层(表示layer) */
	private List<Overlay> overlays;
	
	/**
	 * Kept as a field; it is created again on every initDate call.
	 */
	private DetailAsyncHttpResponseHandler detailHandler;
	
	/** 缓存异步请求的细节对象,赋值于DetailAsyncHttpResponseHandler的onSuccessHandledException函数中 */
	private JsonObject taskDetail;
	
	private ImageView closeButton;
	
	private String taskId;
	
	private String rewardValue;
	
	private int rewardPoint;
	
	/**
	 * Holds the single task marker that initMap creates and focuses so its balloon opens at once.
	 */
	private CustomItemizedOverlay<CustomOverlayItem> taskOverlay;
	
	private View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DetailMapActivity.this.finish();
		}
		
	};
	
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {

		setContentView(R.layout.mymap);
		
		mapView = (MapView) findViewById(R.id.detailMapview);
		
		int dp10 = AndroidUtil.dip2px(this, 10);
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		// Fits three icons across the screen, minus margins; e.g. a 1080 px wide screen at density
		// 3 gives dp10 = 30 and (1080 - 60) / 3 - 120 = 220 px.
		int iconWidth = (screenWidth - dp10 * 2) / 3 - dp10 * 4;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		closeButton = (ImageView) findViewById(R.id.mapDialogCancel);

		closeButton.setOnClickListener(closeListener);
		
		// The id is sent as the "taskId" request parameter; it is null when the starter passes no
		// such extra.
		taskId = getIntent().getStringExtra("taskId");

		this.initMapActivity(mapManager);
		
		initDate();
	}
	
	/**
	 * 以taskId为参数,进行网络请求
	 * */
	public void initDate() {
		
		// The relative path is resolved to a full URL by the application object.
		String url = ((LabawcsApp) getApplication()).getHttpUrl("1/tasks/getTaskDetail");
		
		detailHandler = new DetailAsyncHttpResponseHandler(this);
		
		// The request runs asynchronously; the map is built later from detailHandler's success
		// callback, not here.
		HttpUtil.getWithHeaders(url, buildRequestParams(), getApplication(), detailHandler);
	}
	
	/**
	 * 地图初始化
	 */
	private void initMap() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String lastLocationLan = prefs.getString("lastLocationLan", "");
		
		String lastLocationLong = prefs.getString("lastLocationLong", "");
		
		Double taskLatitude = AndroidUtil.jsonElementToDouble(taskDetail.get("taskLatitude"));
		
		Double taskLongitude = AndroidUtil.jsonElementToDouble(taskDetail.get("taskLongitude"));
		
		GeoPoint point = null;
		
		// Picks the center: if both task coordinates are non-zero, the task is used; e.g. task
		// latitude 0 with a stored "lastLocationLan" of "39.9" falls back to the stored location;
		// any other case uses the task values, even (0, 0).
		if (taskLatitude != 0 && taskLongitude != 0) {

			point = toGeoPoint(taskLatitude, taskLongitude);
			
		} else if(taskLatitude == 0 && !TextUtils.isEmpty(lastLocationLan)) {
			
			// This branch checks only that the stored latitude is non-empty, and Double.valueOf
			// throws NumberFormatException on text that is not a number. Otherwise the task's own
			// coordinates are used as they are.
			point = toGeoPoint(Double.valueOf(lastLocationLan), Double.valueOf(lastLocationLong));
		} else {
			
			point = toGeoPoint(taskLatitude, taskLongitude);
		}
		
		// 设置启用内置的缩放控件
		mapView.setBuiltInZoomControls(true);
		
		// 设置在缩放动画过程中也显示overlay,默认为不绘制
		mapView.setDrawOverlayWhenZooming(true);
		
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mapController = mapView.getController();
		
		// Zoom level 15 is applied before centering, so the first frame is already at street
		// scale.
		mapController.setZoom(15);
		
		// 将地图移动到指定点
		mapController.setCenter(point);
		
		// setCenter places the map at once; animateTo then pans to the same point.
		mapController.animateTo(point);
		
		// 关闭卫星地图
		mapView.setSatellite(false);
			
		// 得到mapView的Overlays层
		overlays = mapView.getOverlays();
		
		// 初始化图标
		Drawable taskMapDrawable = this.getResources().getDrawable(R.drawable.map_task);
		
		Drawable taskMapSelectedDrawable = this.getResources().getDrawable(R.drawable.map_task_selected);
		
		taskOverlay = new CustomItemizedOverlay<CustomOverlayItem>(taskMapDrawable,taskMapSelectedDrawable, mapView,false);

		// 图标下方位置
		taskOverlay.setBalloonBottomOffset(25);

		taskOverlay.setShowDisclosure(false);
		
		taskOverlay.setShowClose(true);
		
		// 给mapView添加overlay层
		overlays.add(taskOverlay);
		
		//这四个是弹出框中的信息
		String taskLocationName = AndroidUtil.jsonElementToString(taskDetail.get("taskLocationName"));

		String taskLocationAddress = AndroidUtil.jsonElementToString(taskDetail.get("taskLocationAddress"));

		// The balloon gets name, address, price and points text plus the whole task JSON; e.g.
		// rewardValue "20" and rewardPoint 5 give "￥:20" and "+5分".
		CustomOverlayItem overLayItem = new CustomOverlayItem(point, taskLocationName, taskLocationAddress, "￥:" + rewardValue,"+" + rewardPoint + "分", taskDetail.toString());
			
		taskOverlay.addOverlay(overLayItem);
		
		//设置默认弹出的标志
		taskOverlay.setFocus(overLayItem);
		
		// A second overlay that shows the device position, added after the task overlay so it is
		// drawn on top.
		MyLocationOverlay mylocationOverlay = new MyLocationOverlay(this,mapView);

		mylocationOverlay.enableMyLocation();

		mapView.getOverlays().add(mylocationOverlay);

		mylocationOverlay.enableMyLocation();
		
	}
	
	/**
	 * Returns null until the detail response has been parsed.
	 */
	public JsonObject getDetailJsonObject() {
		
		return this.taskDetail;
		
	}
	
	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes; e.g. 39.915 becomes 39915000,
	 * and intValue truncates any remaining fraction toward zero.
	 */
	private GeoPoint toGeoPoint(double lan,double log) {
		Double latitudeDouble = lan * 1000000;
		Double longitudeDouble = log * 1000000;
		return new GeoPoint(latitudeDouble.intValue(),longitudeDouble.intValue());
	}	
	
	/**
	 * 
	 * 获取AsyncHttpRequest的请求参数
	 * 
	 * @return
	 */
	private RequestParams buildRequestParams() {

		RequestParams requestParams = new RequestParams();
		
		// 得到SharedPreferences对象
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
		
		spf.getString("lastLocationLan", "");
		
		// The stored last location goes with the task id, as empty strings when none has been
		// saved yet.
		requestParams.put("taskId", taskId);
		
		requestParams.put("latitude", spf.getString("lastLocationLan", ""));
		
		requestParams.put("longitude", spf.getString("lastLocationLong", ""));

		return requestParams;
	}

	/**
	 * A long press of any key closes the map before the default handling runs.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		finish();
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * 异步网络请求回调类
	 */
	private class DetailAsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper {

		public DetailAsyncHttpResponseHandler(Activity activity) {

			super(activity);
		}

		/**
		 * 异步网络响应成功后,解析response并初始化地图
		 * */
		@Override
		public void onSuccessHandledException(String response) {

			JsonParser jsonParser = new JsonParser();
			
			// Throws if the response is not a JSON object; the fields below then stay unset and
			// initMap is not reached.
			taskDetail = jsonParser.parse(response).getAsJsonObject();
			
			rewardValue = AndroidUtil.jsonElementToString(taskDetail.get("taskRewardValue"));
			
			rewardPoint = AndroidUtil.jsonElementToInteger(taskDetail.get("taskRewardPoint"));
			
			// Called last, because initMap reads taskDetail, rewardValue and rewardPoint.
			initMap();
		}
	}
	
}
