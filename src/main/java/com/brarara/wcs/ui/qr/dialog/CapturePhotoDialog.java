/*
 * Offers photo sources in a list dialog that opens as soon as the object is constructed: camera
 * only when isTaskPhotoOnly is true, camera plus album otherwise. The tapped item index is
 * forwarded to the activity. The index goes to capturePhotoToUpload or capturePhotoToShare
 * depending on captureType, which is read at tap time, so setCapturePhotoType still takes effect
 * after construction.
 */
package com.brarara.wcs.ui.qr.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;

public class CapturePhotoDialog extends AlertDialog.Builder {

	public static enum CapturePhotoType {
		SHARE, UPLOAD
	}

	private OldTaskWorkingActivity activity;
	private CapturePhotoType captureType = CapturePhotoType.UPLOAD;
	private boolean taskPhotoOnly;

	public CapturePhotoDialog(OldTaskWorkingActivity activity) {
		this(activity, false);
	}

	public CapturePhotoDialog(OldTaskWorkingActivity activity,
			boolean isTaskPhotoOnly) {
		super(activity);
		// Must be set before showPhotoOptions runs, because its builder is created on this
		// activity.
		this.activity = activity;
		this.taskPhotoOnly = isTaskPhotoOnly;

		if (this.taskPhotoOnly) {
			// A single item, so the listener can only receive index 0.
			showPhotoOptions(new CharSequence[] { getContext().getResources()
					.getString(R.string.camera_take) });
		} else {
			showPhotoOptions(new CharSequence[] {
					getContext().getResources().getString(R.string.camera_take),
					getContext().getResources().getString(R.string.ablum_take) });
		}
	}

	/**
	 * Shows the given photo source options; the chosen index is passed to the
	 * activity for upload or share, depending on the capture type.
	 */
	private void showPhotoOptions(CharSequence[] items) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getContext().getResources().getString(R.string.setting));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (captureType == CapturePhotoType.UPLOAD) {
					activity.capturePhotoToUpload(item);
				} else if (captureType == CapturePhotoType.SHARE) {
					activity.capturePhotoToShare(item);
				}

			}
		});
		builder.create().show();
	}

	public void setCapturePhotoType(CapturePhotoType capturePhotoType) {
		captureType = capturePhotoType;
	}
}
