package com.valbetia.mundo.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is the WebViewClient that implements callbacks for our web view.
 * The kind of callbacks that happen here are regarding the rendering of the
 * document instead of the chrome surrounding it, such as onPageStarted(), 
 * shouldOverrideUrlLoading(), etc.
 */
public class MundoWebViewClient extends WebViewClient {

    private static final String TAG = "MundoWebViewClient";
	boolean loading = false;
	private MundoWebView webView;
	
    public MundoWebViewClient(MundoWebView webview) {
        this.webView = webview;
    }

    /**
     * Notify the host application that a page has started loading.
     * 
     * @param view          The webview initiating the callback.
     * @param url           The url of the page.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        injectEnvVars(view);
        webView.setCurrentlyLoading(true);
        loading = true;
    }

    /**
     * Notify the host application that a page has finished loading.
     *
     * @param view the webview initiating the callback.
     * @param url  the url of the page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        injectEnvVars(view);
        if(loading) {
	        webView.setCurrentlyLoading(false);
	        loading = false;
	        view.clearCache(true);
	        if("file:///android_asset/error.html".equals(url)) {
	            webView.setLodingError(true);
	        } else {
	            webView.setLodingError(false);
	        }
	        String title = view.getTitle();
	        Activity mundoActivity = webView.getMundoActivity();
	        if (webView.isNeedWebPageTitle() && StringUtils.isEmpty(mundoActivity.getTitle()) && StringUtils.isNotEmpty(title)) {
	            mundoActivity.setTitle(title);
	        }
        }
    }

    /**
     * Report an error to the host application. These errors are unrecoverable
     * (i.e. the main resource is unavailable). The errorCode parameter
     * corresponds to one of the ERROR_* constants.
     * 
     * @param view          The WebView that is initiating the callback.
     * @param errorCode     The error code corresponding to an ERROR_* value.
     * @param description   A String describing the error.
     * @param failingUrl    The url that failed to load.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showErrorPage(view);
    }
    private void showErrorPage(WebView webview) {

        if(!webView.isDebugger()){
            webview.loadUrl(MundoWebView.ERROR_PAGE_URL);
        }

    }

    /**
     * On received ssl error; proceeds only for debuggable builds.
     *
     * @param view the view
     * @param handler the handler
     * @param error the error
     */
    @TargetApi(8)
	@Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      final Activity mundoActivity = webView.getMundoActivity();
      final String packageName = mundoActivity.getPackageName();
      final PackageManager pm = mundoActivity.getPackageManager();

      ApplicationInfo appInfo;
      try {
        appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){

          handler.proceed();

        } else {
          super.onReceivedSslError(view, handler, error);
        }

      } catch (PackageManager.NameNotFoundException e) {

        // When it doubt, lock it out!
        super.onReceivedSslError(view, handler, error);
      }
    }

    /**
     * Called by onPageStarted and onPageFinished to expose the web view's environment
     * variables to the page as window.mundo.
     * 
     * @param view
     */
    private void injectEnvVars(WebView view) {
    	//注入平台的环境变量
    	JsonObject mundoJsonObject = new JsonObject();
    	
    	Map<String,Object> env = webView.getEnvVar();
    	Iterator<String> iterator = env.keySet().iterator();
    	while(iterator.hasNext()){
    		String key = iterator.next();
    		Object value = env.get(key);
    		
    		addEnvValue(key, value, mundoJsonObject);
    	}
    	
    	StringBuilder jsSetEnvVariableFuncStr = new StringBuilder(); 
    	jsSetEnvVariableFuncStr.append("function jsSetEnvVariableFunc(){")
    	.append(" var mundo = ")
    	.append(mundoJsonObject.toString())
    	.append("; ")
    	.append("window.mundo = mundo; ")
    	.append("};");
    	
    	StringBuilder js = new StringBuilder();
    	js.append("javascript:").append(jsSetEnvVariableFuncStr).append("; ")
    		.append("jsSetEnvVariableFunc();");
    	
    	view.loadUrl(js.toString());
    	
    }
    
    private void addEnvValue(String key, Object value,JsonObject mundoJsonObject) {
    	if(value!=null) {
	    	if(value instanceof String) {
	    		mundoJsonObject.addProperty(key, value.toString());
	    	} else if(value instanceof Boolean) {
	    		mundoJsonObject.addProperty(key, Boolean.valueOf(value.toString()));
	    	} else if(value instanceof Double) {
	    		mundoJsonObject.addProperty(key, Double.valueOf(value.toString()));
	    	} else if(value instanceof Float) {
	    		mundoJsonObject.addProperty(key, Float.valueOf(value.toString()));
	    	} else if(value instanceof Integer) {
	    		mundoJsonObject.addProperty(key, Integer.valueOf(value.toString()));
	    	} else if(value instanceof Long) {
	    		mundoJsonObject.addProperty(key, Long.valueOf(value.toString()));
	    	} else if(value instanceof Short) {
	    		mundoJsonObject.addProperty(key, Short.valueOf(value.toString()));
	    	} else if(value instanceof JsonElement){
	    		mundoJsonObject.add(key, (JsonElement)value);
	    	}
    	}
    }

	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {

		String scheme = Uri.parse(url).getScheme();
		if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
				|| "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
			webview.loadUrl(url);
			return true;
		}

		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			webView.getMundoActivity().startActivity(intent);
		} catch (URISyntaxException e) {
			// unparseable link; nothing to open
		} catch (ActivityNotFoundException e) {
			// no application can handle this link
		}

		return true;
	}
}
