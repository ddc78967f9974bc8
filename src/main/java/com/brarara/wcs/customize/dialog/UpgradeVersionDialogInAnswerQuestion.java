/*
 * Asks the user to upgrade and, on confirm, downloads an APK in the background into external
 * storage, then hands it to the package installer. The confirm button builds a horizontal progress
 * dialog and starts DownloadapkTask. doInBackground reads the response in 1024-byte chunks and
 * publishes each chunk's size, so onProgressUpdate advances the bar on the UI thread. A failure
 * caught in the background sets downloadFailed, and onPostExecute reads it to choose between
 * closing the activity and launching the installer. Cancel simply closes the activity.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeVersionDialogInAnswerQuestion extends AlertDialog.Builder
{

	/**
	 * Created only when the confirm button is pressed; the task reads it from both threads, so it
	 * must exist before the task starts.
	 */
	private ProgressDialog progressDialog;
	private AnswerQuestionActivity activity;

	public UpgradeVersionDialogInAnswerQuestion(AnswerQuestionActivity context)
	{
		super(context);
		this.activity = context;
		initDialog();
	}

	private void initDialog()
	{
		this.setTitle("检测到有新版本");
		this.setMessage("您需要新版本才可以做这个差事哦~ \r\n现在升级?");
		this.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Built before execute() so that doInBackground and onProgressUpdate never see a
				// null dialog.
				progressDialog = new ProgressDialog(activity);
				progressDialog.setTitle("正在下载");
				progressDialog.setMessage("请稍候...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
				new DownloadapkTask().execute();
			}
		});
		this.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				activity.finish();
			}
		});
	}

	/**
	 * Shared by downloadApk and installApk, so the file that is written and the file handed to the
	 * installer are the same external-storage path.
	 */
	private static String apkFileName = "labawcs.apk";

	private class DownloadapkTask extends AsyncTask<Void, Integer, Void>
	{

		/**
		 * Written by a catch block on the background thread and read in onPostExecute, which
		 * AsyncTask runs on the UI thread after doInBackground returns.
		 */
		private boolean downloadFailed = false;

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// values[0] is the number of bytes in one chunk, so the bar counts bytes: reads of
			// 1024, 1024 and 300 raise it to 2348.
			progressDialog.incrementProgressBy(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void ret)
		{
			// On failure the installer is not launched; the progress dialog is closed and the
			// activity ends.
			if (downloadFailed)
			{
				progressDialog.cancel();
				activity.finish();
				super.onPostExecute(ret);
				return;
			}
			installApk(ret);
			super.onPostExecute(ret);
		}

		protected void installApk(Void ret)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkFileName)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			downloadApk(params);
			return null;
		}

		protected Void downloadApk(Void... params)
		{
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(activity.getString(R.string.apk_url));
			try
			{
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				// HttpEntity reports a negative length when the server sends none.
				Long contentLength = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = null;

				if (is != null)
				{
					File file = new File(Environment.getExternalStorageDirectory(), apkFileName);
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int ch = 0;
					while ((ch = is.read(buffer)) != -1)
					{
						fos.write(buffer, 0, ch);
						// The maximum is the total byte count, so the summed chunk sizes reach it
						// at the end: a 2048-byte file fills the bar after two 1024-byte reads.
						progressDialog.setMax(contentLength.intValue());
						publishProgress(ch);
					}
				}
				fos.flush();
				if (fos != null)
				{
					fos.close();
				}
				progressDialog.cancel();
			}
			catch (ClientProtocolException e)
			{
				downloadFailed = true;
				e.printStackTrace();
			}
			catch (IOException e)
			{
				downloadFailed = true;
				e.printStackTrace();
			}
			return null;

		}
	}
}
