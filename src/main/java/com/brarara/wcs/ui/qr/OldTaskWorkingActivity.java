/*
 * Lets a user answer a task one page per step. It fetches the task's steps over HTTP, creates a
 * step object for each step JSON, and pages through the views in stepViews with a ViewPager,
 * arrows and a step counter. Each page holds its answer as JSON text in a hidden selectedValue
 * TextView. Swipe checks, camera, gallery, video and scan results all read or rewrite that text.
 * Photo bookkeeping is shared through picIndexes, sequenceImagePaths and selectedImagePathMap,
 * keyed by the 1-based step sequence. On submit every page is checked, then the page JSON, the
 * image map and the video list are packed into an AnswerV2.
 */
package com.brarara.wcs.ui.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import androidx.appcompat.app.ActionBar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Image;
import com.brarara.service.entity.Video;
import com.brarara.service.http.Response;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.dialog.AfterRejectTaskDialog;
import com.brarara.wcs.common.dialog.ConfirmBarcodeDialog;
import com.brarara.wcs.common.dialog.UpgradeVersionDialogInAnswerQuestion;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.AbortAssignmentEvent;
import com.brarara.wcs.ui.qr.dialog.NeedSaveQuestionDialog;
import com.brarara.wcs.ui.qr.steps.StepDatePicker;
import com.brarara.wcs.ui.qr.steps.StepEnhanceTakePhoto;
import com.brarara.wcs.ui.qr.steps.StepGetGps;
import com.brarara.wcs.ui.qr.steps.StepGetMacAddress;
import com.brarara.wcs.ui.qr.steps.StepInputText;
import com.brarara.wcs.ui.qr.steps.StepInputTextArea;
import com.brarara.wcs.ui.qr.steps.StepMultiChoice;
import com.brarara.wcs.ui.qr.steps.StepNoAction;
import com.brarara.wcs.ui.qr.steps.StepOneInTwo;
import com.brarara.wcs.ui.qr.steps.StepScanQrcode;
import com.brarara.wcs.ui.qr.steps.StepScanQrcodeNeedCheck;
import com.brarara.wcs.ui.qr.steps.StepShare;
import com.brarara.wcs.ui.qr.steps.StepShowVideo;
import com.brarara.wcs.ui.qr.steps.StepSingleChoice;
import com.brarara.wcs.ui.qr.steps.StepTakeVideo;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.AndroidUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Works in four modes taken from the inherited aqType. PREVIEW and LOOK_BACK are read-only,
 * DO_ASSIGNMENT can be edited and submitted, and EDIT has no behaviour of its own in this class.
 */
@WcsActivityAnnotation(isPreview = true, needLogin = true)
public class OldTaskWorkingActivity extends SuperTaskWorkingActivity {

