/*
 * Checks whether the app needs an upgrade by fetching JSON from a given URL and mapping its
 * upgradeFlag of 0, 1 or 2 to the UPDATE_* codes. Both checkVersionUpdate overloads go through
 * requestVersionInfo, which posts the code to a Handler or, for main-activity callers, asks
 * Umeng's update service for details and shows an optional or forced UpgradeVersionDialogInSplash.
 * A failed request posts UPDATE_ERROR only for callers that are not the main activity and that
 * passed a handler. getVersionName and getVersionCode read the installed package info and fall
 * back to "" and 0.
 */
package com.brarara.wcs.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.UpgradeVersionDialogInSplash;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.persistence.http.asynchttp.WcsHttpUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;

/**
 * 应用版本更新操作工具类
 */
public class VersionUpdateUtil {
	/**
	 * 内部不需要版本更新
	 */
	public static final int UPDATE_NO_VALUE = 401;

	/**
	 * 内部版本需要更新
	 */
	public static final int UPDATE_VALUE = 402;

	/**
	 * 内部版本需要更新, 且必须更新
	 */
	public static final int UPDATE_FORCE_VALUE = 403;

	/**
	 * 网络异常
	 */
	public static final int UPDATE_ERROR = 404;

	/**
	 * 得到当前应用的版本名称
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Looks up this app's own package; if the lookup throws NameNotFoundException, the empty
		// string set below is returned.
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		String versionName = "";
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 得到当前应用的版本号
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 检查版本更新
	 * @param activity
	 * @param checkVersionUpdateUrl 
	 * @param handler
	 * @param isFromMainActivity 是否从MainActivity检查更新
	 */
	public static void checkVersionUpdate(Activity activity,
			final String checkVersionUpdateUrl,
			final Handler handler,
			final boolean isFromMainActivity) {
		requestVersionInfo(activity, checkVersionUpdateUrl, handler,
				isFromMainActivity);
	}
	
	public static void checkVersionUpdate(Activity activity,
			final String checkVersionUpdateUrl,
			final boolean isFromMainActivity) {
		// Passes a null handler, so neither success codes nor UPDATE_ERROR are delivered; only the
		// main-activity dialog path has a visible effect.
		requestVersionInfo(activity, checkVersionUpdateUrl, null,
				isFromMainActivity);
	}

