/*
 * Asks the user a free-text question and hands the typed answer to a task application. The
 * question and a flag choosing the layout come either directly from the caller or from a task
 * JSON's approvalQuestion and approvalQuestionFlag fields, after which buildView adds an input and
 * wires OK and cancel. OK with an empty answer only shows a toast; otherwise a TaskActivity host
 * applies the answer itself, and any other host goes through ApplyTools with the stored task JSON.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.common.ApplyTools;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

public class AnswerQuestionDialog extends AlertDialog.Builder {
	private Context context;
	private int questionFlag;
	private String question;
	private JsonObject data;

	/**
	 * Leaves flag and question unset and builds no view, so the caller must configure title,
	 * content and buttons itself.
	 */
	public AnswerQuestionDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static Context getHostContext(AnswerQuestionDialog dialog) {
		return dialog.context;
	}

	public static JsonObject getData(AnswerQuestionDialog dialog) {
		return dialog.data;
	}

	/**
	 * Flag 1 gets a plain EditText and flag 4 inflates the GPS question layout, the latter only
	 * for an Activity context; any other flag, or flag 4 without an Activity, yields a titled
	 * dialog with no input and no buttons.
	 */
	private void buildView() {
		setTitle(this.question);
		setCancelable(true);
		switch (this.questionFlag) {
			case 1:
				LinearLayout layout = new LinearLayout(this.context);
				EditText input = new EditText(this.context);
				input.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				layout.addView(input);
				setView(layout);
				setupButtons(input);
				break;
			case 4:
				if (this.context instanceof Activity) {
					LayoutInflater inflater = ((Activity) this.context)
							.getLayoutInflater();
					View view = inflater.inflate(
							R.layout.dialog_question_with_gps, null);
					EditText editText = view
							.findViewById(R.id.answerText);
					setView(view);
					setupButtons(editText);
				}
				break;
		}
	}

	private void setupButtons(EditText input) {
		setPositiveButton(getContext().getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String answer = input.getText().toString();
						// isEmpty treats only null or "" as empty, so an answer of spaces passes
						// through to the application.
						if (StringUtils.isEmpty(answer)) {
							Toast.makeText(
									AnswerQuestionDialog
											.getHostContext(AnswerQuestionDialog.this),
									AnswerQuestionDialog.this
											.getContext()
											.getResources()
											.getString(R.string.msg_task_hint1),
									Toast.LENGTH_SHORT).show();
						} else {
							if (AnswerQuestionDialog
									.getHostContext(AnswerQuestionDialog.this) instanceof TaskActivity) {
								((TaskActivity) AnswerQuestionDialog
										.getHostContext(AnswerQuestionDialog.this))
										.applyForTask(answer);
								// Only this branch hides the soft keyboard after applying.
								ActivityUtility
										.closeSoftInput(
												AnswerQuestionDialog
														.getHostContext(AnswerQuestionDialog.this),
												input);
							} else {
								// The data passed here is null when the dialog was built with the
								// (context, flag, question) constructor.
								ApplyTools
										.applyForTask(
												AnswerQuestionDialog
														.getHostContext(AnswerQuestionDialog.this),
												null,
												AnswerQuestionDialog
														.getData(AnswerQuestionDialog.this),
												answer);
							}
							dialog.cancel();
						}
					}
				});
		setNegativeButton(getContext().getResources()
				.getString(R.string.menu_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	public AnswerQuestionDialog(Context context, int questionFlag,
			String question) {
		super(context);
		this.context = context;
		this.questionFlag = questionFlag;
		this.question = question;
		buildView();
	}

	public AnswerQuestionDialog(Context context, JsonObject data) {
		super(context);
		this.context = context;
		this.data = data;
		// The integer picks the layout in buildView, for example 4 gives the GPS layout; it is
		// read before buildView runs so the switch sees it.
		this.questionFlag = JsonUtil.jsonElementToInteger(data
				.get("approvalQuestionFlag"));
		this.question = JsonUtil.jsonElementToString(data
				.get("approvalQuestion"));
		buildView();
	}
}
