/*
 * Opens a list dialog with a camera entry and an album entry while the object is being
 * constructed. It hands the tapped index (0 for camera_take, 1 for ablum_take) to the activity's
 * takeVideo.
 */
package com.brarara.wcs.ui.qr.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;

public class TakeVideoDialog extends AlertDialog.Builder {
	private OldTaskWorkingActivity activity;

	public TakeVideoDialog(OldTaskWorkingActivity activity) {
		super(activity);
		this.activity = activity;
		showVideoOptions();
	}
	
	private void showVideoOptions() {
		// A separate builder makes the visible dialog, so activity must already be set, which the
		// constructor does before calling here.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getContext().getResources().getString(R.string.setting));
		builder.setItems(new CharSequence[] {
				getContext().getResources().getString(R.string.camera_take),
				getContext().getResources().getString(R.string.ablum_take)},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						activity.takeVideo(item);
					}
				});
		builder.create().show();
	}
}
