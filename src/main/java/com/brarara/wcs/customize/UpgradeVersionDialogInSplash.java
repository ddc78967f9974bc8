/*
 * Builds an upgrade prompt over an activity. Accepting starts an AsyncTask that streams the APK
 * from downloadUrl into a download directory and reports progress in a ProgressDialog, or in an
 * ongoing notification once the user picks background download. Declining finishes the activity on
 * a forced upgrade, or moves a BaseSplashActivity on to its next page. The dialog, task,
 * notification and cancel receiver share totalLength, downloadedLength, lastPercent and the
 * runInBackground flag. The one task instance is started only by the positive button. Because an
 * AsyncTask executes once, the download can run only once per dialog.
 */
package com.brarara.wcs.customize;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.BaseSplashActivity;
import com.brarara.wcs.util.system.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeVersionDialogInSplash extends AlertDialog.Builder {
	/**
	 * Id under which the download notification is posted, updated and cancelled.
	 */
	public static final int NOTIFICATION_ID = 0;

	/**
	 * When true, the progress dialog offers no background option, and declining finishes the
	 * activity.
	 */
	private boolean forceUpgrade = false;

	/**
	 * Byte count from the response's Content-Length, set just before the read loop; updateProgress
	 * divides by it.
	 */
	private Long totalLength = 0L;
	/**
	 * Running byte total, grown on the UI thread by each chunk size that downloadFile publishes.
	 */
	private Long downloadedLength = 0L;

	private Activity activity;

	private String downloadUrl;
	
	private String description;

	private Notification notification;

	private int progressPercent = 0;

	private final int notifyId = 11;

	/**
	 * Set once the user picks background download; from then on progress goes to the notification
	 * instead of the dialog.
	 */
	private boolean runInBackground = false;

	private NotificationManager notificationManager;

	private ProgressDialog progressDialog;

	private DownloadapkTask downloadTask;
	
	/**
	 * Broadcast action sent by the notification's cancel icon and matched by cancelReceiver.
	 */
	private String cancelAction = "action_cancel_download_apk";

	/**
	 * Fields are assigned before setupDialog because its listeners read activity, description and
	 * forceUpgrade. The button and the receiver share the task created here.
	 */
	public UpgradeVersionDialogInSplash(Activity activity, String upgradeCDesc, String strDownloadUrl, boolean isFouceUpgrape) {
		super(activity);
		this.activity = activity;
		this.description = upgradeCDesc;
		this.forceUpgrade = isFouceUpgrape;
		this.downloadUrl = strDownloadUrl;
		setupDialog();

		downloadTask = new DownloadapkTask();
	}

	private void setupDialog() {
		if (activity != null) {
			progressDialog = new ProgressDialog(activity);
		}
		setTitle("检测到有新版本");
		setMessage(description+"\r\n现在升级?");

		setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.setTitle("正在下载");
				progressDialog.setMessage("请稍候...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				// Only an optional upgrade gets the neutral button that hides the dialog and
				// continues in a notification.
				if (!forceUpgrade) {
					progressDialog.setButton3("后台下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showDownloadNotification();
							runInBackground = true;
							// Marks a download as running in shared preferences; the finish
							// handler or the cancel broadcast clears it.
							SharedPrefsUtils.setBooleanPreference(getContext(), "isDownloadApk", true);
						}
					});
				}
				progressDialog.show();
				downloadTask.execute();
			}
		});

		setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (activity != null) {
					// Refusing a forced upgrade closes the activity; otherwise a splash screen
					// continues as if no update existed.
					if (forceUpgrade)
						activity.finish();
					else if (activity instanceof BaseSplashActivity) {
						BaseSplashActivity splashActivity = (BaseSplashActivity) activity;
						splashActivity.goToNextPage();
					}
				}
			}
		});
		setCancelable(false);
	}

	/**
	 * Shows megabytes with two decimals, so 3.5 and 10 become 3.50M/10.00M.
	 * setProgressNumberFormat needs API 11, hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateProgressText(double curProgressVal, double totalVal) {
		progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", curProgressVal, totalVal));
	}
	
	/**
	 * Fixed once per class load and shared by all instances: the current minute (0 to 59) before
	 * the suffix, so minute 7 gives 7wcs.apk.
	 */
	private static final String apkFileName=new Date().getMinutes()+"wcs.apk";
	
	/**
	 * Falls back to the activity's cache directory when FileUtil reports no SD path. It then runs
	 * chmod 705 on the directory and 604 on the APK, so other users can enter the directory and
	 * read the file.
	 */
	private String getDownloadDir() {
		String sdPath=FileUtil.getSdPath();
		if (StringUtils.isEmpty(sdPath)) {
			if (activity != null) {
				sdPath = activity.getCacheDir().getAbsolutePath();
			}
			String[] chmodDirArgs={"chmod","705",sdPath};
			exec(chmodDirArgs);
			String[] chmodApkArgs={"chmod","604",sdPath+"/"+apkFileName};
			exec(chmodApkArgs);
		}
		return sdPath;
	}
	/**
	 * Joins exactly the first three arguments with spaces and waits for the process to end;
	 * exceptions are only printed.
	 */
	public static void exec(String[] args) {
		try {
			String command=args[0]+" "+args[1]+" "+args[2];
			Process process=Runtime.getRuntime().exec(command);
			process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads on a worker thread and publishes each chunk's byte count, which onProgressUpdate
	 * applies on the UI thread.
	 */
	private class DownloadapkTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Set by downloadFile when the request or the stream throws, so onDownloadFinished skips
		 * installing.
		 */
		private boolean downloadFailed = false;

		@Override
		protected Void doInBackground(Void... params) {
			return downloadFile(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onDownloadFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		protected void updateProgress(Integer... values) {
			downloadedLength += values[0];
			if (runInBackground) {
				progressPercent = (int) ((float) downloadedLength / totalLength * 100);
				// Throttles notification refreshes: one fires only when the real percent exceeds
				// lastPercent+1, shows lastPercent, then adds 2. With a real 30 and lastPercent 0,
				// it shows 0% and lastPercent becomes 2, so the display climbs 2 points per chunk.
				if (progressPercent > lastPercent + 1) {
					progressPercent = lastPercent;
					lastPercent += 2;
					RemoteViews contentview = notification.contentView;
					contentview.setTextViewText(R.id.tv_progress, progressPercent + "%");
					contentview.setProgressBar(R.id.progressbar, 100, progressPercent, false);
					notificationManager.notify(NOTIFICATION_ID, notification);
				}
				// At full length the notification becomes auto-cancelling and points at
				// MainActivity with a completed extra; it is then cancelled and the installer
				// launched.
				if (downloadedLength == totalLength) {
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = null;
					Intent intent = new Intent(getContext(), MainActivity.class);
					intent.putExtra("completed", "yes");
					PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(getContext(), "下载完成", "文件已下载完毕", contentIntent);
					notificationManager.cancel(NOTIFICATION_ID);
					installApk();
				}
			} else {
				progressDialog.setProgress(downloadedLength.intValue());
				// Bytes are first divided to whole kilobytes, then to fractional megabytes:
				// 5,767,168 bytes gives 5632 KB, then 5.5 MB.
				double totalSize = totalLength / 1024 / 1024d;
				double currentSize = downloadedLength / 1024 / 1024d;
				updateProgressText(currentSize, totalSize);
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Runs after downloadFile returns. Background mode clears the preference flag and removes
		 * the notification; a failure only closes the dialog; otherwise the installer starts.
		 */
		protected void onDownloadFinished(Void result) {
			if(runInBackground){
				SharedPrefsUtils.setBooleanPreference(getContext(), "isDownloadApk", false);
				notificationManager.cancel(NOTIFICATION_ID);
			}
			if (downloadFailed) {
				progressDialog.dismiss();
				super.onPostExecute(result);
				return;
			}
			installApk();
			super.onPostExecute(result);
		}

		private void installApk() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Targets the same directory and file name the download wrote. NEW_TASK lets the
			// installer start as a separate task.
			intent.setDataAndType(Uri.fromFile(new File(getDownloadDir(), apkFileName)), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (activity != null) {
				activity.startActivity(intent);
				activity.finish();
			}
		}

		/**
		 * Issues a GET and installs directly when a file already holds exactly Content-Length
		 * bytes. Otherwise it streams 1 MiB buffers to the file until end of stream or
		 * cancellation.
		 */
		protected Void downloadFile(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(downloadUrl);
			try {
				HttpResponse response = client.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();
				Long length = httpEntity.getContentLength();

				InputStream is = httpEntity.getContent();
				FileOutputStream fileOutputStream = null;
				if (is != null) {
					File apkFile = new File(getDownloadDir(), apkFileName);
					// An earlier file with the same name and matching length counts as complete: a
					// 10,485,760-byte file with Content-Length 10485760 goes straight to
					// installApk.
					if(apkFile != null && apkFile.length() == length){
						installApk();
						return null ;
					}
					fileOutputStream = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024 * 1024];
					int ch = -1;
					// The dialog counts in bytes, matching the running total that updateProgress
					// passes to setProgress.
					progressDialog.setMax(length.intValue());
					totalLength = length;
					// isCancelled is checked once per chunk, so a cancel broadcast stops the
					// writing after the current read.
					while ((ch = is.read(buf)) != -1 && !this.isCancelled()) {
						fileOutputStream.write(buf, 0, ch);
						publishProgress(ch);
					}

					String sdPath=FileUtil.getSdPath();
					if (StringUtils.isEmpty(sdPath)) {
						String[] chmodDirArgs={"chmod","705",sdPath};
						exec(chmodDirArgs);
						String[] chmodApkArgs={"chmod","604",sdPath+"/"+apkFileName};
						exec(chmodApkArgs);
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				// The dialog closes once the stream is written; onPostExecute then decides whether
				// to install.
				progressDialog.cancel();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				downloadFailed = true;
			} catch (IOException e) {
				e.printStackTrace();
				downloadFailed = true;
			}
			return null;
		}
	}

	/**
	 * Posts an ongoing notification with a custom layout. Its delete icon broadcasts cancelAction
	 * and its body opens MainActivity. The method also registers cancelReceiver on the activity.
	 */
	private void showDownloadNotification() {
		int icon = R.drawable.app_ic;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis(); // 产生通知时间
		notification = new Notification(icon, tickerText, when);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(cancelAction);
		activity.registerReceiver(cancelReceiver, filter );
		
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// 自定义View
		RemoteViews contentView = new RemoteViews(activity.getPackageName(), R.layout.download_notification_layout);
		contentView.setTextColor(R.id.name, Color.WHITE);
		contentView.setTextViewText(R.id.name, "微差事.apk 正在下载...");
		notification.contentView = contentView;
//定义按钮事件  
		Intent btnCancelIntent = new Intent(cancelAction);//取消下载   
		PendingIntent pendButtonIntent = PendingIntent.getBroadcast(activity, 0, btnCancelIntent, 0);  
		contentView.setOnClickPendingIntent(R.id.ivDelete,pendButtonIntent);
		// 定义notification的show
		Intent intent = new Intent(activity, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Last percentage shown in the notification; updateProgress adds 2 to it on each refresh.
	 */
	int lastPercent = 0;
	
	/**
	 * When the cancel icon's broadcast arrives, cancels the task with interruption, removes the
	 * notification and clears the preference flag.
	 */
	BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
	
	
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(cancelAction)){
				downloadTask.cancel(true);
				notificationManager.cancel(NOTIFICATION_ID);
				SharedPrefsUtils.setBooleanPreference(getContext(), "isDownloadApk", false);
			}
		}
	};

}
