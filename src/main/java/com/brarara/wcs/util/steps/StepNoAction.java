/*
 * Step whose content comes from JavaScript running in questionWebView. For task type 27 it exposes
 * a WebAppInterface to the page as "wcs" and sends the activity's left arrow, right arrow and
 * submit button to sv.prev, sv.next and sv.submit in the page. For type 44 it builds the interface
 * with this step and the history answer, and registers itself with the activity by step sequence
 * so the activity can later read page values through getJSValue. In read-only mode every touch on
 * the web view is swallowed.
 */
package com.brarara.wcs.util.steps;

import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.webInterface.WebAppInterface;

public class StepNoAction extends TaskStepBase {
	
	/**
	 * Stays null for task types other than 27 and 44, in which case getJSValue returns an empty
	 * string.
	 */
	private WebAppInterface webInterface;

	public StepNoAction(AnswerQuestionActivity activity, JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_noaction_template, taskType, historyAnswer, stepSequence, orderIndex);
	}

	@Override
	protected void initStep() {
		if (taskType == 27) {
			webInterface = new WebAppInterface(activity, questionWebView, activity, 27);
			questionWebView.addJavascriptInterface(webInterface, "wcs");
			
			activity.leftArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					questionWebView.loadUrl("javascript: sv.prev();");
				}
			});
			
			activity.rightArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					questionWebView.loadUrl("javascript: sv.next();");
				}
			});
			
			activity.submitAnswerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is stored on the interface before the script call, so it remains
					// reachable after this handler returns.
					webInterface.progressDialog = ProgressDialog.show(activity, "", "正在提交,请稍候...");
					questionWebView.loadUrl("javascript: sv.submit();");
				}
			});
		} else if (taskType == 44) {
			webInterface = new WebAppInterface(activity, questionWebView, activity, taskType, stepSequence, this, historyAnswer);
			questionWebView.addJavascriptInterface(webInterface, "wcs");
			// Lets the activity look up this step by its sequence and call getJSValue on it.
			activity.getStepNoActions().put(stepSequence, this);
		} else if (taskType == 44) {
			webInterface = new WebAppInterface(activity, questionWebView, activity, taskType, stepSequence, this, historyAnswer);
			questionWebView.addJavascriptInterface(webInterface, "wcs");
			activity.getStepNoActions().put(stepSequence, this);
		}
		
		activity.getListViews().add(stepView);
	}
	
	public String getJSValue(String interfaceName, String interfaceMethod) {
		if (webInterface == null) {
			return "";
		} else {
			// "()" is appended to the method name, so "getData" is passed on as "getData()".
			return webInterface.getJSValue(interfaceName, interfaceMethod + "()");
		}
	}
	
	@Override
	protected void restoreHistoryAnswer() {
		// Only the answer value is restored; the page content is not reset from it here.
		setValue(historyValue);
	}

	@Override
	protected void bindStepEvents() {
		if (questionWebView != null) {
			questionWebView.setOnTouchListener(createWebViewClient());
		}
	}

	/**
	 * Returning true marks each touch as handled, so the web view receives no taps or scrolls.
	 */
	private View.OnTouchListener createWebViewClient() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//禁止使用webview
				return true;
			}
		};
	}
}
