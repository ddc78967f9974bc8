package com.brarara.wcs.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 表示一个自定义的图标
 */
public class CustomerLogo {
	/** 图标 */
	public Bitmap icon;
	/** 图标显示的文字 */
	public String label;
	/** 图标的点击事件监听 */
	public View.OnClickListener clickListener;
}
