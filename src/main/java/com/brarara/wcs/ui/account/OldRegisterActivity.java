/*
 * Runs a three-step phone registration screen: phone number, then SMS code, then password. Each
 * step is a new instance of this activity, started with a "step" extra and drawn by showStep1,
 * showStep2 or showStep3. Those methods reuse one input field and one submit button, swapping the
 * hint, input type, icons and click listener. The send-code, check-code and invite-code requests
 * run as Rx observables on the io scheduler and report on the main thread. On success the current
 * instance finishes and relaunches at the next step, carrying mobile, invite code, token and
 * third-party extras forward, and the token each server reply returns is sent with the next
 * request. The last step posts a registration form, saves the returned user, and then opens the
 * main screen or an after-register dialog.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.AfterRegisterDialog;
import com.brarara.wcs.customize.RegCountDownTimer;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 旧版注册页面，分三步：输入手机号、输入短信验证码、设置密码
 */
public class OldRegisterActivity extends BaseWebViewActivity implements View.OnClickListener {

	/**
	 * 注册步骤：第一步，输入手机号码
	 */
	private static final int STEP_MOBILE = 1;
	/**
	 * 注册步骤：第二步，输入短信验证码
	 */
	private static final int STEP_VERIFY_CODE = 2;
	/**
	 * 注册步骤：第三步，设置密码
	 */
	private static final int STEP_PASSWORD = 3;
	/**
	 * 重发验证码倒计时时长
	 */
	private static final int COUNTDOWN_MILLIS = 1000 * 60 * 2;

	/**
	 * Its visibility decides which field the clear-icon watcher decorates, and whether back at
	 * step one only collapses the invite-code entry.
	 */
	@InjectView(R.id.layout_invite_code) LinearLayout layoutInviteCode;
	@InjectView(R.id.tv_invite_code) TextView tvInviteCode;
	@InjectView(R.id.et_invite_code) EditText etInviteCode;
	@InjectView(R.id.btn_invite_code) Button btnInviteCode;
	@InjectView(R.id.layout_et) RelativeLayout layoutEt;
	@InjectView(R.id.layout_btn) RelativeLayout layoutBtn;
	@InjectView(R.id.layout_nav) LinearLayout layoutNav;
	@InjectView(R.id.btn_sms_code) Button btnSmsCode;
	@InjectView(R.id.cb_reg_agree) CheckBox cbRegAgree;
	@InjectView(R.id.tv_agreement_click) TextView tvAgreementClick;
	@InjectView(R.id.checkBox_login) CheckBox checkBoxLogin;
	@InjectView(R.id.text1) TextView tvLoginAgreement;
	/**
	 * Background tint for the submit button while a countdown restored at step one keeps it
	 * disabled.
	 */
	@InjectResource(R.color.btn_disabled) int colorBtnDisabled;

	/**
	 * Shows server-provided hint text. getSampleMsgs fills it, and setUpActivity only calls that
	 * outside the China edition.
	 */
	@InjectView(R.id.txtV_msg_reg)  TextView tvMsgReg;
	/**
	 * Both hints stay null until getSampleMsgs succeeds, so showStep1 or showStep3 may run first
	 * and set null text.
	 */
	String countryCodeMsg;
	String passwordRegExMsg;

	/**
	 * Comes from the "inviteCode" extra or from a successful invite check. It is sent as
	 * recommendCode only when non-empty.
	 */
	private String inviteCode;
	private String thirdPartyId;

	/**
	 * The same timer is also handed to app.setRegTimer so a later instance can read how much time
	 * is left.
	 */
	private RegCountDownTimer regCountDownTimer;
	/**
	 * Comes from the "mobile" extra at steps two and three. At step one showStep1 refills it from
	 * the phone stored in app.
	 */
	private String mobile;
	/**
	 * Holds only the latest dialog. Each request overwrites it, and dismissProgressDialog closes
	 * whatever it holds.
	 */
	private ProgressDialog progressDialog;
	/**注册的第一步，第二步，第三步的圆形图标*/
    @InjectView(R.id.first_iv) ImageView firstIv;
    @InjectView(R.id.second_iv) ImageView secondIv;
    @InjectView(R.id.third_iv) ImageView thirdIv;

	/**
	 * Injected service for the send-code, check-code and invite-code requests.
	 */
	@Inject
	private UserService mUserService;

	/**注册的第一步，第二步，第三步的文字*/
	@InjectView(R.id.first_tv) TextView firstTv;
	@InjectView(R.id.second_tv) TextView secondTv;
	@InjectView(R.id.third_tv) TextView thirdTv;

	@InjectView(R.id.txt_tip_invite) TextView tvTipInvite;
	@InjectView(R.id.txt_warning) TextView tvWarning;
	@InjectView(R.id.txt_hide_invite) TextView tvHideInvite;
	@InjectView(R.id.layout_et_invite) RelativeLayout layoutEtInvite;
	@InjectView(R.id.togglebtn_psw) ToggleButton togglePsw;
	@InjectView(R.id.tv_bind_wcs) TextView tvBindWcs;
	@InjectView(R.id.layout_countdown) FrameLayout layoutCountdown;
	@InjectView(R.id.layout_notreceive_tip) RelativeLayout layoutNotReceiveTip;
	/**
	 * The single input reused for phone number, SMS code and password. Each showStep method resets
	 * its input type and hint.
	 */
	@InjectView(R.id.et_input) EditText etInput;
	/**
	 * Its click listener is replaced per step: mobileClickListener, codeClickListener or
	 * registerClickListener.
	 */
	@InjectView(R.id.Btn) Button btnSubmit;
	/**
	 * Tick target of the two-minute countdown that showStep2 starts.
	 */
	@InjectView(R.id.btn_countdown) Button btnCountdown;