	/**
	 * 获取内部版本信息
	 * @param activity
	 * @param checkVersionUpdateUrl 
	 * @param handler
	 */
	private static void requestVersionInfo(final Activity activity,
			final String checkVersionUpdateUrl, 
			final Handler handler,
			final boolean isFromMainActivity) {
		RequestParams params = new RequestParams();
		
		WcsHttpUtil.get(checkVersionUpdateUrl, params, activity,
				new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
					@Override
					public void onSuccessHandledException(String response) {
						JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
						
						int version = JsonUtil.jsonElementToInteger(jsonObject.get("version"));
						// 0 means no update, 1 an optional update and 2 a forced one; any other
						// value leaves msg.what at 0.
						int flag = JsonUtil.jsonElementToInteger(jsonObject.get("upgradeFlag"));

						// For flags 1 and 2 on the main-activity path, msg.what stays 0, yet the
						// message is still sent below if a handler exists. For example, flag 2
						// with isFromMainActivity true starts checkVersion(UPDATE_FORCE_VALUE) and
						// the handler receives what 0.
						Message msg = Message.obtain();
						switch (flag) {
						case 0:
							msg.what = UPDATE_NO_VALUE;
							break;
						case 1:
							if (isFromMainActivity) {
								/* 在主界面中会弹出更新对话框的，统一到MainActivity展示 */
								checkVersion(activity, UPDATE_VALUE);
							} else {
								msg.what = UPDATE_VALUE;
								// arg1 carries the server's version number along with the update
								// code.
								msg.arg1 = version;
							}

							break;
						case 2:
							if (isFromMainActivity) {
								/* 在主界面中会弹出更新对话框的，统一到MainActivity展示 */
								checkVersion(activity, UPDATE_FORCE_VALUE);
							} else {
								msg.what = UPDATE_FORCE_VALUE;
								msg.arg1 = version;
							}

							break;

						default:
							break;
						}
						
						// The handler is null when the three-argument overload was used.
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Calls super first so the wrapper's own failure handling still runs.
						super.onFailure(statusCode, headers, responseBody, error);
						
						Message msgError = new Message();
						msgError.what = UPDATE_ERROR;
						// Main-activity callers get no error message, so a failed check is silent
						// for them.
						if ((!isFromMainActivity) && (handler != null)) {
							handler.sendMessage(msgError);
						}
					}
				});
	}

	/**
	 * 向友盟查询更新，按内部更新标志弹出更新对话框
	 * @param activity
	 * @param appUpgradeFlag
	 */
	public static void checkVersion(final Activity activity, final int appUpgradeFlag) {
		/* 跟友盟服务器请求更新 */
		checkUmengUpdate(activity, new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// A dialog opens only for status 0 with a response and a flag of UPDATE_VALUE or
				// UPDATE_FORCE_VALUE; every other combination does nothing.
				if (updateStatus == 0 && updateInfo != null) {
					if (appUpgradeFlag == UPDATE_VALUE) {
						/* 可选更新 */
						showUpgradeDialog(activity, updateInfo.version, 
								updateInfo.updateLog, updateInfo.path, false);
					} else if (appUpgradeFlag == UPDATE_FORCE_VALUE) {
						/* 强制更新 */
						showUpgradeDialog(activity, updateInfo.version, 
								updateInfo.updateLog, updateInfo.path, true);
					}
				}
			}
		});

	}
	
    /**
     * 直接显示更新对话框
     * @param activity
     * @param appUpgradeFlag 更新标志，非可选更新时强制更新
     */
    public static void showUpdateDialog(Activity activity, int appUpgradeFlag) {
    	UpgradeVersionDialogInSplash dialog = null;
    	// Any flag other than UPDATE_VALUE, including UPDATE_NO_VALUE or UPDATE_ERROR, gets the
    	// forced dialog. The version text is empty and the URL comes from the apk_url string
    	// resource.
    	if (appUpgradeFlag == UPDATE_VALUE) {
    		dialog = new UpgradeVersionDialogInSplash(activity, "",
					activity.getResources().getString(R.string.apk_url), false);
    	} else {
    		dialog = new UpgradeVersionDialogInSplash(activity, "",
    				activity.getResources().getString(R.string.apk_url), true);
    	}
    	
    	dialog.show();
    }

	/**
	 * Builds the dialog from Umeng's version and download path; isForceUpgrape is passed through
	 * unchanged.
	 */
	private static void showUpgradeDialog(Activity activity, String version,
			String updateLog, String url, boolean isForceUpgrape) {
		// new 升级对话框.
		UpgradeVersionDialogInSplash dialog = new UpgradeVersionDialogInSplash(
				activity, version, url, isForceUpgrape);
		dialog.show();
	}


	// 友盟检查更新
	private static void checkUmengUpdate(Activity activity,
			UmengUpdateListener umengUpdateListener) {
		/** 设置在wifi下更新. */
		UmengUpdateAgent.setUpdateOnlyWifi(true);

		/** 不自动提示更新 */
		UmengUpdateAgent.setUpdateAutoPopup(false);

		/** 设置更新监听，并主动调用更新方法 */
		UmengUpdateAgent.setUpdateListener(umengUpdateListener);
		
		UmengUpdateAgent.setUpdateCheckConfig(false);
		
		// The options and the listener must be set before this call, because it starts the request
		// whose result reaches onUpdateReturned.
		UmengUpdateAgent.forceUpdate(activity);
	}
}
