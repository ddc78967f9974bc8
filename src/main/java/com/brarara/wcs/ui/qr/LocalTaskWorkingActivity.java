/*
 * Shows one task assignment in a web page and links the page's script calls to local answer
 * storage and task services. On create, the layout is set, an AssignmentController is attached to
 * the web view and the view is placed in its container, a progress HUD is shown, and getLocalData
 * turns the intent's "jsonObject" extra into "task" and "preview" environment variables before
 * loading the engine URL. The page then calls load, save, submit, abort or abandon on the
 * controller. aqType decides whether the page is read-only, how back is handled and when the web
 * view is paused. A floating customer-service panel can be toggled and opens the Unicorn service
 * screen with task details.
 */
package com.brarara.wcs.ui.qr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.CrowdSourcing;
import com.brarara.wcs.common.dialog.AfterRejectTaskDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.AbortAssignmentEvent;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.util.WcsUtil;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * 本地任务处理页面
 */
@WcsActivityAnnotation(isPreview = true, needLogin = true)
public class LocalTaskWorkingActivity extends SuperTaskWorkingActivity {
    //获取版本号
    private PackageInfo packageInfo = null;

    /**
     * Bound only in initKefu; the click listeners that use them are set there too, so the toggles
     * never run before binding.
     */
    public ImageView imageOnleft;
    public ImageView imageOnright;
    public ImageView imageOff;
    public RelativeLayout layoutOn;

    public FrameLayout containerFrameLayout;
    public RelativeLayout layout1;
    private View kefuView;
    /**
     * Filled from display metrics in onCreateHandledException.
     */
    private int screenWidth;
    private int screenHeight;

    private int lastX;
    private int lastY;
    public String sourceUrl;

    public String sourceTitle;


    /**
     * Rebuilt on every openKefuService call, so each session gets fresh version and id details.
     */
    public ProductDetail.Builder builder;
    public ProductDetail myProductDetail;

    /**
     * Error hook for getTaskStatus: it only hides the progress dialog, so the page stays open
     * without a task. The throws clause lets it act as an RxJava error consumer.
     */
    private void dismissProgressOnError(Throwable throwable) throws Exception {
        //异常，不显示Task，取消掉Progress消失
        dismissProgressDialog();
    }

    //影藏客服
    private void showKefuIcon(View v) {
        // Collapses the panel to the small icon; the two views are always toggled together so only
        // one is visible.
        imageOff.setVisibility(View.VISIBLE);
        layoutOn.setVisibility(View.GONE);
    }

    //展示客服
    private void showKefuPanel(View v) {
        // Reverse of showKefuIcon: shows the full panel and hides the icon.
        layoutOn.setVisibility(View.VISIBLE);
        imageOff.setVisibility(View.GONE);
    }

