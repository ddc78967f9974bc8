/*
 * Action-bar button with the left-arrow icon that closes the activity it was built with when
 * tapped.
 */
package com.brarara.wcs.actions;

import android.app.Activity;
import android.view.View;

import com.brarara.wcs.R;
import com.markupartist.android.widget.ActionBar;

public class CancelAction extends ActionBar.AbstractAction {
	private Activity activity;

	private CancelAction() {
		super(R.drawable.arrow_left);
	}

	public CancelAction(Activity activity) {
		this();
		this.activity = activity;
	}
	
	@Override
	public void performAction(View view) {
		// Finishing removes this screen, so the user returns to whatever screen is below it.
		activity.finish();
	}

}
