/*
 * Shows one task's details. On create it fetches the task detail JSON, fills the header and reward
 * views, and loads the task's detail page into a WebView. On every resume it separately fetches
 * the signed-in user's status for the task. That status integer is kept in taskStatus and drives
 * the action button, the collapsible status timeline and the to-do icon. The detail and status
 * requests run concurrently, so the detail handler asks for the status again for statuses 3, 4 and
 * 5. Their remaining-time text needs submitDuration and reviewDuration, which only the detail
 * response supplies.
 */
package com.brarara.wcs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.dialog.ApplyTaskTextDialog;
import com.brarara.wcs.customize.dialog.ApplyTaskTextGPSDialog;
import com.brarara.wcs.customize.dialog.StartQuestionDialog;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.AsyncHttpResponseHandlerWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.listener.AnswerNowListener;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.wcs.util.webInterface.WebAppInterface;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.http.Header;

/**
 * Clicks, touches and HTTP callbacks all read and write the same instance fields. Which request
 * finishes first decides what some views show, for example the submitted-count badge.
 */
public class DetailActivity extends BaseActivity {

	/****************** InjectView Begin ******************/
	@InjectView(R.id.loader_wheel)
	View loaderWheelView;
	/**
	 * Caption shown under the loading wheel. It is set when a detail request handler is created.
	 */
	@InjectView(R.id.progressBarText)
	TextView loaderWheelTextView;
	/**
	 * Renders the page at the detail response's taskDetail URL. Its WebViewClient keeps only links
	 * on that page's host inside the view.
	 */
	@InjectView(R.id.detailWebView)
	WebView detailWebView;
	@InjectView(R.id.actionbar)
	ActionBar actionBar;
	/**
	 * Main action button. setApplyTypeAndText re-labels it, re-styles it and swaps its click
	 * listener whenever the status is refreshed.
	 */
	@InjectView(R.id.detailAction)
	Button detailActionTextView;
	@InjectView(R.id.myScore)
	LinearLayout myScoreLinearLayout;
	@InjectView(R.id.myScore1)
	LinearLayout myScoreLayout1;
	@InjectView(R.id.transpond)
	ImageButton transpond;
	@InjectView(R.id.titleTextView)
	TextView titleTextView;
	@InjectView(R.id.subTitleTextView)
	TextView subTitleTextView;
	@InjectView(R.id.taskRewardValueTextView)
	TextView taskRewardValueTextView;
	@InjectView(R.id.taskRewardPointTextView)
	TextView taskRewardPointTextView;

	/**
	 * Wrapper that opens the question preview. A touch-driven animation runs on it each time the
	 * scroll view is dragged or released.
	 */
	@InjectView(R.id.previewButtonWrapperView)
	LinearLayout previewButtonWrapperView;
	@InjectView(R.id.gift)
	ImageView gift;
	@InjectView(R.id.mylocation)
	RelativeLayout mLocation;
	@InjectView(R.id.questionDistance)
	TextView taskDistanceTextView;
	@InjectView(R.id.addto_todo)
	ImageView addtoTodo;
	@InjectView(R.id.detailScrollView)
	ScrollView detailScrollView;
	/**
	 * Badge that shows either the number of earlier submissions, linking to the submitted list, or
	 * a cycle icon for tasks that allow repeat assignments.
	 */
	@InjectView(R.id.submittedCount)
	TextView submittedCount;

	/****************** Event Status Theme ******************/
	@InjectView(R.id.eventStatus)
	LinearLayout eventStatus;
	/****************** Event Status Theme Start ******************/
	@InjectView(R.id.eventNowStatus)
	RelativeLayout eventNowStatus;
	@InjectView(R.id.eventNowStatusText)
	TextView eventNowStatusText;
	@InjectView(R.id.eventNowStatusTime)
	TextView eventNowStatusTime;

	/****************** Event Status Theme Apply ******************/
	@InjectView(R.id.applyTaskText)
	TextView applyTaskText;
	/****************** Event Status Theme StartTask ******************/
	@InjectView(R.id.startTask)
	RelativeLayout startTask;
	@InjectView(R.id.startTaskleftTime)
	TextView startTaskleftTime;
	@InjectView(R.id.startTaskText)
	TextView startTaskText;
	@InjectView(R.id.startTaskUP)
	ImageView startTaskUP;
	/****************** Event Status Theme Accomplish ******************/
	@InjectView(R.id.eventAccomplish)
	RelativeLayout eventAccomplish;
	@InjectView(R.id.eventAccomplishText)
	TextView eventAccomplishText;
	@InjectView(R.id.eventAccomplishUP)
	ImageView eventAccomplishUP;
	/****************** Event Status Theme Applied ******************/
	@InjectView(R.id.eventApplied)
	RelativeLayout eventApplied;
	@InjectView(R.id.eventAppliedLeftTime)
	TextView eventAppliedLeftTime;
	@InjectView(R.id.eventAppliedText)
	TextView eventAppliedText;
	@InjectView(R.id.eventAppliedUP)
	ImageView eventAppliedUP;
	/****************** Event Status Theme Result ******************/
	@InjectView(R.id.eventResult)
	RelativeLayout eventResult;
	@InjectView(R.id.eventResultText)
	TextView eventResultText;
	@InjectView(R.id.eventResultUP)
	ImageView eventResultUP;
	/****************** Event Status Theme Line ******************/
	@InjectView(R.id.startCircle)
	ImageView startCircle;
	@InjectView(R.id.startLine)
	View startLine;
	@InjectView(R.id.accomplishCircle)
	ImageView accomplishCircle;
	@InjectView(R.id.accomplishLine)
	View accomplishLine;
	@InjectView(R.id.appliedCircle)
	ImageView appliedCircle;
	@InjectView(R.id.appliedLine)
	View appliedLine;
	@InjectView(R.id.resultCircle)
	ImageView resultCircle;

