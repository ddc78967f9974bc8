/*
 * Downloads a list of files, each described by a JSON object with "url", "fileDir" and "fileName",
 * into its directory and unpacks any ".zip" there. run walks the list in order and checks the
 * cancelled flag before each entry. A failed download posts a DownloadOfflineDataFailureEvent on
 * the default EventBus and sets that flag, which stops run at its next check.
 */
package com.valbetia.mundo.concurrent;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.brarara.common.Decompress;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.persistence.http.asynchttp.HttpUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.valbetia.mundo.eventbus.DownloadOfflineDataFailureEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class DownloadTask implements Runnable {
	private static final String logTag = "DownloadTask";

	/**
	 * Entries are read in list order. Each needs the three string keys, and the target directory
	 * is created on demand.
	 */
	private List<JsonObject> urlEntries;
	/**
	 * Set by cancel or by a failed download, and read between entries by run.
	 */
	private boolean cancelled;
	/**
	 * Set once the loop exits, whether it ran out of entries or broke on cancellation.
	 */
	private boolean finished;

	public DownloadTask(List<JsonObject> urls) {
		urlEntries = urls;
	}

	@Override
	public void run() {
		for (JsonObject jsonObject : urlEntries) {
			if (isCancelled()) {
				break;
			}
			String url = JsonUtil.jsonElementToString(jsonObject.get("url"));
			String fileDir = JsonUtil.jsonElementToString(jsonObject.get("fileDir"));
			String fileName = JsonUtil.jsonElementToString(jsonObject.get("fileName"));
			File cacheDir = new File(fileDir);
			if (!cacheDir.exists()) {
				ensureDirectory(cacheDir);
			}
			// Passing the joined path through Uri.parse keeps only its path component before the
			// file is built.
			String fileUrl = cacheDir.getAbsolutePath() + File.separator + fileName;
			Uri uri = Uri.parse(fileUrl);
			File saveFile = new File(uri.getPath());
			// Entries whose canonical target lands outside the directory, for example a fileName
			// of "../x", are logged and skipped, and the loop goes on.
			if (!isInsideDirectory(cacheDir, saveFile)) {
				Log.w(logTag, "skipping entry outside of " + cacheDir.getAbsolutePath());
				continue;
			}
			downloadFile(url, cacheDir, saveFile, fileName);
		}
		// Also reached after a break on cancellation, so isDone is true either way.
		finished = true;
	}

	private void downloadFile(String url, final File cacheDir, final File saveFile, final String fileName) {
		HttpUtil.syncGet(url, null, null, null, null, new FileAsyncHttpResponseHandler(saveFile) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// A zip is extracted into the same directory and then the archive itself is
				// deleted. Any other file stays where it was saved.
				if (fileName !=null && fileName.endsWith(".zip")) {
					Decompress d = new Decompress(saveFile.getAbsolutePath(), cacheDir.getAbsolutePath());
					d.unzip();
					saveFile.delete();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				String msg = Log.getStackTraceString(throwable);
				DownloadOfflineDataFailureEvent event = new DownloadOfflineDataFailureEvent();
				event.setMsg(msg);
				EventBus.getDefault().post(event);
                // Only the flag is set here, so the entry in progress finishes and run stops at
                // its next check.
                cancelled = true;
			}
		});

	}

	/**
	 * Compares canonical paths with a trailing separator appended to the base. Without it, base
	 * "/data/a" would also accept "/data/ab/f". If either path cannot be resolved, the entry is
	 * treated as outside.
	 */
	private boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Retries once after a one-second pause if mkdirs reports false and the directory is still
	 * missing; any exception ends the attempt with only a stack trace.
	 */
	private void ensureDirectory(File dir) {
		try {
			if (!dir.mkdirs() && !dir.isDirectory()) {
				Thread.sleep(1000);
				if (!dir.mkdirs() && !dir.isDirectory()) {
					Log.w(logTag, "could not create " + dir.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isDone() {
		return isCancelled() || finished;
	}

	/**
	 * The argument is ignored. Nothing is interrupted, and the result is always true.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return cancelled;
	}

}
