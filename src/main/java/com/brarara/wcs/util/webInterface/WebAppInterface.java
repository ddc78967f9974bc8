/*
 * Extends the base bridge with the calls an answer page's sv script uses: loading its data, GPS,
 * the task steps, the collected answers, device identifiers, page navigation, submit, abort and
 * save. Most replies go back by loading a javascript: sv.<name>Callback(...) URL into webView,
 * with string arguments escaped by jsString. Because bridge methods are invoked off the UI thread,
 * the work that touches views or the WebView is posted to answerActivity's UI thread. ready and
 * getGPS act only for step types 27 and 44.
 */
package com.brarara.wcs.util.webInterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.customize.dialog.NeedSaveQuestionDialog;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.sqlite.AssignmentDataSource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.steps.TaskStepBase;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ExecutionException;

import net.sourceforge.zbar.QrcodeCameraActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class WebAppInterface extends BaseWebAppInterface {

	private static final String TAG = "WebAppInterface";
	private AnswerQuestionActivity answerActivity;
	private int sequence;
	private int stepType;
	/**
	 * Cancelled by error and success whenever it has been set.
	 */
	public ProgressDialog progressDialog;
	private JsonObject historyAnswer;

	public WebAppInterface(Activity activity) {
		// Leaves webView, answerActivity and historyAnswer null, with stepType and sequence both
		// 0.
		this(activity, null, null, 0,0, null,null);
	}

	public WebAppInterface(Activity activity, WebView webView,
			AnswerQuestionActivity aqa, int stepType,int sequence, TaskStepBase taskStepBase,JsonObject historyAnswer) {
		super(activity, webView);
		this.answerActivity = aqa;
		this.sequence = sequence;
		this.stepType = stepType;
		this.historyAnswer=historyAnswer;
	}
	
	public WebAppInterface(Activity activity, WebView webView,
			AnswerQuestionActivity aqa, int stepType) {
		// Sequence -1 is what sv.load receives from ready for a type-44 step built this way.
		this(activity, webView, aqa, stepType,-1, null,null);
	}

	private static String jsString(String value) {
		if (value == null) {
			return null;
		}
		return StringEscapeUtils.escapeEcmaScript(value).replace("%", "\\u0025");
	}

	@Override
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void copyToClipboard(String msg) {
		AndroidUtil.displayToast(activity, "内容已复制到剪切板");
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (Build.VERSION.SDK_INT < 11) {
			clipboard.setText(msg);
		} else {
			ClipData clip = ClipData.newPlainText(msg, msg);
			clipboard.setPrimaryClip(clip);
		}
	}

	@JavascriptInterface
	public void openDetailUrl(String urlString) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(urlString));
		activity.startActivity(browserIntent);
	}

	@JavascriptInterface
	public void ready() {

		// Type 27 sends the assignment content stored in the local database, type 44 sends a
		// context object and the previous answer, and any other type sends nothing.
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (27 == stepType) {
					AssignmentDataSource datasource = new AssignmentDataSource(
							answerActivity);
					datasource.open();
					JsonObject content = datasource
							.getAssignmentContentById(answerActivity.assignmentId);
					String retString = AndroidUtil.jsonElementToString(content
							.get("content"));
					datasource.close();
					webView.loadUrl("javascript: sv.load("
							+ answerActivity.assignmentId + ",'" + jsString(retString)
							+ "');");

				} else if (44 == stepType) {
					// Without a history answer the page receives an empty string.
					String answer = "";
					if (historyAnswer != null) {
						answer = AndroidUtil.jsonElementToString(
								historyAnswer.get("value")
								);
					}

					// For example, the page receives
					// sv.load('{"customerId":5,"taskId":3,"assignmentId":9,"sequence":1}','') with
					// the JSON escaped by jsString.
					JsonObject obj = new JsonObject();
					obj.addProperty("customerId",
							AndroidUtil.getLoginCustomerId(answerActivity));
					obj.addProperty("taskId", answerActivity.taskId);
					obj.addProperty("assignmentId",
							answerActivity.assignmentId);
					obj.addProperty("sequence", sequence);
					AndroidUtil.debug(TAG, "ready obj.toString() :"
							+ obj.toString() + ",answer:" + answer);
					webView.loadUrl("javascript: sv.load('" + jsString(obj.toString())
							+ "','" + jsString(answer) + "');");
				}
			}
		});

	}

	@JavascriptInterface
	public void abort(final String msg) {
		// The current number of step views on the activity is reported as the step being rejected.
		int whichStep = answerActivity.getListViews().size();
		answerActivity.rejectTaskApplication(whichStep, msg);
	}

	@JavascriptInterface
	public void error(String msg) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

	}

	@JavascriptInterface
	public void success(int respId) {
		// The response always has one entry with sequence 1 and type 27; respId 42 gives
		// [{"sequence":1,"type":27,"value":42}], sent together with the assignment id and source
		// "2".
		JsonArray submitArray = new JsonArray();

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("sequence", 1);
		jsonObject.addProperty("type", 27);
		jsonObject.addProperty("value", respId);

		submitArray.add(jsonObject);
		RequestParams requestParams = new RequestParams();

		requestParams.put("assignmentResponse", submitArray.toString());
		requestParams.put("assignmentId",
				String.valueOf(answerActivity.assignmentId));
		requestParams.put("source", String.valueOf(2));
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		answerActivity.submitOnlyAnswersForFashion(requestParams);
	}

	// 另存

	@JavascriptInterface
	public void save(String msg) {
		new NeedSaveQuestionDialog(answerActivity, msg).show();
	}

	@JavascriptInterface
	public void navbar(final String title) {
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				answerActivity.inWhichStepView.setText(title);
			}
		});
	}

	@JavascriptInterface
	public void getGPS() {
		// Only type-44 steps get a reply; without a GPS city the callback receives JavaScript
		// nulls, otherwise latitude and longitude as quoted strings.
		if (44 == stepType) {
			answerActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					City gpsCity = AndroidUtil.getGpsCity(activity);
					String url;
					if (gpsCity == null) {
						url = "javascript: sv.getGPSCallback(null,null);";
					} else {
						url = "javascript: sv.getGPSCallback('"
								+ jsString(String.valueOf(gpsCity.getLatitude())) + "','"
								+ jsString(String.valueOf(gpsCity.getLongitude())) + "');";
					}
					webView.loadUrl(url);
				}
			});
		}
	}

	@JavascriptInterface
	public void getTaskSteps() {
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String steps = answerActivity.getSteps().toString();
				AndroidUtil.debug(TAG, steps);
				String url = "javascript: sv.getTaskStepsCallback('" + jsString(steps)
						+ "');";
				webView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void prev() {
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				answerActivity.gotoPrePage();
			}
		});
	}

	@JavascriptInterface
	public void next() {
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				answerActivity.gotoNextPage();
			}
		});
	}

	@JavascriptInterface
	public void getAnswers() {
		// The activity first gathers the web answer, then the submit-params task is run and this
		// bridge thread blocks on get() until it finishes. If it is interrupted or fails, the
		// error is reported to analytics and the empty RequestParams made above is sent instead.
		RequestParams requestParams = new RequestParams();
		answerActivity.setWebViewAnswer();
		try {
			requestParams = new AnswerQuestionActivity.BuildSubmitParamsTask(answerActivity).execute()
					.get();	
		} catch (InterruptedException e) {
			MobclickAgent.reportError(answerActivity, e);
			e.printStackTrace();
		} catch (ExecutionException e) {
			MobclickAgent.reportError(answerActivity, e);
			e.printStackTrace();
		}
		AndroidUtil.debug(TAG, requestParams.toString());
		final String url = "javascript: sv.getAnswersCallback('"
				+ jsString(requestParams.toString()) + "');";
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void getUUIDs(final String params) {
		AndroidUtil.debug(TAG, "params", params);
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (StringUtils.isNotEmpty(params)) {
					JsonArray array = new JsonParser().parse(params)
							.getAsJsonArray();
					JsonObject obj = new JsonObject();
					for (int i = 0; i < array.size(); i++) {
						String type = array.get(i).getAsString();
						if ("mac".equals(type)) {
							String mac = AndroidUtil
									.getMacAddress(activity);
							obj.addProperty("mac", mac);
							AndroidUtil.debug(TAG,"mac",mac);
						} else if ("imei".equals(type)) {

							TelephonyManager tm = (TelephonyManager) activity
									.getSystemService(Context.TELEPHONY_SERVICE);
							String tmDevice = tm.getDeviceId();
							obj.addProperty("imei", tmDevice);
							AndroidUtil.debug(TAG,"imei",tmDevice);
						}
					}
					String url = "javascript: sv.getUUIDsCallback('"
							+ jsString(obj.toString()) + "');";
					AndroidUtil.debug(TAG,"url",url);
					webView.loadUrl(url);
				}

			}
		});
	}

	@JavascriptInterface
	public void getDeviceModel() {
		// The reply is the fixed string 'android'.
		final String url = "javascript: sv.getDeviceModelCallback('android');";
		answerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void getQRCodeOrBarCode() {
		// The scan result comes back to answerActivity through onActivityResult with request code
		// 3.
		Intent intent = new Intent(answerActivity, QrcodeCameraActivity.class);
		answerActivity.startActivityForResult(intent, 3);
	}

}
