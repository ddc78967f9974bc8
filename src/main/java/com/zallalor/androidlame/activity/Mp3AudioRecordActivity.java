/*
 * Runs the audio recording screen: recording itself is driven by broadcasts sent only to this
 * app's package ("audiostart", "AUDIOSTOP", "audiocancle"), while saved audio files are listed
 * with per-row playback. isBack is true while idle and false while a recording is running; onClick
 * and CounterReceiver flip it. A "counteraction" broadcast delivers the elapsed seconds, which
 * drive the hh:mm:ss digit images and enforce the optional minimum and maximum durations. When the
 * user leaves during a recording, through home, recents or the float menu item, the state is
 * handed to FloatService and the activity finishes with status 1; cancel and idle-back paths
 * report status 3. initAudio rebuilds the file list and one MediaPlayer per file on creation and
 * after each stop.
 */
package com.zallalor.androidlame.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarara.common.resource.ResourceUtil;
import com.brarara.core.LabaActivity;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.MediaException;
import com.zallalor.androidlame.AudioUtils;
import com.zallalor.androidlame.Mp3Record;
import com.zallalor.androidlame.R;
import com.zallalor.androidlame.permission.FloatWindowManager;
import com.zallalor.androidlame.service.FloatService;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Mp3AudioRecordActivity extends LabaActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		EasyPermissions.PermissionCallbacks {
	/**
	 * Created lazily by checkAudioPermission with 44.1 kHz, 16-bit, two-channel params and an
	 * empty path; in this class it is only used for the permission check and the permission
	 * dialog.
	 */
	private Mp3Record mMp3Record;

	private ImageView mRecordImageView;
	/**
	 * Digit images for the elapsed time: S0, M0 and H0 show the ones digit and S1, M1 and H1 the
	 * tens digit of seconds, minutes and hours, set by CounterReceiver.
	 */
	private ImageView mNormalRecordIvTimeS0, mNormalRecordIvTimeS1, mNormalRecordIvTimeM0,
			mNormalRecordIvTimeM1, mNormalRecordIvTimeH0, mNormalRecordIvTimeH1;
	private ListView listViewAudio;
	private String savePath;
	private String selectedAudioPath;
	/**
	 * Read from intent extras with -1 as the default; each limit check first requires the value to
	 * be above zero, so zero or a missing extra disables that limit.
	 */
	private int minDuration, maxDuration;
	/**
	 * True while idle, false while recording; the intent extra can start the screen in the
	 * recording state, and the icon and every branch in onClick, onBackPressed, openFloat and the
	 * home-key receiver depend on it.
	 */
	private boolean isBack = true;
	/**
	 * One player per listed file, in the same order as listData. getView looks players up by row
	 * position, so both lists must keep equal length and order.
	 */
	private List<MediaPlayer> mediaPlayers;
	private List<Map<String, Object>> listData;
	private CounterReceiver counterReceiver;

	/**
	 * Last elapsed value from the counter broadcast; it keeps that value after a stop, and 0 (no
	 * broadcast yet) makes the minimum-duration checks pass.
	 */
	private long counter;

	/**
	 * Returns false and posts the record-permission dialog to the UI thread when permission is
	 * missing, so onClick aborts the recording start.
	 */
	private boolean checkAudioPermission() {
		if (mMp3Record == null) {
			Mp3Record.AudioRecordParams audioRecordParams = new Mp3Record.AudioRecordParams();
			audioRecordParams.sampleRate = 44100;
			audioRecordParams.bitDepth = 16;
			audioRecordParams.channelCount = 2;
			audioRecordParams.filePath = "";

			mMp3Record = new Mp3Record(audioRecordParams);
		}
		boolean hasPermission = mMp3Record.hasPermission(Mp3AudioRecordActivity.this);

		if (!hasPermission) {
			runOnUiThread(() -> showRecordPermissionDialog());
			return false;
		}

		return true;
	}

	private int getDrawableId(String imgName) {
		return ResourceUtil.getDrawableId(Mp3AudioRecordActivity.this, imgName);
	}

	/**
	 * Lists the chosen folder's audio newest first, prepares one player per file only to read its
	 * duration, then assigns new mediaPlayers and listData lists and a new adapter. The folder is
	 * selectedAudioPath when given, otherwise the MediaService audio directory for savePath.
	 */
	private void initAudio() {
		// Fallback for calls where savePath was not yet read from the intent; onCreate normally
		// sets it first.
		if (savePath == null) {
			savePath = getIntent().getStringExtra("savePath");
		}
		File audioFilesDir = MediaService.getInstance().getAudioFilesDir(savePath);
		File file = selectedAudioPath != null ? new File(selectedAudioPath) : audioFilesDir;
		String absolutePath = file.getAbsolutePath();
		ArrayList<String> audios = searchAudioPathFromAbsolutePath(absolutePath);
		mediaPlayers = new ArrayList<>();
		String[] createTimes = new String[audios.size()];
		String[] filePaths = new String[audios.size()];
		String[] durations = new String[audios.size()];
		for (int i = 0; i < audios.size(); i++) {
			String audioPath = audios.get(i);
			filePaths[i] = audioPath;
			createTimes[i] = AudioUtils.formatLastModified(filePaths[i]);
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(filePaths[i]);
				mediaPlayer.prepare();
				durations[i] = AudioUtils.showTime(mediaPlayer.getDuration());
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayers.add(mediaPlayer);
		}
		listData = new ArrayList<>();
		// The outer loop runs once (j is only 0), so each file contributes exactly one row.
		for (int j = 0; j < 1; j++) {
			for (int i = 0; i < createTimes.length; i++) {
				Map<String, Object> map = new HashMap<>();
				map.put("createTime", createTimes[i]);
				map.put("filePath", filePaths[i]);
				map.put("duration", durations[i]);
				listData.add(map);
			}
		}

		// Only createTime and duration are bound through the mapping; play button, seek bar and
		// trumpet icon are wired per row in getView.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData, R.layout.audio_item,
				new String[] { "createTime", "duration" },
				new int[] { R.id.audio_create_time, R.id.max_progress }) {

			@SuppressLint("SetTextI18n")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Indexed by position, so it relies on the mediaPlayers and listData alignment
				// built above.
				MediaPlayer mediaPlayer = mediaPlayers.get(position);
				View view = super.getView(position, convertView, parent);
				ImageView playImage = view.findViewById(R.id.audio_play);
				SeekBar seekBar = view.findViewById(R.id.audio_seekbar);
				// The tag records which player owns this seek bar; recycled rows get a new tag,
				// and the polling thread and completion listeners compare identity with it so an
				// old player stops updating a reused row.
				seekBar.setTag(mediaPlayer);
				TextView player_info = view.findViewById(R.id.current_progress);
				ImageView trumpetImg = view.findViewById(R.id.audio_trumpet);
				// Three cases: playing pauses; a paused player (position above 0) resumes without
				// resetting the bar maximum; a player at position 0 starts fresh and sets the
				// maximum to its duration.
				playImage.setOnClickListener(view1 -> {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playImage.setImageResource(R.drawable.normal_record_ic_resume_dis);
						trumpetImg.setImageResource(R.drawable.record_trumpet);
					} else if (mediaPlayer.getCurrentPosition() > 0) {
						mediaPlayer.start();
						playImage.setImageResource(R.drawable.normal_record_ic_pause);
						// Each start launches a new polling thread; it ends on its own once the
						// player stops playing or the seek bar is re-tagged.
						new Thread(new SeekBarThread(seekBar, mediaPlayer)).start();
						// Setting the listener replaces any earlier one for this player; on
						// completion the row's icon, bar and time text return to their start
						// values.
						mediaPlayer.setOnCompletionListener(mediaPlayer1 -> {
							if (seekBar.getTag() != mediaPlayer) {
								return;
							}
							playImage.setImageResource(R.drawable.normal_record_ic_resume_dis);
							seekBar.setProgress(0);
							player_info.setText("00:00");
						});
					} else {
						mediaPlayer.start();
						playImage.setImageResource(R.drawable.normal_record_ic_pause);
						seekBar.setMax(mediaPlayer.getDuration());
						new Thread(new SeekBarThread(seekBar, mediaPlayer)).start();
						mediaPlayer.setOnCompletionListener(mediaPlayer1 -> {
							if (seekBar.getTag() != mediaPlayer) {
								return;
							}
							playImage.setImageResource(R.drawable.normal_record_ic_resume_dis);
							seekBar.setProgress(0);
							player_info.setText("00:00");
						});
					}
				});
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar changedSeekBar, int progress, boolean fromUser) {
						// Drags by the user seek the player; other changes come from setProgress
						// calls such as the polling thread's, and only refresh the time text and
						// trumpet frame.
						if (fromUser) {
							seekBar.setMax(mediaPlayer.getDuration());
							mediaPlayer.seekTo(progress);
							player_info.setText(AudioUtils.showTime(mediaPlayer.getCurrentPosition()));
						} else {
							player_info.setText(AudioUtils.showTime(mediaPlayer.getCurrentPosition()));
							// cycle the trumpet animation frame once per second of playback
							if (mediaPlayer.getCurrentPosition() / 1000 % 3 == 1) {
								// Example: at 4500 ms, 4 % 3 = 1 selects record_trumpet; at 5000
								// ms record_trumpet_1; at 6000 ms record_trumpet_2.
								trumpetImg.setImageResource(R.drawable.record_trumpet);
							} else if (mediaPlayer.getCurrentPosition() / 1000 % 3 == 2) {
								trumpetImg.setImageResource(R.drawable.record_trumpet_1);
							} else if (mediaPlayer.getCurrentPosition() / 1000 % 3 == 0) {
								trumpetImg.setImageResource(R.drawable.record_trumpet_2);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				return view;
			}
		};
		listViewAudio.setAdapter(simpleAdapter);
	}

	/**
	 * Reached from the float menu item: when idle it asks to confirm and then cancels and goes
	 * back; while recording it tries to move the recording into the floating window.
	 */
	private void openFloat() {
		if (isBack) {
			new AlertDialog.Builder(Mp3AudioRecordActivity.this).setMessage(R.string.msg_no_record)
					.setPositiveButton(R.string.msg_button_confirm,
							(dialog, which) -> cancelRecordingAndGoBack(dialog, which))
					.setNegativeButton(R.string.msg_button_cancel, null).show();
		} else {
			askForPermission();
		}
	}

	private void showRecordPermissionDialog() {
		mMp3Record.requestRecordPermissionDialog(this);
	}

	/**
	 * EasyPermissions calls this again once every permission for request 123 is granted; when all
	 * are already held it does nothing. The code must match the one passed to requestPermissions.
	 */
	@AfterPermissionGranted(123)
	private void requirePermissions() {
		String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO };
		if (!EasyPermissions.hasPermissions(Mp3AudioRecordActivity.this, perms)) {
			EasyPermissions.requestPermissions(Mp3AudioRecordActivity.this, "获取相应权限", 123, perms);
		}
	}

	/**
	 * Lists mp3, m4a and amr files directly in the folder, without subfolders, sorted newest
	 * first. The comparator returns only the sign of the long difference, avoiding truncation to
	 * int; for example, file1 newer gives diff > 0, so -1 puts file1 first.
	 */
	private ArrayList<String> searchAudioPathFromAbsolutePath(String path) {
		List<File> audioFiles = new ArrayList<>(
				FileUtils.listFiles(new File(path), new String[] { "mp3", "m4a", "amr" }, false));
		Collections.sort(audioFiles, (file1, file2) -> {
			long diff = file1.lastModified() - file2.lastModified();
			if (diff > 0) {
				return -1;
			} else if (diff == 0) {
				return 0;
			} else {
				return 1;
			}
		});

		ArrayList<String> audios = new ArrayList<>();
		for (File file : audioFiles) {
			audios.add(file.getAbsolutePath());
		}
		return audios;
	}

	/**
	 * Only sets the result; callers finish themselves. Status 1 marks a hand-off to the floating
	 * window, 3 a cancel or an idle back.
	 */
	private void setResultAndFinish(int status) {
		Intent intent = new Intent();
		intent.putExtra("isStatus", status);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Created on the first onResume; showFloatingWindow relies on onResume having run before it is
	 * called.
	 */
	private Intent service;

	/**
	 * Passes the recording state and limits to FloatService and starts it on the application
	 * context, so the service outlives this activity, which finishes right after.
	 */
	private void showFloatingWindow() {
		service.putExtra("isBack", isBack);
		service.putExtra("savePath", savePath);
		service.putExtra("minDuration", minDuration);
		service.putExtra("maxDuration", maxDuration);
		getApplicationContext().startService(service);
		setResultAndFinish(1);
		Mp3AudioRecordActivity.this.finish();
		return;
	}

	/**
	 * Confirmed from the back dialog during recording: the cancel broadcast is limited to this
	 * package by setPackage, then the screen finishes with status 3.
	 */
	private void cancelRecordingAndFinish(DialogInterface dialog, int which) {
		Intent webViewBroadCast = new Intent();
		webViewBroadCast.setAction("audiocancle");
		webViewBroadCast.setPackage(getPackageName());
		sendBroadcast(webViewBroadCast);
		setResultAndFinish(3);
		Mp3AudioRecordActivity.this.finish();
	}

	private void dismissAndRequestPermissions(DialogInterface dialog, int which) {
		dialog.dismiss();
		requirePermissions();
	}

	/**
	 * Only reached from openFloat while idle; onBackPressed then takes the idle branch, setting
	 * status 3 and finishing.
	 */
	private void cancelRecordingAndGoBack(DialogInterface dialog, int which) {
		Intent key = new Intent();
		key.setAction("audiocancle");
		key.setPackage(getPackageName());
		key.putExtra("savePath", savePath);
		sendBroadcast(key);
		onBackPressed();
	}

	// Moves an ongoing recording into the floating window when the user leaves via home/recents,
	// otherwise pauses any playback.
	private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Key and values of the reason extra that accompanies ACTION_CLOSE_SYSTEM_DIALOGS.
		public final String reasonKey = "reason";
		public final String homeKeyReason = "homekey";
		public final String recentAppsReason = "recentapps";
		public final String fsGestureReason = "fs_gesture";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Toast.makeText(Mp3AudioRecordActivity.this, intent.getStringExtra(reasonKey), Toast.LENGTH_SHORT).show();
			if (action == null) {
				return;
			}
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason == null) {
					return;
				}
				if (reason.equals(homeKeyReason) || reason.equals(recentAppsReason)
						|| reason.equals(fsGestureReason)) {
					// While recording, leaving moves the recording to the floating window when
					// overlay permission is held, otherwise it shows a toast; while idle, it
					// pauses any playing list item.
					if (!isBack) {
						if (FloatWindowManager.getInstance().checkPermission(Mp3AudioRecordActivity.this)) {
							showFloatingWindow();
						} else {
							Toast.makeText(Mp3AudioRecordActivity.this, "请开启悬浮窗权限", Toast.LENGTH_LONG).show();
						}
					} else {
						for (int i = 0; i < mediaPlayers.size(); i++) {
							if (mediaPlayers.get(i).isPlaying()) {
								mediaPlayers.get(i).pause();
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: isBack must be read before choosing the record icon, and savePath, the
		// duration limits and selectedAudioPath must be set before initAudio uses them.
		setContentView(R.layout.activity_normal_record);
		requirePermissions();
		isBack = getIntent().getBooleanExtra("isBack", isBack);
		mRecordImageView = (ImageView) findViewById(R.id.normal_record_btn_state);
		mRecordImageView.setImageResource(isBack ? R.drawable.recorde_start : R.drawable.recorde_stop);
		mNormalRecordIvTimeS0 = findViewById(R.id.normal_record_iv_time_s0);
		mNormalRecordIvTimeS1 = findViewById(R.id.normal_record_iv_time_s1);
		mNormalRecordIvTimeM0 = findViewById(R.id.normal_record_iv_time_m0);
		mNormalRecordIvTimeM1 = findViewById(R.id.normal_record_iv_time_m1);
		mNormalRecordIvTimeH0 = findViewById(R.id.normal_record_iv_time_h0);
		mNormalRecordIvTimeH1 = findViewById(R.id.normal_record_iv_time_h1);
		listViewAudio = findViewById(R.id.listview_item_audio);
		listViewAudio.setOnItemClickListener(this);
		listViewAudio.setOnScrollListener(this);
		counterReceiver = new CounterReceiver();
		IntentFilter counterFilter = new IntentFilter();
		counterFilter.addAction("counteraction");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// within the app can deliver counter values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(counterReceiver, counterFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(counterReceiver, counterFilter);
		}
		View mRecordBtnView = findViewById(R.id.normal_record_bottom_middle);
		View mRecordFloatView = findViewById(R.id.floatButton);
		mRecordFloatView.setOnClickListener(this);
		mRecordBtnView.setOnClickListener(this);
		savePath = getIntent().getStringExtra("savePath");
		minDuration = getIntent().getIntExtra("minDuration", -1);
		maxDuration = getIntent().getIntExtra("maxDuration", -1);
		selectedAudioPath = getIntent().getStringExtra("selectedAudioFolderPath");
		TextView txt_recordTips = findViewById(R.id.txt_recordTips);
		String recordingTips = getIntent().getStringExtra("recordingTips");
		txt_recordTips.setText(StringUtils.isNotEmpty(recordingTips) ? Html.fromHtml(recordingTips) : "");
		initAudio();

		// Registered after initAudio, because its idle branch iterates mediaPlayers.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.floatbutton, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Unregisters both receivers and stops and releases every list player.
	 */
	@Override
	public void onDestroy() {
		// Unregister failures are logged so the player cleanup below still runs.
		try {
			unregisterReceiver(mHomeKeyEventReceiver);
			unregisterReceiver(counterReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mediaPlayers.size(); i++) {
			mediaPlayers.get(i).stop();
			mediaPlayers.get(i).release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_float) {
			openFloat();
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Compared with requestCode in onActivityResult to spot the result of the overlay permission
	 * request.
	 */
	public int OVERLAY_PERMISSION_REQ_CODE = 1;

	/**
	 * Switches to the floating window only when the manager call returns true; otherwise
	 * onActivityResult with OVERLAY_PERMISSION_REQ_CODE can still trigger it.
	 */
	public void askForPermission() {
		if (FloatWindowManager.getInstance().applyOrShowFloatWindow(Mp3AudioRecordActivity.this)) {
			showFloatingWindow();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			if (FloatWindowManager.getInstance().checkPermission(this)) {
				Toast.makeText(Mp3AudioRecordActivity.this, R.string.msg_float_success, Toast.LENGTH_SHORT).show();
				showFloatingWindow();
			} else {
				Toast.makeText(Mp3AudioRecordActivity.this, R.string.msg_float_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!isBack) {
			if (counter > 0 && minDuration > 0 && counter < minDuration) {
				Toast.makeText(this, "当前录音时长不能低于" + AudioUtils.showTimeInWords(minDuration), Toast.LENGTH_LONG).show();
			} else {
				new AlertDialog.Builder(this).setMessage(R.string.msg_cancel_record_audio)
						.setPositiveButton(R.string.msg_button_confirm,
								(dialog, which) -> cancelRecordingAndFinish(dialog, which))
						.setNegativeButton(R.string.msg_button_cancel, (dialog, which) -> {
						}).show();
			}
		} else {
			setResultAndFinish(3);
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.normal_record_bottom_middle) {
			if (isBack) {
				if (!checkAudioPermission()) {
					return;
				}
				// Stopped MediaPlayers must be prepared again before they can start; initAudio
				// replaces them with fresh ones after the recording stops.
				for (int i = 0; i < mediaPlayers.size(); i++) {
					mediaPlayers.get(i).stop();
				}
				Intent keys = new Intent();
				keys.putExtra("savePath", savePath);
				keys.putExtra("minDuration", minDuration);
				keys.putExtra("maxDuration", maxDuration);
				keys.setAction("audiostart");
				keys.setPackage(getPackageName());
				sendBroadcast(keys);
				mRecordImageView.setImageResource(R.drawable.recorde_stop);
				isBack = false;
			} else {
				if (counter > 0 && minDuration > 0 && counter < minDuration) {
					Toast.makeText(this, "当前录音时长不能低于" + AudioUtils.showTimeInWords(minDuration), Toast.LENGTH_LONG).show();
				} else {
					Intent key = new Intent();
					key.setAction("AUDIOSTOP");
					key.setPackage(getPackageName());
					key.putExtra("savePath", savePath);
					key.putExtra("minDuration", minDuration);
					key.putExtra("maxDuration", maxDuration);
					sendBroadcast(key);
					mRecordImageView.setImageResource(R.drawable.recorde_start);
					initAudio();
					isBack = true;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Polls the player every 100 ms and copies its position into the seek bar; the loop ends when
	 * playback stops or the bar is tagged with another player.
	 */
	public static class SeekBarThread implements Runnable {
		private final SeekBar seekBar;
		private final MediaPlayer player;

		public SeekBarThread(SeekBar seekBar, MediaPlayer player) {
			this.seekBar = seekBar;
			this.player = player;
		}

		@Override
		public void run() {
			try {
				while (player.isPlaying() && seekBar.getTag() == player) {
					seekBar.setProgress(player.getCurrentPosition());
					try {
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalStateException e) {
				// The player was released while this loop was still polling it.
			}
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).setTitle(R.string.confirmation)
					.setRationale(R.string.msg_grant_permission).build().show();
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.confirmation).setMessage(R.string.msg_grant_permission)
					.setNegativeButton(R.string.userinfo_exit, (dialog, which) -> dialog.dismiss())
					.setPositiveButton(R.string.setting,
							(dialog, which) -> dismissAndRequestPermissions(dialog, which))
					.setCancelable(false).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (service != null) {
			CrashReport.postCatchedException(new MediaException("onResume    "));
			stopService(service);
		} else {
			service = new Intent(this, FloatService.class);
		}
		getApplicationContext().stopService(service);
	}

	/**
	 * Receives the elapsed count (default 0). Above maxDuration it stops the recording just like a
	 * manual stop; for example, with maxDuration 60, a counter of 61 stops it and 60 is still
	 * displayed, since the test is strict.
	 */
	public class CounterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			counter = intent.getLongExtra("counter", 0);
			if (counter > 0 && maxDuration > 0 && counter > maxDuration) {
				// maximum duration reached: stop recording by re-sending the received intent
				intent.setAction("AUDIOSTOP");
				intent.setPackage(getPackageName());
				intent.putExtra("savePath", savePath);
				intent.putExtra("minDuration", minDuration);
				intent.putExtra("maxDuration", maxDuration);
				sendBroadcast(intent);
				mRecordImageView.setImageResource(R.drawable.recorde_start);
				initAudio();
				isBack = true;
			} else {
				// counter is in seconds; show it as hh:mm:ss digit images
				long total = counter * 1000;
				long second = TimeUnit.MILLISECONDS.toSeconds(total)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(total));
				long minute = TimeUnit.MILLISECONDS.toMinutes(total)
						- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(total));
				long hour = TimeUnit.MILLISECONDS.toHours(total);
				mNormalRecordIvTimeS0.setImageResource(getDrawableId("normal_record_ic_n" + second % 10));
				mNormalRecordIvTimeS1.setImageResource(getDrawableId("normal_record_ic_n" + (second / 10) % 10));
				mNormalRecordIvTimeM0.setImageResource(getDrawableId("normal_record_ic_n" + minute % 10));
				mNormalRecordIvTimeM1.setImageResource(getDrawableId("normal_record_ic_n" + (minute / 10) % 10));
				mNormalRecordIvTimeH0.setImageResource(getDrawableId("normal_record_ic_n" + hour % 10));
				mNormalRecordIvTimeH1.setImageResource(getDrawableId("normal_record_ic_n" + (hour / 10) % 10));
			}
		}
	}
}
