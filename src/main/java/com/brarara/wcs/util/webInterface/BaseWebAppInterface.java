/*
 * Serves as the base bridge object that page JavaScript calls for clipboard copy and opening URLs,
 * and it lets native code read a JavaScript value synchronously. getJSValue injects a script that
 * reports its result through window.wcs.setValue and then blocks the caller on a latch for at most
 * one second. setValue stores the value and releases that latch, so the two share jsResult and
 * latch.
 */
package com.brarara.wcs.util.webInterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brarara.wcs.util.AndroidUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BaseWebAppInterface {

	protected WebView webView;
	protected Activity activity;
//h5 返回值
	private String jsResult;
    private CountDownLatch latch=null;
	
	public BaseWebAppInterface(Activity activity,WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
	/**
	 * 供app调用它的js方法，获取返回值
	 * @param jsClass js对象名称
	 * @param jsMethod js对象方法名称
	 * @return js调用方法返回值
	 */
	public String getJSValue(String jsClass,String jsMethod){
		// The result is cleared first so that a call that gets no reply within the second returns
		// null; the value returned by await is not checked.
		this.jsResult=null;
		latch=new CountDownLatch(1);
		//js语法检查。表达式是否可用
		String jsExpression = jsClass+"."+jsMethod;
		// A script error is reported as an empty string, so "" means the expression threw and null
		// means no answer arrived. jsMethod must include any call parentheses: getJSValue("sv",
		// "getTitle()") evaluates sv.getTitle().
		String jsStatement = "javascript:try{var result = "+jsExpression+";window.wcs.setValue(result);}catch(js_eval_err){window.wcs.setValue('');}";
		this.webView.loadUrl(jsStatement);
		try {
			latch.await(1, TimeUnit.SECONDS);//等待超时
			return this.jsResult;
		} catch (InterruptedException e) {
			Log.e("BaseWebAppInterface", "Interrupted", e);
			return null;
		}
	}
	/**
	 * js调用该方法返回表达式值
	 * @param value 表达式值
	 */
	@JavascriptInterface
    public void setValue(String value){
		// The try block also absorbs the NullPointerException thrown when setValue arrives before
		// any getJSValue call has created a latch.
		this.jsResult=value;
		try {
			latch.countDown();//释放等待锁
		} catch (Exception e) {}
	}

	
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void copyToClipboard(String msg) {
		AndroidUtil.displayToast(activity, "内容已复制到剪切板");
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Below API 11 the older text-only clipboard call is used; otherwise msg is both the clip
		// label and its text.
		if (Build.VERSION.SDK_INT < 11) {
			clipboard.setText(msg);
		} else {
			ClipData clip = ClipData.newPlainText(msg, msg);
			clipboard.setPrimaryClip(clip);
		}
	}
	@JavascriptInterface
	public void downloadApk(String urlString) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(urlString));
		try {
			activity.startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("BaseWebAppInterface", "No activity for download url", e);
		}
	}
	
	
	/**
	 * Takes no action.
	 */
	@JavascriptInterface
	public void error() {

	}

}
