/*
 * Process-wide object that, from onCreate, sets up the SQLite helper and DatabaseManager,
 * ShareSDK, device registration and push alias, a Baidu location client, notification objects, the
 * upload-service connection, package info and the image loader. It also carries shared state: task
 * paging counters, filter settings, the cookie store, a registration timer and a list of views.
 * Registration reuses a device id saved in default preferences, or asks the server for one and
 * saves it, and either way ends in initPush. exitApp unwinds in order: timer, offline-submit flag,
 * offline answer flags, ShareSDK, app-close record, then an optional process kill.
 */
package com.brarara.wcs.entity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.lorririo.yjf.sdk.YjfSDK;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.RegCountDownTimer;
import com.brarara.wcs.http.BaseAsyncHttpResponseHandler;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.ipc.video.VideoCallbackStub;
import com.brarara.wcs.ipc.video.VideoProgressHandler;
import com.brarara.wcs.ipc.video.VideoServiceConnection;
import com.brarara.wcs.service.UploadService;
import com.brarara.wcs.sqlite.DatabaseManager;
import com.brarara.wcs.sqlite.OfflineAnswerTable;
import com.brarara.wcs.sqlite.WcsSQLiteHelper;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.CookieStore;

public class LabawcsApp extends Application {
	private static final String TAG = "LabawcsApp";
	private CookieStore cookieStore;
	private LocationClient locationClient;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private VideoServiceConnection videoServiceConnection;
	private VideoProgressHandler videoProgressHandler;

	/**
	 * Filter state held for the life of the process; defaults are sortType 1, distance "5001M" and
	 * locationType 0.
	 */
	private int sortType = 1;
	private String distance = "5001M";
	private int locationType = 0;
	/**
	 * getTaskList returns this very list, not a copy, so changes made through it are seen by every
	 * later caller.
	 */
	private List<JsonObject> taskList = new ArrayList<JsonObject>();
	private int startPost = 0;
	private int totalPage = 0;
	private int totalNum = 0;
	private PackageInfo packageInfo;
	private RegCountDownTimer regTimer;
	/**
	 * Set true only in the registration success callback and never persisted, so each new process
	 * starts with false; the saved device id, not this flag, is what skips the network call on
	 * later launches.
	 */
	private boolean deviceRegistered = false;
	private static final String SHARE_PREFERENCE_USERDEVICEID = "userDeviceId";
	private static final String SHARE_PREFERENCE_ISSUBMITTING_OFFLINE_ANSWER = "isSubmittingOfflineAnswer";
	public List<View> listViews = new ArrayList<View>();
	/**
	 * Assigned in initComponents, so it is null until onCreate has run; being static it can be
	 * reached without a LabawcsApp reference.
	 */
	public static WcsSQLiteHelper sqliteHelper;
	

	@Override
	public void onCreate() {
		super.onCreate();
		initComponents();
	}

	private void initComponents() {
		// DatabaseManager gets the helper first, because getDB and resetOfflineAnswers both go
		// through DatabaseManager.getInstance().
		sqliteHelper = new WcsSQLiteHelper(this);
		DatabaseManager.initializeInstance(sqliteHelper);
		ShareSDK.initSDK(this);
		registerDevice();
		initLocationAndNotification();
		initVideoService();
		loadPackageInfo();
		initImageLoader(getApplicationContext());
		initPlaceholder();
	}

	private void initLocationAndNotification() {
		locationClient = new LocationClient(this);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
	}

	private void initPlaceholder() {
	}