	/**
	 * Set from the "isFromThirdPart" extra. It selects third-party registration and adds the
	 * third-party extras to every relaunch.
	 */
	private boolean fromThirdPart = false;
	/**
	 * Stays -1 when the extra is missing. The value is forwarded unchanged in the requests and
	 * relaunch extras.
	 */
	private int thirdPartyType = -1;
	/**
	 * Read from the "step" extra in setUpActivity. Every relaunch sets it, except
	 * restartWithParams, so a missing extra falls back to STEP_MOBILE.
	 */
	private int step = STEP_MOBILE;
	/**
	 * Set only by the resend branch of onClick, so sendVerifyCode's success restarts the countdown
	 * instead of relaunching.
	 */
	private boolean isResendCode = false;
	/**
	 * Starts empty and is replaced by the token in each send-code and check-code reply. That value
	 * is sent with the next request.
	 */
	private String token = "";

	/**
	 * In the China edition the number must be non-empty and pass StringUtil.isPhone, while other
	 * editions only require non-empty input. The button is disabled so a second tap can't send
	 * twice, and it is re-enabled by sendVerifyCode's success or error handler.
	 */
	private View.OnClickListener mobileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String input = etInput.getText().toString().trim();

			if (SystemService.getInstance().isChinaEdition()) {
				if ("".equals(input)) {
					Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_input_mobile), Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isPhone(input)) {
					Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_input_mobile1), Toast.LENGTH_SHORT).show();
				} else {
					ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
					btnSubmit.setEnabled(false);
					sendVerifyCode(input);
				}
			} else {
				if ("".equals(input)) {
					Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_input_mobile), Toast.LENGTH_SHORT).show();
				} else {
					ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
					btnSubmit.setEnabled(false);
					sendVerifyCode(input);
				}
			}
		}
	};

	/**
	 * Only empty input is rejected here. The code itself is checked by the server in
	 * checkVerifyCode.
	 */
	private View.OnClickListener codeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String input = etInput.getText().toString().trim();

			// no input
			if ("".equals(input)) {
				Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_input_code), Toast.LENGTH_SHORT).show();
			} else {
				ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
				checkVerifyCode(input);
			}
		}
	};

	/**
	 * A third-party user may leave the password empty. A typed password must be 6 to 12 characters
	 * long and free of special characters, so "abc12" (5) is rejected and "abc123" (6) passes.
	 * Each edition checks its own agreement box: cbRegAgree in China, checkBoxLogin elsewhere. The
	 * third-party request reuses the "verifyCode" extra that checkVerifyCode forwards.
	 */
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String input = etInput.getText().toString().trim();

			if (fromThirdPart) {
				if (StringUtils.isNotEmpty(input)) { // 输入了密码
					if (input.length() < 6 || input.length() > 12) {
						Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.login_pwd_hint1), Toast.LENGTH_SHORT).show();
					} else if (StringUtil.isContainSpecialChar(input)) {
						Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.login_pwd_hint2), Toast.LENGTH_SHORT).show();
					} else {
						if (SystemService.getInstance().isChinaEdition()) {
							if (cbRegAgree.isChecked()) {
								ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
								String verifyCode = getIntent().getStringExtra("verifyCode");
								registerThirdParty(verifyCode, input);
							} else {
								Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_tip_agreement_click1), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (checkBoxLogin.isChecked()) {
								ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
								String verifyCode = getIntent().getStringExtra("verifyCode");
								registerThirdParty(verifyCode, input);
							} else {
								Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.agree), Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else { //未输入密码
					// With no password typed, registerThirdParty is called with an empty string as
					// the password.
					if (SystemService.getInstance().isChinaEdition()) {
						if (cbRegAgree.isChecked()) {
							ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
							String verifyCode = getIntent().getStringExtra("verifyCode");
							registerThirdParty(verifyCode, input);
						} else {
							Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_tip_agreement_click1), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (checkBoxLogin.isChecked()) {
							ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
							String verifyCode = getIntent().getStringExtra("verifyCode");
							registerThirdParty(verifyCode, input);
						} else {
							Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.agree), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				// A normal registration requires a password, so the empty case gets its own
				// message before the length check.
				if (StringUtils.isEmpty(input)) {
					Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.login_pwd_hint), Toast.LENGTH_SHORT).show();
				} else if (input.length() < 6 || input.length() > 12) {
					Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.login_pwd_hint1), Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isContainSpecialChar(input)) {
					Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.login_pwd_hint2), Toast.LENGTH_SHORT).show();
				} else {
					if (SystemService.getInstance().isChinaEdition()) {
						if (cbRegAgree.isChecked()) {
							ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
							registerWithPassword(input);
						} else {
							Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_tip_agreement_click1), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (checkBoxLogin.isChecked()) {
							ActivityUtility.closeSoftInput(OldRegisterActivity.this, btnSubmit);
							registerWithPassword(input);
						} else {
							Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.agree), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	/** 清除账户名后的删除按钮, 在输入内容变化时回调 */
	private TextWatcher clearIconWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The same watcher is attached to both fields. It puts the icon on whichever field the
		// invite layout's visibility selects, which is not always the field whose text changed.
		@Override
		public void afterTextChanged(Editable s) {
			EditText account;
			if (layoutInviteCode.getVisibility() == View.GONE) {
				account = etInput;
			} else {
				account = etInviteCode;
			}

			if (account != null) {
				if (!TextUtils.isEmpty(s)) {
					account.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
				} else {
					account.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}
		}
	};

	/** 点击删除时清除输入 */
	@InjectResource(R.drawable.ic_clear_black) Drawable clearIcon;
	/**
	 * Clears the field when a tap is released over the trailing clear icon. Returning true
	 * consumes that tap, and any other event returns false so the EditText handles it normally.
	 */
	private View.OnTouchListener clearIconTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX(); // 点击坐标
					// The hit area is everything right of width minus icon width minus 15dp. For
					// example, a 600px field with a 48px icon at density 2 gives 600 - 48 - 30 =
					// 522, so only x > 522 clears.
					if (curX > (v.getWidth() - clearIcon.getIntrinsicWidth() - DensityUtils.dipTopx(OldRegisterActivity.this, 15.0F))
							&& !TextUtils.isEmpty(((EditText)v).getText())) {
						((EditText)v).setText("");
						// 暂时关闭输入类型，让触摸事件不弹出软键盘
						int cacheInputType = ((EditText)v).getInputType(); // backup the input type
						((EditText)v).setInputType(InputType.TYPE_NULL); // disable soft input
						((EditText)v).onTouchEvent(event);
						((EditText)v).setInputType(cacheInputType); // restore input type
						return true;
					}
					// A release outside the icon, or on an empty field, reaches the final return
					// false and is left to the EditText.
					break;
				default:
					return false;
			}
			return false;
		}
	};

	/**
	 * Only reads the extras and wires the fields. The step-specific views are drawn later, when
	 * onCreateOptionsMenu calls showStep.
	 */
	@Override
	protected void setUpActivity(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_register);

		// A missing "step" extra means step one. restartWithParams relies on this to go back to
		// the first step.
		step = getIntent().getIntExtra("step", STEP_MOBILE);
		mobile = getIntent().getStringExtra("mobile");
		inviteCode = getIntent().getStringExtra("inviteCode");
		token = getStringExtra("token", "");
		fromThirdPart = getIntent().getBooleanExtra("isFromThirdPart", false);

		if (fromThirdPart) {
			thirdPartyType = getIntent().getIntExtra("thirdPartyType", -1);
			thirdPartyId = getIntent().getStringExtra("thirdPartyId");

			String title = "";
			// Each listed type sets the same welcome title. Any other value leaves the title as an
			// empty string.
			switch (thirdPartyType) {
				case 1:
					title = getResources().getString(R.string.welcome);
					break;
				case 2:
					title = getResources().getString(R.string.welcome);
					break;
				case 3:
					title = getResources().getString(R.string.welcome);
					break;
				case 4:
					title = getResources().getString(R.string.welcome);
					break;
				case 5:
					title = getResources().getString(R.string.welcome);
					break;
				case 7:
					title = getResources().getString(R.string.welcome);
					break;
				case 8:
					title = getResources().getString(R.string.welcome);
					break;
				case 10:
					title = getResources().getString(R.string.welcome);
					break;
				default:
					break;
			}

			setTitle(title);
		}

		// Outside the China edition the invite-code entry is hidden and the hint text is fetched
		// from the server. Both branches set the same input hint.
		if (!SystemService.getInstance().isChinaEdition()) {
			tvInviteCode.setVisibility(View.GONE);
			tvMsgReg.setVisibility(View.VISIBLE);
			getSampleMsgs();
			etInput.setHint(getResources().getString(R.string.reg_hint_mobile));
		}else{
			etInput.setHint(getResources().getString(R.string.reg_hint_mobile));
		}

		// Registers the clear-icon watcher and touch listener on both fields, since either may be
		// the visible input.
		tvTipInvite.setOnClickListener(this);

		// 设置清除内容按钮触发的指令
		etInput.addTextChangedListener(clearIconWatcher);
		etInput.setOnTouchListener(clearIconTouchListener);
		etInviteCode.addTextChangedListener(clearIconWatcher);
		etInviteCode.setOnTouchListener(clearIconTouchListener);
	}

	// 从服务端获取各步骤的提示文案
	public void getSampleMsgs() {
		// The request runs on the io scheduler and delivers on the main thread. On success it
		// stores both hints and shows the one that fits the current step.
		Observable<Response> observable = AdminService.getInstance().getSampleMsgs();

		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> onSampleMsgsError(throwable))
				.subscribe(new WcsSubscriber(this){
					@Override
					public void success(JsonObject jsonObj) {
						countryCodeMsg = JsonUtil.jsonElementToString(jsonObj.get("countryCodeMsg"));
						passwordRegExMsg = JsonUtil.jsonElementToString(jsonObj.get("passwordRegExMsg"));
						// The step chooses which hint shows: the country-code hint at step one,
						// nothing at step two, and the password hint at step three.
						if (STEP_MOBILE == step) // 第一步
						{
							tvMsgReg.setVisibility(View.VISIBLE);
							tvMsgReg.setText(countryCodeMsg);
						} else if (STEP_VERIFY_CODE == step) // 第二步
						{
							tvMsgReg.setVisibility(View.GONE);
						} else if (STEP_PASSWORD == step) // 第三步
						{
							tvMsgReg.setVisibility(View.VISIBLE);
							tvMsgReg.setText(passwordRegExMsg);
						}
					}
				});
	}

	/**
	 * Only dismisses any open progress dialog, and the hint text keeps whatever it had.
	 */
	private void onSampleMsgsError(Throwable throwable) {
		dismissProgressDialog();
	}

	/**
	 * A step value other than the three constants matches no case, and no step view is drawn.
	 */
	private void showStep() {
		switch (step) {
			case STEP_MOBILE:
				showStep1();
				break;
			case STEP_VERIFY_CODE:
				showStep2();
				break;
			case STEP_PASSWORD:
				showStep3();
				break;
		}
	}

	private void showStep1() {
		// A stored phone means a code was already sent for it (set on send success, cleared after
		// registration). The field is refilled, and while its countdown still runs the submit
		// button is disabled instead of asking for the number again.
		String phone = app.getRegPhoneStr();
		// With no stored phone the button is simply enabled. Registration success clears the
		// stored value to an empty string, which also lands here.
		if (StringUtils.isEmpty(phone)) {
			btnSubmit.setEnabled(true);
		} else {
			tvMsgReg.setVisibility(View.VISIBLE);
			tvMsgReg.setText(countryCodeMsg);

			mobile = phone;
			etInput.setText(phone);
			btnSubmit.setEnabled(true);

			// The stored timer's remaining time is multiplied by 1000 because the constructor
			// takes milliseconds, as COUNTDOWN_MILLIS shows. For example, 45 left becomes 45000
			// ms. The old timer is cancelled and a new one ticks on the submit button with no tip
			// layout, and it is stored back in app.
			if (app.getRegTimer() != null && app.getRegTimer().getLeftTime() > 0) {
				btnSubmit.setEnabled(false);
				btnSubmit.setBackgroundColor(colorBtnDisabled);
				long leftTime = app.getRegTimer().getLeftTime() * 1000L;
				app.getRegTimer().cancel();
				regCountDownTimer = new RegCountDownTimer(this, leftTime, 1000, btnSubmit, null);
				app.setRegTimer(regCountDownTimer);
				regCountDownTimer.start();
			}
		}

		// The link to bind an existing account is shown only for third-party registration.
		if (fromThirdPart) {
			tvBindWcs.setVisibility(View.VISIBLE);
		}

		// 绘图
		tvBindWcs.setOnClickListener(this);
		firstIv.setImageResource(R.drawable.reg_current);
		secondIv.setImageResource(R.drawable.reg_next);
		thirdIv.setImageResource(R.drawable.reg_next);
		// Phone keyboard for the number. setMaxEms limits the field's width in ems, not how many
		// characters can be typed.
		etInput.setInputType(InputType.TYPE_CLASS_PHONE);
		etInput.setMaxEms(11);
		firstTv.setTextColor(ResourceReader.readColor(this, R.color.login_btn_color));
		tvInviteCode.setVisibility(View.VISIBLE);
		// The invite-code entry is shown first and then hidden again outside the China edition.
		if (!SystemService.getInstance().isChinaEdition()) tvInviteCode.setVisibility(View.GONE);
		tvInviteCode.setOnClickListener(this);
		btnSubmit.setText(ResourceReader.readString(this, R.string.reg_btn_get_verifycode));
		btnInviteCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(mobileClickListener);
	}

	/**
	 * Each time this step is drawn it starts a fresh countdown and stores it in app, replacing any
	 * earlier timer there.
	 */
	private void showStep2() {
		tvMsgReg.setVisibility(View.GONE);

		// 绘图
		firstIv.setImageResource(R.drawable.reg_pre);
		secondIv.setImageResource(R.drawable.reg_current);
		thirdIv.setImageResource(R.drawable.reg_next);
		btnSmsCode.setOnClickListener(this);
		etInput.setInputType(InputType.TYPE_CLASS_PHONE);
		etInput.setMaxEms(8);
		etInput.setHint(ResourceReader.readString(this, R.string.reg_hint_verifycode));
		firstTv.setTextColor(ResourceReader.readColor(this, R.color.soft_red));
		tvInviteCode.setVisibility(View.GONE);
		// Resolves the theme's action-bar color attribute to a color value for the current step's
		// label.
		Resources.Theme theme = getTheme();
		TypedValue typedValue = new TypedValue();
		theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
		int color = typedValue.data;
		secondTv.setTextColor(color);
		btnSubmit.setText(ResourceReader.readString(this, R.string.reg_btn_sub_verifycode));

		layoutCountdown.setVisibility(View.VISIBLE);
		// Counts down 1000 * 60 * 2 = 120000 ms, ticking every 1000 ms on the countdown button,
		// and passes the not-received tip layout too.
		regCountDownTimer = new RegCountDownTimer(this, COUNTDOWN_MILLIS, 1000, btnCountdown, layoutNotReceiveTip);
		regCountDownTimer.start();
		app.setRegTimer(regCountDownTimer);
		btnSubmit.setOnClickListener(codeClickListener);
	}

	/**
	 * Draws the password step. The hint differs for third-party users, and the visible agreement
	 * checkbox must match the one registerClickListener checks.
	 */
	private void showStep3() {

		tvMsgReg.setVisibility(View.VISIBLE);
		tvMsgReg.setText(passwordRegExMsg);

		//设置密码显示状态
		togglePsw.setVisibility(View.VISIBLE);
		// When checked the characters are masked. When unchecked they are shown as typed.
		togglePsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					etInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});

		// 绘图
		firstIv.setImageResource(R.drawable.reg_pre);
		secondIv.setImageResource(R.drawable.reg_pre);
		thirdIv.setImageResource(R.drawable.reg_current);
		tvInviteCode.setVisibility(View.GONE);
		// Plain text input with no password variation, so masking depends only on the toggle's
		// transformation method.
		etInput.setInputType(InputType.TYPE_CLASS_TEXT);
		if(fromThirdPart){
			etInput.setHint(getResources().getString(R.string.userinfo_third));
		}else{
			etInput.setHint(ResourceReader.readString(this, R.string.reg_hint_psw));
		}
		firstTv.setTextColor(ResourceReader.readColor(this, R.color.soft_red));
		secondTv.setTextColor(ResourceReader.readColor(this, R.color.soft_red));

		Resources.Theme theme = getTheme();
		TypedValue typedValue = new TypedValue();
		theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
		int color = typedValue.data;
		thirdTv.setTextColor(color);
		btnSubmit.setText(ResourceReader.readString(this, R.string.reg_btn_register));

		// The China edition shows cbRegAgree and its link, while other editions show checkBoxLogin
		// and its label. registerClickListener checks the same box per edition.
		if (SystemService.getInstance().isChinaEdition()) {
			cbRegAgree.setVisibility(View.VISIBLE);
			tvAgreementClick.setVisibility(View.VISIBLE);
		} else {
			checkBoxLogin.setVisibility(View.VISIBLE);
			tvLoginAgreement.setVisibility(View.VISIBLE);
		}
		// 设置下划线
		tvAgreementClick.getPaint().setAntiAlias(true);
		// Underlines the agreement link text. onClick opens the agreement page from it.
		tvAgreementClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvAgreementClick.setOnClickListener(this);
		btnSubmit.setOnClickListener(registerClickListener);
	}

	/**
	 * Step views are drawn here, so they appear only once the options menu is created, after
	 * setUpActivity has set the layout and read the extras.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		showStep();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Requests an SMS code for the number with channelId 1 behind a modal progress dialog. On
	 * success it keeps the returned token and stores the phone in app so a later step one can
	 * refill it. It then either restarts the countdown or relaunches at step two.
	 */
	private void sendVerifyCode(final String phoneNumber) {
		// show progress dialog
		String textGetVerifyCode = ResourceReader.readString(OldRegisterActivity.this, R.string.reg_verifycode_sending);
		progressDialog = ProgressDialog.show(OldRegisterActivity.this, "", textGetVerifyCode, true);

		Map<String, Object> requestParams = new HashMap<>();
		requestParams.put("cellphone", phoneNumber);
		requestParams.put("channelId", 1);

		Observable<Response> observable = mUserService.sendCodeV2(requestParams);

		// notify server to send verify code
		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> onSendVerifyCodeError(throwable))
				.subscribe(new WcsSubscriber(this){
					@Override
					public void success(JsonObject jsonObj) {
						btnSubmit.setEnabled(true);
						dismissProgressDialog();
						String strMessage = JsonUtil.jsonElementToString(jsonObj.get("message"));

						// This token must reach checkVerifyCode, so it is forwarded in the
						// relaunch extras.
						token = JsonUtil.jsonElementToString(jsonObj.get("token"));
						Toast.makeText(OldRegisterActivity.this, strMessage, Toast.LENGTH_SHORT).show();
						app.setRegPhoneStr(phoneNumber);

						// A resend from step two only restarts the countdown in place, keeping the
						// entered state. The first send always relaunches.
						if (isResendCode && step != STEP_MOBILE) {
							regCountDownTimer = new RegCountDownTimer(OldRegisterActivity.this, COUNTDOWN_MILLIS, 1000, btnCountdown, layoutNotReceiveTip);
							regCountDownTimer.start();
						} else {
							Params params = new Params();
							params.put("step", STEP_VERIFY_CODE);
							params.put("mobile", phoneNumber);
							params.put("inviteCode", inviteCode);
							params.put("token", token);
							if (fromThirdPart) {
								params.put("thirdPartyId", thirdPartyId);
								params.put("thirdPartyType", thirdPartyType);
								params.put("isFromThirdPart", true);
							}
							// finish() drops this instance before the next step starts, so back
							// from the new step doesn't return to it.
							finish();
							ActivityUtility.switchTo(OldRegisterActivity.this, OldRegisterActivity.class, params);
						}
					}
				});

	}
	/**
	 * Re-enables the submit button that mobileClickListener disabled, so the user can retry.
	 */
	private void onSendVerifyCodeError(Throwable throwable) {
		btnSubmit.setEnabled(true);
		dismissProgressDialog();
	}

	/**
	 * Sends the stored mobile, the typed code and the token from the send step. On success it
	 * takes the new token and relaunches at step three, and only the third-party path forwards the
	 * code.
	 */
	private void checkVerifyCode(final String code) {
		// show progress dialog
		String textCheckVerifyCode = ResourceReader.readString(OldRegisterActivity.this, R.string.reg_verifycode_checking);
		progressDialog = ProgressDialog.show(OldRegisterActivity.this, "", textCheckVerifyCode, true);

		// check verify code
		Map<String, Object> requestParams = new HashMap<>();
		requestParams.put("cellphone", mobile);
		requestParams.put("channelId", 1);
		requestParams.put("verifyCode", code);
		requestParams.put("token", token);

		Observable<Response> observable = mUserService.checkCodeV2(requestParams);

		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> onCheckVerifyCodeError(throwable))
				.subscribe(new WcsSubscriber(this){
					@Override
					public void success(JsonObject jsonObj) {
						token = JsonUtil.jsonElementToString(jsonObj.get("token"));
						dismissProgressDialog();

						// 取消倒计时
						if (app.getRegTimer() != null) {
							// Clearing the app timer stops a later step one from finding a running
							// countdown and disabling its button.
							app.getRegTimer().cancel();
							app.setRegTimer(null);
						}
						// 进入注册页面
						Params params = new Params();
						params.put("step", STEP_PASSWORD);
						params.put("inviteCode", inviteCode);
						params.put("mobile", mobile);
						params.put("token",token);
						if (fromThirdPart) {
							params.put("thirdPartyId", thirdPartyId);
							params.put("thirdPartyType", thirdPartyType);
							params.put("isFromThirdPart", true);
							params.put("verifyCode",code);
						}
						finish();
						ActivityUtility.switchTo(OldRegisterActivity.this, OldRegisterActivity.class, params);
					}
				});
	}
	private void onCheckVerifyCodeError(Throwable throwable) {
		dismissProgressDialog();
	}

	/**
	 * On success the input layouts are shown, the code is stored in the inviteCode field, and
	 * setInviteLayoutVisible(true) collapses the invite entry.
	 */
	private void checkInviteCode(final String inviteCode) {
		progressDialog = ProgressDialog.show(OldRegisterActivity.this, "", getResources().getString(R.string.reg_check_code), true);

		// 校验邀请码是否有效
		Observable<Response> observable = mUserService.checkRecommendCodeV2(inviteCode);

		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(throwable -> onCheckInviteCodeError(throwable))
				.subscribe(new WcsSubscriber(this){

					@Override
					public void success(JsonObject jsonObj) {
						dismissProgressDialog();

						Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_check_success), Toast.LENGTH_SHORT).show();
						layoutEt.setVisibility(View.VISIBLE);
						layoutBtn.setVisibility(View.VISIBLE);
						// The parameter shadows the field, so the field is set through
						// OldRegisterActivity.this.
						OldRegisterActivity.this.inviteCode = inviteCode;
						etInviteCode.clearFocus();
						etInput.requestFocus();
						btnInviteCode.setEnabled(true);
						// Collapses the invite entry and moves focus back to the main input.
						setInviteLayoutVisible(true);
					}
				});
	}
	/**
	 * Re-enables the confirm button that onClick disabled before the check.
	 */
	private void onCheckInviteCodeError(Throwable throwable) {
		dismissProgressDialog();
		btnInviteCode.setEnabled(true);
	}

	/**
	 * Posts the third-party form. On success it clears the stored phone and saves the user, then a
	 * taskId of 0 opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and any other value shows
	 * AfterRegisterDialog.
	 */
	private void registerThirdParty(String code, String psw) {
		String textReging = ResourceReader.readString(this, R.string.reg_btn_register_ing);
		progressDialog = ProgressDialog.show(this, "", textReging, true);

		RequestParams params = buildThirdPartyParams(code, psw);
		String url = getHttpUrl(true, ResourceReader.readString(this, R.string.url_customers_register_for_third_party));
		WcsHttpUtil.post(url, params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String response) {
				app.setRegPhoneStr("");
				dismissProgressDialog();

				// An empty response only dismisses the dialog, with no navigation.
				if (!StringUtils.isEmpty(response)) {
					JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
					saveUserInfo(obj, mobile);
					// jsonElementToLong reads the taskId field, and the 0 check picks between the
					// main screen and the dialog.
					if (JsonUtil.jsonElementToLong(obj.get("taskId")) == 0) {
						Intent intent = new Intent(OldRegisterActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ActivityUtility.switchTo(OldRegisterActivity.this, intent);
					} else {
						new AfterRegisterDialog(OldRegisterActivity.this, obj).show();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Builds the third-party registration form from the fields carried through the steps plus
	 * device, channel and city data. recommendCode is added only for a non-empty invite code.
	 */
	private RequestParams buildThirdPartyParams(String code, String psw) {
		RequestParams params = new RequestParams();
		params.put("thirdPartyId", thirdPartyId);
		params.put("thirdPartyType", thirdPartyType);
		params.put("cellphone", mobile);
		params.put("verifyCode", code);
		params.put("password", psw);
		params.put("token", token);
		if (!StringUtils.isEmpty(inviteCode)) {
			params.put("recommendCode", inviteCode);
		}

		params.put("deviceId", DeviceInfoUtil.getDeviceId(app));
		params.put("mac", DeviceInfoUtil.getMacAddress(this));
		params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));

		City selectCity = LocationService.getInstance().getSelectedCity(); // 选择的城市
		City gpsCity = LocationService.getInstance().getGpsCity(); // GPS定位的城市
		// The selected city is dereferenced without a null check, so it must exist. Long.intValue
		// keeps only the low 32 bits, so an id above Integer.MAX_VALUE would come out wrapped.
		params.put("cityId", Long.valueOf(selectCity.getCityId()).intValue());
		// The GPS city is optional and adds gpsCityId only when present.
		if (gpsCity != null) {
			params.put("gpsCityId", Long.valueOf(gpsCity.getCityId()).intValue());
		}
		DeviceInfoUtil.putDeviceInfo(app, params);

		return params;
	}

	/**
	 * 用户注册
	 * @param psw
	 */
	private void registerWithPassword(String psw) {
		// Shows a modal progress dialog, then builds and posts the normal registration form.
		// Success handling matches registerThirdParty, except the response is parsed without an
		// empty check.
		String textReging = ResourceReader.readString(OldRegisterActivity.this, R.string.reg_btn_register_ing);
		progressDialog = ProgressDialog.show(OldRegisterActivity.this, "", textReging, true);

		// 拼接参数
		City selectCity = LocationService.getInstance().getSelectedCity(); // 选择的城市
		City gpsCity = LocationService.getInstance().getGpsCity(); // GPS定位的城市
		RequestParams requestParams = new RequestParams();
		requestParams.put("password", psw);
		requestParams.put("cellphone", mobile);
		requestParams.put("mac", DeviceInfoUtil.getMacAddress(this)); // Mac地址
		requestParams.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL")); // 用于统计推广渠道
		// Unlike the third-party form, city ids go here as strings built by concatenation rather
		// than as ints.
		requestParams.put("cityId", "" + selectCity.getCityId());
		requestParams.put("token",token);
		// recommendCode is added only when the invite code is non-null and non-empty.
		if (inviteCode != null && !"".equals(inviteCode)) {
			requestParams.put("recommendCode", inviteCode);
		}
		if (gpsCity != null) {
			requestParams.put("gpsCityId", "" + gpsCity.getCityId());
		}

		requestParams.put("deviceId", DeviceInfoUtil.getDeviceId(app));
		DeviceInfoUtil.putDeviceInfo(app, requestParams);

		String url = getHttpUrl(true, ResourceReader.readString(OldRegisterActivity.this, R.string.url_customers_register));
		WcsHttpUtil.post(url, requestParams, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String response) {
				app.setRegPhoneStr("");
				dismissProgressDialog();
				// The response is parsed directly, so it must be a JSON object.
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				saveUserInfo(jsonObject, mobile);
				if (JsonUtil.jsonElementToLong(jsonObject.get("taskId")) == 0) {
					Intent intent = new Intent(OldRegisterActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityUtility.switchTo(OldRegisterActivity.this, intent);
				} else {
					new AfterRegisterDialog(OldRegisterActivity.this, jsonObject).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Builds a UserV2 from customerId, customerName and token in the registration reply, plus the
	 * given phone, and saves it with UserService.
	 */
	private void saveUserInfo(JsonObject jsonObject, String callPhone) {

		long userId = JsonUtil.jsonElementToLong(jsonObject.get("customerId"));
		String userName = JsonUtil.jsonElementToString(jsonObject.get("customerName"));
		// This local token shadows the step-token field and is the one returned by registration.
		String token = JsonUtil.jsonElementToString(jsonObject.get("token"));

		UserV2 user = new UserV2();
		user.setUserId(userId);
		user.setUserName(userName);
		user.setToken(token);
		user.setUserNumberPhone(callPhone);
		UserService.getInstance().saveUser(user);
	}

	/**
	 * 设置输入项布局是否可见--国内
	 */
	private void setInviteLayoutVisible(boolean isHide) {
		// true shows the nav, input, button and warning, hides the tip and invite entry, and moves
		// focus to the main input.
		if (isHide) {
			layoutNav.setVisibility(View.VISIBLE);
			tvTipInvite.setVisibility(View.GONE);
			layoutInviteCode.setVisibility(View.GONE);
			layoutEt.setVisibility(View.VISIBLE);
			layoutBtn.setVisibility(View.VISIBLE);
			layoutNav.setVisibility(View.VISIBLE);
			tvWarning.setVisibility(View.VISIBLE);
			layoutInviteCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.reg_corner_bg));
			etInviteCode.clearFocus();
			etInput.requestFocus();
		}else{
			// false hides the input, button and nav, makes the invite layout background
			// transparent, and shows the invite tip.
			layoutEt.setVisibility(View.GONE);
			layoutBtn.setVisibility(View.GONE);
			layoutNav.setVisibility(View.GONE);
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			layoutInviteCode.setBackgroundDrawable(colorDrawable);
			tvWarning.setVisibility(View.GONE);
			tvTipInvite.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the registration agreement in WebActivity with a title, the page URL and an
	 * isFromRegister flag, using a scale-in animation.
	 */
	private void openAgreement() {//跳转至协议
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", getResources().getString(R.string.reg_tip_agreement1));
		intent.putExtra("url", "https://www.company.example/legalNotices.html");
		intent.putExtra("isFromRegister", true);

		startActivity(intent);
		overridePendingTransition(R.anim.scale_zero2full, R.anim.scale_nothing);
	}

	/**
	 * One handler for every view registered with this; it branches on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_tip_invite:
				ActivityUtility.closeSoftInput(OldRegisterActivity.this, etInviteCode);
				setInviteLayoutVisible(true);
				break;
			// Passes only the third-party id and type to the screen for binding an existing
			// account.
			case R.id.tv_bind_wcs: // 绑定已有账号
				Params params = new Params();
				params.put("thirdPartyId", thirdPartyId);
				params.put("thirdPartyType", thirdPartyType);
				ActivityUtility.switchTo(this, ActivityAfterThirdPartLogin.class, params);
				break;
			case R.id.tv_invite_code: // 展开邀请码输入
				setInviteLayoutVisible(false);
				etInviteCode.requestFocus();

				// The keyboard is shown only when the expand animation ends, after the layout
				// becomes visible.
				Animation expand = AnimationUtils.loadAnimation(OldRegisterActivity.this, R.anim.anim_show_from_bottom); // 淡入动画
				expand.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						ActivityUtility.showSoftInput(OldRegisterActivity.this, etInviteCode);
					}
				});
				layoutInviteCode.startAnimation(expand);
				layoutInviteCode.setVisibility(View.VISIBLE);
				tvHideInvite.setVisibility(View.INVISIBLE);
				break;
			case R.id.tv_agreement_click: // 注册协议
				openAgreement();
				break;
			case R.id.btn_sms_code: // 重发验证码
			case R.id.btn_register_tip: // 收不到验证码，提示重新获取
				// Set before sending so sendVerifyCode's success restarts the countdown rather
				// than relaunching. That holds only when the step isn't STEP_MOBILE.
				isResendCode = true;
				sendVerifyCode(mobile);
				break;
			case R.id.btn_invite_code: // 邀请码确定
				// Empty input gets a toast. Otherwise the button stays disabled until the check
				// succeeds or fails.
				String input = etInviteCode.getText().toString().trim();
				if (StringUtils.isNotEmpty(input)) {
					ActivityUtility.closeSoftInput(OldRegisterActivity.this, etInviteCode);
					btnInviteCode.setEnabled(false);
					checkInviteCode(input);
				} else {
					Toast.makeText(OldRegisterActivity.this, getResources().getString(R.string.reg_invitecode_input_tip), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.txt_hide_invite: // 邀请码隐藏
				ActivityUtility.closeSoftInput(OldRegisterActivity.this, etInviteCode);
				setInviteLayoutVisible(true);
				break;
		}
	}

	/**
	 * Home at step one with the invite entry open only collapses it. Home at step three finishes.
	 * In the other step-one case and at step two there is no break, so control falls through to
	 * the default branch and super handles the item too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = true;
		ActivityUtility.closeSoftInput(OldRegisterActivity.this, etInput);
		switch (item.getItemId()) {
			case android.R.id.home: // 返回上一页
				// Step one with the invite entry hidden falls through to the default branch.
				if (step == STEP_MOBILE) // 第一页返回
				{
					// 输入邀请码返回到第一页时
					if (layoutInviteCode.getVisibility() == View.VISIBLE) {
						setInviteLayoutVisible(true);
						ActivityUtility.closeSoftInput(OldRegisterActivity.this, etInput);
						break;
					}
				} else if (step == STEP_VERIFY_CODE) // 第二页返回
				{
					// Relaunches at step one and then falls through to the default branch, so
					// super still handles the item.
					restartWithParams();
				} else if (step == STEP_PASSWORD) // 第三页返回
				{
					// Finishing at step three drops the password step. That instance finished the
					// earlier steps itself, so none of them is returned to.
					ActivityUtility.finish(OldRegisterActivity.this);
					break;
				}
			default:
				isDone = super.onOptionsItemSelected(item);
		}
		return isDone;
	}

	/**
	 * Back at step one with the invite entry open is consumed after collapsing it. Every other key
	 * reaches super.onKeyUp.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isDone = true;

		switch (step) {
			case STEP_MOBILE:
				// 输入邀请码，返回到第一页时
				if (keyCode == KeyEvent.KEYCODE_BACK && layoutInviteCode.getVisibility() == View.VISIBLE) {
					setInviteLayoutVisible(true);
					return isDone;
				}
				break;
			case STEP_VERIFY_CODE:
				// Back at step two relaunches at step one, then super.onKeyUp still runs.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					restartWithParams();
				}
				break;
			default:
				break;
		}
		// Whatever super returns becomes the result.
		isDone = super.onKeyUp(keyCode, event);
		return isDone;
	}


	/**
	 * Relaunches with no "step" extra, so the new instance starts at STEP_MOBILE. Mobile, token
	 * and invite code aren't carried, and step one refills the phone from the value stored in app.
	 * It always returns true.
	 */
	private boolean restartWithParams() {
		Params params = new Params();
		params.put("isFromThirdPart", fromThirdPart);
		params.put("thirdPartyId", thirdPartyId);
		params.put("thirdPartyType", thirdPartyType);
		finish();
		ActivityUtility.switchTo(OldRegisterActivity.this, OldRegisterActivity.class, params);
		return true;
	}

	/**
	 * Checking for null and isShowing lets every handler call it whether or not a dialog is open.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
