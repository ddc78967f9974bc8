/*
 * Counts down the wait before another verification code can be requested. At each tick it shows a
 * minutes:seconds label on the verify button and restores the button when the timer ends. The
 * label comes from the class's own minutes and seconds counters, which start at 1:59, not from the
 * milliseconds the timer passes in.
 */
package com.brarara.wcs.customize;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.brarara.wcs.account.AliPayAcountActivity;

/**
 * 自定义倒计时
 * 
 */
public class CustomCountDown extends CountDownTimer {

	private AliPayAcountActivity paymentActivity;
	private TextView verifyButton;
	private EditText cellphoneEdit;
	private String statusText;
	
	/**
	 * Counter state that formatLeftTime reads and advances once per tick.
	 */
	int minutes = 1;
	int seconds = 59;
	
	public CustomCountDown(long millisInFuture, long countDownInterval,
			TextView velifyBt, EditText cellphoneEt) {
		super(millisInFuture, countDownInterval);
		this.verifyButton = velifyBt;
		this.cellphoneEdit = cellphoneEt;
	}
	
	public CustomCountDown(long millisInFuture, long countDownInterval,
			TextView velifyBt, AliPayAcountActivity paymentActivity) {
		super(millisInFuture, countDownInterval);
		this.verifyButton = velifyBt;
		this.paymentActivity = paymentActivity;
	}

	@Override
	public void onFinish() {
		// The label set below reads "get verification code". The phone field is re-enabled only
		// when one was given.
		verifyButton.setEnabled(true);
		verifyButton.setText("获取验证码");
		if (cellphoneEdit != null) {
			cellphoneEdit.setEnabled(true);
		}
		// Resetting the counters lets the same object be started again.
		minutes = 1;
		seconds = 59;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		verifyButton.setText(formatLeftTime()+"");
	}

	/**
	 * The first call after a reset returns 1:59. Later calls step back a second, and when seconds
	 * are already 0 they wrap to 59 and take a minute, so 1:0 becomes 0:59.
	 */
	private String formatLeftTime() {
		String leftTime;
		if (minutes == 1 && seconds==59) {
			leftTime = minutes + ":" +seconds;
			seconds--;
		}else{
			if (seconds > 0) {
				seconds--;
			}else{
				seconds = 59;
				minutes--;
			}
			leftTime = minutes + ":" +seconds;
		}
		return leftTime;
	}
}
