/*
 * Displays one task's detail screen and manages the user's assignment on it: applying, abandoning,
 * previewing, sharing, favouriting and opening customer service. onCreateHandledException reads
 * the task id from the extras or the launching URI, then starts two independent requests. The
 * detail response fills the header, reward text and tabs, and the status response fills the
 * favourite, badge and assignment state; each sets its own load flag and pings the Handler. Once
 * both flags are set, the Handler builds the icon grid once and posts an ApplyTaskEvent. This same
 * activity receives that event and uses it to set the bottom button, step indicator, countdown and
 * guide tips. Apply, abandon and resubmit results post ApplyTaskEvent again, so detailJsonObj and
 * taskStatusJsonObj are the shared state that every step reads and patches.
 */
package com.brarara.wcs.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.share.onekeyshare.ShareSDKUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TabTaskListViewHolder;
import com.brarara.wcs.adapter.holder.TaskRecommendViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.common.dialog.StartWorkDialog;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.customize.ClockCountdownTimer;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.FavoriteEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.fragment.ShowMapFragment;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.CheckKayleUtils;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Handles clicks for the cancel icon, price symbol, reward text and referral text through onClick,
 * and stores the scan-over callback set by TaskStatusControl's button code. Also receives
 * EasyPermissions results. Network callbacks arrive on the main thread through observeOn, and
 * EventBus handlers are onEventMainThread methods, so the fields below are only touched from the
 * UI thread.
 */
@SuppressLint("NonConstantResourceId")
@WcsActivityAnnotation(needDetectedNetwork = false)
public class TaskActivity extends BaseWebViewActivity implements View.OnClickListener, SetScanOverListener,EasyPermissions.PermissionCallbacks{

    @BindView(R.id.txtV_task_title)
    public TextView txtVSubject;
    @BindView(R.id.textview_empty)
    public TextView textViewEmpty;
    @BindView(R.id.textview_empty_relate)
    public TextView textViewEmptyRelate;
    @BindView(R.id.header)
    public RelativeLayout header;
    @BindView(R.id.textView_share)
    public TextView textViewShare;
    @BindView(R.id.textView_fav)
    public TextView textViewFav;
    @BindView(R.id.textView_kefu)
    public TextView textVieKefu;
    @BindView(R.id.img_badge)
    public ImageView imgBadge;
    /**
     * Set from the status response's "favorite" flag and from each toggle response. onDestroy
     * reads it to decide whether to broadcast a FavoriteEvent.
     */
    public boolean isTaskCollected = false;
    public String subject;
    @BindView(R.id.lstV_data_record)
    public PullToRefreshListView pullToRefreshListView;
    /**
     * Tab index reapplied by getTabs after every tab rebuild. delTask captures the visible tab
     * here when multipleAssignmentAllow is 2, so the refetch it triggers keeps the user on the
     * same tab.
     */
    public int currentTab = 0;
    /**
     * Position, within the server's tabs array, of the type-1 tab. The RefreshCount handler uses
     * it to find which tab indicator carries the count badge.
     */
    public int currentCount = 0;
    @BindView(R.id.btn_work)
    public Button btnStatus;
    @BindView(R.id.txtV_countdown)
    public TextView txtVCountdown;
    @BindView(R.id.imgV_cancle)
    public ImageView imgVCancle;
    @BindView(R.id.divider_vertical)
    public View verticalDivider;
    /**
     * The same instance is wrapped by the adapter created in onCreate, so it is cleared and
     * refilled in place and never reassigned; replacing it would leave the list showing stale
     * rows.
     */
    public ArrayList<JsonObject> taskList;
    public EasyAdapter<JsonObject> adapter;
    @BindView(R.id.tabhost)
    public TabHost tabhost;
    public TabHost.TabSpec spec1;
    public TabHost.TabSpec spec2;
    public TabHost.TabSpec spec3;
    @BindView(R.id.layout_webview)
    public FrameLayout layoutWebView;
    /**
     * Created in onCreate before initRecommendTasks, because the two recommendation adapters wrap
     * these exact lists. generateRecommendTasks and generateRelatedTasks refill them in place.
     */
    public ArrayList<JsonObject> recomListItems = null;
    public ArrayList<JsonObject> relatedListItems = null;
    /**
     * Copied from the detail JSON in setTaskStatus. A value of 1 or 2 marks a task that allows
     * several submissions. A value of 2 also resets in-progress statuses to 0, and makes any
     * ApplyTaskEvent refetch the detail.
     */
    public int multipleAssignmentAllow;
    @BindView(R.id.lsV_recommend1)
    public NonScrollableListView lsvRecommend1;
    @BindView(R.id.lsV_recommend2)
    public NonScrollableListView lsvRecommend2;
    @BindView(R.id.layout_task_recommend1)
    public LinearLayout layoutRecommend;
    @BindView(R.id.layout_task_recommend2)
    public LinearLayout layoutRelated;
    @BindView(R.id.layout_task_recommend3)
    public LinearLayout linearlayoutTags;
    @BindView(R.id.layout_Tags)
    public LinearLayout layoutTag;
    private EasyAdapter<JsonObject> recommendAdapter;
    private EasyAdapter<JsonObject> relatedAdapter;
    @BindView(R.id.divider_recommend)
    public View dividerRecommend;
    @BindView(R.id.textView_recomd)
    public TextView tvRecommendNew;
    /**
     * What codes for the handler. Each guide code shows one tip; the 0 sent by the two loaders
     * matches no case and only triggers the load-complete check.
     */
    private static final int ADD_GUIDE_TASK_DETAIL = 11;
    public static final int ADD_GUIDE_DELETE = 12;
    public static final int ADD_GUIDE_RECOMMENDED_HAVE_REWARD = 13;
    public static final int ADD_GUIDE_RECOMMENDED_DELETE_REWARD = 14;
    /**
     * Optional extra that is sent with an apply request and copied into the detail JSON before the
     * info grid is built.
     */
    private String cid;
    @BindView(R.id.ivPriceSymbol)
    public ImageView ivPriceSymbol;
    /**
     * Stays -1 until a status or apply response supplies an id, and is set to 0 after an abandon
     * or resubmit. executeKefu tests for -1 to decide whether the support note names an
     * assignment.
     */
    private long assignmentId = -1;
    private final int assignmentStatus = 0;
    /**
     * position and clickPage come from the launching intent; they are written into the detail JSON
     * and echoed in PagePositionEvent so the originating list can locate its row.
     */
    private int position;
    private int clickPage = 1;
    private boolean isTaskCanPreview = false;
    private boolean isGroupTask =false;
    public String taskTitle;
    public long taskId;
    /**
     * Local task state. -1 means offline or expired, 0 means open, 10 means sold out, and other
     * values are server assignment statuses delivered through ApplyTaskEvent. It starts from the
     * "taskStatus" extra.
     */
    private int taskStatus = 0;
    private ClockCountdownTimer countdownTimer;
    @BindView(R.id.previewButtonWrapperView)
    public LinearLayout layoutPreview;
    @BindView(R.id.previewWrapperView)
    public LinearLayout layoutPreviewNew;
    @BindView(R.id.preview_detail)
    public TextView txtVPreview;
    @BindView(R.id.textView_preview)
    public TextView txtVPreviewNew;
    @BindView(R.id.layout_detail_header)
    public LinearLayout layoutHeader;
    @BindView(R.id.layout_detailinfo)
    public RelativeLayout layoutDetailInfo;
    @BindView(R.id.divider)
    public View divider;

    @BindView(R.id.txtV_task_money)
    public TextView txtVRewardValue;
    @BindView(R.id.txtV_task_credits)
    public TextView txtVRewardPoint;
    @BindView(R.id.txtV_task_gifts)
    public TextView txtVGift;
    @BindView(R.id.txtV_task_finish_times)
    public TextView txtVFinishTimes;
    @BindView(R.id.layout_step1)
    public RelativeLayout layoutStep1;
    @BindView(R.id.layout_step2)
    public RelativeLayout layoutStep2;
    @BindView(R.id.layout_step3)
    public RelativeLayout layoutStep3;
    @BindView(R.id.layout_step4)
    public RelativeLayout layoutStep4;
    @BindView(R.id.layout_step5)
    public RelativeLayout layoutStep5;
    @BindView(R.id.questionDistance)
    public TextView taskDistanceTextView; // 距离

    public String title; // 标题


    @BindView(R.id.mylocation)
    public RelativeLayout mLocation;

    /**
     * Read from the status response's assignment and copied into the detail JSON whenever an
     * ApplyTaskEvent for this task arrives.
     */
    private String rejectReason = "";

    private TextView txtVTitleApply;
    private TextView txtVTitleStart;
    private TextView txtVTitleFinished;
    private TextView txtVTitleReview;
    private TextView txtVTitleResult;

    /**
     * Labels for the five progress steps; initTaskStatus reads indexes 0 to 4, so the array needs
     * at least five entries.
     */
    @BindArray(R.array.taskdetail_status)
    public String[] statusArr;//任务状态
    @BindView(R.id.sticky_childview)
    public LinearLayout stickyChildView;
    /**
     * Holds the status response's "descs" when it arrives before the detail, so the detail
     * callback can attach it as "quantity" later. The icon grid appends these entries after the
     * detail's own icons.
     */
    private JsonElement quantityJsonElement;
    /**
     * Load-complete flags for the status and detail requests. They are cleared in onCreate and
     * read together by the handler, so neither request needs to finish first.
     */
    private boolean isTaskStatusLoadOver = false;
    private boolean isTaskDetailLoadOver = false;
    /**
     * Becomes true once displayTaskDetailInfo has run, which keeps the handler from rebuilding the
     * icon grid when later messages arrive.
     */
    private boolean isViewAdded = false;
    /**
     * Placeholder text added to the web tab when it has no URL. It is kept so a later tab rebuild
     * can remove the old one before adding a new one.
     */
    private TextView tabMessageView;
    /**
     * Latest status response. submitApply adds an "assignment" object to it and delTask removes
     * that object, so later ApplyTaskEvent handling sees the current assignment without a refetch.
     */
    private JsonObject taskStatusJsonObj;
    /**
     * Latest detail response, enriched with id, position, clickPage, barcode, quantity, cid and
     * assignment fields. It is passed as-is to preview, answering, the start dialog and the web
     * environment.
     */
    private JsonObject detailJsonObj;
    private boolean isNeedRefresh = false;
    // 存储异步加载的消息
    private Handler handler;
    private ShowMapFragment showMapFragment;
    @BindView(R.id.layout_btn)
    public LinearLayout layoutStatus;

    private ScanOverListener scanOverListener;
    /**
     * Requested as one group by requirePermissions before customer service opens; all four must be
     * granted for EasyPermissions to rerun that method.
     */
    public String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    /**
     * Takes the assignment id from the detail JSON, which the ApplyTaskEvent handler keeps
     * current, rather than trusting the field, then abandons it.
     */
    private void confirmDeleteTask(DialogInterface dialog, int which) {
        assignmentId = JsonUtil.jsonElementToLong(detailJsonObj.get("assignmentId"));

        delTask(assignmentId);
    }

