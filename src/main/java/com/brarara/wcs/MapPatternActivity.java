/*
 * Shows the app's cached task list as map pins, twenty tasks per page, with previous and next
 * buttons and a label such as "第21-40条". onCreate builds the marker overlay, initMap centres the
 * map on the GPS city, and markGeoPoint draws the pins for currentPage. When the next page is not
 * yet cached, pullUpRefresh advances the app's startPost and posts a search.
 * MainAsyncHttpResponseHandler appends the results to the shared task list and redraws the page,
 * or undoes the page advance if the request fails.
 */
package com.brarara.wcs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseMapActivity;
import com.brarara.wcs.customize.CustomItemizedOverlay;
import com.brarara.wcs.customize.CustomOverlayItem;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;
import com.readystatesoftware.maps.OnSingleTapListener;
import com.readystatesoftware.maps.TapControlledMapView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 
 * 描述: 地图模式
 * <p>
 * 
 */
public class MapPatternActivity extends BaseMapActivity {

	private static String TAG = MapPatternActivity.class.getSimpleName();

	private com.readystatesoftware.maps.TapControlledMapView mapView;
	private MapController mapController;
	/**
	 * This is the map view's own overlay list, so adding an overlay here puts it on the map.
	 */
	private List<Overlay> overlays;
	private View previousButton;
	private View nextButton;
	private TextView pageLabel;
	/** 标注 */
	private CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay;
	private View loaderWheel;
	/**
	 * A zero-based page index; page n covers task list indices n*20 up to (n+1)*20.
	 */
	private int currentPage;
	private LabawcsApp app;
	/**
	 * Set by doSearchWork and cleared by the response handler; both paging buttons refuse to act
	 * while it is true.
	 */
	private boolean loading = false;

