/*
 * Lets a user who arrived through a third-party login choose between two tabs. One registers a new
 * account with a phone number and an SMS verification code. The other binds the third-party
 * identity to an existing account by username and password. The thirdPartyId and thirdPartyType
 * extras from the launching intent go into both requests. The selected state of the two tab
 * buttons decides which layout updateTabState shows. Sending a code starts a countdown that locks
 * the phone field. A successful request stores customerId and token in the default shared
 * preferences, creates a local user record, then opens HomeActivity or, after registration, may
 * show a dialog.
 */
package com.brarara.wcs.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.FastRegCountDownTimer;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录后的快速注册与绑定页面
 */
public class ActivityAfterThirdPartLogin extends BaseActivity implements View.OnClickListener {

    private ActionBar actionBar;
    private RelativeLayout fastRegisterLayout;
    private RelativeLayout bindLayout;
    private Button fastRegisterButton;
    private Button bindButton;
    private Button regLoginButton;
    private Button bindLoginButton;
    private Button getVerifyCodeButton;
    private View loaderView;
    private TextView progressText;
    private EditText regUsernameEdit;
    private EditText verifyCodeEdit;
    private EditText reservedEdit1;
    private EditText reservedEdit2;
    private EditText inviteCodeEdit;
    private EditText bindUsernameEdit;
    private EditText bindPasswordEdit;
    /**
     * Read from the launching intent in onCreate and sent with both the register and bind
     * requests.
     */
    private String thirdPartyId;
    private String thirdPartyType;
    private String nickname;
    /**
     * Null until a verification code has been sent successfully. A successful registration cancels
     * it.
     */
    private FastRegCountDownTimer countDownTimer;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_layout_after_thirdparty_login);
        actionBar = (ActionBar) findViewById(R.id.bundleAccountActionbar);
        actionBar.setHomeAction(new CancelAction(this));
        nickname = getIntent().getStringExtra("nickname");
        thirdPartyId = getIntent().getStringExtra("thirdPartyId");
        thirdPartyType = getIntent().getStringExtra("thirdPartyType");
        // Must run before setClickListeners and updateTabState, which both use the views found
        // here.
        initViews();
        setClickListeners();
        updateTabState();
    }

    private void initViews() {
        fastRegisterLayout = (RelativeLayout) findViewById(R.id.layout_fast_register);
        bindLayout = (RelativeLayout) findViewById(R.id.layout_bind);
        fastRegisterButton = (Button) findViewById(R.id.btn_fast_register);
        bindButton = (Button) findViewById(R.id.btn_bind);
        getVerifyCodeButton = (Button) findViewById(R.id.btn_getverifycode);
        loaderView = findViewById(R.id.loader_wheel);
        progressText = (TextView) findViewById(R.id.progressBarText);
        regLoginButton = (Button) findViewById(R.id.btn_reg_login);
        bindLoginButton = (Button) findViewById(R.id.btn_bind_login);
        regUsernameEdit = (EditText) findViewById(R.id.edtTxt_reg_username);
        verifyCodeEdit = (EditText) findViewById(R.id.edtTxt_veryfycode);
        inviteCodeEdit = (EditText) findViewById(R.id.edtTxt_invitecode);
        bindUsernameEdit = (EditText) findViewById(R.id.edtTxt_bind_username);
        bindPasswordEdit = (EditText) findViewById(R.id.edtTxt_bind_psw);
        // Starts on the fast-register tab, so the first updateTabState call styles that tab as
        // active.
        fastRegisterButton.setSelected(true);
        bindButton.setSelected(false);
    }

    private void setClickListeners() {
        bindButton.setOnClickListener(this);
        fastRegisterButton.setOnClickListener(this);
        // The code button has its own listener instead of a case in onClick. That listener checks
        // for an in-flight request before validating the phone number.
        getVerifyCodeButton.setOnClickListener(sendCodeClickListener);
        regLoginButton.setOnClickListener(this);
        bindLoginButton.setOnClickListener(this);
    }

    /**
     * Used by the register path. It stores the id and token, and sets a flag asking for the user
     * info to be refreshed. It then creates the local user record with no image, using the phone
     * number the user typed.
     */
    private void saveLoginInfo(JsonObject jsonObject, String callphone) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        long userId = AndroidUtil.jsonElementToLong(jsonObject.get("customerId"));
        String userName = AndroidUtil.jsonElementToString(jsonObject.get("customerName"));
        String token = AndroidUtil.jsonElementToString(jsonObject.get("token"));
        editor.putLong("customerId", userId);
        editor.putString("customerToken", token);
        //标记需要刷新用户信息
        editor.putBoolean("isUserInfoNeedRefresh", true);
        // commit writes synchronously, so the token is stored before the user record is created
        // and any later screen starts.
        editor.commit();
        AndroidUtil.createUser(userId, userName, null, callphone, this);
    }

    /**
     * 发送手机短信，向后端发送数据，后端返回验证码有效期信息
     */
    private void sendVerifyCode(String phoneNumber) {
        RequestParams params = new RequestParams();
        params.put("cellphone", phoneNumber);
        // This request uses a fixed channel id "1". The register and bind requests send the
        // manifest channel instead.
        params.put("channelId", "1");
        String url = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/sendCode");
        progressText.setText("正在发送验证码...");
        loaderView.setVisibility(View.VISIBLE);
        HttpUtil.getWithHeaders(url, params, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                // Disables the phone field so the number cannot change after a code was sent to
                // it. The countdown timer receives this field, presumably to re-enable it when
                // time runs out.
                regUsernameEdit.setEnabled(false);
                try {
                    JSONObject json = new JSONObject(response);
                    // "valid" is the code's lifetime in minutes. For example, 5 gives 300 seconds,
                    // so the timer below runs 300000 ms with 1000 ms ticks.
                    int minute = Integer.parseInt(json.get("valid").toString());
                    int validTime = minute * 60;
                    AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "验证码已发送，请注意查收短信，有效期为" + minute + "分钟");
                    countDownTimer = new FastRegCountDownTimer(validTime * 1000, 1000L, getVerifyCodeButton, regUsernameEdit);
                    countDownTimer.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loaderView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                loaderView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Collects phone, code and invite code from the fast-register tab, plus device identifiers,
     * channel and city ids, into the register request.
     */
    private RequestParams buildRegisterParams() {
        String phone = regUsernameEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        String inviteCode = inviteCodeEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("thirdPartyId", thirdPartyId);
        params.put("thirdPartyType", thirdPartyType);
        params.put("cellphone", phone);
        params.put("verifyCode", verifyCode);
        params.put("recommendCode", inviteCode);
        params.put("deviceId", AndroidUtil.getDeviceId(this));
        params.put("mac", AndroidUtil.getMacAddress(this));
        //UMENG_CHANNEL 渠道配置ID
        params.put("channelId", "" + ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City selectCity = AndroidUtil.getSelectedCity(this);
        City gpsCity = AndroidUtil.getGpsCity(this);
        // The selected city is dereferenced directly. The GPS city is optional and sent only when
        // known.
        params.put("cityId", "" + selectCity.getCityId());
        if (gpsCity != null) {
            params.put("gpsCityId", "" + gpsCity.getCityId());
        }
        return params;
    }

    /**
     * Sends the bind tab's username and password with the third-party identity. Device, channel
     * and city fields are built the same way as in registration.
     */
    private RequestParams buildBindParams() {
        String name = bindUsernameEdit.getText().toString().trim();
        String password = bindPasswordEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("customerName", name);
        params.put("password", password);
        params.put("thirdPartyId", thirdPartyId);
        params.put("thirdPartyType", thirdPartyType);
        params.put("deviceId", AndroidUtil.getDeviceId(this));
        params.put("mac", AndroidUtil.getMacAddress(this));
        //UMENG_CHANNEL 渠道配置ID
        params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City selectCity = AndroidUtil.getSelectedCity(this);
        City gpsCity = AndroidUtil.getGpsCity(this);
        params.put("cityId", "" + selectCity.getCityId());
        if (gpsCity != null) {
            params.put("gpsCityId", "" + gpsCity.getCityId());
        }
        return params;
    }

    /**
     * 校验绑定信息
     */
    private boolean validateBindInput() {
        String name = bindUsernameEdit.getText().toString().trim();
        String password = bindPasswordEdit.getText().toString().trim();
        boolean isError = false;
        if (StringUtils.isEmpty(name)) {
            AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "用户名不能为空哦!");
            isError = true;
        } else if (StringUtils.isEmpty(password)) {
            AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "密码不能为空哦!");
            isError = true;
        }
        return isError;
    }

    /**
     * 校验注册信息
     */
    private boolean validateRegisterInput() {
        String phone = regUsernameEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        boolean isError = false;
        if (StringUtils.isEmpty(phone)) {
            AndroidUtil.displayToast(this, "请输入电话号码");
            isError = true;
        } else if (!StringUtil.isPhone(phone)) {
            AndroidUtil.displayToast(this, "请输入正确的电话格式");
            isError = true;
        } else if (StringUtils.isEmpty(verifyCode)) {
            AndroidUtil.displayToast(this, "你还没有发送验证码(或验证码已过期)");
            isError = true;
        }
        return isError;
    }

    /**
     * 发送验证码点击事件
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loaderView.isShown()) {
                AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "正在发送验证码...");
                return;
            }
            String phoneNumber = regUsernameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(phoneNumber)) {
                AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "请输入电话号码");
            } else if (!StringUtil.isPhone(phoneNumber)) {
                AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "请输入正确的电话格式");
            } else {
                sendVerifyCode(phoneNumber);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The two tab buttons flip their selected pair before updateTabState reads the new state.
        // The two action buttons start their requests.
        switch (v.getId()) {
            case R.id.btn_fast_register:
                fastRegisterButton.setSelected(true);
                bindButton.setSelected(false);
                updateTabState();
                break;
            case R.id.btn_bind:
                bindButton.setSelected(true);
                fastRegisterButton.setSelected(false);
                updateTabState();
                break;
            case R.id.btn_bind_login:
                bindThirdPartyAccount();
                break;
            case R.id.btn_reg_login:
                registerThirdParty();
                break;
        }
    }

    /**
     * Runs only when validateBindInput reports no error.
     */
    private void bindThirdPartyAccount() {
        final boolean isError = validateBindInput();
        if (!isError) {
            String url = ((LabawcsApp) getApplication()).getHttpUrl(true,
                    "1/customers/bindCustomer");
            loaderView.setVisibility(View.VISIBLE);
            RequestParams params = buildBindParams();
            // The phone stored with the local user comes from the fast-register phone field, not
            // from the bind inputs.
            final String cellphone = regUsernameEdit.getText().toString().trim();
            HttpUtil.postWithHeaders(url, params, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
                @Override
                public void onSuccessHandledException(String response) {
                    loaderView.setVisibility(View.GONE);
                    // The response body is parsed as a JSON object holding customerId,
                    // customerName, customerImage and token.
                    JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                    AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "绑定成功!");
                    long customerId = AndroidUtil.jsonElementToLong(obj.get("customerId"));
                    String customerName = AndroidUtil.jsonElementToString(obj.get("customerName"));
                    String customerImage = AndroidUtil.jsonElementToString(obj.get("customerImage"));
                    String token = AndroidUtil.jsonElementToString(obj.get("token"));
                    // Writes only the id and token. Unlike saveLoginInfo, it sets no refresh flag.
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(ActivityAfterThirdPartLogin.this).edit();
                    editor.putLong("customerId", customerId);
                    editor.putString("customerToken", token);
                    editor.commit();
                    AndroidUtil.createUser(customerId, customerName, customerImage, cellphone, ActivityAfterThirdPartLogin.this);
                    Intent intent = new Intent(ActivityAfterThirdPartLogin.this, HomeActivity.class);
                    // The flag is written before startActivity so HomeActivity can read it when it
                    // starts.
                    SharedPrefsUtils.setBooleanPreference(ActivityAfterThirdPartLogin.this,
                            LabaConstants.centerViewInHomePageKey, true);
                    startActivity(intent);
                } 
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                	super.onFailure(statusCode, headers, responseBody, error);
                	loaderView.setVisibility(View.GONE);
                }
            }, true);

        }
    }

    private void registerThirdParty() {
        boolean isError = validateRegisterInput();
        if (!isError) {
            // The progress label is looked up inside loaderView, so it must be a child of the
            // overlay.
            TextView text = (TextView) (loaderView.findViewById(R.id.progressBarText));
            text.setText("正在发送...");
            loaderView.setVisibility(View.VISIBLE);
            String url = ((LabawcsApp) getApplication()).getHttpUrl(true,
                    "1/customers/registerForThirdParty");
            RequestParams params = buildRegisterParams();
            final String cellphone = regUsernameEdit.getText().toString().trim();
            HttpUtil.postWithHeaders(url, params, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
                @Override
                public void onSuccessHandledException(String response) {
                    // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand
                    // to restore the code button and phone field at once.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                    loaderView.setVisibility(View.GONE);
                    JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                    // Saved before leaving the screen, so both HomeActivity and the dialog run
                    // with the new login already stored.
                    saveLoginInfo(obj, cellphone);
                    AndroidUtil.displayToast(ActivityAfterThirdPartLogin.this, "注册成功!");
                    long taskId = AndroidUtil.jsonElementToLong(obj.get("taskId"));
                    // A taskId of 0 goes straight to the home screen. Any other value shows
                    // AfterRegisterDialog, built from the full response.
                    if (taskId == 0L) {
                        Intent intent = new Intent(ActivityAfterThirdPartLogin.this, HomeActivity.class);
                        SharedPrefsUtils.setBooleanPreference(ActivityAfterThirdPartLogin.this,
                                LabaConstants.centerViewInHomePageKey, true);
                        startActivity(intent);
                    } else {
                        AfterRegisterDialog dialog = new AfterRegisterDialog(ActivityAfterThirdPartLogin.this, obj);
                        dialog.show();
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                	super.onFailure(statusCode, headers, responseBody, error);
                	loaderView.setVisibility(View.GONE);
                }
            }, true);
        }
    }

    /**
     * 更新两个按钮状态，显示不同的布局
     */
    private void updateTabState() {
        Drawable drawable = getResources().getDrawable(R.drawable.thirdpart_line);
        int color = getResources().getColor(R.color.reg_thirdpart_btn_selected);
        int width = drawable.getIntrinsicWidth();
        // setCompoundDrawables uses the drawable's existing bounds, so these bounds are needed. A
        // height of 1 makes it a thin line as wide as the image.
        drawable.setBounds(0, 0, width, 1);
        // 切换到快速注册状态
        if (fastRegisterButton.isSelected()) {
            bindButton.setCompoundDrawables(null, null, null, drawable);
            fastRegisterButton.setCompoundDrawables(null, null, null, null);
            fastRegisterButton.setTextColor(color);
            bindButton.setTextColor(Color.BLACK);
            // The layouts are swapped only when the target layout is hidden, so clicking an
            // already active tab changes nothing.
            if (fastRegisterLayout.getVisibility() == View.GONE) {
                fastRegisterLayout.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.GONE);
            }
        } else {
            /** 切换到绑定状态 */
            if (bindLayout.getVisibility() == View.GONE) {
                bindButton.setCompoundDrawables(null, null, null, null);
                fastRegisterButton.setCompoundDrawables(null, null, null, drawable);
                fastRegisterButton.setTextColor(Color.BLACK);
                bindButton.setTextColor(color);
                fastRegisterLayout.setVisibility(View.GONE);
                bindLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
