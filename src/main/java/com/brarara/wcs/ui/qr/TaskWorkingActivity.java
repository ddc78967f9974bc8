/*
 * Hosts a web task page in preview, answering, edit or look-back mode and connects it to local
 * answer storage and server calls. On create it adds the web view, shows a spinner and runs
 * setTaskStatus. If an assignment id exists but no local answer does, the user is first offered a
 * local answer built from the server copy. The task-status response then fills the shared fields
 * (engine, task type, ids) and picks the page URL. The page calls AssignmentController to load,
 * save, submit, abandon or reject, and to turn volume-key capture or the black cover screen on.
 * Gestures, long clicks and the message handler all toggle the same cover layout, action bar and
 * fullscreen flags.
 */
package com.brarara.wcs.ui.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.UploadException;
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
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * 提交云雀数据的时候由一个map包起来，其中必须包含 answer 这个key 例如
 * <pre class="prettyprint">
 *     Map answerMap = new HashMap();
 *     answerMap.put("answer",answerData);
 *     callbackContext.success(answerMap);
 * </pre>
 * <p>
 * 打开类型：<br/>
 * PREVIEW			预览模式<br/>
 * DO_ASSIGNMENT	答题模式<br/>
 * EDIT				编辑未提交的答案
 * LOOK_BACK		回看
 * </p>
 */
@WcsActivityAnnotation(needLogin = true, isPreview = true)
public class TaskWorkingActivity extends SuperTaskWorkingActivity {

	/**
	 * Action codes passed to onAudioKeyDown by the volume-key handlers: START on an up-key long
	 * press, STOP on release after it, NEXT and PRE on short presses, LOOP on a down-key long
	 * press.
	 */
	public static final int AUDIO_ARRAY_START = 1;
	public static final int AUDIO_ARRAY_STOP = 2;
	public static final int AUDIO_ARRAY_NEXT = 3;
	public static final int AUDIO_ARRAY_PRE = 4;
	public static final int AUDIO_ARRAY_LOOP = 5;
	private PackageInfo packageInfo = null;
	private GestureDetector blackScreenGestureDetector;
	/**
	 * Overlay that covers the page in black screen mode; it is shown on entry and hidden with its
	 * children removed on exit.
	 */
	public FrameLayout coverLayout;
	public int screenHeight;
	public int screenWidth;
	public RelativeLayout layout1;
	public ProductDetail.Builder builder;
	public ProductDetail myProductDetail;
	public FrameLayout taskActivityFrameLayout;
	public FrameLayout containerFrameLayout;
	/**
	 * Set by the page through interceptEvent; while true the volume keys drive audio actions
	 * instead of changing the volume.
	 */
	private boolean interceptVolume = false;
	/**
	 * Set once a volume key repeats while held, so onKeyUp can tell a long press from a tap.
	 */
	private boolean isLongPressKey;
	private Vibrator mVibrator;
	public String sourceUrl;
	public String sourceTitle;
	public ImageView imageOff;
	public ImageView imageOnleft;
	public ImageView imageOnright;
	public RelativeLayout layoutOn;
	/**
	 * Created in onCreateHandledException before the controller is attached, because hideModeEvent
	 * posts to it.
	 */
	public Handler mHandler;

	/**
	 * doOnError hook for the assignment-response request; it only hides the progress dialog.
	 */
	private void dismissOnAnswerError(Throwable t) throws Exception {
		dismissProgressDialog();
	}

	/**
	 * doOnError hook for the task-status request; it hides the progress dialog.
	 */
	private void dismissOnLoadError(Throwable t) throws Exception {
		StackTraceElement[] stackTrace = t.getStackTrace();
		StringBuffer buffer = new StringBuffer();
		buffer.append(t.getMessage());
		buffer.append(" \r\n");
		for (StackTraceElement element : stackTrace) {
			buffer.append(element.toString());
			buffer.append("\r\n");
		}
		buffer.toString();
		dismissProgressDialog();
	}

	/**
	 * Calls from the web page arrive here; each method answers through callbackContext or starts
	 * an activity action, and uses the activity's assignmentId, taskId, aqType and engine.
	 */
	public class AssignmentController extends MundoController {

		private AssignmentController() {
		}

