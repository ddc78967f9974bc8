/*
 * Adapts this package's share screen to the shared PlatformGridView. Custom logos are copied into
 * the grid's own CustomerLogo type, and a tapped platform is shared using the parent view's
 * callback and content customizer, after which the parent is closed.
 */
package com.brarara.wcs.sharesdk.onekeyshare;

import android.content.Context;

import com.brarara.share.onekeyshare.PlatformGridView;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;

/**
 * 分享平台列表：PlatformGridView 的平台和自定义入口，点击平台即按本界面的回调分享并关闭界面。
 */
public class PlatformList extends PlatformGridView {
	/**
	 * Must be set through setParent before any platform is tapped, since share reads it without a
	 * null check.
	 */
	private PlatformView parent;

	public PlatformList(Context context) {
		super(context);
	}

	public void setParent(PlatformView parent) {
		this.parent = parent;
	}

	public void setCustomerLogos(ArrayList<CustomerLogo> customerLogos) {
		ArrayList<com.brarara.share.onekeyshare.CustomerLogo> items = new ArrayList<>();
		for (CustomerLogo logo : customerLogos) {
			com.brarara.share.onekeyshare.CustomerLogo item = new com.brarara.share.onekeyshare.CustomerLogo();
			item.logo = logo.icon;
			item.label = logo.label;
			item.listener = logo.clickListener;
			items.add(item);
		}
		super.setCustomerLogos(items);
	}

	@Override
	protected void share(Platform platform) {
		ShareContentCustomizeCallback customizeCallback = parent.getShareContentCustomizeCallback();
		// A null customizer is passed on as null; otherwise its onShare is adapted by method
		// reference to the grid's callback type.
		share(platform, parent.getCallback(), customizeCallback == null ? null : customizeCallback::onShare);
		parent.finish();
	}
}
