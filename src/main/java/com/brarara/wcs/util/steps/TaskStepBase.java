/*
 * Builds one question step of the answer screen from a question JSON object: it inflates the step
 * layout and shows the instruction either as plain text or as a web page in a WebView. The step's
 * answer is kept as JSON text in the selectedValue TextView; setValue writes it and getAnswer
 * parses it back, so that view's text is the shared state. The constructor calls the subclass
 * hooks initStep first, then bindStepEvents and/or restoreHistoryAnswer depending on the answer
 * mode. Web pages load one second after construction and can call native code through a bridge
 * object named TaskStep.
 */
package com.brarara.wcs.util.steps;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.StringUtil;
import com.brarara.wcs.util.webInterface.WebAppInterface;

import org.apache.commons.lang3.StringUtils;

public abstract class TaskStepBase {
	protected int taskType;
	protected AnswerQuestionActivity activity;
	/**
	 * One-based position of this step, taken from the zero-based view index.
	 */
	protected int stepSequence;
	protected JsonObject question;
	protected JsonObject historyAnswer;
	protected View stepView;
	protected ProgressDialog progressDialog;
	/**
	 * String form of the history answer's value, filled as a side effect of isHistoryAnswerValid
	 * and read by subclasses when restoring.
	 */
	protected String historyValue;

	/**
	 * Set only when the instruction type is 1; otherwise it stays null.
	 */
	protected WebView questionWebView;

	/**
	 * 两种模式 0 查看 2答题
	 */
	private int answerQuestionType;

	/**
	 * Holds the sequence, type and (after setValue) value keys; getAnswer replaces it with
	 * whatever the TextView text parses to.
	 */
	private JsonObject answerJson;
	private TextView selectedValueView;
	private TextView stepSequenceView;
	private TextView stepTypeView;

	/**
	 * Construct taskStep base
	 * 
	 * @param aqa
	 *            The AnswerQuestionActivity context
	 * @param question
	 *            the json model contains question
	 * @param resourceId
	 *            the layout resource id
	 */
	public TaskStepBase(AnswerQuestionActivity aqa, JsonObject question,
			int resourceId, int answerQuestionType, JsonObject historyAnswer,
			int viewIndex, int taskType) {
		this.stepView = aqa.getLayoutInflater().inflate(resourceId, null);
		activity = aqa;
		this.question = question;
		this.answerQuestionType = answerQuestionType;
		this.taskType = taskType;
		this.historyAnswer = historyAnswer;
		// For example, viewIndex 0 gives stepSequence 1, which is also the sequence that a history
		// answer must carry to be restored.
		this.stepSequence = viewIndex + 1;
		selectedValueView = (TextView) stepView.findViewById(R.id.selectedValue);
		stepSequenceView = (TextView) stepView.findViewById(R.id.stepSequence);
		stepTypeView = (TextView) stepView.findViewById(R.id.stepType);
		TextView questionTxt = (TextView) stepView.findViewById(R.id.question);
		TextView taskDetailOptionalFlag = (TextView) stepView
				.findViewById(R.id.taskDetailOptionalFlag);
		answerJson = new JsonObject();
		answerJson.addProperty("sequence", stepSequence);
		answerJson.addProperty("type", taskType);

		// Until setValue runs, the text holds only sequence and type, e.g.
		// {"sequence":1,"type":27}, with no value key.
		selectedValueView.setText(answerJson.toString());
		stepTypeView.setText(taskType + "");
		stepSequenceView.setText(stepSequence + "");

		// The question must contain taskDetailOptionalFlag, taskDetailInstructionType and
		// taskDetailType; Gson's get returns null for a missing key, and the chained call then
		// throws.
		taskDetailOptionalFlag.setText(question.get("taskDetailOptionalFlag")
				.getAsString());
		String taskDetailInstruction = AndroidUtil.jsonElementToString(question
				.get("taskDetailInstruction"));
		int taskDetailInstructionType = question
				.get("taskDetailInstructionType").getAsInt();
		int taskDetailType = question.get("taskDetailType").getAsInt();
		// For these detail types the instruction is a URL and source=2 is appended as a new or
		// extra query parameter: "a/b.jsp" becomes "a/b.jsp?source=2" and "a?x=1" becomes
		// "a?x=1&source=2".
		if (41 == taskDetailType
				|| 27 == taskDetailType
				|| 44 == taskDetailType) {
			if (taskDetailInstruction.contains("?")) {
				taskDetailInstruction += "&source=2";
			} else {
				taskDetailInstruction += "?source=2";
			}
		} else if (taskDetailType == 29) {
			taskDetailInstruction = appendCustomerParams(aqa,
					taskDetailInstruction);
		}
		final String finalProjectDetailInstruction = taskDetailInstruction;

		// Any instruction type other than 0 or 1 shows neither the text nor the WebView.
		if (taskDetailInstructionType == 0) {// 纯文本
			questionTxt.setText(taskDetailInstruction);
			questionTxt.setVisibility(View.VISIBLE);
		} else if (taskDetailInstructionType == 1) {// 加载网页
			loadWebQuestion(aqa, finalProjectDetailInstruction);
		}
		// initStep runs inside this superclass constructor, so subclass field initializers and
		// constructor bodies have not run yet at this point.
		initStep();
		// Mode 2 binds events and then restores history, mode 0 only binds events, and any other
		// value only restores history without binding events.
		if (this.answerQuestionType == 2) {
			bindStepEvents();
			validateAndCheckHistoryAnswer();

		} else if (this.answerQuestionType == 0) {
			bindStepEvents();
		} else {
			validateAndCheckHistoryAnswer();
		}
	}

