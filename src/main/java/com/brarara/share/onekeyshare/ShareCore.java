package com.brarara.share.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Shares straight to one platform: the customize callback may change the params for that
 * platform before they are handed to it.
 */
public class ShareCore {
	private ShareContentCustomizeCallback customizeCallback;

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public boolean share(Platform platform, HashMap<String, Object> data) {
		if (platform == null || data == null) {
			return false;
		}
		Platform.ShareParams sp = new Platform.ShareParams(data);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, sp);
		}
		platform.share(sp);
		return true;
	}
}
