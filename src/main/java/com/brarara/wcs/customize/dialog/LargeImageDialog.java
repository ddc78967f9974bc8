/*
 * Shows a full-screen dialog with a zoomable image loaded by Universal Image Loader from the given
 * path, plus close and save buttons. The loader's completion callback keeps the decoded bitmap in
 * loadedBitmap. Saving first checks for external storage and for that bitmap. It then writes the
 * bitmap as a PNG, named by the current time, into a wcs folder on external storage and reports
 * the path in a toast.
 */
package com.brarara.wcs.customize.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LargeImageDialog extends Dialog {

	private ImageViewTouch imageView;
	private ImageView closeButton;
	private Button saveButton;
	private String imagePath;
	/**
	 * This stays null until the loader's completion callback runs, and the save button refuses to
	 * save while it is null.
	 */
	private Bitmap loadedBitmap;
	private Activity hostActivity;

	public LargeImageDialog(Activity activity, int theme, String imagePath) {
		super(activity, theme);
		this.hostActivity = activity;
		this.imagePath = imagePath;
		// The content view must be set before the findViewById calls below, because they look up
		// views from this layout.
		setContentView(R.layout.large_image_dialog);
		imageView = (ImageViewTouch) findViewById(R.id.imageViewTouch);
		// The view is cleared first, so it stays empty until the loader supplies the image.
		imageView.setImageBitmap(null);
		saveButton = (Button) findViewById(R.id.saveImageBt);
		closeButton = (ImageView) findViewById(R.id.closeImageView);
		Display d = activity.getWindowManager().getDefaultDisplay();
		// The window is sized to the display's full width and height in pixels.
		getWindow().setLayout(d.getWidth(), d.getHeight());

		// Field initializers run before the rest of the constructor body, so both listener fields
		// are already assigned here.
		saveButton.setOnClickListener(saveClickListener);
		closeButton.setOnClickListener(closeClickListener);

		ImageLoader.getInstance().displayImage(imagePath, imageView, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				LargeImageDialog.this.loadedBitmap = bitmap;
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LargeImageDialog.this.dismiss();
		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Storage is checked before loading state, and the file is written only when both
			// checks pass.
			if (!AndroidUtil.existSDcard()) {
				AndroidUtil.displayToast(hostActivity, "SDcard不存在");
			} else if (loadedBitmap == null) {
				AndroidUtil.displayToast(hostActivity, "图片加载中");
			} else {
				saveImageToSdCard();
			}
		}
	};

	/**
	 * 把图片保存至SD卡的wcs文件夹
	 */
	private void saveImageToSdCard() {
		String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		// The name is milliseconds since the epoch, so each save produces a new file name.
		String imageName = System.currentTimeMillis() + ".png";
		File appDir = new File(sdCardPath + "/wcs");
		if (!appDir.exists()) {
			// mkdir creates only this last directory level, so it relies on the external storage
			// root already existing.
			appDir.mkdir();
		}
		String imagePath = appDir.getAbsolutePath() + "/" + imageName;
		try {
			FileOutputStream fos = new FileOutputStream(imagePath);
			// PNG is lossless, so the quality value 90 is ignored. The boolean result decides
			// which toast appears.
			boolean isScessful = loadedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			if (isScessful) {
				AndroidUtil.displayToast(hostActivity, "图片保存至" + imagePath);
			} else {
				AndroidUtil.displayToast(hostActivity, "下载失败!");
			}
		} catch (IOException e) {
		}
	}

	/**
	 * This removes the bitmap from the view, but loadedBitmap keeps its reference.
	 */
	public void clear() {
		imageView.setImageBitmap(null);
	}
}
