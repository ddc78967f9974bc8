/*
 * Java object that LabaWebView exposes to page scripts, letting them copy text to the clipboard
 * and open download links in another app, and letting Java read a JavaScript value synchronously.
 * getJSValue injects a script into the WebView that calls back into setValue. The two methods meet
 * through the shared latch and result fields: getJSValue resets them, and setValue fills result
 * and releases the latch.
 */
package com.brarara.core.webview;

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
 * JS 交互接口
 */
public class BaseJavascriptInterface {

    public LabaWebView webView;
    public Context context;

    private CountDownLatch latch = null;
    private String result = null;

    public BaseJavascriptInterface(Context c, LabaWebView webView) {
        context = c;
        this.webView = webView;
    }

    /**
     * 返回出错误码
     */
    @JavascriptInterface
    public void error(String error) {

    }

    /**
     * 复制文本到剪切板，并提示用户
     */
    @SuppressLint("NewApi")
	@JavascriptInterface
    public void copyToClipboard(final String text) {
        // The fixed confirmation toast is shown before the copy is made.
        Toast.makeText(context, "\u5185\u5bb9\u5df2\u590d\u5236\u5230\u526a\u5207\u677f", Toast.LENGTH_SHORT).show();
        // 复制内容
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Below Honeycomb only the plain-text clipboard call is used; from Honeycomb on, the text
        // goes into a ClipData whose label is the text itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            clipboard.setText(text);
        } else {
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    @JavascriptInterface
    public void downloadApk(final String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Log.e("BaseJavascriptInterface", "No activity for download url", e);
        }
    }

    /**
     * Get value from JS, waiting at most one second for the result
     *
     * @param jsFunctionOrValue
     *            Function name or value
     * @param jsProperty
     *            Property name
     * @return value from JS code
     */
    public String getJSValue(String jsFunctionOrValue, String jsProperty) {
        result = null;

        latch = new CountDownLatch(1);
        String value = jsFunctionOrValue + "." + jsProperty;

        // getJSValue is not a @JavascriptInterface method, so only Java calls it. For example,
        // getJSValue("document", "title") evaluates document.title, and any script error sends an
        // empty string instead. If no callback arrives within one second, await returns and the
        // method returns null.
        final String loadUrlStr = "javascript:try{var result = " + value
                + ";"
                + "window.wcs.setValue(result);" + "}catch(js_eval_err){"
                + "window.wcs.setValue('');" + "}";

        webView.loadUrl(loadUrlStr);

        try {
            latch.await(1, TimeUnit.SECONDS);
            return result;
        } catch (InterruptedException e) {
            Log.e("BaseWebAppInterface", "Interrupted", e);
            return null;
        }
    }

    @JavascriptInterface
    public void setValue(String val) {
        // The value is stored before the count-down so that the waiting getJSValue sees it once
        // await returns.
        this.result = val;
        try {
            latch.countDown();
        } catch (Exception e) {

        }
    }
}
