/*
 * Runs the first step of password recovery: the user enters a mobile number, requests an SMS code,
 * enters it, and the server checks it. A correct code opens ResetPswActivity with the number and
 * code, and this screen closes. The activity handles clicks on both injected buttons itself. A
 * text watcher and a touch listener add a tap-to-clear icon to the mobile field. One loader view
 * covers both requests, and the send button is disabled while a request or the 120 s countdown is
 * in progress.
 */
package com.brarara.wcs.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.customize.CustomCountDown;
import com.brarara.wcs.customize.RegCountDownTimer;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.StringUtil;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText etCellphone;
	private EditText etNewPassword;
	/**
	 * Package-visible so the generated injector can assign them directly.
	 */
	@InjectView(R.id.et_mobile) EditText et_mobile;
	@InjectView(R.id.btn_get_verify) Button btn_get_verify;
	@InjectView(R.id.et_verifycode) EditText et_verifycode;
	@InjectView(R.id.btn_login) Button btn_login;
	private EditText etConfirmInput;
	private TextView tvUnused;
	private UITableView tableUnused;
	private Button btnUnused;
	// 提交之后的加载状态
	private View loaderWheel;
	private TextView progressText;
	private RegCountDownTimer countDownTimer;
	private CustomCountDown countDownUnused;
	/**
	 * 1000 * 120 = 120,000 ms, i.e. 120 one-second ticks on the send button.
	 */
	private static final int COUNTDOWN_MILLIS = 1000 * 120;

	private Drawable clearIcon;
	private Drawable dividerIcon;
	
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.forget_layout);
		ButterKnife.inject(this); 
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new CancelAction(this));
		this.loaderWheel = findViewById(R.id.loader_wheel);
		this.progressText = (TextView) findViewById(R.id.progressBarText);
		btn_get_verify.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		
		clearIcon = getResources().getDrawable(R.drawable.icon_clear);
		dividerIcon = getResources().getDrawable(R.drawable.ic_detail_task_divider);
		et_mobile.addTextChangedListener(mobileTextWatcher);
		et_mobile.setOnTouchListener(clearTouchListener);
	}
	
	
	   
	private void sendVerifyCode(String phoneNumber){

		RequestParams requestParams = new RequestParams();
		requestParams.put("cellphone", phoneNumber);
		// 频道id:表示是忘记密码发验证码
		requestParams.put("channelId", "3");
		String url = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/sendCode");
		this.progressText.setText("正在发送验证码...");
		this.loaderWheel.setVisibility(View.VISIBLE);
		HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(ForgetPasswordActivity.this){
			@Override
			public void onSuccessHandledException(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// "valid" is read as an integer and shown as the code's lifetime in minutes;
					// if the key is absent, the JSONException skips both the toast and the
					// countdown.
					int valid = Integer.parseInt(jsonObject.get("valid").toString());
					AndroidUtil.displayToast(ForgetPasswordActivity.this, "验证码已发送，请注意查收短信，有效期为" + valid +"分钟");
					// A new timer is created on each successful send, bound to btn_get_verify.
					countDownTimer = new RegCountDownTimer(COUNTDOWN_MILLIS, 1000,btn_get_verify);
					countDownTimer.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ForgetPasswordActivity.this.loaderWheel
						.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				ForgetPasswordActivity.this.loaderWheel
						.setVisibility(View.GONE);
				// Re-enables the button that onClick disabled before sending.
				btn_get_verify.setEnabled(true);
			}
		});
	}
	private TextWatcher mobileTextWatcher = new TextWatcher() {
		private boolean active = true;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		// The right drawable is the clear icon only while the field has text; the bottom divider
		// is set in both cases so it is never lost.
		@Override
		public void afterTextChanged(Editable arg0) {
			// 输入框为空，则不显示button，否则显示button
			if (!TextUtils.isEmpty(arg0)) {
				et_mobile.setCompoundDrawablesWithIntrinsicBounds(null, null,
						clearIcon, dividerIcon);
			} else {
				et_mobile.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, dividerIcon);
			}
		}
	};
	
	private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			switch (event.getAction()) {
			// Only the finger lift is checked, so a press without a lift does not clear the text.
			case MotionEvent.ACTION_UP:
				// 控制button是否响应事件
				int curX = (int) event.getX();
				// A lift within 38 px of the right edge counts as a tap on the clear icon; e.g. a
				// field 400 px wide clears on x greater than 362.
				if (curX > v.getWidth() - 38
						&& !TextUtils.isEmpty(et_mobile.getText())) {
					// Clearing the text also fires the text watcher, which removes the clear icon.
					et_mobile.setText("");
					// 控制软键盘是否弹出
					int cacheInputType = et_mobile.getInputType();
					et_mobile.setInputType(InputType.TYPE_NULL);
					et_mobile.onTouchEvent(event);
					et_mobile.setInputType(cacheInputType);
					handled = true;
				}
				break;
			}
			// false lets the EditText handle every other touch normally.
			return handled;
		}
	};
	
	/**
	 * Shows at most one toast and returns true only for a non-empty number that passes
	 * StringUtil.isPhone.
	 */
	private boolean isValidPhone(String phone) {
		if ("".equals(phone)) {
			AndroidUtil.displayToast(ForgetPasswordActivity.this, "请输入手机号");
		} else if (!StringUtil.isPhone(phone)) {
			AndroidUtil.displayToast(ForgetPasswordActivity.this, "请输入正确的手机号");
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * The phone is checked before the code, so at most one toast appears.
	 */
	private boolean validateCodeForm(String mobile, String verifyCode) {
		if (isValidPhone(mobile)) {
			if ("".equals(verifyCode)) {
				AndroidUtil.displayToast(ForgetPasswordActivity.this,
						"请输入短信验证码");
			} else {
				return true;
			}
		}
		return false;
	}
	
	private void checkVerifyCode(final String mobile, final String code) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("cellphone", mobile);
		// 频道id:表示是忘记密码发验证码
		requestParams.put("channelId", "3");
		requestParams.put("verifyCode", code);
		String url = ((LabawcsApp) getApplication()).getHttpUrl(true,"1/customers/checkCode");
		// The loader was shown in onClick before this call and is hidden in either callback.
		HttpUtil.postWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(ForgetPasswordActivity.this){
			@Override
			public void onSuccessHandledException(String responser) {
					ForgetPasswordActivity.this.loaderWheel.setVisibility(View.GONE);
					Intent intent = new Intent(ForgetPasswordActivity.this, ResetPswActivity.class);
					intent.putExtra("mobile", mobile);
					intent.putExtra("verifyCode", code);
					startActivity(intent);
					// finish removes this screen, so Back from the reset screen does not return
					// here.
					finish();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				ForgetPasswordActivity.this.loaderWheel
						.setVisibility(View.GONE);
			}
		},true);

	}
	@Override
	public void onClick(View v) {
		String input = "";
		switch (v.getId()) {
		case R.id.btn_get_verify:
			input = et_mobile.getText().toString().trim();
			if (isValidPhone(input)) {
				AndroidUtil.hideSoftInput(ForgetPasswordActivity.this);
				// Disabled before sending so repeated taps cannot send again; the failure callback
				// re-enables it.
				btn_get_verify.setEnabled(false);
				sendVerifyCode(input);
			}
			break;
		case R.id.btn_login:
			String mobile = et_mobile.getText().toString().trim();
			String verify = et_verifycode.getText().toString().trim();
			if (validateCodeForm(mobile, verify)) {
				AndroidUtil.hideSoftInput(ForgetPasswordActivity.this);
				progressText.setText("正在验证，请稍后...");
				loaderWheel.setVisibility(View.VISIBLE);
				checkVerifyCode(mobile, verify);
			}
			break;

		default:
			break;
		}
		
	}
	
	private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While the loader is showing, a tap only shows a toast instead of sending a second
			// request.
			if (ForgetPasswordActivity.this.loaderWheel.isShown()) {
				AndroidUtil.displayToast(ForgetPasswordActivity.this,
						"正在发送验证码...");
			} else {
				String cellphone = ForgetPasswordActivity.this.etCellphone
						.getText().toString().trim();
				String password = ForgetPasswordActivity.this.etNewPassword
						.getText().toString().trim();
				if (StringUtils.isEmpty(cellphone)) {
					AndroidUtil.displayToast(ForgetPasswordActivity.this,
							"请输手机号");
				} else if (StringUtils.isEmpty(password)) {
					AndroidUtil.displayToast(ForgetPasswordActivity.this,
							"请输入新密码!");
				} else if (password.length() < 6 || password.length() > 20) {
					AndroidUtil.displayToast(ForgetPasswordActivity.this,
							"密码长度为6~20字符");
				} else {
					sendVerifyCode(cellphone);
				}

			}
		}
	};
}
