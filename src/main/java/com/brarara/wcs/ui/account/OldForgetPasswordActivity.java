/*
 * Drives a three-step password recovery screen: request a verification code for a phone number,
 * check that code, then set a new password and log in with it. Button taps go through onClick,
 * which validates input and starts one UserService request per step, run on the IO scheduler with
 * results delivered on the main thread. The token field carries the server's token from each
 * response into the next request, so the steps must run in order. One progress dialog covers each
 * request and is closed on success or in the matching error handler. A successful reset chains
 * straight into login and then opens MainActivity.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OldForgetPasswordActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * Length of the countdown started after a code is sent: 120000 ms is 120 seconds, ticked every
     * 1000 ms by the timer built in sendCode.
     */
    private static final int COUNTDOWN_DURATION_MS = 120000;
    @InjectView(R.id.et_mobile)
    EditText mobileEditText;

    @InjectView(R.id.btn_get_verify)
    Button getVerifyButton;

    @InjectView(R.id.et_verifycode)
    EditText verifyCodeEditText;

    @InjectView(R.id.btn_check)
    Button checkButton;

    @Inject
    UserService mUserService;

    @InjectResource(R.drawable.ic_clear_black)
    Drawable clearDrawable;

    @InjectView(R.id.layout_check)
    LinearLayout checkLayout;

    @InjectView(R.id.layout_setPwd)
    LinearLayout setPasswordLayout;

    @InjectView(R.id.et_reset_psw)
    EditText resetPasswordEditText;

    @InjectView(R.id.btn_modify)
    Button modifyButton;

    @InjectView(R.id.tv_tips_inputPassword)
    TextView passwordTipsView;
    /**
     * Shown only in the China edition; onCreateHandledException hides it otherwise.
     */
    @InjectView(R.id.txtV_msg)
    TextView messageTextView;

    /**
     * Created anew on each successful code request and given the verify button and the mobile
     * field.
     */
    private FindPswCountDownTimer countDownTimer;
    /**
     * Holds whichever progress dialog was shown last; each request overwrites it, and
     * dismissProgressDialog closes only this latest one.
     */
    private ProgressDialog progressDialog;

    /**
     * Server token passed between steps: set by the sendCode response, sent with checkCode and
     * replaced by its response, then sent with resetPassword.
     */
    private String token = "";

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The injected view fields refer to views in this layout, so listeners are wired only
        // after it is set.
        setContentView(R.layout.activity_forget_psw);

        getVerifyButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);

        // Each field gets a watcher that toggles its clear icon and the shared touch listener that
        // clears the text when that icon is tapped.
        mobileEditText.addTextChangedListener(mobileWatcher);
        mobileEditText.setOnTouchListener(clearTouchListener);


        verifyCodeEditText.addTextChangedListener(verifyCodeWatcher);
        verifyCodeEditText.setOnTouchListener(clearTouchListener);

        resetPasswordEditText.addTextChangedListener(passwordWatcher);
        resetPasswordEditText.setOnTouchListener(clearTouchListener);

        // The same edition check relaxes phone-number validation in validateMobile.
        if (!SystemService.getInstance().isChinaEdition()) {
            messageTextView.setVisibility(View.GONE);
        }
    }


    private void sendCode(String phoneNumber){

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.send_checkcode), true);

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cellphone",phoneNumber);
        // channelId is the fixed number 3 here and in checkCode, unlike the manifest value used in
        // buildLoginParams.
        requestParams.put("channelId", 3);

        Observable<Response> observable = mUserService.sendCodeV2(requestParams);


        // The request runs on the IO scheduler and callbacks on the main thread, which the view
        // and toast updates need; doOnError restores the input controls when the request fails.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(this::onSendCodeError).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObj) {

                OldForgetPasswordActivity.this.dismissProgressDialog();

                // Kept for checkCode, which must send it back together with the code.
                token = JsonUtil.jsonElementToString(jsonObj.get("token"));

                String strMessage = JsonUtil.jsonElementToString(jsonObj.get("message"));

                Toast.makeText(OldForgetPasswordActivity.this, strMessage, Toast.LENGTH_SHORT).show();
                // The timer starts only after a successful response, so a failed request starts no
                // countdown.
                countDownTimer = new FindPswCountDownTimer(OldForgetPasswordActivity.this, COUNTDOWN_DURATION_MS, 1000, getVerifyButton, mobileEditText);
                countDownTimer.start();
            }
        });

        // The mobile field is locked as soon as the request is issued, before any response, so the
        // number cannot change while the code is pending; onSendCodeError unlocks it.
        mobileEditText.setEnabled(false);
    }

    /**
     * Undoes what onClick and sendCode disabled before the request, so the user can edit the
     * number and retry.
     */
    final void onSendCodeError(Throwable e) {
        dismissProgressDialog();
        getVerifyButton.setEnabled(true);
        mobileEditText.setEnabled(true);
    }
    /**
     * Toasts the reason and returns false for an empty number; in the China edition the number
     * must also pass StringUtil.isPhone, while other editions accept any non-empty text.
     */
    private boolean validateMobile(String mobile) {
        boolean isValid = false;
        if ("".equals(mobile)) {
            Toast.makeText(OldForgetPasswordActivity.this, getResources().getString(R.string.reg_input_mobile), Toast.LENGTH_SHORT).show();
        } else if (!SystemService.getInstance().isChinaEdition() || StringUtil.isPhone(mobile)) {
            isValid = true;
        } else {
            Toast.makeText(OldForgetPasswordActivity.this, getResources().getString(R.string.reg_input_mobile1), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Checks the phone first, so at most one toast appears: the phone message, or the empty-code
     * message once the phone passes.
     */
    private boolean validateInput(String mobilePhone, String verifyCode) {
        boolean isValid = false;
        if (validateMobile(mobilePhone)) {
            if ("".equals(verifyCode))
            {
                Toast.makeText(OldForgetPasswordActivity.this, getResources().getString(R.string.msg_edit_msg),
                        Toast.LENGTH_SHORT).show();
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    private void checkCode(String mobile, String verifyCode) {
        String tip = ResourceReader.readString(this, R.string.reg_invitecode_checking);
        progressDialog = ProgressDialog.show(this, "", tip, true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cellphone", mobile);
        params.put("channelId", 3);
        params.put("verifyCode", verifyCode);
        // Token from the sendCode response; if no code was sent on this screen it is still the
        // initial value.
        params.put("token", token);
        Observable<Response> observable = mUserService.checkCodeV2(params);
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(this::onCheckCodeError).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject obj) {
                // This response token replaces the one from sendCode and is the one resetPassword
                // sends.
                token = JsonUtil.jsonElementToString(obj.get("token"));
                OldForgetPasswordActivity.this.dismissProgressDialog();
                // Swaps the check layout for the set-password layout once the code is accepted.
                checkLayout.setVisibility(View.GONE);
                setPasswordLayout.setVisibility(View.VISIBLE);
                passwordTipsView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the password tips and closes the dialog but leaves the check layout visible, so the
     * user can retry.
     */
    private void onCheckCodeError(Throwable e){
        passwordTipsView.setVisibility(View.INVISIBLE);
        dismissProgressDialog();
    }

    private void resetPassword(String mobile, String password) {
        progressDialog = ProgressDialog.show(OldForgetPasswordActivity.this, "",
                getResources().getString(R.string.resetpswing));

        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", mobile);
        params.put("password", password);
        params.put("token", token);
        // The code is read again from its field rather than passed in, so it sends whatever the
        // field shows when modify is tapped.
        params.put("verifyCode", verifyCodeEditText.getText().toString().trim());

        Observable<Response> observable = mUserService.resetPasswordV2(params);

        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(this::onResetPasswordError).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObj) {
                // The dialog is kept open and only relabelled, because loginAfterReset reuses it
                // and closes it on login success or in onLoginError.
                progressDialog.setMessage(getResources().getString(R.string.findpsw_toast));
                // Logs in with the same number and the password just set.
                loginAfterReset(mobile, password);
            }
        });
    }

    private void onResetPasswordError(Throwable e){
        dismissProgressDialog();
    }

    /**
     * Logs in with the new credentials, stores the returned user through UserService and opens
     * MainActivity.
     */
    private void loginAfterReset(String userName, String password) {
        Map<String, Object> requestParams = buildLoginParams(userName, password);
        Observable<Response> observable = mUserService.loginV2(requestParams);
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(this::onLoginError).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObj) {
                OldForgetPasswordActivity.this.dismissProgressDialog();

                long userId = JsonUtil.jsonElementToLong(jsonObj.get("customerId"));
                String userName = JsonUtil.jsonElementToString(jsonObj.get("customerName"));
                String imageUrl = JsonUtil.jsonElementToString(jsonObj.get("customerImage"));
                // This local token from the login response shadows the field; it is saved with the
                // user, and the reset token in the field is left unchanged.
                String token = JsonUtil.jsonElementToString(jsonObj.get("token"));

                UserV2 user = new UserV2();

                user.setUserId(userId);
                user.setUserName(userName);
                user.setUserImagePath(imageUrl);

                user.setToken(token);

                UserService.getInstance().saveUser(user);

                Toast.makeText(OldForgetPasswordActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT)
                        .show();
                Intent intent = new Intent(OldForgetPasswordActivity.this, MainActivity.class);
                // CLEAR_TOP finishes activities above an existing MainActivity in the task so it
                // is brought forward instead of stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                ActivityUtility.switchTo(OldForgetPasswordActivity.this, intent);
            }
        });
    }

    private void onLoginError(Throwable e){
        dismissProgressDialog();
    }

    /**
     * City ids are sent as strings through concatenation; cityId always comes from the selected
     * city, while gpsCityId is added only when a GPS city is known.
     */
    private Map<String, Object> buildLoginParams(String username, String password) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("customerName", username);
        requestParams.put("password", password);
        requestParams.put("deviceId", DeviceInfoUtil.getDeviceId(this));
        requestParams.put("mac", DeviceInfoUtil.getMacAddress(this));
        // Unlike the code requests, the login channelId is the string from the manifest meta-data
        // entry.
        requestParams.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City selectCity = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        requestParams.put("cityId", selectCity.getCityId() + "");

        if (gpsCity != null) {
            requestParams.put("gpsCityId", gpsCity.getCityId() + "");
        }
        return requestParams;
    }

    /**
     * Shows the clear icon on the right only while the field has text; the other two watchers do
     * the same for their own fields.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!TextUtils.isEmpty(s)) {
                mobileEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            } else {
                mobileEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    };

    private TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!TextUtils.isEmpty(s)) {
                verifyCodeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            } else {
                verifyCodeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!TextUtils.isEmpty(s)) {
                resetPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            } else {
                resetPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    };

    /**
     * Clears a field when a touch is released over its clear icon.
     */
    private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isConsumed = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The hit area is the right edge: width minus icon width minus 15 dp in
                    // pixels. For example a 600 px field, a 48 px icon and 15 dp of 30 px at
                    // density 2 give a threshold of 522, so a release at x 530 clears and x 500
                    // does not.
                    int curX = (int) event.getX();
                    Drawable drawable = clearDrawable;

                    // touch released over the clear icon at the right edge
                    if (curX > v.getWidth() - drawable.getIntrinsicWidth() - DensityUtils.dipTopx(OldForgetPasswordActivity.this, 15)) {
                        // An empty field shows no icon, so a release there is left to the view's
                        // normal handling.
                        if (!TextUtils.isEmpty(((EditText) v).getText())) {
                            ((EditText) v).setText("");

                            int cacheInputType = ((EditText) v).getInputType(); // backup the input type
                            ((EditText) v).setInputType(InputType.TYPE_NULL); // disable soft input
                            ((EditText) v).onTouchEvent(event); // let the view handle the event
                            ((EditText) v).setInputType(cacheInputType); // restore input type

                            // Returning true stops the EditText from handling the same release a
                            // second time; every other event returns false and is handled
                            // normally.
                            isConsumed = true;
                        }
                    }
                    break;
            }
            return isConsumed;
        }
    };

    @Override
    public void onClick(View arg0) {
        // Dispatches the three buttons registered in onCreateHandledException; each validates
        // first and starts its request only when the input passes.
        switch (arg0.getId()) {
            case R.id.btn_get_verify:
                String mobilePhone = mobileEditText.getText().toString().trim();
                if (validateMobile(mobilePhone)) {
                    // Disabled before sending so repeated taps cannot issue duplicate requests;
                    // onSendCodeError enables it again on failure.
                    getVerifyButton.setEnabled(false);
                    sendCode(mobilePhone);
                }
                break;

            case R.id.btn_check:

                String mobile = mobileEditText.getText().toString().trim();
                String verify = verifyCodeEditText.getText().toString().trim();

                if (validateInput(mobile, verify)) {
                    // Closes the keyboard before the progress dialog appears.
                    ActivityUtility.closeSoftInput(OldForgetPasswordActivity.this, checkButton);

                    checkCode(mobile, verify);
                }
                break;

            case R.id.btn_modify:

                String pwd = resetPasswordEditText.getText().toString().trim();

                String cellphone = mobileEditText.getText().toString().trim();
                // Password rules after trimming: non-empty, 6 to 12 characters inclusive, and
                // nothing StringUtil.isContainSpecialChar flags. For example "abc12" with 5
                // characters and any 13-character string fail the length check, while "abc123"
                // passes it.
                if ("".equals(pwd)) {
                    Toast.makeText(OldForgetPasswordActivity.this, getResources().getString(R.string.login_pwd_hint), Toast.LENGTH_SHORT)
                            .show();
                } else if (pwd.length() < 6 || pwd.length() > 12) {
                    Toast.makeText(OldForgetPasswordActivity.this, getResources().getString(R.string.login_pwd_hint1),
                            Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isContainSpecialChar(pwd)) {
                    Toast.makeText(OldForgetPasswordActivity.this, getResources().getString(R.string.login_pwd_hint2),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ActivityUtility.closeSoftInput(OldForgetPasswordActivity.this, modifyButton);
                    resetPassword(cellphone, pwd);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The null check covers calls made before any dialog was shown, and the isShowing check skips
     * a closed one, so both success and error paths can call it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
