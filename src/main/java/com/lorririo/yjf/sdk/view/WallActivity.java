/*
 * Hosts a web offer wall in a WebView that fills a FrameLayout, and exposes JavaScript bridge
 * objects to the page. Through them the page can show or clear loading overlays, build encrypted
 * request parameter strings, query installed apps and cached APK files, and start downloads.
 * Bridge methods run on a WebView background thread, so most of them post work or messages to the
 * shared handler. The handler also pushes download state and progress back into the page by
 * loading javascript: URLs. onCreate must call setupWebView before building rootLayout, because
 * the WebView it creates is added to that layout.
 */
package com.lorririo.yjf.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorririo.yjf.cache.AdCache;
import com.lorririo.yjf.sdk.AppConstants;
import com.lorririo.yjf.sdk.download.AdDownloader;
import com.lorririo.yjf.sdk.download.AdStateHolder;
import com.lorririo.yjf.sdk.download.DownloadManager2;
import com.lorririo.yjf.sdk.entity.DownloadInfo;
import com.lorririo.yjf.sdk.util.AppUtil;
import com.lorririo.yjf.sdk.util.CryptoUtil;
import com.lorririo.yjf.sdk.util.NetworkUtil;
import com.lorririo.yjf.sdk.util.StorageUtil;
import com.lorririo.yjf.sdk.widget.WallInfo;

