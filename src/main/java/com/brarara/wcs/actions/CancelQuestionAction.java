/*
 * Action-bar button with the back-save icon that passes the tap to the answer screen's own
 * back-press routine instead of closing the screen itself.
 */
package com.brarara.wcs.actions;

import android.view.View;

import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.markupartist.android.widget.ActionBar;

public class CancelQuestionAction extends ActionBar.AbstractAction{
	private AnswerQuestionActivity activity;

	public CancelQuestionAction() {
		super(R.drawable.ic_back_save);
	}

	public CancelQuestionAction(AnswerQuestionActivity activity) {
		this();
		this.activity = activity;
	}
	
	@Override
	public void performAction(View view) {
		// The button and the answer screen's back handling share one code path, so any change
		// there also changes this button.
		activity.backPressedPerformAction();
	}
}