	private void loadPackageInfo() {
		try {
			// If the lookup throws, packageInfo stays null and getPackageInfo returns null.
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initVideoService() {
		// Builds the chain handler, callback stub, connection once; the same connection object is
		// used by every bindVideoService and unBindVideoService call.
		videoProgressHandler = new VideoProgressHandler(this);
		VideoCallbackStub videoCallbackStub = new VideoCallbackStub(videoProgressHandler);
		videoServiceConnection = new VideoServiceConnection(videoCallbackStub);
	}

	public void unBindVideoService() {
		// Unbinding happens only when the connection reports ready; otherwise the call does
		// nothing.
		if (videoServiceConnection.isReady()) {
			unbindService(videoServiceConnection);
		}
	}

	public VideoServiceConnection getVideoServiceConnection() {
		return videoServiceConnection;
	}

	public boolean bindVideoService() {
		boolean hasBinded = false;
		try {
			Intent videoServiceIntent = new Intent(this, UploadService.class);
			// BIND_AUTO_CREATE starts UploadService if needed; the method returns bindService's
			// result, or false if the attempt threw.
			hasBinded = bindService(videoServiceIntent, videoServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasBinded;
	}

	private void registerDevice() {
		if (!deviceRegistered) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// An empty default means no id was ever saved, which routes to the server registration
			// branch.
			String userDeviceId = sharedPreferences.getString(SHARE_PREFERENCE_USERDEVICEID, "");
			if (StringUtils.isNotEmpty(userDeviceId)) {
				initPush(userDeviceId);
			} else {
				String url = getHttpUrl("1/customers/registerDevice");
				RequestParams requestParams = new RequestParams();
				requestParams.put("deviceType", "2");
				requestParams.put("deviceToken", AndroidUtil.getAndriodDeviceId(this));
				AndroidUtil.debug(TAG, "register device ");
				HttpUtil.postWithHeaders(url, requestParams, this, new BaseAsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						AndroidUtil.debug(TAG, "onStart");
					}

					@Override
					public void onFinish() {
						AndroidUtil.debug(TAG, "onFinish");
					}

					@Override
					public void onSuccess(String response) {
						AndroidUtil.debug(TAG, "register device response:" + response);
						deviceRegistered = true;
						JsonParser parser = new JsonParser();
						JsonObject object = parser.parse(response).getAsJsonObject();
						String deviceId = object.get("deviceId").getAsString();
						// commit writes synchronously, so the id is stored before initPush runs
						// and the next launch takes the saved-id branch instead of registering
						// again.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(SHARE_PREFERENCE_USERDEVICEID, deviceId);
						editor.commit();
						initPush(deviceId);
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						AndroidUtil.debug(TAG, "onProgress");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Failure is only logged: nothing is saved and deviceRegistered stays
						// false, so registration is tried again on the next process start.
						AndroidUtil.debug(TAG, "onFailure");
					}
				});
			}
		}
	}

	private void initPush(String userDeviceId) {
		// The alias is the device id whether it came from preferences or from the server; the
		// result callback ignores what it receives.
		JPushInterface.init(this);
		JPushInterface.setAlias(this, userDeviceId, new TagAliasCallback() {

			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {

			}
		});
	}

	/**
	 * Initialize ImageLoader
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Images are cached on disk under MD5 file names and in memory, decoded as RGB_565 at 2
		// bytes per pixel instead of 4, kept at one size per image in memory, loaded at thread
		// priority 3, and queued LIFO so the newest request is served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultOptions).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	public void setmBuilder(NotificationCompat.Builder mBuilder) {
		this.notificationBuilder = mBuilder;
	}

	public NotificationManager getmNotifyManager() {
		return notificationManager;
	}

	public NotificationCompat.Builder getmBuilder() {
		return notificationBuilder;
	}

	public LocationClient getmLocationClient() {
		return locationClient;
	}

	public void setmLocationClient(LocationClient mLocationClient) {
		this.locationClient = mLocationClient;
	}

	/**
	 * Starts the client if needed, then asks for a fix; no location is returned here, the result
	 * arrives through the client asynchronously.
	 */
	public void requestLocationByBaiduLocationClient() {
		startBaiduLocationClient();
		locationClient.requestLocation();
	}

	public void startBaiduLocationClient() {
		// The null and isStarted checks make repeated calls do nothing; stopBaiduLocationClient
		// mirrors this.
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}
	}

	public void stopBaiduLocationClient() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	@Override
	public void onTerminate() {
		// exitApp() passes killProcess true, so the process is killed from inside this callback.
		exitApp();
		super.onTerminate();
	}

