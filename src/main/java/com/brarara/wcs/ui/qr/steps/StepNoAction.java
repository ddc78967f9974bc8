/*
 * A form step without an input widget of its own. For task type 44 it exposes a WebAppInterface to
 * the question web view under the JavaScript name "wcs" and registers itself with the activity
 * under its sequence number. This lets getJSValue ask the page for a value. Restoring only sets
 * the saved value, and disabling blocks all touches on the web view.
 */
package com.brarara.wcs.ui.qr.steps;

import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.webinterface.WebAppInterface;

public class StepNoAction extends TaskStepBase{
	
	/**
	 * Stays null for every task type other than 44; getJSValue checks for that.
	 */
	private WebAppInterface webAppInterface;

	public StepNoAction(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
			SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber, int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_noaction_template, aqType, historyAnswer, sequenceNumber, taskType);
	}

	@Override
	protected void initView() {
		
		if(taskType == 44) {

			// 增加JavaScript
			webAppInterface = new WebAppInterface(activity, questionWebView, activity, taskType, sequenceNumber, this, historyAnswer);
			questionWebView.addJavascriptInterface(webAppInterface, "wcs");

			// Keyed by sequenceNumber, so a later step with the same number replaces this entry in
			// the map.
			activity.getStepNoActions().put(sequenceNumber, this);
		}

		activity.getListViews().add(stepView);
	}
	
	/**
	 * Returns "" when no interface exists. Otherwise it appends "()" to the method name, so
	 * "getAnswer" is passed on as "getAnswer()".
	 */
	public String getJSValue(String interfaceName,String methodName) {
		if(webAppInterface==null){
			return "";
		}
		return webAppInterface.getJSValue(interfaceName,methodName+"()");
	}

	@Override
	protected void loadSavedAnswer() {
		// Nothing is drawn here; the value is only stored.
		setValue(savedValue);
	}

	@Override
	protected void disableInput() {

		if (questionWebView != null) {
			// Touches are consumed rather than the view being disabled, so the page stays visible
			// but receives no taps or scrolls.
			questionWebView.setOnTouchListener(createPageFinishedClient());
		}
	}

	private View.OnTouchListener createPageFinishedClient() {
		return new View.OnTouchListener() {
			// 禁掉所有的touch事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}

}
