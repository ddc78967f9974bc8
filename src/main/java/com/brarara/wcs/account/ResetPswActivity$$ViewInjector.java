/*
 * Binds ResetPswActivity's three view fields to views found by id in the given source, and clears
 * them again. findRequiredView gets a field description to use in its error text.
 */
package com.brarara.wcs.account;

import android.view.View;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class ResetPswActivity$$ViewInjector {

	public static void inject(ButterKnife.Finder finder, final ResetPswActivity target, Object source) {

	View view;

		view = finder.findRequiredView(source, R.id.et_reset_psw, "field 'et_reset_psw'");
		target.et_reset_psw = (android.widget.EditText) view;


		view = finder.findRequiredView(source, R.id.btn_modify, "field 'btn_modify'");
		target.btn_modify = (android.widget.Button) view;


		view = finder.findRequiredView(source, R.id.progressBarText, "field 'progressBarText'");
		target.progressBarText = (android.widget.TextView) view;
	}

	/**
	 * Nulls each bound field so the activity stops holding the views.
	 */
	public static void reset(ResetPswActivity target) {
		target.et_reset_psw = null;
	 target.btn_modify = null;
	 target.progressBarText = null;
	}
}
