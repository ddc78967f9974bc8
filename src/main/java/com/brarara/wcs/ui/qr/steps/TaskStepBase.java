/*
 * Shared base for task steps: the constructor inflates the step layout, keeps the answer as a JSON
 * object mirrored into a hidden text view, shows the question's instruction as text or in a web
 * view, then calls the subclass hooks. initView runs inside this constructor, before the subclass
 * constructor body, so subclass fields with initialisers would be reset after it. Then, depending
 * on the action mode, disableInput and loadSavedAnswer follow. A history answer is restored only
 * when its type and sequence match this step. getAnswer reads the answer back from the text view,
 * so that text is the source every reader goes through.
 */
package com.brarara.wcs.ui.qr.steps;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

import org.apache.commons.lang3.StringUtils;

public abstract class TaskStepBase {
    /**
     * Holds sequence, type and value; replaced by a fresh parse each time getAnswer runs.
     */
    private JsonObject answerJson;
    private TextView typeText;
    private TextView sequenceText;
    /**
     * Set only by loadQuestionWebView, so it stays null for plain-text instructions and for type
     * 88.
     */
    protected WebView questionWebView;
    /**
     * Holds the answer as JSON text; getAnswer parses it back, so it must always contain a valid
     * JSON object.
     */
    private TextView selectedValueText;
    private SuperTaskWorkingActivity.AQType aqType;
    protected View stepView;
    protected JsonObject question;
    protected JsonObject historyAnswer;
    /**
     * Filled by isHistoryAnswerValid; object and array values are kept as their JSON text.
     */
    protected String savedValue;
    protected OldTaskWorkingActivity activity;
    protected int sequenceNumber;
    protected int taskType;
    /**
     * Created only for the first step added to the activity, and cancelled once the page has
     * loaded.
     */
    protected ProgressDialog progressDialog;
    protected LinearLayout headerLayout;


    public TaskStepBase(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject, int resId, SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int seqNumber, int taskType) {
        this.stepView = taskWorkingActivity.getLayoutInflater().inflate(resId,
                null);
        this.activity = taskWorkingActivity;
        this.question = jsonObject;
        this.aqType = aqType;
        this.taskType = taskType;
        this.historyAnswer = historyAnswer;
        // Sequence numbers are 1-based: seqNumber 0 becomes 1, and history answers are matched
        // against this value.
        this.sequenceNumber = seqNumber + 1;

        selectedValueText = (TextView) stepView.findViewById(R.id.selectedValue);
        sequenceText = (TextView) stepView.findViewById(R.id.stepSequence);
        typeText = (TextView) stepView.findViewById(R.id.stepType);
        TextView questionTxt = (TextView) stepView.findViewById(R.id.question);
        TextView isOptionalText = (TextView) stepView.findViewById(R.id.taskDetailOptionalFlag);
        answerJson = new JsonObject();
        answerJson.addProperty("sequence", sequenceNumber);
        answerJson.addProperty("type", taskType);

        // Mirrors the initial answer, with no value yet, into the hidden text view.
        selectedValueText.setText(answerJson.toString());
        typeText.setText(taskType + "");
        sequenceText.setText(sequenceNumber + "");
        // optionalFlag, instructionType and type must be present in every question, as they are
        // read without checks.
        isOptionalText.setText(question.get("optionalFlag").getAsString());
        String fullInstruction = JsonUtil.jsonElementToString(question.get("instruction"));

        int instructionType = question.get("instructionType").getAsInt();
        int taskTypeInt = question.get("type").getAsInt();

        // Types 41 and 44 get source=2 as a query parameter: page.html becomes page.html?source=2,
        // and page.html?a=1 becomes page.html?a=1&source=2.
        if (41 == taskTypeInt || 44 == taskTypeInt) {

            if (fullInstruction.contains("?")) {
                fullInstruction += "&source=2";
            } else {
                fullInstruction += "?source=2";
            }

        }else if(29 == taskTypeInt){
           // Type 29 adds source, customerId and assignmentId, but only to .jsp addresses.
           fullInstruction = appendUserParams(taskWorkingActivity, fullInstruction);
        }

        final String finalProjectDetailInstruction = fullInstruction;

        // Instruction type 0 shows the instruction text in the question text view.
        if (instructionType == 0) {//plain text
            questionTxt.setText(finalProjectDetailInstruction);
            questionTxt.setVisibility(View.VISIBLE);
        } else {
            // The web view is used only for instructionType 1 and never for question type 88;
            // other values show no instruction.
            if (instructionType == 1 && 88 != taskTypeInt)
                loadQuestionWebView(taskWorkingActivity, finalProjectDetailInstruction, taskTypeInt);
        }

        // Subclass setup runs here, after the instruction is shown and before the mode-specific
        // steps below.
        initView();

        // LOOK_BACK locks input and still shows the history answer; PREVIEW locks input without
        // restoring; any other mode restores a valid history answer and leaves input enabled.
        if (this.aqType == SuperTaskWorkingActivity.AQType.LOOK_BACK) {

            disableInput();
            validateAndCheckHistoryAnswer();
            return;
        } else if (this.aqType == SuperTaskWorkingActivity.AQType.PREVIEW) {
            disableInput();
            return;
        } else {
            validateAndCheckHistoryAnswer();
            return;
        }


    }


