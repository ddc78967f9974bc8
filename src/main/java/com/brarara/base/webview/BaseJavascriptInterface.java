package com.brarara.base.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This is the class used to bind objects to JavaScript inside webviews in our app
 * The main methods are for setting and getting values back and forth from JS to Java
 */
public class BaseJavascriptInterface {
    
    /**
     * The Android Context for the objects bound to the JS interface
     */
    protected Context context;
    
    protected LabaWebView webView;
    
    /**
     * Value from JavaScript
     */
    private String result;
    
    /**
     * Latch used to wait until JavaScript has delivered its value
     */
    private CountDownLatch latch = null;

    /**
     * Our Constructor where we get the context from the hosting app
     */
    public BaseJavascriptInterface(Context context, final LabaWebView labaWebView) {
        this.context = context;
        this.webView = labaWebView;
    }

    /**
     * Evaluates a JavaScript expression and waits up to one second for its value
     *
     * @param windowFunction       Name of the JavaScript object holding the member
     * @param parameterListAsJSON Member or call to evaluate on that object
     */
    public String getJSValue(String windowFunction, String parameterListAsJSON) {
        result = null;
        latch = new CountDownLatch(1);

        String javaScriptMethod = windowFunction + "." + parameterListAsJSON;
        String jsMethod = "javascript:try{var result = " + javaScriptMethod + ";" +
                "window.wcs.setValue(result);" +
                "}catch(js_eval_err){window.wcs.setValue('');}";
        webView.loadUrl(jsMethod);

        String returnResult = null;
        try {
            latch.await(1, TimeUnit.SECONDS);
            returnResult = result;
        } catch (InterruptedException interruptedException) {
            Log.e("BaseWebAppInterface", "Interrupted", interruptedException);
        }
        return returnResult;
    }

    /**
     * Method called by JavaScript to set the value in this BaseJavascriptInterface object
     *
     * @param value Value from the JavaScript code
     */
    @JavascriptInterface
    public void setValue(String value) {
        result = value;
        try {
            latch.countDown();
        } catch (Exception e) {
        }

    }

    /**
     * Receives an error message from JavaScript; it is ignored
     */
    @JavascriptInterface
    public void error(String value) {
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    public void copyToClipboard(String value) {
        Toast.makeText(context, "内容已复制到剪切板", Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT < 11) {
            clipboard.setText(value);
        } else {
            ClipData clip = ClipData.newPlainText(value, value);
            clipboard.setPrimaryClip(clip);
        }
    }

    @JavascriptInterface
    public void downloadApk(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("BaseJavascriptInterface", "No activity for download url", e);
        }
    }

}
