/*
 * Shows the authorization page layout, with a cancel action as the action bar's home button. That
 * button is restyled with a different background and a left-arrow icon.
 */
package com.brarara.wcs.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.markupartist.android.widget.ActionBar;

public class WebAuthPageActivity extends BaseActivity{
	
	private View loaderWheel;
	private TextView progressBarText;
	private ActionBar actionBar;
	
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.authorization_page);
		
		loaderWheel = findViewById(R.id.loader_wheel);
		// Looked up inside the loader wheel view, not the whole layout.
		progressBarText = (TextView) loaderWheel.findViewById(R.id.progressBarText);
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new CancelAction(this));
		
		// The restyling applies to the home button after setHomeAction has attached the cancel
		// action.
		ImageButton actionbarHomeBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_home_btn);
		actionbarHomeBtn.setBackgroundResource(R.drawable.actionbar_task_detail_btn);
		actionbarHomeBtn.setImageResource(R.drawable.ic_detail_task_arrow_left);
	}

}
