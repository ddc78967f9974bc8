package com.brarara.share.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An extra entry of the share panel, shown beside the platforms.
 */
public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
