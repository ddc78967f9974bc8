/*
 * Hosts the app's main screen: a sliding container with a left account menu, a home content pane,
 * and a right to-do pane that can be swiped open only after a user is logged in. On creation it
 * builds the three fragments and wires the menu callbacks. It then starts a location request,
 * listens for Wi-Fi state broadcasts, initialises several SDKs and checks for an upgrade. Other
 * screens steer it through default shared-preference flags, which onResume reads, acts on and
 * clears, and through intent extras that request a video upload. Results from camera, gallery,
 * crop and city screens are routed to the left menu fragment by request code.
 */
package com.brarara.wcs;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import cn.dm.android.DMOfferWall;

import com.lorririo.yjf.sdk.YjfSDK;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.dialog.UpgradeVersionDialogInSplash;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.PendingVideo;
import com.brarara.wcs.fragment.HomeFragment;
import com.brarara.wcs.fragment.LeftMenuFragment;
import com.brarara.wcs.fragment.ToDoFragment;
import com.brarara.wcs.listener.BaiduBDLocationListener;
import com.brarara.wcs.sqlite.PendingVideoDataSource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.Connectivity;
import com.brarara.wcs.util.ManifestMetaDataUtils;
import com.brarara.common.SharedPrefsUtils;
import com.labawcser.Afqphx;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class HomeActivity extends SlidingFragmentActivity {

	/**
	 * Set through setmCapturedImageURI and kept across recreation by onSaveInstanceState and
	 * onRestoreInstanceState, so that request code 2 in onActivityResult still has the image
	 * location.
	 */
	private Uri captureImageUri;
	private LeftMenuFragment leftMenuFragment;
	private HomeFragment homeFragment;
	private ToDoFragment todoFragment;
	private SlidingMenu slidingMenu;
	private LabawcsApp app;

	public BaiduBDLocationListener locationListener = null;
	public LocationClient locationClient = null;

	/**
	 * True only during the two-second window after a first back press; a second press inside that
	 * window exits the app.
	 */
	private Boolean exitPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_frame);
		app = (LabawcsApp) getApplication();
		// The fragments must exist before setupSlidingMenu, which commits them into their frames
		// and registers callbacks that call them.
		createFragments();
		setupSlidingMenu();
		startLocation();
		registerWifiReceiver();
		initAnalytics();
		initOfferWall();
		initPaymentSdk();
		checkUpgrade();
	}

	/**
	 * 注册wifi状态变化监听
	 */
	private void registerWifiReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		registerReceiver(wifiStateReceiver, filter);
	}

	/**
	 * 初始化菜单
	 */
	private void setupSlidingMenu() {
		setBehindContentView(R.layout.menu_frame);
		slidingMenu = getSlidingMenu();
		// LEFT_RIGHT gives both a primary and a secondary menu; secondary sliding starts disabled
		// and is switched on in onResume once a login is detected.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
		slidingMenu.setSlidingSecondaryEnabled(false);

		FragmentTransaction transation = getSupportFragmentManager()
				.beginTransaction();
		transation.replace(R.id.menu_frame, leftMenuFragment);
		transation.replace(R.id.content_frame, homeFragment);
		transation.replace(R.id.menu_frame_two, todoFragment);
		transation.commit();

		// The opened listener fires for either menu, so the check limits the account refresh to
		// opening the left menu.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			public void onOpened() {
				if (!slidingMenu.isSecondaryMenuShowing()) {
					leftMenuFragment.getAccountUpdate();
				}
			}
		});

		slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				todoFragment.reflushData();
			}
		});

		// Any drag of the sliding container hides the home fragment's menu, whichever page moves.
		slidingMenu.setChangeListener(new SlidingMenu.MenuChangeListener() {
			@Override
			public void changeListener(int page, float percent,
					int pixelsOffset) {
				homeFragment.hideMenu();
			}
		});
	}

	/**
	 * 创建Fragment
	 */
	private void createFragments() {
		leftMenuFragment = new LeftMenuFragment();
		homeFragment = new HomeFragment();
		todoFragment = new ToDoFragment();
	}

	// ======= 定位相关 ============
	/**
	 * 开始定位服务
	 */
	private void startLocation() {
		initLocationClient();
		configureLocationOption();
		locationClient.start();
	}

	/**
	 * 初始化locationClient
	 */
	private void initLocationClient() {
		// The location client belongs to the application object; this activity only adds its own
		// listener, which onDestroy removes, and never stops the client here.
		locationClient = ((LabawcsApp) getApplication()).getmLocationClient();
		locationListener = new BaiduBDLocationListener(HomeActivity.this);
		locationClient.registerLocationListener(locationListener);
	}

	/**
	 * 配置locationOption
	 */
	private void configureLocationOption() {
		// Requests GPS, full address and POI details with caching disabled; the result reaches
		// BaiduBDLocationListener.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		option.disableCache(true);
		option.setScanSpan(0);
		locationClient.setLocOption(option);
	}

	// ======== Menu相关 ===========

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// While either sliding menu is open, the menu key closes it instead, and returning false
		// keeps the options menu hidden.
		boolean show = false;
		if (slidingMenu.isMenuShowing()) {
			showContent();
		} else if (slidingMenu.isSecondaryMenuShowing()) {
			showContent();
		} else {
			show = true;
		}

		return show;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.exit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.exit:
			// Ends the process at once, without finishing the activity or calling app.exitApp as
			// the back-button path does.
			android.os.Process.killProcess(android.os.Process.myPid());
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wifiStateReceiver);
		locationClient.unRegisterLocationListener(locationListener);
	}

	/**
	 * The camera result carries no data, so the URI saved before launch is used; gallery (1)
	 * passes the picked URI to cropping, crop (3) uploads the portrait, 0 refreshes the city and
	 * 1001 the user info.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相机
		if (requestCode == 2 && resultCode == RESULT_OK) {
			leftMenuFragment.forwardCropImage(captureImageUri);
		}

		// 相册
		if (requestCode == 1 && resultCode == RESULT_OK) {
			leftMenuFragment.forwardCropImage(data.getData());
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			leftMenuFragment.uploadPortrait(data);
		}

		// 重置服务地点
		if (requestCode == 0 && resultCode == RESULT_OK) {
			leftMenuFragment.refreshCityInfo();
		}

		if (requestCode == 1001 && resultCode == RESULT_OK) {
			leftMenuFragment.refreshUserInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Layout parameters for the content frame are reset to fill the parent on every resume.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		frameLayout.setLayoutParams(framelayoutParams);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		boolean isHomePageNeedRefresh = prefs.getBoolean("isHomePageNeedRefresh", false);
		boolean isUserInfoNeedRefresh = prefs.getBoolean("isUserInfoNeedRefresh", false);
		boolean isCityNeedRefresh = prefs.getBoolean("isCityNeedRefresh", false);
		boolean isShowCenterViewInHomePage = prefs.getBoolean(
				LabaConstants.centerViewInHomePageKey, false);

		// Each flag is one-shot: it is cleared after being handled, even when the fragment is
		// null, and all resets are written by the single commit below.
		SharedPreferences.Editor editor = prefs.edit();
		if (isHomePageNeedRefresh) {
			if (homeFragment != null) {
				homeFragment.selectActionItem(0);
				homeFragment.hideMyAssignmentAction();
				homeFragment.refreshProject();
			}
			editor.putBoolean("isHomePageNeedRefresh", false);
		}

		if (isUserInfoNeedRefresh) {
			if (leftMenuFragment != null) {
				leftMenuFragment.refreshExpandListView();
			}
			editor.putBoolean("isUserInfoNeedRefresh", false);
		}

		if (isCityNeedRefresh) {
			if (leftMenuFragment != null) {
				leftMenuFragment.refreshCityInfo();
			}
			editor.putBoolean("isCityNeedRefresh", false);
		}

		// Closes any open menu and shows all tasks on the first action item; unlike the other
		// branches, it calls homeFragment without a null check.
		if (isShowCenterViewInHomePage) {
			showContent();
			editor.putBoolean(LabaConstants.centerViewInHomePageKey, false);
			homeFragment.searchAllTask();
			homeFragment.selectActionItem(0);
		}

		editor.commit();

		boolean isUploadVideo = getIntent().getBooleanExtra("isUploadVideo", false);
		if (isUploadVideo) {
			// The extra is reset on the same intent, so later resumes do not start the upload
			// again; a missing assignmentId reads as 0.
			getIntent().putExtra("isUploadVideo", false);
			String selectedVideoPath = getIntent().getStringExtra("selectedVideoPath");
			long assignmentId = getIntent().getLongExtra("assignmentId", 0);
			startVideoUpload(selectedVideoPath, assignmentId);
		}

		// Secondary sliding is only ever switched on here; once it is enabled this block is
		// skipped, so a later logout does not turn it off while the activity lives.
		if (!slidingMenu.isSlidingSecondaryEnabled()) {
			if (AndroidUtil.isLogin(this)) {
				slidingMenu.setSlidingSecondaryEnabled(true);
			} else {
				slidingMenu.setSlidingSecondaryEnabled(false);
			}
		}

		homeFragment.changeTodoActionImage();
		refreshBadgeView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The key "seitchCityAlert" defaults to true, in which case a fresh location is requested
		// each time the activity becomes visible.
		boolean switchCityAlert = SharedPrefsUtils.getBooleanPreference(this,
				"seitchCityAlert", true);
		if (switchCityAlert) {
			locationClient.requestLocation();
		}
	}

	/**
	 * 视频上传
	 */
	private void startVideoUpload(String selectedVideoPath, long assignmentId) {
		// The upload and toast happen only if binding the video service reports success; otherwise
		// nothing is started and nothing is shown.
		boolean isStartSuc = ((LabawcsApp) getApplication()).bindVideoService();
		if (isStartSuc) {
			AndroidUtil.uploadVideo(this, selectedVideoPath, assignmentId);
			AndroidUtil.displayToast(this, "视频正在上传,您可以在通知栏查看进度(仅限在wifi状态下上传，请保持wifi连接)");
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * 恢复状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Pairs with onSaveInstanceState under the same key; without it, a camera result arriving
		// after recreation would find a null URI.
		captureImageUri = (Uri) savedInstanceState.getParcelable("imageCaptureUri");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("imageCaptureUri", captureImageUri);
		super.onSaveInstanceState(outState);
	}

	public Uri getmCapturedImageURI() {
		return captureImageUri;
	}

	public void setmCapturedImageURI(Uri mCapturedImageURI) {
		this.captureImageUri = mCapturedImageURI;
	}

	public LeftMenuFragment getLeftMenuFragment() {
		return leftMenuFragment;
	}

	public HomeFragment getHomeFragment() {
		return homeFragment;
	}

	public ToDoFragment getTodoFragment() {
		return todoFragment;
	}

	public void refreshBadgeView() {
		homeFragment.refreshBadgeView();
	}

	public void selectActionItem(int index) {
		homeFragment.selectActionItem(index);
	}

	/**
	 * Registered for WIFI_STATE_CHANGED in init and unregistered in onDestroy; the three steps run
	 * in order, and an exception in one is printed and skips the rest.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				cancelNotificationsIfDisconnected(context);
				uploadPendingVideoOnWifi(context);
				submitOfflineAnswersOnWifi(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void cancelNotificationsIfDisconnected(Context context) {
			// With no connection, cancelAll removes every notification this app has shown, such as
			// upload progress.
			if (!Connectivity.isConnected(context)) {
				NotificationManager mNotifyManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifyManager.cancelAll();
			}
		}

		/**
		 * 在wifi模式下上传视频
		 */
		private void uploadPendingVideoOnWifi(Context context) {
			// The running flag comes from the activity's intent, not from the service. Only the
			// first pending video is started per broadcast: with three stored videos, one
			// broadcast uploads just the first.
			boolean isRunning = getIntent().getBooleanExtra("uploadVideoServiceRunning", false);
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				if (!isRunning) {
					PendingVideoDataSource pendingVideoDataSource = new PendingVideoDataSource(context);
					pendingVideoDataSource.open();
					List<PendingVideo> list = pendingVideoDataSource.getAllPendingVideos();
					pendingVideoDataSource.close();
					if (list.size() > 0) {
						PendingVideo pendingVideo = list.get(0);
						String path = pendingVideo.getVideoPath();
						startVideoUpload(path, pendingVideo.getAssignmentId());
					}
				}
			}
		}

		/**
		 * 在wifi模式下上传离线答案
		 */
		private void submitOfflineAnswersOnWifi(Context context) {
			// Auto-submit defaults to on and the in-progress flag to off. Offline answers are
			// submitted only when the user is logged in, Wi-Fi is enabled, no mobile connection is
			// active and no submission is already running.
			boolean isAutoSubmitingOfflineAnswer = SharedPrefsUtils.getBooleanPreference(
					HomeActivity.this, "isAutoSubmitingOfflineAnswer", true);
			
			boolean isSubmittingOfflineAnswer = SharedPrefsUtils.getBooleanPreference(
					HomeActivity.this, "isSubmittingOfflineAnswer", false);
			if (AndroidUtil.isLogin(HomeActivity.this) && isAutoSubmitingOfflineAnswer
					&& Connectivity.isWifiEnabled(context)
					&& !Connectivity.isConnectedMobile(context)) {
				if(!isSubmittingOfflineAnswer) {
					AndroidUtil.submitOfflineAnswer(HomeActivity.this);
				}
			}
		}
	};

	/**
	 * 执行退出操作
	 */
	private void confirmExit() {
		// First press: set the flag, show a toast, and schedule a reset two seconds later on the
		// timer's own thread. A second press before the reset calls app.exitApp.
		if (!exitPending) {
			exitPending = true;
			AndroidUtil.displayToast(this, "再按一次退出程序");

			Timer exitTimer = new Timer();
			exitTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					exitPending = false;
				}

			}, 2000);

		} else {
			app.exitApp();
			super.onDestroy();
		}
	}

	private void initAnalytics() {
		// The app id comes from string resources and the channel from the manifest meta-data key
		// UMENG_CHANNEL.
		String appId = getResources().getString(R.string.dianjoy_app_id);
		String channel = ManifestMetaDataUtils.getString(app, "UMENG_CHANNEL");
		Afqphx.initGoogleContext(this, appId, channel);
		Afqphx.setCustomService("com.brarara.wcs.service.DLService");
	}

	private void initOfferWall() {
		DMOfferWall
				.init(this, getResources().getString(R.string.domob_pub_id));
	}

	private void initPaymentSdk() {
		YjfSDK yjfSDK = YjfSDK.getInstance(this, null);
		yjfSDK.initInstance("YOUR_YJF_APP_ID",
				"YOUR_YJF_APP_KEY", "YOUR_YJF_DEVELOPER_ID", "");
	}

	private void checkUpgrade() {
		// A stored APK URL wins: its dialog is built from the stored version and description.
		// Otherwise, only an upgrade flag of exactly 1 (default -1) triggers a remote version
		// check.
		int appUpgradeFlag = SharedPrefsUtils.getIntegerPreference(this, "appUpgradeFlag", -1);
		String apkUrl = SharedPrefsUtils.getStringPreference(this,
				LabaConstants.apkUrlKey);
		if (StringUtils.isNotEmpty(apkUrl)) {
			String version = SharedPrefsUtils.getStringPreference(this,
					LabaConstants.appVersionKey);
			String desc = SharedPrefsUtils.getStringPreference(this,
					LabaConstants.appUpgradeDescKey);
			UpgradeVersionDialogInSplash dialog = new UpgradeVersionDialogInSplash(
					HomeActivity.this, version, desc, apkUrl);
			dialog.show();
		} else if (appUpgradeFlag == 1) {
			AndroidUtil.checkUmengUpdateVersion(HomeActivity.this, new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// The dialog is shown only for a positive answer with a non-empty path.
					// Version, log and path are then stored, so the next launch shows the dialog
					// from preferences without querying again.
					if (updateStatus == UpdateStatus.Yes && updateInfo != null
							&& StringUtils.isNotEmpty(updateInfo.path)) {

						UpgradeVersionDialogInSplash dialog = new UpgradeVersionDialogInSplash(
								HomeActivity.this, "" + updateInfo.version,
								updateInfo.updateLog, updateInfo.path);
						dialog.show();

						SharedPrefsUtils.setStringPreference(HomeActivity.this,
								LabaConstants.appVersionKey, "" + updateInfo.version);
						SharedPrefsUtils.setStringPreference(HomeActivity.this,
								LabaConstants.appUpgradeDescKey,
								updateInfo.updateLog);
						SharedPrefsUtils.setStringPreference(HomeActivity.this,
								LabaConstants.apkUrlKey, updateInfo.path);
					}
				}
			});
		}
	}

}
