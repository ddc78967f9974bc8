/*
 * Shows one bitmap full screen, centered and scaled down to fit, over a translucent dark
 * background, and closes when tapped. The bitmap may be set before or after onCreate: if set
 * before, it is kept and applied once the view exists; if set after, the view updates at once.
 */
package com.brarara.wcs.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.FakeActivity;

/** 一个图片浏览器，点击后关闭。 */
public class PicViewer extends FakeActivity implements View.OnClickListener {
	private Bitmap bitmap;
	private ImageView imageView;

	public void setImageBitmap(Bitmap pic) {
		bitmap = pic;
		if (imageView != null) {
			imageView.setImageBitmap(pic);
		}
	}

	public void onCreate() {
		imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setBackgroundColor(0xc0000000);
		imageView.setOnClickListener(this);
		activity.setContentView(imageView);
		// A recycled bitmap is skipped, leaving the view empty.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void onClick(View v) {
		finish();
	}

}
