/*
 * Action-bar back button for the login screen that hides the soft keyboard, sends the user to the
 * home page and then closes the login screen.
 */
package com.brarara.wcs.actions;

import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.util.AndroidUtil;
import com.markupartist.android.widget.ActionBar;

public class LoginActivityCancelAction extends ActionBar.AbstractAction {
	private LoginActivity activity;

	private LoginActivityCancelAction() {
		super(R.drawable.arrow_left);
	}

	public LoginActivityCancelAction(LoginActivity activity) {
		this();
		this.activity = activity;
	}
	
	@Override
	public void performAction(View view) {
		// The keyboard is hidden first, while the login window is still showing, and only then do
		// goHomePage and finish run.
		AndroidUtil.hideSoftInput(activity);
		activity.goHomePage();
		activity.finish();
	}
}