    /**
     * loadSavedAnswer runs only after isHistoryAnswerValid has filled savedValue and matched type
     * and sequence.
     */
    public void validateAndCheckHistoryAnswer() {
        if (isHistoryAnswerValid()) {
            loadSavedAnswer();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadQuestionWebView(OldTaskWorkingActivity taskWorkingActivity, final String finalProjectDetailInstruction, final int questionType) {

        questionWebView = (WebView) stepView.findViewById(R.id.questionWebView);

        headerLayout = (LinearLayout) stepView.findViewById(R.id.layout_step_header);
        questionWebView.setDownloadListener(new WebViewDownLoadListener());
        questionWebView.setBackgroundColor(taskWorkingActivity.getResources().getColor(R.color.darkgray));
        questionWebView.setVisibility(View.VISIBLE);
        // Over-scroll mode exists only from Gingerbread on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            questionWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        questionWebView.setVerticalScrollBarEnabled(false);


        StepWebChromeClient stepWebChromeClient = new StepWebChromeClient();
        questionWebView.setWebChromeClient(stepWebChromeClient);
        questionWebView.setWebViewClient(new MyWebClient(questionType));
        WebSettings mWebSettings = questionWebView.getSettings();

        // Scripts must run for pages that call back through interfaces such as the one
        // StepShowVideo adds.
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setBuiltInZoomControls(true);

        // setDisplayZoomControls is only available from Honeycomb on.
        if (hasHoneycomb()) {
            mWebSettings.setDisplayZoomControls(false);
        }

        mWebSettings.setSupportZoom(false);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(false);

        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Only when no step is in the activity's list yet, which means this is the first step
        // built, since subclasses add their view later in initView. The view is hidden and a
        // cancelable loading dialog shown until MyWebClient's delayed callback reveals it.
        if (taskWorkingActivity.getListViews().size() == 0) {

            stepView.setVisibility(View.INVISIBLE);
            progressDialog = ProgressDialog.show(taskWorkingActivity, "", activity.getResources().getString(R.string.loading), true);
            progressDialog.setCancelable(true);
        }

        taskWorkingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On the UI thread runOnUiThread runs this at once; from another thread it is
                // queued to the UI thread.
                questionWebView.loadUrl(finalProjectDetailInstruction);
            }

        });
        questionWebView.requestFocus(View.FOCUS_DOWN);
        questionWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The tag marks the first touch as handled, so the one-pixel scroll down
                        // and back runs once per web view. Returning false leaves the touch to the
                        // web view's normal handling.
                        if (questionWebView.getTag() == null) {
                            questionWebView.setTag(1);
                            int savedScrollY = questionWebView.getScrollY();
                            questionWebView.scrollTo(questionWebView.getScrollX(),
                                    questionWebView.getScrollY() + 1);
                            questionWebView.scrollTo(questionWebView.getScrollX(), savedScrollY);
                        }
                        break;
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
     * Adds source=2, the logged-in user id and the assignment id, only to addresses containing
     * .jsp. With user 7 and assignment 9, x.jsp becomes
     * x.jsp?source=2&customerId=7&assignmentId=9; null and other addresses come back unchanged.
     */
    private String appendUserParams(OldTaskWorkingActivity taskWorkingActivity, String url) {

        long loginUserID = UserService.getInstance().getUserId();
        long assignmentId = taskWorkingActivity.getAssignmentId();

        if (url != null) {
            if (url.contains(".jsp")) {
                if (url.contains("?")) {
                    url = url + "&source=2&customerId=" + loginUserID + "&assignmentId=" + assignmentId;
                } else {
                    url = url + "?source=2&customerId=" + loginUserID + "&assignmentId=" + assignmentId;
                }
            }
        }
        return url;
    }

    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {

            // The download address is handed to any app that handles ACTION_VIEW; if none exists
            // the error is only printed and nothing is downloaded.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                questionWebView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }


    }


