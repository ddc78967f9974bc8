/*
 * Base response handler for the loopj client: subclasses get the body as a String through the
 * abstract onSuccess, and failures are handled here. HttpUtil stores the request URL and parameter
 * text on the handler before sending, and reportError reads them back to build an analytics error
 * report. Failure handling needs the Activity given to the constructor; with the no-argument
 * constructor every failure is dropped silently.
 */
package com.brarara.wcs.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.account.AliPayAcountActivity;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.Connectivity;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.wcs.util.SuperToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 因为所有的请求都要处理的异常状况
 * 为了避免一个个异常针对单独处理
 * 所以给出了这个基类用来处理HTTP访问的所有的异常情况处理
 * 比如token过期等
 */
public abstract class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	
	private static final String logTag = "BaseAsyncHttpResponseHandler";
	/**
	 * Used to start screens, show toasts and report errors; it stays null with the no-argument
	 * constructor, which turns off all failure handling.
	 */
	private Activity activity;
	
	/**
	 * Filled in by HttpUtil.setHttpCommon before each request and read only when building an error
	 * report.
	 */
	private String httpUrl;
	private String httpParams;

	public BaseAsyncHttpResponseHandler(Activity activity) {
		this.activity = activity;
	}
	
	public BaseAsyncHttpResponseHandler(){
		
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getHttpParams() {
		return httpParams;
	}

	public void setHttpParams(String httpParams) {
		this.httpParams = httpParams;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A null body becomes "" so the 400 check below can test it without a separate null case.
		String responseBodyStr = "";
		if (responseBody!=null) {
			responseBodyStr = new String(responseBody);
		}
		if (activity!=null) {
			handleFailure(statusCode, responseBodyStr, error);
		}
	}
	
	private void handleFailure(int statusCode, String responseBodyStr, Throwable throwable) {
		switch (statusCode) {
		case HttpStatus.SC_BAD_REQUEST:
			// Only a 400 whose body looks like a JSON object is shown to the user; a 400 with an
			// empty or non-JSON body, and every other status, goes to reportError instead.
			if (StringUtils.isNotEmpty(responseBodyStr) && responseBodyStr.startsWith("{")) {
				JsonObject jsonObject = new JsonParser().parse(responseBodyStr).getAsJsonObject();
				String error = jsonObject.get("error").getAsString();
				int errorCode = jsonObject.get("errorCode").getAsInt();
				// session no longer valid: log out and go to the login page
				if( 10004==errorCode || 10005==errorCode ) {
					AndroidUtil.removeLoginUserInfo(activity);
					ShareSDKUtil.removeAccount(activity);
					Intent intent = new Intent(activity,LoginActivity.class);
					intent.putExtra("isGoHomePage", true);
					activity.startActivity(intent);
					// Overwrites the server's error text, so for these two codes the toast below
					// shows this fixed message.
					error = "您的帐号已在别处登录,为了您的账号安全,若非您本人操作,建议您登录后修改密码";
				} else if( 20302==errorCode ){
					Intent intent = new Intent(activity, AliPayAcountActivity.class);
					activity.startActivity(intent);
				} 
				final String msg = error;
				// The callback may run off the UI thread (the synchronous client calls back on the
				// caller's thread), so the toast is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SuperToastUtil.showToast(activity, msg);
					}
				});
			} else {
				reportError(throwable);
			}
			break;
		default:
			reportError(throwable);
			break;
		}
	}

	private void reportError(Throwable throwable) {
		if (Connectivity.isConnected(activity)) {
			String url = getHttpUrl();
			String stackTraceStr = Log.getStackTraceString(throwable);
			StringBuilder errerStr = new StringBuilder();
			errerStr.append("request url:" + url + "\n");
			if(URLUtil.isHttpUrl(url)){
				String params = getHttpParams();
				errerStr.append("request params:"+params+"\n");
			}
			errerStr.append(stackTraceStr);
			MobclickAgent.reportError(activity, errerStr.toString());
		}
	}
	
	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		// Guards the percentage against division by zero when the length is unknown; 512 of 2048
		// bytes logs 25.
		if (totalSize > 0) {
			Log.d(logTag, String.format("Progress %d from %d (%d)", bytesWritten, totalSize, (int) (bytesWritten * 100L / totalSize)));
		} else {
			Log.d(logTag, String.format("Progress %d from UNKNOWN", bytesWritten));
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body and a zero-length body both reach subclasses as null, so implementations
		// must check for null rather than "".
		if (responseBody != null && responseBody.length > 0) {
			onSuccess(new String(responseBody));
		} else {
			onSuccess(null);
		}
	}

	public abstract void onSuccess(final String response);
}
