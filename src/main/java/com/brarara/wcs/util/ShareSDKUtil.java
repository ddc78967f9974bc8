/*
 * Sends shares through ShareSDK. Callers fill an ExtShareParams, whose constructor presets the
 * site, title, text, default image and share type -1. They pass it either to displayPlatforms,
 * which opens a PlatformView picker, or to share2Platform, which runs ShareUtil with notification,
 * silent and dialog options. Both methods copy the fields across, read an optional subTitle from
 * the extInfo JSON and attach a ShareContentCustomize that settles the share type per platform
 * just before sending. Other helpers clear logged-in accounts, check Wechat availability, write a
 * shortcut image into the cache and map platform names to display names and numeric codes.
 */
package com.brarara.wcs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.R;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.sharesdk.onekeyshare.CustomerLogo;
import com.brarara.wcs.sharesdk.onekeyshare.PlatformView;
import com.brarara.wcs.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import com.brarara.wcs.sharesdk.onekeyshare.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ShareSDKUtil {

	private ShareSDKUtil() {
	}

	/**
	 * Appends a slash and LabaConstants.shareAction to the app's local folder. Nothing is created
	 * on disk.
	 */
	public static String getWcsShareImageFolder(Context context) {
		String path = AndroidUtil.getWcsLocalFolder(context);
		path += "/" + LabaConstants.shareAction;
		return path;
	}
	
	/**
	 * A mutable holder for displayPlatforms or share2Platform. Only shareParams is preset, so
	 * callback and platform stay null unless set, and each is passed on only when it is non-null.
	 */
	public static class ExtShareParams {
		public static final String defaultImageUrl = "http://www.sharing-app.example/images/app_shortcut.png";
		
		public boolean ssoEnabled = true;
		public boolean dialogMode;
		public boolean silent = false;
		public Platform.ShareParams shareParams = new Platform.ShareParams();
		public PlatformActionListener callback;
		public String platform;
		public List<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
		public List<String> disabledPlatforms = new ArrayList<String>(); 
		
		public ExtShareParams(){
			shareParams.setSite("微差事");
			shareParams.setSiteUrl("http://m.sharing-app.example/");
			// defaultTitle and defaultText are compile-time constants, so they can be used here
			// even though they are declared further down.
			shareParams.setTitle(ShareSDKUtil.defaultTitle);
			shareParams.setTitleUrl("http://m.sharing-app.example/");
			shareParams.setImageUrl(defaultImageUrl);
			shareParams.setAddress("");
			shareParams.setText(ShareSDKUtil.defaultText);
			// The paths start as empty strings rather than null.
			shareParams.setImagePath("");
			shareParams.setFilePath("");
			shareParams.setComment(ShareSDKUtil.defaultText);
			shareParams.setVenueName("");
			// -1: 由平台决定分享类型
			shareParams.setShareType(-1);
			shareParams.setVenueDescription("");
		}
	}

	/**
	 * A callback handed to the share UI. It reads the share type and extInfo from the caller's
	 * ShareParams, not from paramsToShare, and writes the result into paramsToShare.
	 */
	public static class ShareContentCustomize implements
			ShareContentCustomizeCallback {

		private Platform.ShareParams shareParams;

		public ShareContentCustomize(Platform.ShareParams shareParams) {
			this.shareParams = shareParams;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// For example, type -1 becomes 1 for WechatMoments and 7 for Wechat, and an explicit
			// type is kept. Every other platform gets the caller's type unchanged, including -1.
			int type = shareParams.getShareType();
			if (WechatMoments.NAME.equals(platform.getName())) {
				if(type == -1){
					type = 1;
				}
			} else if (Wechat.NAME.equals(platform.getName())) {
				if(type == -1){
					type = 7;
				}
				// Wechat always receives extInfo; when the caller's value is null or empty, the
				// empty JSON object "{}" is sent instead.
				if(StringUtils.isEmpty(shareParams.getExtInfo())){
					paramsToShare.setExtInfo("{}");
				}else{
					paramsToShare.setExtInfo(shareParams.getExtInfo());
				}
			}
			// This runs for every platform, so it replaces whatever type paramsToShare already
			// held.
			paramsToShare.setShareType(type);
		}
	}
	
	public final static String defaultTitle = "中国首款可以轻松赚钱的手机应用";
	public final static String defaultText = "我发现了一个赚钱的应用【微差事】，让手机不光能花钱，省钱，闲暇时间还能帮你赚钱！现在已经有百万人在用了，大家一起来当差使, 做差事，赚差饷吧！";
	
	public static void displayPlatforms(
			Context context, ExtShareParams extShareParams) {
		PlatformView platformView = new PlatformView();

		platformView.setTitle(extShareParams.shareParams.getTitle());
		// A null or empty title URL is skipped rather than passed on.
		if(StringUtils.isNotEmpty(extShareParams.shareParams.getTitleUrl())){
			platformView.setTitleUrl(extShareParams.shareParams.getTitleUrl());
		}
		platformView.setUrl(extShareParams.shareParams.getUrl());
		platformView.setText(extShareParams.shareParams.getText());
		String homeImagePath = extShareParams.shareParams.getImagePath();
		platformView.setImageUrl(extShareParams.shareParams.getImageUrl());
		platformView.setImagePath(homeImagePath);
		platformView.setFilePath(extShareParams.shareParams.getFilePath());
		platformView.setComment(extShareParams.shareParams.getComment());
		platformView.setSite(extShareParams.shareParams.getSite());
		platformView.setSiteUrl(extShareParams.shareParams.getSiteUrl());
		
		platformView.setLatitude(extShareParams.shareParams.getLatitude());
		platformView.setLongitude(extShareParams.shareParams.getLongitude());
		platformView.setExtInfo(extShareParams.shareParams.getExtInfo());
		try {
			JsonParser jsonParser = new JsonParser();
			// extInfo is optional JSON such as {"subTitle":"x"}. Null, invalid JSON, a non-object
			// or a missing subTitle all throw here and are ignored, so the subtitle stays unset.
			JsonObject jo = (JsonObject) jsonParser.parse(extShareParams.shareParams.getExtInfo());
			String subTitle = jo.get("subTitle").getAsString();
			platformView.setSubTitle(subTitle);
		} catch (Exception e) {
			//do nothing
		}
		if (extShareParams.platform != null) {
			platformView.setPlatform(extShareParams.platform);
		}
		// ssoEnabled defaults to true, so SSO is turned off only when a caller clears the flag.
		if (!extShareParams.ssoEnabled) {
			platformView.disableSSOWhenAuthorize();
		}

		if (extShareParams.callback != null) {
			platformView.setCallback(extShareParams.callback);
		}

		// Wraps the caller's own shareParams, so the share type and extInfo are read from there at
		// send time.
		platformView.setShareContentCustomizeCallback(new ShareContentCustomize(extShareParams.shareParams));
		platformView.show(context);
	}

	/**
	 * Unlike displayPlatforms, this method also passes the address, venue fields, notification
	 * icon with the app name, the silent flag and dialog mode.
	 */
	public static void share2Platform(
			Context context, ExtShareParams extShareParams) {
		ShareUtil shareUtil = new ShareUtil();

		shareUtil.setTitle(extShareParams.shareParams.getTitle());
		if(StringUtils.isNotEmpty(extShareParams.shareParams.getTitleUrl())){
			shareUtil.setTitleUrl(extShareParams.shareParams.getTitleUrl());
		}
		shareUtil.setUrl(extShareParams.shareParams.getUrl());

		shareUtil.setNotification(R.drawable.ic_notify,
				context.getString(R.string.app_name));
		shareUtil.setAddress(extShareParams.shareParams.getAddress());
		shareUtil.setText(extShareParams.shareParams.getText());
		String homeImagePath = extShareParams.shareParams.getImagePath();
		shareUtil.setImageUrl(extShareParams.shareParams.getImageUrl());
		shareUtil.setImagePath(homeImagePath);
		shareUtil.setFilePath(extShareParams.shareParams.getFilePath());
		shareUtil.setComment(extShareParams.shareParams.getComment());
		shareUtil.setSite(extShareParams.shareParams.getSite());
		shareUtil.setSiteUrl(extShareParams.shareParams.getSiteUrl());

		shareUtil.setVenueName(extShareParams.shareParams.getVenueName());
		shareUtil.setVenueDescription(extShareParams.shareParams.getVenueDescription());
		shareUtil.setLatitude(extShareParams.shareParams.getLatitude());
		shareUtil.setLongitude(extShareParams.shareParams.getLongitude());

		shareUtil.setSilent(extShareParams.silent);
		shareUtil.setExtInfo(extShareParams.shareParams.getExtInfo());
		try {
			JsonParser jsonParser = new JsonParser();
			JsonObject jo = (JsonObject) jsonParser.parse(extShareParams.shareParams.getExtInfo());
			String subTitle = jo.get("subTitle").getAsString();
			shareUtil.setSubTitle(subTitle);
		} catch (Exception e) {
			//do nothing
		}

		if (extShareParams.platform != null) {
			shareUtil.setPlatform(extShareParams.platform);
			
		}

		// dialogMode defaults to false, so dialog mode must be requested explicitly.
		if (extShareParams.dialogMode) {
			shareUtil.setDialogMode();
		}
		if (!extShareParams.ssoEnabled) {
			shareUtil.disableSSOWhenAuthorize();
		}

		if (extShareParams.callback != null) {
			shareUtil.setCallback(extShareParams.callback);
		}

		shareUtil.setShareContentCustomizeCallback(new ShareContentCustomize(extShareParams.shareParams));

		shareUtil.show(context);
	}
	
	/**
	 * Removes the account from each platform that reports a valid one. Any exception, such as one
	 * from an uninitialized SDK, is only logged, and platforms after the failing one are skipped.
	 */
	public static void removeAccount(Context context){
		try{
			Platform[] platforms = ShareSDK.getPlatformList(context);
			for(Platform p : platforms){
				if(p.isValid()){
					p.removeAccount();
				}
			}
		}catch(Exception e){
			Log.e("ShareSDKUtil", "Please call ShareSDK.initSDK(Context) before any action.");
		}
	}
	
	/**
	 * Returns false and shows a toast only for the three Wechat names whose platform is not valid.
	 * Any other name returns true, and platform.isValid() is not called for it.
	 */
	public static boolean validateWechat(Context context, String name) {
		boolean can = true;
		boolean isWechat = "WechatMoments".equals(name)
				|| "Wechat".equals(name) || "WechatFavorite".equals(name);
		Platform platform = ShareSDK.getPlatform(context, name);
		if (isWechat && !platform.isValid()) {
			can = false;
			int resId = cn.sharesdk.framework.utils.R.getStringRes(context,
					"wechat_client_inavailable");
			// The message comes from ShareSDK's string resources, looked up by name, not from the
			// app's R class.
			AndroidUtil.displayToast(context, resId, 3500);
		}
		return can;
	}
	
	/**
	 * Returns the cache path of shortcut.png. The file is written once from the shortcut drawable
	 * and reused on later calls, and any error returns null.
	 */
	public static String initImagePath(Context context) {
		String path;
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(
					context, null);
			String name = "shortcut.png";
			path = cachePath + name;
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.shortcut);
				FileOutputStream fos = new FileOutputStream(file);
				// The quality value of 100 is ignored for lossless PNG output.
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			path = null;
		}
		return path;
	}
	
	/**
	 * Returns the Chinese display name for the five listed platforms, and an empty string for any
	 * other name or for null.
	 */
	public static String getPlatformZhName(String platformName) {
		String name = "";
		if (Wechat.NAME.equals(platformName)) {
			name = "微信";
		} else if (WechatMoments.NAME.equals(platformName)) {
			name = "微信朋友圈";
		} else if (QZone.NAME.equals(platformName)) {
			name = "QQ空间";
		} else if (SinaWeibo.NAME.equals(platformName)) {
			name = "新浪微博";
		} else if (Renren.NAME.equals(platformName)) {
			name = "人人网";
		}
		return name;
	}
	
	/**
	 * Maps the same five platforms to codes 1 to 5; for example, QZone gives 3. Unknown or null
	 * names give 0.
	 */
	public static int getShareType(String platformName) {
		int shareType = 0;
		if (Wechat.NAME.equals(platformName)) {
			shareType = 1;
		} else if (WechatMoments.NAME.equals(platformName)) {
			shareType = 2;
		} else if (QZone.NAME.equals(platformName)) {
			shareType = 3;
		} else if (SinaWeibo.NAME.equals(platformName)) {
			shareType = 4;
		} else if (Renren.NAME.equals(platformName)) {
			shareType = 5;
		}
		return shareType;
	}
}