	/**
	 * Builds the layout, the marker overlay and the paging buttons, then draws the first page from
	 * tasks the app already holds, without any request.
	 */
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.map_pattern_layout);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new CancelAction(this));

		loaderWheel = findViewById(R.id.loader_wheel);
		super.initMapActivity(mapManager);
		mapView = (com.readystatesoftware.maps.TapControlledMapView) findViewById(R.id.mapview);
		app = (LabawcsApp) getApplication();
		overlays = mapView.getOverlays();

		// The marker drawn for each pin normally, and the one drawn when it is selected.
		Drawable defaultMarker = getResources().getDrawable(
				R.drawable.map_task);
		Drawable focusedMarker = getResources().getDrawable(
				R.drawable.map_task_selected);
		itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
				defaultMarker, focusedMarker, mapView, false);

		itemizedOverlay.setBalloonBottomOffset(25);
		itemizedOverlay.setShowDisclosure(false);
		itemizedOverlay.setShowClose(true);
		// add map overlay
		overlays.add(itemizedOverlay);

		previousButton = findViewById(R.id.preImage);
		nextButton = findViewById(R.id.nextImage);
		pageLabel = (TextView) findViewById(R.id.textview);
		previousButton.setOnClickListener(previousClickListener);
		nextButton.setOnClickListener(nextClickListener);

		// initMap runs before markGeoPoint, so the map is first centred on the GPS city and then
		// moved to fit the page's pins.
		initMap();
		markGeoPoint();// 初始化标注
	}

	/** 初始化地图 */
	private void initMap() {
		// A tap on the map closes any open balloon; returning false lets the map still handle the
		// tap.
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public boolean onSingleTap(MotionEvent e) {
				itemizedOverlay.hideAllBalloons();
				return false;
			}
		});
		// The city coordinates are decimal strings; a GeoPoint takes microdegrees, so for example
		// 31.23 becomes 31230000.
		City city = AndroidUtil.getGpsCity(this);
		Double latitude = Double.valueOf(city.getLatitude());
		Double longitude = Double.valueOf(city.getLongitude());
		GeoPoint currentGeoPoint = new GeoPoint(
				(int) (latitude * 1E06),
				(int) (longitude * 1E06));
		mapController = mapView.getController();
		// Zoom 14 stays in effect when a page has zero pins or one pin, since setMapBoundsToPois
		// changes the zoom only for two or more.
		mapController.setZoom(14);
		mapController.setCenter(currentGeoPoint);
		mapController.animateTo(currentGeoPoint);

		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);

		MyLocationOverlay mylocationOverlay = new MyLocationOverlay(this,
				mapView);
		mylocationOverlay.enableMyLocation();
		mapView.getOverlays().add(mylocationOverlay);
		mylocationOverlay.enableMyLocation();

		// These settings replace the balloon options set in onCreate (close button shown,
		// disclosure hidden), because this method runs after them.
		itemizedOverlay.setShowClose(false);
		itemizedOverlay.setShowDisclosure(true);
		itemizedOverlay.setSnapToCenter(false);
		itemizedOverlay.setBalloonBottomOffset(25);
		overlays.add(itemizedOverlay);
	}

	/**
	 * 将经纬度转换为GeoPoint
	 */
	private GeoPoint toGeoPoint(double lan, double log) {
		Double lat = lan * 1E06;
		Double lng = log * 1E06;
		return new GeoPoint(lat.intValue(), lng.intValue());
	}

	/**
	 * 上一页/下一页按钮
	 */
	private View.OnClickListener previousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Earlier pages are always in the cached list already, so going back only redraws and
			// sends no request.
			if (loading) {
				AndroidUtil.displayToast(MapPatternActivity.this, "正在加载中...");
			} else {
				if (currentPage == 0) {
					AndroidUtil.displayToast(MapPatternActivity.this, "已达首页！");
				} else {
					currentPage--;
					markGeoPoint();
					itemizedOverlay.hideAllBalloons();
				}
			}
		}
	};

	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (loading) {
				AndroidUtil.displayToast(MapPatternActivity.this, "正在加载中...");
			} else {
				// After the increment, a startPost at least equal to currentPage means that page's
				// tasks are cached and only need drawing. Otherwise a fetch is needed: for
				// example, with currentPage going from 1 to 2 and startPost at 1, pullUpRefresh
				// runs and startPost becomes 2.
				if (currentPage < (app.getTotalPage() - 1)) {
					currentPage++;
					if (app.getStartPost() >= currentPage) {
						markGeoPoint();
					} else {
						pullUpRefresh();
					}
				} else {
					AndroidUtil.displayToast(MapPatternActivity.this, "已达尾页！");
				}
			}
		}
	};

	/**
	 * Clears the pins and works out the index range for currentPage from the app's totalPage and
	 * totalNum. It adds one pin per cached task in that range, fits the map to the pins and
	 * updates the page label.
	 */
	public void markGeoPoint() {
		itemizedOverlay.doClear();
		int pageNumStart = 0;
		int pageNumEnd = 0;
		String pageNumStr = "";
		// 每页20条
		if (app.getTotalPage() == 0) {
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			pageNumStr = "共" + app.getTotalNum() + "条";
		} else if (currentPage == app.getTotalPage() - 1
				&& app.getTotalPage() == 1) {
			pageNumStart = currentPage * 20;
			pageNumEnd = app.getTotalNum();
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			pageNumStr = "共" + app.getTotalNum() + "条";
		} else if (currentPage == app.getTotalPage() - 1) {
			pageNumStart = currentPage * 20;
			pageNumEnd = app.getTotalNum();
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			pageNumStr = "第" + (pageNumStart + 1) + "-" + pageNumEnd + "条";
		} else {
			pageNumStart = currentPage * 20;
			pageNumEnd = (currentPage + 1) * 20;
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			pageNumStr = "第" + (pageNumStart + 1) + "-" + pageNumEnd + "条";
		}

		List<GeoPoint> items = new ArrayList<GeoPoint>();

		for (int i = pageNumStart; i < pageNumEnd; i++) {

			// Indices beyond the cached list are skipped, so a page that is only partly loaded
			// shows just the tasks it has.
			if (app.getTaskList().size() > i) {
				JsonObject obj = (JsonObject) app.getTaskList().get(i);
				Double taskLatitude = AndroidUtil.jsonElementToDouble(obj.get("taskLatitude"));
				Double taskLongitude = AndroidUtil.jsonElementToDouble(obj.get("taskLongitude"));
				String taskLocationName = AndroidUtil.jsonElementToString(obj.get("taskLocationName"));
				String taskLocationAddress = AndroidUtil.jsonElementToString(obj.get("taskLocationAddress"));
				String value = AndroidUtil.jsonElementToString(obj.get("taskRewardValue"));
				int rewardpoint = AndroidUtil.jsonElementToInteger(obj.get("taskRewardPoint"));
				GeoPoint point = new GeoPoint(
						(int) (taskLatitude * 1E06),
						(int) (taskLongitude * 1E06));
				items.add(point);
				// Besides the name, address, price and points text, each item carries the whole
				// task JSON string.
				CustomOverlayItem overlayitem = new CustomOverlayItem(point,
						taskLocationName, taskLocationAddress, "￥:" + value,
						"+" + rewardpoint + "分", obj.toString());
				itemizedOverlay.addOverlay(overlayitem);
			}
		}
		setMapBoundsToPois(items, 0.1, 0.1);
		/** 刷新地图 */
		mapView.invalidate();
		pageLabel.setText(pageNumStr);
	}

	/**
	 * The counter is raised before the request so that buildSearchParams sends the new startPos;
	 * onFailure lowers it again for flag 1.
	 */
	public void pullUpRefresh() {
		app.setStartPost(app.getStartPost() + 1);
		doSearchWork(1);
	}

	/**
	 * Flags 1 and 3 show the loader wheel, and the handler clears the task list first for flag 3.
	 * This class only ever passes 1.
	 */
	public void doSearchWork(int flag) {
		loading = true;
		if ((flag == 3) || (flag == 1)) {
			loaderWheel.setVisibility(View.VISIBLE);
		}
		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/tasks/searchTasks");
		MainAsyncHttpResponseHandler mainAsyncHttpResponseHandler = new MainAsyncHttpResponseHandler(
				this);
		mainAsyncHttpResponseHandler.setFlag(flag);
		HttpUtil.postWithHeaders(url, buildSearchParams(), getApplication(),
				mainAsyncHttpResponseHandler);
	}

	private RequestParams buildSearchParams() {
		LabawcsApp labaPointApp = (LabawcsApp) getApplication();
		// The search uses the selected city, not the GPS city that initMap centres on.
		City city = AndroidUtil.getSelectedCity(this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("cityId", "" + city.getCityId());
		requestParams.put("sorting", String.valueOf(labaPointApp.getSortType()));
		requestParams.put("distance", labaPointApp.getDistance());
		requestParams.put("locationType",
				String.valueOf(labaPointApp.getLocationType()));
		requestParams.put("taskLatitude", "" + city.getLatitude());
		requestParams.put("taskLongitude", "" + city.getLongitude());
		requestParams.put("startPos", "" + labaPointApp.getStartPost());
		return requestParams;
	}

	private class MainAsyncHttpResponseHandler extends
			AsyncHttpResponseHandlerNoDialogWrapper {

		/**
		 * 0 unless setFlag is called before the request is posted.
		 */
		private int requestFlag = 0;

		public MainAsyncHttpResponseHandler(Activity activity) {
			super(activity);
		}

		public void setFlag(int flag) {
			this.requestFlag = flag;
		}

		/**
		 * Only a response with a positive totalNum and a non-empty data array adds tasks and
		 * redraws; anything else only shows a toast.
		 */
		@Override
		public void onSuccessHandledException(String response) {
			loading = false;

			// 标记为3时先清空已有任务列表
			if (requestFlag == 3) {
				app.getTaskList().clear();
				loaderWheel.setVisibility(View.GONE);
			} else if ((requestFlag == 0)
					|| (requestFlag == 1)) {
				loaderWheel.setVisibility(View.GONE);
			}

			JsonObject jsonObject = new JsonParser().parse(response)
					.getAsJsonObject();
			int totalNum = AndroidUtil.jsonElementToInteger(jsonObject
					.get("totalNum"));
			JsonArray jsonArray = AndroidUtil.jsonElementToArray(jsonObject
					.get("data"));
			if (totalNum > 0 && jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject object = jsonArray.get(i).getAsJsonObject();
					// Tasks are appended to the app-wide list, so the indices of the new page
					// follow those of earlier pages.
					app.getTaskList().add(object);
				}
				markGeoPoint();
			} else {
				AndroidUtil.displayToast(MapPatternActivity.this, "后面没任务了...");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			loading = false;
			// Undoes both increments from the next-page path, so a later tap retries the same
			// page.
			if (requestFlag == 1) {
				currentPage--;
				app.setStartPost(app.getStartPost() - 1);
			}

			if (requestFlag == 3) {
				loaderWheel.setVisibility(View.GONE);
			} else if ((requestFlag == 0)
					|| (requestFlag == 1)) {
				loaderWheel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 设置poi点集中范围
	 * 
	 * @param items
	 *            要显示的点
	 * @param hpadding
	 *            纬度方向扩展因子，0为不扩展
	 * @param vpadding
	 *            经度方向扩展因子，0为不扩展
	 */
	public void setMapBoundsToPois(List<GeoPoint> items, double hpadding,
			double vpadding) {
		// An empty list leaves the map as it is.
		MapController mapController = mapView.getController();

		if (items.size() == 1) { // 如果只有一个item，不做其他处理
			mapController.animateTo(items.get(0));
		} else if (items.size() >= 2) {
			int minLatitude = Integer.MAX_VALUE;
			int maxLatitude = Integer.MIN_VALUE;
			int minLongitude = Integer.MAX_VALUE;
			int maxLongitude = Integer.MIN_VALUE;

			// 遍历item的经纬度，获取最大及最小的经纬度，保存于相应变量中
			for (GeoPoint item : items) {
				int lat = item.getLatitudeE6();
				int lon = item.getLongitudeE6();

				maxLatitude = Math.max(lat, maxLatitude);
				minLatitude = Math.min(lat, minLatitude);
				maxLongitude = Math.max(lon, maxLongitude);
				minLongitude = Math.min(lon, minLongitude);
			}

			// 为让item不贴着边缘地图的边缘，所以进行相关扩展
			maxLatitude = maxLatitude + (int) ((maxLatitude - minLatitude) * hpadding);
			minLatitude = minLatitude - (int) ((maxLatitude - minLatitude) * hpadding);
			maxLongitude = maxLongitude + (int) ((maxLongitude - minLongitude) * vpadding);
			minLongitude = minLongitude - (int) ((maxLongitude - minLongitude) * vpadding);

			// 经纬度跨度
			mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude),
					Math.abs(maxLongitude - minLongitude));
			mapController.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
					(maxLongitude + minLongitude) / 2));
		}
	}
}
