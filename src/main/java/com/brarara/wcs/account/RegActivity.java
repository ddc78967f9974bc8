/*
 * Runs a three-step phone registration: phone number, then SMS code, then password. Each step is a
 * separate launch of this activity. The step, code validity in seconds, mobile number and invite
 * code travel as intent extras; onCreateHandledException reads them, and showCurrentStep rewires
 * the one shared input box and button for that step. When the server accepts a step, the activity
 * starts the next step's instance and finishes itself. The countdown timer is also stored on the
 * application object, so a later phone-step screen can resume it and keep sending locked. An
 * invite code can be checked during the phone step and is then carried through to the register
 * request.
 */
package com.brarara.wcs.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.RegCountDownTimer;
import com.brarara.wcs.customize.dialog.AfterRegisterDialog;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ManifestMetaDataUtils;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.common.StringUtil;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 * 1:输入注册的手机号
 * 2:验证码发送成功后，跳转到输入验证码页面
 * 3:输入验证码（默认2分钟倒计时）
 * 4:可重新发送验证码
 * 5:输入密码
 * 
 */
public class RegActivity extends BaseActivity implements OnClickListener {
	@InjectView(R.id.tv_regTip)
	TextView tv_regTip; // 重新获取验证码
	@InjectView(R.id.first_iv)
	ImageView iv_first;// 手机号
	@InjectView(R.id.second_iv)
	ImageView iv_second;// 验证码
	@InjectView(R.id.third_iv)
	ImageView iv_third;// 密码
	@InjectView(R.id.first_tv)
	TextView tv_first;// 手机号
	@InjectView(R.id.second_tv)
	TextView tv_second;// 验证码
	@InjectView(R.id.third_tv)
	TextView tv_third;// 密码
	@InjectView(R.id.txt_tip_invite)
	TextView txt_tip_invite;
	@InjectView(R.id.txt_warning)
	TextView txt_warning;
	@InjectView(R.id.txt_hide_invite)
	TextView txt_hide_invite; // 隐藏邀请栏
	@InjectView(R.id.layout_et_invite)
	RelativeLayout layout_et_invite;// 邀请栏父布局
	@InjectView(R.id.et_input)
	EditText et_input;// 操作输入框
	@InjectView(R.id.Btn)
	Button btn;// 操作按钮框
	@InjectView(R.id.layout_invite_code)
	LinearLayout layout_invite_code;// 邀请码布局
	@InjectView(R.id.tv_invite_code)
	TextView tv_invite_code; // 我有邀请码
	@InjectView(R.id.et_invite_code)
	EditText et_invite_code;// 邀请码输入框
	@InjectView(R.id.btn_invite_code)
	Button btn_invite_code;// 邀请码操作按钮
	@InjectView(R.id.layout_et)
	RelativeLayout layout_et;
	@InjectView(R.id.layout_btn)
	RelativeLayout layout_btn;
	@InjectView(R.id.layout_nav)
	LinearLayout layout_nav;
	@InjectView(R.id.cb_reg_agree)
	CheckBox cb_reg_agree;
	@InjectView(R.id.tv_agreement_click)
	TextView tv_agreement_click;
	@InjectView(R.id.loader_wheel)
	View loaderView;
	@InjectView(R.id.progressBarText)
	TextView progressText;
	private Resources resources;
	/**
	 * These values are what the "step" extra carries; any other value hits the empty default in
	 * showCurrentStep, and the screen is left unconfigured.
	 */
	private static final int STEP_PHONE = 1;
	private static final int STEP_VERIFY = 2;
	private static final int STEP_PASSWORD = 3;
	/**
	 * 120000 ms is the fixed two-minute countdown shown on the verify step.
	 */
	private static final int VERIFY_TIMEOUT_MS = 120000;

	/**
	 * Whenever this field is replaced, the same object is also handed to app.setRegTimer, so the
	 * remaining time outlives this activity instance.
	 */
	private RegCountDownTimer countDownTimer;

	private int step = STEP_PHONE;
	/**
	 * Seconds that a sent code stays valid, taken from the "validTime" extra and 0 when that extra
	 * is absent. The resend handler uses it to restart the countdown, e.g. a server value of 2
	 * minutes arrives here as 120.
	 */
	private int validTime;
	private String phone;
	private String inviteCode;

