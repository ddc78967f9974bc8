/*
 * Offers an app update. On confirm it shows a horizontal progress dialog and runs a background
 * task that downloads the package from a URL held in resources into a fixed file on external
 * storage. It then starts the system installer on that file and finishes the activity. Declining
 * also finishes the activity. The progress dialog field is shared between the click handler and
 * the task, and a failure flag set during the download decides whether the final step installs or
 * only dismisses the dialog.
 */
package com.brarara.wcs.common.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;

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

/**
 * 新版本提示 Dialog：确认后下载 apk 并安装，取消则关闭当前页面
 */
public class UpgradeVersionDialogInAnswerQuestion extends AlertDialog.Builder {
    /**
     * The same name is used when writing the download and when building the install URI, so the
     * two stay in step through this one field.
     */
    private static String apkFileName = "labawcs.apk";
    /**
     * Created on each confirm click and then used by the download task; it is null until the user
     * confirms.
     */
    private ProgressDialog progressDialog;

    private OldTaskWorkingActivity activity;

    public UpgradeVersionDialogInAnswerQuestion(OldTaskWorkingActivity activity) {
        super(activity);
        this.activity = activity;
        this.setupDialog();
    }

    private void setupDialog() {
        this.setTitle(this.getContext().getResources().getString(R.string.msg_new));
        this.setMessage(this.getContext().getResources().getString(R.string.msg_new_upload));
        this.setPositiveButton(this.getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(UpgradeVersionDialogInAnswerQuestion.this.getContext().getResources().getString(R.string.msg_download));
                progressDialog.setMessage(UpgradeVersionDialogInAnswerQuestion.this.getContext().getResources().getString(R.string.msg_downloading));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                // The progress dialog is assigned before execute(), so the task finds it set when
                // it starts.
                new DownloadapkTask().execute();
            }
        });
        this.setNegativeButton(this.getContext().getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Declining the update closes the whole page, not just the dialog.
                activity.finish();
            }
        });
    }

    private class DownloadapkTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set on the background thread when the request or the file write throws, and read in
         * onPostExecute, which AsyncTask runs after doInBackground returns.
         */
        private boolean downloadFailed;

        @Override
        protected Void doInBackground(Void... params) {
            return this.downloadApk(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (downloadFailed) {
                progressDialog.dismiss();
                return;
            }
            // result is always null here, because downloadApk returns null on every path.
            this.installApk(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            this.updateProgress(values);
        }

        protected void updateProgress(Integer... values) {
            // Each update carries the byte count of one chunk, so the bar adds up the bytes read;
            // for example, chunks of 1024, 1024 and 300 bring it to 2348.
            progressDialog.incrementProgressBy(values[0]);
            super.onProgressUpdate(values);
        }

        protected void installApk(Void result) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Points the viewer at the file just written, with the Android package MIME type so
            // that the system installer handles it.
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkFileName)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // The page closes right after the installer is launched.
            activity.finish();

            super.onPostExecute(result);
        }

        protected Void downloadApk(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(activity.getString(R.string.apk_url));
            try {
                HttpResponse responsevalue = client.execute(get);
                HttpEntity entityResponse = responsevalue.getEntity();
                // The entity reports a negative length when the server sends none; the value is
                // narrowed with intValue to serve as the progress bar's maximum.
                Long contentlength = entityResponse.getContentLength();
                InputStream inputStream = entityResponse.getContent();
                FileOutputStream fileOutputStream = null;
                if (inputStream != null) {
                    // FileOutputStream truncates any existing file, so an earlier download with
                    // the same name is overwritten.
                    File file = new File(Environment.getExternalStorageDirectory(), apkFileName);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int ch;
                    // Each read returns up to 1024 bytes, or -1 at the end of the stream; each
                    // chunk is written and its size published before the next read.
                    while ((ch = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, ch);
                        progressDialog.setMax(contentlength.intValue());
                        this.publishProgress(ch);
                    }
                }
                fileOutputStream.flush();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                // On success the progress dialog is closed here; on failure onPostExecute
                // dismisses it instead.
                progressDialog.cancel();

            } catch (ClientProtocolException e) {
                // Both kinds of failure are reported through the error utility and flagged, so
                // onPostExecute skips installing.
                downloadFailed = true;
                ReportErrorUtil.reportError(activity, e);
            } catch (IOException e) {
                downloadFailed = true;
                ReportErrorUtil.reportError(activity, e);
            }
            return null;
        }
    }
}
