/*
 * Extends RegCountDownTimer's countdown by re-enabling an edit text when the timer finishes. Ticks
 * are handled entirely by the parent class.
 */
package com.brarara.wcs.customize;

import android.view.View;
import android.widget.EditText;

/**
 *验证码倒计时
 */
public class FastRegCountDownTimer extends RegCountDownTimer {

	private EditText editText;
	public FastRegCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	public FastRegCountDownTimer(long millisInFuture, long countDownInterval,
			View view,EditText edittext) {
		super(millisInFuture, countDownInterval, view);
		this.editText = edittext;
	}
	@Override
	public void onFinish() {
		super.onFinish();
		// This runs after the parent's finish handling. editText is set only by the four-argument
		// constructor.
		editText.setEnabled(true);
	}
	@Override
	public void onTick(long millisUntilFinished) {
		super.onTick(millisUntilFinished);
	}
}
