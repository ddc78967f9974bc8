/*
 * Records audio to an MP3 file through `Mp3Record` and shows the elapsed time as six digit images
 * (hh:mm:ss). `initRecordParams` must run before anything else in `onCreate`, because every
 * handler calls the `recorder` it creates. The middle button starts recording, then (once the
 * duration passes 5000) stops it and returns the file path as the activity result. The left button
 * pauses and resumes recording. An Rx interval on the main thread advances `elapsedSeconds` once
 * per tick; stopping the timer only unsubscribes, so a resume continues from the count already
 * reached.
 */
package com.zallalor.androidlame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.brarara.common.resource.ResourceUtil;
import com.brarara.core.LabaActivity;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class Mp3AudioRecordActivity extends LabaActivity {

	private ImageView stateButton;
	private ImageView bottomLeftButton;
	private ImageView secondsOnesImage;
	private ImageView secondsTensImage;
	private ImageView minutesOnesImage;
	private ImageView minutesTensImage;
	private ImageView hoursOnesImage;
	private ImageView hoursTensImage;
	private Mp3Record recorder;
	private Subscription timerSubscription;
	/**
	 * Seconds shown so far. It is incremented after each display and never reset, so pauses do not
	 * lose time.
	 */
	private long elapsedSeconds;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_record);
		// Creates `recorder`, which the permission check below and both click handlers depend on.
		initRecordParams();

		stateButton = (ImageView) findViewById(R.id.normal_record_btn_state);
		bottomLeftButton = (ImageView) findViewById(R.id.normal_record_bottom_left);
		secondsOnesImage = (ImageView) findViewById(R.id.normal_record_iv_time_s0);
		secondsTensImage = (ImageView) findViewById(R.id.normal_record_iv_time_s1);
		minutesOnesImage = (ImageView) findViewById(R.id.normal_record_iv_time_m0);
		minutesTensImage = (ImageView) findViewById(R.id.normal_record_iv_time_m1);
		hoursOnesImage = (ImageView) findViewById(R.id.normal_record_iv_time_h0);
		hoursTensImage = (ImageView) findViewById(R.id.normal_record_iv_time_h1);


		View recordButton = findViewById(R.id.normal_record_bottom_middle);

		recordButton.setOnClickListener(view -> onStartStopClick(view));

		bottomLeftButton.setOnClickListener(view -> onPauseResumeClick(recordButton,view));

		// Permission is only requested here; each click handler rechecks it and does nothing while
		// it is missing.
		if (!recorder.hasPermission(this)) {
			recorder.requestRecordPermissionDialog(this);
		}

	}

	private void onStartStopClick(View view) {
		if (!recorder.hasPermission(this)) {
			return;
		}

		// A duration above 0 but below 5000 is ignored, so a recording cannot be finished too
		// soon. Above 5000, the press stops recording and finishes; a duration of 0 means nothing
		// has been recorded yet, so the press starts recording.
		if (recorder.getDuration() > 0 && recorder.getDuration() < 5000) {
			return;
		} else if (recorder.getDuration() > 0 && recorder.getDuration() > 5000) {
			try {
				recorder.stop();
				stopTimer();
				Intent intent = new Intent();
				// The caller receives the recorded file's path under the `"url"` extra.
				intent.putExtra("url", recorder.getAudioRecordParams().filePath);

				setResult(RESULT_OK,intent);
				finish();
			} catch (Mp3Record.Mp3RecordException e) {
				e.printStackTrace();
			}
		} else {
			try {
				recorder.start();
				startTimer();
				stateButton.setImageResource(R.drawable.normal_record_ic_start_end);
				bottomLeftButton.setImageResource(R.drawable.normal_record_ic_pause);
			} catch (Mp3Record.Mp3RecordException e) {
				e.printStackTrace();
			}
		}
	}

	final void onPauseResumeClick(View recordButton,View view) {
		if (!recorder.hasPermission(this)) {
			return;
		}

		try {
			if (recorder.isRunning()) {
				// Both buttons are disabled while the recorder changes state, so a second tap
				// cannot interleave with the pause or resume.
				view.setEnabled(false);
				recordButton.setEnabled(false);
				bottomLeftButton.setImageResource(R.drawable.normal_record_ic_resume_dis);
				recorder.pause();
				stopTimer();
				view.setEnabled(true);
				recordButton.setEnabled(true);

			} else {
				view.setEnabled(false);
				recordButton.setEnabled(false);
				bottomLeftButton.setImageResource(R.drawable.normal_record_ic_pause);
				recorder.restart();
				startTimer();
				view.setEnabled(true);
				recordButton.setEnabled(true);

			}
		} catch (Mp3Record.Mp3RecordException e) {
			// On a recorder error the clock is stopped so it does not keep counting without
			// recording.
			e.printStackTrace();
			stopTimer();
		}
	}

	private void stopTimer() {
		// Unsubscribing is what stops the tick stream; the check makes repeated calls harmless.
		if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
			timerSubscription.unsubscribe();
		}
	}

	private void startTimer() {
		// Each call replaces `timerSubscription`, so only the newest interval can be stopped
		// through it.
		timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
				// run first occurrence immediately
				.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> updateTimeDisplay(tick));
	}

	private void updateTimeDisplay(Long tick) {
		// The tick value is ignored and time comes from `elapsedSeconds`, displayed before it is
		// incremented, so the first tick shows 00:00:00. For example, 3725 s gives hour 1, minute
		// 62-60 = 2 and second 3725-3720 = 5, shown as 01:02:05.
		long elapsedMillis = elapsedSeconds * 1000;
		long second = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis));
		long minute = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
				- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedMillis));
		long hour = TimeUnit.MILLISECONDS.toHours(elapsedMillis);

		// Each digit picks a drawable named `normal_record_ic_n` plus the digit 0 to 9; the tens
		// digit is taken mod 10, so hours above 99 wrap.
		secondsOnesImage.setImageResource(getDrawableIdByName("normal_record_ic_n" + second % 10));
		secondsTensImage.setImageResource(getDrawableIdByName("normal_record_ic_n" + (second / 10) % 10));
		minutesOnesImage.setImageResource(getDrawableIdByName("normal_record_ic_n" + minute % 10));
		minutesTensImage.setImageResource(getDrawableIdByName("normal_record_ic_n" + (minute / 10) % 10));
		hoursOnesImage.setImageResource(getDrawableIdByName("normal_record_ic_n" + hour % 10));
		hoursTensImage.setImageResource(getDrawableIdByName("normal_record_ic_n" + (hour / 10) % 10));

		elapsedSeconds++;
	}

	private int getDrawableIdByName(String name) {
		return ResourceUtil.getDrawableId(this, name);
	}

	private void initRecordParams() {
		Mp3Record.AudioRecordParams recordParams = new Mp3Record.AudioRecordParams();

		final String inputFileName = getStringExtra("file");

		final String inputFilePath = getStringExtra("savePath");

		// File names are built as `wcs-` plus the given name, or a random UUID if none is given,
		// with `.mp3` added only when there is no extension. For example, `note` becomes
		// `wcs-note.mp3` and `a.wav` becomes `wcs-a.wav`.
		String recordFileName = StringUtils.isEmpty(inputFileName) ? UUID.randomUUID().toString() : inputFileName;
		recordFileName = "wcs-" + recordFileName;
		recordFileName = StringUtils.isEmpty(FilenameUtils.getExtension(recordFileName)) ? recordFileName + ".mp3" : recordFileName;
		String path = getStringExtra("path");
		// The directory comes from the `"path"` extra and is joined to the file name with the
		// platform separator.
		String destFile = path + File.separator + recordFileName;

		recordParams.filePath = destFile;
		recorder = new Mp3Record(recordParams);

		// Each missing audio setting defaults to 0.
		int sampleRate = getIntegerExtra("sampleRate", 0);
		int bitDepth = getIntegerExtra("bitDepth", 0);
		int channels = getIntegerExtra("channels", 0);
		int maxDuration = getIntegerExtra("maxDuration", 0);

		recordParams.sampleRate = sampleRate;
		recordParams.bitDepth = bitDepth;
		recordParams.channelCount = channels;
		recordParams.maxDuration = maxDuration;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up button goes through `onBackPressed`, so it gets the same confirmation
		// while recording; the call then also falls through to the superclass.
		case android.R.id.home: {
			onBackPressed();
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// The timer and the recorder are stopped so neither keeps running after the screen is
		// gone.
		stopTimer();
		try {
			recorder.stop();
		} catch (Mp3Record.Mp3RecordException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (recorder.isRunning()) {

			// While recording, leaving requires confirmation; cancelling the dialog keeps
			// recording.
			new AlertDialog.Builder(this).setMessage(R.string.msg_cancel_record_audio).setPositiveButton(R.string.msg_button_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						recorder.stop();
					} catch (Mp3Record.Mp3RecordException e) {
						e.printStackTrace();
					}
					// After stopping, `onBackPressed` is re-entered so the normal back handling in
					// the else branch runs if the recorder no longer reports running.
					Mp3AudioRecordActivity.this.onBackPressed();
				}
			}).setNegativeButton(R.string.msg_button_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();

		} else {
			super.onBackPressed();
		}

	}

}
