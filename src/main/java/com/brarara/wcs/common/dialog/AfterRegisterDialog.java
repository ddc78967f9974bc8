/*
 * Shows a two-button alert built from a task JSON holding "message" and "taskId", and turns either
 * button into a POST that applies for that task. Both buttons call applyForTask, differing only in
 * the applyStraight flag, and then close the dialog. The request is only sent when the host
 * context is a BaseWebViewActivity and the apply URL resolves to a non-empty string.
 * ApplyTaskResponseHandler receives the reply: failure returns to MainActivity, the confirm path
 * with assignment status 4 opens TaskWorkingActivity, and the later path returns to MainActivity,
 * with the host activity finished after any failure or non-empty reply.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.AsyncHttpResponseHandlerWrapper;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.AppManager;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class AfterRegisterDialog extends AlertDialog.Builder {
	private Context context;
	private JsonObject taskInfo;

	/**
	 * With a null taskInfo no message or buttons are set, so the resulting dialog is empty.
	 */
	public AfterRegisterDialog(Context context, JsonObject taskInfo) {
		super(context);
		this.context = context;
		this.taskInfo = taskInfo;
		if (taskInfo != null)
			initDialog();
	}

	/**
	 * If the context is not a BaseWebViewActivity nothing is sent, so the response handler never
	 * runs and only the button's own close happens.
	 */
	private void applyForTask(final DialogInterface dialog, final long taskId,
			final boolean applyStraight) {
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		if (this.context instanceof BaseWebViewActivity) {
			BaseWebViewActivity activity = (BaseWebViewActivity) this.context;
			String urlAPI = activity
					.getHttpUrl(R.string.url_tasks_apply_for_task);
			// The location array is read as longitude at index 0 and latitude at index 1, so the
			// values are swapped into the named parameters below; with no fix both are left out of
			// the request.
			double[] location = LocationService.getInstance()
					.getLocation();
			if (location != null) {
				params.put("latitude", Double.valueOf(location[1]));
				params.put("longitude", Double.valueOf(location[0]));
			}
			String district = LocationService.getInstance().getDistrict();
			if (StringUtils.isNotEmpty(district)) {
				params.put("district", district);
			}
			// An empty URL skips the request without any message to the user.
			if (StringUtils.isNotEmpty(urlAPI)) {
				WcsHttpUtil.post(urlAPI, params, this.context,
						new ApplyTaskResponseHandler(activity, dialog, taskId,
								applyStraight));
			}
		}
	}

	private void initDialog() {
		// Both keys are required: JsonObject.get returns null for a missing key, and calling
		// getAsString or getAsLong on that throws while the dialog is being built.
		final String message = this.taskInfo.get("message").getAsString();
		final long taskId = this.taskInfo.get("taskId").getAsLong();


		setMessage(message);

		setPositiveButton(
				R.string.ok,
				(dialog, which) -> onConfirmClicked(taskId, dialog, which));

		setNegativeButton(
				R.string.todo_later,
				(dialog, which) -> onLaterClicked(taskId, dialog, which));
	}

	private void onConfirmClicked(final long taskId, DialogInterface dialog,
			int which) {


		// applyStraight true lets the reply handler open the work screen directly when the
		// assignment is ready.
		applyForTask(dialog, taskId, true);

		Common.closeDialog(dialog, false);
	}

	private void onLaterClicked(final long taskId, DialogInterface dialog,
			int which) {


		// Same request as the confirm button, but the reply only sends the user back to
		// MainActivity.
		applyForTask(dialog, taskId, false);

		Common.closeDialog(dialog, false);
	}

	/**
	 * Handles the apply reply on behalf of the host activity; it closes the dialog again and
	 * decides which screen follows, using the applyStraight value captured when the button was
	 * pressed.
	 */
	public class ApplyTaskResponseHandler extends AsyncHttpResponseHandlerWrapper {
		private Activity activity;
		private DialogInterface dialog;
		private long taskId;
		private boolean applyStraight = false;

		public ApplyTaskResponseHandler(Activity activity,
				DialogInterface dialog, long taskId, boolean applyStraight) {
			super(activity);
			this.activity = activity;
			this.dialog = dialog;
			this.taskId = taskId;
			this.applyStraight = applyStraight;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			Common.closeDialog(this.dialog, true);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops the
			// activities above it, then the host is finished.
			Intent intent = new Intent(this.activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityUtility.switchTo(this.activity, intent);
			this.activity.finish();
		}

		@Override
		public void onSuccessHandledException(String content) {
			// An empty body does nothing here: the host activity stays open and no navigation
			// happens.
			if (StringUtils.isNotEmpty(content)) {
				Common.closeDialog(this.dialog, true);
				JsonObject json = new JsonParser().parse(content)
						.getAsJsonObject();
				int assignmentStatus = JsonUtil.jsonElementToInteger(json
						.get("assignmentStatus"));
				long assignmentId = JsonUtil.jsonElementToLong(json
						.get("assignmentId"));
				JsonUtil.jsonElementToString(json.get("msg"));
				if (this.applyStraight) {
					// Only assignment status 4 opens TaskWorkingActivity; any other status on the
					// confirm path just finishes the host.
					if (assignmentStatus == 4) {
						Params params = new Params();
						params.put("assignmentId", assignmentId);
						params.put("id", taskId);
						// No title is available from the reply, so an empty one is passed to the
						// work screen.
						params.put("taskTitle","");
						// The login screen is removed from the stack before opening the work
						// screen.
						AppManager.getAppManager().finishActivity(
								LoginActivity.class);
						ActivityUtility.switchTo(this.activity,
								TaskWorkingActivity.class, params);
					}
				} else {
					Intent intent = new Intent(this.activity,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityUtility.switchTo(this.activity, intent);
				}
				this.activity.finish();
			}
		}
	}
}