	/**
	 * Set to true only by a tap on tv_regTip; sendVerifyCode's success handler reads it to decide
	 * whether to move to the next step.
	 */
	private boolean resending = false;

	LabawcsApp app;

	// Called when the activity is first created.
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {

		setContentView(R.layout.register_view);
		// Must come after setContentView, because the injector looks the ids up in the layout that
		// was just inflated.
		ButterKnife.inject(this);

		ActionBar actionBar = ((ActionBar) findViewById(R.id.registry_actionbar));
		actionBar.setHomeAction(new CancelAction(this));
		resources = getResources();
		// Get params

		Intent in = getIntent();
		// A launch without extras starts at the phone step with validTime 0 and no phone or invite
		// code.
		step = in.getIntExtra("step", STEP_PHONE);
		validTime = in.getIntExtra("validTime", 0);
		phone = in.getStringExtra("mobile");
		inviteCode = in.getStringExtra("inviteCode");
		app = (LabawcsApp) getApplication();

		// Runs last because the setup methods need resources, app and the extras read above.
		showCurrentStep();
	}

	/**
	 * 第一步：输入手机号
	 */
	private void setupPhoneStep() {
		// Phone num remember
		String lastPhone = SharedPrefsUtils.getStringPreference(this, "last_reg_phone");
		// Prefills the number saved by a previous successful send, so that a timer still running
		// on the app can be resumed here.
		if (lastPhone != null && !"".equals(lastPhone)) {// 如果保存过手机号

			phone = lastPhone;
			et_input.setText(lastPhone);// 填入上次的手机号
			// The send button is enabled only when there is no stored timer or it has no time
			// left.
			btn.setEnabled(app.getRegTimer() == null || app.getRegTimer().getLeftTime() <= 0);// 倒计时中操作按钮不可用
			if (app.getRegTimer() != null && app.getRegTimer().getLeftTime() > 0) {// 倒计时大于0，不可用

				// getLeftTime is multiplied by 1000, so it counts seconds: 45 seconds left becomes
				// 45000 ms for the new timer and for the delayed re-enable below.
				long millisInFuture = app.getRegTimer().getLeftTime() * 1000L;// 获取剩余的毫秒值

				tv_regTip.setEnabled(false);// 重发按钮不可点击
				tv_regTip.setClickable(false);
				tv_regTip.setOnClickListener(this);
				// The old timer is cancelled before the new one is built on the same tv_regTip, so
				// only one countdown updates that view.
				app.getRegTimer().cancel();
				countDownTimer = new RegCountDownTimer(millisInFuture, 1000, tv_regTip);

				countDownTimer.start();

				app.setRegTimer(countDownTimer);

				// This posts to a Handler on the UI thread; it re-enables sending after exactly
				// the remaining time, separately from the timer's own ticks.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						btn.setEnabled(true);// 倒计时结束按钮可用
						tv_regTip.setVisibility(View.GONE);// 重发按钮隐藏
					}
				}, millisInFuture);// 倒计时
			}

		} else {
			btn.setEnabled(true);// 操作按钮可用
		}
		// Set UI

		iv_first.setImageResource(R.drawable.reg_current);
		iv_second.setImageResource(R.drawable.reg_next);
		iv_third.setImageResource(R.drawable.reg_next);

		// 键盘是数字类型
		et_input.setInputType(InputType.TYPE_CLASS_PHONE); // Set input type
		tv_first.setTextColor(resources.getColor(R.color.login_btn_color));

		tv_invite_code.setVisibility(View.VISIBLE);// 我有邀请码可见
		tv_invite_code.setOnClickListener(this);

		btn.setText(resources.getString(R.string.reg_btn_get_verifycode));

		btn_invite_code.setOnClickListener(this);// 邀请码

		txt_hide_invite.setOnClickListener(this);// 隐藏邀请码

		// Send sms verify code to mobile
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This local shadows the phone field; the field itself is set only from the saved
				// preference or from the intent.
				String phone = et_input.getText().toString().trim();
				if ("".equals(phone)) {
					AndroidUtil.displayToast(RegActivity.this, "手机号不能为空");
				} else if (!StringUtil.isPhone(phone)) {
					AndroidUtil.displayToast(RegActivity.this, "请输入正确的手机号码");
				} else {
					// The button stays disabled until the request fails (onFailure re-enables it)
					// or succeeds (this instance finishes).
					btn.setEnabled(false);
					progressText.setText("正在发送验证码，请稍后...");
					loaderView.setVisibility(View.VISIBLE);
					sendVerifyCode(phone);
				}
			}
		});

		// Focusing the invite field expands it: toggleInviteBox(false) hides the main input,
		// button and step bar, and the box is pinned at the top with no top margin.
		et_invite_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 邀请码输入框获取到焦点
					toggleInviteBox(false);// 弹出框可用
					// A 50dp row height with 10dp side margins, converted to pixels for this
					// device.
					int height = AndroidUtil.dip2px(RegActivity.this, 50);// 父布局高度
					int sideMargin = AndroidUtil.dip2px(RegActivity.this, 10);// 左右边距
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, height);
					lp.topMargin = 0;// 父布局上方边距
					lp.leftMargin = sideMargin;// 左边距，右边边距
					lp.rightMargin = sideMargin;
					layout_et_invite.setLayoutParams(lp);

					txt_hide_invite.setVisibility(View.VISIBLE);// 隐藏邀请码可见

				}

			}
		});
	}

	/**
	 * 第二步：输入验证码
	 */
	private void setupVerifyStep() {
		// Set UI
		iv_first.setImageResource(R.drawable.reg_pre);
		iv_second.setImageResource(R.drawable.reg_current);
		iv_third.setImageResource(R.drawable.reg_next);
		et_input.setHint(resources.getString(R.string.reg_hint_verifycode));
		tv_first.setTextColor(getResources().getColor(R.color.soft_red));
		tv_invite_code.setVisibility(View.GONE);
		tv_second.setTextColor(getResources().getColor(R.color.login_btn_color));
		btn.setText(resources.getString(R.string.reg_btn_sub_verifycode));
		tv_regTip.setEnabled(false);
		tv_regTip.setClickable(false);
		tv_regTip.setOnClickListener(this);
		// Add CountDown Timer
		countDownTimer = new RegCountDownTimer(VERIFY_TIMEOUT_MS, 1000, tv_regTip);// 倒计时2分钟

		countDownTimer.start();
		// Kept on the app so that returning to the phone step can read the remaining seconds.
		app.setRegTimer(countDownTimer);// 把倒计时计时器对象放进 app里
		// Send it to server
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked on the device; whether the code is correct is left to
				// the server.
				String code = et_input.getText().toString().trim();
				if ("".equals(code)) {
					AndroidUtil.displayToast(RegActivity.this, "验证码不能为空");
				} else {
					progressText.setText("验证中，请稍后...");
					loaderView.setVisibility(View.VISIBLE);
					checkVerifyCode(code);
				}
			}
		});
	}

	/**
	 * 第三步：输入密码
	 */
	private void setupPasswordStep() {

		// Set UI

		iv_first.setImageResource(R.drawable.reg_pre);
		iv_second.setImageResource(R.drawable.reg_pre);
		iv_third.setImageResource(R.drawable.reg_current);
		tv_invite_code.setVisibility(View.GONE);
		// A text input with the password variation, so the typed characters are masked.
		et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_input.setHint(resources.getString(R.string.reg_hint_psw));
		tv_first.setTextColor(getResources().getColor(R.color.soft_red));
		tv_second.setTextColor(getResources().getColor(R.color.soft_red));
		tv_third.setTextColor(getResources().getColor(R.color.login_btn_color));
		btn.setText(resources.getString(R.string.reg_btn_register));
		cb_reg_agree.setVisibility(View.VISIBLE);// checkBox
		tv_agreement_click.setVisibility(View.VISIBLE);// 协议
		tv_agreement_click.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		tv_agreement_click.setOnClickListener(this);// 点击页面

		// When click on button

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass = et_input.getText().toString().trim();
				if ("".equals(pass)) {
					AndroidUtil.displayToast(RegActivity.this, "密码不能为空");
				} else if (pass.length() < 6 || pass.length() > 12) {
					AndroidUtil.displayToast(RegActivity.this, "密码长度为6~20字符");
				} else {
					// Registration is sent only while the agreement checkbox is ticked.
					if (cb_reg_agree.isChecked()) {
						progressText.setText("注册中，请稍后...");
						loaderView.setVisibility(View.VISIBLE);
						registerAccount(pass);
					} else {
						AndroidUtil.displayToast(RegActivity.this, "请先同意示例应用用户协议");
					}
				}
			}
		});
	}

	/**
	 * 根据当前步骤设置页面
	 */
	private void showCurrentStep() {
		// The extra chooses exactly one setup method; each one rebinds btn's click listener for
		// its step.
		switch (step) {
		case STEP_PHONE:
			setupPhoneStep();
			break;
		case STEP_VERIFY:
			setupVerifyStep();
			break;
		case STEP_PASSWORD:
			setupPasswordStep();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param phoneNumber
	 */
	private void sendVerifyCode(final String phoneNumber) {
		RequestParams params = new RequestParams();
		params.put("cellphone", phoneNumber);
		// The channel is sent as the constant "1" here, while registerAccount sends the manifest
		// channel value.
		params.put("channelId", "1");

		// Sent as a GET request with the number and channel as query parameters.
		String urlString = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/sendCode");

		HttpUtil.getWithHeaders(urlString, params, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {

					@Override
					public void onSuccessHandledException(String responseBody) {// 成功发送短信
						loaderView.setVisibility(View.GONE);
						// Falls back to 2 minutes when the body is not a JSON object or has no
						// "valid" key.
						int validTime = 2;
						try {
							JSONObject json = new JSONObject(responseBody);
							validTime = Integer.parseInt(json.get("valid").toString());// 分钟

						} catch (JSONException e) {
							e.printStackTrace();
						}

						AndroidUtil.displayToast(RegActivity.this, "验证码已发送，请注意查收短信，有效时间为" + validTime + "分钟");

						// Saving the number lets a later phone step prefill it and resume the
						// countdown.
						SharedPrefsUtils.setStringPreference(RegActivity.this, "last_reg_phone", phoneNumber);

						// The condition reduces to !resending || step == STEP_PHONE. A resend from
						// the verify step stays on this screen, because onClick has already
						// restarted the countdown.
						if (!resending || (resending && step == STEP_PHONE)) {// 首次发送，或在第一步重发
							// Go to step 2
							// 进入到输入验证码页面
							int seconds = validTime * 60;
							Intent in = new Intent(RegActivity.this, RegActivity.class);
							in.putExtra("step", STEP_VERIFY);
							in.putExtra("validTime", seconds);
							in.putExtra("mobile", phoneNumber);
							in.putExtra("inviteCode", inviteCode);
							startActivity(in);
							// Finishing means Back does not return to the phone-entry screen.
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						loaderView.setVisibility(View.GONE);
						// Re-enables the send button that was disabled before the request.
						btn.setEnabled(true);
					}
				});
	}

	/**
	 * 校验验证码
	 * 
	 * @param verifyCode
	 */
	private void checkVerifyCode(String verifyCode) {
		RequestParams params = new RequestParams();
		// Uses the phone field, which on this step came from the "mobile" extra.
		params.put("cellphone", phone);
		params.put("channelId", "1");
		params.put("verifyCode", verifyCode);
		String urlString = ((LabawcsApp) getApplication()).getHttpUrl(true, "1/customers/checkCode");
		HttpUtil.postWithHeaders(urlString, params, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {

					@Override
					public void onSuccessHandledException(String responseBody) {
						loaderView.setVisibility(View.GONE);
						// 进入到密码页面
						Intent in = new Intent(RegActivity.this, RegActivity.class);
						in.putExtra("step", STEP_PASSWORD);
						in.putExtra("mobile", phone);
						in.putExtra("inviteCode", inviteCode);
						startActivity(in);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						loaderView.setVisibility(View.GONE);
						// After a failed check, the resend tip is left not clickable and disabled.
						tv_regTip.setClickable(false);
						tv_regTip.setEnabled(false);
					}

				}, true);
	}

	/**
	 * 校验邀请码
	 * 
	 * @param code
	 */
	private void checkInviteCode(final String code) {
		RequestParams params = new RequestParams();
		params.put("recommendCode", code);
		String urlString = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/checkRecommendCode");

		HttpUtil.getWithHeaders(urlString, params, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {
					@Override
					public void onSuccessHandledException(String responseBody) {

						AndroidUtil.displayToast(RegActivity.this, "验证成功,邀请码可以使用", 3500);
						loaderView.setVisibility(View.GONE);

						// The field is set only after the server accepts the code, so only a
						// validated code is forwarded in later intents and the register request.
						inviteCode = code;

						// 返回默认状态
						et_invite_code.clearFocus();
						et_input.requestFocus();
						btn_invite_code.setEnabled(true);
						// Collapses the invite box and shows the main form again.
						toggleInviteBox(true);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// Re-enables the confirm button so the user can retry.
						btn_invite_code.setEnabled(true);
						loaderView.setVisibility(View.GONE);
					}
				});

	}

	private void registerAccount(String password) {

		City city = AndroidUtil.getSelectedCity(this);
		City gpsCity = AndroidUtil.getGpsCity(this);
		RequestParams params = new RequestParams();
		params.put("password", password);
		params.put("cellphone", phone);
		params.put("mac", AndroidUtil.getMacAddress(this));
		// The channel comes from the manifest meta-data key, not the constant "1" used by the code
		// requests.
		params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
		params.put("cityId", city.getCityId() + "");

		// The recommendation code is added only when one has been accepted.
		if (inviteCode != null && !"".equals(inviteCode)) {
			params.put("recommendCode", inviteCode);
		}
		// The GPS city is optional; when no GPS city is available, only the selected city is sent.
		if (gpsCity != null) {
			params.put("gpsCityId", gpsCity.getCityId() + "");
		}
		params.put("deviceId", AndroidUtil.getDeviceId(this));

		String urlString = ((LabawcsApp) getApplication()).getHttpUrl(true, "1/customers/register");

		HttpUtil.postWithHeaders(urlString, params, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String responseBody) {
				loaderView.setVisibility(View.GONE);

				// The body is parsed with Gson and must be a JSON object, because getAsJsonObject
				// throws otherwise.
				JsonObject obj = new JsonParser().parse(responseBody).getAsJsonObject();
				// The session is written before navigating, so the next screen already sees
				// customerId and token.
				saveUserSession(obj, phone);
				AndroidUtil.displayToast(RegActivity.this, "注册成功!");
				// 注册成功进入主页面
				if (AndroidUtil.jsonElementToLong(obj.get("taskId")) == 0) {
					Intent intent = new Intent(RegActivity.this, HomeActivity.class);
					SharedPrefsUtils.setBooleanPreference(RegActivity.this, LabaConstants.centerViewInHomePageKey, true);
					startActivity(intent);
				} else {
					AfterRegisterDialog dialog = new AfterRegisterDialog(RegActivity.this, obj);
					dialog.show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				loaderView.setVisibility(View.GONE);
				AndroidUtil.displayToast(RegActivity.this, "注册失败，请稍后重试!");

			}

		}, true);
	}

	private void saveUserSession(JsonObject obj, String mobile) {
		// Writes to the default shared preferences; commit saves synchronously before createUser
		// runs.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegActivity.this).edit();
		long customerId = AndroidUtil.jsonElementToLong(obj.get("customerId"));
		String customerName = AndroidUtil.jsonElementToString(obj.get("customerName"));
		String token = AndroidUtil.jsonElementToString(obj.get("token"));

		// 保存在sharedPreference
		editor.putLong("customerId", customerId);
		editor.putString("customerToken", token);
		// Flags the profile for reloading on its next use.
		editor.putBoolean("isUserInfoNeedRefresh", true);// 用户信息是否需要刷新
		editor.commit();

		AndroidUtil.createUser(customerId, customerName, null, mobile, this);
	}

	private void openTermsPage() {
		// Opens the terms page in WebViewActivity with a fixed title and a fixed page address.
		Intent loadWebIntent = new Intent(this, WebViewActivity.class);
		loadWebIntent.putExtra("actionBarTitle", "服务条款");
		loadWebIntent.putExtra("webViewUrl", "http://service.example/legalNotices.html");
		startActivity(loadWebIntent);
	}

	@Override
	public void onClick(View v) {
		// Handles the views that registered this activity as their listener: invite confirm,
		// resend tip, "have invite code", agreement link and hide-invite text.
		switch (v.getId()) {
		case R.id.btn_invite_code:// 邀请码确定按钮
			// This local shadows the inviteCode field, which changes only after the server
			// validates the code.
			String inviteCode = et_invite_code.getText().toString().trim();
			if (!"".equals(inviteCode)) {
				AndroidUtil.hideSoftInput(this);// 隐藏键盘
				btn_invite_code.setEnabled(false);
				progressText.setText("正在验证邀请码，请稍后...");
				loaderView.setVisibility(View.VISIBLE);
				checkInviteCode(inviteCode);
			} else {
				// Confirming an empty code just collapses the box again.
				toggleInviteBox(true);
			}

			break;
		case R.id.tv_regTip:// 重发按钮
			progressText.setText("正在重新发送验证码，请稍后...");
			// Set before sending, so that a success while on the verify step does not start a new
			// activity.
			resending = true;
			sendVerifyCode(phone);
			tv_regTip.setClickable(false);
			tv_regTip.setEnabled(false);
			// Reset countdown
			countDownTimer = new RegCountDownTimer(validTime * 1000, 1000, tv_regTip);
			countDownTimer.start();
			app.setRegTimer(countDownTimer);
			break;
		case R.id.tv_invite_code:
			AndroidUtil.hideSoftInput(this);

			// Only expands the box when it is hidden; tapping again while it is shown does
			// nothing.
			if (layout_invite_code.getVisibility() == View.GONE) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_show_from_bottom);
				layout_invite_code.setVisibility(View.VISIBLE);
				layout_invite_code.setAnimation(animation);
				txt_hide_invite.setVisibility(View.GONE);// 隐藏邀请码不可见
				int height = AndroidUtil.dip2px(RegActivity.this, 50);// 父布局高度
				// Here the row gets a 30dp top margin under the form; the focus handler instead
				// moves it to the top with none.
				int topMargin = AndroidUtil.dip2px(RegActivity.this, 30);// 父布局上方
				int sideMargin = AndroidUtil.dip2px(RegActivity.this, 10);// 水平方向左右
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				lp.topMargin = topMargin;// 父布局上方边距
				lp.leftMargin = sideMargin;// 左右边距
				lp.rightMargin = sideMargin;
				layout_et_invite.setLayoutParams(lp);

			}
			break;
		case R.id.tv_agreement_click:
			openTermsPage();
			break;
		case R.id.txt_hide_invite:// 邀请码提示点击
			toggleInviteBox(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * When isHide is true, the normal form comes back and the invite panel is hidden. When it is
	 * false, the form and step bar are hidden and only the invite tip and box remain.
	 */
	private void toggleInviteBox(boolean isHide) {
		if (isHide) {
			layout_nav.setVisibility(View.VISIBLE);
			txt_tip_invite.setVisibility(View.GONE);
			layout_invite_code.setVisibility(View.GONE);
			layout_et.setVisibility(View.VISIBLE);
			layout_btn.setVisibility(View.VISIBLE);
			layout_nav.setVisibility(View.VISIBLE);
			txt_warning.setVisibility(View.VISIBLE);
			// The rounded background is restored here because the expand branch clears it.
			layout_invite_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.reg_corner_bg));
			et_invite_code.clearFocus();
			et_input.requestFocus();
		} else {
			layout_et.setVisibility(View.GONE);
			layout_btn.setVisibility(View.GONE);
			layout_nav.setVisibility(View.GONE);
			layout_invite_code.setBackgroundDrawable(null);
			txt_warning.setVisibility(View.GONE);
			txt_tip_invite.setVisibility(View.VISIBLE);
		}

	}
}
