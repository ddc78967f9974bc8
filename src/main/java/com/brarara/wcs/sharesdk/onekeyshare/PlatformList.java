package com.brarara.wcs.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享平台列表：每个平台一项（参数里指定了平台时只有该平台），后面是自定义入口。点击平台即分享并关闭界面。
 */
public class PlatformList extends LinearLayout {
	private PlatformView parent;
	private HashMap<String, Object> shareParams;
	private ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();

	public PlatformList(Context context) {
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

	public void setCustomerLogos(ArrayList<CustomerLogo> customerLogos) {
		this.customerLogos = customerLogos;
		refresh();
	}

	public void onConfigurationChanged() {
		refresh();
	}

	private void refresh() {
		removeAllViews();
		String preset = shareParams == null ? null : (String) shareParams.get("platform");
		for (final Platform platform : ShareSDK.getPlatformList(getContext())) {
			if (!TextUtils.isEmpty(preset) && !preset.equals(platform.getName())) {
				continue;
			}
			int resId = R.getStringRes(getContext(), platform.getName().toLowerCase());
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
			if (logo.icon != null) {
				item.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), logo.icon), null, null, null);
			}
			item.setOnClickListener(logo.clickListener);
			addView(item);
		}
	}

	private TextView createItem(String label) {
		TextView item = new TextView(getContext());
		item.setText(label);
		item.setGravity(Gravity.CENTER_VERTICAL);
		int padding = R.dipToPx(getContext(), 12);
		item.setPadding(padding, padding, padding, padding);
		return item;
	}

	private void share(Platform platform) {
		if (parent.getCallback() != null) {
			platform.setPlatformActionListener(parent.getCallback());
		}
		Platform.ShareParams sp = new Platform.ShareParams(new HashMap<String, Object>(shareParams));
		if (parent.getShareContentCustomizeCallback() != null) {
			parent.getShareContentCustomizeCallback().onShare(platform, sp);
		}
		platform.share(sp);
		parent.finish();
	}
}