	/****************** InjectView End ******************/

	public int taskStatus;
	/**
	 * Identifies the task in every request this screen sends. It comes from the launching intent's
	 * taskId extra or, if that is empty, from the data URI's taskId query parameter.
	 */
	private String taskId;
	/**
	 * When the detail response supplies a non-empty value, the share button hands it to
	 * ShareActivity instead of building ShareSDK parameters.
	 */
	private String taskDefinition;
	/**
	 * Raw detail response. It stays null until the first detail request succeeds, which is why the
	 * preview click and the expiry check test it for null.
	 */
	private JsonObject detailJson;
	/**
	 * Selects how an application is sent: 1 opens the text-question dialog, 4 opens the GPS
	 * question dialog, and any other value posts the request directly.
	 */
	private int approvalQuestionFlag;
	/**
	 * Starts empty and is only filled from taskApprovalQuestion when the flag is 1 or 4.
	 */
	private String approvalQuestion = "";

	/**
	 * Refreshed only by the status request. The apply handler reads its own local copy from its
	 * response instead.
	 */
	public long assignmentId;

	private String subTitle;

	/**
	 * Built from the subtitle and the cash reward once details load. The fallback share path
	 * appends the task link to it.
	 */
	public String shareText;
	public String shareTitle;
	public String shareDescription;
	private String taskTitle;

	
	private  String taskRewardValue;
	/**
	 * Handed to getDetailLeftTime as is, while reviewDuration is multiplied by 24 first. The two
	 * are therefore kept in units 24 times apart. Both stay 0 until the detail response arrives.
	 */
	private int submitDuration;
	private int reviewDuration;
	/**
	 * Remaining-time text for statuses 3 and 4. The status handler computes it, and the timeline
	 * and the button refresh display it.
	 */
	private String startLeftTime;
	private String appliedLeftTime;
	/**
	 * Set from assignmentNoSubmits by the status handler. The detail handler reads it to choose
	 * the badge, so a value of 0 can also mean the status has not arrived yet.
	 */
	private int submitCount;
	/**
	 * Base time for both remaining-time calculations. It can be null when the status response has
	 * no assignment time.
	 */
	private String updateTime;
	/**
	 * Host of the detail page, recorded just before the page loads, so every later link can be
	 * compared with it.
	 */
	private String detailHost;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		// The layout must be set and views injected before any of the injected fields are touched
		// below.
		setContentView(R.layout.detail_layout_new);
		ButterKnife.inject(this);
		actionBar.setHomeAction(new CancelAction(DetailActivity.this));
		ImageButton actionbarHomeBtn = (ImageButton) actionBar
				.findViewById(R.id.actionbar_home_btn);
		actionbarHomeBtn
				.setBackgroundResource(R.drawable.actionbar_task_detail_btn);
		actionbarHomeBtn.setImageResource(R.drawable.ic_detail_task_arrow_left);
		detailWebView.setBackgroundColor(getResources().getColor(
				R.color.darkgray));

		// Screens inside the app pass the id as an extra. Launches from a link carry it in the
		// URI's query string instead.
		this.taskId = getIntent().getStringExtra("taskId");
		if (StringUtils.isEmpty(taskId)) {
			taskId = getIntent().getData().getQueryParameter("taskId");
		}

		// The to-do click checks login and the current taskStatus before toggling.
		addtoTodo.setOnClickListener(new AddToTodoListener());
		// 通过触屏事件显示 previewButtonWrapperView
		detailScrollView.setOnTouchListener(touchListener);

		eventNowStatus.setOnClickListener(new EventNowStatusListener());

