/*
 * Setters fill one map under fixed keys. show reads its "platform" entry. With a platform, show
 * looks it up through ShareSDK, attaches the listener and hands the map to ShareCore. Without one,
 * it copies the map into a new PlatformView and opens the panel. The callbacks must be set before
 * show.
 */
package com.brarara.share.onekeyshare;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Collects the share content; show() shares straight to the platform set with setPlatform, or
 * opens the platform panel when none is set.
 */
public class ShareUtil {
	/**
	 * A later set of the same key replaces the earlier value. Most setters also store null or
	 * empty values as given.
	 */
	protected final HashMap<String, Object> shareParams = new HashMap<String, Object>();
	protected PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParams.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		shareParams.put("url", url);
	}

	public void setText(String text) {
		shareParams.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		// An empty or null URL leaves any earlier value in place instead of clearing it.
		if (!TextUtils.isEmpty(imageUrl))
			shareParams.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		if (!TextUtils.isEmpty(imagePath))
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

	/**
	 * Stored as Float objects.
	 */
	public void setLatitude(float latitude) {
		shareParams.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		shareParams.put("longitude", longitude);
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

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		String name = (String) shareParams.get("platform");
		// A missing or empty platform name opens the panel instead.
		if (TextUtils.isEmpty(name)) {
			showPlatforms(context);
			return;
		}
		// The name must match a platform that ShareSDK knows.
		Platform platform = ShareSDK.getPlatform(context, name);
		if (callback != null) {
			// The listener is replaced only when one was set here. Otherwise the platform keeps
			// whatever listener it had.
			platform.setPlatformActionListener(callback);
		}
		ShareCore shareCore = new ShareCore();
		shareCore.setShareContentCustomizeCallback(customizeCallback);
		// The map itself is passed, not a copy, unlike the panel path.
		shareCore.share(platform, shareParams);
	}

	protected void showPlatforms(Context context) {
		PlatformView platformView = new PlatformView();
		// putAll copies the entries, so setters called after this don't reach the open panel.
		PlatformView.getShareParams(platformView).putAll(shareParams);
		platformView.setCallback(callback);
		platformView.setShareContentCustomizeCallback(customizeCallback);
		platformView.show(context);
	}
}
