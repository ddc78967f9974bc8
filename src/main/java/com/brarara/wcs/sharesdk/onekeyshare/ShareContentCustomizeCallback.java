package com.brarara.wcs.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 自定义分享内容的回调
 */
public interface ShareContentCustomizeCallback {
	/** 分享时回调 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
