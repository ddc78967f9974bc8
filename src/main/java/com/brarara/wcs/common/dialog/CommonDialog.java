/*
 * Builds an alert from a ButtonDialog whose content depends on the type: TYPE_HINT shows a fixed
 * hint title and a plain OK, TYPE_CONFIRM uses the ButtonDialog's title and positive button with a
 * fixed cancel, and any other type takes the title and both buttons from the ButtonDialog.
 */
package com.brarara.wcs.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.brarara.wcs.R;
import com.brarara.wcs.entity.ButtonDialog;

public class CommonDialog extends AlertDialog.Builder {
	public static final int TYPE_HINT = 1;
	public static final int TYPE_CONFIRM = 2;
	private ButtonDialog buttonDialog;
	private int type;

	public CommonDialog(Context context, ButtonDialog buttonDialog, int type) {
		super(context);
		this.buttonDialog = buttonDialog;
		this.type = type;
		setupDialog();
	}

	private void setupDialog() {
		setMessage(this.buttonDialog.getStrMessage());
		switch (this.type) {
		case TYPE_HINT:
			setTitle(getContext().getResources().getString(
					R.string.msg_apply_hint));
			// A null listener means OK only dismisses the dialog.
			setPositiveButton(getContext().getResources().getString(R.string.ok),
					null);
			break;
		case TYPE_CONFIRM:
			setTitle(this.buttonDialog.getStrTitle());
			setPositiveButton(this.buttonDialog.getStrPositiveBtn(),
					this.buttonDialog.getPositiveListener());
			// Cancel has no listener and only dismisses.
			setNegativeButton(getContext().getResources().getString(R.string.menu_cancle),
					null);
			break;
		default:
			setTitle(this.buttonDialog.getStrTitle());
			setPositiveButton(this.buttonDialog.getStrPositiveBtn(),
					this.buttonDialog.getPositiveListener());
			setNegativeButton(this.buttonDialog.getStrNegativeBtn(),
					this.buttonDialog.getNegativeListener());
		}
	}
}