	public void validateAndCheckHistoryAnswer() {
		// Restoration happens only for a history answer whose type and sequence match this step
		// and whose value is not empty.
		if (isHistoryAnswerValid()) {
			restoreHistoryAnswer();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWebQuestion(AnswerQuestionActivity aqa,
			final String finalProjectDetailInstruction) {
		questionWebView = (WebView) stepView.findViewById(R.id.questionWebView);
		questionWebView.setDownloadListener(new WebViewDownLoadListener());
		questionWebView.setBackgroundColor(aqa.getResources().getColor(
				R.color.darkgray));
		questionWebView.setVisibility(View.VISIBLE);
		// Over-scroll glow and bounce are turned off on API 9 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			questionWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		WebChromeClient wvcc = new StepWebChromeClient();
		questionWebView.setWebChromeClient(new StepWebChromeClient());
		questionWebView.setVerticalScrollBarEnabled(false);
		questionWebView.setWebViewClient(createWebViewClient());
		// Page scripts reach this bridge as window.TaskStep; it is built with only the activity,
		// so its webView, step type, sequence and history fields are left unset.
		questionWebView.addJavascriptInterface(new WebAppInterface(aqa),
				"TaskStep");
		WebSettings webSettings = questionWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setBuiltInZoomControls(true);
		if (hasHoneycomb()) {
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setSupportZoom(false);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// Only when the activity has no step views yet is this step hidden behind a cancelable
		// progress dialog; ActionRunnable makes it visible and cancels the dialog after the page
		// finishes. For later steps progressDialog stays null.
		if (aqa.getListViews().size() == 0) {
			this.stepView.setVisibility(View.INVISIBLE);
			progressDialog = ProgressDialog.show(aqa, "", "正在加载...", true);
			progressDialog.setCancelable(true);
		}

		// The no-argument Handler binds to the calling thread's looper, so the URL is loaded on
		// that thread one second later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				questionWebView.loadUrl(finalProjectDetailInstruction);
			}
		}, 1000);

		questionWebView.requestFocus(View.FOCUS_DOWN);
		// On the first touch-down only, the tag is set to 1 and the view is scrolled down one
		// pixel and back; returning false leaves normal touch handling to the WebView.
		questionWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (questionWebView.getTag() == null) {
						questionWebView.setTag(1);
						int savedScrollY = questionWebView.getScrollY();
						questionWebView.scrollTo(questionWebView.getScrollX(),
								questionWebView.getScrollY() + 1);
						questionWebView.scrollTo(questionWebView.getScrollX(),
								savedScrollY);
					}
				default:
					break;
				}
				return false;
			}
		});
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Only URLs containing ".jsp" are changed; for example "x.jsp" with customer 5 and assignment
	 * 9 becomes "x.jsp?source=2&customerId=5&assignmentId=9", and a null instruction is returned
	 * unchanged.
	 */
	private String appendCustomerParams(AnswerQuestionActivity aqa,
			String taskDetailInstruction) {
		long customerId = AndroidUtil.getLoginCustomerId(aqa);
		long assignmentId = aqa.getAssignmentId();
		if (taskDetailInstruction != null
				&& taskDetailInstruction.contains(".jsp")) {
			if (taskDetailInstruction.contains("?")) {
				taskDetailInstruction += "&source=2&customerId=" + customerId
						+ "&assignmentId=" + assignmentId;
			} else {
				taskDetailInstruction += "?source=2&customerId=" + customerId
						+ "&assignmentId=" + assignmentId;
			}
		}
		return taskDetailInstruction;
	}

	private class StepWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Alerts get the default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}
	}

	private WebViewClient createWebViewClient() {
		WebViewClient wvc = new WebViewClient() {
			// Runs on every finished page load, including later navigations inside the WebView,
			// and each one schedules ActionRunnable one second later.
			public void onPageFinished(WebView view, String url) {
				Handler handler = new Handler();
				handler.postDelayed(new ActionRunnable(), 1000);
			}
		};
		return wvc;
	}

	private class ActionRunnable implements Runnable {
		@Override
		public void run() {
			stepView.setVisibility(View.VISIBLE);
			stepView.requestFocus();
			questionWebView.requestFocus();
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	}

	/**
	 * Download links are handed to any activity that can view the URL; if none exists, the
	 * exception is only printed and nothing else happens.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				questionWebView.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public WebView getQuestionWebView() {
		return questionWebView;
	}

	/**
	 * The TextView text is rewritten after each change because getAnswer reads the answer from
	 * that text, not from answerJson.
	 */
	public void setValue(String answer) {
		this.answerJson.addProperty("value", answer);
		selectedValueView.setText(this.answerJson.toString());
	}

	public void setValue(JsonElement answer) {
		this.answerJson.add("value", answer);
		selectedValueView.setText(this.answerJson.toString());
	}

	/**
	 * Re-parsing the view text means any code that writes selectedValue directly is reflected in
	 * the returned answer; text that is not a JSON object makes the parser throw.
	 */
	public JsonObject getAnswer() {
		String value = selectedValueView.getText().toString();
		answerJson = new JsonParser().parse(value).getAsJsonObject();
		return answerJson;
	}

	protected void gotoNextPage() {
		activity.gotoNextPage();
	}

	/**
	 * Object and array values are stored in historyValue as JSON text and primitives through
	 * getAsString. For example, {"sequence":2,"type":27,"value":"A"} is valid for the step at view
	 * index 1 whose taskType is 27.
	 */
	protected boolean isHistoryAnswerValid() {
		boolean isValid;
		if (this.historyAnswer == null) {
			isValid = false;
		} else {
			JsonElement typeJsonElement = this.historyAnswer.get("type");
			JsonElement sequenceJsonElement = this.historyAnswer
					.get("sequence");
			JsonElement valueJsonElement = this.historyAnswer.get("value");
			if (!StringUtil.isEmptyJsonElement(valueJsonElement)) {
				if (valueJsonElement.isJsonObject()) {
					this.historyValue = valueJsonElement.getAsJsonObject()
							.toString();
				} else if (valueJsonElement.isJsonArray()) {
					this.historyValue = valueJsonElement.getAsJsonArray()
							.toString();
				} else {
					this.historyValue = valueJsonElement.getAsString();
				}
			}

			// Type and sequence must both be present as well as a non-empty value before they are
			// compared with this step.
			if (StringUtils.isNotEmpty(this.historyValue)
					&& !StringUtil.isEmptyJsonElement(typeJsonElement)
					&& !StringUtil.isEmptyJsonElement(sequenceJsonElement)) {
				int historyAnswerType = typeJsonElement.getAsInt();
				int historyAnswerSequence = sequenceJsonElement.getAsInt();
				if (historyAnswerType == this.taskType
						&& historyAnswerSequence == this.stepSequence) {
					isValid = true;
				} else {
					isValid = false;
				}
			} else {
				isValid = false;
			}

		}
		return isValid;
	}

	/**
	 * Called from the constructor before bindStepEvents and restoreHistoryAnswer.
	 */
	protected abstract void initStep();

	/**
	 * Called only after isHistoryAnswerValid returned true, so historyValue is already set.
	 */
	protected abstract void restoreHistoryAnswer();

	protected abstract void bindStepEvents();
}