		/**
		 * Marks the page as initialised, then returns the stored answer shaped for the engine.
		 * Preview never reads storage, so it always gets an empty object. For the default engine
		 * with kayleType 0, a stored {"q1":"a"} becomes {"answer":{"answers":{"q1":"a"}}}. A
		 * missing kayleType reads as -1 and only gets wrapped once.
		 */
		public void load(JsonObject data) {
			setInit(true);
			JsonObject localKayleAnswer = null;
			if (aqType != SuperTaskWorkingActivity.AQType.PREVIEW) {
				localKayleAnswer = AnswerService.getInstance()
						.getKayleLocalAnswer(assignmentId);
			}
			UserService.getInstance().getUserId();
			if (null == localKayleAnswer) {
				callbackContext.success(new JsonObject());
			} else {

				JsonObject preAnswer = localKayleAnswer;
				//判断当前的 engine 是否是 Kayle 地址，如果是则需要按 kayleType 处理
				if (StringUtils.isEmpty(engine) || engine.equals(WcsUtil.getKayleUrl())) {
					int kayleType = JsonUtil.jsonElementToInteger(preAnswer.get("kayleType"), -1);
					if (0 == kayleType) {
						preAnswer = wrapAnswersNested(preAnswer);
					} else {
						preAnswer = wrapAnswerOnce(preAnswer);
					}
				} else {
					// Any other engine gets the answer nested twice under "answer", unless it
					// already has that key.
					preAnswer = wrapAnswerIfMissing(preAnswer);
				}
				callbackContext.success(preAnswer);
			}
		}

		/**
		 * Returns the object unchanged if it has an "answer" key; otherwise {"q1":"a"} becomes
		 * {"answer":{"answer":{"q1":"a"}}}.
		 */
		private JsonObject wrapAnswerIfMissing(JsonObject preAnswer) {
			if (preAnswer.has("answer")) {
				return preAnswer;
			} else {
				JsonObject wrapped = new JsonObject();
				wrapped.add("answer", preAnswer);
				JsonObject result = new JsonObject();
				result.add("answer", wrapped);
				return result;
			}
		}

		/**
		 * Stores the page data as a temporary answer for this assignment and task. In look-back
		 * mode a successful save sends no callback; a failed save always sends an empty error
		 * object.
		 */
		public void save(JsonObject data) {
			//保存答案
			AnswerV2 answer = AnswerUtils.buildAnswer(data, assignmentId);
			boolean saved = AnswerService.getInstance().saveTempAnswer(answer, taskId);
			if (saved) {
				//执行保存成功的回调
				if (aqType != SuperTaskWorkingActivity.AQType.LOOK_BACK) {
					callbackContext.success();
				}
			} else { //执行错误回调
				JsonObject error = new JsonObject();
				callbackContext.error(error);
			}
		}

		/**
		 * The page sends the answer under the "answer" key. It is saved offline before the confirm
		 * dialog opens, so it stays on the device whatever the user chooses there. A
		 * caught-exception report carrying the assignment id is also posted to the crash reporter.
		 */
		public void submit(JsonObject data) {
			JsonObject jsonObject = JsonUtil.jsonElementToJsonObject(data.get("answer"));
			//构建答案并离线保存
			AnswerV2 offlineAnswer = AnswerUtils.buildAnswer(jsonObject, assignmentId);
			AnswerService.getInstance().saveOfflineAnswer(offlineAnswer);
			CrashReport.postCatchedException(new UploadException("showSubmitConfirmDialog =  " + assignmentId));
			showSubmitConfirmDialog(offlineAnswer);
		}

		public void abandon(JsonObject data) {
			// The server takes a JSON array of ids; assignment 42 gives "[42]". The same id is
			// passed again so its offline answer can be deleted on success.
			String jsonArrayStr = "[" + assignmentId + "]";
			abandonAssignment(jsonArrayStr, assignmentId);
		}

		public void abort(JsonObject data) { //驳回申请
			String reason = JsonUtil.jsonElementToString(data.get("reason"));
			rejectTaskApplication(reason);
		}

		/**
		 * A missing or false "status" turns interception off; see onKeyDown and onKeyUp for how
		 * the flag is used.
		 */
		public void interceptEvent(JsonObject data) { //设置是否拦截音量键
			interceptVolume = JsonUtil.jsonElementToBoolean(data.get("status"));
		}

		public void hideModeEvent(JsonObject data) {//进入黑屏模式，隐藏ActionBar
			// Only message code 1 is acted on by MyHandler, which turns on the black cover screen.
			Message message = mHandler.obtainMessage();
			message.what = 1;
			mHandler.sendMessage(message);
		}

