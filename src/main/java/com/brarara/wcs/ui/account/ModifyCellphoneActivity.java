/*
 * Runs a two-step cellphone change for the logged-in user. First the current number, shown masked,
 * is confirmed with a verification code sent to it. Then a new number and country code are
 * verified and submitted. curStatus chooses the phone, country code and channel id (5 or 6) that
 * each request uses. It moves from 1 to 2 only when the old-number code checks out, and at that
 * point the old-step layout is hidden and the new one shown. Tokens from the send and check calls
 * are kept in fields and passed to later calls, ending in updatePhone, which saves the new number
 * and returns it as the activity result.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class ModifyCellphoneActivity extends BaseWebViewActivity implements View.OnClickListener {
	@BindView(R.id.edt_old_phone) public CleanEditText oldPhoneEdit;
	@BindView(R.id.edt_old_code) public CleanEditText oldCodeEdit;
	@BindView(R.id.btn_get_verify1) public Button getCodeButton1;
	@BindView(R.id.textView_hint_old) public TextView oldHintText;
	@BindView(R.id.btn_check_next) public Button checkNextButton;
	@BindView(R.id.layout_content) public LinearLayout oldLayout;
	
	@BindView(R.id.edt_new_phone) public CleanEditText newPhoneEdit;
	@BindView(R.id.edt_new_code) public CleanEditText newCodeEdit;
	@BindView(R.id.btn_get_verify2) public Button getCodeButton2;
	@BindView(R.id.btn_save) public Button saveButton;
	@BindView(R.id.textView_hint_new) public TextView newHintText;
	@BindView(R.id.layout_save) public LinearLayout newLayout;
	
	@BindView(R.id.layout_countrycode) public LinearLayout layoutCode;
	@BindView(R.id.imageView_flag) public ImageView flagImageView;
	@BindView(R.id.textView_code) public TextView codeTextView;
	
	
	/**
	 * Loaded in onCreateHandledException; its stored number and country code drive step one and
	 * are overwritten after a successful update.
	 */
	private UserV2 curUser;

	private ProgressDialog dialog;
	/**
	 * Country code for the new number: 0 until the countries request answers or the user picks one
	 * in the country screen.
	 */
	public int countryCode;

	private static final int STATUS_CHECK_OLD_PHONE = 1;
	private static final int STATUS_UPDATE_PHONE = 2;
	/**
	 * Two minutes in milliseconds (2 * 60 * 1000 = 120000), counted down in one-second ticks after
	 * each code is sent.
	 */
	private static final int COUNTDOWN_TIME = 2 * 60 * 1000;
	
	/**
	 * Starts at the old-number step; a successful checkVerifyCode increments it to
	 * STATUS_UPDATE_PHONE.
	 */
	private int curStatus = STATUS_CHECK_OLD_PHONE;
	private FindPswCountDownTimer timer;

	/**
	 * sendToken is replaced by every successful send and is carried by the next check or update;
	 * the token from the old-number check is copied into oldToken for updatePhone.
	 */
	private String oldToken = "";
	private String sendToken = "";
	private String checkToken = "";

	private TextWatcher oldWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Next is enabled only while both fields hold text; the old phone field is disabled,
			// so the code field drives this in practice.
			checkNextButton.setEnabled(oldPhoneEdit.getText().length() != 0 && oldCodeEdit.getText().length() != 0);
		}
	};

	private TextWatcher newWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Save likewise needs both a new number and its code.
			saveButton.setEnabled(newPhoneEdit.getText().length() != 0 && newCodeEdit.getText().length() != 0);
		}
	};

	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_cellphone);
		ButterKnife.bind(this);

		// Views are bound and the user is loaded before initOld, which reads both.
		curUser = UserService.getInstance().getUser();
		
		// Lets onEventMainThread receive posted MessageEvents until onDestroy unregisters.
		EventBus.getDefault().register(this);
		initOld();
		initNew();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initOld() {
		// The number is display-only; requests take the real value from curUser.
		oldPhoneEdit.setEnabled(false);
		if (StringUtils.isNotEmpty(curUser.getUserNumberPhone())) {
			String phoneStr = curUser.getUserNumberPhone();
			if (SystemService.getInstance().isChinaEdition()) {
				// Keeps the first three and the eighth to eleventh characters, e.g. 12345678901
				// becomes 123****8901; this needs at least 11 characters.
				phoneStr = phoneStr.substring(0, 3) + "****" + phoneStr.substring(7, 11);
				oldPhoneEdit.setText(phoneStr);
			} else {
				String showPhoneStr = "";
				// Stars all but the last four characters, e.g. 123456789 becomes *****6789; with
				// four or fewer characters, Math.max shows the number whole.
				for (int i = 0; i < phoneStr.length() - 4; i++) {
					showPhoneStr += "*";
				}
				showPhoneStr += phoneStr.substring(Math.max(0, phoneStr.length() - 4), phoneStr.length());
				oldPhoneEdit.setText(showPhoneStr);
			}
		}
		
		// Added after setText above, so the watchers do not fire for the masked number.
		oldCodeEdit.addTextChangedListener(oldWatcher);
		oldPhoneEdit.addTextChangedListener(oldWatcher);
		checkNextButton.setOnClickListener(this);

		getCodeButton1.setOnClickListener(this);
	}

	private void initNew() {
		newCodeEdit.addTextChangedListener(newWatcher);
		newPhoneEdit.addTextChangedListener(newWatcher);
		saveButton.setOnClickListener(this);
		getCodeButton2.setOnClickListener(this);

		initData();
		
		layoutCode.setOnClickListener(view -> {
			openCountrySelect(view);
		});
	}

	private void initData() {
		AdminService.getInstance().getCountries().subscribe(new WcsSubscriber(this) {
			@Override
			public void success(JsonObject jsonObj) {
				// Presets the code label and flag from the code and icon of the response's
				// defaultCountry object.
				JsonObject obj = JsonUtil.jsonElementToJsonObject(jsonObj.get("defaultCountry"));
				countryCode = JsonUtil.jsonElementToInteger(obj.get("code"));
				codeTextView.setText("+" + countryCode);
				ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(obj.get("icon")), flagImageView);
			}
		});
	}
	
	private void openCountrySelect(View view) {
		Intent intent = new Intent(this, CountrySelectActivity.class);
		// Request code 2 is what onActivityResult checks for.
		startActivityForResult(intent, 2);
	}

	private void sendVerificationCode(String cellphone, int countryCode, Button btn, CleanEditText editTxt) {
		// Kept in the shared dialog field so closePrgDlg can dismiss it from either callback.
		dialog = ProgressDialog.show(this, "", ResourceReader.readString(this, R.string.reg_verifycode_sending), true);
		
		Map<String, Object> sendMap = new HashMap<>();
		sendMap.put("cellphone", cellphone);
		sendMap.put("countryCode", countryCode);
		// Channel 5 means a code for the current number and 6 a code for the new one;
		// checkVerifyCode uses the same pairing.
		sendMap.put("channelId", curStatus == STATUS_CHECK_OLD_PHONE ? 5 : 6);
		UserService.getInstance().sendCodeV2(sendMap).subscribe(new WcsSubscriber(this) {

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				closePrgDlg();
			}
			
			@Override
			public void success(JsonObject object) {
				closePrgDlg();
				// Disables the tapped button and starts a two-minute timer that is given that
				// button and its code field.
				btn.setEnabled(false);
				
				sendToken = JsonUtil.jsonElementToString(object.get("token"));
				
				String message = JsonUtil.jsonElementToString(object.get("message"));
				// The server message goes to the hint of whichever step is active.
				if (curStatus == STATUS_CHECK_OLD_PHONE) {
					oldHintText.setText(message);
				} else {
					newHintText.setText(message);
				}
				
				timer = new FindPswCountDownTimer(ModifyCellphoneActivity.this, COUNTDOWN_TIME, 1000, btn, editTxt);
				timer.start();
			}
		});
	}

	private void checkVerifyCode(String vcode) {
		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.findpsw_btn_checking), true);

		Map<String, Object> checkMap = new HashMap<>();
		if (curStatus == STATUS_CHECK_OLD_PHONE) {
			// Step one checks the full stored number with the user's saved country code, not the
			// masked text on screen; step two uses the typed new number and the selected code.
			checkMap.put("cellphone", curUser.getUserNumberPhone());
			checkMap.put("channelId", 5);
		} else {
			checkMap.put("cellphone", newPhoneEdit.getText().toString().trim());
			checkMap.put("channelId", 6);
		}
		checkMap.put("verifyCode", vcode);
		checkMap.put("countryCode", curStatus == STATUS_CHECK_OLD_PHONE ? curUser.getCountryCode() : countryCode);
		checkMap.put("token", sendToken);
		UserService.getInstance().checkCodeV2(checkMap).subscribe(new WcsSubscriber(this) {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				closePrgDlg();
			}

			@Override
			public void success(JsonObject object) {
				closePrgDlg();
				checkToken = JsonUtil.jsonElementToString(object.get("token"));
				// The check token doubles as oldToken, which updatePhone sends later.
				oldToken = checkToken;

				ActivityUtility.closeSoftInput(ModifyCellphoneActivity.this, oldCodeEdit);
				// Drops the old-number countdown, so back navigation in step two only hands over a
				// timer started for the new number.
				timer.cancel();
				timer = null;
				// Changes 1 to 2, so later sends use channel 6, and swaps the visible layout.
				curStatus++;
				
				oldLayout.setVisibility(View.GONE);
				newLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void closePrgDlg() {
		// Skips a dialog that was never created or is already dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void updatePhone(String vcode) {
		dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.msg_updateing), true);

		Map<String, Object> changeMap = new HashMap<>();
		// Pairs the stored old number and oldToken from the check step with the latest sendToken
		// from the new-number send.
		changeMap.put("oldCellphone", curUser.getUserNumberPhone());
		changeMap.put("cellphone", newPhoneEdit.getText().toString().trim());
		changeMap.put("oldToken", oldToken);
		changeMap.put("token", sendToken);
		changeMap.put("verifyCode", vcode);
		changeMap.put("countryCode", countryCode);

		UserService.getInstance().updateCellphoneV2(changeMap).subscribe(new WcsSubscriber(this) {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				closePrgDlg();
			}
			
			@Override
			public void success(JsonObject jsonStr) {
				closePrgDlg();
				// Writes the new number and country code into the cached user, then persists it
				// through UserService.
				curUser.setUserNumberPhone(newPhoneEdit.getText().toString().trim());
				curUser.setCountryCode(countryCode);
				UserService.getInstance().saveUser(curUser);
				
				Toast.makeText(ModifyCellphoneActivity.this, getResources().getString(R.string.change_cellphone), Toast.LENGTH_SHORT).show();

				ActivityUtility.closeSoftInput(ModifyCellphoneActivity.this, newPhoneEdit);
				Intent intent = new Intent();
				// The caller receives the new number under the cellphone extra with RESULT_OK.
				intent.putExtra("cellphone", curUser.getUserNumberPhone());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	// This method will be called when a MessageEvent is posted
	public void onEventMainThread(MessageEvent event) {
		String msg = event.getMsg();
		int duration = event.getDuration();
		// Messages are expected as text|status; only status 2 puts the text into the old-number
		// hint.
		String[] msgArr = msg.split("\\|");
		String statusStr = msgArr[1];
		if (!statusStr.equals("2")) {
			return;
		}

		oldHintText.setText(msgArr[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_next:
			checkVerifyCode(oldCodeEdit.getText().toString().trim());
			break;

		case R.id.btn_get_verify1:
			// Uses curUser's number and code, because the field holds a masked copy.
			sendVerificationCode(curUser.getUserNumberPhone(), curUser.getCountryCode(), getCodeButton1, oldCodeEdit);
			break;

		case R.id.btn_get_verify2:
			String phoneStr = newPhoneEdit.getText().toString().trim();
			// A blank new number sends nothing and prompts the user instead.
			if (StringUtils.isNotEmpty(phoneStr)) {
				sendVerificationCode(phoneStr, countryCode, getCodeButton2, newCodeEdit);
			} else {
				newHintText.setText(R.string.update_phone_input_new);
			}
			break;

		case R.id.btn_save:
			String vcode = newCodeEdit.getText().toString().trim();
			updatePhone(vcode);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only result code 1 for request 2; the country code arrives as a string extra and
		// is parsed to int.
		if (resultCode == 1 && requestCode == 2) {
			countryCode = Integer.parseInt(data.getStringExtra("countryCode"));
			codeTextView.setText("+ " + countryCode);
			ImageLoader.getInstance().displayImage(data.getStringExtra("imageUrl"), flagImageView);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActivityUtility.closeSoftInput(this, newPhoneEdit);

		int id = item.getItemId();
		if (id == android.R.id.home) {
			// In step two, a timer still running is handed to the application object before
			// closing; every menu item reports as handled.
			if (curStatus == STATUS_UPDATE_PHONE && timer != null && timer.getLeftTime() > 0) {
				mWcsApplication.setFindPwdTimer(timer);
			}
			ActivityUtility.finish(this);
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Same timer handover as the home button, before normal back handling.
		if (curStatus == STATUS_UPDATE_PHONE && timer != null && timer.getLeftTime() > 0) {
			mWcsApplication.setFindPwdTimer(timer);
		}
		super.onBackPressed();
	}
}
