/*
 * Signs a user in with a cellphone number, an SMS verification code and a password, then picks the
 * enterprise the session belongs to. The get-verify button checks the number and requests a code;
 * the reply's token is kept in a field, a 60-second countdown starts and the number field is
 * locked. The check button fetches the enterprises for the number and password and shows them in a
 * picker. Picking one saves it and logs in, sending the saved token and enterprise id. On success
 * the user is stored and the lite main screen replaces this one.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.entity.Company;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.LiteService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.DialogItemAdapter;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LiteCellPhoneCodeActivity extends BaseWebViewActivity implements View.OnClickListener {
    @BindView(R.id.et_mobile)
    public CleanEditText etMobile;
    @BindView(R.id.btn_get_verify)
    public Button btnGetVerify;
    @BindView(R.id.et_verifycode)
    public CleanEditText etVerifycode;
    @BindView(R.id.btn_check)
    public Button btnCheck;
    @BindView(R.id.layout_check)
    public LinearLayout layoutCheck;
    @BindView(R.id.btn_modify)
    public Button btnModify;
    @BindView(R.id.textView_hint)
    public TextView hintTextView;
    @BindView(R.id.et_password)
    public CleanEditText etPassword;

    /**
     * Progress dialog for the code request, kept in a field so the request callbacks and login
     * failure can close it through closePrgDlg.
     */
    private ProgressDialog dialog;
    private FindPswCountDownTimer timer;
    /**
     * Countdown length in milliseconds (60 s), ticked every 1000 ms, so the timer runs 60 ticks.
     */
    private static final int COUNTDOWN_TIME = 60000;
    /**
     * Token from the code request's reply, sent back with login; it stays empty if no code was
     * requested in this screen.
     */
    private String token = "";

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        setContentView(R.layout.activity_lite_code_login);
        ButterKnife.bind(this);
        // Registration must be paired with the unregister in onDestroy, or the bus keeps
        // delivering to a destroyed activity.
        EventBus.getDefault().register(this);

        setListener();
    }

    /**
     * EventBus calls this on the main thread, picking it by name. Messages must be "text|type"
     * with at least one '|'; only type "2" is shown. Example: "Code sent|2" sets the hint to "Code
     * sent", while "Done|1" is ignored.
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        String msg = messageEvent.getMsg();
        messageEvent.getDuration();
        // split takes a regex, so the bar is escaped; a bare '|' would be an empty alternation.
        String[] msgInfo = msg.split("\\|");
        if (msgInfo[1].equals("2")) {
            hintTextView.setText(msgInfo[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setListener() {
        btnGetVerify.setOnClickListener(this);
        btnModify.setOnClickListener(this);
        btnCheck.setOnClickListener(this);

        // Both fields share one watcher, so an edit in either re-evaluates the check button.
        etMobile.addTextChangedListener(watcher);
        etVerifycode.addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableLoginBtn();
        }
    };

    /**
     * Enables the check button only when both fields are non-empty. Lengths are untrimmed, so a
     * single space counts; the password is not checked.
     */
    private void enableLoginBtn() {
        int mobileLength = etMobile.getText().length();
        int codeLength = etVerifycode.getText().length();

        boolean enable = (codeLength != 0 && mobileLength != 0);
        btnCheck.setEnabled(enable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify:
                String mobile = etMobile.getText().toString().trim();
                // checkMobileValid writes its own hint on failure, so nothing else happens here
                // when it returns false.
                if (checkMobileValid(mobile)) sendVerificationCode(mobile);
                break;

            case R.id.btn_check:
                mobile = etMobile.getText().toString().trim();
                String checkCode = etVerifycode.getText().toString().trim();
                // getCompanyInfo reads and validates the fields again itself.
                if (checkMobileValid(mobile)) getCompanyInfo();
                break;
        }
    }

    /**
     * Rejects an empty number with a hint. The phone-format check runs only in the China edition;
     * other editions accept any non-empty text.
     */
    private boolean checkMobileValid(String userPhone) {
        if ("".equals(userPhone)) {
            hintTextView.setText(getResources().getString(R.string.reg_input_mobile));
            return false;
        }

        if (SystemService.getInstance().isChinaEdition()) {
            if (!StringUtil.isPhone(userPhone)) {
                hintTextView.setText(getResources().getString(R.string.reg_input_mobile1));
                return false;
            }
        }

        return true;
    }

    private void sendVerificationCode(String userPhone) {
        // Indeterminate dialog with an empty title; the callbacks below close it.
        dialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.send_checkcode),
                true);

        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", userPhone);
        // Same channelId value that buildLoginParams sends.
        params.put("channelId", 5);
        UserService userService = UserService.getInstance();
        userService.sendCodeV2(params).subscribe(new WcsSubscriber(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                closePrgDlg();
                // Re-enabled so the user can retry after a failed send.
                btnGetVerify.setEnabled(true);
            }

            @Override
            public void success(JsonObject obj) {
                closePrgDlg();
                btnGetVerify.setEnabled(false);

                // Stored for buildLoginParams, which sends it back with the code.
                token = JsonUtil.jsonElementToString(obj.get("token"));
                String desc = JsonUtil.jsonElementToString(obj.get("message"));
                hintTextView.setText(desc);

                // The timer gets the button and number field along with 60000 ms total and a 1000
                // ms tick.
                timer = new FindPswCountDownTimer(LiteCellPhoneCodeActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, etMobile);
                timer.start();
                // Locks the number so the phone login sends matches the one the code went to;
                // buildLoginParams reads it from this field.
                etMobile.setEnabled(false);
            }
        });
    }

    private void closePrgDlg() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Empty number or code shows a toast and stops. The password may be empty and is still sent.
     */
    private void getCompanyInfo() {
        final String userPhone = etMobile.getText().toString().trim();
        final String checkCode = etVerifycode.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        if (StringUtils.isEmpty(userPhone)) {
            Toast.makeText(LiteCellPhoneCodeActivity.this,
                    getResources().getString(R.string.login_tip_input_username),
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(checkCode)) {
            Toast.makeText(LiteCellPhoneCodeActivity.this,
                    getResources().getString(R.string.reg_input_verifycode),
                    Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> params = new HashMap<>();
            // The phone number goes under the key customerName.
            params.put("customerName", userPhone);
            params.put("password", password);
            LiteService liteService = LiteService.getInstance();
            // The request runs on the IO scheduler and results arrive on the main thread, so the
            // toasts and the picker touch views from the UI thread.
            liteService.getEnterpriseInfo(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Toast.makeText(LiteCellPhoneCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .subscribe(new WcsSubscriber(this) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void success(JsonObject jsonObject) {
                            super.success(jsonObject);
                            // The enterprises array goes straight to the picker; each row's index
                            // matches its index in this array.
                            JsonArray companys = JsonUtil.jsonElementToArray(jsonObject.get("enterprises"));
                            showCompanySelectDialog(companys);
                        }
                    });
        }
    }

    /**
     * Lists the enterprises through DialogItemAdapter; the tapped row's index picks the matching
     * JSON object.
     */
    private void showCompanySelectDialog(final JsonArray companys) {
        final DialogItemAdapter adapter = new DialogItemAdapter(this, companys);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // setPadding takes raw pixels, so the 30 px top gap varies with screen density;
        // setTextSize(20) is in sp.
        titleView.setPadding(0, 30, 0, 0);
        titleView.setText(getResources().getString(R.string.lite_select_company));
        titleView.setTextSize(20);
        titleView.setTextColor(getResources().getColor(R.color.black));
        builder.setCustomTitle(titleView);

        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JsonObject company = JsonUtils.jsonElementToJsonObject(companys.get(which));

                String name = JsonUtil.jsonElementToString(company.get("name"));
                String backgroundColor = JsonUtil.jsonElementToString(company.get("backgroundColor"));
                String titleColor = JsonUtil.jsonElementToString(company.get("titleColor"));
                String buttoncolor = JsonUtil.jsonElementToString(company.get("buttonColor"));
                String themeColor = JsonUtil.jsonElementToString(company.get("themeColor"));
                String backgroundIcon = JsonUtil.jsonElementToString(company.get("backgroundIcon"));
                String icon = JsonUtil.jsonElementToString(company.get("icon"));
                long enterpriseId = JsonUtil.jsonElementToLong(company.get("id"));

                // An id of 0 means no usable enterprise: the tap does nothing and the picker stays
                // open.
                if (enterpriseId != 0) {
                    Company com = new Company();
                    com.setId(enterpriseId);
                    com.setName(name);
                    com.setIcon(icon);
                    com.setBackgroundColor(backgroundColor);
                    com.setTitleColor(titleColor);
                    com.setButtonColor(buttoncolor);
                    com.setThemeColor(themeColor);
                    com.setBackgroundIcon(backgroundIcon);

                    LiteService liteService = LiteService.getInstance();
                    // Login runs only after the save succeeds, because buildLoginParams reads the
                    // enterprise back through LiteService.getCompany.
                    if (liteService.saveCompany(com)) {
                        login();
                        // dialog here is the picker passed to this listener, which shadows the
                        // progress-dialog field.
                        dialog.dismiss();
                    }
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void login() {
        Map<String, Object> params = buildLoginParams();
        LiteService liteService = LiteService.getInstance();
        // A failure closes the progress dialog; a success goes to handleLoginSuc, which finishes
        // this screen.
        liteService.loginByCode(params).subscribe(new WcsSubscriber(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject object) {
                handleLoginSuc(object);
            }
        });
    }

    /**
     * Reads the number, code and password from the fields at call time and adds the stored token.
     * loginType is 1 and channelId matches the code request.
     */
    private Map<String, Object> buildLoginParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", etMobile.getText().toString().trim());
        params.put("loginType", 1);
        params.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        params.put("channelId", 5);
        params.put("password", etPassword.getText().toString().trim());
        params.put("token", token);
        params.put("verifyCode", etVerifycode.getText().toString().trim());

        City selectCity = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        // The selected city must be non-null here; the GPS city is optional and only sent when
        // known. Both ids go as strings.
        params.put("cityId", selectCity.getCityId() + "");
        if (gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId() + "");
        }

        Company company = LiteService.getInstance().getCompany();
        if (company != null) {
            // enterpriseId is omitted when no company has been saved.
            params.put("enterpriseId", company.getId());
        }

        return params;
    }

    /**
     * This local token is the login reply's token and shadows the verification token field. The
     * user is stored before LiteMainActivity starts, and finish() keeps back navigation from
     * returning here.
     */
    private void handleLoginSuc(JsonObject object) {
        long customerId = JsonUtil.jsonElementToLong(object.get("customerId"));
        String customerName = JsonUtil.jsonElementToString(object.get("customerName"));
        String customerImage = JsonUtil.jsonElementToString(object.get("customerImage"));
        String token = JsonUtil.jsonElementToString(object.get("token"));
        String cellphone = JsonUtil.jsonElementToString(object.get("cellphone"));

        UserV2 user = new UserV2();
        user.setUserId(customerId);
        user.setUserName(customerName);
        user.setUserImagePath(customerImage);
        user.setUserNumberPhone(cellphone);
        user.setToken(token);

        UserService userService = UserService.getInstance();
        userService.saveUser(user);
        Toast.makeText(LiteCellPhoneCodeActivity.this,
                getResources().getString(R.string.login_suc),
                Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(LiteCellPhoneCodeActivity.this, LiteMainActivity.class);
        startActivity(intent);
        finish();
    }
}