	/**
	 * Holds one view per step, in stepsArray order. The pager adapter, validation, keyboard
	 * handling and answer building all index into this list by 0-based page position.
	 */
	public List<View> stepViews;
	/**
	 * Comes from the intent extra "id", defaulting to 0. It is used to fetch the steps and the
	 * title, and it is posted in AbortAssignmentEvent after a reject.
	 */
	public long taskId;
	/**
	 * Shows the position as "current/total" with a 1-based current page, for example "3/7".
	 */
	public TextView stepIndexTxt;
	/**
	 * Filled in loadQuestion from the response's "steps", "exceptionSteps" or "data" array,
	 * depending on the question set being loaded.
	 */
	private JsonArray stepsArray;
	public View leftArrow;
	public View rightArrow;
	/**
	 * Maps an image name key to a local file path. Photos use "<sequence>_<n>", for example "3_0"
	 * for the first picture of step 3, and scans use "<sequence>-0". Every entry becomes an Image
	 * on submit, and the map survives recreation through the instance state.
	 */
	public HashMap<String, String> selectedImagePathMap;
	private ViewPager viewPager;
	private View actionBarButtonView;
	private RelativeLayout prenextTopBar;
	public int currentStepIndex = 0;
	/**
	 * Keeps the raw steps response so the report and cancel buttons can switch between the normal
	 * and exception sets without fetching again.
	 */
	public String stepsResponse;
	public String oldQuestion;
	public JsonObject responseJson = null;
	private boolean isFromRegisterPage = false;
	private Uri capturedVideoUri;
	private String selectedVideoPath = "";
	private TextView switchQuestionTitleTxt;
	public TextView reportExceptionTxt;
	/**
	 * An intent extra. The value 1 makes the first load use the exception question set.
	 */
	private int assignmentExceptionFlag;
	public TextView tipTxt;
	public TextView cancelReportExceptionTxt;
	private View switchQuestionLayout;
	private View exceptionLayout;
	/**
	 * Used in DO_ASSIGNMENT mode. The arrows hide 1000 ms after scheduling, reappear 5000 ms after
	 * that, and the cycle repeats until onDestroy clears the handlers.
	 */
	private int hideArrowDelayMs = 1000;
	private int showArrowDelayMs = 5000;
	private static final String assignmentIdKey = "/";
	/**
	 * Maps the step sequence as a string to a comma-joined list of that step's photo paths, for
	 * example "2" -> "a.jpg,b.jpg". getCurrentStepSelectedImageTotal counts these entries.
	 */
	private HashMap<String, String> sequenceImagePaths;
	private View maskView;
	private Bitmap cutBitmap, firstBitmap;
	private Handler showArrowHandler;
	private Handler hideArrowHandler;
	private String taskTitle="";
	private QuestionType questionType;
	/**
	 * Set to true for PREVIEW and LOOK_BACK. It hides the submit button and switches the arrows to
	 * manual updates instead of the timed cycle.
	 */
	public boolean isReadOnly;
	/**
	 * Video steps in build order. buildVideoList reads their answers at submit time.
	 */
	private List<StepTakeVideo> takeVideoSteps;
	private long totalSize;
	/**
	 * Maps the step sequence to the number for that step's next picture. It forms the suffix of
	 * selectedImagePathMap keys, so the third picture of step 5 is stored under "5_2".
	 */
	private HashMap<Integer, Integer> picIndexes;
	/**
	 * shareSteps and enhanceSteps are keyed by 0-based page index, while noActionSteps is read
	 * with the 1-based sequence (currentItem + 1).
	 */
	private SparseArray<StepShare> shareSteps;
	private SparseArray<StepNoAction> noActionSteps;
	private SparseArray<StepEnhanceTakePhoto> enhanceSteps;
	private int stepCount;
	/**
	 * Attached to the slide-in animation of the exception layout. When that animation ends, the
	 * switch bar is hidden so the two panels are not shown together.
	 */
	private Animation.AnimationListener switchLayoutHideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			switchQuestionLayout.setVisibility(View.GONE);
		}
	};

	
	/**
	 * Attached to the slide-out animation. At its end the switch bar comes back and the exception
	 * layout is removed from view, the reverse of the slide-in listener.
	 */
	private Animation.AnimationListener exceptionLayoutHideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			switchQuestionLayout.setVisibility(View.VISIBLE);
			exceptionLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The length that scanned codes are left-padded to with zeros. It starts at 13, and
	 * buildStepViews overrides it from each type 33 step, so the last such step wins.
	 */
	private int barcodeLength = 13;

	/**
	 * The MediaStore entry created before the camera is launched. onActivityResult reads it back,
	 * so it is also saved in and restored from the instance state.
	 */
	private Uri capturedImageUri;

	/**
	 * The page index last passed to moveToStep. The arrow timer uses it to decide which arrows to
	 * show again.
	 */
	private int currentPageIndex = 0;

	@Override
	@SuppressLint("UseSparseArrays")
	public void onCreateHandledException(Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		setContentView(R.layout.answerquestion);
		// Replaces the default uncaught-exception handler for every thread in the process with one
		// that only reports through ReportErrorUtil.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// Collections and views must exist before the listeners and the loading code below use
		// them.
		initCollections();
		bindViews();
		Intent intent = getIntent();
		isFromRegisterPage = intent.getBooleanExtra("is_from_register_page", false);
		taskId = intent.getLongExtra("id", 0);
		taskTitle = intent.getStringExtra("taskTitle");
		boolean preview = intent.getBooleanExtra("preview", false);
		// An empty or missing "taskTitle" extra triggers an asynchronous fetch of the title.
		if (StringUtils.isNotEmpty(taskTitle)) {
			setTitle(taskTitle);
		} else {
			loadTaskTitle();
		}

		assignmentExceptionFlag = intent.getIntExtra("assignmentExceptionFlag", 0);

		// PREVIEW overrides whatever aqType the superclass set.
		if (preview) { // 判断是否是预览进来的
			aqType = AQType.PREVIEW;
		}
		oldQuestion = intent.getStringExtra("oldQuestion");
		if (assignmentExceptionFlag == 1) {
			questionType = QuestionType.EXCEPTION;
		} else {
			questionType = QuestionType.NORMAL;
		}
		leftArrow.setOnClickListener(new LeftStepWrapperClickListener());
		rightArrow.setOnClickListener(new RightStepWrapperClickListener());
		// Read-only modes show the mask over the pages with a background alpha of 100 on the 0 to
		// 255 scale.
		if (aqType == AQType.PREVIEW || aqType == AQType.LOOK_BACK) {
			isReadOnly = true;
			maskView.getBackground().setAlpha(100);// 0~255透明度值
			maskView.setVisibility(View.VISIBLE);
		} else if (aqType == AQType.DO_ASSIGNMENT) {
			isReadOnly = false;
			scheduleHideArrows();
		} else if (aqType == AQType.EDIT) {

		}
		// settingActionBar reads isReadOnly, so it has to run after the mode branch above.
		settingActionBar();
		// The step request is asynchronous, so stepCount is still 0 here and the call below
		// receives lastItem -1. Page 0 then takes the first branch: left arrow hidden, right arrow
		// shown.
		loadStepsFromServer(taskId);
		updateArrowVisibility(currentPageIndex, stepCount - 1);
		switchQuestionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OldTaskWorkingActivity.this.showExceptionLayout();
			}
		});
		// Consumes every touch on the exception panel so touches do not fall through to the pager
		// underneath.
		exceptionLayout.setOnTouchListener(createTouchBlocker());
		reportExceptionTxt.setOnClickListener(createReportListener());
		cancelReportExceptionTxt.setOnClickListener(createReportCancelListener());
	}

	@Override
	public void releaseSource() {
		recycleBitmaps();
	}

	/**
	 * Removes the pending arrow runnables. Each one schedules the other, so without this they
	 * would keep running against the views after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		showArrowHandler.removeCallbacksAndMessages(null);
		hideArrowHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}



	private void bindViews() {
		switchQuestionTitleTxt=(TextView) findViewById(R.id.switchQuestionTitleTxt);
		switchQuestionLayout=findViewById(R.id.switchQuestionLayout);
		stepIndexTxt=(TextView) findViewById(R.id.inwhichstep);
		cancelReportExceptionTxt=(TextView) findViewById(R.id.cancelReportExceptionTxt);
		reportExceptionTxt= (TextView) findViewById(R.id.reportExceptionTxt);
    	tipTxt= (TextView) findViewById(R.id.tipTxt);
		exceptionLayout= findViewById(R.id.exceptionLayout);
		leftArrow = findViewById(R.id.leftArrow);
		rightArrow = findViewById(R.id.rightArrow);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		prenextTopBar = (RelativeLayout) findViewById(R.id.prenextTopBar);
		maskView = findViewById(R.id.maskView);
	}

	private void initCollections() {
		selectedImagePathMap = new HashMap<String, String>();
		sequenceImagePaths = new HashMap<String, String>();
		picIndexes=new HashMap<Integer, Integer>();
		shareSteps = new SparseArray<StepShare>();
		noActionSteps = new SparseArray<StepNoAction>();
		takeVideoSteps = new ArrayList<StepTakeVideo>();
		enhanceSteps = new SparseArray<StepEnhanceTakePhoto>();
		showArrowHandler = new Handler();
		hideArrowHandler = new Handler();
		stepViews = new ArrayList<>();
	}
	
	@Inject
	LayoutInflater mInflater;

	@Inject
	TaskService mTaskService ;
	/**
	 * 根据任务ID加载任务标题
	 */
	private void loadTaskTitle() {
		Map<String,Object> params=new HashMap<>();
		params.put("taskId", taskId);

		Observable<Response> observable = mTaskService.getTaskDetailV2(taskId);
		observable
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> onTitleError(throwable))
				.subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject response) {
						taskTitle = JsonUtil.jsonElementToString(response.get("title"));
						setTitle(taskTitle);
					}
				});
	}

	/**
	 * Empty, so a failed title request leaves the title unchanged.
	 */
	static void onTitleError(Throwable e) {
	}

	@SuppressLint("InflateParams")
	@Override
	public void settingActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
		actionBarButtonView = mInflater.inflate(R.layout.actionbar_button, null);
		Button btn = (Button) actionBarButtonView.findViewById(R.id.text);
		if (isReadOnly) {
			actionBar.setHomeAsUpIndicator(R.drawable.back);
		} else {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_back_save);
			btn.setText(R.string.task_hint_submit_now);
			actionBar.setCustomView(actionBarButtonView, new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));

			btn.setOnClickListener(new SubmitAnswerClickListener());
		}
	}

	private View.OnClickListener createReportCancelListener() {
    	return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExceptionLayout();
			}
		};
	}

	/**
	 * Slides the panel out, then swaps question sets using the cached response: exception mode
	 * reloads the normal steps, and normal mode loads the exception steps. Nothing is reloaded if
	 * the steps response has not arrived yet.
	 */
	private View.OnClickListener createReportListener() {
    	return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExceptionLayout();
				if (StringUtils.isNotEmpty(stepsResponse)) {
	        		if (questionType == QuestionType.EXCEPTION) {
	            		loadNormalQuestion(stepsResponse);
	            	} else if (questionType == QuestionType.NORMAL) {
	            		loadQuestion(stepsResponse, true);		
	            	}
	        	} 	        	
			}
		};
	}

	private View.OnTouchListener createTouchBlocker() {
    	return new View.OnTouchListener() {
    		@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}

	/**
	 * The listener is attached right after the animation starts. It hides the switch bar only when
	 * the slide-in finishes.
	 */
	private void showExceptionLayout() {
    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
    	exceptionLayout.startAnimation(animation);
    	exceptionLayout.setVisibility(View.VISIBLE);
    	animation.setAnimationListener(switchLayoutHideListener);
	}

	private void hideExceptionLayout() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		exceptionLayout.startAnimation(animation);
		animation.setAnimationListener(exceptionLayoutHideListener);
	}

	/**
	 * Does nothing but show a loading toast until the steps request has finished and called
	 * setInit(true).
	 */
	private class LeftStepWrapperClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(isInit()){
				gotoPrePage();
			} else {
				Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class RightStepWrapperClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// canBack is false, so an invalid answer keeps the user on the current page. The
			// message comes from checkSubmitAnswer.
			if(isInit()){
				int currentItem = viewPager.getCurrentItem();
				moveToStep(currentItem, false);
			} else {
				Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 校验指定页的答案，合法时翻到下一页
	 * @param currentItem 要校验的页面索引
	 * @param canBack
	 */
	private void moveToStep(int currentItem, boolean canBack) {
		currentPageIndex = currentItem;
		// An index past the last built page is treated like an unfinished load.
		if (!isInit() || currentItem > stepViews.size() - 1) {
			Toast.makeText(this, getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
		} else {
			// Preview skips validation and simply advances.
			if (aqType == AQType.PREVIEW) {
				gotoNextPage(canBack);
				onStepSelected(viewPager.getCurrentItem());
			}else {
				if(checkSubmitAnswer(currentItem) ){
					gotoNextPage(canBack);
				} else {						//答案不合法
					jumpToStep(currentItem, canBack);
				}
			}
		}
	}

	/**
	 * 答案不合法时跳回指定页
	 *
	 * @param currentItem 明确指定跳转目标页
	 * @param canBack	为 true 时才执行跳转
	 */
	private void jumpToStep(int currentItem, boolean canBack) {
		if (canBack) {
			viewPager.setCurrentItem(currentItem, true);
		}
	}

	/**
	 * Hides the soft keyboard belonging to the last page's text field, refreshes the submit button
	 * for the selected page, and in read-only modes refreshes the arrows, because editable modes
	 * use the timer instead.
	 */
	private void onStepSelected(int currentItem) {
		hideKeyboardForPage(stepCount - 1);
		updateActionBarForPage(currentItem);
		if(isReadOnly){
			updateArrowVisibility(currentItem, stepViews.size() - 1);
		}
	}

	private class ViewPagerOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		/**
		 * 翻页后执行本方法
		 */
		public void onPageSelected(int currentItem) {
			stepIndexTxt.setText((currentItem + 1) + "/" + stepCount);
			onStepSelected(currentItem);
			if (currentItem != 0) {
				moveToStep(currentItem - 1, true);
			}
		}
	}

	/**
	 * Reads the page's stepSequence. If it is numeric, it calls the web page's sv.save through the
	 * matching StepNoAction and stores the returned string as that step's value. Non-numeric
	 * sequences are skipped.
	 */
	private void saveWebViewAnswer(View view) {
		TextView stepSequence = (TextView) view.findViewById(R.id.stepSequence);
		String sequence = stepSequence.getText().toString();
		if (StringUtils.isNumeric(sequence)) {
			StepNoAction stepNoAction = noActionSteps.get(Integer.parseInt(sequence));
			String resultValue = stepNoAction.getJSValue("sv", "save");
			stepNoAction.setValue(resultValue);
		}
	}

	/**
	 * Hides both arrows after hideArrowDelayMs, then schedules the show runnable, which calls back
	 * here. Together they form a repeating cycle of about 6 seconds.
	 */
	private void scheduleHideArrows() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				OldTaskWorkingActivity.this.hideArrows();
				OldTaskWorkingActivity.this.scheduleShowArrows();
			}
		};
		hideArrowHandler.postDelayed(runnable, hideArrowDelayMs);
	}

	private void scheduleShowArrows() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				OldTaskWorkingActivity.this.updateArrowVisibility(currentPageIndex, stepCount - 1);
				OldTaskWorkingActivity.this.scheduleHideArrows();
			}
		};
		showArrowHandler.postDelayed(runnable, showArrowDelayMs);
	}

	/**
	 * Looks for an earlier answer through getAnswer, then getTempAnswer, then getOfflineAnswer,
	 * and uses the first non-null one. Its primeval data, if it is an array, prefills each step
	 * from the element at the same index.
	 */
	private void buildStepViews() {
		JsonArray historyJsonArray = null;
		AnswerV2 answer = AnswerService.getInstance().getAnswer(assignmentId);
		if(answer == null) {
			answer = AnswerService.getInstance().getTempAnswer(assignmentId);
		}
		if(answer == null) {
			answer = AnswerService.getInstance().getOfflineAnswer(assignmentId);
		}
		JsonElement historyAnswerJsonElement = null;
		if(answer != null) {
			historyAnswerJsonElement = answer.getPrimevalData();
		}
		if ((historyAnswerJsonElement != null) && historyAnswerJsonElement.isJsonArray()) {
			historyJsonArray = historyAnswerJsonElement.getAsJsonArray();
		}
		
		for (int index = 0; index < stepsArray.size(); index++) {
			JsonObject historyAnswerJsonObject = null;
			// If the history array has fewer entries than there are steps, the later steps get no
			// prefill.
			if (historyJsonArray != null && historyJsonArray.size() > index) {
				historyAnswerJsonObject = historyJsonArray.get(index).getAsJsonObject();
			}
			JsonObject jsonObject = stepsArray.get(index).getAsJsonObject();
			// Dispatches on the numeric step type. Several types share a class (2 and 3, 31 and
			// 39, 32 and 34, 29 and 44, 28 and 43). Types 21, 48 and 49 are also recorded for
			// later lookups. Any other type opens an upgrade dialog, once for each such step.
			int type = jsonObject.get("type").getAsInt();
			if (10 == type) {
				new StepOneInTwo(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (2 == type) {
				new StepInputText(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (3 == type) {
				new StepInputText(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (12 == type) {
				new StepMultiChoice(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (31 == type) {
				new StepScanQrcode(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (39 == type) {
				new StepScanQrcode(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (11 == type) {
				new StepSingleChoice(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (1 == type) {
				new StepInputTextArea(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (32 == type) {
				new StepGetGps(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (21 == type) {
				StepTakeVideo stepTakeVideo = new StepTakeVideo(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
				takeVideoSteps.add(stepTakeVideo);
			} else if (33 == type) {
				// A type 33 step also sets the padding length used for later scans, from its
				// "answers" field.
				barcodeLength = calcBarcodeLength(jsonObject);
				new StepScanQrcodeNeedCheck(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (13 == type) {
				new StepDatePicker(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (30 == type) {
				// Types 30 and 41 share StepShowVideo and differ only in the photo type passed to
				// it.
				new StepShowVideo(this, jsonObject, aqType, historyAnswerJsonObject, index, type).setPhotoType(30);
			} else if (41 == type) {
				new StepShowVideo(this, jsonObject, aqType, historyAnswerJsonObject, index, type).setPhotoType(41);
			}
			else if (29 == type)
			{
				new StepNoAction(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (34 == type) {
				new StepGetGps(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else if (44 == type) {
    			new StepNoAction(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
    		} else if (49 == type) {
				StepEnhanceTakePhoto stepEnhanceTakePhoto = new StepEnhanceTakePhoto(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
				enhanceSteps.put(index, stepEnhanceTakePhoto);
			}
			else if (48 == type) {
				StepShare stepShare = new StepShare(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
				shareSteps.put(index, stepShare);
			} else if(28 == type || 43 == type){
				new StepGetMacAddress(this, jsonObject, aqType, historyAnswerJsonObject, index, type);
			} else {
				new UpgradeVersionDialogInAnswerQuestion(this).show();
			}
		}

		// The adapter receives the stepViews list itself, not a copy. An offscreen limit equal to
		// the page count keeps every page instantiated, so code can use findViewById on pages that
		// are not visible.
		viewPager.setAdapter(new StepPagerAdapter(stepViews));
		viewPager.setOffscreenPageLimit(stepViews.size());
		viewPager.setCurrentItem(0);
		// Registered after the initial setCurrentItem(0), so that call does not trigger the
		// page-selection validation.
		viewPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
		//默认设置为显示屏幕第一个问题
		prenextTopBar.setVisibility(View.VISIBLE);
		// Hides the progress view that loadStepsFromServer showed.
		hideProgressView();
	}

	/**
	 * Serves the existing step views as pages. Nothing is inflated here, and each View is its own
	 * key object.
	 */
	public class StepPagerAdapter extends PagerAdapter {
		private List<View> views;

		public StepPagerAdapter(List<View> listViews) {
			this.views = listViews;
		}

		public List<View> getListViews() {
			return views;
		}

		/**
		 * POSITION_NONE makes the pager drop and re-instantiate every page whenever
		 * notifyDataSetChanged is called.
		 */
		@Override
		public int getItemPosition(Object object) {
			//Hack !!!, 为了支持 notifyDataSetChanged()
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Parses the stored answer JSON and compares its "value" string exactly with the expected
	 * answer. Example: expected "0123456789012" against a value of "0123456789012" gives true. An
	 * empty input or an empty value gives false.
	 */
	private boolean isScannedValueMatch(String stepAnswer, String selectedValue) {
		boolean isValid;
		if (StringUtils.isEmpty(selectedValue)) {
			isValid = false;
		} else {
			JsonElement value = new JsonParser().parse(selectedValue.toString()).getAsJsonObject().get("value");
			if (JsonUtil.isEmptyJsonElement(value)) {
				isValid = false;
			} else {
				isValid = stepAnswer.equals(value.getAsString());
			}
		}
		return isValid;
	}

	/**
	 * Returns true only when the text parses as a JSON object whose "value" is not empty according
	 * to JsonUtil.isEmptyJsonElement. An empty input string returns false without parsing.
	 */
	private boolean hasAnswerValue(CharSequence selectedValue) {
		boolean isValid;
		if (StringUtils.isEmpty(selectedValue)) {
			isValid = false;
		} else {
			JsonObject selectedJsonObject = new JsonParser().parse(selectedValue.toString()).getAsJsonObject();
			JsonElement valueJsonElement = selectedJsonObject.get("value");
			if (JsonUtil.isEmptyJsonElement(valueJsonElement)) {
				isValid = false;
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * The submit button is shown only on the last page of an editable task. Example: with
	 * stepCount 4, only page 3 shows it, since 3 + 1 == 4.
	 */
	private void updateActionBarForPage(int selectedPage) {
		if (!isReadOnly) {		// isReadOnly=false，答案可以提交
			if ((selectedPage + 1) == stepCount) {
				this.getSupportActionBar().setCustomView(actionBarButtonView, new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			} else {
				this.getSupportActionBar().setCustomView(null);
			}
		} else {
			this.getSupportActionBar().setCustomView(null);
		}
	}

	/**
	 * Reads the page's type from its hidden stepType view. Type 2 pages use questionEditText and
	 * type 1 pages use questionEditTextArea, and only those two types get the keyboard hidden.
	 */
	private void hideKeyboardForPage(int lastPage) {
		View view = stepViews.get(lastPage);
		TextView stepTypeTextView = (TextView) view.findViewById(R.id.stepType);
		int stepType = Integer.valueOf(stepTypeTextView.getText().toString());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (stepType == 2) {
			EditText editText = (EditText) view.findViewById(R.id.questionEditText);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		if (stepType == 1) {
			EditText editText = (EditText) view.findViewById(R.id.questionEditTextArea);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private void loadNormalQuestion(String response) {
		loadQuestion(response, false);
	}

	/**
	 * Clears the page list and the video, share and enhance step collections, then rebuilds
	 * everything from the response. The exception header appears only in editable modes, and only
	 * when the response carries non-empty "exceptionSteps".
	 */
	private void loadQuestion(String response, boolean isLoadExceptionQuestion) {
		stepViews.clear();
		takeVideoSteps.clear();
		shareSteps.clear();
		enhanceSteps.clear();
		hideProgressView();
		stepsResponse = response;
		responseJson = new JsonParser().parse(response).getAsJsonObject();
		JsonElement exceptionStepsJsonElement = responseJson.get("exceptionSteps");
		if (!JsonUtil.isEmptyJsonElement(exceptionStepsJsonElement) && aqType != AQType.LOOK_BACK && aqType != AQType.PREVIEW) {
			showExceptionHeader(isLoadExceptionQuestion);
		}

		// Exception mode uses "exceptionSteps", or "data" when that is empty. Normal mode uses
		// "steps".
		if (isLoadExceptionQuestion) {
			questionType = QuestionType.EXCEPTION;
			if (JsonUtil.isEmptyJsonElement(exceptionStepsJsonElement)) {
				stepsArray = JsonUtil.jsonElementToArray(responseJson.get("data"));
			} else {
				stepsArray = exceptionStepsJsonElement.getAsJsonArray();
			}
		} else {
			questionType = QuestionType.NORMAL;
			stepsArray = JsonUtil.jsonElementToArray(responseJson.get("steps"));
		}

		if (stepsArray != null) {
			stepCount = stepsArray.size();
			if (stepCount == 1) {
				updateActionBarForPage(0);
			} else {
				this.getSupportActionBar().setCustomView(null);
			}
		}

		// The response's "taskTitle" overrides the title set in onCreateHandledException.
		String taskTitle = responseJson.get("taskTitle").getAsString();
		setTitle(taskTitle);

		stepIndexTxt.setText("1/" + this.stepCount);
		buildStepViews();		// 构造出所有的Step

		// A single-step task never fires a page change, so the submit button has to be placed
		// here.
		if (stepCount == 1) {
			if(!isReadOnly) {            // 可提交时第一屏就显示提交按钮
				this.getSupportActionBar().setCustomView(actionBarButtonView, new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			}
		} // 其他情况延迟到 ViewPagerOnPageChangeListener.onPageSelected(int) 里处理
	}

	/**
	 * Makes the switch bar visible and lays the pager out between the top bar and the switch bar.
	 * It also sets both the bar text and the panel tip: exception mode shows the fixed
	 * back-to-last string, and normal mode shows the response's "taskExceptionMessage".
	 */
	private void showExceptionHeader(boolean isLoadExceptionQuestion) {
		switchQuestionLayout.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.prenextTopBar);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.switchQuestionLayout);
		viewPager.setLayoutParams(layoutParams);
		if (isLoadExceptionQuestion) {
			questionType = QuestionType.EXCEPTION;
			switchQuestionTitleTxt.setText(R.string.xml_back_last);
			tipTxt.setText(R.string.xml_back_last);
		} else {
			String taskExceptionMessage = JsonUtil.jsonElementToString(responseJson.get("taskExceptionMessage"));
			switchQuestionTitleTxt.setText(taskExceptionMessage);
			tipTxt.setText(taskExceptionMessage);
			questionType = QuestionType.NORMAL;
		}
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onBackPressed() {
		backPressedPerformAction();
	}

	public void gotoNextPage() {
		gotoNextPage(false);
	}

	/**
	 * 切换到下一页
	 * @param isPageChange	为 true 时不翻页
	 */
	public void gotoNextPage(boolean isPageChange) {
		int currentItem = viewPager.getCurrentItem();
		if(!isPageChange && currentItem < stepViews.size() - 1) {
			int nextItem = currentItem + 1;
			viewPager.setCurrentItem(nextItem, true);
		}
		//hide keyboard
		ActivityUtility.hideSoftInput(this);
	}

	/**
	 * On page 0 it only shows a toast. Arrows are updated here only in read-only modes, because
	 * editable modes run the timer.
	 */
	public void gotoPrePage() {
		int currentItem = viewPager.getCurrentItem();
		if (currentItem > 0) {
			int preItem = currentItem - 1;
			viewPager.setCurrentItem(preItem, true);
			if (isReadOnly) {		//	只读状态下更新左右箭头
				updateArrowVisibility(preItem, stepViews.size() - 1);
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.old_task_nothing), Toast.LENGTH_SHORT).show();
		}
	}

	public Uri getmCapturedImageURI() {
		return capturedImageUri;
	}

	public void setmCapturedImageURI(Uri mCapturedImageURI) {
		this.capturedImageUri = mCapturedImageURI;
	}

	/**
	 * Reads back the values written in onSaveInstanceState, and the keys must match exactly. The
	 * casts assume the Serializable values are HashMaps.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		capturedImageUri = savedInstanceState.getParcelable("imageCaptureUri");
		capturedVideoUri = savedInstanceState.getParcelable("videoCaptureUri");
		selectedImagePathMap=(HashMap<String, String>) savedInstanceState.getSerializable("selectedImagePathMap");
		totalSize=savedInstanceState.getLong("totalSize");
		picIndexes=(HashMap<Integer, Integer>) savedInstanceState.getSerializable("picIndexMap");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("imageCaptureUri", capturedImageUri);
		outState.putParcelable("videoCaptureUri", capturedVideoUri);
		outState.putLong("totalSize", totalSize);
		outState.putSerializable("selectedImagePathMap", selectedImagePathMap);
		outState.putSerializable("picIndexMap", picIndexes);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A slot counts as filled once its tag is set, which onPhotoProcessed and showPhotoOnPage do.
	 * The first untagged slot of the three is returned. When all three are tagged, the first slot
	 * is returned and its photo is replaced.
	 */
	private ImageView findEmptyPhotoView(View view, int type) {
		ImageView takedPicimageview1 = (ImageView) view.findViewById(R.id.takedPic1);
		ImageView takedPicimageview2 = (ImageView) view.findViewById(R.id.takedPic2);
		ImageView takedPicimageview3 = (ImageView) view.findViewById(R.id.takedPic3);
		ImageView emptyImageview = null;
		if(takedPicimageview1.getTag() == null) {
			emptyImageview = takedPicimageview1;
		} else if(takedPicimageview2.getTag() == null) {
			emptyImageview = takedPicimageview2;
		} else if(takedPicimageview3.getTag() == null) {
			emptyImageview = takedPicimageview3;
		} else {
			emptyImageview = takedPicimageview1;
		}
		return emptyImageview;
	}


	/**
	 * Looks only at the last photo row. If slot 1 or 2 is empty, that row is returned. If slots 1
	 * and 2 are full but slot 3 is empty, that row is returned and a new multiphoto_row is
	 * appended, so the next photo has space. A row with all three slots full yields null.
	 */
	private View getOrCreateEmptyRow(View stepView) {
		View view = null;
		LinearLayout wrapper = (LinearLayout) stepView.findViewById(R.id.rowPhotoWrapper);
		View lastRowWrapper = wrapper.getChildAt(wrapper.getChildCount() - 1);
		ImageView takedPicimageview1 = (ImageView) lastRowWrapper.findViewById(R.id.takedPic1);
		ImageView takedPicimageview2 = (ImageView) lastRowWrapper.findViewById(R.id.takedPic2);
		ImageView takedPicimageview3 = (ImageView) lastRowWrapper.findViewById(R.id.takedPic3);
		if (takedPicimageview1.getTag() == null || takedPicimageview2.getTag() == null) {
			view = lastRowWrapper;
		}
		if (takedPicimageview1.getTag() != null && takedPicimageview2.getTag() != null && takedPicimageview3.getTag() == null) {
			view = lastRowWrapper;
			View row = getLayoutInflater().inflate(R.layout.multiphoto_row, wrapper, false);
			wrapper.addView(row);
		}
		return view;
	}

	/**
	 * Resolves the URI to a file path, records the file size in totalSize, shows a thumbnail on
	 * the current page, and writes the path into that page's answer "value". stepViews is
	 * reassigned from the adapter, which was built with this same list.
	 */
	private void loadVideoAnswer(Uri videoURI) {
		selectedVideoPath = AndroidUtil.getRealPathFromURI(OldTaskWorkingActivity.this, videoURI);
		File file = new File(selectedVideoPath);
		totalSize = file.length();
		StepPagerAdapter stepPagerAdapter = (StepPagerAdapter) viewPager.getAdapter();
		stepViews = stepPagerAdapter.getListViews();
		View view = stepViews.get(viewPager.getCurrentItem());
		ImageView imageview = (ImageView) view.findViewById(R.id.takedVideoThumbnail);
		imageview.setImageBitmap(createVideoThumbnail(selectedVideoPath));
		TextView selectedValue = (TextView) view.findViewById(R.id.selectedValue);
		String answerStr = selectedValue.getText().toString();
		JsonObject selectObj = new JsonParser().parse(answerStr).getAsJsonObject();
		selectObj.addProperty("value", selectedVideoPath);
		selectedValue.setText(selectObj.toString());
		selectedValue.setText(selectObj.toString());
	}

	/**
	 * 创建视频缩略图
	 * @param videoPath
	 */
	private Bitmap createVideoThumbnail(String videoPath) {
		// MINI_KIND asks for the smaller thumbnail size. Android returns null when no frame can be
		// read from the video.
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
	}

	/**
	 * A sequence of -1 means the current page. Otherwise the sequence is 1-based, so sequence 4
	 * means page index 3. Outside LOOK_BACK the path is also recorded, first as "4_0", then "4_1".
	 */
	public void showPhotoOnShareImageView(Uri imageURI, String selectedImagePath, int sequence) {
		int index;
		if (sequence == -1) {
			index = viewPager.getCurrentItem();
			sequence = index + 1;
		} else {
			index = sequence - 1;
		}
		if (StringUtils.isEmpty(selectedImagePath)) {
			selectedImagePath = AndroidUtil.getRealPathFromURI(OldTaskWorkingActivity.this, imageURI);
		}
		View view = stepViews.get(index);
		if (aqType != AQType.LOOK_BACK) {
			Integer picIndex = picIndexes.get(sequence);
			if (picIndex == null) {
				picIndex = 0;
			}
			selectedImagePathMap.put(sequence + "_" + picIndex, selectedImagePath);
			picIndex++;
			picIndexes.put(sequence, picIndex);
		}
		StepShare stepShare = shareSteps.get(index);
		stepShare.loadImage(selectedImagePath);
		TextView selectedValue = (TextView) view.findViewById(R.id.selectedValue);
		JsonObject jsonObject = new JsonParser().parse(selectedValue.getText().toString()).getAsJsonObject();
		JsonElement valueJsonElement = jsonObject.get("value");
		JsonObject valueJsonObject;
		if (JsonUtil.isEmptyJsonElement(valueJsonElement)) {
			valueJsonObject = new JsonObject();
			valueJsonObject.addProperty("image", selectedImagePath);
		} else {
			String value = valueJsonElement.getAsString();
			valueJsonObject = new JsonParser().parse(value).getAsJsonObject();
			// The value is stored as a JSON string nested inside the answer, for example
			// {"value":"{\"image\":\"/p.jpg\"}"}. buildAnswerJsonObject parses it back before
			// submitting.
			valueJsonObject.addProperty("image", selectedImagePath);
		}
		// value 以字符串形式保存图片路径
		jsonObject.addProperty("value", valueJsonObject.toString());
		selectedValue.setText(jsonObject.toString());
	}
	
	/**
	 * Shows a progress dialog, scales the image on an io thread with MediaService.scaleImageTo
	 * under the assignment id, and hands the resulting path to onPhotoProcessed on the main
	 * thread. An index of -1 means the current page, and the sequence is index + 1.
	 */
	private void processSelectedPhoto(Uri imageURI, View view, int index, int selectPhotoType) {
    	if (index == -1) {
    		index = viewPager.getCurrentItem();
		}
		final int sequence = index + 1;
		final String selectedImagePath = imageURI.toString();
		final View currentView=view==null?stepViews.get(index):view;
    	final String imagePath = imageURI.toString();
    	final int questionSequence = sequence;
    	final int currentIndex = index;
    	final ProgressDialog dialog = ProgressDialog.show(OldTaskWorkingActivity.this, null, getResources().getString(R.string.old_task_dispose_photo));
		Observable.create(subscriber -> scaleImageAndEmit(imagePath, subscriber))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> dismissProgressOnError(dialog, throwable))
				.subscribe(result -> onPhotoProcessed(dialog, currentView, questionSequence, currentIndex, selectPhotoType, result));
	}

	/**
	 * Emits the single path of the scaled copy of the image.
	 */
	private void scaleImageAndEmit(String imagePath, ObservableEmitter subscriber) {
		int[] imageBounds = new int[] { -1, -1 };
		int[] expectBounds = new int[] { -1, -1 };
		String path = MediaService.getInstance().scaleImageTo(imagePath, String.valueOf(assignmentId));
		subscriber.onNext(path);
	}

	private static void dismissProgressOnError(ProgressDialog dialog, Throwable e) {
		dialog.dismiss();
	}

	/**
	 * Derives the thumbnail path by inserting ".thumbnail" before the extension, so "/d/pic.jpg"
	 * becomes "/d/pic.thumbnail.jpg" and "/d/pic" becomes "/d/pic.thumbnail". Tagging the
	 * ImageView marks its slot as filled for findEmptyPhotoView.
	 */
	final void onPhotoProcessed(ProgressDialog dialog, View currentView, int questionSequence, int currentIndex, int selectPhotoType, Object result) {
		dialog.dismiss();
		String path = result.toString();
		String suf = FilenameUtils.getExtension(path);
		String thumbnailPath = FilenameUtils.removeExtension(path)+".thumbnail";
		if (StringUtils.isNotEmpty(suf)) {
			thumbnailPath += "." + suf;
		}
		TextView stepType = (TextView) currentView.findViewById(R.id.stepType);
		int type = Integer.valueOf(stepType.getText().toString());
		ImageView takePicImageView = findTakePhotoView(currentView, type);
		takePicImageView.setTag(path);
		String savedPath = path;
		// Appends to the step's comma list, so a second photo for step 2 turns "a.jpg" into
		// "a.jpg,b.jpg".
		if (sequenceImagePaths.containsKey(String.valueOf(questionSequence))) {
			savedPath = sequenceImagePaths.get(String.valueOf(questionSequence)) + "," + path;
		}
		sequenceImagePaths.put(String.valueOf(questionSequence), savedPath);
		// LOOK_BACK paths point to server images, so they are turned into a URL and loaded through
		// ImageLoader. Other modes show the local thumbnail and register the file for upload.
		if (aqType == AQType.LOOK_BACK) {
			String imageUrl = AndroidUtil.processImages(getResources().getString(R.string.imageUrl),path,"");
			if(StringUtils.isNotEmpty(imageUrl)){
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
				ImageLoader.getInstance().displayImage(imageUrl,takePicImageView,options);
			}

		} else {
			takePicImageView.setImageURI(Uri.parse("file://" + thumbnailPath));
			Integer pic_index=picIndexes.get(questionSequence);
			if(pic_index==null){
				pic_index=0;
			}
			selectedImagePathMap.put(questionSequence+"_"+pic_index,path);
			pic_index++;
			picIndexes.put(questionSequence, pic_index);
		}
		TextView selectedValue = (TextView) currentView.findViewById(R.id.selectedValue);
		JsonObject answerJsonObject = new JsonParser().parse(selectedValue.getText().toString()).getAsJsonObject();
		// Type 49 appends an image-info object, including "image", to a JSON array in "value".
		// Every other type stores the comma-joined path string.
		if (49 == type) {
			StepEnhanceTakePhoto stepEnhance = enhanceSteps.get(currentIndex);
			if (stepEnhance != null) {
				JsonObject imgInfoJsonObject = stepEnhance.getImageInfo(path, selectPhotoType);
				JsonElement valueJsonElement = answerJsonObject.get("value");
				JsonArray valueJsonArray;
				if (JsonUtil.isEmptyJsonElement(valueJsonElement)) {
					valueJsonArray = new JsonArray();
				} else {
					valueJsonArray = valueJsonElement.getAsJsonArray();
				}
				imgInfoJsonObject.addProperty("image", path);
				valueJsonArray.add(imgInfoJsonObject);
				answerJsonObject.add("value", valueJsonArray);
			}
		} else {
			answerJsonObject.addProperty("value", savedPath);
		}

		selectedValue.setText(answerJsonObject.toString());
	}
	
	public void showPhotoOnPage(String path, View view, int index, int selectPhotoType) {
		if (index == -1) {
    		index = viewPager.getCurrentItem();
		}
		final int sequence = index + 1;
		final View currentView=view==null?stepViews.get(index):view;
		final int questionSequence = sequence;
		final int currentIndex = index;
		String thumbnailPath = path+".thumbnail";

		TextView stepType = (TextView) currentView.findViewById(R.id.stepType);
		int type = Integer.valueOf(stepType.getText().toString());
		ImageView takePicImageView = findTakePhotoView(currentView, type);
		takePicImageView.setTag(path);
		String savedPath = path;
		if (sequenceImagePaths.containsKey(String.valueOf(questionSequence))) {
			savedPath = sequenceImagePaths.get(String.valueOf(questionSequence)) + "," + path;
		}
		sequenceImagePaths.put(String.valueOf(questionSequence), savedPath);
		if (aqType == AQType.LOOK_BACK) {
			String imageUrl = AndroidUtil.processImages(getResources().getString(R.string.imageUrl),path,"");
			if(StringUtils.isNotEmpty(imageUrl)){
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
				ImageLoader.getInstance().displayImage(imageUrl,takePicImageView,options);
			}

		} else {

			takePicImageView.setImageURI(Uri.parse(thumbnailPath));

			Integer pic_index=picIndexes.get(questionSequence);
			if(pic_index==null){
				pic_index=0;
			}
			selectedImagePathMap.put(questionSequence+"_"+pic_index,path);
			pic_index++;
			picIndexes.put(questionSequence, pic_index);
		}
		TextView selectedValue = (TextView) currentView.findViewById(R.id.selectedValue);
		JsonObject answerJsonObject = new JsonParser().parse(selectedValue.getText().toString()).getAsJsonObject();
		if (49 == type) {
			StepEnhanceTakePhoto stepEnhance = enhanceSteps.get(currentIndex);
			if (stepEnhance != null) {
				JsonObject imgInfoJsonObject = stepEnhance.getImageInfo(path, selectPhotoType);
				JsonElement valueJsonElement = answerJsonObject.get("value");
				JsonArray valueJsonArray;
				if (JsonUtil.isEmptyJsonElement(valueJsonElement)) {
					valueJsonArray = new JsonArray();
				} else {
					valueJsonArray = valueJsonElement.getAsJsonArray();
				}
				imgInfoJsonObject.addProperty("image", path);
				valueJsonArray.add(imgInfoJsonObject);
				answerJsonObject.add("value", valueJsonArray);
			}
		} else {
			answerJsonObject.addProperty("value", savedPath);
		}
		selectedValue.setText(answerJsonObject.toString());
	}

	/**
	 * Returns -1 when no pages have been built. Otherwise it returns the number in the current
	 * page's hidden stepType view.
	 */
	private int currentStepType() {
		int type = -1;
		if (stepViews.size() > 0) {
			int index = viewPager.getCurrentItem();
			TextView stepType = (TextView) stepViews.get(index).findViewById(R.id.stepType);
			type = Integer.valueOf(stepType.getText().toString());
		}
		return type;
	}

	/**
	 * For type 49 it picks a row with space and then an empty slot in it. The chosen view is set
	 * to center-crop.
	 */
	private ImageView findTakePhotoView(View view, int type) {
		ImageView takedPicimageview = null;
		if (type == 49){
			View row = getOrCreateEmptyRow(view);
			takedPicimageview = findEmptyPhotoView(row, type);
		}
		takedPicimageview.setScaleType(ScaleType.CENTER_CROP);
		return takedPicimageview;
	}

	/**
	 * Counts the comma-separated paths for the sequence. "a.jpg,b.jpg" gives 2, and a step with no
	 * photos gives 0.
	 */
	public int getCurrentStepSelectedImageTotal(int sequence) {
		String images = sequenceImagePaths.get(String.valueOf(sequence));
		int total = 0;
		if (StringUtils.isNotEmpty(images)) {
			total = images.split(",").length;
		}
		return total;
	}
	
    /**
     * The request codes come from capturePhoto and takeVideo: 11 camera photo, 10 gallery photo, 9
     * and 15 camera and gallery for share steps, 14 and 13 video capture and pick, 6 and 7 scans,
     * 12 crop. Any exception is reported and turned into a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
	        if (resultCode == RESULT_OK && requestCode == 11) {
				// Camera photos are checked as photo type 0 and gallery photos as type 1, matching
				// the type passed on to processSelectedPhoto.
				boolean isValid = validatePhotoStep(0, capturedImageUri);
				if (isValid) {
					processSelectedPhoto(capturedImageUri, null, -1, 0);
				} else {
					Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_camera), Toast.LENGTH_SHORT).show();
				}
	        } else if(resultCode == RESULT_CANCELED && requestCode == 11) {
	        	// Deletes the MediaStore row inserted before the camera launched, so a cancelled
	        	// capture leaves no entry behind.
	        	if (capturedImageUri != null) {
	        		getContentResolver().delete(capturedImageUri, null, null);
				}
			} else if (resultCode == RESULT_OK && 10 == requestCode) {
				Uri uri = data.getData();
				boolean isValid = validatePhotoStep(1, uri);
				if (isValid) {
					processSelectedPhoto(uri, null, -1, 1);
				} else {
					Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_photo), Toast.LENGTH_SHORT).show();
				}
	        } else if (resultCode == RESULT_OK && requestCode == 15) { // 分享本地图片
				showPhotoOnShareImageView(data.getData(), null,-1);
	        } else if (resultCode == RESULT_OK && 9 == requestCode) {  // 分享拍摄图片
				showPhotoOnShareImageView(capturedImageUri, null, -1);
	        } else if (resultCode == RESULT_OK && 12 == requestCode) { // 获取截图
	        	// The crop result is decoded with inSampleSize 3 into cutBitmap so recycleBitmaps
	        	// can free it later. The key uses the answer JSON's "sequence" field.
	        	View view = stepViews.get(viewPager.getCurrentItem());
				TextView selectedValue=(TextView) view.findViewById(R.id.selectedValue);
				String answerStr = selectedValue.getText().toString();
				JsonObject selectObj = new JsonParser().parse(answerStr).getAsJsonObject();
				int sequence = selectObj.get("sequence").getAsInt();
				ImageView imageView = (ImageView) view.findViewById(R.id.cutedPic);
				String cutedImagePath = "";
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = 3;
				cutBitmap = BitmapFactory.decodeFile(cutedImagePath, bitmapOptions);
				imageView.setImageBitmap(cutBitmap);
				imageView.setVisibility(View.VISIBLE);
				Integer picIndex = picIndexes.get(sequence);
				if (picIndex == null) {
					picIndex = 0;
				}
				selectedImagePathMap.put(sequence + "_" + picIndex, cutedImagePath);
				picIndex++;
				picIndexes.put(sequence, picIndex);
			} else if (resultCode == RESULT_OK && 14 == requestCode) { // 拍摄视频
				loadVideoAnswer(capturedVideoUri);
				// Broadcasts a media scan for the recorded video so other apps can see the new
				// file.
				Intent scaningIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, capturedVideoUri);
				sendBroadcast(scaningIntent);
			} else if (resultCode == RESULT_CANCELED && 14 == requestCode) { // 拍摄视频
				if (capturedVideoUri != null) {
					getContentResolver().delete(capturedVideoUri, null, null);
				}
			} else if (resultCode == RESULT_OK && 13 == requestCode) { // 本地视频
				loadVideoAnswer(data.getData());
			} else if (resultCode == RESULT_OK && (requestCode == 7 || requestCode == 6)) {    // 扫描二维码结果
				View view = stepViews.get(viewPager.getCurrentItem());
				TextView scanResultTextView = (TextView) view.findViewById(R.id.scanResultTextView);
				TextView selectedextView = (TextView) view.findViewById(R.id.selectedValue);
				TextView stepType = (TextView) view.findViewById(R.id.stepType);
				int type = Integer.valueOf(stepType.getText().toString());
				String scanResult = data.getStringExtra("scanQrCodeResult");
				// Example with barcodeLength 13: "12345" becomes "0000000012345" before it is
				// used.
				scanResult = padBarcodeWithZeros(scanResult);
				if (44 == type) {
					TextView stepSequence = (TextView) view.findViewById(R.id.stepSequence);
					String sequence = stepSequence.getText().toString();
					if (StringUtils.isNumeric(sequence)) {
						WebView questionWebView = noActionSteps.get(Integer.parseInt(sequence)).getQuestionWebView();
						// Type 44 pages receive the scan through the page's
						// sv.getQRCodeOrBarCodeCallback. Wrapping it in a JsonPrimitive quotes and
						// escapes the text so it forms a valid JavaScript string literal.
						if (questionWebView != null) {
							// 扫描结果作为转义后的 JS 字符串传入
							questionWebView.loadUrl("javascript:sv.getQRCodeOrBarCodeCallback(" + new JsonPrimitive(scanResult).toString() + ")");
						}
					}
				} else {
					TextView stepSequence = (TextView) view.findViewById(R.id.stepSequence);
					String sequence = stepSequence.getText().toString();
					String imagePath = data.getStringExtra("imagePath");
					scanResultTextView.setVisibility(View.VISIBLE);
					scanResultTextView.setText(scanResult);
					String answerStr = selectedextView.getText().toString();
					JsonObject selectObj = new JsonParser().parse(answerStr).getAsJsonObject();
					selectObj.addProperty("value", scanResult);
					selectObj.addProperty("image", imagePath);
					// The scan image is registered only if the file exists. Its key uses a hyphen
					// ("3-0"), unlike the underscore keys used for photos.
					if(StringUtils.isNotEmpty(imagePath)&&new File(imagePath).exists()){
						selectedImagePathMap.put(sequence + "-" + 0, imagePath);
					}
					selectedextView.setText(selectObj.toString());
					// Type 39 scans also open a dialog showing the padded code.
					if (39 == type) {
						new ConfirmBarcodeDialog(OldTaskWorkingActivity.this, scanResult).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ReportErrorUtil.reportError(OldTaskWorkingActivity.this, e);
			Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reports any uncaught throwable through ReportErrorUtil. The context argument is not kept.
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		private CrashHandler(Context context) {
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ReportErrorUtil.reportError(OldTaskWorkingActivity.this,ex);
		}
	}

	/**
	 * Inputs already at or longer than barcodeLength come back unchanged. For example, with length
	 * 13, "00000000001234" stays as it is.
	 */
	private String padBarcodeWithZeros(String strSourceCode) {
		String strResultCode = strSourceCode;
		int zeroNumber = barcodeLength - strSourceCode.length();
		StringBuilder sb = new StringBuilder();
		if (zeroNumber > 0) {
			for (int i = 0; i < zeroNumber; i++) {
				sb.append("0");
			}
		}
		String zeroStr = sb.toString();
		return zeroStr + strResultCode;
	}

	/**
	 * Only a type 49 page with a registered StepEnhanceTakePhoto checks the image, through
	 * checkImage with the photo type and the resolved path. Every other case counts as valid.
	 */
	private boolean validatePhotoStep(int selectPhotoType, Uri uri) {
		boolean isValid = true;
		int type = currentStepType();
		if (49 == type) {
			int index = viewPager.getCurrentItem();
			StepEnhanceTakePhoto stepEnhance = enhanceSteps.get(index);
			if (stepEnhance != null) {
				String selectedImagePath = AndroidUtil.getRealPathFromURI(OldTaskWorkingActivity.this, uri);
				isValid = stepEnhance.checkImage(selectPhotoType, selectedImagePath);
			}
		}
		return isValid;
	}

	private void recycleBitmaps() {
		if (null != firstBitmap) {
			firstBitmap.recycle();
			firstBitmap = null;
		}
		if (null != cutBitmap) {
			cutBitmap.recycle();
			cutBitmap = null;
		}
	}

	/**
	 * -1 codes select the default request codes, 11 for the camera and 10 for the gallery. The
	 * share variant uses 9 and 15, which onActivityResult routes to showPhotoOnShareImageView.
	 */
	public void capturePhotoToUpload(int item) {
		capturePhoto(item, -1, -1);
	}

	public void capturePhotoToShare(int item) {
		capturePhoto(item, 15, 9);
	}

	/**
	 * Item 0 inserts a MediaStore entry and passes it as EXTRA_OUTPUT, so the camera writes there
	 * and onActivityResult finds it through capturedImageUri. Item 1 opens the image picker. Any
	 * other item launches nothing.
	 */
	public void capturePhoto(int item, int selectpiccode, int cameracode) {
		Intent intent = null;
		int requestCode = -1;
		
		if (item == 0) { // 拍照上传
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = "wcs_photo.jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			capturedImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
			if (selectpiccode==-1){
				requestCode = 11;
			}else{
				requestCode = cameracode;
			}
		} else if (item == 1) { //从相册选择上传
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			if (selectpiccode==-1){
				requestCode = 10;
			}else{
				requestCode = selectpiccode;
			}
		}
		
		if (intent != null) {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Item 0 records into a new mp4 MediaStore entry under request code 14. Item 1 picks an
	 * existing video under code 13.
	 */
	public void takeVideo(int item) {
		if (item == 0) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			String fileName = "wcs_video.mp4";
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			capturedVideoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedVideoUri);
			startActivityForResult(cameraIntent, 14);
		} else if (item == 1) {
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, 13);
		}
	}

	/**
	 * 点击提前提交答案时才用此方法校验
	 * @return
	 */
	public boolean checkSubmitAnswer() {
		boolean isValid = true;
		for (int i = 0; i < stepViews.size(); i++) {
			isValid = checkSubmitAnswer(i);
			if (!isValid) {
				break;
			}
		}
		return isValid;
	}

	/**
	 * 点击滑页时要使用这个方法校验
	 * @param currentItem
	 * @return
	 */
	public boolean checkSubmitAnswer(int currentItem) {
		boolean isValid = true;
		View view = stepViews.get(currentItem);
		TextView selectedValueTextView = (TextView) view.findViewById(R.id.selectedValue);
		String selectedValue = selectedValueTextView.getText().toString();
		TextView taskDetailOptionalFlagTextView = (TextView) view.findViewById(R.id.taskDetailOptionalFlag);
		TextView stepTypeTextView = (TextView) view.findViewById(R.id.stepType);
		int taskDetailOptionalFlag = Integer.valueOf(taskDetailOptionalFlagTextView.getText().toString());
		int stepType = Integer.valueOf(stepTypeTextView.getText().toString());
		if (taskDetailOptionalFlag != 1) {
			if (44 == stepType) {
				// Web steps are looked up by 1-based sequence, hence currentItem + 1.
				String resultValue = noActionSteps.get(currentItem + 1).getJSValue("sv", "checkAnswer");
				if (!"true".equals(resultValue)) {
					isValid = false;
					Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_question), Toast.LENGTH_SHORT).show();
				}
			} else if(48 == stepType) {
				StepShare stepShare = shareSteps.get(currentItem);
				isValid = stepShare.checkAnswer();
				if(!isValid){
					Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_share), Toast.LENGTH_SHORT).show();
				}
			} else if (49 == stepType) {
				StepEnhanceTakePhoto stepEnhanceTakePhoto = enhanceSteps.get(currentItem);
				isValid = stepEnhanceTakePhoto.checkAnswer();
			} else if (hasAnswerValue(selectedValue.trim())) {
				if (stepType == 33) {
					TextView stepAnswer = (TextView) view.findViewById(R.id.stepAnswer);
					if(!isScannedValueMatch(stepAnswer.getText().toString(), selectedValue)) {
						Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_scan), Toast.LENGTH_SHORT).show();
						isValid = false;
					}
				}
			} else {
				Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_question), Toast.LENGTH_SHORT).show();
				isValid = false;
			}
		}
		return isValid;
	}

	public long getAssignmentId() {
		return assignmentId;
	}

	/**
	 * Adds one JSON object for each page whose answer text is not empty. For type 48 the nested
	 * value string loses its "image" key, so "{\"image\":\"/p.jpg\"}" is sent as "{}".
	 */
	public JsonArray buildAnswerJsonObject() {
		JsonArray submitArray = new JsonArray();
		for (int i = 0, size = stepViews.size(); i < size; i++) {
			TextView selectedValue = (TextView) stepViews.get(i).findViewById(R.id.selectedValue);
			String content = selectedValue.getText().toString();
        	if(StringUtils.isNotEmpty(content)) {
				JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
				if (48 == jsonObject.get("type").getAsInt()) {
					JsonElement valueJsonElement = jsonObject.get("value");		// 提交前从 value 中去掉 image
					if (!JsonUtil.isEmptyJsonElement(valueJsonElement)) {
						JsonParser jsonParser = new JsonParser();
						String value = valueJsonElement.getAsString();
						JsonObject valueJsonObject = jsonParser.parse(value).getAsJsonObject();
						String image = JsonUtil.jsonElementToString(valueJsonObject.get("image"));
						if (StringUtils.isNotEmpty(image)) {
							valueJsonObject.remove("image");
						}
						jsonObject.addProperty("value", valueJsonObject.toString());
					}
				}
				submitArray.add(jsonObject);
			}
		}
		return submitArray;
	}
	
	public boolean isFromRegisterPage() {
		return isFromRegisterPage;
	}
	
	/**
	 * Sends the assignment id and question number. On success it shows the given message in
	 * AfterRejectTaskDialog and posts AbortAssignmentEvent for this task.
	 */
	public void rejectTaskApplication(int questionNumber,String message){
		Map<String,Object> requestParams=new HashMap<>();
		requestParams.put("assignmentId", String.valueOf(assignmentId));
		requestParams.put("questionNumber",String.valueOf(questionNumber));

		Observable<Response> observable = mTaskService.rejectAssignmentV2(this, requestParams);
		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> onRejectError(throwable))
				.subscribe(new WcsSubscriber(this) {
					@Override
					public void success(JsonObject jsonObj) {
						new AfterRejectTaskDialog(OldTaskWorkingActivity.this, message).show();
						EventBus.getDefault().post(new AbortAssignmentEvent(taskId));
					}
				});
	}

	/**
	 * Empty, so a failed reject shows nothing from this callback.
	 */
	private static void onRejectError(Throwable e) {
	}

	/**
	 * Shows the progress view, which loadQuestion hides once the response arrives.
	 */
	private void loadStepsFromServer(long taskId) {
		String url = getHttpUrl(R.string.tasks_get_task_steps);
		RequestParams requestParams=new RequestParams();
		requestParams.put("taskId", taskId+"");
		showProgressView();
		WcsHttpUtil.get(url, requestParams, OldTaskWorkingActivity.this, new TaskStepAsyncHttpResponseHandler(OldTaskWorkingActivity.this));
	}

	/**
	 * Marks the activity as initialised on both success and failure. After a failure, stepViews
	 * stays empty, which backPressedPerformAction treats as a plain finish.
	 */
	private class TaskStepAsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper {

		public TaskStepAsyncHttpResponseHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void onSuccessHandledException(String response) {
			setInit(true);
			// The question type chosen in onCreateHandledException decides which set the first
			// load shows.
			if (questionType == QuestionType.NORMAL) {
				loadNormalQuestion(response);
			} else if (questionType == QuestionType.EXCEPTION) {
				loadQuestion(response, true);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			setInit(true);
		}
	}

	/**
	 * With lastItem 4, page 0 shows only the right arrow, page 4 shows only the left arrow, and
	 * pages 1 to 3 show both. With a single page (lastItem 0), the first branch wins and the right
	 * arrow stays visible.
	 */
	private void updateArrowVisibility(int currentItem, int lastItem){
		if(currentItem == 0){
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if(currentItem == lastItem){
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	private void hideArrows(){
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
	}

	private enum QuestionType {
		NORMAL,
		EXCEPTION
	}

	/**
	 * Runs before the answer is built, so every type 44 page has copied its web content into its
	 * answer text.
	 */
	public void setWebViewAnswer() {
		for (View view : stepViews) {
			TextView stepTypeTextView = (TextView) view.findViewById(R.id.stepType);
			if (stepTypeTextView != null) {
				int stepType = Integer.valueOf(stepTypeTextView.getText().toString());
				if (44 == stepType) {
					saveWebViewAnswer(view);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public SparseArray<StepNoAction> getStepNoActions() {
		return noActionSteps;
	}

	/**
	 * Returns the whole parsed response, not only the step array.
	 */
	public JsonObject getSteps() {
		return responseJson;
	}

	public List<View> getListViews() {
		return stepViews;
	}



	/**
	 * First lets a web step navigate back in its own history. Otherwise PREVIEW and LOOK_BACK
	 * finish, DO_ASSIGNMENT opens the save dialog, EDIT does nothing, and a task with no pages
	 * finishes. It always returns true.
	 */
	@Override
	public boolean backPressedPerformAction() {
		if (!backHistory()) {
			if ((stepViews != null && stepViews.size() > 0)) {
				if (aqType == AQType.PREVIEW) {
					finishAndPauseWebView();
				} else if (aqType == AQType.DO_ASSIGNMENT) {
					showNeedSaveDialog();
				} else if (aqType == AQType.LOOK_BACK) {
					finishAndPauseWebView();
				} else if (aqType == AQType.EDIT) {
					
				} 
			} else {
				finishAndPauseWebView();
			}
		}
		return true;
	}

	public void finishAndPauseWebView() {
		finish();
		pauseWebViews();
	}
	
	/**
	 * Returns true only when the current page is a registered web step whose WebView could go
	 * back. Its StepNoAction is found by the 1-based sequence.
	 */
	public boolean backHistory () {
		boolean isBackHistory = false;
		if (viewPager != null) {
			int currentItem = viewPager.getCurrentItem();
			StepNoAction stepNoAction = noActionSteps.get(currentItem + 1);
			if (stepNoAction != null) {
				WebView webview = stepNoAction.getQuestionWebView();
				if (webview.canGoBack()) {
					webview.goBack();
					isBackHistory =  true;
				}
			}
		}
		return isBackHistory;
	}

	/**
	 * Calls WebView.onPause reflectively on every page that has a questionWebView. Any failure is
	 * ignored.
	 */
	private void pauseWebViews() {
		for (View view : stepViews) {
            WebView webView = (WebView) view.findViewById(R.id.questionWebView);
            if(webView != null){
                try {
					webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
				} catch (Exception e) {
				}
            }
		}
	}
	
	private void showNeedSaveDialog() {
		new NeedSaveQuestionDialog(this).show();
	}

	@Override
	public BaseApplication getWcsApplication() {
		return super.getWcsApplication();
	}

	/**
	 * Submits only when every page passes validation. Any exception while building the answer is
	 * reported and shown as a submit-failure toast.
	 */
	private class SubmitAnswerClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				if(checkSubmitAnswer()){
					showSubmitConfirmDialog(buildAnswer());
				}
			} catch (Exception e) {
				ReportErrorUtil.reportError(OldTaskWorkingActivity.this, e);
				Toast.makeText(OldTaskWorkingActivity.this, getResources().getString(R.string.old_task_submit_fail), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

	}

	 // 计算条形码长度
	private int calcBarcodeLength(JsonObject jsonObj) {
		String answer = JsonUtil.jsonElementToString(jsonObj.get("answers"));
		return (answer.length() < 26) && (answer.length() > 5) ? answer.length() : 13;
	}

	/**
	 * setWebViewAnswer must run first so the type 44 answers are up to date in the page JSON that
	 * buildAnswerJsonObject reads.
	 */
	public AnswerV2 buildAnswer() {
		setWebViewAnswer();
		AnswerV2 answer = AnswerUtils.buildAnswer(buildAnswerJsonObject(), assignmentId);
		answer.setImages(buildImageList());
		answer.setVideos(buildVideoList());
		return answer;
	}

	/**
	 * Creates one Image per map entry, named by its key, such as "3_0". The order follows HashMap
	 * iteration.
	 */
	private List<Image> buildImageList() {
		List<Image> images = new ArrayList<>();
		if (selectedImagePathMap.size() > 0) {
			Set<String> keySet = selectedImagePathMap.keySet();
			for (String key : keySet) {
				String imagePath = selectedImagePathMap.get(key);
				Image image = new Image();
				image.setName(key);
				image.setPath(imagePath);
				images.add(image);
			}
		}
		return images;
	}

	/**
	 * 构建拍摄视频列表，没有视频步骤时返回 null
	 * @return
	 */
	private List<Video> buildVideoList() {
		List<Video> videos = null;
		int videoSize = takeVideoSteps.size();
		if (videoSize == 0) {
			videos = null;
		} else {
			videos = new ArrayList<>();
			for (int i = 0; i < videoSize; i++) {
				StepTakeVideo stepTakeVideo = takeVideoSteps.get(i);
				JsonObject answerJsonObject = stepTakeVideo.getAnswer();
				String url = JsonUtil.jsonElementToString(answerJsonObject.get("value"));
				if (!StringUtils.isEmpty(url)) {
					int sequence = JsonUtil.jsonElementToInteger(answerJsonObject.get("sequence"));
					String name = assignmentId + "-" + UserService.getInstance().getUserId() + "-" + sequence + "-" + System.currentTimeMillis() + (".mp4");
					Video video = new Video();
					video.setPath(url);
					video.setName(name);
					videos.add(video);
				}
			}
		}
		return videos;
	}

}