    private WebViewClient createPageFinishedClient() {

        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                Handler handle = new Handler();

                handle.postDelayed(new ActionRunnable(), 1000);

            }
        };
    }

    private class StepWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }
    }

    private class MyWebClient extends WebViewClient {
        private int questionType;

        public MyWebClient(int questionType) {
            this.questionType = questionType;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Runs one second after the page finishes. Types 29, 43 and 44 first make the web view
            // and header fill their parents. Every type then shows the step, focuses the web view
            // and closes the loading dialog if one was shown.
            Handler handle = new Handler();
            handle.postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {

                            switch (questionType) {
                                case 29:
                                case 43:
                                case 44:
                                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                    FrameLayout.LayoutParams currentParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    questionWebView.setLayoutParams(currentParams);
                                    headerLayout.setLayoutParams(linearParams);

                                    break;


                            }
                            // Undoes the INVISIBLE set in loadQuestionWebView for the first step.
                            stepView.setVisibility(View.VISIBLE);
                            stepView.requestFocus();
                            questionWebView.requestFocus();

                            if (progressDialog != null)
                                progressDialog.cancel();
                        }


                    }, 1000);

            super.onPageFinished(view, url);

        }

    }

    private class ActionRunnable implements Runnable {

        @Override
        public void run() {


            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            FrameLayout.LayoutParams currentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            stepView.setVisibility(View.VISIBLE);
            stepView.requestFocus();
            questionWebView.requestFocus();

            if (progressDialog != null)
                progressDialog.cancel();
        }

    }

    public WebView getQuestionWebView() {
        return questionWebView;
    }

    /**
     * Both overloads replace value and refresh the text view; this one stores a JSON string, while
     * the element overload stores nested JSON.
     */
    public void setValue(String answer) {

        answerJson.addProperty("value", answer);
        selectedValueText.setText(answerJson.toString());
    }

    public void setValue(JsonElement answer) {
        answerJson.add("value", answer);
        selectedValueText.setText(answerJson.toString());
    }

    public JsonObject getAnswer() {
        String value = selectedValueText.getText().toString();
        // Reparsing keeps answerJson in step with the text view, so getAnswer returns what the
        // view currently holds.
        answerJson = new JsonParser().parse(value).getAsJsonObject();
        return answerJson;
    }

    protected void gotoNextPage() {
        activity.gotoNextPage();
    }

    /**
     * Example: history type 5, sequence 2 and value A is valid only for a step with taskType 5
     * built from seqNumber 1. A null history, or an empty value, type or sequence, gives false.
     */
    protected boolean isHistoryAnswerValid() {

        boolean isValid = false;

        if (historyAnswer == null) {
            return false;
        }

        JsonElement typeJsonElement = historyAnswer.get("type");
        JsonElement sequenceJsonElement = historyAnswer.get("sequence");
        JsonElement valueJsonElement = historyAnswer.get("value");


        // savedValue is set from any non-empty value, even when the type or sequence check below
        // then fails.
        if (!JsonUtil.isEmptyJsonElement(valueJsonElement)) {

            if (valueJsonElement.isJsonObject()) {
                savedValue = valueJsonElement.getAsJsonObject().toString();
            } else if (valueJsonElement.isJsonArray()) {
                savedValue = valueJsonElement.getAsJsonArray().toString();
            } else {
                savedValue = valueJsonElement.getAsString();
            }
        }

        if (StringUtils.isNotEmpty(savedValue) && !JsonUtil.isEmptyJsonElement(typeJsonElement) && !JsonUtil.isEmptyJsonElement(sequenceJsonElement)) {

            int historyAnswerType = typeJsonElement.getAsInt();
            int historyAnswerSequence = sequenceJsonElement.getAsInt();

            // Both type and sequence must match this step, so a history answer from another step
            // is never restored.
            if (historyAnswerType == this.taskType
                    && historyAnswerSequence == this.sequenceNumber) {
                isValid = true;
            } else {
                isValid = false;
            }

        } else {
            isValid = false;
        }

        return isValid;

    }

    /**
     * Called from the base constructor after the instruction is shown; each subclass adds stepView
     * to the activity's list here.
     */
    protected abstract void initView();

    /**
     * Called only when isHistoryAnswerValid is true, so savedValue is non-empty.
     */
    protected abstract void loadSavedAnswer();

    /**
     * Called in look-back and preview modes, always after initView.
     */
    protected abstract void disableInput();

    /**
     * Does nothing by default; StepShare overrides it to unregister from the EventBus.
     */
    public void distory() {

    }


}