	public void stopAllService() {
		ShareSDK.stopSDK(this);
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public List<JsonObject> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<JsonObject> taskList) {
		this.taskList = taskList;
	}

	public int getStartPost() {
		return startPost;
	}

	public void setStartPost(int startPost) {
		this.startPost = startPost;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	/**
	 * Synchronized on the application object; each open made here is balanced in
	 * resetOfflineAnswers by DatabaseManager.getInstance().closeDatabase().
	 */
	public synchronized SQLiteDatabase getDB() {
		return DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * 功能描述：获取url
	 * 
	 * @param isHttps
	 *            是否https
	 * @param serverName
	 *            服务器名称
	 * @param serverType
	 *            服务器类型 (0:json, 1:hprose, 2:hessian)
	 * @return 完整的url
	 */
	public String getHttpUrl(boolean isHttps, String serverName, int serverType) {
		// Builds base + serverName + suffix; e.g. getHttpUrl("1/customers/registerDevice") means
		// http and type 0, giving the product_http_url string followed by
		// "1/customers/registerDevice.json".
		String urlSuffix = this.getUrlSuffix(serverType);
		String baseUrl = this.getBaseUrl(isHttps);
		serverName = baseUrl + serverName + urlSuffix;

		return serverName;

	}

	private String getUrlSuffix(int serverType) {
		// Any serverType other than 0, 1 or 2 leaves this null, and the concatenation in
		// getHttpUrl then appends the text "null".
		String urlSuffix = null;
		if (serverType == 0) {
			urlSuffix = ".json";
		} else if (serverType == 1) {
			urlSuffix = ".hprose";
		} else if (serverType == 2) {
			urlSuffix = ".hessian";
		}

		return urlSuffix;
	}

	public String getHttpUrl(String serverName) {
		return getHttpUrl(false, serverName, 0);
	}

	public String getHttpUrl(boolean isHttps, String serverName) {
		return getHttpUrl(isHttps, serverName, 0);
	}

	public RegCountDownTimer getRegTimer() {
		return regTimer;
	}

	public void setRegTimer(RegCountDownTimer regTimer) {
		this.regTimer = regTimer;
	}

	private String getBaseUrl(boolean isHttps) {
		String baseUrl = StringUtils.EMPTY;
		if (isHttps) {
			baseUrl = this.getResources().getString(R.string.product_https_url);
		} else {
			baseUrl = this.getResources().getString(R.string.product_http_url);
		}
		return baseUrl;
	}

	public List<View> getListViews() {
		return listViews;
	}

	public void exitApp() {
		this.exitApp(true);
	}

	public void exitApp(boolean killProcess) {
		// The timer is cleaned, cancelled and nulled, so a second exitApp call skips this block.
		if (regTimer != null) {
			regTimer.clean();
			regTimer.cancel();
			regTimer = null;
		}
		clearOfflineSubmitFlag();
		resetOfflineAnswers();
		stopAllService();
		YjfSDK.getInstance(LabawcsApp.this, null).recordAppClose();

		if (killProcess) {
			// Killing the own pid ends the process at once, so every cleanup step must come before
			// this.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void clearOfflineSubmitFlag() {
		// Stores false under the offline-submitting key so the value does not carry over into the
		// next run.
		SharedPrefsUtils.setBooleanPreference(this, SHARE_PREFERENCE_ISSUBMITTING_OFFLINE_ANSWER, false);
	}

	private void resetOfflineAnswers() {
		try {
			// Opens through getDB, resets the offline answer flags, then closes; an
			// SQLiteException is only logged so exitApp goes on.
			SQLiteDatabase sqLiteDatabase = LabawcsApp.this.getDB();
			OfflineAnswerTable.getInstance().resetFlag(sqLiteDatabase);
			DatabaseManager.getInstance().closeDatabase();
		} catch (SQLiteException e) {
			AndroidUtil.debug(TAG, "database exception");
		}
	}

}
