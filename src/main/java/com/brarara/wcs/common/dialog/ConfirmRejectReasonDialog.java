/*
 * Shows a rejection reason under a fixed title with one OK button that runs the caller's listener.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.R;

public class ConfirmRejectReasonDialog extends AlertDialog.Builder {
	private Activity activity;
	private String reason;
	private DialogInterface.OnClickListener listener;

	public ConfirmRejectReasonDialog(Activity activity, String reason,
			DialogInterface.OnClickListener listener) {
		super(activity);
		this.activity = activity;
		this.reason = reason;
		this.listener = listener;
		setupView();
	}

	private void setupView() {
		setTitle(getContext().getResources()
				.getString(R.string.msg_reject_reason));
		setMessage(this.reason);

		// OK sits in the negative slot, so the listener receives which equal to BUTTON_NEGATIVE.
		setNegativeButton(
				getContext().getResources().getString(R.string.ok),
				this.listener);
	}
}
