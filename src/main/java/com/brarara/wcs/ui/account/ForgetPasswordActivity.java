/*
 * Drives a phone-based password reset that ends in an automatic login. Tapping the get-code button
 * validates the number and asks the server how many accounts share it. If several do, the user
 * picks an account type in another screen before the SMS code is requested. The check button
 * verifies that code and swaps the check layout for the new-password layout. The modify button
 * validates the password, resets it and logs in with it before opening the main screen. The server
 * token from each step is kept in one field and sent with the next, and the single progress dialog
 * field is shared by every step and closed on each failure path.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseWebViewActivity implements View.OnClickListener {


    /**
     * Code-resend lockout in milliseconds: 120 * 1000 = 120000. The timer counts it down in 1000
     * ms ticks, which makes 120 ticks.
     */
    private static final int COUNTDOWN_TIME = 120 * 1000;
    @BindView(R.id.et_mobile) public CleanEditText etMobile;
    @BindView(R.id.btn_get_verify) public Button btnGetVerify;
    @BindView(R.id.et_verifycode) public CleanEditText etVerifycode;
    @BindView(R.id.btn_check) public Button btnCheck;
    @BindView(R.id.layout_check) public LinearLayout layoutCheck;
    @BindView(R.id.layout_setPwd) public LinearLayout layoutSetPwd;
    @BindView(R.id.layout_countrycode) public LinearLayout layoutCode;
    @BindView(R.id.et_reset_psw) public CleanEditText resetPswEditText;
    @BindView(R.id.btn_modify) public Button btnModify;
    @BindView(R.id.textView_hint) public TextView hintTextView;
    @BindView(R.id.textView_hint1) public TextView hintTextView1;
    @BindView(R.id.textView_code) public TextView codeTextView;
    @BindView(R.id.imageView_flag) public ImageView flagImageView;

    private ProgressDialog dialog;
    /**
     * Server token passed from step to step. It starts as an empty string, is set by the send-code
     * response, is replaced by the check-code response and is sent with the reset request.
     */
    private String token = "";
    private FindPswCountDownTimer timer;
    /**
     * Account type sent with every request. It stays 0 unless the account picker (request code 3)
     * returns another value.
     */
    public int customerType = 0;

    /**
     * Builds the login request body from the number and the new password. The country code is the
     * displayed code with every plus sign removed, so "+86" becomes "86". The city id comes from
     * the selected city and is sent as text. The GPS city id is added only when a GPS city is
     * known.
     */
    private Map<String, Object> buildLoginParams(String userName, String password) {
        Map<String, Object> params = new HashMap<>();

        String countryCode = codeTextView.getText().toString().replace("+", "");

        params.put("customerName", userName);
        params.put("countryCode", countryCode);
        // 登录方式，1 电话号码
        params.put("loginType", 1);
        params.put("customerType", customerType);
        params.put("password", password);
        params.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));

        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        params.put("cityId", city.getCityId() + "");
        if (gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId() + "");
        }
        return params;
    }

    /**
     * Asks the server how many accounts use this number before any code is sent. A count above 1
     * opens the picker with request code 3, and the code is then sent from onActivityResult once a
     * type is chosen. A count of 0 or 1 sends the code at once with the current customerType.
     */
    private void checkCellphone(final String cellphone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cellphone", cellphone);

        UserService.getInstance().checkCellphone(params).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject returnJsonObj) {
                System.out.println("response");
                System.out.println(returnJsonObj);

                int count = JsonUtil.jsonElementToInteger(returnJsonObj.get("count"));
                if (count > 1) {
                    Intent intent = new Intent(ForgetPasswordActivity.this,CellPhoneSelectActivity.class);
                    intent.putExtra("cellphone",cellphone);
                    startActivityForResult(intent, 3);
                } else {
                    sendVerificationCode(cellphone);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });

    }

    /**
     * Returns false and writes the reason into the hint text when the number is empty. It also
     * returns false in the China edition when StringUtil.isPhone rejects the number; other
     * editions accept any non-empty text.
     */
    private boolean checkMobileValid(String mobile) {
        if ("".equals(mobile)) {
            hintTextView.setText(getResources().getString(R.string.reg_input_mobile));
            return false;
        }

        SystemService systemService = SystemService.getInstance();
        if (systemService.isChinaEdition() && !StringUtil.isPhone(mobile)) {
            hintTextView.setText(getResources().getString(R.string.reg_input_mobile1));
            return false;
        }
        return true;
    }

    /**
     * Sends the typed code together with the token from the send step. On success the returned
     * token replaces the stored one, so the reset request carries the verified token, and the
     * screen switches to the password form. On failure only the dialog closes and the form stays
     * on the check step.
     */
    private void checkVerifyCode(final String cellphone, String verifyCode) {
        dialog = ProgressDialog.show(ForgetPasswordActivity.this, "",
                ResourceReader.readString(ForgetPasswordActivity.this, R.string.reg_invitecode_checking), true);
        String countryCode = codeTextView.getText().toString().replace("+", "");
        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", cellphone);
        params.put("countryCode", countryCode);
        params.put("customerType", customerType);
        params.put("channelId", 3);
        params.put("verifyCode", verifyCode);
        params.put("token", token);

        UserService.getInstance().checkCodeV2(params).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject returnJsonObj) {
                token = JsonUtil.jsonElementToString(returnJsonObj.get("token"));
                closePrgDlg();
                layoutCheck.setVisibility(View.GONE);
                layoutSetPwd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
    }

    /**
     * Does nothing when no dialog has been shown or it is already dismissed, so every error path
     * can call it without checking first.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Enables the check button only when both the number field and the code field hold text. The
     * same watcher is attached to both fields, so an edit to either re-evaluates the button.
     */
    private void enableCheckBtn() {
        String verifyCode = etVerifycode.getText().toString();
        String mobile = etMobile.getText().toString();
        this.btnCheck.setEnabled(verifyCode.length() != 0 && mobile.length() != 0);
    }

    /**
     * Enables the modify button as soon as the password field holds any text. Length and character
     * rules are checked only on click.
     */
    private void enableLoginBtn() {
        String psw = resetPswEditText.getText().toString();
        this.btnModify.setEnabled(psw.length() != 0);
    }

    /**
     * Sets the displayed country code and flag. The Cambodia edition always shows +855 with a
     * bundled flag image. Other editions take the code and the flag image URL from the server's
     * defaultCountry object.
     */
    private void initData() {
        AdminService serv = AdminService.getInstance();
        serv.getCountries().subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject returnJsonObj) {
                SystemService systemService = SystemService.getInstance();

                if (systemService.isCambodiaEdition()){
                    int code = Integer.parseInt("855");
                    ForgetPasswordActivity.this.codeTextView.setText( "+ " + code);
                    flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
                } else {
                    JsonObject defaultCountry = JsonUtil.jsonElementToJsonObject(returnJsonObj.get("defaultCountry"));

                    ForgetPasswordActivity.this.codeTextView.setText( "+" +  JsonUtil.jsonElementToString(defaultCountry.get("code")));
                    Glide.with(ForgetPasswordActivity.this)
                            .load(JsonUtil.jsonElementToString(defaultCountry.get("icon")))
                            .into(flagImageView);
                }
            }
        });
    }

    /**
     * Opens the country list with request code 2, and the choice comes back through
     * onActivityResult. It takes a View so that onCreateHandledException can pass it as a
     * click-listener method reference.
     */
    private void openCountrySelect(View a){
        Intent intent = new Intent();
        intent.setClass(this, CountrySelectActivity.class);

        startActivityForResult(intent, 2);
    }

    /**
     * Logs in with the freshly reset password. On success it saves the returned id, name, image
     * and token as the current user, shows a toast and moves to MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void login(final String mobileNumber, String password) {
        Map<String, Object> params = buildLoginParams(mobileNumber, password);

        UserService serv = UserService.getInstance();
        serv.loginV2(params).subscribe(new WcsSubscriber(this) {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject returnJsonObj) {
                // The dialog opened in resetPsw stays up through this login and is closed here or
                // in onError.
                closePrgDlg();

                final long userId = JsonUtil.jsonElementToLong(returnJsonObj.get("customerId"));
                final String userName = JsonUtil.jsonElementToString(returnJsonObj
                        .get("customerName"));
                final String userIcon = JsonUtil.jsonElementToString(returnJsonObj
                        .get("customerImage"));
                final String token = JsonUtil.jsonElementToString(returnJsonObj
                        .get("token"));

                System.out.println(" 登录成功 response");

                UserV2 user = new UserV2();
                user.setUserId(userId);
                user.setUserName(userName);
                user.setUserImagePath(userIcon);
                user.setToken(token);

                UserService.getInstance().saveUser(user);

                Toast.makeText(ForgetPasswordActivity.this,
                        getResources().getString(R.string.login_success),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtility.switchTo(ForgetPasswordActivity.this, intent);
            }
        });
    }

    /**
     * Sends the new password with the country code, customerType, stored token and the trimmed
     * code still in the code field. On success the same dialog gets a new message and stays open
     * while login runs. On failure the dialog closes and the form stays on screen.
     */
    private void resetPsw(final String cellphone, final String psw) {
        dialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.resetpswing));

        Map<String, Object> params = new HashMap<String, Object>();
        String countryCode = codeTextView.getText().toString().replace("+", "");
        params.put("cellphone", cellphone);
        params.put("countryCode", countryCode);
        params.put("password", psw);
        params.put("customerType", customerType);
        params.put("token", token);
        params.put("verifyCode", etVerifycode.getText().toString().trim());

        UserService serv = UserService.getInstance();

        serv.resetPasswordV2(params).subscribe(new WcsSubscriber(this) {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject returnJsonObj) {

                dialog.setMessage(getResources().getString(R.string.findpsw_toast));

                ForgetPasswordActivity.this.login(cellphone, psw);
            }

        });
    }

    /**
     * Requests an SMS code. On success it stores the returned token, shows the server's message in
     * the hint, disables the number field and starts a 120 s countdown given the get-code button
     * and the number field. On failure the button is enabled again.
     */
    private void sendVerificationCode(final String cellphone) {
        dialog = ProgressDialog.show(ForgetPasswordActivity.this, "",
                getResources().getString(R.string.send_checkcode), true);

        String countryCode = codeTextView.getText().toString().replace("+", "");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cellphone", cellphone);
        params.put("countryCode", countryCode);
        params.put("customerType", customerType);
        params.put("channelId", 3);

        UserService.getInstance().sendCodeV2(params).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject returnJsonObj) {

                closePrgDlg();
                btnGetVerify.setEnabled(false);
                token = JsonUtil.jsonElementToString(returnJsonObj
                        .get("token"));
                String msg = JsonUtil.jsonElementToString(returnJsonObj
                        .get("message"));
                hintTextView.setText(msg);
                timer = new FindPswCountDownTimer(ForgetPasswordActivity.this, COUNTDOWN_TIME,
                        1000, btnGetVerify, etMobile);
                timer.start();
                etMobile.setEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
                btnGetVerify.setEnabled(true);
            }
        });
    }

    /**
     * Must run after ButterKnife.bind, because every field it touches is a bound view.
     */
    private void setListener() {
        btnGetVerify.setOnClickListener(this);
        btnModify.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        etMobile.addTextChangedListener(watcher);
        etVerifycode.addTextChangedListener(watcher);
        resetPswEditText.addTextChangedListener(pwdWatcher);
    }

    /**
     * Result code 1 marks a choice made in either picker. Request 2 carries a country code and a
     * flag URL; the code goes through Integer.parseInt, so "086" would show as "+ 86". Request 3
     * carries the chosen account type, after which the code is sent for the trimmed number in the
     * field. Any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 2){
            int code = Integer.parseInt(data.getStringExtra("countryCode"));
            String url = data.getStringExtra("imageUrl");
            codeTextView.setText( "+ " + code);
            Glide.with(this)
                    .load(url)
                    .into(flagImageView);
        } else  if (resultCode == 1 && requestCode == 3) {
            this.customerType = Integer.parseInt(data.getStringExtra("customerType"));
            sendVerificationCode(etMobile.getText().toString().trim());
        }
    }

    @Override
    public void onClick(View v) {
        // Each button runs the first step of its stage. A validation failure only updates a hint
        // text and stops there.
        switch (v.getId()) {
            case R.id.btn_get_verify:
                // The number is trimmed before validation, so a number made only of spaces counts
                // as empty.
                String mobilePhone = etMobile.getText().toString().trim();
                boolean isValid = checkMobileValid(mobilePhone);
                if (isValid) {
                    checkCellphone(mobilePhone);
                }
                break;
            case R.id.btn_check:// 校验验证码
                String mobile = this.etMobile.getText().toString().trim();
                String verify = etVerifycode.getText().toString().trim();
                // Only the number is validated here. The code is sent as typed after trimming.
                boolean validMobile = checkMobileValid(mobile);
                if (validMobile) {
                    // 收起键盘
                    ActivityUtility.closeSoftInput(this, btnCheck);
                    checkVerifyCode(mobile, verify);
                }
                break;
            case R.id.btn_modify:
                // Rules are checked in order: empty, then length outside 6 to 32, then special
                // characters. The first failure sets hintTextView1 and returns; for example,
                // "abc12" has length 5 and gets the length hint. The username sent is the trimmed
                // number field.
                String psw = resetPswEditText.getText().toString().trim();
                String username = etMobile.getText().toString().trim();
                if ("".equals(psw)) {
                    hintTextView1
                            .setText(getResources().getString(R.string.login_pwd_hint));
                    return;
                } else if (psw.length() < 6 || psw.length() > 32) {
                    hintTextView1
                            .setText(getResources().getString(R.string.login_pwd_hint1));
                    return;
                } else if (StringUtil.isContainSpecialChar(psw)) {
                    hintTextView1
                            .setText(getResources().getString(R.string.login_pwd_hint2));
                    return;
                }
                // 收起键盘
                ActivityUtility.closeSoftInput(this, btnModify);
                resetPsw(username, psw);
                break;
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // The order matters. The layout must be set before binding, and binding must happen before
        // listeners and data loading, because both use the bound views.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_forget_psw_new);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().register(this);

        setListener();
        initData();

        SystemService systemService = SystemService.getInstance();

        // The country picker is wired only outside the Cambodia edition, where the code is fixed
        // to +855.
        if (!systemService.isCambodiaEdition()) {
            layoutCode.setOnClickListener(this::openCountrySelect);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread. The message is split on "|", and when the part after
     * the first bar is "2", the part before it goes into the hint, so "Code sent|2" shows "Code
     * sent".
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMsg();
        int duration = event.getDuration();
        String[] strs = msg.split("\\|");
        if (strs[1].equals("2")) {
            hintTextView.setText(strs[0]);
        }
    }

    /**
     * Shared by the number and code fields; only afterTextChanged acts.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableCheckBtn();
        }
    };

    /**
     * Watches only the new-password field.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableLoginBtn();
        }
    };
}
