/*
 * Saves the current answer of an AnswerQuestionActivity to the local assignment store off the UI
 * thread. If no saved answer is passed, one is built from the activity. The row for the activity's
 * assignment is updated if it exists, otherwise created. Back on the UI thread it optionally shows
 * a toast, opens HomeActivity when the activity came from the registration page, and then finishes
 * the activity.
 */
package com.brarara.wcs.asynctask;

import android.content.Intent;
import android.os.AsyncTask;

import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.sqlite.AssignmentDataSource;
import com.brarara.wcs.util.AndroidUtil;

import org.apache.commons.lang3.StringUtils;

public class SaveAnswerTask extends AsyncTask<Void, Integer, Void> {

	private AnswerQuestionActivity activity;
	private String savedAnswer;
	private String catchAnswer;
	private boolean isShowToast;

	public SaveAnswerTask(AnswerQuestionActivity activity, String savedAnswer,
			String catchAnswer, boolean isShowToast) {
		this.activity = activity;
		this.savedAnswer = savedAnswer;
		this.catchAnswer = catchAnswer;
		this.isShowToast = isShowToast;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (StringUtils.isEmpty(savedAnswer)) {
			// A null or empty answer is replaced by the activity's own JSON built with the
			// argument false.
			savedAnswer = activity.buildAnswserJsonObject(false);
		}
		AssignmentDataSource datasource = new AssignmentDataSource(activity);
		datasource.open();
		// A missing task object is stored as null rather than as a string.
		String taskJsonObject = activity.taskJsonObject == null ? null
				: activity.taskJsonObject.toString();

		// Update-or-create keyed by assignment id, so repeated saves keep one row per assignment.
		if (datasource.checkIsAssignmentExist(activity.getAssignmentId())) {
			datasource.updateAssignment(activity.getAssignmentId(), savedAnswer,
					catchAnswer, taskJsonObject);
		} else {
			datasource.createAssignment(activity.getAssignmentId(), savedAnswer,
					catchAnswer, taskJsonObject);
		}
		datasource.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (isShowToast) {
			// The toast tells the user their answer record has been saved.
			AndroidUtil.displayToast(activity, "已保存您的答题记录");
		}
		if (activity.isFromRegisterPage()) {
			Intent homeActivityIntent = new Intent(activity, HomeActivity.class);
			activity.startActivity(homeActivityIntent);
		}
		// Runs after any HomeActivity launch, so the next screen is started before this one
		// closes.
		activity.finishAndPauseWebView();
	}

}
