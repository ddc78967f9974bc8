/*
 * Hands a chosen video and its assignment id to the upload service, waiting in the background for
 * the service connection to become ready. It checks about once a second for up to 60 tries. It
 * returns true as soon as the upload call is made, and false on timeout or exception. On an
 * exception it also deletes the pending video record for that assignment and reports the error to
 * analytics.
 */
package com.brarara.wcs.asynctask;

import android.os.AsyncTask;

import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.ipc.video.VideoServiceConnection;
import com.brarara.wcs.sqlite.PendingVideoDataSource;
import com.umeng.analytics.MobclickAgent;

public class UploadAsyncTask extends AsyncTask<Object, Integer, Boolean> {

	private LabawcsApp app;

	public UploadAsyncTask(LabawcsApp app) {
		this.app = app;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// params[0] must be the video path and params[1] a Long assignment id.
		String selectedVideoPath = (String) params[0];
		Long assignmentId = (Long) params[1];
		try {
			VideoServiceConnection videoServiceConnection = app.getVideoServiceConnection();
			int errorCount = 0;
			while (true) {
				if (videoServiceConnection.isReady()) {
					videoServiceConnection.getUploadService().doUploadVideo(selectedVideoPath, assignmentId);
					return true;
				} else {
					Thread.sleep(1000);
				}
				errorCount++;
				// After 60 failed checks, about 60 seconds of sleeping, the loop ends and the task
				// returns false.
				if (errorCount == 60) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PendingVideoDataSource videoDataSource = new PendingVideoDataSource(app);
			videoDataSource.open();
			// Pending videos are keyed by the string form of the assignment id.
			videoDataSource.deleteVideoByAssignmentId(String.valueOf(assignmentId));
			videoDataSource.close();
			MobclickAgent.reportError(app, e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
