/*
 * Action-bar button with the logout icon that only shows the logout dialog built by the account
 * screen; the buttons of that dialog decide what happens next.
 */
package com.brarara.wcs.actions;

import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.account.AccountActivity;
import com.markupartist.android.widget.ActionBar;

public class LogoutAction extends ActionBar.AbstractAction {
	private AccountActivity activity;

	private LogoutAction() {
		super(R.drawable.ic_logout);
	}

	public LogoutAction(AccountActivity activity) {
		this();
		this.activity = activity;
	}
	
	@Override
	public void performAction(View view) {
		activity.getLogoutAlertDialog().show();
	}
}
