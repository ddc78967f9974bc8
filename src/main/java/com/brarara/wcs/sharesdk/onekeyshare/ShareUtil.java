/*
 * Extends the shared ShareUtil. Setters store share content in shareParams, and showPlatforms
 * copies those values, the callback and the options into a new PlatformView of this package and
 * shows it. The SSO flag and the customization callback are kept here as well, so they can reach
 * that view.
 */
package com.brarara.wcs.sharesdk.onekeyshare;

import android.content.Context;

/**
 * 收集一次分享的内容和选项。show() 指定了平台时直接分享到该平台，否则打开本版本的分享平台界面。
 */
public class ShareUtil extends com.brarara.share.onekeyshare.ShareUtil {
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
		shareParams.put("address", address);
	}

	public void setVenueName(String venueName) {
		shareParams.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		shareParams.put("venueDescription", venueDescription);
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
		// The callback is stored unchanged for PlatformView and is also adapted through onShare
		// for the parent class, so both paths use the same callback.
		super.setShareContentCustomizeCallback(callback == null ? null : callback::onShare);
	}

	@Override
	protected void showPlatforms(Context context) {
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
		// Longitude is read only when a latitude is present, and both are expected to be Float
		// values.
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
	}

	private String getString(String key) {
		// Values stored under these keys must be Strings or null; any other type fails the cast.
		return (String) shareParams.get(key);
	}
}
