/*
 * Bridges a web page's share request to the native share library and reports the outcome back to
 * the page. shareContent reads the request JSON, copies its fields into a parameter object for
 * ShareSDKUtil, and may first post a short-lived status-bar notice. The ShareCallback instance it
 * creates receives the share result as a Message and resolves callbackContext with success or
 * error. Notices are removed later by a delayed message handled by cancelNotification, and
 * onDestroy clears the stored flag and callback.
 */
package com.valbetia.mundo.controller;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.utils.R;
import cn.sharesdk.framework.utils.UIHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.brarara.common.JsonUtil;
import com.valbetia.mundo.share.ShareSDKUtil;

public class SocialController extends MundoController {
	protected static final String TAG = "ShareController";
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_CANCEL = 2;
	private static final int MSG_NOTIFY_CANCEL = 3;

	/**
	 * Set from each request's "statusBarTips" value and checked before the "sharing" notice is
	 * shown.
	 */
	private boolean showStatusBarTips = false;
	/**
	 * Kept in a field so onDestroy can drop the reference when the controller is torn down.
	 */
	private ShareCallback callback;

	/**
	 * Each scalar field in "content" is read one by one and copied into shareParams, while "tags"
	 * is passed through as the same array; shareTypes and mediaTypes each hold exactly one value
	 * and forceTypes stays empty.
	 */
	public void shareContent(JsonObject parmas) {
		JsonObject contentJsonObject = JsonUtil.jsonElementToJsonObject(parmas.get("content"));
		int type = JsonUtil.jsonElementToInteger(parmas.get("type"));
		showStatusBarTips = JsonUtil.jsonElementToBoolean(parmas.get("statusBarTips"));
		JsonArray tags = JsonUtil.jsonElementToArray(parmas.get("tags"));

		String text = JsonUtil.jsonElementToString(contentJsonObject.get("text"));
		String title = JsonUtil.jsonElementToString(contentJsonObject.get("title"));
		String titleUrl = JsonUtil.jsonElementToString(contentJsonObject.get("titleUrl"));
		String site = JsonUtil.jsonElementToString(contentJsonObject.get("site"));
		String siteUrl = JsonUtil.jsonElementToString(contentJsonObject.get("siteUrl"));
		String url = JsonUtil.jsonElementToString(contentJsonObject.get("url"));
		String image = JsonUtil.jsonElementToString(contentJsonObject.get("image"));
		String musicUrl = JsonUtil.jsonElementToString(contentJsonObject.get("musicUrl"));
		int mediaType = JsonUtil.jsonElementToInteger(contentJsonObject.get("mediaType"));

		double latitude = JsonUtil.jsonElementToDouble(contentJsonObject.get("latitude"));
		double longitude = JsonUtil.jsonElementToDouble(contentJsonObject.get("longitude"));
		JsonObject shareParams = new JsonObject();

		JsonArray shareTypes = new JsonArray();
		// The page's type code is translated first, so an unmapped code reaches ShareSDKUtil as
		// -1.
		shareTypes.add(new JsonPrimitive(convertShareType(type)));
		shareParams.add("shareTypes", shareTypes);
		JsonArray mediaTypes = new JsonArray();
		mediaTypes.add(new JsonPrimitive(mediaType));
		shareParams.add("mediaTypes", mediaTypes);
		JsonArray forceTypes = new JsonArray();
		shareParams.add("forceTypes", forceTypes);
		shareParams.addProperty("minchannels", 1);

		shareParams.addProperty("content", text);
		shareParams.add("tags", tags);

		shareParams.addProperty("title", title);
		shareParams.addProperty("subtitle", "");
		shareParams.addProperty("image", image);
		shareParams.addProperty("url", url);
		shareParams.addProperty("titleUrl", titleUrl);
		shareParams.addProperty("site", site);
		shareParams.addProperty("siteUrl", siteUrl);
		shareParams.addProperty("musicUrl", musicUrl);

		shareParams.addProperty("latitude", latitude);
		shareParams.addProperty("longitude", longitude);
		Activity activity = webView.getMundoActivity();
		// getStringRes returns a value above zero only when a string named "sharing" exists, so a
		// missing resource or a false statusBarTips skips the notice.
		int resId = R.getStringRes(activity, "sharing");
		if (resId > 0 && showStatusBarTips) {
			showTips(activity.getString(resId));
		}
		// A fresh callback per call means a later share replaces the earlier callback in the
		// field.
		callback = new ShareCallback();
		ShareSDKUtil.share(shareParams, callback, false, webView.getMundoActivity());

	}

	/** Maps the JS-side share type to the share type expected by ShareSDKUtil. */
	private int convertShareType(int shareType) {
		// Codes 1 and 2 pass through unchanged while 3 to 6 are remapped; for example 3 becomes 6
		// and 4 becomes 3, and any other input such as 7 falls to the default and returns -1.
		int oldShareType = -1;
		switch (shareType) {
		case 1:
			oldShareType = 1;
			break;
		case 2:
			oldShareType = 2;
			break;
		case 3:
			oldShareType = 6;
			break;
		case 4:
			oldShareType = 3;
			break;
		case 5:
			oldShareType = 4;
			break;
		case 6:
			oldShareType = 7;
			break;
		default:
			break;
		}
		return oldShareType;
	}

	private void showTips(String text) {
		// The notice is scheduled to disappear after 2000 ms.
		showNotification(2000, text);
	}

	private void showNotification(long cancelTime, String text) {
		try {
			Activity activity = webView.getMundoActivity();
			Context app = activity.getApplicationContext();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id lets the cancel below remove any earlier notice, so at most one is shown
			// at a time.
			final int id = 165191050;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(com.valbetia.mundo.R.drawable.ic_notify, text, when);
			// The PendingIntent wraps an empty Intent, so tapping the notice only dismisses it
			// because of FLAG_AUTO_CANCEL.
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, activity.getString(com.valbetia.mundo.R.string.app_name), text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// A delayed message carries the manager in obj and the id in arg1 so
			// cancelNotification can remove this notice without touching the activity.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_NOTIFY_CANCEL;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, message -> cancelNotification(message));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only MSG_NOTIFY_CANCEL messages cancel anything, and it always returns true.
	 */
	static boolean cancelNotification(Message message) {
		if (message.what == MSG_NOTIFY_CANCEL) {
			NotificationManager notificationManager = (NotificationManager) message.obj;
			if (notificationManager != null) {
				notificationManager.cancel(message.arg1);
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		showStatusBarTips = false;
		callback = null;
	}

	private class ShareCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 carries the result code, which is echoed to the page as "state".
			int msgType = msg.arg1;
			Platform plt = getPlatform(msg);
			getZhName(plt);
			JsonObject result = new JsonObject();
			result.addProperty("state", msgType);
			// MSG_SUCCESS resolves with success, MSG_NOTIFY_CANCEL and MSG_CANCEL reject with
			// error, and any other code sends nothing back to the page.
			if (msgType == MSG_NOTIFY_CANCEL) {
				callbackContext.error(result);
			} else if (msgType == MSG_SUCCESS) {
				callbackContext.success(result);
			} else if (msgType == MSG_CANCEL) {
				callbackContext.error(result);
			}
			return false;
		}

		private String getZhName(Platform plt) {
			return ShareSDKUtil.getPlatformZhName(plt.getName());
		}

		private Platform getPlatform(Message msg) {
			return (Platform) msg.obj;
		}
	}

}
