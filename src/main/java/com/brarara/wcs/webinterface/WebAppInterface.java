/*
 * Exposes the methods the web page calls through @JavascriptInterface, and answers by loading
 * javascript: URLs that call sv callbacks. Each string argument is escaped and wrapped in single
 * quotes. Calls that touch views or the task activity hop to the UI thread through runOnUiThread.
 * The stepType, sequence and saved answer given to the constructor fix what ready and getGPS send,
 * so each instance belongs to the step it was built for.
 */
package com.brarara.wcs.webinterface;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.DeviceUtil;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.scan.CaptureActivity;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.dialog.NeedSaveQuestionDialog;
import com.brarara.wcs.ui.qr.steps.TaskStepBase;
import com.brarara.wcs.util.webInterface.BaseWebAppInterface;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * JavaScript bridge of the web steps (type 44 as "wcs", type 41 as "WatchVideo") in
 * OldTaskWorkingActivity. Answers go back to the page through sv.*Callback functions.
 */
public class WebAppInterface extends BaseWebAppInterface {

    /**
     * Supplies the task ids, steps and answers, and receives the page's navigation, rejection and
     * title changes.
     */
    private OldTaskWorkingActivity taskWorkingActivity;
    /**
     * ready and getGPS answer only when this is 44.
     */
    private int stepType;
    private int sequence;
    private JsonObject historyAnswer;

    public WebAppInterface(Activity activity, WebView webView, OldTaskWorkingActivity taskWorkingActivity,
                           int stepType, int sequence, TaskStepBase taskStepBase, JsonObject historyAnswer) {
        super(activity, webView);
        this.taskWorkingActivity = taskWorkingActivity;
        this.stepType = stepType;
        this.sequence = sequence;
        this.historyAnswer = historyAnswer;
    }

    private static String jsString(String value) {
        if (value == null) {
            return null;
        }
        return StringEscapeUtils.escapeEcmaScript(value).replace("%", "\\u0025");
    }

    /**
     * WebView calls must run on the UI thread; bridge methods run on a background one.
     */
    private void loadJs(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void openDetailUrl(String urlString) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
    }

    /**
     * The page is loaded: a web step gets its context and the saved answer.
     */
    @JavascriptInterface
    public void ready() {
        // For any other step the call is ignored, and the page gets no sv.load.
        if (44 != stepType) {
            return;
        }
        // Stays empty when there is no saved answer; otherwise it is the saved answer's value
        // field as a string.
        String answer = "";
        if (historyAnswer != null) {
            answer = JsonUtil.jsonElementToString(historyAnswer.get("value"));
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("customerId", UserService.getInstance().getUserId());
        obj.addProperty("taskId", taskWorkingActivity.taskId);
        obj.addProperty("assignmentId", taskWorkingActivity.assignmentId);
        obj.addProperty("sequence", sequence);
        // Both arguments are passed as quoted strings: first the serialized context object
        // {customerId, taskId, assignmentId, sequence}, then the saved answer.
        loadJs("javascript: sv.load('" + jsString(obj.toString()) + "','" + jsString(answer) + "');");
    }

    @JavascriptInterface
    public void abort(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the size of the activity's list views together with the page's message.
                taskWorkingActivity.rejectTaskApplication(taskWorkingActivity.getListViews().size(), msg);
            }
        });
    }

    @JavascriptInterface
    public void error(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void save(String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // msg is not read; a save request from the page only opens the dialog.
                new NeedSaveQuestionDialog(taskWorkingActivity).show();
            }
        });
    }

    @JavascriptInterface
    public void navbar(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's title replaces the text of the step index label.
                taskWorkingActivity.stepIndexTxt.setText(title);
            }
        });
    }

    @JavascriptInterface
    public void getGPS() {
        if (44 != stepType) {
            return;
        }
        // getLocation gives {longitude, latitude}, or null without a fix.
        double[] location = LocationService.getInstance().getLocation();
        // Without a fix, the page gets two JavaScript nulls instead of strings.
        if (location == null) {
            loadJs("javascript: sv.getGPSCallback(null,null);");
        } else {
            // The order is swapped for the callback: latitude (index 1) comes first, then
            // longitude (index 0), each as a quoted string.
            loadJs("javascript: sv.getGPSCallback('" + jsString(String.valueOf(location[1])) + "','"
                    + jsString(String.valueOf(location[0])) + "');");
        }
    }

    @JavascriptInterface
    public void getTaskSteps() {
        // String.valueOf turns a null steps object into the text null instead of throwing.
        JsonObject steps = taskWorkingActivity.getSteps();
        loadJs("javascript: sv.getTaskStepsCallback('" + jsString(String.valueOf(steps)) + "');");
    }

    @JavascriptInterface
    public void prev() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskWorkingActivity.gotoPrePage();
            }
        });
    }

    @JavascriptInterface
    public void next() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskWorkingActivity.gotoNextPage();
            }
        });
    }

    /**
     * Hands the page the answers of every step, web steps included.
     */
    @JavascriptInterface
    public void getAnswers() {
        // setWebViewAnswer is called before buildAnswerJsonObject collects the answers of all
        // steps.
        taskWorkingActivity.setWebViewAnswer();
        JsonArray answers = taskWorkingActivity.buildAnswerJsonObject();
        loadJs("javascript: sv.getAnswersCallback('" + jsString(answers.toString()) + "');");
    }

    /**
     * params is a JSON array of "mac" and/or "imei".
     */
    @JavascriptInterface
    public void getUUIDs(final String params) {
        // Null or empty params sends no callback at all.
        if (StringUtils.isEmpty(params)) {
            return;
        }
        // params must parse as a JSON array of strings; other input throws out of the bridge call.
        JsonArray array = new JsonParser().parse(params).getAsJsonArray();
        JsonObject obj = new JsonObject();
        // Unknown names are skipped and duplicates rewrite the same key, so ["mac","mac","x"]
        // gives one mac entry.
        for (int i = 0; i < array.size(); i++) {
            String type = array.get(i).getAsString();
            if ("mac".equals(type)) {
                obj.addProperty("mac", DeviceUtil.getMacAddress(activity));
            } else if ("imei".equals(type)) {
                obj.addProperty("imei", DeviceUtil.getDeviceId(activity));
            }
        }
        loadJs("javascript: sv.getUUIDsCallback('" + jsString(obj.toString()) + "');");
    }

    @JavascriptInterface
    public void getDeviceModel() {
        // The answer is always the fixed string android, not the device's hardware model.
        loadJs("javascript: sv.getDeviceModelCallback('android');");
    }

    /**
     * The scan comes back to OldTaskWorkingActivity under request code 7, which passes it to
     * sv.getQRCodeOrBarCodeCallback.
     */
    @JavascriptInterface
    public void getQRCodeOrBarCode() {
        taskWorkingActivity.startActivityForResult(new Intent(taskWorkingActivity, CaptureActivity.class), 7);
    }
}
