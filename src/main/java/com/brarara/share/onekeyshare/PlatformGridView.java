/*
 * refresh rebuilds every row from scratch whenever the data, the logos or the configuration
 * change. Platform rows come from ShareSDK's platform list. A tapped row gives a copy of
 * shareParams to a new ShareCore, together with the parent PlatformView's callbacks, and then
 * finishes that parent.
 */
package com.brarara.share.onekeyshare;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.ShareSDKR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The entries of the share panel: one per platform (only the preset one when the params name a
 * platform), then the customer logos. A tap on a platform shares the params to it and closes the
 * panel.
 */
public class PlatformGridView extends LinearLayout {
	/**
	 * Must be set before any platform row is tapped, because share reads the callbacks from it.
	 */
	private PlatformView parent;
	private HashMap<String, Object> shareParams;
	/**
	 * Starts empty, so a refresh before setCustomerLogos adds platform rows only.
	 */
	private List<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();

	public PlatformGridView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setParent(PlatformView parent) {
		this.parent = parent;
	}

	public void setData(HashMap<String, Object> shareParams, boolean silent) {
		this.shareParams = shareParams;
		refresh();
	}

	public void setCustomerLogos(List<CustomerLogo> customerLogos) {
		this.customerLogos = customerLogos;
		refresh();
	}

	public void onConfigurationChanged() {
		refresh();
	}

	private void refresh() {
		// Clearing first keeps repeated refreshes from adding duplicate rows.
		removeAllViews();
		// The "platform" value must be a String or absent, or this cast fails.
		String preset = shareParams == null ? null : (String) shareParams.get("platform");
		for (final Platform platform : ShareSDK.getPlatformList(getContext())) {
			// With preset "Wechat", only the platform whose name equals "Wechat" gets a row. A
			// missing or empty preset keeps them all.
			if (!TextUtils.isEmpty(preset) && !preset.equals(platform.getName())) {
				continue;
			}
			// Looks up a string resource named after the lower-cased platform name. A result of 0
			// means there is none, so the raw platform name is shown instead.
			int resId = ShareSDKR.getStringRes(getContext(), platform.getName().toLowerCase());
			TextView item = createItem(resId > 0 ? getContext().getString(resId) : platform.getName());
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					share(platform);
				}
			});
			addView(item);
		}
		for (CustomerLogo logo : customerLogos) {
			TextView item = createItem(logo.label);
			if (logo.logo != null) {
				// The logo bitmap is drawn to the left of the label.
				item.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), logo.logo), null, null, null);
			}
			item.setOnClickListener(logo.listener);
			addView(item);
		}
	}

	private TextView createItem(String label) {
		TextView item = new TextView(getContext());
		item.setText(label);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 12 dp to pixels. At density 2.0 this is 24 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		item.setPadding(padding, padding, padding, padding);
		return item;
	}

	protected void share(Platform platform) {
		share(platform, parent.getCallback(), parent.getShareContentCustomizeCallback());
		parent.finish();
	}

	protected void share(Platform platform, PlatformActionListener callback,
			ShareContentCustomizeCallback customizeCallback) {
		if (callback != null) {
			platform.setPlatformActionListener(callback);
		}
		ShareCore shareCore = new ShareCore();
		shareCore.setShareContentCustomizeCallback(customizeCallback);
		// Each share works on its own copy, so changes made downstream never reach shareParams or
		// later taps.
		shareCore.share(platform, new HashMap<String, Object>(shareParams));
	}
}
