/*
 * Shows a non-cancelable notice with a fixed title and either the given message or a default hint;
 * its single button finishes the activity that created it, which is the only way to dismiss it.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

public class AfterRejectTaskDialog extends AlertDialog.Builder {
	private Activity activity;

	public AfterRejectTaskDialog(Activity activity, String message) {
		super(activity);
		this.activity = activity;
		setupDialog(message);
	}

	/**
	 * Static accessor that lets the anonymous listener below reach the host activity.
	 */
	public static Activity getActivity(AfterRejectTaskDialog dialog) {
		return dialog.activity;
	}

	private void setupDialog(String message) {
		setTitle(getContext().getResources().getString(R.string.msg_apply_hint));
		// A null or empty message falls back to the default hint string.
		if (StringUtils.isNotEmpty(message))
			setMessage(message);
		else
			setMessage(getContext().getResources().getString(R.string.msg_task_hint));
		setCancelable(false);
		setNegativeButton(getContext().getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AfterRejectTaskDialog.getActivity(
								AfterRejectTaskDialog.this).finish();
					}
				});
	}
}