		// 载入内容
		loadTaskDetail();
		// 分享
		transpond.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 数据还没有加载完毕,请稍后分享
				if (loaderWheelView.getVisibility() == View.VISIBLE) {
					AndroidUtil.displayToast(DetailActivity.this,
							"正在加载数据，请稍后分享！");
					return;
				}
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("taskId", taskId);
				// A non-empty taskDefinition means the share is delegated to ShareActivity.
				// Otherwise the platform picker is built here from the detail fields.
				if (taskDefinition != null && !taskDefinition.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putString("params", taskDefinition);
					Intent intent = new Intent(DetailActivity.this,
							ShareActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					ShareSDKUtil.ExtShareParams extShareParams = new ShareSDKUtil.ExtShareParams();
					extShareParams.shareParams.setTitle(taskTitle);
					// For taskId 42 the text becomes shareText followed by the page link ending in
					// ?taskId=42, and that same link is set as the share URL.
					extShareParams.shareParams.setText(shareText
							+ "http://m.tasks.example/task/?taskId=" + taskId);
					extShareParams.shareParams
							.setUrl("http://m.tasks.example/task/?taskId=" + taskId);
					// The image is attached only when initImagePath returns a non-empty path, so
					// an image is optional for the share.
					String imagePath = ShareSDKUtil.initImagePath(DetailActivity.this);
					if(!StringUtils.isEmpty(imagePath)){
						extShareParams.shareParams.setImagePath(imagePath);
					}
					// The extra info carries both ids as a JSON string, for example
					// {"taskId":"42","subTitle":"..."}.
					jsonObject.addProperty("subTitle", subTitle);

					extShareParams.shareParams.setExtInfo(jsonObject
							.toString());
					// Shows the platform picker to the user rather than sharing silently.
					extShareParams.silent = false;
					ShareSDKUtil.displayPlatforms(DetailActivity.this,
							extShareParams);
				}
			}
		});

		previewButtonWrapperView.setOnClickListener(new PreviewListener());

	}

	/**
	 * Called on every move and up event from the scroll view. It clears any running animation and
	 * forces the wrapper visible, then attaches the up animation. When that ends, the down
	 * animation is attached, whose end keeps the wrapper visible. Repeated drags keep restarting
	 * the sequence from the up animation.
	 */
	public void getPreviewButtonAnima() {
		previewButtonWrapperView.setAnimation(null);
		previewButtonWrapperView.setVisibility(View.VISIBLE);
		final Animation upAnimation = AnimationUtils.loadAnimation(DetailActivity.this,
				R.anim.anim_detail_up), downAnimation = AnimationUtils.loadAnimation(
				DetailActivity.this, R.anim.anim_detail_down);
		previewButtonWrapperView.setAnimation(upAnimation);
		downAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				previewButtonWrapperView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});
		upAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains the second animation only after the first one finishes, so the two never
				// overlap.
				previewButtonWrapperView.setAnimation(downAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}
	
	/**
	 * Opens the list of earlier submissions. reviewDuration is passed along so that screen can
	 * work out review deadlines.
	 */
	private OnClickListener submittedClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DetailActivity.this,
					SubmittedTaskListActivity.class);
			intent.putExtra("taskId", taskId);
			intent.putExtra("taskTitle", taskTitle);
			intent.putExtra("taskReviewDuration", reviewDuration);
			startActivity(intent);

		}
	};
	
	/**
	 * Returns false for every event, so the ScrollView still handles the touch and scrolls
	 * normally. Down events are ignored.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				getPreviewButtonAnima();

				break;
			case MotionEvent.ACTION_UP:
				getPreviewButtonAnima();
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Does nothing until detailJson is loaded. It then opens the answer screen for the task id
	 * read from the JSON as a long, with QAType 0.
	 */
	private class PreviewListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			JsonObject jsonObject = getDetailJsonObject();
			if (jsonObject != null) {
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(
						DetailActivity.this, AnswerQuestionActivity.class);
				intent.setComponent(componentName);
				intent.putExtra("taskId", jsonObject.get("taskId").getAsLong());
				intent.putExtra("QAType", 0);
				startActivity(intent);
			}

		}
	}
	
	public void setApplyTypeAndText(int status) {
		
		// An expired end time outranks every status: a task past taskEndTime shows the expired
		// label even if its status is 3. The time is parsed as yyyy-MM-dd HH:mm:ss. A parse
		// failure is printed and leaves taskEndTime null, which is treated as not expired.
		String dataStr = null;
		if(detailJson!=null){
			dataStr = AndroidUtil.jsonElementToString(detailJson.get("taskEndTime"));
		}
		java.util.Date taskEndTime = null;
		if(StringUtils.isNotEmpty(dataStr)){
			try {
				taskEndTime = DateUtils.parseDate(dataStr, "yyyy-MM-dd HH:mm:ss");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The button is made visible and given the default background on every call, because an
		// earlier call may have grayed it.
		detailActionTextView.setVisibility(View.VISIBLE);
		detailActionTextView.setBackgroundResource(R.drawable.task_status_bg_selector);
		if(taskEndTime!=null && taskEndTime.before(new Date())){
			detailActionTextView.setText("已过期");
			detailActionTextView.setBackgroundResource(R.drawable.statues_gray_f);
		}else if(9==status){
			detailActionTextView.setText("已放弃");
			detailActionTextView.setBackgroundResource(R.drawable.statues_gray_f);
		}else if (0 == status) {
			detailActionTextView.setText("立刻申请");
			detailActionTextView.setOnClickListener(new ApplyNowListener());
		} else if (1 == status) {
			detailActionTextView.setText("立刻申请");
			detailActionTextView.setOnClickListener(new ApplyNowListener());

		} else if (2 == status) {
			detailActionTextView.setText("等待审核");
			detailActionTextView.setOnClickListener(new ApplyNowListener());
		} else if (3 == status) {
			detailActionTextView.setText("开始工作");
			// The remaining time is written into the timeline only when the expanded timeline is
			// showing.
			if (eventStatus.getVisibility() == View.VISIBLE) {
				startTaskleftTime.setText(startLeftTime);
			}
			// Statuses 3 and 4 hand the click to AnswerNowListener, which receives this activity.
			detailActionTextView.setOnClickListener(new AnswerNowListener(
					DetailActivity.this));
		} else if (4 == status) {

			detailActionTextView.setText("继续工作");
			if (eventStatus.getVisibility() == View.VISIBLE) {
				startTaskleftTime.setText(startLeftTime);
			}
			detailActionTextView.setOnClickListener(new AnswerNowListener(
					DetailActivity.this));
		} else if (5 == status) {
			// Submitted tasks gray out the button. The badge is also switched to a red label that
			// opens the submitted list.
			detailActionTextView.setText("已经提交");
			detailActionTextView.setBackgroundResource(R.drawable.statues_gray_f);
			if(eventStatus.getVisibility() == View.VISIBLE){
			eventAppliedLeftTime.setText(appliedLeftTime);
			}
			// Statuses 5 to 8 share one listener, which picks its toast from taskStatus at click
			// time.
			detailActionTextView.setOnClickListener(statusToastListener);
			
			submittedCount.setBackgroundResource(R.drawable.submitted);
			submittedCount.setText("已提交");
			submittedCount.setTextColor(getResources().getColor(R.color.red));
			submittedCount.setVisibility(View.VISIBLE);
			submittedCount.setOnClickListener(submittedClickListener);
		} else if (6 == status) {
			detailActionTextView.setBackgroundResource(R.drawable.statues_gray_f);
			detailActionTextView.setText("已被拒绝");
			detailActionTextView.setOnClickListener(statusToastListener);
		} else if(7 == status){
			detailActionTextView.setBackgroundResource(R.drawable.statues_gray_f);
			detailActionTextView.setText("已完成");
			detailActionTextView.setOnClickListener(statusToastListener);
		} else if (8 == status) {
			//离线待上传
			detailActionTextView.setText("离线待上传");
			detailActionTextView.setBackgroundResource(R.drawable.statues_gray_f);
			detailActionTextView.setOnClickListener(statusToastListener);
		}
	}

	/**
	 * Reads the field taskStatus when clicked, not the status the button was configured with. Any
	 * value other than 5 to 8 shows nothing.
	 */
	private OnClickListener statusToastListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(5 == taskStatus){
				AndroidUtil.displayToast(DetailActivity.this, "该差事已提交");
			}else if (6 == taskStatus){
				AndroidUtil.displayToast(DetailActivity.this, "该差事已拒绝");
			}else if(7 == taskStatus){
				AndroidUtil.displayToast(DetailActivity.this, "该差事已完成");
			}else if(8 == taskStatus){
				AndroidUtil.displayToast(DetailActivity.this, "该差事完成待提交");
			}

		}
	};

	/**
	 * Calls WebView.onPause by reflection so the page's activity can be paused. Any exception is
	 * printed and swallowed, so super.onPause always runs.
	 */
	@Override
	protected void onPause() {
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(detailWebView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Both timeline views are hidden first. The status response then shows the compact row
		// again for statuses above 1.
		eventNowStatus.setVisibility(View.GONE);
		eventStatus.setVisibility(View.GONE);
		// Runs on every resume, so coming back from login, answering or submitting refreshes the
		// status. Signed-out users get the status 0 button without a request.
		if (AndroidUtil.isLogin(DetailActivity.this)) {
			getTaskStatus(taskId);
		} else {
			setApplyTypeAndText(0);
		}
		if (eventStatus.getVisibility() == View.VISIBLE) {
			eventNowStatus.setVisibility(View.GONE);
		}
		// Mirrors onPause, resuming the WebView by reflection and ignoring any failure.
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onResume", (Class[]) null)
					.invoke(detailWebView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	/**
	 * Sends signed-out users to login instead of applying. For signed-in users it either shows a
	 * question dialog or posts directly with the task id and last known location.
	 */
	private class ApplyNowListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!AndroidUtil.isLogin(DetailActivity.this)) {
				Intent intent = new Intent(DetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				return;
			}

			if (approvalQuestionFlag == 1) {
				ApplyTaskTextDialog applyTaskTextDialog = new ApplyTaskTextDialog(
						DetailActivity.this, approvalQuestion);
				applyTaskTextDialog.show();

			} else if (approvalQuestionFlag == 4) {
				ApplyTaskTextGPSDialog applyTaskTextGPSDialog = new ApplyTaskTextGPSDialog(
						DetailActivity.this, approvalQuestion);
				applyTaskTextGPSDialog.show();

			} else {
				String url = ((LabawcsApp) getApplication())
						.getHttpUrl("1/tasks/applyForTask");
				HttpUtil.postWithHeaders(url, buildRequestParams(),
						getApplication(), new ApplyAsyncHttpResponseHandler(
								DetailActivity.this, "正在提交申请..."));
			}

		}
	}
	
	/**
	 * Used for both direct applications and applications that carry comments. It saves the
	 * returned totalTodo, then reacts to the new status and re-fetches the task status.
	 */
	private class ApplyAsyncHttpResponseHandler extends
	AsyncHttpResponseHandlerNoDialogWrapper {

		public ApplyAsyncHttpResponseHandler(Activity activity, String message) {
			super(activity);
		}

		@Override
		public void onSuccessHandledException(String response) {
			JsonParser jsonParser = new JsonParser();
			// The response must contain status, totalTodo and assignmentId. get returns null for a
			// missing member, and the call on it would throw.
			JsonObject jsonObject = jsonParser.parse(response)
					.getAsJsonObject();
			int status = jsonObject.get("status").getAsInt();
			int totalTodo = jsonObject.get("totalTodo").getAsInt();
			long assignmentId = jsonObject.get("assignmentId").getAsLong();
			AndroidUtil.saveTodoCountToPref(totalTodo, DetailActivity.this);
			// Status 2 means the application awaits approval, announced by a toast shown for 3500
			// ms. Status 3 means it was approved at once, so the start dialog opens with the new
			// assignment and the submit duration.
			if (2 == status) {
				AndroidUtil.displayToast(DetailActivity.this,
						"您的申请已成功,请等待批准(批准后,请在八小时内完成,过期作废)",
						3500);

			} else if (3 == status) {
				StartQuestionDialog dialog = new StartQuestionDialog(
						DetailActivity.this, assignmentId,submitDuration);
				dialog.show();
			}
			// Re-fetching the status redraws the button, icon and timeline for the new state.
			getTaskStatus(taskId);

		}

	}
	
	/**
	 * Requests the user's status for a task. It stores taskStatus, assignmentId, submitCount and
	 * updateTime, then updates the badge, the to-do icon and the compact status row. It always
	 * ends by redrawing the action button.
	 */
	public void getTaskStatus(String taskId) {
		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/tasks/getTaskStatus");
		RequestParams requestParams = new RequestParams();
		requestParams.put("taskId", taskId);

		HttpUtil.getWithHeaders(url, requestParams, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {
					@Override
					public void onSuccessHandledException(String response) {
						JsonParser jsonParser = new JsonParser();
						JsonObject obj = jsonParser.parse(response)
								.getAsJsonObject();
						taskStatus = obj.get("status").getAsInt();
						assignmentId = AndroidUtil.jsonElementToLong(obj
								.get("assignmentId"));	
						submitCount = AndroidUtil.jsonElementToInteger(obj.get("assignmentNoSubmits"));
						
						// The count badge is only relabelled when the user has submitted before.
						// For example, a count of 3 becomes the submitted label followed by 3.
						if(submitCount>0){
							submittedCount.setBackgroundResource(R.drawable.submitted);
							submittedCount.setText("已提交"+submitCount+"次");
							submittedCount.setOnClickListener(submittedClickListener);
						}
						updateTime = AndroidUtil.jsonElementToString(obj.get("assignmentUpdateTime"));	
						// Status 0 and status 1 only differ in the to-do icon. Every higher status
						// shows the compact status row and puts a disabled icon on to-do.
						if (taskStatus == 0) {
							addtoTodo
									.setBackgroundResource(R.drawable.ic_unfavourite);
						} else if (taskStatus == 1) {
							addtoTodo
									.setBackgroundResource(R.drawable.ic_favourite);
						} else {
							eventNowStatus.setVisibility(View.VISIBLE);
							if (taskStatus == 3 || taskStatus == 4) {
								eventNowStatusText.setText("审核通过,开始做差事");
								if (updateTime != null) {
									// The left time for statuses 3 and 4 uses submitDuration
									// directly. It depends on the detail response having already
									// set that duration.
									startLeftTime = AndroidUtil.getDetailLeftTime(updateTime, submitDuration);
									eventNowStatusTime.setText(startLeftTime);
								}	
							}else if (taskStatus == 8){
								eventNowStatusText.setText("差事完成待提交");		
							}else if (taskStatus == 5){
								eventNowStatusText.setText("差事已提交待审核");	
								if( updateTime!=null){
									// The review window is multiplied by 24 first, so a
									// reviewDuration of 2 is passed as 48. Without updateTime the
									// previous appliedLeftTime is shown.
									appliedLeftTime = AndroidUtil.getDetailLeftTime(updateTime, reviewDuration*24);
								}
								eventNowStatusTime.setText(appliedLeftTime);
								
							}else if (taskStatus == 6){
								eventNowStatusText.setText("已拒绝");	
							}else if (taskStatus == 7){
								eventNowStatusText.setText("已完成");	
							}
							addtoTodo.setBackgroundResource(R.drawable.unablefavourite);
						}
						// Called last, after the left-time strings are updated, so the button and
						// expanded timeline show current values.
						setApplyTypeAndText(taskStatus);

					}
				});
	}

	/**
	 * Clicking the highlighted stage collapses the expanded timeline back to the compact row and
	 * redraws the button.
	 */
	private class DetailStatusItemListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			eventStatus.setVisibility(View.GONE);
			eventNowStatus.setVisibility(View.VISIBLE);
			setApplyTypeAndText(taskStatus);

		}

	}

	/* Event status show details */
	public void setEventStatus(int status) {
		// Labels are reset on every call, then one stage is highlighted in red. Finished stages
		// get the solid circle and line, and the current stage gets the progress circle. For
		// status 5, the start and accomplish stages are solid and the applied stage shows
		// progress.
		applyTaskText.setText("申请做差事");
		startTaskText.setText("审核通过,开始做差事");
		eventAccomplishText.setText("差事完成待提交");
		eventAppliedText.setText("差事已提交待审核");

		// Statuses 6 and 7 both mark every earlier stage finished and put the progress circle on
		// the result stage. They differ only in the result text.
		if (status == 6) {// 已拒绝
			eventResultText.setText("已拒绝");
			eventResultText.setTextColor(getResources().getColor(R.color.red));
			eventResultUP.setVisibility(View.VISIBLE);
			startCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.red_solid));
			startLine.setVisibility(View.VISIBLE);
			accomplishCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.red_solid));
			accomplishLine.setVisibility(View.VISIBLE);
			appliedCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.red_solid));
			appliedLine.setVisibility(View.VISIBLE);
			resultCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_progress));
			eventResult.setOnClickListener(new DetailStatusItemListener());
		} else if (status == 7) {
			eventResultText.setText("已完成");
			eventResultText.setTextColor(getResources().getColor(R.color.red));
			eventResult.setOnClickListener(new DetailStatusItemListener());
			startCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.red_solid));
			startLine.setVisibility(View.VISIBLE);
			accomplishCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.red_solid));
			accomplishLine.setVisibility(View.VISIBLE);
			appliedCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.red_solid));
			appliedLine.setVisibility(View.VISIBLE);
			resultCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_progress));
			eventResultUP.setVisibility(View.VISIBLE);
		} else {
			eventResultText.setText("等待审核结果");
			if (status == 3 || status == 4) {
				startTaskText.setTextColor(getResources().getColor(R.color.red));
				startTaskUP.setVisibility(View.VISIBLE);
				startTask.setOnClickListener(new DetailStatusItemListener());
				startTaskleftTime.setText(startLeftTime);
				startTaskleftTime.setTextColor(getResources().getColor(
						R.color.red));

			} else if (8 == status) {
				eventAccomplishUP.setVisibility(View.VISIBLE);
				eventAccomplishText.setTextColor(getResources().getColor(
						R.color.red));
				startCircle.setImageDrawable(getResources().getDrawable(
						R.drawable.red_solid));
				startLine.setVisibility(View.VISIBLE);
				accomplishCircle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_progress));
				eventAccomplish.setOnClickListener(new DetailStatusItemListener());
			} else if (5 == status) {
				eventAppliedUP.setVisibility(View.VISIBLE);
				eventAppliedText.setTextColor(getResources().getColor(R.color.red));
				startCircle.setImageDrawable(getResources().getDrawable(R.drawable.red_solid));
				startLine.setVisibility(View.VISIBLE);
				accomplishCircle.setImageDrawable(getResources().getDrawable(R.drawable.red_solid));
				accomplishLine.setVisibility(View.VISIBLE);
				appliedCircle.setImageDrawable(getResources().getDrawable(R.drawable.ic_progress));
					eventAppliedLeftTime.setText(appliedLeftTime);
					eventAppliedLeftTime.setTextColor(getResources().getColor(R.color.red));
				eventApplied.setOnClickListener(new DetailStatusItemListener());
			} 

		}

	}

	/**
	 * Toggles between the compact status row and the full timeline. It builds the timeline from
	 * the current taskStatus each time it opens.
	 */
	private class EventNowStatusListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (eventNowStatus.getVisibility() == View.VISIBLE) {
				eventNowStatus.setVisibility(View.GONE);
				eventStatus.setVisibility(View.VISIBLE);
				setEventStatus(taskStatus);
			} else {
				eventNowStatus.setVisibility(View.VISIBLE);
				eventStatus.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Signed-out users are sent to login. validateAssignmentStatus may veto the toggle for the
	 * current status, and then nothing is sent.
	 */
	private class AddToTodoListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!AndroidUtil.isLogin(DetailActivity.this)) {
				Intent i = new Intent(DetailActivity.this, LoginActivity.class);
				startActivity(i);
				return;
			}
			boolean validateStatus = AndroidUtil.validateAssignmentStatus(
					DetailActivity.this, taskStatus);
			if (!validateStatus) {
				return;
			}
			toggleTodo(taskId);
		}

	}

	/**
	 * The request does not say which way to toggle. The response's status reports the new state.
	 */
	public void toggleTodo(String taskId) {
		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/tasks/toggleTodo");
		RequestParams requestParams = new RequestParams();
		requestParams.put("taskId", taskId);
		HttpUtil.getWithHeaders(url, requestParams, getApplication(),
				new ToDoAsyncHttpResponseHandler(this));
	}

	/**
	 * Hides the loading wheel on both success and failure. It then shows a toast and sets the
	 * to-do icon from the returned status, and saves the returned to-do count.
	 */
	private class ToDoAsyncHttpResponseHandler extends
			AsyncHttpResponseHandlerNoDialogWrapper {

		public ToDoAsyncHttpResponseHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void onSuccessHandledException(String response) {
			loaderWheelView.setVisibility(View.GONE);
			JsonParser jsonParser = new JsonParser();
			JsonObject obj = jsonParser.parse(response).getAsJsonObject();
			int status = AndroidUtil.jsonElementToInteger(obj
					.get("status"));// 1 -> 收藏 , 0 取消收藏
			int totalTodo = obj.get("totalTodo").getAsInt();

			String msgStr = null;
			if (status == 0) {
				msgStr = "已取消收藏";
				AndroidUtil.displayToast(DetailActivity.this, msgStr);
				addtoTodo.setBackgroundResource(R.drawable.ic_unfavourite);
			} else if (status == 1) {
				Random randomGenerator = new Random();
				// Picks one tip at random. nextInt(length) gives an index from 0 to length minus
				// 1, so the array must not be empty.
				msgStr = LabaConstants.collectSuccessTips[randomGenerator
						.nextInt(LabaConstants.collectSuccessTips.length)];
				AndroidUtil.displayToast(DetailActivity.this, msgStr);
				addtoTodo.setBackgroundResource(R.drawable.ic_favourite);
			}
			// Stored for every response, including a status other than 0 or 1.
			AndroidUtil.saveTodoCountToPref(totalTodo, DetailActivity.this);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			loaderWheelView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the page with empty HTML so the WebView drops the task page after the activity
		// is destroyed.
		detailWebView.loadData("", "text/html", "utf-8");
	}

	/**
	 * Sends taskId plus the last stored coordinates. DetailAsyncHttpResponseHandler fills the
	 * screen from the response.
	 */
	private void loadTaskDetail() {
		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/tasks/getTaskDetail");
		AsyncHttpResponseHandlerNoDialogWrapper handler = new DetailAsyncHttpResponseHandler(
				DetailActivity.this);
		HttpUtil.getWithHeaders(url, buildRequestParams(), getApplication(),
				handler);
	}

	/**
	 * Reads lastLocationLan and lastLocationLong from the default shared preferences. Each falls
	 * back to an empty string when no location has been stored, and the request is sent anyway.
	 */
	private RequestParams buildRequestParams() {
		RequestParams requestParams = new RequestParams();
		SharedPreferences spf = PreferenceManager
				.getDefaultSharedPreferences(this);
		spf.getString("lastLocationLan", "");
		requestParams.put("taskId", taskId);
		requestParams.put("latitude", spf.getString("lastLocationLan", ""));
		requestParams.put("longitude", spf.getString("lastLocationLong", ""));
		return requestParams;
	}

	private class DetailAsyncHttpResponseHandler extends
			AsyncHttpResponseHandlerNoDialogWrapper {

		/**
		 * Creating the handler shows the loading wheel, before the request is even sent. The wheel
		 * is hidden by the page-finished callback or by onFailure.
		 */
		public DetailAsyncHttpResponseHandler(Activity activity) {
			super(activity);

			loaderWheelView.setVisibility(View.VISIBLE);
			loaderWheelTextView.setText("正在加载...");

		}

		@Override
		public void onSuccessHandledException(String response) {
			JsonParser jsonParser = new JsonParser();
			// Stored before anything else is read, so the preview and the expiry check can use it
			// even if a later field lookup throws.
			detailJson = jsonParser.parse(response).getAsJsonObject();
			taskRewardValue = AndroidUtil.jsonElementToString(detailJson
					.get("taskRewardValue"));
			int taskRewardPoint = AndroidUtil.jsonElementToInteger(detailJson
					.get("taskRewardPoint"));
			AndroidUtil.jsonElementToInteger(detailJson
					.get("taskSubmitDuration"));
			JsonElement definitionJson = detailJson.get("taskDefinition");
			if (definitionJson != null) {
				taskDefinition = definitionJson.getAsString();
			}
			// taskLocationFlag, taskSubmitDuration, taskReviewDuration, taskApprovalQuestionFlag,
			// taskGiftFlag and taskMultipleAssignmentAllow are required. get returns null for a
			// missing member, and getAsInt would then throw.
			int taskLocationFlag = detailJson.get("taskLocationFlag")
					.getAsInt();
			// 任务期限用于提交时计算
			submitDuration = detailJson.get("taskSubmitDuration").getAsInt();
			reviewDuration = detailJson.get("taskReviewDuration").getAsInt();
			// A status that answered first showed its remaining time without the durations.
			if (taskStatus == 3 || taskStatus == 4 || taskStatus == 5) {
				getTaskStatus(taskId);
			}

			// 是否需要定位
			if (taskLocationFlag == 1) {
				String locationString = AndroidUtil
						.jsonElementToString(detailJson
								.get("taskLocationAddress"));
				taskDistanceTextView.setText(locationString);
				mLocation.setVisibility(View.VISIBLE);
				mLocation.setOnClickListener(new MyLocationListener());
			}
			String taskDetailUrl = AndroidUtil.jsonElementToString(detailJson.get("taskDetail"));
			subTitle = AndroidUtil.jsonElementToString(detailJson
					.get("taskSubject"));
			taskTitle = AndroidUtil.jsonElementToString(detailJson
					.get("taskTitle"));
			approvalQuestionFlag = detailJson.get("taskApprovalQuestionFlag")
					.getAsInt();
			
			int taskGiftFlag = detailJson.get("taskGiftFlag").getAsInt();
			if(taskGiftFlag==1){
				gift.setVisibility(View.VISIBLE);
			}else{
				gift.setVisibility(View.GONE);
			}
			
			// With repeat assignments allowed, the badge is always shown. If no submissions are
			// known yet, it gets the cycle icon. Because the status request may answer later, a
			// cycle icon can later be relabelled with a count.
			int taskMultipleAssignmentAllow = detailJson.get("taskMultipleAssignmentAllow").getAsInt();
			if(taskMultipleAssignmentAllow==1){
				if(submitCount>0){
					submittedCount.setVisibility(View.VISIBLE);
				}else{
					submittedCount.setBackgroundResource(R.drawable.ic_cycle);
					submittedCount.setVisibility(View.VISIBLE);
				}
				
			}
			
			// The question text is needed only by the two dialog types chosen in ApplyNowListener.
			if (approvalQuestionFlag == 1) {
				approvalQuestion = detailJson.get("taskApprovalQuestion")
						.getAsString();
			} else if (approvalQuestionFlag == 4) {
				approvalQuestion = detailJson.get("taskApprovalQuestion")
						.getAsString();
			}

			// The page runs JavaScript, prefers cached resources, and is laid out to fit the
			// screen width with pinch zoom.
			detailWebView.getSettings().setJavaScriptEnabled(true);
			detailWebView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			detailWebView.getSettings().setLoadWithOverviewMode(true);
			detailWebView.getSettings().setUseWideViewPort(true);
			detailWebView.setVerticalScrollBarEnabled(false);
			
			detailWebView.getSettings().setBuiltInZoomControls(true);
			detailWebView.setWebViewClient(createWebViewClient());
			detailWebView.setWebChromeClient(new WebChromeClient());
			// Page scripts can reach WebAppInterface under the name Android.
			detailWebView.addJavascriptInterface(new WebAppInterface(
					DetailActivity.this), "Android");
			
			// The no-cache header applies to this first request for the page.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Cache-Control", "no-cache");
			// detailHost must be set before loadUrl so the WebViewClient can compare link hosts
			// from the first navigation onward.
			detailHost = Uri.parse(taskDetailUrl).getHost();
			detailWebView.loadUrl(taskDetailUrl, headers);

			// Share strings use the subtitle, title and cash reward. If the share button is
			// pressed before this point, the wheel check stops it.
			shareText = "完成" + subTitle + ",立马收获现金 " + taskRewardValue
					+ "元!我已经顺利完成任务啦,你也快来和我一起赚钱吧!";
			shareTitle = "分享给您一个可以赚钱的差事:" + taskTitle;
			shareDescription = "分享给您一个可以赚钱的差事";

			titleTextView.setText(taskTitle);
			subTitleTextView.setText(subTitle);
			// A reward of "0" or "" switches to the points-only layout. Otherwise a value of 5
			// with 10 points shows ￥5 and 10 followed by the points suffix.
			if (taskRewardValue.equals("0") || taskRewardValue.equals("")) {
				myScoreLinearLayout.setVisibility(View.GONE);
				myScoreLayout1.setVisibility(View.VISIBLE);
				// These two views are not injected, so they are looked up here each time.
				TextView taskRewardPointTextViewO = (TextView) findViewById(R.id.taskRewardPointTextViewO);
				TextView taskRewardValueTextViewO = (TextView) findViewById(R.id.taskRewardValueTextViewO);
				taskRewardValueTextViewO.setText(""+taskRewardPoint);
				taskRewardPointTextViewO.setText("积分");
			} else {
				myScoreLinearLayout.setVisibility(View.VISIBLE);
				myScoreLayout1.setVisibility(View.GONE);
				taskRewardValueTextView.setText("￥" + taskRewardValue);
				taskRewardPointTextView.setText(taskRewardPoint + "分");
			}
		}

		/**
		 * Only the wheel is hidden here. The rest of the screen keeps whatever it showed before.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			loaderWheelView.setVisibility(View.GONE);
		}
	}

	/**
	 * Links to the detail page's own host load inside the WebView. Any other host, or any link
	 * followed before detailHost is set, is handed to the system as ACTION_VIEW. If no app can
	 * open it, the error is printed and the link is still kept out of the WebView.
	 */
	private WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (detailHost != null && detailHost.equals(uri.getHost())) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Each finished page posts one delayed hide of the wheel after 1000 ms, so the
				// wheel disappears a second after the page renders.
				Handler handle = new Handler();
				handle.postDelayed(new ActionRunnable(), 1000);
			}
		};
	}

	private class ActionRunnable implements Runnable {
		@Override
		public void run() {
			loaderWheelView.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the stored object itself, so changes made by callers are seen by this screen.
	 */
	public JsonObject getDetailJsonObject() {
		return detailJson;
	}

	public TextView getDetailActionTextView() {
		return detailActionTextView;
	}

	/**
	 * Applies with answer text, sending the same taskId and location plus comments. The response
	 * then runs through the same handler as a direct application.
	 */
	public void applyTaskWithQuestion(String comments) {
		RequestParams requestParams = buildRequestParams();
		requestParams.put("comments", comments);

		String url = ((LabawcsApp) getApplication())
				.getHttpUrl("1/tasks/applyForTask");
		HttpUtil.postWithHeaders(
				url,
				requestParams,
				getApplication(),
				new ApplyAsyncHttpResponseHandler(DetailActivity.this,
						"正在提交申请..."));

	}

	
/**
 * Opens the map screen for this task. Only tasks whose detail response set taskLocationFlag to 1
 * get this listener.
 */
private class MyLocationListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(DetailActivity.this,
					DetailMapActivity.class);
			intent.putExtra("taskId", taskId);
			startActivity(intent);
		}

	}
}
