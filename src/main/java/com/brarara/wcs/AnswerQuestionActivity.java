/*
 * Runs the screen for answering one assignment step by step. It fetches the task's step
 * definitions over HTTP and creates a step object for each definition, then shows the pages
 * collected in listViews in a ViewPager. Each page keeps its answer as JSON text in a hidden
 * selectedValue TextView, and a page is checked before the user may leave it. Camera, gallery,
 * video and scanner results come back through onActivityResult, which writes file paths into the
 * pages and into selectedImagePathMap. Answers are either posted as multipart by SubmitParamsTask
 * or stored as an offline answer through OfflineAnswerTask, and qaType (preview, history, offline
 * or working) changes the behavior throughout.
 */
package com.brarara.wcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarara.wcs.util.SuperToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.actions.CancelQuestionAction;
import com.brarara.wcs.asynctask.OfflineAnswerTask;
import com.brarara.wcs.base.BaseFragmentActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.dialog.AfterRejectTaskDialog;
import com.brarara.wcs.customize.dialog.ConfirmBarcodeDialog;
import com.brarara.wcs.customize.dialog.ConfirmUploadVideoDialog;
import com.brarara.wcs.customize.dialog.NeedSaveOfflineAnswerDialog;
import com.brarara.wcs.customize.dialog.NeedSaveQuestionDialog;
import com.brarara.wcs.customize.dialog.UpgradeVersionDialogInAnswerQuestion;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.sqlite.AssignmentDataSource;
import com.brarara.wcs.sqlite.DatabaseManager;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.Connectivity;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.common.StringUtil;
import com.brarara.wcs.util.adapter.StepPagerAdapter;
import com.brarara.wcs.util.steps.StepAvd;
import com.brarara.wcs.util.steps.StepChildrenInfo;
import com.brarara.wcs.util.steps.StepDatePicker;
import com.brarara.wcs.util.steps.StepEnhanceTakePhoto;
import com.brarara.wcs.util.steps.StepGetGps;
import com.brarara.wcs.util.steps.StepGetMacAddress;
import com.brarara.wcs.util.steps.StepInputText;
import com.brarara.wcs.util.steps.StepInputTextArea;
import com.brarara.wcs.util.steps.StepMultiChoice;
import com.brarara.wcs.util.steps.StepMultiPhoto;
import com.brarara.wcs.util.steps.StepNoAction;
import com.brarara.wcs.util.steps.StepOneInTwo;
import com.brarara.wcs.util.steps.StepScanQrcode;
import com.brarara.wcs.util.steps.StepScanQrcodeNeedCheck;
import com.brarara.wcs.util.steps.StepShare;
import com.brarara.wcs.util.steps.StepShowVideo;
import com.brarara.wcs.util.steps.StepSingleChoice;
import com.brarara.wcs.util.steps.StepTakePhoto;
import com.brarara.wcs.util.steps.StepTakePricePhoto;
import com.brarara.wcs.util.steps.StepTakeVideo;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class AnswerQuestionActivity extends BaseFragmentActivity {
	/**
	 * Process-wide crash hook installed in onCreate; before the exception reaches the previous
	 * handler, it tries to save the current answers so work is not lost.
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler defaultHandler;

		private CrashHandler(Context context) {
			// A new CrashHandler is installed each time the activity is created, so the previous
			// default may itself be a CrashHandler. Unwrapping it keeps delegation to a single
			// level: with a system handler S, the first instance wraps S, and the second finds the
			// first and also takes S rather than chaining to the first.
			Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			if (previous instanceof CrashHandler) {
				previous = ((CrashHandler) previous).defaultHandler;
			}
			this.defaultHandler = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Reports the error, caches the answer JSON for this assignment and resets the offline
			// flag to 0; the finally block makes sure the original handler still runs even if any
			// of these steps throws.
			try {
				MobclickAgent.reportError(AnswerQuestionActivity.this, ex);
				AnswerQuestionActivity.this.catchAnswer();
				AnswerQuestionActivity.this.updateOfflineAnswerFlag(0);
			} finally {
				if (this.defaultHandler != null) {
					this.defaultHandler.uncaughtException(thread, ex);
				}
			}
		}
	}

	/**
	 * Builds the same multipart parameters as SubmitParamsTask off the UI thread, without posting
	 * them; onPostExecute only hides the loader wheel.
	 */
	public static class BuildSubmitParamsTask extends AsyncTask<Void, Void, RequestParams> {
		private AnswerQuestionActivity activity;

		public BuildSubmitParamsTask(AnswerQuestionActivity answerQuestionActivity) {
			this.activity = answerQuestionActivity;
		}

		@Override
		protected RequestParams doInBackground(Void... params) {
			// Any exception is reported and swallowed, so the returned params may be partly
			// filled: for example, answers and id present but images missing if an image fails to
			// encode.
			final RequestParams requestParams = new RequestParams();
			try {
				requestParams.put("assignmentResponse", activity.buildAnswserJsonObject(true));
				requestParams.put("assignmentId", String.valueOf(activity.assignmentId));
				// source is sent as the fixed value 2, the same value the offline path writes in
				// executeOfflineAnswerTask.
				requestParams.put("source", String.valueOf(2));
				// The exception flag is sent only while the exception step list is loaded, so the
				// server can tell which list the answers belong to.
				if (this.activity.questionType == QuestionType.EXCEPTION) {
					requestParams.put("assignmentExceptionFlag", "1");
				}
				this.addImagesToParams(requestParams);
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(activity, e);
			}
			return requestParams;
		}

		/**
		 * Adds each collected image as a JPEG stream part named by its map key, for example "3_0"
		 * for the first photo on page index 2.
		 */
		private void addImagesToParams(RequestParams requestParams) {
			if (this.activity.selectedImagePathMap.size() > 0) {
				final Set<String> keySet = this.activity.selectedImagePathMap.keySet();
				for (final String key : keySet) {
					final String imagePath = this.activity.selectedImagePathMap.get(key);
					Bitmap compressedImage;
					// Offline answers decode the stored file as it is, while all other modes first
					// shrink the image to imageMaxSize through AndroidUtil.resizeBitmap.
					if (this.activity.qaType == AQType.OFFLINE) {
						compressedImage = BitmapFactory.decodeFile(imagePath);
					} else {
						compressedImage = AndroidUtil.resizeBitmap(imagePath, activity.imageMaxSize);
					}
					// A file that cannot be decoded yields null and is skipped silently, so that
					// image part is simply absent from the request.
					if (compressedImage != null) {
						// The bitmap is handed to the base activity's registerResource and, once
						// converted to a stream, recycled here so that large bitmaps do not pile
						// up across the loop.
						this.activity.registerResource(compressedImage);
						final InputStream inputStream = AndroidUtil.convertBitmapToFile(compressedImage);
						requestParams.put(key, inputStream, null, "image/jpeg");
						if (!compressedImage.isRecycled()) {
							compressedImage.recycle();
						}
					}
				}
			}
		}

		@Override
		protected void onPostExecute(RequestParams result) {
			// Runs on the UI thread after the build, so the loader wheel can be hidden here rather
			// than in doInBackground.
			this.activity.loaderWheel.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	/**
	 * The previous arrow is ignored while the loader wheel is visible, because the pages may not
	 * exist yet.
	 */
	private class LeftStepWrapperClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (AnswerQuestionActivity.this.loaderWheel.isShown()) {
				AndroidUtil.displayToast(AnswerQuestionActivity.this, "正在加载中...");
			} else {
				AnswerQuestionActivity.this.gotoPrePage();
			}
		}
	}

	/**
	 * The next arrow validates the current page and advances only if it passes; see moveToPage
	 * with canBack false.
	 */
	private class RightStepWrapperClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (AnswerQuestionActivity.this.loaderWheel.isShown()) {
				AndroidUtil.displayToast(AnswerQuestionActivity.this, "正在加载中...");
			} else {
				final int currentItem = AnswerQuestionActivity.this.viewPager.getCurrentItem();
				AnswerQuestionActivity.this.moveToPage(currentItem, false);
			}
		}
	}

	/**
	 * Posts the answers and blocks its background thread until the server replies; onPostExecute
	 * then reads submitSucceeded to decide between going home and showing a failure toast.
	 */
	public static class SubmitParamsTask extends AsyncTask<Void, Void, Void> {
		private AnswerQuestionActivity activity;
		private RequestParams params;
		/**
		 * Written by the response handler during the synchronous post in doInBackground, so it is
		 * set before onPostExecute reads it; it stays false if building the params throws and no
		 * request is made.
		 */
		private boolean submitSucceeded;

		public SubmitParamsTask(AnswerQuestionActivity answerQuestionActivity) {
			this(answerQuestionActivity, null);
		}

		/**
		 * Passing prebuilt params skips the building step in doInBackground;
		 * submitOnlyAnswersForFashion uses this, while the one-argument constructor passes null.
		 */
		public SubmitParamsTask(AnswerQuestionActivity answerQuestionActivity, RequestParams requestParams) {
			this.activity = answerQuestionActivity;
			this.params = requestParams;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog was created in onPreExecute; it is dismissed before any toast so the
			// outcome stays visible.
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
			if (this.submitSucceeded) {
				// Picks one of the SUBMIT_SUCCESS_MESSAGES at random; nextInt(5) yields an index
				// from 0 to 4, matching the array length.
				final Random random = new Random();
				final int index = random.nextInt(SUBMIT_SUCCESS_MESSAGES.length);
				final String msg = AnswerQuestionActivity.SUBMIT_SUCCESS_MESSAGES[index];
				SuperToastUtil.showToast(this.activity, msg);
				this.activity.finishAndOpenHome();
			} else {
				SuperToastUtil.showToast(this.activity, "提交失败");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.activity.progressDialog = ProgressDialog.show(this.activity, null, "提交中....");
			this.activity.progressDialog.setCancelable(false);
			this.activity.setWebViewAnswer();
		}

		@Override
		protected Void doInBackground(Void... params) {
			final String url = this.activity.app.getHttpUrl("1/tasks/submitAssignment");
			// Builds the params only when none were supplied; a build failure returns early
			// without posting, which leaves submitSucceeded false and leads to the failure toast.
			if (this.params == null) {
				this.params = new RequestParams();
				try {
					this.params.put("assignmentResponse", this.activity.buildAnswserJsonObject(true));
					this.params.put("assignmentId", String.valueOf(this.activity.assignmentId));
					this.params.put("source", String.valueOf(2));
					if (this.activity.questionType == QuestionType.EXCEPTION) {
						this.params.put("assignmentExceptionFlag", "1");
					}
					this.addImagesToParams(this.params);
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(this.activity, e);
					return null;
				}
			}
			final AsyncHttpResponseHandlerNoDialogWrapper responseHandler = this.createResponseHandler();
			// A synchronous post, so the handler callbacks finish before doInBackground returns.
			HttpUtil.syncPostWithHeaders(url, this.params, this.activity.getApplication(), responseHandler);
			return null;
		}

		private AsyncHttpResponseHandlerNoDialogWrapper createResponseHandler() {
			final AsyncHttpResponseHandlerNoDialogWrapper responseHandler = new AsyncHttpResponseHandlerNoDialogWrapper(this.activity) {

				@Override
				public void onSuccessHandledException(String response) {
					// An empty body still counts as success; otherwise the totalTodo count from
					// the reply is stored in preferences for the home screen.
					if (StringUtils.isNotEmpty(response)) {
						final int totalTodo = new JsonParser().parse(response).getAsJsonObject().get("totalTodo").getAsInt();
						AndroidUtil.saveTodoCountToPref(totalTodo, SubmitParamsTask.this.activity);
					}
					SubmitParamsTask.this.submitSucceeded = true;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					SubmitParamsTask.this.submitSucceeded = false;
				}
			};
			return responseHandler;
		}

		/**
		 * Same image encoding as in BuildSubmitParamsTask: offline answers are decoded as stored,
		 * others are resized to imageMaxSize, and each bitmap is recycled after its stream is
		 * added under the sequence_index key.
		 */
		private void addImagesToParams(RequestParams requestParams) {
			if (this.activity.selectedImagePathMap.size() > 0) {
				final Set<String> keySet = this.activity.selectedImagePathMap.keySet();
				for (final String key : keySet) {
					final String imagePath = this.activity.selectedImagePathMap.get(key);
					Bitmap compressedImage;
					if (this.activity.qaType == AQType.OFFLINE) {
						compressedImage = BitmapFactory.decodeFile(imagePath);
					} else {
						compressedImage = AndroidUtil.resizeBitmap(imagePath, activity.imageMaxSize);
					}
					if (compressedImage != null) {
						this.activity.registerResource(compressedImage);
						final InputStream inputStream = AndroidUtil.convertBitmapToFile(compressedImage);
						requestParams.put(key, inputStream, null, "image/jpeg");
						if (!compressedImage.isRecycled()) {
							compressedImage.recycle();
						}
					}
				}
			}
		}

		/**
		 * Shows the progress dialog again if one was created; it does nothing before onPreExecute
		 * has run.
		 */
		public void showDialog() {
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.show();
			}
		}
	}

	private class SubmitAnswerClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only an assignmentId of exactly 0 blocks submission; the -1 default from the intent
			// still proceeds to validation.
			if (AnswerQuestionActivity.this.assignmentId != 0L) {
				try {
					// checkSubmitAsnwer() stops at the first invalid page and shows its toast;
					// submitAnswers then picks a video, confirm or direct route.
					if (AnswerQuestionActivity.this.checkSubmitAsnwer()) {
						submitAnswers();
					}
				} catch (Exception e) {
					MobclickAgent.reportError(AnswerQuestionActivity.this, e);
					AndroidUtil.displayToast(AnswerQuestionActivity.this, "答案提交失败");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows the position as "current/total", for example "2/5" on page index 1 of five steps.
	 */
	public TextView inWhichStepView;

	/**
	 * NORMAL shows the task's data steps and EXCEPTION shows its exceptionData steps; loadTask and
	 * showExceptionBar switch between them.
	 */
	private enum QuestionType {
		NORMAL, EXCEPTION
	}

	/**
	 * Mode codes read from the "QAType" intent extra; PREVIEW and HISTORY are read-only with a
	 * mask view, WORKING is live answering, and OFFLINE edits a stored offline answer.
	 */
	public static class AQType {
		public static final int PREVIEW = 0;
		public static final int OFFLINE = 1;
		public static final int HISTORY = 2;
		public static final int WORKING = 3;
	}

	/**
	 * Handles the getTaskSteps reply; the list first shown follows the questionType chosen from
	 * the intent's exception flag in onCreate.
	 */
	private class TaskStepAsyncHttpResponseHandler extends AsyncHttpResponseHandlerNoDialogWrapper {
		public TaskStepAsyncHttpResponseHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void onSuccessHandledException(String response) {
			if (AnswerQuestionActivity.this.questionType == QuestionType.NORMAL) {
				AnswerQuestionActivity.this.loadTaskResponse(response);
			} else if (AnswerQuestionActivity.this.questionType == QuestionType.EXCEPTION) {
				AnswerQuestionActivity.this.loadTask(response, true);
			}
		}
	}

	/**
	 * Reacts to page changes by updating the "n/total" label and submit button, then validating
	 * the page before the newly selected one.
	 */
	private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int selectedPage) {
			AndroidUtil.debug("selectedPage", selectedPage);
			AnswerQuestionActivity.this.inWhichStepView.setText((selectedPage + 1) + "/" + AnswerQuestionActivity.this.pageCount);
			AnswerQuestionActivity.this.onPageReached(selectedPage);
			// After a swipe to page n, page n-1 is validated with canBack true, so an invalid
			// answer scrolls the pager back to it; page 0 has no page before it and is not
			// checked.
			if (selectedPage != 0) {
				AnswerQuestionActivity.this.moveToPage(selectedPage - 1, true);
			}
		}

	}

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, and
	 * capturePhoto also accepts the two share codes as overrides.
	 */
	public static final int REQUEST_CAPTURE_PHOTO = 2;
	public static final int REQUEST_SCAN_QRCODE = 3;
	public static final int REQUEST_CROP_PHOTO = 4;
	public static final int REQUEST_SCAN_BARCODE = 5;
	public static final int REQUEST_PICK_VIDEO = 6;
	public static final int REQUEST_CAPTURE_VIDEO = 7;
	public static final int REQUEST_PICK_SHARE_IMAGE = 8;
	public static final int REQUEST_CAPTURE_SHARE_IMAGE = 9;
	private static final String LOG_TAG = "AnswerQuestionActivity";
	private static final String PATH_SEPARATOR = "/";
	/**
	 * Success toasts; SubmitParamsTask shows one of them at random.
	 */
	private static final String[] SUBMIT_SUCCESS_MESSAGES = new String[] { "恭喜您，您的差事已提交！等着拿差饷吧！", "恭喜您，您的差事已提交！审核君正在紧张的审核中哦！", "小微已经收到您提交的差事喽！",
			"已经收到您提交的差事喽！小微正在抓紧时间审核中！", "哇哦，您的差事已提交，去做其他的差事吧！" };
	/**
	 * Gallery pick for answer photos, the default when capturePhoto gets -1 as its pick code.
	 */
	public final static int REQUEST_PICK_PHOTO = 1;

	public TextView submitAnswerButton;
	public String taskJsonResponse;
	private ActionBar actionBar;
	public TextView reportExceptionView;
	public TextView tipView;
	public TextView cancelReportExceptionView;
	private TextView taskTitleView;
	private TextView switchQuestionTitleView;
	private View switchQuestionLayout;
	private View exceptionLayout;
	private RelativeLayout prenextTopBar;
	public View leftArrow;
	public View rightArrow;
	private View maskView;
	/**
	 * While this wheel is visible, navigation is refused with a loading toast; it is hidden once
	 * the steps are built or BuildSubmitParamsTask finishes.
	 */
	private View loaderWheel;
	private ViewPager viewPager;
	private QuestionType questionType;
	/**
	 * Longest-edge limit passed to AndroidUtil.resizeBitmap and to OfflineAnswerTask; it starts at
	 * 0 and nothing shown here changes it.
	 */
	public int imageMaxSize = 0;
	public JsonObject taskJsonObject = null;
	private boolean isFromRegisterPage = false;
	private Uri capturedImageUri;
	private Uri capturedVideoUri;
	private String selectedVideoPath = "";
	public LabawcsApp app;
	/**
	 * The step definitions currently shown, taken from either "data" or "exceptionData" of
	 * taskJsonObject.
	 */
	private JsonArray stepsArray;
	/**
	 * 按页显示图片
	 */
	private HashMap<String, String> sequenceImagePaths;
	/**
	 * Only the most recent decoded bitmap is kept in each of these fields so recyclePhotoBitmaps
	 * can free them when the activity finishes.
	 */
	private Bitmap resizedBitmap;
	private Bitmap tempBitmap;
	private Bitmap cutBitmap;
	/**
	 * Byte size of the last selected video; it is saved and restored with the instance state.
	 */
	private long totalSize;

	/**
	 * OFFLINE-1,HISTORY-2,
	 */
	private int qaType;
	/**
	 * Step objects indexed by page index (0-based), so lookups use viewPager.getCurrentItem() or
	 * the loop index directly.
	 */
	private SparseArray<StepShare> shareSteps;
	/**
	 * Read with a sequence, i.e. page index + 1: saveStepNoActionValue parses it from the page's
	 * stepSequence text, and other lookups use currentItem + 1.
	 */
	private SparseArray<StepNoAction> noActionSteps;
	private SparseArray<StepEnhanceTakePhoto> enhancePhotoSteps;
	/**
	 * Images to upload, keyed "sequence_index", for example "2_0" and "2_1" for two photos on page
	 * index 1; the values are local file paths.
	 */
	public HashMap<String, String> selectedImagePathMap;
	/**
	 * sequence and index pair
	 */
	private HashMap<Integer, Integer> picIndexMap;
	/**
	 * Set when the task has a video step (type 21); its presence routes submission through the
	 * Wi-Fi check and adds upload extras on the way home.
	 */
	private StepTakeVideo videoStep;
	/**
	 * ExceptionFlag=1 是异常差事
	 */
	private int exceptionFlag;
	/**
	 * Two handlers drive the arrow blink loop: hidden after hideArrowsDelay ms, shown after
	 * showArrowsDelay ms, repeating until onDestroy clears both.
	 */
	private Handler showArrowsHandler;
	private Handler hideArrowsHandler;
	private int currentPage = 0;
	private int hideArrowsDelay = 1000;
	private int showArrowsDelay = 5000;
	/**
	 * Shared list owned by the application object; it is cleared in onCreate and loadTask, and the
	 * pager adapter is built over it.
	 */
	public List<View> listViews;
	/**
	 * Number of steps in stepsArray; it stays 0 until the task response arrives.
	 */
	private int pageCount;
	private View answerActionbarSeparator;
	/**
	 * True for PREVIEW and HISTORY; it keeps the submit button hidden and makes page changes
	 * refresh the arrows.
	 */
	public boolean isPreviewMode;
	public long taskId;
	public long assignmentId;

	/**
	 * Attached to the slide-in animation of the exception panel; when it ends, the switch bar
	 * under the pager is hidden.
	 */
	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			switchQuestionLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * Attached to the slide-out animation; when it ends, the switch bar is shown again and the
	 * exception panel is removed from layout.
	 */
	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			switchQuestionLayout.setVisibility(View.VISIBLE);
			exceptionLayout.setVisibility(View.GONE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * Created by SubmitParamsTask.onPreExecute; it is a public field so the task can dismiss it.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Earlier answers as a JSON array, matched to steps by position in buildStepViews.
	 */
	public String historyAnswer;
	public String oldQuestion;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		this.setContentView(R.layout.answerquestion);
		this.app = (LabawcsApp) this.getApplication();
		// Installs the crash hook before any further setup so later failures in this screen still
		// save the answer.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		this.selectedImagePathMap = new HashMap<String, String>();
		this.sequenceImagePaths = new HashMap<String, String>();
		this.picIndexMap = new HashMap<Integer, Integer>();
		this.shareSteps = new SparseArray<StepShare>();
		this.noActionSteps = new SparseArray<StepNoAction>();
		this.enhancePhotoSteps = new SparseArray<StepEnhanceTakePhoto>();
		this.showArrowsHandler = new Handler();
		this.hideArrowsHandler = new Handler();
		this.isFromRegisterPage = this.getIntent().getBooleanExtra("is_from_register_page", false);
		this.taskId = this.getIntent().getLongExtra("taskId", 0L);
		this.exceptionFlag = this.getIntent().getIntExtra("assignmentExceptionFlag", 0);
		final boolean isStartWorking = this.getIntent().getBooleanExtra("startWorking", false);
		this.assignmentId = this.getIntent().getLongExtra("assignmentId", -1L);
		this.qaType = this.getIntent().getIntExtra("QAType", AQType.WORKING);
		this.historyAnswer = this.getIntent().getStringExtra("historyAnswer");
		this.oldQuestion = this.getIntent().getStringExtra("oldQuestion");
		this.actionBar = (ActionBar) this.findViewById(R.id.actionbar);
		this.taskTitleView = (TextView) this.findViewById(R.id.taskStepTitle);
		this.switchQuestionTitleView = (TextView) this.findViewById(R.id.switchQuestionTitleTxt);
		this.switchQuestionLayout = this.findViewById(R.id.switchQuestionLayout);
		this.inWhichStepView = (TextView) this.findViewById(R.id.inwhichstep);
		this.cancelReportExceptionView = (TextView) this.findViewById(R.id.cancelReportExceptionTxt);
		this.reportExceptionView = (TextView) this.findViewById(R.id.reportExceptionTxt);
		this.tipView = (TextView) this.findViewById(R.id.tipTxt);
		this.loaderWheel = this.findViewById(R.id.answer_loader_wheel);
		this.exceptionLayout = this.findViewById(R.id.exceptionLayout);
		this.leftArrow = this.findViewById(R.id.leftArrow);
		this.rightArrow = this.findViewById(R.id.rightArrow);
		this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		this.prenextTopBar = (RelativeLayout) this.findViewById(R.id.prenextTopBar);
		this.submitAnswerButton = (TextView) this.findViewById(R.id.submitAnswer);
		this.answerActionbarSeparator = this.findViewById(R.id.answer_actionbar_separator);
		this.maskView = this.findViewById(R.id.maskView);
		// Clearing the shared list drops pages that another instance of this screen may have left
		// in the application object.
		this.listViews = this.app.getListViews();
		this.listViews.clear();
		if (this.exceptionFlag == 1) {
			this.questionType = QuestionType.EXCEPTION;
		} else {
			this.questionType = QuestionType.NORMAL;
		}
		this.leftArrow.setOnClickListener(new LeftStepWrapperClickListener());
		this.rightArrow.setOnClickListener(new RightStepWrapperClickListener());
		this.submitAnswerButton.setOnClickListener(new SubmitAnswerClickListener());
		// Preview and history get a semi-transparent mask (alpha 100 of 255) over the content and
		// a plain cancel action.
		if (this.qaType == AQType.PREVIEW || this.qaType == AQType.HISTORY) {
			this.actionBar.setHomeAction(new CancelAction(this));
			this.isPreviewMode = true;
			this.maskView.getBackground().setAlpha(100);
			this.maskView.setVisibility(View.VISIBLE);
		} else if (this.qaType == AQType.WORKING) {
			this.actionBar.setHomeAction(new CancelQuestionAction(this));
			this.isPreviewMode = false;
			this.scheduleHideArrows();
			// startWorking is called only when the caller asked for it and passed a real
			// assignment id, since -1 is the missing-extra default.
			if (isStartWorking) {
				if (this.assignmentId != -1) {
					this.startWorking(this.assignmentId);
				}
			}
		} else if (this.qaType == AQType.OFFLINE) {
			this.actionBar.setHomeAction(new CancelQuestionAction(this));
			// Opening an offline answer marks its stored record with the OFFLINE flag; the crash
			// hook resets it to 0.
			this.updateOfflineAnswerFlag(AQType.OFFLINE);
		}
		// Asynchronous request; TaskStepAsyncHttpResponseHandler builds the pages later.
		this.loadTaskSteps(this.taskId);
		// At this point pageCount is still 0, so lastItem is -1 and the first branch applies: left
		// arrow hidden and right arrow shown.
		this.updateArrowVisibility(this.currentPage, this.pageCount - 1);
		this.switchQuestionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnswerQuestionActivity.this.showExceptionLayout();
			}
		});
		// The exception panel consumes every touch so taps on it do not reach the pager beneath.
		this.exceptionLayout.setOnTouchListener(this.createTouchBlockListener());
		this.reportExceptionView.setOnClickListener(this.createReportExceptionClickListener());
		this.cancelReportExceptionView.setOnClickListener(this.createCancelClickListener());
	}

	private View.OnClickListener createCancelClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnswerQuestionActivity.this.hideExceptionLayout();
			}
		};
	}

	/**
	 * Switches between the two step lists using the cached response, with no new request: from
	 * EXCEPTION it rebuilds the normal steps, from NORMAL the exception steps.
	 */
	private View.OnClickListener createReportExceptionClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnswerQuestionActivity.this.hideExceptionLayout();
				// Nothing happens if no response has been cached yet, so the switch is a no-op
				// before the steps load.
				if (StringUtils.isNotEmpty(AnswerQuestionActivity.this.taskJsonResponse)) {
					if (AnswerQuestionActivity.this.questionType == QuestionType.EXCEPTION) {
						AnswerQuestionActivity.this.loadTaskResponse(AnswerQuestionActivity.this.taskJsonResponse);
					} else if (AnswerQuestionActivity.this.questionType == QuestionType.NORMAL) {
						AnswerQuestionActivity.this.loadTask(AnswerQuestionActivity.this.taskJsonResponse, true);
					}
				}
			}
		};
	}

	private View.OnTouchListener createTouchBlockListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}

	/**
	 * The listener is set after startAnimation, which works because the animation only starts on
	 * the next frame.
	 */
	private void showExceptionLayout() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		this.exceptionLayout.startAnimation(animation);
		this.exceptionLayout.setVisibility(View.VISIBLE);
		animation.setAnimationListener(this.hideAnimationListener);
	}

	/**
	 * The panel stays visible until showAnimationListener hides it at the end of the slide.
	 */
	private void hideExceptionLayout() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		this.exceptionLayout.startAnimation(animation);
		animation.setAnimationListener(this.showAnimationListener);
	}

	/**
	 * Validates the page at currentItem and then either advances (arrow path) or, when called
	 * after a swipe, scrolls back to that page if it fails; currentPage is stored first for the
	 * arrow blink loop.
	 */
	private void moveToPage(int currentItem, boolean canBack) {
		this.currentPage = currentItem;
		// An index beyond the last page takes the same path as a loading pager and just shows the
		// loading toast.
		if (!this.loaderWheel.isShown() && currentItem <= this.listViews.size() - 1) {
			// Preview skips validation, since nothing can be answered there.
			if (this.qaType == AQType.PREVIEW) {
				this.gotoNextPage(canBack);
				this.onPageReached(this.viewPager.getCurrentItem());
			} else {
				// checkSubmitAsnwer(int) shows its own toast when it fails.
				if (this.checkSubmitAsnwer(currentItem)) {
					this.gotoNextPage(canBack);
				} else {
					this.scrollToPage(currentItem, canBack);
				}
			}
		} else {
			AndroidUtil.displayToast(this, "正在加载中...");
		}
	}

	/**
	 * With canBack false (arrow path) the pager has not moved, so nothing needs undoing.
	 */
	private void scrollToPage(int currentItem, boolean canBack) {
		if (canBack) {
			this.viewPager.setCurrentItem(currentItem, true);
		}
	}

	/**
	 * The last page index, not the current one, is passed to hideKeyboardForStep; arrows are
	 * refreshed here only in preview mode, while working mode relies on the blink loop.
	 */
	private void onPageReached(int currentItem) {
		this.hideKeyboardForStep(this.listViews.size() - 1);
		this.updateSubmitButtonVisibility(currentItem);
		if (this.isPreviewMode) {
			this.updateArrowVisibility(currentItem, this.listViews.size() - 1);
		}
	}

	/**
	 * Builds the answers with isSubmit false, so image paths stay in the JSON, and stores them as
	 * the assignment's cached content.
	 */
	public void catchAnswer() {
		final String answerJson = this.buildAnswserJsonObject(false);
		this.updateAssignmentCatchContent(answerJson);
	}

	public void updateAssignmentCatchContent(String answer) {
		AndroidUtil.updateAssignmentCatchContent(this, this.assignmentId, answer);
	}

	/**
	 * Reads the answer from the page's web view by calling sv.save through getJSValue and keeps
	 * the result in the step object.
	 */
	private void saveStepNoActionValue(View view) {
		TextView stepSequence = (TextView) view.findViewById(R.id.stepSequence);
		final String sequence = stepSequence.getText().toString();
		// A non-numeric sequence text skips saving for this page.
		if (StringUtils.isNumeric(sequence)) {
			final StepNoAction stepNoAction = this.noActionSteps.get(Integer.parseInt(sequence));
			final String resultValue = stepNoAction.getJSValue("sv", "save");
			stepNoAction.setValue(resultValue);
		}
	}

	/**
	 * Hiding and showing reschedule each other, so one call starts an endless 1 s hidden / 5 s
	 * shown cycle, stopped only by onDestroy.
	 */
	private void scheduleHideArrows() {
		this.hideArrowsHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AnswerQuestionActivity.this.hideArrows();
				AnswerQuestionActivity.this.scheduleShowArrows();
			}
		}, this.hideArrowsDelay);
	}

	/**
	 * Uses currentPage and pageCount at run time, so the arrows follow whatever page moveToPage
	 * last recorded.
	 */
	private void scheduleShowArrows() {
		this.showArrowsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnswerQuestionActivity.this.updateArrowVisibility(AnswerQuestionActivity.this.currentPage, AnswerQuestionActivity.this.pageCount - 1);
				AnswerQuestionActivity.this.scheduleHideArrows();
			}
		}, this.showArrowsDelay);
	}

	/**
	 * Creates one step object per definition in stepsArray and then shows the contents of
	 * listViews in the pager; it requires stepsArray to be set by loadTask.
	 */
	private void buildStepViews() {
		JsonArray historyAnswers = null;
		// A history answer that is not a JSON array is ignored, so every step then starts without
		// a previous answer.
		if (StringUtils.isNotEmpty(this.historyAnswer)) {
			final JsonElement historyAnswerJsonElement = new JsonParser().parse(this.historyAnswer);
			if (historyAnswerJsonElement.isJsonArray()) {
				historyAnswers = historyAnswerJsonElement.getAsJsonArray();
			}
		}
		AndroidUtil.debug(AnswerQuestionActivity.LOG_TAG, "jsonArray:" + this.stepsArray);
		for (int index = 0; index < this.stepsArray.size(); index++) {
			JsonObject historyAnswer = null;
			// Answers are matched by position: the step at index i gets history element i, and a
			// shorter history leaves the later steps empty.
			if (historyAnswers != null && historyAnswers.size() > index) {
				historyAnswer = historyAnswers.get(index).getAsJsonObject();
			}
			final JsonObject jsonObject = this.stepsArray.get(index).getAsJsonObject();
			// Dispatches on the step type code; several codes share a class (for example 2 and 3
			// both use StepInputText) and are told apart by the taskDetailType passed in.
			final int taskDetailType = jsonObject.get("taskDetailType").getAsInt();
			if (10 == taskDetailType) {
				new StepOneInTwo(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (2 == taskDetailType) {
				new StepInputText(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (3 == taskDetailType) {
				new StepInputText(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (12 == taskDetailType) {
				new StepMultiChoice(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (23 == taskDetailType) {
				new StepTakePhoto(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (20 == taskDetailType) {
				new StepTakePhoto(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (24 == taskDetailType) {
				new StepTakePhoto(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (31 == taskDetailType) {
				new StepScanQrcode(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (39 == taskDetailType) {
				new StepScanQrcode(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (11 == taskDetailType) {
				new StepSingleChoice(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (1 == taskDetailType) {
				new StepInputTextArea(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (32 == taskDetailType) {
				new StepGetGps(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (14 == taskDetailType) {
				new StepChildrenInfo(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (22 == taskDetailType) {
				new StepTakePricePhoto(AnswerQuestionActivity.this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (21 == taskDetailType) {
				// Only the last video step is kept, since each one overwrites videoStep.
				this.videoStep = new StepTakeVideo(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (33 == taskDetailType) {
				new StepScanQrcodeNeedCheck(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (13 == taskDetailType) {
				new StepDatePicker(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (30 == taskDetailType) {
				final StepShowVideo stepShowVideo = new StepShowVideo(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				stepShowVideo.setPhotoType(30);
			} else if (41 == taskDetailType) {
				final StepShowVideo stepShowVideo = new StepShowVideo(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				stepShowVideo.setPhotoType(41);
			} else if (35 == taskDetailType) {
				// Share types 35, 36, 37, 42, 38 and 48 are all registered in shareSteps by page
				// index, which checkSubmitAsnwer and buildAnswserJsonObject use for type 48.
				final StepShare stepShare = new StepShare(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				this.shareSteps.put(index, stepShare);
			} else if (36 == taskDetailType) {
				final StepShare stepShare = new StepShare(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				this.shareSteps.put(index, stepShare);
			} else if (37 == taskDetailType) {
				final StepShare stepShare = new StepShare(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				this.shareSteps.put(index, stepShare);
			} else if (42 == taskDetailType) {
				final StepShare stepShare = new StepShare(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				this.shareSteps.put(index, stepShare);
			} else if (38 == taskDetailType) {
				final StepShare stepShare = new StepShare(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				this.shareSteps.put(index, stepShare);
			} else if (48 == taskDetailType) {
				final StepShare stepShare = new StepShare(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				this.shareSteps.put(index, stepShare);
			} else if (29 == taskDetailType) {
				new StepNoAction(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (34 == taskDetailType) {
				new StepGetGps(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (25 == taskDetailType) {
				new StepMultiPhoto(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (26 == taskDetailType) {
				new StepMultiPhoto(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (27 == taskDetailType || 44 == taskDetailType) {
				new StepNoAction(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (28 == taskDetailType || 43 == taskDetailType) {
				new StepGetMacAddress(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (45 == taskDetailType) {
				// Types 45 and 46 are multi-photo steps limited to taking new photos.
				new StepMultiPhoto(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType).setTakePhotoOnly(true);
			} else if (46 == taskDetailType) {
				new StepMultiPhoto(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType).setTakePhotoOnly(true);
			} else if (47 == taskDetailType) {
				new StepAvd(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
			} else if (49 == taskDetailType) {
				// Enhanced photo steps are kept by page index for checkPhotoValid, showPhotoOnPage
				// and validation.
				StepEnhanceTakePhoto stepEnhance = new StepEnhanceTakePhoto(this, jsonObject, this.qaType, historyAnswer, index, taskDetailType);
				this.enhancePhotoSteps.put(index, stepEnhance);
			} else {
				new UpgradeVersionDialogInAnswerQuestion(this).show();
			}
		}
		// The offscreen limit equals the page count, so every page stays attached and findViewById
		// on any page in listViews keeps working.
		this.viewPager.setAdapter(new StepPagerAdapter(this.listViews));
		this.viewPager.setOffscreenPageLimit(this.listViews.size());
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
		this.prenextTopBar.setVisibility(View.VISIBLE);
		// Hiding the wheel here re-enables navigation, which moveToPage and the arrow listeners
		// block while it shows.
		this.loaderWheel.setVisibility(View.GONE);
	}

	/**
	 * True only if selectedValue is a JSON object whose "value" equals the expected answer, for
	 * example expected "6901234" with {"value":"6901234"}; an empty string or empty value gives
	 * false.
	 */
	private boolean isSelectedValueValid(String stepAnswer, String selectedValue) {
		boolean isValid;
		if (StringUtils.isEmpty(selectedValue)) {
			isValid = false;
		} else {
			final JsonElement value = new JsonParser().parse(selectedValue.toString()).getAsJsonObject().get("value");
			if (StringUtil.isEmptyJsonElement(value)) {
				isValid = false;
			} else {
				isValid = stepAnswer.equals(value.getAsString());
			}
		}
		return isValid;
	}

	/**
	 * True when selectedValue is a JSON object with a non-empty "value"; a blank string gives
	 * false without parsing.
	 */
	private boolean hasSelectedValue(CharSequence selectedValue) {
		boolean isValid;
		if (StringUtils.isEmpty(selectedValue)) {
			isValid = false;
		} else {
			if (!StringUtil.isEmptyJsonElement(new JsonParser().parse(selectedValue.toString()).getAsJsonObject().get("value"))) {
				isValid = true;
			} else {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Shows the submit button and its separator only on the last page, for example page index 4 of
	 * 5; in preview both views are left as they are.
	 */
	private void updateSubmitButtonVisibility(int selectedPage) {
		if (!this.isPreviewMode) {
			if (selectedPage + 1 == this.listViews.size()) {
				this.submitAnswerButton.setVisibility(View.VISIBLE);
				this.answerActionbarSeparator.setVisibility(View.VISIBLE);
			} else {
				this.submitAnswerButton.setVisibility(View.GONE);
				this.answerActionbarSeparator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only type 2 (single-line input) and type 1 (text area) pages have an edit field whose
	 * keyboard is closed.
	 */
	private void hideKeyboardForStep(int lastPage) {
		AndroidUtil.debug(LOG_TAG, "lastPage", lastPage);
		final View view = this.listViews.get(lastPage);
		final TextView stepTypeTextView = (TextView) view.findViewById(R.id.stepType);
		final int stepType = Integer.valueOf(stepTypeTextView.getText().toString());
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (stepType == 2) {
			final EditText editText = (EditText) view.findViewById(R.id.questionEditText);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		if (stepType == 1) {
			final EditText editText = (EditText) view.findViewById(R.id.questionEditTextArea);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private void loadTaskResponse(String response) {
		this.loadTask(response, false);
	}

	/**
	 * Replaces the current pages with the chosen list from response; a previous response means
	 * this is a switch, so the images, video and photo counters from the old pages are cleared
	 * first.
	 */
	private void loadTask(String response, boolean isLoadExceptionQuestion) {
		AndroidUtil.debug(LOG_TAG, response);
		this.listViews.clear();
		this.loaderWheel.setVisibility(View.GONE);
		if (this.taskJsonResponse != null) {
			this.selectedImagePathMap.clear();
			this.sequenceImagePaths.clear();
			this.picIndexMap.clear();
			this.videoStep = null;
			this.selectedVideoPath = "";
		}
		this.taskJsonResponse = response;
		this.taskJsonObject = new JsonParser().parse(response).getAsJsonObject();
		// The switch bar appears only when the task defines exception steps and the mode allows
		// answering.
		final JsonElement exceptionDataJsonElement = this.taskJsonObject.get("exceptionData");
		if (!StringUtil.isEmptyJsonElement(exceptionDataJsonElement)) {
			if (this.qaType != AQType.HISTORY && this.qaType != AQType.PREVIEW) {
				this.showExceptionBar(isLoadExceptionQuestion);
			}
		}
		// For the exception list, an empty exceptionData falls back to the normal data steps.
		if (isLoadExceptionQuestion) {
			this.questionType = QuestionType.EXCEPTION;
			if (StringUtil.isEmptyJsonElement(exceptionDataJsonElement)) {
				this.stepsArray = AndroidUtil.jsonElementToArray(this.taskJsonObject.get("data"));
			} else {
				this.stepsArray = exceptionDataJsonElement.getAsJsonArray();
			}
		} else {
			this.questionType = QuestionType.NORMAL;
			this.stepsArray = AndroidUtil.jsonElementToArray(this.taskJsonObject.get("data"));
		}
		// A missing data array leaves pageCount unchanged and stepsArray null.
		if (this.stepsArray != null) {
			this.pageCount = this.stepsArray.size();
		}
		final String taskTitle = this.taskJsonObject.get("taskTitle").getAsString();
		this.taskTitleView.setText(taskTitle);
		this.inWhichStepView.setText("1/" + this.pageCount);
		this.buildStepViews();
		// With a single page no page change ever occurs, so the submit button is shown here
		// directly.
		if (this.listViews.size() == 1 && !this.isPreviewMode) {
			this.submitAnswerButton.setVisibility(View.VISIBLE);
			this.answerActionbarSeparator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes room for the switch bar by laying the pager out between the top bar and that bar, then
	 * labels the bar for the list it would switch to.
	 */
	private void showExceptionBar(boolean isLoadExceptionQuestion) {
		this.switchQuestionLayout.setVisibility(View.VISIBLE);
		// move ViewPager
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.prenextTopBar);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.switchQuestionLayout);
		this.viewPager.setLayoutParams(layoutParams);
		// While on the exception list the bar offers a way back; on the normal list it shows the
		// task's exception message.
		if (isLoadExceptionQuestion) {
			this.questionType = QuestionType.EXCEPTION;
			this.switchQuestionTitleView.setText("返回原题");
			this.tipView.setText("返回原题");
		} else {
			final String taskExceptionMessage = AndroidUtil.jsonElementToString(this.taskJsonObject.get("taskExceptionMessage"));
			this.switchQuestionTitleView.setText(taskExceptionMessage);
			this.tipView.setText(taskExceptionMessage);
			this.questionType = QuestionType.NORMAL;
		}
	}

	public ViewPager getViewPager() {
		return this.viewPager;
	}

	@Override
	public void onBackPressed() {
		this.backPressedPerformAction();
	}

	public void gotoNextPage() {
		this.gotoNextPage(false);
	}

	/**
	 * isPageChange true means the pager already moved by swipe, so only the keyboard is hidden;
	 * otherwise it advances one page unless already on the last.
	 */
	public void gotoNextPage(boolean isPageChange) {
		final int currentItem = this.viewPager.getCurrentItem();
		if (!isPageChange && currentItem < this.listViews.size() - 1) {
			final int nextItem = currentItem + 1;
			this.viewPager.setCurrentItem(nextItem, true);
		}
		AndroidUtil.hideSoftInput(this);
	}

	/**
	 * On the first page it only shows a toast; in preview the arrows are updated at once for the
	 * new page.
	 */
	public void gotoPrePage() {
		final int currentItem = this.viewPager.getCurrentItem();
		if (currentItem > 0) {
			final int preItem = currentItem - 1;
			this.viewPager.setCurrentItem(preItem, true);
			if (this.isPreviewMode) {
				this.updateArrowVisibility(preItem, this.listViews.size() - 1);
			}
		} else {
			AndroidUtil.displayToast(this, "前面没有了");
		}
	}

	public Uri getmCapturedImageURI() {
		return this.capturedImageUri;
	}

	public void setmCapturedImageURI(Uri mCapturedImageURI) {
		this.capturedImageUri = mCapturedImageURI;
	}

	/**
	 * Restores the pending capture URIs and image maps, so a result from the camera app still has
	 * its target after the activity is recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.capturedImageUri = savedInstanceState.getParcelable("imageCaptureUri");
		this.capturedVideoUri = savedInstanceState.getParcelable("videoCaptureUri");
		this.selectedImagePathMap = (HashMap<String, String>) savedInstanceState.getSerializable("selectedImagePathMap");
		this.totalSize = savedInstanceState.getLong("totalSize");
		this.picIndexMap = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("picIndexMap");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves the camera and video output URIs and the image maps; the HashMaps are saved as
	 * Serializable.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("imageCaptureUri", this.capturedImageUri);
		outState.putParcelable("videoCaptureUri", this.capturedVideoUri);
		outState.putLong("totalSize", this.totalSize);
		outState.putSerializable("selectedImagePathMap", this.selectedImagePathMap);
		outState.putSerializable("picIndexMap", this.picIndexMap);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns the first of the three photo slots whose tag is still null; when all three are
	 * tagged, slot 1 is returned and its image is replaced.
	 */
	private ImageView findEmptyPhotoView(View view, int type) {
		ImageView takedPicimageview;
		final ImageView takedPicimageview1 = (ImageView) view.findViewById(R.id.takedPic1);
		final ImageView takedPicimageview2 = (ImageView) view.findViewById(R.id.takedPic2);
		final ImageView takedPicimageview3 = (ImageView) view.findViewById(R.id.takedPic3);
		if (takedPicimageview1.getTag() == null) {
			takedPicimageview = takedPicimageview1;
		} else if (takedPicimageview2.getTag() == null) {
			takedPicimageview = takedPicimageview2;
		} else if (takedPicimageview3.getTag() == null) {
			takedPicimageview = takedPicimageview3;
		} else {
			takedPicimageview = takedPicimageview1;
		}
		return takedPicimageview;
	}

	/**
	 * Works on the last row of the multi-photo wrapper: when slots 1 and 2 are filled and 3 is
	 * empty, it returns that row and appends a new empty row for later photos.
	 */
	private View getLastPhotoRow(View stepView) {
		View rowView = null;
		final LinearLayout wrapper = (LinearLayout) stepView.findViewById(R.id.rowPhotoWrapper);
		final View lastRowWrapper = wrapper.getChildAt(wrapper.getChildCount() - 1);
		final ImageView takedPicimageview1 = (ImageView) lastRowWrapper.findViewById(R.id.takedPic1);
		final ImageView takedPicimageview2 = (ImageView) lastRowWrapper.findViewById(R.id.takedPic2);
		final ImageView takedPicimageview3 = (ImageView) lastRowWrapper.findViewById(R.id.takedPic3);
		// Either of the first two slots empty means the next photo fits in this row.
		if ((takedPicimageview1.getTag() == null) || (takedPicimageview2.getTag() == null)) {
			// find
			rowView = lastRowWrapper;
		}
		// The third photo fills this row, so a new row is added now; when all three are already
		// tagged, neither branch matches and null is returned.
		if ((takedPicimageview1.getTag() != null) && (takedPicimageview2.getTag() != null) && takedPicimageview3.getTag() == null) {
			rowView = lastRowWrapper;
			// add
			final View row = this.getLayoutInflater().inflate(R.layout.multiphoto_row, wrapper, false);
			wrapper.addView(row);
		}
		return rowView;
	}

	/**
	 * Records the picked or captured video's path and size, shows a mini thumbnail on the current
	 * page and writes the path into that page's answer value.
	 */
	private void handleVideoResult(Uri videoURI) {
		this.selectedVideoPath = AndroidUtil.getRealPathFromURI(this, videoURI);
		this.totalSize = new File(this.selectedVideoPath).length();
		final StepPagerAdapter stepPagerAdapter = (StepPagerAdapter) this.viewPager.getAdapter();
		// Re-reads the page list from the adapter so the current page view comes from the list the
		// pager shows.
		this.listViews = stepPagerAdapter.getListViews();
		final View view = this.listViews.get(this.viewPager.getCurrentItem());
		final ImageView imageview = (ImageView) view.findViewById(R.id.takedVideoThumbnail);
		imageview.setImageBitmap(this.createVideoThumbnail(this.selectedVideoPath));
		final TextView selectedValue = (TextView) view.findViewById(R.id.selectedValue);
		final String answerStr = selectedValue.getText().toString();
		final JsonObject selectObj = new JsonParser().parse(answerStr).getAsJsonObject();
		selectObj.addProperty("value", this.selectedVideoPath);
		selectedValue.setText(selectObj.toString());
		selectedValue.setText(selectObj.toString());
	}

	private Bitmap createVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * sequence -1 means the current page, so with current index 2 the sequence becomes 3;
	 * otherwise the index is sequence - 1.
	 */
	public void showPhotoOnShareImageView(Uri imageURI, String selectedImagePath, int sequence) {
		int index;
		if (sequence == -1) {
			index = this.viewPager.getCurrentItem();
			sequence = index + 1;
		} else {
			index = sequence - 1;
		}
		if (StringUtils.isEmpty(selectedImagePath)) {
			selectedImagePath = AndroidUtil.getRealPathFromURI(this, imageURI);
		}
		final View view = this.listViews.get(index);
		final ImageView takedPicimageview = (ImageView) view.findViewById(R.id.takePhotoImageView);
		final ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
		// History shows the image from the server by URL, built from the imageUrl resource, and
		// records nothing for upload.
		if (this.qaType == AQType.HISTORY) {
			final String imageUrl = AndroidUtil.processImages(this.getResources().getString(R.string.imageUrl), selectedImagePath, "");
			if (StringUtils.isNotEmpty(imageUrl)) {
				final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
				ImageLoader.getInstance().displayImage(imageUrl, takedPicimageview, options);
			}
		} else {
			this.resizedBitmap = AndroidUtil.resizeBitmap(selectedImagePath, this.imageMaxSize, 8);
			Integer picIndex = this.picIndexMap.get(sequence);
			if (picIndex == null) {
				picIndex = 0;
			}
			// The key also becomes the view's tag, so a later delete can name the same entry in
			// selectedImagePathMap.
			final String key = sequence + "_" + picIndex;
			this.selectedImagePathMap.put(key, selectedImagePath);
			picIndex++;
			this.picIndexMap.put(sequence, picIndex);
			takedPicimageview.setImageBitmap(this.resizedBitmap);
			takedPicimageview.setTag(key);
			deleteImage.setVisibility(View.VISIBLE);
		}
		final TextView selectedValue = (TextView) view.findViewById(R.id.selectedValue);
		// For share steps "value" is itself a JSON string, for example "{\"channel\":\"[...]\"}";
		// the image path is added inside it and the result is stored back as a string.
		final JsonObject jsonObject = new JsonParser().parse(selectedValue.getText().toString()).getAsJsonObject();
		final JsonElement valueJsonElement = jsonObject.get("value");
		JsonObject valueJsonObject;
		if (StringUtil.isEmptyJsonElement(valueJsonElement)) {
			valueJsonObject = new JsonObject();
			valueJsonObject.addProperty("image", selectedImagePath);
		} else {
			final String value = valueJsonElement.getAsString();
			valueJsonObject = new JsonParser().parse(value).getAsJsonObject();
			valueJsonObject.addProperty("image", selectedImagePath);
		}
		jsonObject.addProperty("value", valueJsonObject.toString());
		selectedValue.setText(jsonObject.toString());
	}

	public void showPhotoOnPage(Uri imageURI, String selectedImagePath, View view, int index) {
		this.showPhotoOnPage(imageURI, selectedImagePath, view, index, -1);
	}

	/**
	 * index -1 means the current page and view null means that page's view; selectPhotoType is
	 * passed on to the enhanced photo step (0 camera, 1 gallery, as onActivityResult uses it).
	 */
	public void showPhotoOnPage(Uri imageURI, String selectedImagePath, View view, int index, int selectPhotoType) {
		if (index == -1) {
			index = this.viewPager.getCurrentItem();
		}
		final int sequence = index + 1;

		if (StringUtils.isEmpty(selectedImagePath)) {
			selectedImagePath = AndroidUtil.getRealPathFromURI(this, imageURI);
		}
		if (view == null) {
			view = this.listViews.get(index);
		}
		ImageView takedPicimageview;
		// The slot is chosen by step type and tagged with the path, which marks it as filled for
		// findEmptyPhotoView and getLastPhotoRow.
		final TextView stepType = (TextView) view.findViewById(R.id.stepType);
		final int type = Integer.valueOf(stepType.getText().toString());
		takedPicimageview = this.getPhotoViewForType(view, type);
		takedPicimageview.setTag(selectedImagePath);
		String savedPath;
		// Appends to the page's comma-joined list, for example "a.jpg" becomes "a.jpg,b.jpg";
		// getCurrentStepSelectedImageTotal counts this list.
		if (this.sequenceImagePaths.containsKey(String.valueOf(sequence))) {
			savedPath = this.sequenceImagePaths.get(String.valueOf(sequence)) + "," + selectedImagePath;
		} else {
			savedPath = selectedImagePath;
		}
		this.sequenceImagePaths.put(String.valueOf(sequence), savedPath);
		if (this.qaType == AQType.HISTORY) {
			final String imageUrl = AndroidUtil.processImages(this.getResources().getString(R.string.imageUrl), selectedImagePath, "");
			if (StringUtils.isNotEmpty(imageUrl)) {
				final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
				ImageLoader.getInstance().displayImage(imageUrl, takedPicimageview, options);
			}
		} else {
			this.resizedBitmap = AndroidUtil.resizeBitmap(selectedImagePath, this.imageMaxSize, 8);
			takedPicimageview.setImageBitmap(this.resizedBitmap);
			// Also records the image for upload under "sequence_index", for example "3_0" and then
			// "3_1" for the same page.
			Integer pic_index = this.picIndexMap.get(sequence);
			if (pic_index == null) {
				pic_index = 0;
			}
			this.selectedImagePathMap.put(sequence + "_" + pic_index, selectedImagePath);
			pic_index++;
			this.picIndexMap.put(sequence, pic_index);
		}
		final TextView selectedValue = (TextView) view.findViewById(R.id.selectedValue);
		final JsonObject answerJsonObject = new JsonParser().parse(selectedValue.getText().toString()).getAsJsonObject();
		// Type 49 stores a JSON array of image info objects, one per photo, each with its path
		// under "image", which buildAnswserJsonObject strips before submitting.
		if (49 == type) {
			StepEnhanceTakePhoto stepEnhance = this.enhancePhotoSteps.get(index);
			if (stepEnhance != null) {
				final JsonObject imgInfoJsonObject = stepEnhance.getImageInfo(selectedImagePath, selectPhotoType);
				JsonArray valueJsonArray;
				final JsonElement valueJsonElement = answerJsonObject.get("value");
				if (StringUtil.isEmptyJsonElement(valueJsonElement)) {
					valueJsonArray = new JsonArray();
				} else {
					valueJsonArray = valueJsonElement.getAsJsonArray();
				}
				imgInfoJsonObject.addProperty("image", selectedImagePath);
				valueJsonArray.add(imgInfoJsonObject);
				answerJsonObject.add("value", valueJsonArray);
			}
		} else {
			// Other photo types store the whole comma-joined path list as the value.
			answerJsonObject.addProperty("value", savedPath);
		}
		selectedValue.setText(answerJsonObject.toString());
	}

	/**
	 * Reads the type code from the current page's hidden stepType view; it returns -1 when no
	 * pages exist.
	 */
	private int getCurrentStepType() {
		int type = -1;
		if (this.listViews.size() > 0) {
			final int index = this.viewPager.getCurrentItem();
			final TextView stepType = (TextView) this.listViews.get(index).findViewById(R.id.stepType);
			type = Integer.valueOf(stepType.getText().toString());
		}
		return type;

	}

	/**
	 * Single-photo types (20, 22, 23, 24) use the page's fixed three slots; multi-photo types (25,
	 * 26, 45, 46, 49) first find or grow the last row.
	 */
	private ImageView getPhotoViewForType(View view, int type) {
		ImageView takedPicimageview = null;
		if (type == 24 || type == 20 || type == 23 || type == 22) {
			takedPicimageview = this.findEmptyPhotoView(view, Integer.valueOf(type));
		} else if (type == 25 || type == 26 || type == 46 || type == 45 || type == 49) {
			View rowView = this.getLastPhotoRow(view);
			takedPicimageview = this.findEmptyPhotoView(rowView, Integer.valueOf(type));
		}
		takedPicimageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return takedPicimageview;
	}

	/**
	 * Counts comma-separated paths, for example "a.jpg,b.jpg" gives 2; a page with no images gives
	 * 0.
	 */
	public int getCurrentStepSelectedImageTotal(int sequence) {
		int total = 0;
		final String images = this.sequenceImagePaths.get(String.valueOf(sequence));
		if (StringUtils.isNotEmpty(images)) {
			total = images.split(",").length;
		}
		AndroidUtil.debug("AnswerQuestionActivity", "ImageTotal:" + total);
		return total;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK && requestCode == AnswerQuestionActivity.REQUEST_CAPTURE_PHOTO) {
				// Only enhanced photo steps check the image; if it fails, the photo is not shown
				// and a toast asks for a new one.
				final boolean isValid = this.checkPhotoValid(0, this.capturedImageUri);
				if (isValid) {
					this.showPhotoOnPage(this.capturedImageUri, "", null, -1, 0);
					final String realPath = AndroidUtil.getRealPathFromURI(this, this.capturedImageUri);
					// Tells the media scanner about the new file so it shows in the gallery.
					AndroidUtil.notifySysToScanFile(this, realPath);
				} else {
					AndroidUtil.displayToast(this, "图片不符合要求,请打开gps重新拍摄");
				}
			} else if (resultCode == RESULT_CANCELED && requestCode == AnswerQuestionActivity.REQUEST_CAPTURE_PHOTO) {
				// The MediaStore row inserted by capturePhoto is deleted when the camera is
				// cancelled, so no empty entry stays behind.
				if (this.capturedImageUri != null) {
					this.getContentResolver().delete(this.capturedImageUri, null, null);
				}
			} else if (resultCode == RESULT_OK && AnswerQuestionActivity.REQUEST_PICK_PHOTO == requestCode) {
				final Uri uri = data.getData();
				final boolean isValid = this.checkPhotoValid(1, uri);
				if (isValid) {
					this.showPhotoOnPage(uri, "", null, -1, 1);
				} else {
					AndroidUtil.displayToast(this, "图片不符合要求,请重新选择");
				}
			} else if (resultCode == RESULT_OK && requestCode == AnswerQuestionActivity.REQUEST_PICK_SHARE_IMAGE) {
				this.showPhotoOnShareImageView(data.getData(), null, -1);
			} else if (resultCode == RESULT_OK && AnswerQuestionActivity.REQUEST_CAPTURE_SHARE_IMAGE == requestCode) {
				this.showPhotoOnShareImageView(this.capturedImageUri, null, -1);
				final String realPath = AndroidUtil.getRealPathFromURI(this, this.capturedImageUri);
				AndroidUtil.notifySysToScanFile(this, realPath);
			} else if (resultCode == RESULT_OK && AnswerQuestionActivity.REQUEST_CROP_PHOTO == requestCode) {
				final View view = this.listViews.get(this.viewPager.getCurrentItem());
				final TextView selectedValue = (TextView) view.findViewById(R.id.selectedValue);
				final String answerStr = selectedValue.getText().toString();
				final JsonObject selectObj = new JsonParser().parse(answerStr).getAsJsonObject();
				final int sequence = selectObj.get("sequence").getAsInt();
				final ImageView imageView = (ImageView) view.findViewById(R.id.cutedPic);
				final String cutedImagePath = data.getStringExtra("cutedImagePath");
				final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// inSampleSize 3 decodes at a third of each dimension, so a 3000x1500 image
				// becomes about 1000x500.
				bitmapOptions.inSampleSize = 3;
				this.cutBitmap = BitmapFactory.decodeFile(cutedImagePath, bitmapOptions);
				imageView.setImageBitmap(this.cutBitmap);
				imageView.setVisibility(View.VISIBLE);
				Integer picIndex = this.picIndexMap.get(sequence);
				if (picIndex == null) {
					picIndex = 0;
				}
				this.selectedImagePathMap.put(sequence + "_" + picIndex, cutedImagePath);
				picIndex++;
				this.picIndexMap.put(sequence, picIndex);
			} else if (resultCode == RESULT_OK && AnswerQuestionActivity.REQUEST_CAPTURE_VIDEO == requestCode) {
				this.handleVideoResult(this.capturedVideoUri);
			} else if (resultCode == RESULT_OK && AnswerQuestionActivity.REQUEST_PICK_VIDEO == requestCode) {
				this.handleVideoResult(data.getData());
			} else if (resultCode == RESULT_OK && (requestCode == AnswerQuestionActivity.REQUEST_SCAN_QRCODE || requestCode == AnswerQuestionActivity.REQUEST_SCAN_BARCODE)) {
				final View view = this.listViews.get(this.viewPager.getCurrentItem());
				final TextView scanResultTextView = (TextView) view.findViewById(R.id.scanResultTextView);
				final TextView selectedextView = (TextView) view.findViewById(R.id.selectedValue);
				final TextView stepType = (TextView) view.findViewById(R.id.stepType);
				final int type = Integer.valueOf(stepType.getText().toString());
				final String scanResult = data.getStringExtra("scanResult");
				// Type 44 pages are web pages, so the scan result is passed to their JavaScript
				// callback instead of the answer JSON.
				if (type == 44) {
					TextView stepSequence = (TextView) view.findViewById(R.id.stepSequence);
					final String sequence = stepSequence.getText().toString();
					if (StringUtils.isNumeric(sequence)) {
						WebView questionWebView = this.noActionSteps.get(Integer.parseInt(sequence)).getQuestionWebView();
						if (questionWebView != null) {
							final String javascriptMethodCallBack = "getQRCodeOrBarCodeCallback";
							// pass the scanned text as a quoted, escaped JavaScript string literal
							final String quotedScanResult = new JsonPrimitive(String.valueOf(scanResult)).toString();
							// The call is built as javascript:sv.getQRCodeOrBarCodeCallback("...")
							// with the result already quoted by JsonPrimitive.
							final String loadUrl = "javascript:" + "sv." + javascriptMethodCallBack + "(" + quotedScanResult + ")";
							questionWebView.loadUrl(loadUrl);
						}
					}
				} else {
					// Other types show the result text and store it as the answer value.
					scanResultTextView.setVisibility(View.VISIBLE);
					scanResultTextView.setText(scanResult);
					final String answerStr = selectedextView.getText().toString();
					final JsonObject selectObj = new JsonParser().parse(answerStr).getAsJsonObject();
					selectObj.addProperty("value", scanResult);
					selectedextView.setText(selectObj.toString());
					// Type 39 also opens a dialog for confirming the scanned code.
					if (type == 39) {
						new ConfirmBarcodeDialog(this, scanResult).show();
					}
				}
			}

		} catch (Exception e) {
			// Any failure in result handling is reported to MobclickAgent and answered with the
			// same fixed toast.
			e.printStackTrace();
			MobclickAgent.reportError(AnswerQuestionActivity.this, e);
			AndroidUtil.displayToast(this, "内存不足");
		}
	}

	/**
	 * Returns true for every step type except 49, where the enhanced step checks the file at the
	 * URI's real path.
	 */
	private boolean checkPhotoValid(int selectPhotoType, Uri uri) {
		final int type = this.getCurrentStepType();
		boolean isValid = true;
		if (49 == type) {
			final int index = this.viewPager.getCurrentItem();
			StepEnhanceTakePhoto stepEnhance = this.enhancePhotoSteps.get(index);
			if (stepEnhance != null) {
				final String selectedImagePath = AndroidUtil.getRealPathFromURI(this, uri);
				isValid = stepEnhance.checkImage(selectPhotoType, selectedImagePath);
			}
		}
		return isValid;
	}

	@Override
	public void finish() {
		super.finish();
		this.recyclePhotoBitmaps();
	}

	private void recyclePhotoBitmaps() {
		if (this.resizedBitmap != null) {
			this.resizedBitmap.recycle();
			this.resizedBitmap = null;
		}
		if (this.tempBitmap != null) {
			this.tempBitmap.recycle();
			this.tempBitmap = null;
		}
		if (this.cutBitmap != null) {
			this.cutBitmap.recycle();
			this.cutBitmap = null;
		}

	}

	@Override
	protected void onDestroy() {
		if (this.hideArrowsHandler != null) {
			this.hideArrowsHandler.removeCallbacksAndMessages(null);
		}
		if (this.showArrowsHandler != null) {
			this.showArrowsHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * -1 codes make capturePhoto use the answer-photo request codes.
	 */
	public void capturePhotoToUpload(int item) {
		this.capturePhoto(item, -1, -1);
	}

	public void capturePhotoToShare(int item) {
		this.capturePhoto(item, AnswerQuestionActivity.REQUEST_PICK_SHARE_IMAGE, AnswerQuestionActivity.REQUEST_CAPTURE_SHARE_IMAGE);
	}

	/**
	 * item 0 takes a photo with the camera into a new MediaStore row and item 1 picks from the
	 * gallery; the codes are used only when selectpiccode is not -1, and any other item does
	 * nothing.
	 */
	public void capturePhoto(int item, int selectpiccode, int cameracode) {
		Intent intent = null;
		int requestCode = -1;
		if (item == 0) {
			// Camera capture needs mounted external storage; otherwise a toast is shown and no
			// activity is started.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				AndroidUtil.displayToast(this, "SD卡不可用，相机功能暂时无法使用");
				return;
			}
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			final String fileName = "wcs_photo.jpg";
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			/**
			 * 创建拍照存放地址
			 */
			this.capturedImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// The inserted URI is kept in capturedImageUri so onActivityResult can read or delete
			// the photo, since the camera writes there.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, this.capturedImageUri);
			if (selectpiccode == -1) {
				requestCode = AnswerQuestionActivity.REQUEST_CAPTURE_PHOTO;
			} else {
				requestCode = cameracode;
			}
		} else if (item == 1) {
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			if (selectpiccode == -1) {
				requestCode = AnswerQuestionActivity.REQUEST_PICK_PHOTO;
			} else {
				requestCode = selectpiccode;
			}
		}
		if (intent != null) {
			this.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * item 0 records with the camera into a new MediaStore row kept in capturedVideoUri; item 1
	 * picks an existing video.
	 */
	public void takeVideo(int item) {
		if (item == 0) {
			final Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			final String fileName = "wcs_video.mp4";
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			this.capturedVideoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.capturedVideoUri);
			this.startActivityForResult(cameraIntent, AnswerQuestionActivity.REQUEST_CAPTURE_VIDEO);
		} else if (item == 1) {
			final Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_PICK);
			this.startActivityForResult(intent, AnswerQuestionActivity.REQUEST_PICK_VIDEO);
		}
	}

	/**
	 * Checks pages in order and stops at the first failing one, so at most one toast appears; with
	 * no pages the result is true.
	 */
	public boolean checkSubmitAsnwer() {
		boolean isValid = true;
		for (int i = 0; i < this.listViews.size(); i++) {
			isValid = this.checkSubmitAsnwer(i);
			if (!isValid) {
				break;
			}
		}
		return isValid;
	}

	/**
	 * Validates one page from its hidden views: optional flag, step type and the answer JSON in
	 * selectedValue.
	 */
	public boolean checkSubmitAsnwer(int currentItem) {
		boolean isValid = true;
		final View view = this.listViews.get(currentItem);
		final String selectedValue = ((TextView) view.findViewById(R.id.selectedValue)).getText().toString();
		final TextView taskDetailOptionalFlagTextView = (TextView) view.findViewById(R.id.taskDetailOptionalFlag);
		final TextView stepTypeTextView = (TextView) view.findViewById(R.id.stepType);
		final int taskDetailOptionalFlag = Integer.valueOf(taskDetailOptionalFlagTextView.getText().toString());
		final int stepType = Integer.valueOf(stepTypeTextView.getText().toString());
		// An optional flag of 1 means the page may stay empty, so it passes with no checks.
		if (taskDetailOptionalFlag != 1) {// 1可以为空
			if (stepType == 44) {
				// Type 44 asks the page's own script through sv.checkAnswer and passes only on the
				// exact string "true".
				final String resultValue = this.noActionSteps.get(currentItem + 1).getJSValue("sv", "checkAnswer");
				if (!"true".equals(resultValue)) {
					isValid = false;
					AndroidUtil.displayToast(this, "您需要先回答完本页的问题哦");
				}
			} else if (stepType == 48) {
				// Type 48 and type 49 pages are checked by their step objects; type 49 shows no
				// toast here.
				final StepShare stepShare = this.shareSteps.get(currentItem);
				isValid = stepShare.checkAnswer();
				if (!isValid) {
					AndroidUtil.displayToast(this, "请按要求分享到指定平台");
				}
			} else if (49 == stepType) {
				final StepEnhanceTakePhoto stepEnhanceTakePhoto = this.enhancePhotoSteps.get(currentItem);
				isValid = stepEnhanceTakePhoto.checkAnswer();
			} else if (this.hasSelectedValue(selectedValue.trim())) {
				if (stepType == 33) {
					final TextView stepAnswer = (TextView) view.findViewById(R.id.stepAnswer);
					if (!this.isSelectedValueValid(stepAnswer.getText().toString(), selectedValue)) {
						AndroidUtil.displayToast(this, "此条形码不符合差事要求,请重新扫瞄");
						isValid = false;
					}
				}
			} else {
				AndroidUtil.displayToast(this, "您需要先回答完本页的问题哦");
				isValid = false;
			}
		}
		return isValid;
	}

	public void submitOnlyAnswers() {
		new SubmitParamsTask(this).execute();
	}

	public void submitOnlyAnswersForFashion(RequestParams requestParams) {
		new SubmitParamsTask(this, requestParams).execute();
	}

	/**
	 * With a video step, Wi-Fi submits at once and other networks ask for confirmation first;
	 * without one, the confirm dialog is always shown.
	 */
	private void submitAnswers() {
		if (this.videoStep != null) {
			if (Connectivity.isWifiEnabled(this)) {
				this.submitOnlyAnswers();
			} else {
				new ConfirmUploadVideoDialog(this).show();
			}
		} else {
			this.showSubmitConfirmDialog();
		}
	}

	/**
	 * Builds the confirm dialog; on mobile data it changes the message and adds an offline button.
	 */
	private void showSubmitConfirmDialog() {
		String msg = "您确定提交微差事吗?";
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setCancelable(true);
		builder.setNeutralButton("立即提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				AnswerQuestionActivity.this.submitOnlyAnswers();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		if (Connectivity.isConnectedMobile(this)) {
			msg = "您当前正在非WIFI环境下，批量离线上传可能会消耗流量费，确认上传么?";
			builder.setPositiveButton("离线提交", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// In offline mode the stored offline answer is validated, updated and the
					// screen closes; otherwise the assignment is deferred through
					// delaySubmitAssignment.
					if (AnswerQuestionActivity.this.qaType == AQType.OFFLINE) {
						if (AnswerQuestionActivity.this.checkSubmitAsnwer()) {
							AnswerQuestionActivity.this.updateOfflineAnswer();
							AnswerQuestionActivity.this.finish();
						}
					} else {
						AnswerQuestionActivity.this.delaySubmitAssignment();
					}
				}
			});
		}
		builder.setMessage(msg);
		builder.show();

	}

	/**
	 * Runs after a successful submit or deferral: adds video upload extras, removes offline
	 * records and the local assignment row, then opens the home screen and closes this one.
	 */
	private void finishAndOpenHome() {
		final Intent intent = new Intent(this, HomeActivity.class);
		if (this.videoStep != null) {
			intent.putExtra("isUploadVideo", true);
			intent.putExtra("uploadVideoServiceRunning", true);
			intent.putExtra("selectedVideoPath", this.selectedVideoPath);
			intent.putExtra("assignmentId", this.assignmentId);
		}
		// An offline answer has just been sent, so its stored record and its image folder under
		// the submit folder are deleted.
		if (this.qaType == AnswerQuestionActivity.AQType.OFFLINE) {
			AndroidUtil.deleteOfflineAnswerByAssignmentId(this.app, this.assignmentId);
			final String submitFolder = AndroidUtil.getWcsSubmitImageFolder(this.app) + File.separator + this.assignmentId;
			AndroidUtil.deleteDirectory(submitFolder);
		}

		// The local assignment row is removed unless the id is 0.
		final AssignmentDataSource datasource = new AssignmentDataSource(this);
		datasource.open();
		if (this.assignmentId != 0) {
			datasource.deleteAssignmentById(String.valueOf(this.assignmentId));
		}
		datasource.close();
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * For type 0 it caps each dimension on its own without keeping the ratio: 4000x3000 gives
	 * 1024x768, 1500x500 gives 1024x500 and 800x600 stays as it is; any other type returns the
	 * original size.
	 */
	public int[] getCompressedImageWidthHeight(Bitmap bitmap, int type) {

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		int targetWidth = width;
		int targetHeight = height;
		// only shrink,do not enlarge
		if (type == 0) {
			// A square image takes the portrait branch, so 2000x2000 gives 768x1024.
			if (width > height) {
				if (targetWidth > 1024) {
					targetWidth = 1024;
				}
				if (targetHeight > 768) {
					targetHeight = 768;
				}
			} else {
				if (targetWidth > 768) {
					targetWidth = 768;
				}
				if (targetHeight > 1024) {
					targetHeight = 1024;
				}
			}

		}
		return new int[] { targetWidth, targetHeight };
	}

	public long getAssignmentId() {
		return this.assignmentId;
	}

	/**
	 * Gathers every page's answer JSON into one array; with isSubmit true, image paths are removed
	 * because the files are sent as separate multipart parts.
	 */
	public String buildAnswserJsonObject(boolean isSubmit) {
		final JsonArray submitArray = new JsonArray();
		final int size = this.listViews.size();
		for (int i = 0; i < size; i++) {
			final TextView selectedValue = (TextView) this.listViews.get(i).findViewById(R.id.selectedValue);
			final String content = selectedValue.getText().toString();
			// Pages with an empty selectedValue are left out of the array.
			if (StringUtils.isNotEmpty(content)) {
				final JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
				final int type = jsonObject.get("type").getAsInt();
				// Photo types have their value blanked on submit, so only the uploaded parts carry
				// the images.
				if ((type == 20 || type == 24 || type == 23 || type == 25 || type == 26 || type == 46 || type == 45)
						&& isSubmit) {
					jsonObject.addProperty("value", "");
				} else if (49 == type && isSubmit) {
					final JsonArray array = AndroidUtil.jsonElementToArray(jsonObject.get("value"));
					if (array != null) {
						for (int j = 0; j < array.size(); j++) {
							final JsonObject imageInfoJsonObject = array.get(j).getAsJsonObject();
							imageInfoJsonObject.remove("image");
						}
					}
				} else if (type == 48) {
					final JsonElement valueJsonElement = jsonObject.get("value");
					if (StringUtil.isEmptyJsonElement(valueJsonElement)) {
						final StepShare shareStep = this.shareSteps.get(i);
						shareStep.removeSelectedImage();
					} else {
						final JsonParser jsonParser = new JsonParser();
						final String value = valueJsonElement.getAsString();
						final JsonObject valueJsonObject = jsonParser.parse(value).getAsJsonObject();
						final JsonElement channelsJsonElement = valueJsonObject.get("channel");
						final StepShare shareStep = this.shareSteps.get(i);
						if (StringUtil.isEmptyJsonElement(channelsJsonElement)) {
							shareStep.removeSelectedImage();
						} else {
							final String channel = channelsJsonElement.getAsString();
							final JsonArray channelJsonArray = jsonParser.parse(channel).getAsJsonArray();
							if (channelJsonArray.size() == 0) {
								shareStep.removeSelectedImage();
							}
						}
						final String image = AndroidUtil.jsonElementToString(valueJsonObject.get("image"));
						if (StringUtils.isNotEmpty(image)) {
							valueJsonObject.remove("image");
						}
						jsonObject.addProperty("value", valueJsonObject.toString());
					}
				}
				submitArray.add(jsonObject);
			}
		}
		AndroidUtil.debug(AnswerQuestionActivity.LOG_TAG, "submitArray", submitArray.toString());
		return submitArray.toString();
	}

	public boolean isFromRegisterPage() {
		return this.isFromRegisterPage;
	}

	/**
	 * Asks the server to reject the assignment at the given question number, then shows the given
	 * message in a dialog after success.
	 */
	public void rejectTaskApplication(int questionNumber, final String message) {
		final RequestParams requestParams = new RequestParams();
		requestParams.put("assignmentId", String.valueOf(this.assignmentId));
		requestParams.put("questionNumber", String.valueOf(questionNumber));
		final String url = ((LabawcsApp) this.getApplication()).getHttpUrl("1/tasks/rejectAssignment");
		HttpUtil.getWithHeaders(url, requestParams, this.getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String response) {
				new AfterRejectTaskDialog(AnswerQuestionActivity.this, message).show();
			}
		});
	}

	/**
	 * Defers upload: asks the server for a delay window, then stores the answers as an offline
	 * answer with a task summary and goes home.
	 */
	public void delaySubmitAssignment() {
		// The explanatory toast is shown only the first time, because the preference defaults to
		// true and is then set to false.
		final boolean isFastAddToOffline = SharedPrefsUtils.getBooleanPreference(this, "isFastDelaySubmitAssignment", true);
		if (isFastAddToOffline) {
			final String msg = "系统默认会在WIFI状态下自动上传离线差事,您也可以选择取消稍后到\"我的代办差事\"手动上传所有离线差事";
			AndroidUtil.displayToast(this, msg, Toast.LENGTH_LONG);
			SharedPrefsUtils.setBooleanPreference(this, "isFastDelaySubmitAssignment", false);
		}
		this.setWebViewAnswer();
		final RequestParams requestParams = new RequestParams();
		requestParams.put("assignmentId", String.valueOf(this.assignmentId));
		final String url = ((LabawcsApp) this.getApplication()).getHttpUrl("1/tasks/delaySubmitAssignment");
		// On success the summary holds title, subject, reward value, reward points and the
		// server's delayDuration, for example "24" hours in the toast.
		HttpUtil.getWithHeaders(url, requestParams, this.getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String response) {
				final String delayDuration = new JsonParser().parse(response).getAsJsonObject().get("delayDuration").getAsString();
				final String taskTitle = AnswerQuestionActivity.this.taskJsonObject.get("taskTitle").getAsString();
				final String taskSubject = AnswerQuestionActivity.this.taskJsonObject.get("taskSubject").getAsString();
				final String taskRewardValue = AnswerQuestionActivity.this.taskJsonObject.get("taskRewardValue").getAsString();
				final int taskRewardPoint = AnswerQuestionActivity.this.taskJsonObject.get("taskRewardPoint").getAsInt();
				final JsonObject taskObject = new JsonObject();
				taskObject.addProperty("taskTitle", taskTitle);
				taskObject.addProperty("taskSubject", taskSubject);
				taskObject.addProperty("taskRewardValue", taskRewardValue);
				taskObject.addProperty("taskRewardPoint", taskRewardPoint);
				taskObject.addProperty("delayDuration", delayDuration);
				final String msg = "差事已加入离线上传列表,请在" + delayDuration + "小时内连接到WIFI环境自动上传或者您也可在”我的待办差事“选择手动离线上传";
				AndroidUtil.displayToast(AnswerQuestionActivity.this, msg, Toast.LENGTH_LONG);
				// The offline answer is saved before finishAndOpenHome.
				AnswerQuestionActivity.this.saveOfflineAnswer(taskObject.toString());
				AnswerQuestionActivity.this.finishAndOpenHome();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				SuperToastUtil.showToast(AnswerQuestionActivity.this, "延迟提交失败");
			}
		});
	}

	/**
	 * Sets a preference flag that an offline answer was updated, then runs an UPDATE with no task
	 * summary.
	 */
	public void updateOfflineAnswer() {
		SharedPrefsUtils.setBooleanPreference(this, LabaConstants.IS_OFFLINE_ANSWER_UPDATED, true);
		this.executeOfflineAnswerTask(null, OfflineAnswerTask.Type.UPDATE);
	}

	public void saveOfflineAnswer(String task) {
		this.executeOfflineAnswerTask(task, OfflineAnswerTask.Type.SAVE);
	}

	/**
	 * Hands OfflineAnswerTask five strings in a fixed order: answer content JSON, task summary
	 * (null for updates), image list JSON, task id and assignment id.
	 */
	public void executeOfflineAnswerTask(String task, OfflineAnswerTask.Type type) {
		final JsonObject assignmentContentObject = new JsonObject();
		assignmentContentObject.addProperty("assignmentResponse", this.buildAnswserJsonObject(true));
		assignmentContentObject.addProperty("assignmentId", String.valueOf(this.assignmentId));
		assignmentContentObject.addProperty("source", String.valueOf(2));
		if (this.questionType == QuestionType.EXCEPTION) {
			assignmentContentObject.addProperty("assignmentExceptionFlag", "1");
		}
		// Each image becomes {"name":"3_0","value":"/path/file.jpg"}, the same key used for upload
		// parts.
		final JsonArray images = new JsonArray();
		for (final Iterator<Map.Entry<String, String>> iter = this.selectedImagePathMap.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry<String, String> entry = iter.next();
			final String key = entry.getKey();
			final String value = entry.getValue();
			final JsonObject obj = new JsonObject();
			obj.addProperty("name", key);
			obj.addProperty("value", value);
			images.add(obj);
		}
		final String[] params = new String[] { assignmentContentObject.toString(), task, images.toString(), String.valueOf(this.taskId), String.valueOf(this.assignmentId) };
		final LabawcsApp application = (LabawcsApp) this.getApplication();
		new OfflineAnswerTask(application, type, this.imageMaxSize).execute(params);
	}

	/**
	 * 开始工作
	 */
	private void startWorking(long assignmentId) {
		// Tells the server work has started; the reply is only logged.
		final String url = ((LabawcsApp) this.getApplication()).getHttpUrl("1/tasks/startWorking");
		final RequestParams requestParams = new RequestParams();
		requestParams.put("assignmentId", "" + assignmentId);
		HttpUtil.getWithHeaders(url, requestParams, this.getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String response) {
				Log.i("AnswerQuestion", response);
			}
		});
	}

	/**
	 * 获取差事步骤
	 *
	 * @param taskId
	 */
	private void loadTaskSteps(long taskId) {
		// The reply is handled by TaskStepAsyncHttpResponseHandler, which builds the pages.
		final String url = ((LabawcsApp) this.getApplication()).getHttpUrl("1/tasks/getTaskSteps");
		final RequestParams requestParams = new RequestParams();
		requestParams.put("taskId", "" + taskId);
		HttpUtil.getWithHeaders(url, requestParams, this.getApplication(), new TaskStepAsyncHttpResponseHandler(this));
	}

	/**
	 * The first page takes priority over the last: with one page, 0 equals lastItem 0, yet the
	 * left arrow is hidden and the right one shown.
	 */
	private void updateArrowVisibility(int currentItem, int lastItem) {
		if (currentItem == 0) {
			this.leftArrow.setVisibility(View.GONE);
			this.rightArrow.setVisibility(View.VISIBLE);
		} else if (currentItem == lastItem) {
			this.leftArrow.setVisibility(View.VISIBLE);
			this.rightArrow.setVisibility(View.GONE);
		} else {
			this.leftArrow.setVisibility(View.VISIBLE);
			this.rightArrow.setVisibility(View.VISIBLE);
		}
	}

	private void hideArrows() {
		this.leftArrow.setVisibility(View.GONE);
		this.rightArrow.setVisibility(View.GONE);
	}

	/**
	 * Copies the answer of every type 44 web page into its step object; views without a stepType
	 * view are skipped.
	 */
	public void setWebViewAnswer() {
		for (final View view : this.listViews) {
			final TextView stepTypeTextView = (TextView) view.findViewById(R.id.stepType);
			if (stepTypeTextView != null) {
				final int stepType = Integer.valueOf(stepTypeTextView.getText().toString());
				if (stepType == 44) {
					this.saveStepNoActionValue(view);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public SparseArray<StepNoAction> getStepNoActions() {
		return this.noActionSteps;
	}

	public JsonObject getSteps() {
		return this.taskJsonObject;
	}

	public List<View> getListViews() {
		return this.listViews;
	}

	/**
	 * The web page's own back history is used first; otherwise the mode decides between closing
	 * and offering to save.
	 */
	public void backPressedPerformAction() {
		if (!this.backHistory()) {
			// With no pages loaded yet, back simply closes the screen.
			if (this.listViews != null && this.listViews.size() > 0) {
				if (this.qaType == AQType.PREVIEW) {
					this.finishAndPauseWebView();
				} else if (this.qaType == AQType.WORKING) {
					this.saveQuestionOnBack();
				} else if (this.qaType == AQType.HISTORY) {
					this.finishAndPauseWebView();
				} else if (this.qaType == AQType.OFFLINE) {
					new NeedSaveOfflineAnswerDialog(this).show();
				}
			} else {
				this.finishAndPauseWebView();
			}
		}
	}

	/**
	 * Finishes first, then pauses every page's web view.
	 */
	public void finishAndPauseWebView() {
		this.finish();
		this.pauseWebViews();
	}

	/**
	 * 回退历史
	 *
	 * @return 是否已被处理
	 */
	public boolean backHistory() {
		// Only the current page's web view is checked, looked up by page index + 1; it reports
		// handled when that view could go back.
		boolean handled = false;
		if (this.viewPager != null) {
			final int currentItem = this.viewPager.getCurrentItem();
			final StepNoAction stepNoAction = this.noActionSteps.get(currentItem + 1);
			if (stepNoAction != null) {
				final WebView webview = stepNoAction.getQuestionWebView();
				if (webview.canGoBack()) {
					webview.goBack();
					handled = true;
				}

			}
		}
		return handled;
	}

	/**
	 * Calls onPause on each page's web view by reflection; each failure type is printed and the
	 * loop continues.
	 */
	private void pauseWebViews() {
		for (final View view : this.listViews) {
			final WebView webView = (WebView) view.findViewById(R.id.questionWebView);
			if (webView != null) {
				try {
					webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The same key string is removed from both maps.
	 */
	public void removeSelectedImage(String key) {
		this.sequenceImagePaths.remove(key);
		this.selectedImagePathMap.remove(key);
	}

	/**
	 * A type 27 first page saves through its script, with sv.save() passing its result to the
	 * page's window.wcs.save; other first pages get the save dialog.
	 */
	private void saveQuestionOnBack() {
		final View detailView = this.listViews.get(0);
		final TextView stepType = (TextView) detailView.findViewById(R.id.stepType);
		if (Integer.valueOf(stepType.getText().toString()) == 27) {
			final WebView webView = (WebView) detailView.findViewById(R.id.questionWebView);
			final String loadUrl = "javascript:" + "var result = sv.save();" + "window.wcs.save(result)";
			webView.loadUrl(loadUrl);
		} else {
			new NeedSaveQuestionDialog(this).show();
		}

	}

	/**
	 * Writes the flag for this assignment through the application's database, then closes it
	 * through DatabaseManager.
	 */
	public void updateOfflineAnswerFlag(int flag) {
		final SQLiteDatabase db = this.app.getDB();
		AndroidUtil.updateOfflineAnswerFlag(this.assignmentId, flag, db);
		DatabaseManager.getInstance().closeDatabase();
	}
}
