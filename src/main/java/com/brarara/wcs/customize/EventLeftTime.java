/*
 * Counts down to a task deadline on a text view. Each tick writes a "剩余" (remaining) label built
 * from getLeftTime. At the end it writes "已超时" (timed out), but only if getLeftTime has set the
 * finished flag.
 */
package com.brarara.wcs.customize;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class EventLeftTime extends CountDownTimer {

	private TextView leftTimeView;
	private int submitDuration;
	private String taskEndTime;
	
	/**
	 * This flag is only ever set to true, by getLeftTime.
	 */
	private boolean finished=false;
	
	public EventLeftTime(long millisInFuture, long countDownInterval,
			TextView leftTime, int taskSubmitDuration, String taskEndTime) {
		super(millisInFuture, countDownInterval);
		this.leftTimeView = leftTime;
		this.submitDuration = taskSubmitDuration;
		this.taskEndTime = taskEndTime;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		leftTimeView.setText("剩余："+getLeftTime());
	}

	@Override
	public void onFinish() {
		if (finished) {
			leftTimeView.setText("已超时");
		}
	}
	
	public String getLeftTime() {
		String leftTime = null;
		// Converts hours to milliseconds, so 2 gives 7,200,000. The 1000L factor makes the last
		// multiplication long.
		long submitDurationMillis = submitDuration* 60 * 60 * 1000L;
		// taskEndTime must be a decimal millisecond timestamp string, or parseLong throws.
		long end = Long.parseLong(taskEndTime);
		long nowTime = System.currentTimeMillis();
		long distance = end - nowTime;
		// The flag is set when the time left until the end is at least the submit duration.
		if (distance >= submitDurationMillis) {
			finished=true;
		}
		distance -= 1;
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
		
		return leftTime;
	}

}
