/*
 * Offers an upgrade from either the splash or the home activity and downloads the APK from a URL
 * passed in by the caller. Each constructor stores its activity in its own field, and later
 * branches test splashActivity first. The file is written into getApkDir(), which is the SD path
 * or the app cache dir. The response length is kept in contentLength so that installApk can
 * compare it with the file size. Only a complete file goes to the installer; otherwise a toast is
 * shown and the progress dialog closes.
 */
package com.brarara.wcs.customize.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.SplashActivity;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.SuperToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeVersionDialogInSplash extends AlertDialog.Builder
{

	private ProgressDialog progressDialog;
	private Activity activity;
	private String upgradeDesc;
	/**
	 * Set only by the splash constructor. When true, cancelling ends the splash screen instead of
	 * moving on to the next screen.
	 */
	private boolean forceUpgrade = false;
	/**
	 * Only one of these two fields is non-null, depending on which constructor ran.
	 */
	private SplashActivity splashActivity;
	private HomeActivity homeActivity;
	private String downloadPath;

	public UpgradeVersionDialogInSplash(HomeActivity context, String lastestVersion, String upgradeCDesc,
			String path)
	{
		super(context);
		this.homeActivity = context;
		this.activity = context;
		this.upgradeDesc = upgradeCDesc;
		this.downloadPath = path;
		initDialog();
	}

	public UpgradeVersionDialogInSplash(SplashActivity context, String lastestVersion, String upgradeCDesc,
			String path, boolean isFouceUpgrape)
	{
		super(context);
		this.splashActivity = context;
		this.activity = context;
		this.upgradeDesc = upgradeCDesc;
		this.forceUpgrade = isFouceUpgrape;
		this.downloadPath = path;
		initDialog();
	}

	private void initDialog()
	{
		if (splashActivity != null)
		{
			// The progress dialog is created here, up front, tied to whichever activity owns the
			// dialog.
			progressDialog = new ProgressDialog(splashActivity);
		}
		else if (homeActivity != null)
		{
			progressDialog = new ProgressDialog(homeActivity);
		}
		this.setTitle("检测到有新版本");
		this.setMessage(upgradeDesc + "\r\n现在升级?");
		this.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				progressDialog.setTitle("正在下载");
				progressDialog.setMessage("请稍候...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				// While the download runs, neither the back key nor an outside touch can dismiss
				// the progress dialog.
				progressDialog.setCancelable(false);
				new DownloadapkTask().execute();
			}
		});
		this.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// When called from the home activity, cancel only closes the dialog.
				if (splashActivity != null)
				{
					if (forceUpgrade)
					{
						splashActivity.finish();
					}
					else
					{
						splashActivity.gotoNextActivity();
					}
				}
			}
		});
		// The back key cannot dismiss the prompt, so the user must pick one of the two buttons.
		this.setCancelable(false);
	}

	private static final String apkFileName = "wcs.apk";

	/**
	 * Written on the background thread and read in installApk on the UI thread. It stays null if
	 * the request throws before a response arrives, which sends installApk to the error branch.
	 */
	private Long contentLength;

	private class DownloadapkTask extends AsyncTask<Void, Integer, Void>
	{

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			progressDialog.incrementProgressBy(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void ret)
		{
			installApk(ret);
			super.onPostExecute(ret);
		}

		protected void installApk(Void ret)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File apkFile = new File(getApkDir(), apkFileName);
			// The installer runs only if the file is at least as long as the reported length. A
			// reported 5000000 bytes with a 4200000-byte file fails the check. An unknown length
			// of -1 lets any existing file pass.
			if (apkFile.exists() && contentLength != null && apkFile.length() >= contentLength)
			{
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (splashActivity != null)
				{
					splashActivity.startActivity(intent);
					splashActivity.finish();
				}
				else if (homeActivity != null)
				{
					homeActivity.startActivity(intent);
					homeActivity.finish();
				}
			}
			else
			{
				// A partial file is deleted. Both branches show the same toast and dismiss the
				// progress dialog, and the activity stays open.
				if (apkFile.exists())
				{
					apkFile.delete();
					SuperToastUtil.showToast(activity,"下载出错，请检查网络后重试");
					progressDialog.dismiss();
				}
				else
				{
					SuperToastUtil.showToast(activity,"下载出错，请检查网络后重试");
					progressDialog.dismiss();
				}

			}

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			downloadApk(params);
			return null;
		}

		protected Void downloadApk(Void... params)
		{
			// A leftover file from an earlier attempt is removed, so the length check in
			// installApk sees only this download.
			File tempApkFile = new File(getApkDir(), apkFileName);
			if (tempApkFile.exists())
			{
				tempApkFile.delete();
			}
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(downloadPath);
			try
			{
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				contentLength = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = null;

				if (is != null)
				{
					fos = new FileOutputStream(tempApkFile);
					byte[] buffer = new byte[1024];
					int ch = 0;
					while ((ch = is.read(buffer)) != -1)
					{
						fos.write(buffer, 0, ch);
						progressDialog.setMax(contentLength.intValue());
						publishProgress(ch);
					}
					String sdPath = AndroidUtil.getSDPath();
					if (StringUtils.isEmpty(sdPath))
					{
						String[] cmdTemp = { "chmod", "705", sdPath };
						exec(cmdTemp);
						cmdTemp = new String[] { "chmod", "604", sdPath + "/" + apkFileName };
						exec(cmdTemp);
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
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;

		}
	}

	// Without an SD card the APK goes to the cache dir, which is made readable for the package installer
	private String getApkDir()
	{
		String sdPath = AndroidUtil.getSDPath();
		if (StringUtils.isEmpty(sdPath))
		{
			if (splashActivity != null)
			{
				sdPath = splashActivity.getCacheDir().getAbsolutePath();
			}
			else if (homeActivity != null)
			{
				sdPath = homeActivity.getCacheDir().getAbsolutePath();
			}

			// This runs on every call. The call in installApk comes after the download, so the
			// file mode is applied once the file exists.
			String[] cmdTemp = { "chmod", "705", sdPath };
			exec(cmdTemp);
			cmdTemp = new String[] { "chmod", "604", sdPath + "/" + apkFileName };
			exec(cmdTemp);
		}
		return sdPath;
	}

	/**
	 * Joins exactly three elements with spaces into one command string, which is split on
	 * whitespace again. A path that contains a space therefore breaks apart. The method waits for
	 * the process to exit, and its failures are only printed.
	 */
	public static void exec(String[] cmd)
	{
		try
		{
			Runtime.getRuntime().exec(cmd[0] + " " + cmd[1] + " " + cmd[2]).waitFor();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
