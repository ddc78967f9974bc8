package com.brarara.share.onekeyshare;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Shares the content of a share JSON (the format ShareSDKUtil.buildExtShareParams reads): straight
 * to the given platform when silent, else through the platform panel.
 */
public class OnekeyShare {

	public static void showShare(Activity activity, String platform, boolean silent, JsonObject shareJson) {
		List<ShareSDKUtil.ExtShareParams> list = ShareSDKUtil.buildExtShareParams(shareJson, true);
		ShareSDKUtil.ExtShareParams shareParams = list.isEmpty() ? new ShareSDKUtil.ExtShareParams(true) : list.get(0);
		if (!TextUtils.isEmpty(platform)) {
			shareParams.platform = platform;
		}
		if (silent && !TextUtils.isEmpty(platform)) {
			ShareSDKUtil.share2Platform(activity, shareParams);
		} else {
			ShareSDKUtil.displayPlatforms(activity, shareParams);
		}
	}
}
