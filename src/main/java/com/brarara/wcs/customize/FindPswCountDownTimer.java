/*
 * Drives a resend button for a code request: each tick shows the seconds left plus a suffix string
 * on the button. Finishing restores the button's label, re-enables the button and the edit field,
 * and clears the application's reference to this timer.
 */
package com.brarara.wcs.customize;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public class FindPswCountDownTimer extends CountDownTimer {
	/** 按钮 */
	private Button btn;
	private EditText edit;
	private BaseWebViewActivity activity;

	/**
	 * Remaining time in milliseconds; it starts at the full duration before the first tick.
	 */
	private long leftTime;

	public long getLeftTime() {
		return leftTime;
	}

	/**
	 * @param millisInFuture
	 *            总时长
	 * @param countDownInterval
	 *            计时的时间间隔
	 */
	public FindPswCountDownTimer(BaseWebViewActivity activity,
			long millisInFuture, long countDownInterval, View v, EditText edit) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		btn = (Button) v;
		this.edit = edit;
		this.leftTime = millisInFuture;
	}

	public FindPswCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		if (btn != null) {

			btn.setText(((BaseApplication)activity.getApplicationContext()).getResources().getString(R.string.reg_sms_code));
			btn.setEnabled(true);
		}
		edit.setEnabled(true);
		BaseApplication app = (BaseApplication) activity.getApplicationContext();
		// Clearing the application-level reference after finishing lets a new timer take its place
		// on the next request.
		app.setFindPwdTimer(null);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		leftTime = millisUntilFinished;
		btn.setText(String.valueOf(millisUntilFinished / 1000)
				+ ((BaseApplication)activity.getApplicationContext()).getResources().getString(R.string.reg_countdown_s));
	}
}