		/**
		 * Returns the object unchanged if it has "answer"; otherwise {"q1":"a"} becomes
		 * {"answer":{"q1":"a"}}.
		 */
		private JsonObject wrapAnswerOnce(JsonObject preAnswer) {
			if (preAnswer.has("answer")) {
				return preAnswer;
			} else {
				JsonObject wrapped = new JsonObject();
				wrapped.add("answer", preAnswer);
				return wrapped;
			}
		}

		/**
		 * Always nests, even if the input already has an "answer" key; {"q1":"a"} becomes
		 * {"answer":{"answers":{"q1":"a"}}}.
		 */
		private JsonObject wrapAnswersNested(JsonObject preAnswer) {
			JsonObject wrapped = new JsonObject();
			wrapped.add("answers", preAnswer);
			JsonObject result = new JsonObject();
			result.add("answer", wrapped);
			return result;
		}

	}

	/**
	 * 处理黑屏模式消息的Handler
	 */
	public static class MyHandler extends Handler {

		/**
		 * Weak reference so a queued message does not keep a closed activity alive.
		 */
		private WeakReference<Activity> activityRef;

		public MyHandler(Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TaskWorkingActivity mainActivity = (TaskWorkingActivity) activityRef.get();
			/*
			 * 将屏幕设成黑色，隐藏标题
			 */
			if (msg.what == 1) {
				// Same entry steps as a left swipe in BlackScreenGestureDetector, plus a long
				// toast with the hint text.
				mainActivity.coverLayout.removeAllViews();
				mainActivity.coverLayout.setVisibility(View.VISIBLE);

				if (mainActivity.getSupportActionBar() != null) {
					mainActivity.getSupportActionBar().hide();
				}
				// 将Activity设成全屏
				mainActivity.fullscreen(true);
				Toast.makeText(mainActivity,
						mainActivity.getResources().getString(R.string.long_press_video), Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * @Description: 屏蔽手势相应事件
	 */
	public class BlackScreenGestureDetector extends GestureDetector.SimpleOnGestureListener {

		/**
		 * onScroll fires again for each move, so the action repeats while the drag stays past the
		 * limit. Down at x=200 and now at x=160 gives leftDistance 40, which enters black screen
		 * mode. Down at 200 and now at 240 gives rightDistance 40, which shows call layout 2.
		 * Returning false leaves the event unconsumed.
		 */
		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
			// leftDistance and rightDistance are the horizontal distances from the down point. More
			// than 30 px left enters black screen mode, and more than 30 px right shows the second
			// call layout. Vertical movement is ignored.
			float leftDistance = downEvent.getX() - currentEvent.getX();
			float rightDistance = currentEvent.getX() - downEvent.getX();
			if (leftDistance > 30) {
				coverLayout.removeAllViews();
				coverLayout.setVisibility(View.VISIBLE);
				if (getSupportActionBar() != null) {
					getSupportActionBar().hide();
				}
				// 将Activity设成全屏
				fullscreen(true);
			} else if (rightDistance > 30) {
				// Each call adds another inflated layout to the cover; they are cleared only when
				// black screen mode ends.
				call(2);
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap shows call layout 1 on the cover.
			call(1);
			return false;
		}
	}

	/**
	 * 在遮罩层上显示 layout_call，num 为 1 或 2 时显示对应的布局
	 */
	private void call(int num) {
		// Inflated without a parent and added to coverLayout at the end. A num other than 1 or 2
		// leaves both layouts hidden.
		View callView = getLayoutInflater().inflate(R.layout.layout_call, null);
		RelativeLayout callLayout1 = callView.findViewById(R.id.layout1);
		RelativeLayout callLayout2 = callView.findViewById(R.id.layout2);
		callLayout1.setVisibility(View.GONE);
		callLayout2.setVisibility(View.GONE);
		if (num == 1) {

			callLayout1.setVisibility(View.VISIBLE);
			callLayout2.setVisibility(View.GONE);
		} else if (num == 2) {
			callLayout1.setVisibility(View.GONE);
			callLayout2.setVisibility(View.VISIBLE);
		}
		// Only layout 2 gets a click handler; it ends black screen mode the same way the cover's
		// long click does.
		callLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callLayout2.setVisibility(View.GONE);
				coverLayout.removeAllViews();
				coverLayout.setVisibility(View.GONE);
				if (getSupportActionBar() != null) {
					getSupportActionBar().show();
				}
				//取消全屏
				fullscreen(false);
			}
		});
		coverLayout.addView(callView);
	}