    /**
     * 打开客服系统
     */
    private void openKefuService(View v) {
        sourceUrl = "https://www.baidu.com/";
        sourceTitle = "hello";
        // The detail uses subject as its title, the app's versionName as its description and a
        // note with the ids, so the service session carries the task's context.
        builder = new ProductDetail.Builder();
        builder.setTitle(subject);
        builder.setPicture(null);
        try {
            // Reads this app's own package; if it is not found the description is left unset and
            // the session still opens.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                builder.setDesc("版本号:" + packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setPicture(null);
        // Reads definition.ISACode from detailJsonObj; in the shown flow the listener that calls
        // this is added only after getTaskStatus has assigned detailJsonObj.
        String isacode = JsonUtil.jsonElementToString(JsonUtil.jsonElementToJsonObject(detailJsonObj.get("definition")).get("ISACode"));
        // For assignmentId 12, taskId 34 and ISACode "A1" the note is "提交Id：12差事id34isa编号:A1",
        // with no separators between the parts.
        builder.setNote("提交Id：" + assignmentId + "差事id" + taskId + "isa编号:" + isacode);
        builder.setShow(1);
        myProductDetail = builder.create();
        ConsultSource source = new ConsultSource(sourceUrl, sourceTitle, "wcs");
        source.productDetail = myProductDetail;
        // The activity's title field names the service window.
        Unicorn.openServiceActivity(LocalTaskWorkingActivity.this, title, source);
    }

    /**
     * 放弃差事
     */
    private void abandonAssignment(String abandonAssignmentIds, final Long offlineAnswerId) {
        // subscribeOn runs the request on the io scheduler and observeOn delivers results on the
        // main thread; on error, finishWithRefresh closes the page and asks the list to refresh.
        TaskService.getInstance().abandonAssignmentV2(this, abandonAssignmentIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> finishWithRefresh(throwable))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (StringUtils.isNotEmpty(jsonObject.toString())) {
                            // A zero id means there is no local answer to remove; abandon passes
                            // the current assignmentId, so that assignment's offline answer is
                            // deleted.
                            if (offlineAnswerId != 0) {
                                AnswerService.getInstance().deleteOfflineAnswer(offlineAnswerId);
                            }
                            //放弃成功之后跳转至领取差事页面
                            if (taskType == 2 && supportDeviceType == 7) {
                                CrowdSourcing.applyTask(LocalTaskWorkingActivity.this, taskId, detailJsonObj);
                            } else {
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * 获取分派后本地存储数据
     */
    private void getLocalData() {
        // With no extra, nothing further happens: the HUD stays shown and the page is never marked
        // initialised.
        String  response = getStringExtra("jsonObject");
        if (response != null){
            //将字符串转为json对象
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            engine = JsonUtil.jsonElementToString(jsonObject.get("engine"));
            assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));

            // Rebuilds the nested shape getTaskStatus reads from the server; flat {assignmentId:5,
            // assignmentStatus:1, …} becomes status.assignment {id:5, status:1, dataSource,
            // updateTime}.
            JsonObject assignment = new JsonObject();
            assignment.addProperty("id", JsonUtil.jsonElementToLong(jsonObject.get("assignmentId")));
            assignment.addProperty("dataSource", JsonUtil.jsonElementToString(jsonObject.get("dataSource")));
            assignment.addProperty("status", JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus")));
            assignment.addProperty("updateTime", JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime")));
            JsonObject status = new JsonObject();
            status.add("assignment", assignment);
            jsonObject.add("status", status);
            // The base class progress dialog and the HUD created in onCreate are separate, so both
            // are dismissed here.
            dismissProgressDialog();
            boolean preview = isPreview();
            //将值设置到环境
            addEnvVar("task", jsonObject);
            addEnvVar("preview", preview);
            //加载web地址
            if (StringUtils.isEmpty(engine)) {
                String kayleUrlV2 = WcsUtil.getKayleV2Url();
                webView.loadUrl(kayleUrlV2);
            } else {
                webView.loadUrl(engine);
            }
            mKProgressHUD.dismiss();
            // Marks the page ready; backPressedPerformAction only routes back presses to the page
            // once this is set.
            setInit(true);
        }
    }


    /**
     * 获取差事状态，加载对应的web地址
     */
    private void getTaskStatus(long taskId) {
        // Server counterpart of getLocalData; on success it keeps the reply in detailJsonObj and
        // reads the task fields into the inherited state.
        TaskService.getInstance().getTaskStatusV2_6(taskId, assignmentId, 1)
                .observeOn(AndroidSchedulers.mainThread())     //回调主线程
                .subscribeOn(Schedulers.io())                  //请求网络，在io线程中
                .doOnError(throwable -> dismissProgressOnError(throwable))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        detailJsonObj = jsonObject;
                        // Overwrites the reply's own "id" with the requested taskId.
                        jsonObject.addProperty("id", taskId);
                        LocalTaskWorkingActivity.this.dismissProgressDialog();

                        boolean preview = isPreview();
                        JsonObject statusObject = JsonUtil.jsonElementToJsonObject(jsonObject.get("status"));
                        JsonObject assignObject = JsonUtil.jsonElementToJsonObject(statusObject.get("assignment"));
                        taskType = JsonUtil.jsonElementToInteger(statusObject.get("type"));
                        engine = JsonUtil.jsonElementToString(jsonObject.get("engine"));
                        supportDeviceType = JsonUtil.jsonElementToInteger(jsonObject.get("supportDeviceType"));
                        title = JsonUtil.jsonElementToString(jsonObject.get("title"));
                        subject = JsonUtil.jsonElementToString(jsonObject.get("subject"));
                        assignmentId = JsonUtil.jsonElementToLong(assignObject.get("id"));
                        // continueWork defaults to 1 and qiyuFlag to 0 when missing, so absent
                        // flags mean work may go on and no service panel is shown.
                        int continueWork = JsonUtil.jsonElementToInteger(statusObject.get("continueWork"), 1);
                        int qiyuFlag = JsonUtil.jsonElementToInteger(jsonObject.get("qiyuFlag"), 0);
                        String canNotWorkMsg = JsonUtil.jsonElementToString(statusObject.get("canNotWorkMsg"));
                        // An assignment id of -1 or 0 means there is nothing to open: a toast is
                        // shown and the page closes.
                        if (!(assignmentId == -1 || assignmentId == 0)) {
                            if (continueWork == 0) {
                                // The dialog cannot be cancelled and its OK closes the page, yet
                                // loading below still goes on behind it.
                                showMsgDialog(canNotWorkMsg);
                            }
                            if (qiyuFlag == 1) {
                                initKefu();
                            }
                            if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(jsonObject.get("dataSource")))) {
                                // In preview the nested assignment id is removed, so the page gets
                                // the task without it; the other modes leave it in place.
                                if (aqType == SuperTaskWorkingActivity.AQType.PREVIEW) {
                                    assignObject.remove("id");
                                } else if (aqType == AQType.LOOK_BACK) {

                                } else if (aqType == AQType.DO_ASSIGNMENT) {

                                } else if (aqType == AQType.EDIT) {

                                }
                                // This puts taskId back into "id" just before the task is added to
                                // the environment.
                                jsonObject.addProperty("id", taskId);
                                addEnvVar("task", jsonObject);
                                addEnvVar("preview", preview);
                            }
                            //加载web地址
                            if (StringUtils.isEmpty(engine)) {
                                // Unlike getLocalData, the fallback here is the V1 Kayle URL,
                                // which load() checks to pick the V1 answer format.
                                String kayleUrl = WcsUtil.getKayleUrl();
                                webView.loadUrl(kayleUrl);
                            } else {
                                webView.loadUrl(engine);
                            }
                            mKProgressHUD.dismiss();
                            setInit(true);
                        } else {
                            Toast.makeText(LocalTaskWorkingActivity.this, getResources().getString(R.string.task_detail_cannot_preview), Toast.LENGTH_SHORT).show();
                            LocalTaskWorkingActivity.this.finish();
                            return;
                        }
                    }
                });
    }

    //初始化客服布局
    private void initKefu() {
        // layoutOn is looked up by the same id that onCreate stores in layout1.
        imageOff = (ImageView) findViewById(R.id.image_off1);
        imageOff.setVisibility(View.VISIBLE);
        imageOnleft = (ImageView) findViewById(R.id.image_onleft);
        imageOnright = (ImageView) findViewById(R.id.image_onright);
        layoutOn = (RelativeLayout) findViewById(R.id.layout1);
        //点击影藏客服
        imageOnright.setOnClickListener(v -> showKefuIcon(v));
        //点击显示客服
        imageOff.setOnClickListener(v -> showKefuPanel(v));
        //点击打开客服
        imageOnleft.setOnClickListener(v -> openKefuService(v));
    }

    /**
     * 判断当前界面的状态
     */
    private boolean isPreview() {
        //如果在跳转到当前界面的时候, 传递参数中指定了preview=true, 那么在当前界面, 只进行数据预览, 而不进行编辑
        if (getBooleanExtra("preview", false)) {
            // An explicit preview=true extra wins over aqType.
            return true;
        }

        // PREVIEW and LOOK_BACK are read-only; DO_ASSIGNMENT, EDIT and any other value fall
        // through to false.
        if (aqType == SuperTaskWorkingActivity.AQType.PREVIEW) {
            return true;
        } else if (aqType == SuperTaskWorkingActivity.AQType.LOOK_BACK) {
            return true;
        } else if (aqType == SuperTaskWorkingActivity.AQType.DO_ASSIGNMENT) {
            //可以编辑
            return false;
        } else if (aqType == AQType.EDIT) {

        }
        return false;
    }

    /**
     * 暂停WebView
     */
    private void pauseWebView() {
        if (webView == null) {
            return;
        }
        try {
            // getMethod finds the public onPause declared on the view's class or inherited; any
            // reflection failure is ignored, so releasing resources never throws.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 页面错误后显示内容
     */
    private void showMsgDialog(String msg) {
        // The dialog cannot be cancelled, so the only way out is OK, which also closes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 拒绝差事之后
     */
    public void rejectTaskApplication(String reason) {
        // Errors from the reject call leave the page as it is; on success the dialog is shown and
        // two events are posted for other screens to act on.
        TaskService.getInstance()
                .rejectAssignmentV2(assignmentId, reason)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        //弹出驳回后的对话框
                        new AfterRejectTaskDialog(LocalTaskWorkingActivity.this, reason).show();
                        //去执行放弃的逻辑
                        EventBus.getDefault().post(new AbortAssignmentEvent(taskId));
                        //通知更新列表数据
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, 6));
                    }
                });
    }

    /**
     * 释放资源，暂停WebView
     */
    @Override
    public void releaseSource() {
        // Each of the four known modes pauses the web view; any other aqType value leaves it
        // running.
        if (aqType == SuperTaskWorkingActivity.AQType.PREVIEW) {
            pauseWebView();
        } else if (aqType == SuperTaskWorkingActivity.AQType.LOOK_BACK) {
            pauseWebView();
        } else if (aqType == SuperTaskWorkingActivity.AQType.DO_ASSIGNMENT) {
            pauseWebView();
        } else if (aqType == SuperTaskWorkingActivity.AQType.EDIT) {
            pauseWebView();
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        // The content view must be set before the findViewById calls below.
        setContentView(R.layout.activity_taskworking);
        settingActionBar();

        //点击返回键不拦截事件
        setNeedDetectBackEvent(false);
        //--二.整个交互逻辑都放在这里面去实现
        AssignmentController assignmentController = new AssignmentController();
        // The controller is attached before any URL loads, so the page's calls always find it.
        webView.setContextController(assignmentController);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        containerFrameLayout = (FrameLayout) findViewById(R.id.containerFrameLayout);
        ViewGroup.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //把webview添加到containerFrameLayout容器中
        containerFrameLayout.addView(webView, layoutParam);
        // The HUD can be cancelled by the user; getLocalData dismisses it once the URL load
        // starts.
        mKProgressHUD = KProgressHUD.create(this)
                .setSize(80, 80)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // Runs last, after the web view is in the layout and the HUD is showing.
        getLocalData();
    }

    /**
     * 按返回键之后
     */
    @Override
    public boolean backPressedPerformAction() {
        // Only editable modes hand back presses to the page, and only once it has loaded without
        // error; otherwise the page closes.
        if (aqType == AQType.DO_ASSIGNMENT || aqType == AQType.EDIT) {
            if (!isInit() || isLoadingError()) {
                //页面初始化失败
                finish();
            } else {
                performBackEvent();
            }
        } else {
            finish();
        }
        // The back event is always reported as handled.
        return true;
    }

    public AnswerV2 buildAnswer(JsonObject params) {
        // Uses the activity's current assignmentId, so it must be called after that field is set.
        return AnswerUtils.buildAnswer(params, assignmentId);
    }

    //出错后关闭页面并通知刷新列表
    private void finishWithRefresh(Throwable throwable) throws Exception {
        // Error path for abandonAssignment: closes the page and posts SubmitBackRefresh so a list
        // can reload.
        finish();
        EventBus.getDefault().post(new SubmitBackRefresh());
    }

    //与web的连接对接
    public class AssignmentController extends MundoController {
        /**
         * Private, so only the enclosing activity creates controllers.
         */
        private AssignmentController() {
        }

        /**
         * 任务废弃
         */
        public void abort(final JsonObject params) {
            //驳回差事，处理审核未通过事件
            String reason = JsonUtil.jsonElementToString(params.get("reason"));
            // Handles the page's abort by rejecting the assignment with the page's reason.
            rejectTaskApplication(reason);
        }

        /**
         * 任务中断
         */
        public void abandon(final JsonObject params) {
            //放弃当前差事
            String ids = "[" + assignmentId + "]";
            // For assignmentId 42 the ids string is "[42]"; the same id also marks which offline
            // answer to delete.
            abandonAssignment(ids, assignmentId);
        }

        /**
         * 任务保存
         */
        public void save(final JsonObject params) {
            // Saves a temporary answer under taskId and reports the result back to the page's
            // callback.
            boolean result = AnswerService.getInstance().saveTempAnswer(AnswerUtils.buildAnswer(params, assignmentId), taskId);
            if (result) {
                callbackContext.success();
            } else {
                callbackContext.error(new JsonObject());
            }
        }

        /**
         * 任务加载
         */
        public void load(final JsonObject params) {
            setInit(true);
            UserService.getInstance().getUserId();
            // With no saved answer the page receives an empty object.
            JsonObject taskAnswer = AnswerService.getInstance().getKayleLocalAnswer(assignmentId);
            if (taskAnswer == null) {
                callbackContext.success(new JsonObject());
            } else {
                // V1 engine with kayleType 0 returns {answer:{answers:X}}; a missing kayleType
                // defaults to -1 and goes to wrapAnswerObject. Any other engine, empty included,
                // uses wrapAnswerIfMissing.
                if (!StringUtils.isEmpty(engine) && engine.equals(WcsUtil.getKayleUrl())) {
                    //逻辑文件等于Kayle地址时走V1.0版本的逻辑
                    if (JsonUtil.jsonElementToInteger(taskAnswer.get("kayleType"), -1) == 0) {
                        callbackContext.success(wrapAnswers(taskAnswer));
                    } else {
                        callbackContext.success(wrapAnswerObject(taskAnswer));
                    }
                } else {
                    //否则走v2的逻辑处理
                    callbackContext.success(wrapAnswerIfMissing(taskAnswer));
                }
            }
        }

        /**
         * Adds one wrapping level unless "answer" is already present: X becomes {answer:X}.
         */
        private JsonObject wrapAnswerOnly(JsonObject answer) {
            if (answer.has("answer")) {
                return answer;
            }

            JsonObject data = new JsonObject();
            data.add("answer", answer);
            return data;
        }

        /**
         * Adds two wrapping levels unless "answer" is already present: X becomes
         * {answer:{answer:X}}.
         */
        private JsonObject wrapAnswerIfMissing(JsonObject answer) {
            if (answer.has("answer")) {
                return answer;
            }
            JsonObject data = new JsonObject();
            data.add("answer", answer);

            JsonObject root = new JsonObject();
            root.add("answer", data);
            return root;
        }

        /**
         * 任务提交
         */
        public void submit(final JsonObject params) {
            // Reads params.answer, builds an AnswerV2 for the current assignment and leaves the
            // decision to the confirm dialog.
            AnswerV2 answer = AnswerUtils.buildAnswer(JsonUtil.jsonElementToJsonObject(params.get("answer")), assignmentId);
            showOfflineSubmitConfirmDialog(answer);
        }

        private JsonObject wrapAnswers(JsonObject answer) {
            // Always wraps: X becomes {answer:{answers:X}}.
            JsonObject answers = new JsonObject();
            answers.add("answers", answer);

            JsonObject answersAnswer = new JsonObject();
            answersAnswer.add("answer", answers);

            return answersAnswer;
        }

        private JsonObject wrapAnswerObject(JsonObject params) {
            // Same rule as wrapAnswerOnly: an object that already has "answer" is returned as is.
            if (params.has("answer")) {
                return params;
            }
            JsonObject answersAnswer = new JsonObject();
            answersAnswer.add("answer", params);
            return answersAnswer;
        }
    }

    @Override
    public void initWebView() {
        super.initWebView();
    }

    @SuppressLint("InflateParams")
    @Override
    public void settingActionBar() {
        // Shows the up arrow with a custom drawable, hides the home icon and allows a custom view.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }
}
