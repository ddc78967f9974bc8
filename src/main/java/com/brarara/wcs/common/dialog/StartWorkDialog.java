/*
 * Tells the user an application succeeded, with a count set between two message fragments, and
 * offers to start work. The non-cancelable dialog's OK opens TaskWorkingActivity with the
 * assignment id, task id, title, status and serialized task JSON. It does so only when the
 * assignment id is not -1 and the task JSON has a non-empty dataSource; otherwise OK leads nowhere
 * beyond dismissal. The static accessors let the anonymous listener read the instance fields.
 */
package com.brarara.wcs.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

public class StartWorkDialog extends AlertDialog.Builder {
	private Context context;
	private long assignmentId;
	private long taskId;
	private String taskTitle;
	private int status;
	private int count;
	private JsonObject taskData;

	public StartWorkDialog(Context context, long assignmentId, long taskId,
			String taskTitle, JsonObject taskData, int count, int status) {
		super(context);
		this.context = context;
		this.assignmentId = assignmentId;
		this.taskId = taskId;
		this.taskTitle = taskTitle;
		this.status = status;
		this.count = count;
		this.taskData = taskData;
		setupView();
	}

	public static long getAssignmentId(StartWorkDialog dialog) {
		return dialog.assignmentId;
	}

	public static long getTaskId(StartWorkDialog dialog) {
		return dialog.taskId;
	}

	public static String getTaskTitle(StartWorkDialog dialog) {
		return dialog.taskTitle;
	}

	public static int getStatus(StartWorkDialog dialog) {
		return dialog.status;
	}

	public static JsonObject getTaskData(StartWorkDialog dialog) {
		return dialog.taskData;
	}

	public static Context getHostContext(StartWorkDialog dialog) {
		return dialog.context;
	}

	private void setupView() {
		setTitle(this.context.getResources()
				.getString(R.string.msg_apply_success));
		setCancelable(false);
		// The count is concatenated between the fragments, for example 3 gives msg1 followed by
		// "3" and then msg2.
		setMessage(this.context.getResources().getString(R.string.msg1) + this.count
				+ this.context.getResources().getString(R.string.msg2));
		setPositiveButton(
				this.context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An assignment id of -1 skips navigation entirely.
						if (StartWorkDialog.getAssignmentId(StartWorkDialog.this) != -1L) {
							Params params = new Params();
							params.put("assignmentId",
									StartWorkDialog.getAssignmentId(StartWorkDialog.this));
							params.put("id",
									StartWorkDialog.getTaskId(StartWorkDialog.this));
							params.put("taskTitle",
									StartWorkDialog.getTaskTitle(StartWorkDialog.this));
							params.put("status",
									StartWorkDialog.getStatus(StartWorkDialog.this));
							// A null task JSON or a missing or empty dataSource also skips
							// navigation, even with a valid assignment id.
							if ((StartWorkDialog.getTaskData(StartWorkDialog.this) != null)
									&& (StringUtils
											.isNotEmpty(JsonUtil
													.jsonElementToString(StartWorkDialog
															.getTaskData(StartWorkDialog.this)
															.get("dataSource"))))) {

								// The task JSON travels to the work screen as its string form.
								params.put("taskDetail",
										StartWorkDialog.getTaskData(StartWorkDialog.this).toString());
								ActivityUtility
										.switchTo(
												StartWorkDialog.getHostContext(StartWorkDialog.this),
												TaskWorkingActivity.class,
												params);
							}
						}
					}
				});
		setNegativeButton(
				this.context.getResources().getString(R.string.menu_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}
}