    private void onFavoriteClick(View view) {
        executeFavorite();
    }
    private void onShareClick(View view) {
        executeShare();
    }
    /**
     * Only camera permission is checked here. If it is missing, an explanation dialog leads to
     * requirePermissions, which asks for all four permissions; if it is granted, the support
     * screen opens directly.
     */
    private void onKefuClick(View view) {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if ( permission != PackageManager.PERMISSION_GRANTED){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirmation));
            builder.setMessage(getString(R.string.permission_information1));
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    requirePermissions();
                }
            });
            builder.show();
        }else {
            executeKefu();
        }
    }
    /**
     * Copies the address shown in the distance row. Returning false leaves the long-click
     * unconsumed, so other long-click handling on the view still runs.
     */
    private boolean onDistanceLongClick(View view) {
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clip != null && taskDistanceTextView.getText() != null) {
            clip.setText(taskDistanceTextView.getText().toString());
            Toast.makeText(TaskActivity.this, getResources().getString(R.string.msg_copy_mall), Toast.LENGTH_SHORT).show();
        }

        return false;
    }
    /**
     * 展示添加了的控件
     *
     * @param taskDetailJsonObj
     */
    private void displayTaskDetailInfo(final JsonObject taskDetailJsonObj) {
        // Sizes for the info grid, converted from dp to pixels: a 17dp square icon, an 8dp gap
        // before the text, a 15dp gap between rows, and a 70dp offset for the second column.
        int marginRight = DensityUtils.dipTopx(this, 8);
        int marginTop = DensityUtils.dipTopx(this, 10);
        int vertical = DensityUtils.dipTopx(this, 17); // 控件的高宽
        int rowTopMargin = DensityUtils.dipTopx(this, 15);

        int paddingLeft = DensityUtils.dipTopx(this, 20); // 左边距
        int leftMargin = DensityUtils.dipTopx(this, 70);

        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        textLayoutParam.leftMargin = marginRight;

        LinearLayout.LayoutParams imgLayoutParam = new LinearLayout.LayoutParams(
                vertical, vertical);
        imgLayoutParam.gravity = Gravity.CENTER_VERTICAL;

        // The grid shows the detail's "icons" followed by any "quantity" entries. Each entry needs
        // an "icon" image URL and a "text" label.
        JsonArray jsonImgArr = JsonUtil.jsonElementToArray(taskDetailJsonObj.get("icons"));
        if(taskDetailJsonObj.get("quantity") != null){
            jsonImgArr.addAll(JsonUtil.jsonElementToArray(taskDetailJsonObj.get("quantity")));
        }
        int count = jsonImgArr.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // 加入线性布局
                LinearLayout linTemp = new LinearLayout(this);
                // Ids start at 1 because RelativeLayout rules below anchor on these ids, and an
                // anchor of 0 would read as no rule.
                linTemp.setId(i + 1);
                // Image
                ImageView img = new ImageView(this);
                img.setLayoutParams(imgLayoutParam);
                ImageLoader.getInstance().displayImage(
                        JsonUtil.jsonElementToString(jsonImgArr.get(i).getAsJsonObject().get("icon")), img);

                // TextView
                TextView txt = new TextView(this);
                txt.setLayoutParams(textLayoutParam);
                txt.setText(JsonUtil.jsonElementToString(jsonImgArr.get(i).getAsJsonObject().get("text")));
                txt.setTextSize(12);
                linTemp.addView(img, 0);
                linTemp.addView(txt, 1);

                RelativeLayout.LayoutParams relTemp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Lays entries out in two columns, even indexes on the left and odd indexes on the
                // right. With five entries the rows are [0,1], [2,3] and [4]. This relies on
                // layoutDetailInfo being empty beforehand, which the handler checks, so child
                // index i matches entry i.
                if (i == 0) {
                    layoutDetailInfo.addView(linTemp, relTemp);
                } else {
                    // Left column: below the entry two back and aligned with its left edge. For
                    // example, entry 4 sits under entry 2.
                    if (i % 2 == 0) { // 换行
                        relTemp.topMargin = rowTopMargin;
                        relTemp.addRule(RelativeLayout.BELOW, layoutDetailInfo.getChildAt(i - 2).getId());
                        relTemp.addRule(RelativeLayout.ALIGN_LEFT, layoutDetailInfo.getChildAt(i - 2).getId());

                    } else {// 不换行
                        relTemp.addRule(RelativeLayout.RIGHT_OF, layoutDetailInfo.getChildAt(i - 1).getId());

                        // Right column: beside the previous entry. From index 3 onward it also
                        // aligns to the previous entry's top and to the left edge of the
                        // right-column entry two back, so both columns stay vertically aligned.
                        if (i != 1) {
                            relTemp.addRule(RelativeLayout.ALIGN_TOP, layoutDetailInfo.getChildAt(i - 1).getId());
                            relTemp.addRule(RelativeLayout.BELOW, layoutDetailInfo.getChildAt(i - 2).getId());
                            relTemp.addRule(RelativeLayout.ALIGN_LEFT, layoutDetailInfo.getChildAt(i - 2).getId());
                        } else {
                            // 排在第二个位置
                            relTemp.leftMargin = leftMargin;
                        }
                    }
                    layoutDetailInfo.addView(linTemp, relTemp);
                }


            }
            // 设置上下左边距
            layoutDetailInfo.setPadding(paddingLeft, marginTop, 0, marginTop);//上下边距各为10dip
            layoutDetailInfo.setVisibility(View.VISIBLE);

            if(layoutDetailInfo.getChildCount() > 0){
                Message message = new Message();
                message.what = ADD_GUIDE_TASK_DETAIL;
            }
        }

        // Set even when there were no entries, so the handler builds the grid once per screen.
        isViewAdded = true;

    }


    /**
     * 收藏功能实现
     */
    private void executeFavorite() {
        // Type 1 marks a task favourite. The server toggles the flag and returns the resulting
        // state, so the same call both adds and removes.
        Map favoriteParams = new HashMap();
        favoriteParams.put("id", taskId);
        favoriteParams.put("favoriteType", 1);
        UserService.getInstance().toggleFavoriteV2(favoriteParams).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {})
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject jsonObject) {
                        // The response, not the previous local value, decides the new state: 1
                        // selects the star and shows the "collected" toast, and anything else
                        // deselects it.
                        int favoriteFlag = JsonUtil.jsonElementToInteger(jsonObject.get("favoriteFlag"));
                        isTaskCollected = favoriteFlag == 1;
                        if (isTaskCollected) {
                            textViewFav.setSelected(true);
                            // 收藏成功
                            Toast.makeText(TaskActivity.this, getResources().getString(R.string.task_detail_collectTask_ok),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            textViewFav.setSelected(false);
                            // 取消收藏成功
                            Toast.makeText(TaskActivity.this, getResources().getString(R.string.task_detail_collectTask_cancle),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    private void executeKefu() {
        // Builds the product card shown in the support chat. The title is the task subject, the
        // description holds the installed app version, and a missing package is only logged.
        ProductDetail.Builder builder = new ProductDetail.Builder();
        if (StringUtils.isNotEmpty(subject))
            builder.setTitle(subject);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                if (StringUtils.isNotEmpty(subject))
                    builder.setTitle(subject);
                builder.setDesc("版本号:" + packageInfo.versionName);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setPicture(null);
        // Without an assignment (-1) the note carries just the task id. Otherwise it carries the
        // assignment id, the task id and the JSON under definition.kefu from the detail. That
        // second path needs detailJsonObj to be loaded.
        if (assignmentId == -1)
            builder.setNote("差事Id：" + taskId);
        else {
            String kefuJson = JsonUtil.jsonElementToJsonObject(JsonUtil.jsonElementToJsonObject(detailJsonObj.get("definition")).get("kefu")).toString();
            builder.setNote("提交Id" + assignmentId + "差事id" + taskId + kefuJson);
        }
        builder.setShow(1);
        builder.setAlwaysSend(true);
        ProductDetail detail = builder.create();
        // Title and subject come from the status response, so they are empty if it has not arrived
        // yet.
        ConsultSource source = new ConsultSource(title, subject, "wcs");
        source.productDetail = detail;
        Unicorn.openServiceActivity(this, title, source);
    }

    /**
     * 预览差事
     */
    private void executePreviewMethod() {
        // The previewAllow flag from the detail gates preview. Without it only a toast is shown,
        // and without a loaded detail nothing happens.
        if (!isTaskCanPreview) {
            Toast.makeText(this, getResources().getString(R.string.task_detail_cannot_preview), Toast.LENGTH_SHORT).show();
            return;
        }
        if (taskId != -1 && detailJsonObj != null) {
            Intent intent = new Intent();
            Params params = new Params();
            if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(detailJsonObj.get("dataSource")))) {
                params.put("taskDetail", detailJsonObj.toString());
            } else {
                params.put("taskDetail", detailJsonObj.toString());
            }
            // Opens the answering screen in preview mode: the whole detail JSON, the task id and
            // the PREVIEW ordinal of the question type are passed as parameters.
            intent.setComponent(new ComponentName(this, TaskWorkingActivity.class));
            params.put("id", taskId);
            params.put("QAType", SuperTaskWorkingActivity.AQType.PREVIEW.ordinal());
            ActivityUtility.switchTo(this, intent, params);
        }
    }


    /**
     * 处理分享功能
     *
     */
    private void executeShare() {
        // The share link identifies the task as "t" followed by its id. For example, task 42
        // becomes "t42", which the China edition encrypts before placing it in the link.
        String encrpt = "t" + taskId; // 内容加密
        ShareSDKUtil.ExtShareParams params = new ShareSDKUtil.ExtShareParams();
        String content = "";
        // A present but empty "shareContent" means no custom text, so outside the China edition a
        // default sentence with title, reward and task link is built. Otherwise the custom text is
        // used as given.
        if (detailJsonObj.get("shareContent") != null && (JsonUtil.jsonElementToString(detailJsonObj.get("shareContent")).length() < 1)) { // 设置默认分享内容，如果有自定义，则使用自定义的
            String rewardValueString = JsonUtil.jsonElementToString(detailJsonObj.get("rewardValue"));
            if (!SystemService.getInstance().isChinaEdition()) {
                content = getResources().getString(R.string.msg_finish) + taskTitle + getResources().getString(R.string.msg_getmoney) + rewardValueString
                        + getResources().getString(R.string.msg_getmoney1)
                        + "https://m.taskhub.example/task/?taskId=" + taskId;
            }
        } else {
            content = JsonUtil.jsonElementToString(detailJsonObj.get("shareContent"));
        }
        String rewardValueString = JsonUtil.jsonElementToString(detailJsonObj.get("rewardValue"));
        // China edition: the token is encrypted with the key constant and placed in the share URL.
        // The full message is stored in localShareUrl and persisted through SpUtils. If encryption
        // throws, the text falls back to whatever localShareUrl already held.
        if (SystemService.getInstance().isChinaEdition()) {
            try {
                String secret = "<SHARE_LINK_KEY>";
                encrpt = Common.encrypt(encrpt, secret);
                // Swaps =, + and / for ~, * and -, so the encrypted token can sit in a query
                // string without escaping.
                encrpt = encrpt.replace("=", "~");
                encrpt = encrpt.replace("+", "*");
                encrpt = encrpt.replace("/", "-");
                //新的分享链接
                params.setUrl("https://m.shareapp.example/task/?e=" + encrpt);
                String newUrl = "https://m.shareapp.example/task/?e=" + encrpt;
                localShareUrl = getResources().getString(R.string.msg_finish) + taskTitle + getResources().getString(R.string.msg_getmoney) + rewardValueString + getResources().getString(R.string.msg_getmoney1)
                        + newUrl + getResources().getString(R.string.msg_open_app)+getString(getApplicationInfo().labelRes);
                SpUtils.encode("localShareUrl", localShareUrl);
                isRemoveShareUrl = false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            params.setText(localShareUrl);
        } else {
            params.setText(content);//具体内容
            params.setUrl("https://m.taskhub.example/task/?taskId=" + taskId);//点击后执行的URL
        }
        params.setTitle(taskTitle);//标题

        //不是必须
        String path = MundoService.getInstance().getDefaultShareImagePath();
        if (!StringUtils.isEmpty(path))
            params.setImagePath(path);//本地图片地址
        // Extra data sent with the share: task id, title, a fixed "shareTask" type and the
        // detail's subject.
        JsonObject objectShare = new JsonObject();
        objectShare.addProperty("taskId", taskId);
        objectShare.addProperty("taskTitle", taskTitle);
        objectShare.addProperty("type", "shareTask");
        objectShare.addProperty("subTitle", JsonUtil.jsonElementToString(detailJsonObj.get("subject"))); // 任务的副标题
        String extString = objectShare.toString();
        params.setExtInfo(extString);

        ShareSDKUtil.displayPlatforms(this, params);
        // 加载动画
        overridePendingTransition(R.anim.anim_show_from_bottom, R.anim.anim_nothing);


    }

    /**
     * Refills the list that recommendAdapter wraps and notifies it. An empty array only hides the
     * section; the old items stay in the hidden list.
     */
    private void generateRecommendTasks(JsonArray recommendArr) {
        int count = recommendArr.size();
        if (count > 0) {
            recomListItems.clear();
            for (int i = 0; i < count; i++) {
                JsonObject recommJsonObj = recommendArr.get(i).getAsJsonObject();
                recomListItems.add(recommJsonObj);
            }

            recommendAdapter.notifyDataSetChanged();

            layoutRecommend.setVisibility(View.VISIBLE);


        } else {
            layoutRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the tags as rows of up to four bordered labels. Each label carries its tag id and
     * opens a tag search when tapped.
     */
    private void generateRelatedTags(JsonArray tagArr) {
        int tagsCount = tagArr.size();
        if (tagsCount > 0) {
            layoutTag.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int color = ResourceReader.readColor(this, R.color.task_detail_common_gray);
            int textSize = ResourceReader.readDimen(this, R.dimen.text_size_h10);


            LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);//设置一个标签的显示样式
            int viewLeftMagin = DensityUtils.dipTopx(this, 10);
            int viewleftPadding = DensityUtils.dipTopx(this, 8);
            int viewRightPadding = viewleftPadding;
            int viewTopPadding = DensityUtils.dipTopx(this, 5);
            viewLayoutParams.leftMargin = 0;
            viewLayoutParams.rightMargin = viewLeftMagin;
            viewLayoutParams.bottomMargin = viewLeftMagin;
            viewLayoutParams.topMargin = viewLeftMagin;

            // Row count is the ceiling of tagsCount / 4. For example, 10 tags give 3 rows.
            int length = tagsCount % 4 == 0 ? (tagsCount / 4) : (tagsCount / 4 + 1);

            for (int j = 0; j < length; j++) {
                LinearLayout linPerRowTasks = new LinearLayout(this);
                linPerRowTasks.setOrientation(LinearLayout.HORIZONTAL);
                linPerRowTasks.setLayoutParams(params);

                // Every row but the last ends at 4(j+1); the last ends at tagsCount. With 10 tags
                // the rows cover 0–3, 4–7 and 8–9.
                int rowLength = j == (length - 1) ? tagsCount : 4 * (j + 1);
                int rowj = 4 * j;

                //设置标签布局
                for (int k = rowj; k < rowLength; k++) {
                    JsonObject json = tagArr.get(k)
                            .getAsJsonObject();
                    long tagId = JsonUtil.jsonElementToLong((json.get("id")));
                    String tagText = JsonUtil.jsonElementToString((json.get("name")));


                    TextView txtViewTagName = new TextView(this);
                    txtViewTagName.setLayoutParams(viewLayoutParams);
                    txtViewTagName.setBackgroundResource(R.drawable.textview_border);
                    txtViewTagName.setPadding(viewleftPadding, viewTopPadding,
                            viewRightPadding, viewTopPadding);
                    txtViewTagName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    txtViewTagName.setTextColor(color);
                    txtViewTagName.setText(tagText);
                    txtViewTagName.setTag(tagId);
                    linPerRowTasks.addView(txtViewTagName);
                    txtViewTagName.setOnClickListener(v -> {
                        onTagClick(tagId, tagText, v);
                    });
                }
                layoutTag.addView(linPerRowTasks);
            }
            linearlayoutTags.setVisibility(View.VISIBLE);
        } else {
            linearlayoutTags.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the recommendations, but for the related list and its adapter.
     */
    private void generateRelatedTasks(JsonArray relatedArr) {
        int count = relatedArr.size();
        if (count > 0) {
            relatedListItems.clear();
            for (int i = 0; i < count; i++) {
                JsonObject recommJsonObj = relatedArr.get(i).getAsJsonObject();

                relatedListItems.add(recommJsonObj);
            }
            relatedAdapter.notifyDataSetChanged();
            layoutRelated.setVisibility(View.VISIBLE);
        } else {
            layoutRelated.setVisibility(View.GONE);

        }
    }

    /**
     * Fills the first tab's list. An empty array puts the server's returnMsg on the empty view;
     * setEmptyView then shows that view whenever the list has no rows.
     */
    private void getRepeatTask(JsonArray repeatedTask,String msg) {
        taskList.clear();
        int count = repeatedTask.size();
        if (count == 0) {
            textViewEmpty.setText(msg);

        } else {
            for (int i = 0; i < count; i++) {

                JsonObject repateObject = JsonUtil.jsonElementToJsonObject(repeatedTask.get(i));
                taskList.add(repateObject);
            }
        }
        adapter.notifyDataSetChanged();
        pullToRefreshListView.setEmptyView(textViewEmpty);
    }

    /**
     * 获得tabs ，设置
     *
     * @param reusltArr
     */
    private void getTabs(JsonArray reusltArr) {
        // Builds the tabs from the server list. Type 1 is the task list, type 2 is web content or
        // a message, and type 3 is tags and recommendations. A null array leaves the tabs as they
        // are.
        if (reusltArr != null) {
            for (int i = 0; i < reusltArr.size(); i++) {
                JsonObject tabsOjb = JsonUtil.jsonElementToJsonObject(reusltArr.get(i));
                int type = JsonUtil.jsonElementToInteger(tabsOjb.get("type"));
                String title = JsonUtil.jsonElementToString(tabsOjb.get("title"));

                // 设置 Tab Widget 的内容和标题

               View view = getLayoutInflater().inflate(R.layout.detail_tab, null);

                TextView tv = view.findViewById(R.id.tab_lable);

                tv.setText(title);

                // The count of type-1 rows is posted as a RefreshCount event, and the handler puts
                // it on this tab's badge; currentCount remembers which tab that is.
                if (type == 1) {
                    textViewEmptyRelate.setVisibility(View.GONE);
                    JsonArray reusltJsonArray = JsonUtil.jsonElementToArray(tabsOjb.get("data"));
                    String  message = JsonUtil.jsonElementToString(tabsOjb.get("returnMsg"));
                    int tabPostCount = reusltJsonArray.size();
                    getRepeatTask(reusltJsonArray,message);
                    currentCount = i;
                    // Each tab spec is created only on the first fetch. Later fetches from
                    // ApplyTaskEvent or SubmitBackRefresh refresh the content but do not add
                    // duplicate tabs.
                    if (spec1 == null) {
                        spec1 = tabhost.newTabSpec("tab1").setIndicator(view).setContent(R.id.tab1);// 增加一个Tab Widget
                        tabhost.addTab(spec1);// 设置 TabWidget 的相关资料
                    }
                    // 提示数量
                    EventBus.getDefault().post(new RefreshCount(tabPostCount, taskId));

                } else if (type == 2) {
                    String initUrl = JsonUtil.jsonElementToString(tabsOjb.get("data"));
                    String message = JsonUtil.jsonElementToString(tabsOjb.get("returnMsg"));
                    textViewEmptyRelate.setVisibility(View.GONE);
                    // A URL loads a fresh web view. Without one, a centred message replaces the
                    // previous placeholder, if any.
                    if(StringUtils.isNotEmpty(initUrl)){
                          getTaskDesc(initUrl);
                    }else{
                        if (tabMessageView != null) {
                            layoutWebView.removeView(tabMessageView);
                        }
                        TextView textView = new TextView(this);
                        tabMessageView = textView;
                        textView.setText(message);
                        textView.setGravity(Gravity.CENTER);
                        FrameLayout.LayoutParams params = new
                                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutWebView.addView(textView,params);
                    }

                    if (spec2 == null) {
                        spec2 = tabhost.newTabSpec("tab2").setIndicator(view).setContent(R.id.tab2);// 增加一个Tab

                        tabhost.addTab(spec2);
                    }

                } else if (type == 3) {
                    // A returnMsg takes priority: it is shown in place of the related content, and
                    // the tags and recommendation lists are not rebuilt.
                    JsonObject dataJsonObj = JsonUtil.jsonElementToJsonObject(tabsOjb.get("data"));
                    String message = JsonUtil.jsonElementToString(tabsOjb.get("returnMsg"));
                    if (StringUtils.isNotEmpty(message)) {
                        textViewEmptyRelate.setVisibility(View.VISIBLE);
                        textViewEmptyRelate.setText(message);
                    } else {
                        getTaskRelated(dataJsonObj);
                    }
                    if (spec3 == null) {
                        spec3 = tabhost.newTabSpec("tab3").setIndicator(view).setContent(R.id.tab3);// 增加一个Tab

                        tabhost.addTab(spec3);
                    }
                }
            }
            // Restores the remembered tab, recolours the indicators, then installs the listener
            // that recolours them on every later switch.
            tabhost.setCurrentTab(currentTab);
            updateTab(tabhost);
            tabhost.setOnTabChangedListener(new tabChangedListener());
        }
    }

    /**
     * Recolours the indicators on every tab switch, through updateTab.
     */
    public class tabChangedListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {

            tabhost.setCurrentTabByTag(tabId);
            updateTab(tabhost);
        }

    }

    /**
     * 加载H5页面
     * @param initUARtl
     */
    private void getTaskDesc(String initUARtl){
        // Removes the previous web view first, so layoutWebView holds at most one. The base
        // class's initWebView is called explicitly because this class overrides initWebView with
        // an empty body.
        if (webView != null) {
            layoutWebView.removeView(webView);
        }
        super.initWebView();
        FrameLayout.LayoutParams params = new
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        layoutWebView.addView(webView,params);
        webView.loadUrl(initUARtl);
    }

    private void getTaskDetailInfo() {
        //  html 任务详情


        TaskService.getInstance().getTaskDetailV2(taskId).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject resultJsonObj) {
                        detailJsonObj = resultJsonObj;
                        detailJsonObj.addProperty("id", taskId);
                        detailJsonObj.addProperty("position", position);
                        detailJsonObj.addProperty("clickPage", clickPage);
                        detailJsonObj.remove("submitDuration");
                        String barCode = JsonUtil.jsonElementToString(resultJsonObj.get("barCode"));
                        if (UserService.getInstance().isLogin() && StringUtils.isNotEmpty(barCode)) {
                            detailJsonObj.addProperty("barCode", barCode);
                        }
                        taskTitle = JsonUtil.jsonElementToString(resultJsonObj.get("title"));
                        setTitle(taskTitle);
                        String initUrl = JsonUtil.jsonElementToString(resultJsonObj.get("detailURL"));
                        TaskActivity.super.initWebView();
                        FrameLayout.LayoutParams params = new
                                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutWebView.addView(webView, params);
                        webView.loadUrl(initUrl);

                        String subjectText = JsonUtil.jsonElementToString(resultJsonObj.get("subject"));
                        txtVSubject.setText(subjectText);

                        // 任务的奖励
                        String rewardValue = JsonUtil.jsonElementToString(resultJsonObj.get("rewardValue"));
                        int rewardUnit = JsonUtil.jsonElementToInteger(resultJsonObj.get("rewardUnitValue"));
                        if ("0".equals(rewardValue)) {
                            txtVRewardValue.setVisibility(View.INVISIBLE);
                        } else {
                            txtVRewardValue.setVisibility(View.VISIBLE);
                            txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnit, rewardValue));
                        }

                        String rewardPoint = JsonUtil.jsonElementToString(resultJsonObj.get("rewardPoint"));
                        if ("0".equals(rewardPoint) || StringUtils.isEmpty(rewardPoint)) {
                            txtVRewardPoint.setText("");
                        } else {
                            txtVRewardPoint.setText(rewardPoint + getResources().getString(R.string.userinfo_point));
                        }

                        isTaskCanPreview = JsonUtil.jsonElementToInteger(resultJsonObj.get("previewAllow")) == 1;
                        boolean giftFlag = JsonUtil.jsonElementToInteger(resultJsonObj.get("giftFlag")) == 1;
                        JsonUtil.jsonElementToInteger(resultJsonObj.get("multipleAssignmentAllow"));
                        if (giftFlag) {
                            txtVGift.setVisibility(View.VISIBLE);
                        } else {
                            txtVGift.setVisibility(View.INVISIBLE);
                        }

                        if (SystemService.getInstance().isChinaEdition()) {
                            if (isTaskCanPreview) {
                                txtVPreviewNew.setEnabled(true);
                            } else {
                                txtVPreviewNew.setEnabled(false);
                            }
                        } else {
                            if (detailJsonObj.get("referrable") != null) {
                                int mReferrableValue = JsonUtil.jsonElementToInteger(detailJsonObj.get("referrable").getAsJsonObject().get("rewardValue"));
                                dividerRecommend.setVisibility(View.VISIBLE);
                                if (mReferrableValue > 0) {
                                    tvRecommendNew.setText(String.format(getResources().getString(R.string.msg4),
                                            mReferrableValue));
                                } else {
                                    tvRecommendNew.setText(getResources().getString(R.string.msg3));
                                }
                            } else {
                                dividerRecommend.setVisibility(View.GONE);
                            }

                            if (isTaskCanPreview) {
                                txtVPreview.setVisibility(View.VISIBLE);
                            } else {
                                txtVPreview.setVisibility(View.GONE);
                            }
                        }

                        header.setVisibility(View.VISIBLE);


                        hideProgressView(layoutWebView);
                        if (isTaskStatusLoadOver && quantityJsonElement != null) {
                            detailJsonObj.add("quantity", quantityJsonElement);
                        }

                        isTaskDetailLoadOver = true;
                        handler.sendEmptyMessage(0);

                        if (detailJsonObj.get("locationFlag").getAsInt() == 1) {
                            //locationAddress
                            String  loactionAddress   = JsonUtil.jsonElementToString(detailJsonObj.get("locationAddress"));
                            //设置地址
                            taskDistanceTextView.setText(loactionAddress);
                            mLocation.setVisibility(View.VISIBLE);
                            mLocation.setOnClickListener(new MyLocationListener());
                        }
                    }
                });



    }

    /**
     * Fetches the detail with its tabs. It runs on create, after resubmission, and on every
     * ApplyTaskEvent when multipleAssignmentAllow is 2, so each step must tolerate repeat runs on
     * the same views.
     */
    private void getTaskDetailInfoV2_6() {
        taskList.clear();

        TaskService.getInstance().getTaskDetailV2_6(taskId).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject resultJsonObj) {
                        detailJsonObj = resultJsonObj;
                        // Tabs are built from the raw response before the local id, position and
                        // clickPage fields are added.
                        JsonArray jsonArray = resultJsonObj.getAsJsonArray("tabs");
                        // tab 的展示于任务详情
                        getTabs(jsonArray);
                        detailJsonObj.addProperty("id", taskId);
                        detailJsonObj.addProperty("position", position);
                        detailJsonObj.addProperty("clickPage", clickPage);
                        // Identifying fields are added for the screens that receive this JSON. The
                        // barcode is copied back only for a logged-in user, and submitDuration is
                        // dropped.
                        detailJsonObj.remove("submitDuration");
                        String barCode = JsonUtil.jsonElementToString(resultJsonObj.get("barCode"));
                        if (UserService.getInstance().isLogin() && StringUtils.isNotEmpty(barCode)) {
                            detailJsonObj.addProperty("barCode", barCode);
                        }
                        taskTitle = JsonUtil.jsonElementToString(resultJsonObj.get("title"));
                        setTitle(taskTitle);


                        String subjectText = JsonUtil.jsonElementToString(resultJsonObj.get("subject"));
                        txtVSubject.setText(subjectText);

                        // 任务的奖励
                        String rewardValue = JsonUtil.jsonElementToString(resultJsonObj.get("rewardValue"));
                        // 任务的最小奖励
                        String taskRewardMinString = JsonUtil.jsonElementToString(resultJsonObj.get("taskRewardMin"));
                        int rewardUnit = JsonUtil.jsonElementToInteger(resultJsonObj.get("rewardUnitValue"));
                        // An empty or "0" reward hides the amount but keeps its space. When
                        // taskRewardMin is present, the min and max overload of getRewardValue is
                        // used.
                        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
                            txtVRewardValue.setVisibility(View.INVISIBLE);
                        } else {
                            if (taskRewardMinString == null || taskRewardMinString.length() <= 0) {
                                txtVRewardValue.setVisibility(View.VISIBLE);
                                txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnit, rewardValue));

                            } else {
                                txtVRewardValue.setVisibility(View.VISIBLE);
                                txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnit, taskRewardMinString, rewardValue));
                            }
                        }

                        // Points show as the number followed by the points label; "0" or empty
                        // leaves the text blank.
                        String rewardPoint = JsonUtil.jsonElementToString(resultJsonObj.get("rewardPoint"));
                        if ("0".equals(rewardPoint) || StringUtils.isEmpty(rewardPoint)) {
                            txtVRewardPoint.setText("");
                        } else {
                            txtVRewardPoint.setText(rewardPoint + getResources().getString(R.string.userinfo_point));
                        }

                        // previewAllow equal to 1 enables preview. The China edition enables or
                        // disables the newer preview button, and other editions show or hide the
                        // older one.
                        isTaskCanPreview = JsonUtil.jsonElementToInteger(resultJsonObj.get("previewAllow")) == 1;
                        boolean giftFlag = JsonUtil.jsonElementToInteger(resultJsonObj.get("giftFlag")) == 1;
                        JsonUtil.jsonElementToInteger(resultJsonObj.get("multipleAssignmentAllow"));
                        if (giftFlag) {
                            txtVGift.setVisibility(View.VISIBLE);
                        } else {
                            txtVGift.setVisibility(View.INVISIBLE);
                        }

                        if (SystemService.getInstance().isChinaEdition()) {
                              txtVPreviewNew.setEnabled(isTaskCanPreview);
                        } else {
                            // Outside the China edition, a "referrable" object shows the referral
                            // divider. The formatted msg4 text names the reward value when it is
                            // positive; otherwise msg3 is used.
                            if (detailJsonObj.get("referrable") != null) {
                                int mReferrableValue = JsonUtil.jsonElementToInteger(detailJsonObj.get("referrable").getAsJsonObject().get("rewardValue"));
                                dividerRecommend.setVisibility(View.VISIBLE);
                                if (mReferrableValue > 0) {
                                    tvRecommendNew.setText(String.format(getResources().getString(R.string.msg4),
                                            mReferrableValue));
                                } else {
                                    tvRecommendNew.setText(getResources().getString(R.string.msg3));
                                }
                            } else {
                                dividerRecommend.setVisibility(View.GONE);
                            }

                            txtVPreview.setVisibility(isTaskCanPreview ? View.VISIBLE : View.GONE);
                        }

                        header.setVisibility(View.VISIBLE);

                        hideProgressView(layoutWebView);

                        // If the status response came first, its stored "descs" is attached now.
                        // If the status came later, getTaskStatus attaches it directly.
                        if (isTaskStatusLoadOver && quantityJsonElement != null) {
                            detailJsonObj.add("quantity", quantityJsonElement);
                        }

                        // Marks the detail as loaded and pings the handler, which acts once the
                        // status has also loaded.
                        isTaskDetailLoadOver = true;
                        handler.sendEmptyMessage(0);

                        // Expects "locationFlag" in the response. When it is 1, the address is
                        // shown and tapping it opens the map page.
                        if (detailJsonObj.get("locationFlag").getAsInt() == 1) {
                            //locationAddress
                            String  loactionAddress   = JsonUtil.jsonElementToString(detailJsonObj.get("locationAddress"));
                            //设置地址
                            taskDistanceTextView.setText(loactionAddress);
                            mLocation.setVisibility(View.VISIBLE);
                            mLocation.setOnClickListener(new MyLocationListener());
                        }

                    }
                });



    }

    /**
     * 展示相关标签和推荐差事
     */
    private void getTaskRelated(JsonObject recommendJsonObj) {

        // Tags, recommendations and related tasks are each optional; a missing array leaves that
        // section unchanged.
        JsonArray tagsArr = recommendJsonObj.getAsJsonArray("tags");
        JsonArray recommendArr = recommendJsonObj.getAsJsonArray("recommend");
        JsonArray relatedArr = recommendJsonObj.getAsJsonArray("related");

        if (tagsArr != null) {
            generateRelatedTags(tagsArr);
        }
        if (recommendArr != null) {
            generateRecommendTasks(recommendArr);
        }
        if (relatedArr != null) {
            generateRelatedTasks(relatedArr);
        }


    }


    /**
     * Fetches the user's state for this task, passing the current assignment id and -1 for the
     * third argument. The success callback fills the favourite, badge and assignment fields, then
     * signals the handler.
     */
    private void getTaskStatus() {

        TaskService.getInstance().getTaskStatusV2(taskId, assignmentId, -1).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject resultJsonObj) {
                        taskStatusJsonObj = resultJsonObj;
                        // When an assignment exists, its status, id and rejectReason become the
                        // local state.
                        if (resultJsonObj.get("assignment") != null) {
                            JsonObject assignJsonObj = resultJsonObj.get("assignment").getAsJsonObject();
                            taskStatus = JsonUtil.jsonElementToInteger(assignJsonObj.get("status"));
                            assignmentId = JsonUtil.jsonElementToInteger(assignJsonObj.get("id"));
                            rejectReason = JsonUtil.jsonElementToString(assignJsonObj.get("rejectReason"));
                        } else {
                            // Without an assignment the state is derived from availability. Online
                            // and not expired gives 0; offline or expired gives -1; sold out
                            // overrides both with 10. For example, online=1, expired=1 and not
                            // sold out gives -1.
                            boolean online = JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("online")) == 1;
                            boolean expired = JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("expired")) == 1;
                            boolean sellOut = online && !expired ? false : true;

                            boolean isSellOut = CommonJsonCheckTools.isSellOut(taskStatusJsonObj);
                            if (!isSellOut) {
                                if (sellOut) {
                                    taskStatus = -1;
                                } else {
                                    taskStatus = 0;
                                }
                            }

                            if (CommonJsonCheckTools.isSellOut(taskStatusJsonObj)) {
                                taskStatus = 10;
                            }
                        }

                        subject = JsonUtil.jsonElementToString(resultJsonObj.get("subject"));
                        title = JsonUtil.jsonElementToString(resultJsonObj.get("title"));

                        isTaskCollected = 1 == JsonUtil.jsonElementToInteger(resultJsonObj.get("favorite"));

                        textViewFav.setSelected(isTaskCollected);

                        // "descs" feeds the info grid. It is attached to the detail if that has
                        // already loaded; otherwise it is kept in quantityJsonElement.
                        if (resultJsonObj.get("descs") != null) {
                            if (detailJsonObj != null) {
                                detailJsonObj.add("quantity", resultJsonObj.get("descs"));
                            } else {
                                quantityJsonElement = resultJsonObj.get("descs");
                            }
                        }

                        // The badge image is shown only when the key is present with a non-empty
                        // link; otherwise it keeps its layout visibility.
                        if (resultJsonObj.has("badgeImageLink")) {
                            String badgeImageLink = JsonUtil.jsonElementToString(resultJsonObj.get("badgeImageLink"));
                            if (!badgeImageLink.equals("")) {
                                imgBadge.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(badgeImageLink, imgBadge);
                            }
                        }

                        isTaskStatusLoadOver = true;
                        handler.sendEmptyMessage(0);
                    }
                });


    }

    /**
     * Opens the answering screen for the current assignment, passing the title and the full detail
     * JSON.
     */
    private void go2AQActivity() {
        CommonSwitch.switchToAQActivity(this, assignmentId, taskId, taskTitle, detailJsonObj);


    }

    /**
     * The adapters wrap the item lists created in onCreate, so those lists must exist first.
     * Tapping a row is handled by the two item-click methods below.
     */
    private void initRecommendTasks() {
        recommendAdapter = new EasyAdapter<>(this, TaskRecommendViewHolder.class, recomListItems);
        relatedAdapter = new EasyAdapter<>(this, TaskRecommendViewHolder.class, relatedListItems);
        lsvRecommend1.setAdapter(recommendAdapter);
        lsvRecommend2.setAdapter(relatedAdapter);

        lsvRecommend1.setOnItemClickListener((parent, view, position, id) -> {
            onRecommendItemClick(parent, view, position, id);
        });

        lsvRecommend2.setOnItemClickListener((parent, view, position, id) -> {
            onRelatedItemClick(parent, view, position, id);
        });
    }

    /**
     * Sets the five step labels and selects only the first step. setStickyView advances the
     * selection later.
     */
    private void initTaskStatus() {
        txtVTitleApply.setText(statusArr[0]);
        txtVTitleStart.setText(statusArr[1]);
        txtVTitleFinished.setText(statusArr[2]);
        txtVTitleReview.setText(statusArr[3]);
        txtVTitleResult.setText(statusArr[4]);

        getView(layoutStep1, R.id.imgV).setSelected(true);
        getView(layoutStep2, R.id.imgV).setSelected(false);
        getView(layoutStep3, R.id.imgV).setSelected(false);
        getView(layoutStep4, R.id.imgV).setSelected(false);
        getView(layoutStep5, R.id.imgV).setSelected(false);

    }

    /**
     * Looks up the title views inside the five step layouts. The first step's left connector and
     * the last step's right connector are hidden, so the chain has open ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initWidget() {
        txtVTitleApply = (TextView) getView(layoutStep1, R.id.txtV_title);
        txtVTitleStart = (TextView) getView(layoutStep2, R.id.txtV_title);
        txtVTitleFinished = (TextView) getView(layoutStep3, R.id.txtV_title);
        txtVTitleReview = (TextView) getView(layoutStep4, R.id.txtV_title);
        txtVTitleResult = (TextView) getView(layoutStep5, R.id.txtV_title);

        getView(layoutStep1, R.id.dotted_left).setVisibility(View.GONE);
        getView(layoutStep5, R.id.dotted_right).setVisibility(View.GONE);

        txtVPreview.setOnClickListener(new PreviewListener());
        txtVPreviewNew.setOnClickListener(new PreviewListener());
        imgVCancle.setOnClickListener(this);

        tvRecommendNew.setOnClickListener(this);
        ivPriceSymbol.setOnClickListener(this);
        txtVRewardValue.setOnClickListener(this);
        // The price symbol is shown only for group tasks. INVISIBLE keeps its space, so the reward
        // text does not shift.
        if(isGroupTask){
            ivPriceSymbol.setVisibility(View.VISIBLE);
        }else{
            ivPriceSymbol.setVisibility(View.INVISIBLE);
        }



    }


    /**
     * Closes the confirmation dialog, then applies with the task id and, when known, cid,
     * longitude, latitude, comment, district and the barcode type and value stored in the detail
     * JSON. Null or absent barcode fields are left out.
     */
    private void submitApply(String comment, DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        Map applyParams = new HashMap();
        applyParams.put("taskId", taskId);
        if (StringUtils.isNotEmpty(cid))
            applyParams.put("cid", cid);
        // Index 0 is sent as longitude and index 1 as latitude. With no fix, both are omitted.
        double[] location = LocationService.getInstance().getLocation();// 位置信息
        if (location != null) {
            applyParams.put("longitude", location[0]);  // 经度
            applyParams.put("latitude", location[1]);  // 纬度
        }

        if (StringUtils.isNotEmpty(comment)) {
            applyParams.put("comments", comment);
        }
        String district = LocationService.getInstance().getDistrict();
        if (StringUtils.isNotEmpty(district)) {
            applyParams.put("district", district);
        }
        if (detailJsonObj.get("scanBarcodeType") != null && !detailJsonObj.get("scanBarcodeType").isJsonNull()) {
            applyParams.put("barcodeType", detailJsonObj.get("scanBarcodeType").getAsString());
        }
        if (detailJsonObj.get("scanBarCode") != null && !detailJsonObj.get("scanBarCode").isJsonNull()) {
            applyParams.put("barcode", detailJsonObj.get("scanBarCode").getAsString());
        }

        TaskService.getInstance().applyForTaskV2(this, applyParams).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // The new assignment is written into taskStatusJsonObj. This lets the
                        // ApplyTaskEvent handler and the countdown find its id and update time
                        // without refetching the status.
                        int status = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
                        assignmentId = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentId"));
                        String assignmentUpdateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
                        isNeedRefresh = true;

                        JsonObject objectAssignment = new JsonObject();
                        objectAssignment.addProperty("updateTime", assignmentUpdateTime);
                        objectAssignment.addProperty("id", assignmentId);
                        objectAssignment.addProperty("status", status);
                        taskStatusJsonObj.add("assignment", objectAssignment);
                        // Status 2 shows the waiting toast and sets the button. Status 10 marks
                        // the task sold out. Status 4 is handled by the branch below, and any
                        // other status only posts the events.
                        switch (status) {
                            case 2:
                                Toast.makeText(TaskActivity.this, getResources().getString(R.string.msg_apply_hint1), Toast.LENGTH_SHORT).show();
                                setTaskStatus(2);
                                break;
                            case 4:
                                // The detail still holds the status from before this apply,
                                // because the ApplyTaskEvent is posted only after this switch. A
                                // previous 4 goes straight to answering; a previous 0 or 9 opens
                                // the start dialog with the task's delayDuration.
                                int task_Status = JsonUtil.jsonElementToInteger(detailJsonObj.get("assignmentStatus"));
                                if (task_Status == 4) {
                                    go2AQActivity();
                                } else if (task_Status == 0 || task_Status == 9) {
                                    if (detailJsonObj != null) {
                                        int delayDuration = JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("delayDuration"));
                                        new StartWorkDialog(TaskActivity.this, assignmentId, taskId, taskTitle, detailJsonObj, delayDuration, status).show();
                                        // A task with multipleAssignmentAllow 2 drops back to the
                                        // open state after starting, so the button stays available
                                        // for another assignment.
                                        if (JsonUtil.jsonElementToInteger(detailJsonObj.get("multipleAssignmentAllow")) == 2) {
                                            setTaskStatus(0);
                                        } else {
                                            setTaskStatus(4);
                                        }
                                    }
                                }
                                break;
                            case 10:
                                // 差事已售罄
                                taskStatus = TaskStatus.TASK_STATUS_SELL_OUT.getIndex(); // 赋值差事状态为已售罄
                                setTaskStatus(10); // 设置差事状态为已售罄
                                break;
                            default:
                                break;
                        }

                        // 通知更新本地Task列表的状态
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, status));
                        // Besides the ApplyTaskEvent that reruns this screen's update, the click
                        // page and row position are posted so the originating list can refresh
                        // that row.
                        EventBus.getDefault().post(new PagePositionEvent(clickPage, position, false));
                    }
                });




    }

    /**
     * Opens the project list as a tag search, with the tag id and name and fixed values for
     * searchType, type and pageType.
     */
    private void onTagClick(long tagId, String tagText, View v) {
        Params params = new Params();
        params.put("tagId", tagId);
        params.put("tagName", tagText);
        params.put("searchType", 3);
        params.put("type", 2);
        params.put("pageType", 3);
        ActivityUtility.switchTo(this, ProjectsActivity.class, params);
    }

    /**
     * EasyPermissions calls this method again once request 123 is fully granted. A missing
     * permission therefore triggers a request and returns, and the support screen opens on the
     * second pass.
     */
    @AfterPermissionGranted(123)
    private void requirePermissions() {
        // 申请权限
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, perms);
            return;
        }
        executeKefu();
    }
    /**
     * 设置监听
     */
    private void setListener() {
        // Customer service gets a click listener only in the China edition; other editions hide
        // that view in onCreate.
        textViewFav.setOnClickListener(v-> onFavoriteClick(v));
        textViewShare.setOnClickListener(v -> onShareClick(v));
        if(SystemService.getInstance().isChinaEdition()){
            textVieKefu.setOnClickListener(v -> onKefuClick(v));
        }
        taskDistanceTextView.setOnLongClickListener(v -> onDistanceLongClick(v));
    }


    /**
     * Shared by both preview buttons. A detail with "dataSource" needs the form engine first: the
     * detail's "engine" URL, or the default one, is checked and downloaded before preview starts.
     * A failed check does nothing.
     */
    public class PreviewListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (detailJsonObj != null && StringUtils.isNotEmpty(detailJsonObj.toString())) {
                if(detailJsonObj.has("dataSource")) {
                    String enginURL = JsonUtil.jsonElementToString(detailJsonObj.get("engine"));
                    if (StringUtils.isEmpty(enginURL)) {
                        enginURL = WcsUtil.getKayleUrl();
                    }
                    CheckKayleUtils.checkKayleIsNewVersionValid(enginURL, TaskActivity.this, new CheckKayleUtils.DownLoadKayleCallBack() {
                        @Override
                        public void onSuccess() {
                            // The engine check's success callback is not assumed to be on the UI
                            // thread, so the preview is started through runOnUiThread.
                            runOnUiThread(() -> {
                                executePreviewMethod();
                            });
                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onProgress(int total, int curr) {
                        }
                    });
                }else{
                    executePreviewMethod();
                }
            }
        }

    }



    /**
     * Advances the five-step indicator for an assignment status and decides whether the detail
     * header is pinned in the sticky area. The two theme attributes give the plain step background
     * and the highlighted step background.
     */
    private void setStickyView(int status) {
        Resources.Theme theme = getTheme();
        TypedValue valueTaskStatus = new TypedValue();
        TypedValue valueTaskDetailStart = new TypedValue();
        theme.resolveAttribute(R.attr.custom_selector_taskstatus, valueTaskStatus, true);
        theme.resolveAttribute(R.attr.custom_ic_taskdetail_start, valueTaskDetailStart, true);
        // Statuses 3 and 4 select steps 1 and 2 and highlight step 2.
        if (status == 4 || status == 3) { // start
            getView(layoutStep1, R.id.imgV).setSelected(true);
            getView(layoutStep2, R.id.imgV).setSelected(true);
            getView(layoutStep2, R.id.imgV).setBackgroundResource(valueTaskDetailStart.resourceId);
            getView(layoutStep3, R.id.imgV).setSelected(false);
            getView(layoutStep4, R.id.imgV).setSelected(false);
            getView(layoutStep5, R.id.imgV).setSelected(false);
        } else if (status == 5) {
            getView(layoutStep1, R.id.imgV).setSelected(true);
            getView(layoutStep2, R.id.imgV).setSelected(true);
            getView(layoutStep2, R.id.imgV).setBackgroundResource(valueTaskStatus.resourceId);
            getView(layoutStep3, R.id.imgV).setSelected(true);
            getView(layoutStep4, R.id.imgV).setSelected(true);
            getView(layoutStep4, R.id.imgV).setBackgroundResource(valueTaskDetailStart.resourceId);
            getView(layoutStep5, R.id.imgV).setSelected(false);
        } else if (status > 5 && status < 9) {
            getView(layoutStep1, R.id.imgV).setSelected(true);
            getView(layoutStep2, R.id.imgV).setSelected(true);
            getView(layoutStep3, R.id.imgV).setSelected(true);
            getView(layoutStep4, R.id.imgV).setSelected(true);
            getView(layoutStep5, R.id.imgV).setSelected(true);
            if (status == 6) { // 被拒绝
                txtVTitleResult.setText(getResources().getString(R.string.userinfo_isRefuse));
                getView(layoutStep2, R.id.imgV).setBackgroundResource(valueTaskStatus.resourceId);
                getView(layoutStep5, R.id.imgV).setBackgroundResource(valueTaskDetailStart.resourceId);
            } else if (status == 7) { // 已完成
                txtVTitleResult.setText(getResources().getString(R.string.task_status_finished));
                getView(layoutStep5, R.id.imgV).setBackgroundResource(valueTaskDetailStart.resourceId);
                getView(layoutStep2, R.id.imgV).setBackgroundResource(valueTaskStatus.resourceId);
            } else if (status == 8) {
                getView(layoutStep3, R.id.imgV).setBackgroundResource(valueTaskDetailStart.resourceId);
            }
        }

        // Statuses 2 to 7 pin layoutHeader at the top of the sticky area with a 10dp gap above the
        // info grid. Any other status removes it and drops the gap.
        switch (status) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:

                layoutHeader.setVisibility(View.VISIBLE);
                // layoutHeader is a LinearLayout, so a LinearLayout already at index 0 means it
                // was added on an earlier call; adding it twice would fail.
                if (!(stickyChildView.getChildAt(0) instanceof LinearLayout)) {
                    stickyChildView.addView(layoutHeader, 0);
                }
                layoutHeader.setTag(null);
                layoutDetailInfo.setTag(null);
                divider.setTag("sticky");

                LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParam.topMargin = DensityUtils.dipTopx(TaskActivity.this, 10);
                layoutDetailInfo.setLayoutParams(textLayoutParam);
                break;
            default:
                stickyChildView.removeView(layoutHeader);
                layoutHeader.setTag(null);
                layoutDetailInfo.setTag(null);
                divider.setTag("sticky");

                LinearLayout.LayoutParams textLayoutParam1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParam1.topMargin = 0;
                layoutDetailInfo.setLayoutParams(textLayoutParam1);
                break;
        }


    }

    /**
     * 底部按钮状态（开始工作，继续回答，交回赏金...）
     *
     * @param status
     */
    private void setTaskStatus(int status) {
        // Sets the bottom button for a status. This needs both detailJsonObj and
        // taskStatusJsonObj; without them only the step indicator updates.
        if (detailJsonObj != null) {
            multipleAssignmentAllow = JsonUtil.jsonElementToInteger(detailJsonObj.get("multipleAssignmentAllow"));
            boolean isMultiple = false;
            if (multipleAssignmentAllow == 1 || multipleAssignmentAllow == 2) {
                isMultiple = true;
            }

            if (taskStatusJsonObj != null) {
                // The finish-count line is shown for multiple-submission tasks with submissions,
                // using the count in place of "_"; for example, 3 gives that label with 3. With no
                // submissions, only status 5 shows the single-finish text.
                if (taskStatusJsonObj.get("submitCount") != null) {
                    int count = JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("submitCount"));
                    txtVFinishTimes.setVisibility(View.VISIBLE);

                    if (count > 0) {
                        if (isMultiple) {
                            txtVFinishTimes.setText(getResources().getString(R.string.task_detail_status_finish1).replace("_", "" + count));
                        }
                    } else {
                        if (status == 5) {
                            txtVFinishTimes.setText(getResources().getString(R.string.task_detail_status_finish));
                        } else {
                            txtVFinishTimes.setVisibility(View.GONE);
                        }
                    }
                } else {
                    txtVFinishTimes.setVisibility(View.GONE);
                }

                boolean isSubmit = true;
                // A missing "submittingStatus" defaults to -1, which tells TaskStatusControl that
                // no submission is in progress.
                int submitStatus = JsonUtil.jsonElementToInteger(detailJsonObj.get("submittingStatus"), -1);

                if (submitStatus == -1) {
                    isSubmit = false;
                }

                // With multipleAssignmentAllow 2, any status from 3 to 9 is rewritten to 0 here
                // and in the detail JSON, so the button and step indicator behave as for an open
                // task.
                if (multipleAssignmentAllow == 2) {
                    switch (status) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            detailJsonObj.addProperty("assignmentStatus", 0);
                            status = 0;
                            break;
                    }

                    TaskStatusControl.setButtonStatusByTaskStatus(this, status, btnStatus, isMultiple, isSubmit);
                    TaskStatusControl.setTaskItemBtnOnClickListener(this, btnStatus, detailJsonObj);
                } else {
                    TaskStatusControl.setButtonStatusByTaskStatus(this, status, btnStatus, isMultiple, isSubmit);
                    TaskStatusControl.setTaskItemBtnOnClickListener(this, btnStatus, detailJsonObj);
                }

                // The wrapper's enabled state mirrors the button that TaskStatusControl just
                // configured.
                layoutStatus.setEnabled(btnStatus.isEnabled());
            }

        }
        // Uses the status after any reset above, so a resettable task also shows its steps as
        // open.
        setStickyView(status);
    }

    /**
     * 设置倒计时
     *
     * @param date
     */
    private void showCountdownTimer(Date date) {
        // Only statuses 3 and 4 get a countdown. The limit in hours comes from the status
        // response, or from the detail when that is 0; a limit of 0 or less hides the countdown
        // and the cancel icon.
        if (taskStatus == 4 || taskStatus == 3) {
            int delayDuration = JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("delayDuration"));
            if (delayDuration == 0) {
                delayDuration = JsonUtil.jsonElementToInteger(detailJsonObj.get("delayDuration"));
            }

            if (delayDuration <= 0) {
                imgVCancle.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                txtVCountdown.setVisibility(View.GONE);
            } else {
                Date currentTime = new Date();
                // Deadline is the update time plus delayDuration hours. For example, 2 hours adds
                // 7,200,000 ms. The 60L makes the product a long, so large limits cannot overflow
                // an int.
                long span = (date.getTime() + delayDuration * 60L * 60 * 1000) - currentTime.getTime();
                // Cancels any running timer before replacing it, so two timers never write to
                // txtVCountdown.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }

                countdownTimer = new ClockCountdownTimer(this, span, 1000, txtVCountdown, taskId, assignmentId);
                countdownTimer.start();

                txtVCountdown.setVisibility(View.VISIBLE);
                imgVCancle.setVisibility(View.VISIBLE);
                verticalDivider.setVisibility(View.VISIBLE);
            }
        } else {
            imgVCancle.setVisibility(View.GONE);
            verticalDivider.setVisibility(View.GONE);
            txtVCountdown.setVisibility(View.GONE);
        }
    }

    /**
     * 更新选项卡样式
     *
     * @param mTabHost
     */
    private void updateTab(final TabHost mTabHost) {
        // Colours the selected tab's label with the theme's custom_textview_color and shows its
        // underline; every other tab gets black1 text and no underline.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_lable);
            View view = mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.divider1);
            Resources.Theme theme = getTheme();
            TypedValue value = new TypedValue();
            theme.resolveAttribute(R.attr.custom_textview_color, value, true);
            int colorId = value.data;
            if (mTabHost.getCurrentTab() == i) {
                tv.setTextColor(colorId);// 选中后字体颜色
                view.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(getResources().getColor(R.color.black1));// 未选中字体颜色
                view.setVisibility(View.GONE);

            }
        }
    }


    /**
     * 处理点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    private void onRecommendItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with type 8 are links opened in WebActivity; every other row opens that task's
        // detail screen.
        JsonObject recommendJsonObj = recomListItems.get(position);
        if (8 == JsonUtil.jsonElementToInteger(recommendJsonObj.get("type"))) {
            // 跳转链接
            String webUrl = JsonUtil.jsonElementToString(recommendJsonObj.get("webUrl"));
            Params params = new Params();
            params.put("url", webUrl);
            ActivityUtility.switchTo(this, WebActivity.class, params);
        } else {
            // 跳转到任务详情页面
            CommonSwitch.switchToTaskDetail(this, recommendJsonObj);
        }
    }

    /**
     * 处理Item 的点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    private void onRelatedItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonObject relatedJsonObj = relatedListItems.get(position);
        if (8 == JsonUtil.jsonElementToInteger(relatedJsonObj.get("type"))) {
            // 跳转链接
            String webUrl = JsonUtil.jsonElementToString(relatedJsonObj.get("webUrl"));
            Params params = new Params();
            params.put("url", webUrl);
            ActivityUtility.switchTo(this, WebActivity.class, params);
        } else {
            // 跳转到任务详情页面
            CommonSwitch.switchToTaskDetail(this, relatedJsonObj);
        }

    }


    public class MyLocationListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Passes the detail's location name, address and coordinates to the map page; the
            // coordinates are passed as floats.
            Intent intent=new Intent(TaskActivity.this,MapPageActivity.class);
            intent.putExtra("locationName",JsonUtil.jsonElementToString(detailJsonObj.get("locationName")));
            intent.putExtra("locationAddress",JsonUtil.jsonElementToString(detailJsonObj.get("locationAddress")));
            intent.putExtra("latitude",JsonUtil.jsonElementToFloat(detailJsonObj.get("latitude")));
            intent.putExtra("longitude",JsonUtil.jsonElementToFloat(detailJsonObj.get("longitude")));
            startActivity(intent);

        }
    }

    /**
     * Asks for confirmation before applying. The dialog cannot be dismissed by back or outside
     * taps, so the user must pick OK or Cancel.
     */
    public void applyForTask(String comment) {
        String msg = getResources().getString(R.string.msg_apply_task);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TaskActivity.this);
        builder.setTitle(getResources().getString(R.string.msg_apply_hint));

        // 设置确定按钮
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            submitApply(comment, dialog, which);
        });
        // 设置取消按钮
        builder.setNeutralButton(getResources().getString(R.string.menu_cancle), (dialog, which) -> dialog.cancel());

        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.show();
    }

    /**
     * 放弃提交任务（任务状态-》接收差事）
     *
     * @param assignmentId 差事提交验证ID
     */
    public void delTask(long assignmentId) {
        // The abandon call takes a JSON array of assignment ids. For example, id 123 is sent as
        // "[123]".
        String jsonStr = "[" + assignmentId + "]";
        TaskService.getInstance().abandonAssignmentV2(this, jsonStr).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject jsonObject) {
                        // 取消成功后更新已接任务列表
                        EventBus.getDefault().post(new PagePositionEvent(clickPage, position, false));
                        isNeedRefresh = true;
                        if (taskStatusJsonObj != null) {
                            // The field is cleared through TaskActivity.this. Inside this
                            // callback, the bare name assignmentId means the method parameter, so
                            // the events and the offline cleanup below still use the abandoned id.
                            TaskActivity.this.assignmentId = 0;
                            taskStatusJsonObj.remove("assignment");
                        }
                        // Remembers the visible tab for a multiple-assignment task, so the refetch
                        // triggered by the ApplyTaskEvent below restores it.
                        if (multipleAssignmentAllow == 2) {
                            currentTab = tabhost.getCurrentTab();
                        }
                        // Status 9 is posted for the abandoned assignment; the badge count is
                        // reposted with the current row count.
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, (int) assignmentId, 9));
                        EventBus.getDefault().post(new RefreshCount(taskList.size(), taskId));
                        Toast.makeText(TaskActivity.this, getResources().getString(R.string.msg_apply_giveup1), Toast.LENGTH_SHORT).show();
                        try {
                            // Removes the abandoned assignment's saved offline answers. The file's
                            // array is read, the first entry with the same assignmentId is
                            // removed, and the array is written back only if the file exists.
                            File offlinefilesDir = FileService.getInstance().getOfflineFilesDir();
                            String assignment = FileService.getInstance().offlineAssignmentName();
                            File assignment_de = new File(offlinefilesDir, assignment);
                            if (assignment_de.exists()) {
                                JsonArray jsonArr = UpdateOfflineData.readJsonList();
                                JsonArray cloneArr = AnswerUtils.cloneThroughJson(jsonArr);
                                for (int i = 0; i < cloneArr.size(); i++) {
                                    JsonObject offLineObj = JsonUtils.jsonElementToJsonObject(cloneArr.get(i));
                                    if (assignmentId == JsonUtil.jsonElementToLong(offLineObj.get("assignmentId"))) {
                                        jsonArr.remove(i);
                                        break;
                                    }
                                }
                                FileUtils.writeStringToFile(assignment_de, jsonArr.toString(), false);
                            }
                        } catch (IOException e) {

                        }
                    }
                });


    }

    /**
     * Shows the preview bar with the upward animation; when that ends, the downward one is
     * attached and the bar is kept visible afterwards.
     */
    public void getPreviewButtonAnima() {
        layoutPreview.setAnimation(null);
        layoutPreview.setVisibility(View.VISIBLE);
        Animation upAnm = AnimationUtils.loadAnimation(TaskActivity.this, R.anim.anim_detail_up);
        final Animation downAnm = AnimationUtils.loadAnimation(TaskActivity.this, R.anim.anim_detail_down);
        layoutPreview.setAnimation(upAnm);

        downAnm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutPreview.setVisibility(View.VISIBLE);
            }
        });
        upAnm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutPreview.setAnimation(downAnm);
            }
        });
    }

    /**
     * Exposes the latest status response to other code that holds this activity.
     */
    public JsonObject getTaskStatusJsonObj() {
        return taskStatusJsonObj;
    }

    /**
     * Registers the detail JSON as the "task" variable before the base class sets up its web
     * environment; this is null if the detail has not loaded yet.
     */
    @Override
    public void initEnvVar() {
        addEnvVar("task", detailJsonObj);
        super.initEnvVar();
    }

    /**
     * Request code 7 returns a scan result. A correct code calls the registered scan-over
     * listener; a wrong one shows a dialog quoting the scanned code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                if (resultCode == RESULT_OK) {
                    String qrCode = data.getExtras().getString("scanQrCodeResult");
                    boolean isCorrect = data.getBooleanExtra("isCorrect", false);
                    if (isCorrect) {
                        if (scanOverListener != null) {
                            scanOverListener.scanOver();
                        }
                    } else {
                        ButtonDialog buttonDialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + qrCode + getResources().getString(R.string.msg_qr1));
                        CommonDialog dialogView = new CommonDialog(this, buttonDialog, 1);
                        dialogView.show();
                    }
                }

                break;
        }
    }

    /**
     * All click actions first require a network connection; without one, only a network-error
     * toast appears.
     */
    @Override
    public void onClick(View v) {
        if (LabaNetWorkUtil.isNetworkAvailable(this)) {
            switch (v.getId()) {

                // The cancel icon asks for confirmation; OK leads through confirmDeleteTask to
                // delTask.
                case R.id.imgV_cancle:
                    DialogInterface.OnClickListener positiveBtnClickListener = (dlg, which) -> confirmDeleteTask(dlg, which);
                    DialogInterface.OnClickListener negativeBtnClickListener =(dlg, which) -> dlg.dismiss();

                    AppDialog.show(this, getResources().getString(R.string.msg_apply_hint),
                            getResources().getString(R.string.msg_apply_giveup),
                            new String[]{getResources().getString(R.string.ok), getResources().getString(R.string.menu_cancle)},
                            positiveBtnClickListener, negativeBtnClickListener);
                    break;

                //提示组队容易显示的Toast
                case R.id.ivPriceSymbol:
                case R.id.txtV_task_money:
                    // The group-task toast appears only for group tasks; for other tasks these
                    // clicks do nothing.
                    if(isGroupTask){
                        Toast.makeText(this, getResources().getString(R.string.msg_apply_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Opens the referral page for this task in WebActivity, choosing the domain by
                // edition and putting the task id in the query string.
                case R.id.textView_recomd:
                    Params params = new Params();
                    params.put("title", getResources().getString(R.string.msg_apply_recommed));
                    if (SystemService.getInstance().isChinaEdition()) {
                        params.put("url",
                                String.format("https://m.taskhub-cn.example/taskrecommendation/index.html?taskId=%d",
                                        taskId));
                    } else {
                        params.put("url",
                                String.format("https://m.taskhub.example/taskrecommendation/index.html?taskId=%d",
                                        taskId));
                    }
                    ActivityUtility.switchTo(TaskActivity.this, WebActivity.class, params);
                    break;
                // Same referral page as above, for the view with id tvRecommend.
                case R.id.tvRecommend:
                    Params wParams = new Params();
                    wParams.put("title", getResources().getString(R.string.msg_apply_recommed));
                    if (SystemService.getInstance().isChinaEdition()) {
                        wParams.put("url",
                                String.format("https://m.taskhub-cn.example/taskrecommendation/index.html?taskId=%d",
                                        taskId));
                    } else {

                        wParams.put("url",
                                String.format("https://m.taskhub.example/taskrecommendation/index.html?taskId=%d",
                                        taskId));
                    }
                    ActivityUtility.switchTo(TaskActivity.this, WebActivity.class, wParams);
                default:
                    break;
            }
        } else {
            Toast.makeText(TaskActivity.this, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the screen, reads its inputs, prepares adapters and tabs, then starts the two loads.
     * EventBus registration here pairs with the unregister in onDestroy.
     */
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        View presentView = getLayoutInflater().inflate(R.layout.activity_taskdetail, null);
        setContentView(presentView);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        // The China edition shows the newer preview bar. Other editions show the same bar but hide
        // the older one and the customer-service entry.
        if (SystemService.getInstance().isChinaEdition()) {
            layoutPreviewNew.setVisibility(View.VISIBLE);
        } else {
            layoutPreview.setVisibility(View.GONE);
            layoutPreviewNew.setVisibility(View.VISIBLE);

            textVieKefu.setVisibility(View.GONE);
        }

        // Intent defaults: position 0, clickPage 1, taskStatus 1, not a group task, and task id -1
        // with an empty title.
        position = getIntegerExtra("position", 0);
        clickPage = getIntegerExtra("clickPage", 1);
        taskStatus = getIntegerExtra("taskStatus", 1);
        isGroupTask = getBooleanExtra("isGroupTask",false);

        taskId = getLongExtra("id", -1);
        taskTitle = getStringExtra("taskTitle", "");

        // A launching URI with a non-empty taskId query parameter overrides the id extra; a value
        // that is not a number makes Long.parseLong throw.
        Uri data = getIntent().getData();
        if (data != null && StringUtils.isNotEmpty(data.getQueryParameter("taskId"))) {
            taskId = Long.parseLong(data.getQueryParameter("taskId"));
        }
        cid = getStringExtra("cid", "");

        setTitle(taskTitle); // 设置标题

        // The item lists must exist before initRecommendTasks, which wraps them in adapters.
        recomListItems = new ArrayList<JsonObject>();
        relatedListItems = new ArrayList<JsonObject>();
        showMapFragment  = new ShowMapFragment();

        // Created on the main thread, so messages run there. Guide codes show tips; every message,
        // including the loaders' 0, then runs the load-complete check.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ADD_GUIDE_DELETE:
                        GuidePageManager.showGuideView(TaskActivity.this, imgVCancle, null, 10, GuidePageTipsView.GUIDE_TYPE_TASK_DELETE);
                        break;
                    case ADD_GUIDE_RECOMMENDED_HAVE_REWARD:
                        if (SystemService.getInstance().isChinaEdition()) {
                            GuidePageManager.showGuideView(TaskActivity.this, tvRecommendNew, null, 10, GuidePageTipsView.GUIDE_TYPE_TASK_RECOMMEND);
                        }
                        break;
                    case ADD_GUIDE_RECOMMENDED_DELETE_REWARD:
                        if (SystemService.getInstance().isChinaEdition()) {
                            GuidePageManager.showGuideView(TaskActivity.this, imgVCancle, tvRecommendNew, 10, GuidePageTipsView.GUIDE_TYPE_TASK_REWARD);
                        }
                        break;
                    default:
                        break;
                }

                // Runs once both requests have succeeded and the grid is not yet built. It sets
                // the referral text's state, builds the info grid, and posts the current state as
                // an ApplyTaskEvent that this activity handles.
                if (isTaskDetailLoadOver && isTaskStatusLoadOver && !isViewAdded && detailJsonObj != null) {
                    // The grid is built only into an empty container, because
                    // displayTaskDetailInfo indexes children by position.
                    if (layoutDetailInfo.getChildCount() == 0) {
                        detailJsonObj.addProperty("cid", cid);
                        if (detailJsonObj.get("referrable") != null) {
                            int mReferrableValue = JsonUtil.jsonElementToInteger(detailJsonObj.get("referrable").getAsJsonObject().get("rewardValue"));
                            tvRecommendNew.setEnabled(true);
                            tvRecommendNew.setVisibility(View.VISIBLE);
                            dividerRecommend.setVisibility(View.VISIBLE);
                            if (mReferrableValue > 0) {
                                tvRecommendNew.setText(String.format(getResources().getString(R.string.msg4),
                                        mReferrableValue));
                            } else {
                                tvRecommendNew.setText(getResources().getString(R.string.msg3));
                            }
                        } else {
                            // Disabling the referral text here also decides which guide tip the
                            // ApplyTaskEvent handler asks for.
                            tvRecommendNew.setEnabled(false);
                            tvRecommendNew.setVisibility(View.GONE);
                            dividerRecommend.setVisibility(View.GONE);
                        }

                        displayTaskDetailInfo(detailJsonObj);// 展示信息
                    }
                    EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, taskStatus));
                }
            }
        };
        // Widgets and adapters are ready and the flags are cleared before any request starts,
        // because the callbacks write into them.
        initWidget();
        initRecommendTasks();
        initTaskStatus();
        isViewAdded = false;
        isTaskDetailLoadOver = false;
        isTaskStatusLoadOver = false;
        taskList = new ArrayList<>();
        // TabHost requires setup() before tabs are added, and getTabs adds them when the detail
        // arrives.
        tabhost.setup();
        adapter = new EasyAdapter<>(this, TabTaskListViewHolder.class, taskList);
        pullToRefreshListView.setAdapter(adapter);

        // 获取差事详情
        getTaskDetailInfoV2_6();
        // Both requests run in parallel; the handler joins them, so their completion order does
        // not matter.
        getTaskStatus();
        setListener();
    }



    /**
     * Broadcasts the task's favourite state only when it ends unfavourited, then stops event
     * delivery and cancels the countdown so it no longer updates the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isTaskCollected) {
            EventBus.getDefault().post(new FavoriteEvent(2, taskId, isTaskCollected));
        }
        EventBus.getDefault().unregister(this);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

    }

    /**
     * 申请，放弃
     *
     * @param event
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        // With multipleAssignmentAllow 2, any ApplyTaskEvent, even for another task, refetches
        // this detail. Events for other tasks stop after that.
        if (multipleAssignmentAllow == 2) {
            getTaskDetailInfoV2_6();
            adapter.notifyDataSetChanged();
        }
        if (taskId != event.getTaskId())
            return;
        taskStatus = event.getStatus();
        // Records the event's status, the last reject reason and the current assignment id in the
        // detail JSON. submitApply and the cancel confirmation read these values back.
        if (null != detailJsonObj) {
            detailJsonObj.addProperty("assignmentStatus", taskStatus);
            detailJsonObj.addProperty("rejectReason", rejectReason);
            detailJsonObj.addProperty("assignmentId", assignmentId);
        }
        if (assignmentId == 0) {
            imgVCancle.setVisibility(View.GONE);
            verticalDivider.setVisibility(View.GONE);
            txtVCountdown.setVisibility(View.GONE);
        }
        // When the status response holds an assignment matching the event, a started assignment
        // (status 3 or 4) of a multiple-assignment task hides the countdown and header. Any other
        // case starts the countdown from the assignment's updateTime.
        if (taskStatusJsonObj != null && (taskStatusJsonObj.get("assignment") != null)) {
            if (assignmentId == event.getAssignmentId()) {
                if (JsonUtil.jsonElementToInteger(detailJsonObj.get("multipleAssignmentAllow")) == 2 && (taskStatus == 4 || taskStatus == 3)) {
                    verticalDivider.setVisibility(View.GONE);
                    txtVCountdown.setVisibility(View.GONE);
                    imgVCancle.setVisibility(View.GONE);
                    stickyChildView.removeView(layoutHeader);
                } else {
                    String updateTime = JsonUtil.jsonElementToString(taskStatusJsonObj.get("assignment").getAsJsonObject().get("updateTime"));
                    try {
                        Date date = DateUtil.dateTimeFormat.parse(updateTime);
                        showCountdownTimer(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // No assignment: the countdown and cancel icon stay hidden. If the task is sold out
            // and the state is already 10, the button is set to sold out and the rest of the
            // update is skipped.
            if (taskStatusJsonObj.get("assignment") == null) {
                if (taskStatus != 4 && taskStatus != 3) {
                    imgVCancle.setVisibility(View.GONE);
                    verticalDivider.setVisibility(View.GONE);
                    txtVCountdown.setVisibility(View.GONE);

                } else {
                    imgVCancle.setVisibility(View.GONE);
                    verticalDivider.setVisibility(View.GONE);
                    txtVCountdown.setVisibility(View.GONE);
                }

                if (CommonJsonCheckTools.isSellOut(taskStatusJsonObj) && taskStatus == TaskStatus.TASK_STATUS_SELL_OUT.getIndex()) {
                    setTaskStatus(TaskStatus.TASK_STATUS_SELL_OUT.getIndex());
                    return;
                }
            } else {
                imgVCancle.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                txtVCountdown.setVisibility(View.GONE);
            }

        }
        // The event's assignment id replaces the local one before the button is set, so the
        // button's listeners see the new id.
        assignmentId = event.getAssignmentId();
        setTaskStatus(event.getStatus());
        // Single-assignment tasks hide the cancel controls for status 1 and statuses 5 to 8; tasks
        // with multipleAssignmentAllow 1 keep them.
        int submitAssignmentArr = JsonUtil.jsonElementToInteger(detailJsonObj.get("multipleAssignmentAllow")) == 1 ? 1 : 0;
        if ((event.getStatus() == 1
                || event.getStatus() == 5
                || event.getStatus() == 6
                || event.getStatus() == 7
                || event.getStatus() == 8) && submitAssignmentArr == 0) {
            imgVCancle.setVisibility(View.GONE);
            verticalDivider.setVisibility(View.GONE);
            txtVCountdown.setVisibility(View.GONE);
        }

        // Assignment id 0, which abandon and resubmit send, always hides the cancel controls.
        if (event.getAssignmentId() == 0) {
            imgVCancle.setVisibility(View.GONE);
            verticalDivider.setVisibility(View.GONE);
            txtVCountdown.setVisibility(View.GONE);
        }

        // Chooses the guide tip. An enabled referral text with a visible cancel icon gets the
        // combined tip; an enabled referral text alone gets the referral tip; a visible cancel
        // icon alone gets the delete tip.
        if(tvRecommendNew.isEnabled()){
            if (imgVCancle.getVisibility() == View.VISIBLE) {
               handler.sendEmptyMessage(ADD_GUIDE_RECOMMENDED_DELETE_REWARD);
            } else {
               handler.sendEmptyMessage(ADD_GUIDE_RECOMMENDED_HAVE_REWARD);
            }
        }else{
            if (imgVCancle.getVisibility() == View.VISIBLE) {
               handler.sendEmptyMessage(ADD_GUIDE_DELETE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Lets other code set the assignment id before the next status or apply call uses it.
     */
    public void setAssignmentId(long submitId) {
        this.assignmentId = submitId;
    }

    /**
     * Stored until request code 7 returns a correct scan result in onActivityResult.
     */
    @Override
    public void setScanOverListener(ScanOverListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }

    /**
     * 提交成功后恢复按钮可点击
     *
     * @param event
     */
    public void onEventMainThread(SubmitCompletedEvent event) {
        // Re-enables the button only when the successful submission belongs to this screen's
        // assignment.
        if (event.getAnswer().getAssignmentId() == this.assignmentId && event.getType() == SubmitCompletedEvent.Type.SUCCESS) {
            btnStatus.setEnabled(true);
        }

    }


    /**
     * 点击重新提交后更新页面
     *
     * @param event
     */
    public void onEventMainThread(SubmitBackRefresh event) {
        // After a resubmit, clears the assignment, reloads the detail and status, and posts status
        // 8 with id 0. This activity handles that event too, which hides the cancel controls.
        btnStatus.setEnabled(true);
        assignmentId = 0;
        getTaskDetailInfoV2_6();
        adapter.notifyDataSetChanged();
        getTaskStatus();
        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, 8));
    }

    /**
     * Accepts counts for this task, or counts posted with no task id (-1). A zero count hides the
     * badge on the type-1 tab.
     */
    public void onEventMainThread(RefreshCount event) {
        if (event.taskId != -1 && event.taskId != taskId) {
            return;
        }
        // The tab is looked up by currentCount; if no such tab view exists yet, the count is
        // dropped.
        View tabView = tabhost.getTabWidget().getChildTabViewAt(currentCount);
        if (tabView == null) {
            return;
        }
        TextView txtTemp = (TextView) tabView.findViewById(R.id.msg_count_record1);
        int mCount = event.getCount();
        if (mCount != 0) {
            txtTemp.setVisibility(View.VISIBLE);
            txtTemp.setText(mCount + "");
        } else {
            txtTemp.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty so that calls through this class's initWebView create nothing; web views are
     * built by explicit super.initWebView() calls when content arrives.
     */
    @Override
    public void initWebView() {
    }

    /**
     * Returns true with no items, so the activity shows an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Event for a tab's count badge. The taskId defaults to -1, and a count posted that way is
     * accepted by any TaskActivity.
     */
    public static class RefreshCount {
        public int count = 0;

        public long taskId = -1;

        /**
         * Leaves taskId at -1, so this count is not tied to one task.
         */
        public RefreshCount(int count) {
            this.count = count;
        }

        public RefreshCount(int count, long taskId) {
            this.count = count;
            this.taskId = taskId;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Passes permission results to EasyPermissions, which reruns requirePermissions through its
     * AfterPermissionGranted(123) annotation once every permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing extra is done here; the annotated requirePermissions handles the granted case.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

}