import java.io.File;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class WallActivity extends Activity
{
	/**
	 * Created in setupWebView; the handler, the timeout task and onKeyDown all read it afterwards.
	 */
	WebView webView;
	Context context;
	FrameLayout rootLayout;
	LoadingView loadingView;
	Timer timer;
	/**
	 * Ad entry for the latest clickOnAndroid call; it is either taken from AdCache or replaced by
	 * a fresh WallInfo on each click.
	 */
	WallInfo currentInfo;
	/**
	 * Set whenever the bundled 404 page is shown (onReceivedError or handler case 9), so the next
	 * back press closes the activity.
	 */
	boolean loadFailed;
	/**
	 * Written by the page through detailScore; onKeyDown reads it only when pageType is 0 and the
	 * WebView has no history.
	 */
	boolean showDetail = false;
	
	/**
	 * From the "pageType" intent extra, default 0; it chooses the goBack call form in onKeyDown.
	 */
	int pageType = 0; 

	PlaceholderView placeholderView;

	/**
	 * Called once from onCreate after rootLayout exists; the overlay stays until loading completes
	 * or the page asks for removal.
	 */
	private void addPlaceholderView()
	{
		placeholderView = new PlaceholderView(context);
		rootLayout.addView(placeholderView);
	}

	/**
	 * rootLayout is still null while this runs, so nothing here touches it directly; callbacks
	 * that remove overlays fire only after onCreate has built the layout.
	 */
	private void setupWebView(String url)
	{
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// Pages are never taken from the HTTP cache, while app cache and DOM storage let the page
		// keep its own data; 10*1024*1024 is 10485760 bytes.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(StorageUtil.getCachePath(this));
		settings.setAppCacheMaxSize(10 * 1024 * 1024);// 设置缓存大小，10M
		settings.setDomStorageEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// WebView reports 0 to 100, but Activity.setProgress expects 0 to 10000, so a
				// progress of 100 becomes 10000, meaning complete.
				WallActivity.this.setProgress(newProgress * 100);
				if (newProgress == 100)
				{
					removeLoadingViews();
				}
			}
		});
		// The start URL's host is captured once; every later navigation is compared against it.
		final String wallHost = Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Message 15 cancels the 40-second timeout timer, so a page that finished is not
				// replaced by the error page.
				removeLoadingViews();
				handler.sendEmptyMessage(15);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				removeLoadingViews();
				NetworkUtil.saveValue(context, AppConstants.LOAD_ERROR_TIP);
				
				// The flag is set before the error page loads, so a back press on that page
				// finishes the activity instead of navigating.
				loadFailed = true;
				String notFoundPage = "file:///android_asset/web404.html";
				view.loadUrl(notFoundPage);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
			{
				// Key-down events are claimed here and the WebView does not act on them, so the
				// back key reaches onKeyDown.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					return true;
				}
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 其他站点的链接交给浏览器打开，不在带有本页接口的WebView中加载
				if (!wallHost.equals(Uri.parse(url).getHost()))
				{
					// If no app can open the link, the failure is only logged; the link is still
					// consumed and never loads in this WebView.
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;
				}
				// Same-host links load in place; returning true stops WebView's own handling, so
				// it does not load them a second time.
				view.loadUrl(url);
				return true;
			}
		});

		// Downloads that the page triggers directly are ignored; APKs are fetched only through the
		// "wall" and "score" bridges.
		webView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength)
			{

			}
		});
		// Overlay changes are handed to the handler as message 7 with the overlay type in arg1,
		// because this runs off the UI thread.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void addLoadingView(int loadingType)
			{
				Message msg = new Message();
				msg.what = 7;
				msg.arg1 = loadingType;
				handler.sendMessage(msg);
			}
		}, "loading");

		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void removeLoadingView()
			{
				handler.sendEmptyMessage(8);
			}
		}, "remove");

		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void backToActivity()
			{
				finish();
			}
		}, "back");

		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void recoreTime(String message)
			{
			}
		}, "record");

		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void openApp(String packageName)
			{
				AppUtil.openApp(context, packageName);
			}

		}, "open");

		// Accepts either a bare id such as "42" or
		// "id,step,isDp,strategyId,strategyDetailId,delay_time", for example "42,1,1,7,9,5". If a
		// number in the list fails to parse, the fields after it keep the values WallInfo starts
		// with.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void addScore(String downloadUrl)
			{
				int index = downloadUrl.indexOf(",");
				final WallInfo info = new WallInfo();
				if (index == -1)
				{
					info.id = Integer.parseInt(downloadUrl);
				}
				else
				{
					String[] array;
					try
					{
						array = downloadUrl.split(",");
						info.id = Integer.parseInt(array[0]);
						info.step = Integer.parseInt(array[1]);
						info.isDp = Integer.parseInt(array[2]);
						info.strategyId = Long.parseLong(array[3]);
						info.strategyDetailId = Long.parseLong(array[4]);
						info.delay_time = Integer.parseInt(array[5]);
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}

				}

				info.page_type = 0;
				info.bannerTag = 0;
				Message msg = new Message();
				msg.what = 17;
				msg.obj = info;
				// When isDp is 0 the download starts at once on the main thread. Otherwise it
				// waits delay_time minutes: 5 gives 5*1000*60 = 300000 ms.
				if (info.isDp == 0)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							DownloadManager2.getInstance().startDownload(context, info);
						}
					});
				}
				else
				{
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							DownloadManager2.getInstance().startDownload(context, info);
						}
					}, info.delay_time * 1000 * 60);
				}
			}
		}, "score");

		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public boolean isInstalled(String packageName)
			{
				return AppUtil.isInstalled(context, packageName);
			}

		}, "installed");

		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void toast(String info)
			{
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
			}
		}, "toast");
		
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public boolean hasNetwork()
			{
				return NetworkUtil.hasNetwork(context);
			}
		}, "isNetwork");

		// Joins device and app identifiers with the paging arguments into a query string and
		// passes it through CryptoUtil.encrypt. The signature and sdk_version are appended
		// unencrypted. If encryption throws, data stays empty and the result starts with "&c=".
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public String wallParam(String pageSize, String pageNumber, String page_type, String isSign)
			{
				String s = "uuid=" + NetworkUtil.getUuid(context) + "&pageNo=" + pageNumber + "&pageSize=" + pageSize
						+ "&page_type=" + page_type + "&image_type=1"
						+ "&yjf_version=androidV4.0.0" + "&appId" + "="
						+ NetworkUtil.getAppId(context) + "&aid" + "=" + NetworkUtil.getAppId(context) + "&channel="
						+ NetworkUtil.getChannel(context) + "&terminalType=mobile"
						+ "&imsi=" + NetworkUtil.getImsi(context) + "&isSign=" + isSign + "&aik="
						+ NetworkUtil.getAik(context);
				String data = "", sign = "";
				try
				{
					data = CryptoUtil.encrypt(s);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				sign = data + "&c=" + CryptoUtil.getSignature() + "&sdk_version=" + "androidV4.0.1";
				return sign;
			}
		}, "dataparam");

		// Builds the same string as wallParam, except that isSign is fixed to 1 and noticeType is
		// appended.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public String getNotifyParam(String pageSize, String pageNumber, String page_type, String noticeType)
			{
				String s = "uuid=" + NetworkUtil.getUuid(context) + "&pageNo=" + pageNumber + "&pageSize=" + pageSize
						+ "&page_type=" + page_type + "&image_type=1"
						+ "&yjf_version=androidV4.0.0" + "&appId" + "="
						+ NetworkUtil.getAppId(context) + "&aid" + "=" + NetworkUtil.getAppId(context) + "&channel="
						+ NetworkUtil.getChannel(context) + "&terminalType=mobile"
						+ "&imsi=" + NetworkUtil.getImsi(context) + "&isSign=1" + "&aik="
						+ NetworkUtil.getAik(context) + "&noticeType=" + noticeType;
				String data = "", sign = "";
				try
				{
					data = CryptoUtil.encrypt(s);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				sign = data + "&c=" + CryptoUtil.getSignature() + "&sdk_version=" + "androidV4.0.1";
				return sign;
			}
		}, "notifyParam");

		// Only one of id and ids carries a value. A non-empty id, for example "5", gives
		// "&id=5&ids=" with ids dropped; otherwise id is left empty and ids is filled.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public String pvParam(String id, String ids, String ac, String page_type)
			{
				String s = null;
				if (id != null && !id.equals(""))
				{
					s = "uuid=" + NetworkUtil.getUuid(context) + "&id=" + id + "&ids=" + "&ac=" + ac + "&appId" + "="
							+ NetworkUtil.getAppId(context) + "&aid" + "=" + NetworkUtil.getAppId(context)
							+ "&channel=" + NetworkUtil.getChannel(context) + "&page_type=" + page_type
							+ "&yjf_version=androidV4.0.0" + "&terminalType=mobile"
							+ "&aik=" + NetworkUtil.getAik(context) + "&imsi="
							+ NetworkUtil.getImsi(context);
				}
				else
				{
					s = "uuid=" + NetworkUtil.getUuid(context) + "&id=" + "&ids=" + ids + "&ac=" + ac + "&appId" + "="
							+ NetworkUtil.getAppId(context) + "&aid" + "=" + NetworkUtil.getAppId(context)
							+ "&channel=" + NetworkUtil.getChannel(context) + "&page_type=" + page_type
							+ "&yjf_version=androidV4.0.0" + "&terminalType=mobile"
							+ "&aik=" + NetworkUtil.getAik(context) + "&imsi="
							+ NetworkUtil.getImsi(context);
				}
				String data = "", sign = "";
				try
				{
					data = CryptoUtil.encrypt(s);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				sign = data + "&c=" + CryptoUtil.getSignature() + "&sdk_version=" + "androidV4.0.1";
				return sign;
			}
		}, "pvparam");

		// Has no paging fields; adId leads the string, and page_type comes last.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public String getAdParam(String adId, String page_type)
			{
				String s = "adId=" + adId + "&uuid=" + NetworkUtil.getUuid(context) + "&appId"
						+ "=" + NetworkUtil.getAppId(context) + "&aid" + "="
						+ NetworkUtil.getAppId(context) + "&channel=" + NetworkUtil.getChannel(context)
						+ "&yjf_version=androidV4.0.0" + "&terminalType=emobile" + "&imsi=" + NetworkUtil.getImsi(context)
						+ "&aik=" + NetworkUtil.getAik(context) + "&page_type=" + page_type;
				String data = "", sign = "";
				try
				{
					data = CryptoUtil.encrypt(s);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				sign = data + "&c=" + CryptoUtil.getSignature() + "&sdk_version=" + "androidV4.0.1";
				return sign;
			}
		}, "adParam");

		// The feedback text and email are placed in the string exactly as given before encryption.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public String getFeedBackParam(String userFeedback, String emailAddr)
			{
				String s = "uuid=" + NetworkUtil.getUuid(context) + "&appId"
						+ "=" + NetworkUtil.getAppId(context) + "&aid" + "="
						+ NetworkUtil.getAppId(context) + "&yjf_version=androidV4.0.0"
						+ "&userFeedback=" + userFeedback + "&emailAddr=" + emailAddr + "&aik=" + NetworkUtil.getAik(context);
				String data = "", sign = "";
				try
				{
					data = CryptoUtil.encrypt(s);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				sign = data + "&c=" + CryptoUtil.getSignature() + "&sdk_version=" + "androidV4.0.1";
				return sign;
			}
		}, "feedback");

		webView.addJavascriptInterface(new Object()
		{

			@JavascriptInterface
			public int getAndroidViersion()
			{
				int sdkVersion = 0;
				try
				{
					// Build.VERSION.SDK is the API level as a string; if it cannot be parsed, the
					// result is 0.
					sdkVersion = Integer.valueOf(Build.VERSION.SDK);
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				return sdkVersion;
			}
		}, "version");
		
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void showDetail(boolean isLoaded)
			{
				if(isLoaded){
					WallActivity.this.showDetail = true;
				}else{
					WallActivity.this.showDetail = false;
				}
				
			}
		}, "detailScore");
		
		// Applies the same completeness test as clickOnAndroid. A 3 MB partial file checked
		// against a 5 MB fileSize returns false, and a missing file also returns false.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public boolean isLoaded(int fileSize, String apkName)
			{
				String path = StorageUtil.getCachePath(context) + apkName;
				File file = new File(path);
				if (file.exists() && file.length() >= fileSize)
				{
					return true;
				}
				return false;
			}
		}, "loaded");
		
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void setFormatDate(String text)
			{
				// Whatever text the page sends is stored through NetworkUtil.saveValue.
				NetworkUtil.saveValue(context, text);
			}
		}, "errorlog");
		
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void clickOnAndroid(final String downloadUrl, final String wallId, final String title,
					final String packageName, final String pageParams, final long resourceSize, final int isDownload, final int downloadType)
			{
				// The whole click is handled on the main thread. Both the handler and the
				// downloaders it creates post their progress back through the same handler.
				handler.post(new Runnable()
				{
					public void run()
					{
						if (downloadUrl == null || downloadUrl.equals(""))
						{
							Toast.makeText(context, "下载路径为空！", Toast.LENGTH_LONG).show();
							return;
						}
						int index = downloadUrl.lastIndexOf("/");
						String fileName = downloadUrl.substring(index + 1);
						
						// DOWNLOAD_TYPE and IS_DOWNLOAD are static fields shared across the SDK,
						// and each click overwrites both.
						AppConstants.DOWNLOAD_TYPE = downloadType;
						
						// 缓存中已有且状态为1时不再处理
						if (currentInfo != null && AdCache.cache.get(wallId) != null)
						{
							currentInfo = AdCache.cache.get(wallId).wallInfo;
							if (currentInfo == null || currentInfo.state == 1)
							{
								return;
							}
						}
						else
						{
							currentInfo = new WallInfo();
						}
						
						//标记是否已下载
						if(isDownload == 0){
							AppConstants.IS_DOWNLOAD = 0;
						}else{
							AppConstants.IS_DOWNLOAD = 1;
						}
						
						currentInfo.id = Integer.parseInt(wallId);
						currentInfo.title = title;
						currentInfo.packageName = packageName;
						// pageParams is either a bare page type such as "1", or
						// "page_type,packageNode,pluginNode" optionally followed by step, isDp,
						// strategyId, strategyDetailId and delay_time. A caught exception stops
						// parsing, and fields parsed before it stay set.
						int pageIndex = pageParams.indexOf(",");
						String packageNode="", pluginNode="";
						if(pageIndex == -1){
							currentInfo.page_type = Integer.parseInt(pageParams);
						}else{
							try
							{
								String[] array;
								array = pageParams.split(",");
								currentInfo.page_type = Integer.parseInt(array[0]);
								packageNode = array[1];
								pluginNode = array[2];
								if(array.length>=4){
									currentInfo.step = Integer.parseInt(array[3]);
									currentInfo.isDp = Integer.parseInt(array[4]);
									currentInfo.strategyId = Long.parseLong(array[5]);
									currentInfo.strategyDetailId = Long.parseLong(array[6]);
									currentInfo.delay_time = Integer.parseInt(array[7]);
								}
							} catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
							{
								e.printStackTrace();
							}
						}
						// DownloadInfo keeps resourceSize as a long, while WallInfo receives it
						// cast to int.
						currentInfo.isDownload = isDownload;
						currentInfo.resourceSize = (int)resourceSize;
						currentInfo.downloadInfo = new DownloadInfo();
						currentInfo.downloadInfo.id = Integer.parseInt(wallId);
						currentInfo.downloadInfo.downloadUrl = downloadUrl;
						currentInfo.downloadInfo.fileName = fileName;
						currentInfo.downloadInfo.title = title;
						currentInfo.downloadInfo.savePath = StorageUtil.getCachePath(context);
						currentInfo.downloadInfo.fileSize = resourceSize;
						
						int slashIndex = downloadUrl.lastIndexOf("/");
						String apkName = downloadUrl.substring(slashIndex + 1);
						String path = StorageUtil.getCachePath(context) + apkName;
						File file = new File(path);
						// A cached file at least resourceSize bytes long counts as finished. It is
						// marked with state 2, saved to AdCache if it is missing there, and
						// reported complete without downloading.
						if(file.exists() && file.length() >= resourceSize){
							currentInfo.state = 2;
							if(AdCache.cache.get(wallId) == null){
								AdDownloader.saveInfo(context, currentInfo, true);
							}
							AdDownloader.notifyComplete(context, currentInfo);
						}else{
							// A stale cache entry is dropped only when the file is missing
							// entirely; a shorter partial file leaves the entry in place.
							if(AdCache.cache.get(wallId) != null && !file.exists()){
								AdCache.cache.remove(wallId);
							}
							// Page types 0, 1 and 6 also pass pluginNode to the downloader; every
							// other type passes only packageNode.
							if(currentInfo.page_type == 0 || currentInfo.page_type == 1 || currentInfo.page_type == 6){
								AdDownloader.createDownloader(context, handler, packageNode, pluginNode).start(context, currentInfo);
							}else{
								AdDownloader.createDownloader(context, handler, packageNode).start(context, currentInfo);
							}
						}
					}
				});
			}
		}, "wall");
		
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		
        webView.loadUrl(url);
	}

	
	/**
	 * Created with the activity on the main thread, so every case may change views. The cases work
	 * as follows: 7 swaps the overlay, 8 clears overlays, 9 shows the error page, 10 to 13 and 16
	 * call page functions, 14 arms the timeout, and 15 cancels it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 7:
				int loadingType = msg.arg1;
				if (loadingView != null)
				{
					rootLayout.removeView(loadingView);
					loadingView = null;
				}

				if (placeholderView != null)
				{
					rootLayout.removeView(placeholderView);
					placeholderView = null;
				}

				// Types other than 0 and 3 only clear the existing overlays and add nothing.
				if (loadingType == 0)
				{
					loadingView = new LoadingView(context, loadingType);
					rootLayout.addView(loadingView);
				}
				else if (loadingType == 3)
				{
					placeholderView = new PlaceholderView(context);
					rootLayout.addView(placeholderView);
				}

				break;

			case 8:
				if (loadingView != null)
				{
					rootLayout.removeView(loadingView);
					loadingView = null;
				}
				if (placeholderView != null)
				{
					rootLayout.removeView(placeholderView);
					placeholderView = null;
				}
				break;

			case 9:
				if (webView != null)
				{
					webView.stopLoading();
					loadFailed = true;
					String notFoundPage = "file:///android_asset/web404.html";
					webView.loadUrl(notFoundPage);
				}

				if (loadingView != null)
				{
					rootLayout.removeView(loadingView);
					loadingView = null;
				}

				if (placeholderView != null)
				{
					rootLayout.removeView(placeholderView);
					placeholderView = null;
				}
				break;

			case 10:
				if (webView != null)
				{
					int status = msg.arg1;
					int bannerTag = msg.arg2;
					String id = (String) msg.obj;
					// Values are placed into quoted JavaScript arguments; status 2, id "42" and
					// bannerTag 0 give javascript:changeState('2','42','0').
					webView.loadUrl("javascript:changeState('" + status + "','" + id + "','" + bannerTag + "')");
				}
				break;

			case 11: // 返回默认
			case 16: // 返回默认
				if (webView != null)
				{
					int type = msg.arg1;
					int bannerTag = msg.arg2;
					webView.loadUrl("javascript:backDefault('" + type + "','" + bannerTag + "')");
				}
				break;

			case 12: // 下载完成
				if (webView != null)
				{
					int status = msg.arg1;
					int bannerTag = msg.arg2;
					// A finished download is reported as progress '1.0', alongside its status and
					// bannerTag.
					webView.loadUrl("javascript:updateProgress('1.0','" + status + "','" + bannerTag + "')");
				}
				break;

			case 13:
				if (webView != null)
				{
					int type = msg.arg1;
					int bannerTag = msg.arg2;
					String sCurrent = (String) msg.obj;
					webView.loadUrl("javascript:updateProgress('" + sCurrent + "','" + type + "','" + bannerTag + "')");
				}
				break;
				
			case 14:
				// Each message 14 creates a new Timer and stores it in timer, which is the one
				// that message 15 cancels.
				timer = new Timer();
				TimerTask timerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						// Both page types record the same timeout tip; other pageType values
						// record nothing.
						if(pageType == 0){
							NetworkUtil.saveValue(context, AppConstants.TIMEOUT_TIP);
						}else if(pageType == 1){
							NetworkUtil.saveValue(context, AppConstants.TIMEOUT_TIP);
						}
						
						// This runs on the Timer's thread, so the error page is requested through
						// message 9 rather than loaded here. A page that reached 100 by then is
						// left alone.
						if (webView.getProgress() < 100)
						{
							handler.sendEmptyMessage(9);
							timer.cancel();
							timer.purge();
						}
					}
				};
				// The check fires once, 40 * 1000 = 40000 ms after message 14.
				timer.schedule(timerTask, 40 * 1000);

				break;
			case 15:
				if(timer != null){
					timer.cancel();
					timer.purge();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Used by the WebChromeClient and WebViewClient callbacks; the handler's cases 7, 8 and 9
	 * repeat the same removal inline.
	 */
	final void removeLoadingViews()
	{
		if (loadingView != null)
		{
			rootLayout.removeView(loadingView);
			loadingView = null;
		}
		
		if (placeholderView != null)
		{
			rootLayout.removeView(placeholderView);
			placeholderView = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		// AdCache.cache is shared static state; it is created here if still null, so the "wall"
		// bridge can look entries up without a null map.
		if (AdCache.cache == null)
		{
			AdCache.cache = new Hashtable<String, AdStateHolder>();
		}

		String message = getIntent().getStringExtra("url");
		pageType = getIntent().getIntExtra("pageType", 0);
		setupWebView(message);

		// The layout is built after setupWebView so it can take the already-created WebView; the
		// placeholder is added after it so it draws on top.
		rootLayout = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(params);
		rootLayout.addView(webView);

		addPlaceholderView();
		setContentView(rootLayout);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancels any pending timeout, so its task does not post message 9 after the activity is
		// gone.
		handler.sendEmptyMessage(15);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//显示加载失败页面时直接关闭
			if (loadFailed)
			{
				loadFailed = false;
				finish();
			}
			
			if (webView.canGoBack())
			{
				// With history, the page handles going back itself through goBack, with the
				// argument true when pageType is 0. The key is reported as handled.
				if(pageType == 0){
					webView.loadUrl("javascript:goBack(true)");
				}else{
					webView.loadUrl("javascript:goBack()");
				}

				flag = true;
			}else{
				if(pageType == 0){
					// Without history on pageType 0, an open detail view is closed through
					// goBack(false) before a later press finishes the activity.
					if(showDetail){
						showDetail = false;
						webView.loadUrl("javascript:goBack(false)");
					}else{
						finish();
					}
				}else{
					finish();
				}
			}
		}
		// Returns true only when the page was asked to go back; other keys, and back presses that
		// finish the activity, return false.
		return flag;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