	/**
	 * Toggles both FLAG_FULLSCREEN, through the window attributes, and FLAG_LAYOUT_NO_LIMITS.
	 * Disabling clears the same two flags that enabling sets.
	 */
	private void fullscreen(boolean enable) {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		if (enable) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(layoutParams);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(layoutParams);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	// 进行任务的一般性的处理工作
	@Override
	public void onCreateHandledException(final Bundle savedInstanceState) {
		super.onCreateHandledException(savedInstanceState);
		// The content view must be set before any findViewById below, or those lookups have no
		// views to find.
		setContentView(R.layout.activity_taskworking);
		coverLayout = findViewById(R.id.cover_layout);
		mHandler = new MyHandler(this);
		// The cover must be long-clickable for the long-click listener below, which is the general
		// way out of black screen mode.
		coverLayout.setLongClickable(true);
		blackScreenGestureDetector = new GestureDetector(this, new BlackScreenGestureDetector());
		coverLayout.setFocusable(true);
		coverLayout.setClickable(true);
		coverLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				coverLayout.removeAllViews();
				coverLayout.setVisibility(View.GONE);
				if (getSupportActionBar() != null) {
					getSupportActionBar().show();
				}
				fullscreen(false);      //取消全屏
				return true;
			}
		});
		// Swipe and double-tap gestures on the cover are handled only in this edition; otherwise
		// only the long click works.
		if (SystemService.getInstance().isChinaEdition()) {
			coverLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return blackScreenGestureDetector.onTouchEvent(motionEvent);
				}
			});
		}
		//配置 ActionBar
		settingActionBar();
		// Back presses are handled by backPressedPerformAction.
		setNeedDetectBackEvent(false);
		// 设置上下文相关的类
		webView.setContextController(new AssignmentController());
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// 获取屏幕信息
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		layout1 = findViewById(R.id.layout1);
		taskActivityFrameLayout = findViewById(R.id.activity_task_layout);
		containerFrameLayout = findViewById(R.id.containerFrameLayout);
		FrameLayout.LayoutParams mLayoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// The web view fills the container frame, which leaves the cover layout free to sit over
		// it.
		containerFrameLayout.addView(webView, mLayoutParams);
		// Used by the volume-key handlers for a 100 ms buzz on each action.
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		//显示 progressDialog
		mKProgressHUD = KProgressHUD.create(this).setSize(80, 80)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setCancellable(true)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f)
				.show();
		//检查本地是否保存了答案，然后加载任务状态
		setTaskStatus();
	}

	/**
	 * 初始化客服入口
	 */
	private void initKefu() {
		// Called only when the status response has qiyuFlag 1. Clicking the collapsed icon expands
		// the layout, the right image collapses it again, and the left image opens the
		// customer-service screen.
		imageOff = findViewById(R.id.image_off1);
		imageOff.setVisibility(View.VISIBLE);
		imageOnleft = findViewById(R.id.image_onleft);
		imageOnright = findViewById(R.id.image_onright);
		layoutOn = findViewById(R.id.layout1);
		imageOnright.setOnClickListener(v -> showImageOff(v));
		imageOff.setOnClickListener(v -> showLayoutOn(v));
		imageOnleft.setOnClickListener(v -> openKefuService(v));
	}

	// 判断本地是否有答案，没有则从服务器获取并询问是否生成本地答案
	private void setTaskStatus() {
		// Only a real assignment (id above zero) without a stored local answer triggers the
		// prompt; every other case goes straight to getTaskStatus.
		if (assignmentId > 0) {
			JsonObject localAnswer = AnswerService.getInstance().getKayleLocalAnswer(assignmentId);
			if (localAnswer == null) {
				TaskService.getInstance().getAssignmentResponseV2(assignmentId)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeOn(Schedulers.io())
						.doOnError(t -> dismissOnAnswerError(t))
						.subscribe(new WcsSubscriber(this) {

							@Override
							public void success(JsonObject data) {
								AlertDialog.Builder dialog = new AlertDialog.Builder(TaskWorkingActivity.this);
								dialog.setTitle(R.string.msg_apply_hint);
								dialog.setMessage(getResources().getString(R.string.not_found_answer));
								dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Builds the local answer from the fetched server data,
										// then loads the task status. That status is also loaded
										// if generation fails, after the spinner is hidden.
										AnswerService.getInstance().generationLocalAnswer(assignmentId, data)
												.observeOn(AndroidSchedulers.mainThread())
												.subscribeOn(Schedulers.io())
												.doOnError(t -> dismissOnGenerateError(t))
												.subscribe(new Consumer<Boolean>() {

													@Override
													public void accept(Boolean aBoolean) throws Exception {
														getTaskStatus(taskId);
													}
												}, new Consumer<Throwable>() {

													@Override
													public void accept(Throwable throwable) throws Exception {
														dismissProgressDialog();
														// 继续获取task的status
														getTaskStatus(taskId);
													}
												}, new Action() {

													@Override
													public void run() throws Exception {
														dismissProgressDialog();
													}
												});
									}

									private void dismissOnGenerateError(Throwable t) throws Exception {
										dismissProgressDialog();
									}
								});
								dialog.setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Declining still starts the status request but then
										// closes the activity.
										dialog.dismiss();
										// 继续获取task的status
										getTaskStatus(taskId);
										finish();
									}
								});
								dialog.show();
							}

							// If the assignment response fails, loading goes on without a local
							// answer.
							@Override
							public void onError(Throwable t) {
								// 继续获取task的status
								getTaskStatus(taskId);
							}
						});
			} else {
				getTaskStatus(taskId);
			}
		} else {
			getTaskStatus(taskId);
		}
	}

	private void getTaskStatus(final long taskId) {
		try {
			// The trailing 1 is passed as given to the status call.
			TaskService.getInstance().getTaskStatusV2_6(taskId, assignmentId, 1)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.doOnError(t -> dismissOnLoadError(t))
					.subscribe(new WcsSubscriber(this) {

						@Override
						public void success(JsonObject data) {
							try {
								// detailJsonObj and data are the same object, so the later
								// removals and the "id" property also change detailJsonObj, which
								// openKefuService reads.
								detailJsonObj = data;
								detailJsonObj.addProperty("id", taskId);
								dismissProgressDialog();
								boolean isPreview = isPreview();
								JsonObject status = JsonUtil.jsonElementToJsonObject(data.get("status"));
								JsonObject assignment = JsonUtil.jsonElementToJsonObject(status.get("assignment"));
								taskType = JsonUtil.jsonElementToInteger(status.get("type"));
								engine = JsonUtil.jsonElementToString(data.get("engine"));
								TaskService.getInstance().setRecordingTips(JsonUtil.jsonElementToString(data.get("recordingTips")));
								supportDeviceType = JsonUtil.jsonElementToInteger(data.get("supportDeviceType"));
								title = JsonUtil.jsonElementToString(data.get("title"));
								subject = JsonUtil.jsonElementToString(data.get("subject"));
								if (null != assignment.get("id")) {
									// The server's assignment id replaces the one from the intent
									// when present.
									assignmentId = JsonUtil.jsonElementToLong(assignment.get("id"));
								}
								// continueWork defaults to 1 (may continue) and qiyuFlag to 0 (no
								// service icon) when the keys are missing.
								int continueWork = JsonUtil.jsonElementToInteger(status.get("continueWork"), 1);
								int qiyuFlag = JsonUtil.jsonElementToInteger(data.get("qiyuFlag"), 0);
								String canNotWorkMsg = JsonUtil.jsonElementToString(status.get("canNotWorkMsg"));
								/**
								 * 判断当前是否可以继续作答
								 */
								if (continueWork == 0) {
									//弹出提示对话框
									showMsgDialog(canNotWorkMsg);
								}
								if (qiyuFlag == 1) {
									//显示客服图标
									initKefu();
								}
								// The task data is handed to the page as environment variables
								// only when the response names a dataSource. Preview strips the
								// assignment id and status and zeroes assignmentId. Look-back adds
								// a "review" flag.
								if (!StringUtils.isEmpty(JsonUtil.jsonElementToString(data.get("dataSource")))) {
									if (aqType == AQType.PREVIEW) {
										assignment.remove("id");
										data.remove("status");
										assignmentId = 0;
									} else if (aqType == AQType.LOOK_BACK) {
										addEnvVar("review", true);
									}
									data.addProperty("id", taskId);
									addEnvVar("task", data);
									addEnvVar("preview", isPreview);
								}
								// An empty engine falls back to the default page URL.
								if (StringUtils.isEmpty(engine)) {
									String kayleUrl = WcsUtil.getKayleUrl();
									webView.loadUrl(kayleUrl);
								} else {
									webView.loadUrl(engine);
								}

								mKProgressHUD.dismiss();
								// 标记页面已初始化
								setInit(true);
							} catch (Exception e) {
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Non-cancellable notice; pressing OK closes the activity, so the task cannot be worked on.
	 */
	private void showMsgDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.hint);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Builds the consult card from the task subject, the app version name and a note holding the
	 * assignment id, task id and the definition's kefu JSON, then opens the service screen titled
	 * with the task title. It needs detailJsonObj from a loaded status, which holds because the
	 * entry is wired up only after loading.
	 */
	private void openKefuService(View v) {
		sourceUrl = "https://www.baidu.com/";
		sourceTitle = "hello";
		builder = new ProductDetail.Builder();
		builder.setTitle(subject);
		builder.setPicture(null);
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (null != packageInfo) {
				builder.setDesc("版本号:" + packageInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		builder.setPicture(null);
		JsonObject definitionObj = JsonUtil.jsonElementToJsonObject(detailJsonObj.get("definition"));

		JsonObject kefuObj = JsonUtil.jsonElementToJsonObject(definitionObj.get("kefu"));
		String kefuJson = kefuObj.toString();
		builder.setNote("提交Id：" + assignmentId + "差事id" + taskId + kefuJson);
		builder.setShow(1);
		myProductDetail = builder.create();
		/* 打开客服界面
         * activity : 上下文对象
         * title	: 界面标题
         * source : 入口类封装
         */
		ConsultSource source = new ConsultSource(sourceUrl, sourceTitle, "wcs");
		source.productDetail = myProductDetail;
		Unicorn.openServiceActivity(TaskWorkingActivity.this, title, source);
	}

	//只显示客服按钮，隐藏展开的客服布局
	private void showImageOff(View view) {
		// view.VISIBLE and view.GONE are the static View constants reached through the instance.
		imageOff.setVisibility(view.VISIBLE);
		layoutOn.setVisibility(view.GONE);
	}

	//点击客服按钮时隐藏它，显示展开的客服布局
	private void showLayoutOn(View view) {
		layoutOn.setVisibility(view.VISIBLE);
		imageOff.setVisibility(view.GONE);
	}

	/**
	 * A true "preview" intent extra wins; otherwise only the PREVIEW open type counts as preview,
	 * and any other or unknown type gives false.
	 */
	private boolean isPreview() {

		boolean preview = getBooleanExtra("preview", false);
		if (preview) {
			return true;
		}
		if (aqType == AQType.PREVIEW) {
			return true;
		} else if (aqType == AQType.LOOK_BACK) {
			return false;
		} else if (aqType == AQType.DO_ASSIGNMENT) {
			return false;
		} else if (aqType == AQType.EDIT) {
			return false;
		}
		return false;
	}

	/**
	 * Calls the web view's public onPause by reflection; a missing method or a failed call is
	 * ignored, as is a null web view.
	 */
	private void pauseWebView() {
		if (webView == null) return;
		try {
			Method method = webView.getClass().getMethod("onPause");
			method.invoke(webView, (Object[]) null);
		} catch (Exception ex) {
		}
	}

	@Override
	public void initWebView() {
		super.initWebView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With interception on, both volume keys are consumed, so the system volume does not
		// change. The first down event starts tracking, which lets onKeyLongPress fire. Repeat
		// events mark the press as long.
		if (interceptVolume) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
					keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (event.getRepeatCount() == 0) {
					event.startTracking();
					isLongPressKey = false;
				} else {
					isLongPressKey = true;
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (interceptVolume) {
			switch (keyCode) {
				// Up released after a long press gives STOP. A short press gives PRE and then
				// falls through to the down case, where isLongPressKey is false and the keyCode
				// check stops NEXT being sent too.
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (isLongPressKey) {
						mVibrator.vibrate(100);
						isLongPressKey = false;
						onAudioKeyDown(keyCode, AUDIO_ARRAY_STOP);
						return true;
					} else {
						mVibrator.vibrate(100);
						onAudioKeyDown(keyCode, AUDIO_ARRAY_PRE);
					}
				// Down released after a long press only vibrates, since LOOP was already sent in
				// onKeyLongPress. A short press gives NEXT.
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (isLongPressKey) {
						mVibrator.vibrate(100);
						isLongPressKey = false;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						mVibrator.vibrate(100);
						onAudioKeyDown(keyCode, AUDIO_ARRAY_NEXT);
					}
			}
		}
		// A short press reaches the superclass as well as sending its action.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (interceptVolume) {
			switch (keyCode) {
				// The up case falls through; the keyCode check below keeps an up long press from
				// also sending LOOP.
				case KeyEvent.KEYCODE_VOLUME_UP:
					mVibrator.vibrate(100);
					onAudioKeyDown(keyCode, AUDIO_ARRAY_START);
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						mVibrator.vibrate(100);
						onAudioKeyDown(keyCode, AUDIO_ARRAY_LOOP);
					}
			}
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * 拒绝（驳回）当前作业
	 */
	public void rejectTaskApplication(String reason) {
		// On success it shows the post-reject dialog with the reason. It then tells EventBus
		// listeners that this task's assignment was aborted and that its application status is now
		// 6.
		TaskService.getInstance().rejectAssignmentV2(assignmentId, reason)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(t -> {
				})
				.subscribe(new WcsSubscriber(this) {

					@Override
					public void success(JsonObject data) {
						AfterRejectTaskDialog afterRejectTaskDialog = new AfterRejectTaskDialog(TaskWorkingActivity.this, reason);
						afterRejectTaskDialog.show();
						EventBus.getDefault().post(new AbortAssignmentEvent(taskId));
						// 通知申请状态变更
						EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, 6));
					}
				});
	}

	/**
	 * 放弃作业，成功后删除离线答案并重新申请或关闭页面
	 */
	private void abandonAssignment(String assignmentIds, Long answerAssignmentId) {
		// If the call fails the page closes and lists are told to refresh.
		TaskService.getInstance().abandonAssignmentV2(this, assignmentIds)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(t -> finishAndRefresh(t))
				.subscribe(new WcsSubscriber(this) {

					@Override
					public void success(JsonObject data) {
						// A non-empty response counts as success. The offline answer is deleted
						// unless the id is 0. Task type 2 with device type 7 applies for the task
						// again using the loaded details; anything else closes the page.
						if (StringUtils.isNotEmpty(data.toString())) {
							if (answerAssignmentId.longValue() != 0L) {
								AnswerService.getInstance().deleteOfflineAnswer(answerAssignmentId.longValue());
							}
							if (taskType == 2 && supportDeviceType == 7) {
								CrowdSourcing.applyTask(TaskWorkingActivity.this, taskId, detailJsonObj);
							} else {
								TaskWorkingActivity.this.finish();
							}
						}
					}
				});
	}

	/**
	 * 关闭页面并通知列表刷新
	 */
	private void finishAndRefresh(Throwable t) throws Exception {
		finish();
		EventBus.getDefault().post(new SubmitBackRefresh());
	}

	/**
	 * Every known open type pauses the web view; any other value does nothing.
	 */
	@Override
	public void releaseSource() {
		// 和 open type 相关
		if (aqType == AQType.PREVIEW) {
			pauseWebView();
		} else if (aqType == AQType.DO_ASSIGNMENT) {
			pauseWebView();
		} else if (aqType == AQType.LOOK_BACK) {
			pauseWebView();
		} else if (aqType == AQType.EDIT) {
			pauseWebView();
		}
	}

	/**
	 * Preview and look-back always close. Answering and edit modes close directly only if the page
	 * has not loaded or failed to load; otherwise performBackEvent handles the back press.
	 * Returning true marks the back press as handled.
	 */
	@Override
	public boolean backPressedPerformAction() {
		// 添加和open type相关的东西
		if (aqType == AQType.PREVIEW) {
			finish();
		} else if (aqType == AQType.DO_ASSIGNMENT) {
			if (isInit() && !isLoadingError()) {
				performBackEvent();
			} else {
				finish();
			}
		} else if (aqType == AQType.LOOK_BACK) {
			finish();
		} else if (aqType == AQType.EDIT) {
			if (isInit() && !isLoadingError()) {
				performBackEvent();
			} else {
				finish();
			}
		} else {
			finish();
		}

		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public void settingActionBar() {
		// Unlike the other call sites, this assumes the action bar exists; a null one would throw
		// here.
		ActionBar actionBar = getSupportActionBar();
		/**
		 * 显示ActionBar
		 */
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.base_action_bar_back);
	}

}
