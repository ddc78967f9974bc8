package com.brarara.wcs.sharesdk.onekeyshare;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 收集一次分享的内容和选项。show() 指定了平台时直接分享到该平台，否则打开分享平台界面。
 */
public class ShareUtil {
	private HashMap<String, Object> shareParams = new HashMap<String, Object>();
	private int notificationIcon;
	private String notificationTitle;
	private boolean silent;
	private boolean dialogMode;
	private boolean ssoDisabled;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParams.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		shareParams.put("url", url);
	}

	public void setAddress(String address) {
		shareParams.put("address", address);
	}

	public void setText(String text) {
		shareParams.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		shareParams.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		shareParams.put("imagePath", imagePath);
	}

	public void setFilePath(String filePath) {
		shareParams.put("filePath", filePath);
	}

	public void setComment(String comment) {
		shareParams.put("comment", comment);
	}

	public void setSite(String site) {
		shareParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParams.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		shareParams.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		shareParams.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		shareParams.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		shareParams.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setExtInfo(String extInfo) {
		shareParams.put("extInfo", extInfo);
	}

	public void setSubTitle(String subTitle) {
		shareParams.put("subTitle", subTitle);
	}

	public void setPlatform(String platform) {
		shareParams.put("platform", platform);
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		String name = (String) shareParams.get("platform");
		if (TextUtils.isEmpty(name)) {
			PlatformView platformView = new PlatformView();
			platformView.setTitle(getString("title"));
			platformView.setSubTitle(getString("subTitle"));
			platformView.setTitleUrl(getString("titleUrl"));
			platformView.setText(getString("text"));
			platformView.setImagePath(getString("imagePath"));
			platformView.setImageUrl(getString("imageUrl"));
			platformView.setUrl(getString("url"));
			platformView.setFilePath(getString("filePath"));
			platformView.setComment(getString("comment"));
			platformView.setSite(getString("site"));
			platformView.setSiteUrl(getString("siteUrl"));
			platformView.setExtInfo(getString("extInfo"));
			if (shareParams.get("latitude") != null) {
				platformView.setLatitude((Float) shareParams.get("latitude"));
				platformView.setLongitude((Float) shareParams.get("longitude"));
			}
			if (ssoDisabled) {
				platformView.disableSSOWhenAuthorize();
			}
			platformView.setCallback(callback);
			platformView.setShareContentCustomizeCallback(customizeCallback);
			platformView.show(context);
			return;
		}
		Platform platform = ShareSDK.getPlatform(context, name);
		if (callback != null) {
			platform.setPlatformActionListener(callback);
		}
		Platform.ShareParams sp = new Platform.ShareParams(shareParams);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, sp);
		}
		platform.share(sp);
	}

	private String getString(String key) {
		return (String) shareParams.get(key);
	}
}
