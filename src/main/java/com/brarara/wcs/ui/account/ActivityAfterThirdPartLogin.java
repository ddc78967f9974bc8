/*
 * Lets a user who arrived from a third-party sign-in attach that identity to an existing account,
 * using either a phone number or a user name plus a password, and then logs them in.
 * onCreateHandledException reads the third-party id and type from the intent, relabels the shared
 * login layout and wires the listeners. setListener also starts the country fetch that fills the
 * dial code and flag. The loginType field (1 phone, 2 user name) is state read by enableBtn,
 * refreshTxt, bindAccountValidate and bindCustomerParams, so a tab click changes which fields are
 * checked and sent. After a successful bind, the returned user is saved locally and MainActivity
 * opens with CLEAR_TOP.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

@WcsActivityAnnotation(isPrivate = true)
public class ActivityAfterThirdPartLogin extends BaseWebViewActivity implements View.OnClickListener {
    @BindView(R.id.textView_phone_login)
    public TextView phoneTextView;
    @BindView(R.id.textView_username_login)
    public TextView usernameTextView;
    @BindView(R.id.textView_phone_line)
    public TextView textViewPhoneLine;
    @BindView(R.id.textView_username_line)
    public TextView textViewUsernameLine;
    @BindView(R.id.layout_phone)
    public LinearLayout layoutPhone;
    @BindView(R.id.layout_username)
    public LinearLayout layoutUsername;
    @BindView(R.id.layout_bottom)
    public LinearLayout layoutBottom;
    @BindView(R.id.layout_question)
    public RelativeLayout layoutQuestion;

    @BindView(R.id.imageView_flag)
    public ImageView flagImageView;
    @BindView(R.id.textView_code)
    public TextView codeTextView;
    @BindView(R.id.editText_phone)
    public CleanEditText editTextPhone;
    @BindView(R.id.editText_phone_password)
    public CleanEditText editTextPhonePassword;
    @BindView(R.id.editText_username)
    public CleanEditText editTextUsername;
    @BindView(R.id.editText_username_password)
    public CleanEditText editTextUsernamePassword;
    @BindView(R.id.textView_hint)
    public TextView textViewHint;

    @BindView(R.id.loginBtn)
    public Button btnBindAndLogin;
    @BindView(R.id.layout_countrycode)
    public LinearLayout layoutCode;

    /**
     * Starts at 1, so until a tab label is clicked the phone fields are the ones that gate the
     * button, are validated and are sent.
     */
    public int loginType=1; //1:cellphone  2:username
    /**
     * customerName and password are written by bindAccountValidate from the trimmed text of the
     * active tab's fields, just before bindCustomerParams reads them into the request.
     */
    public String customerName="";
    public String password="";

    /**
     * Numeric dial code last set by the country fetch or by the picker result; bindCustomerParams
     * declares a local of the same name and parses the label text instead.
     */
    public int countryCode;

    private ProgressDialog dialog;
    private String thirdPartyId;
    /**
     * Stays -1 when the intent carries no "thirdPartyType" extra, and that value is sent unchanged
     * in the bind request.
     */
    private int thirdPartyType = -1;

    /**
     * One watcher is shared by all four input fields, so an edit in any of them re-evaluates the
     * button for the current tab only.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableBtn();
        }
    };

    @Override
    public void onCreateHandledException(Bundle bundle) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_login_new);
        ButterKnife.bind(this);
        thirdPartyId = this.getIntent().getStringExtra("thirdPartyId");
        thirdPartyType = getIntegerExtra("thirdPartyType", -1);
        // The bottom and question areas of the shared login layout are hidden because this screen
        // only binds.
        layoutBottom.setVisibility(View.GONE);
        layoutQuestion.setVisibility(View.GONE);
        phoneTextView.setText(getResources().getString(R.string.userinfo_cellphone));
        usernameTextView.setText(getResources().getString(R.string.userinfo_username));
        btnBindAndLogin.setText(getResources().getString(R.string.thirdpart_bindAndlogin));
        setListener();
    }

    private void setListener() {
        btnBindAndLogin.setOnClickListener(this);
        phoneTextView.setOnClickListener(this);
        usernameTextView.setOnClickListener(this);
        editTextPhone.addTextChangedListener(textWatcher);
        editTextPhonePassword.addTextChangedListener(textWatcher);
        editTextUsername.addTextChangedListener(textWatcher);
        editTextUsernamePassword.addTextChangedListener(textWatcher);

        // The dial code fetch is started here, so it runs once during creation, after the views
        // are bound.
        initData();
        layoutCode.setOnClickListener(v -> openCountrySelect(v));
    }

    private void initData() {
        // On success, reads the defaultCountry object from the response, shows its code with a
        // plus sign (code 44 shows "+44") and loads its icon URL into the flag view.
        AdminService.getInstance().getCountries()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject json) {
                        JsonObject default_country = JsonUtil.jsonElementToJsonObject(json.get("defaultCountry"));
                        countryCode = JsonUtil.jsonElementToInteger(default_country.get("code"));
                        codeTextView.setText("+" + countryCode);
                        String iconUrl = JsonUtil.jsonElementToString(default_country.get("icon"));
                        ImageLoader.getInstance().displayImage(iconUrl, flagImageView);
                    }
                });
    }

    private void openCountrySelect(View view) {
        Intent intent = new Intent(this, CountrySelectActivity.class);
        // Request code 2 is the one onActivityResult checks, together with result code 1.
        startActivityForResult(intent, 2);
    }

    /**
     * Uses raw lengths, so a field with only spaces counts as filled here, while refreshTxt trims
     * before checking.
     */
    private void enableBtn() {
        if (loginType == 1) {
            btnBindAndLogin.setEnabled(!(editTextPhone.getText().length() == 0 || editTextPhonePassword.getText().length() == 0));
        } else {
            btnBindAndLogin.setEnabled(!(editTextUsername.getText().length() == 0 || editTextUsernamePassword.getText().length() == 0));
        }
    }

    @Override
    public void onClick(View v) {
        // The two tab labels switch loginType and redraw the tabs; the login button starts the
        // bind; any other id that reaches this listener does nothing.
        switch (v.getId()) {
            case R.id.textView_phone_login:
                loginType = 1;
                refreshTxt();
                break;
            case R.id.textView_username_login:
                loginType = 2;
                refreshTxt();
                break;
            case R.id.loginBtn:
                bindAndLogin();
                break;
        }
    }

    private void bindAndLogin() {
        // bindAccountValidate returns true when it rejects the input, so a true result stops here
        // before any dialog is shown or request sent.
        if (bindAccountValidate()) return;

        // The indeterminate dialog is kept in a field so that every callback path can dismiss it
        // through closePrgDlg.
        dialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.msg_toast_bind), true);
        Map<String, Object> params = bindCustomerParams();
        UserService.getInstance().bindCustomerV2(params)
                .subscribe(new WcsSubscriber(this){
                    // onError, onNext and success each call closePrgDlg; because it checks
                    // isShowing, the repeated calls dismiss the dialog once.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closePrgDlg();
                    }

                    @Override
                    public void onNext(Response response) {
                        super.onNext(response);
                        closePrgDlg();
                    }

                    @Override
                    public void success(JsonObject json) {
                        // The keyboard is closed, a success toast is shown, the returned user is
                        // stored, and then MainActivity is opened; the user must be saved before
                        // the switch.
                        closePrgDlg();
                        ActivityUtility.closeSoftInput(ActivityAfterThirdPartLogin.this, editTextPhonePassword);
                        Toast.makeText(ActivityAfterThirdPartLogin.this, getResources().getString(R.string.msg_toast_bind_success), Toast.LENGTH_SHORT).show();

                        //save user info to local.
                        saveUserInfoToLocal(json);
                        //switch to main activity.
                        Intent intent = new Intent(ActivityAfterThirdPartLogin.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityUtility.switchTo(ActivityAfterThirdPartLogin.this, intent);
                    }
                });
    }

    private Map<String, Object> bindCustomerParams() {
        // The code sent comes from the label text with every "+" removed ("+44" becomes "44"), not
        // from the countryCode field, and it is sent as a String.
        String countryCode = codeTextView.getText().toString().replace("+","");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("customerName", this.customerName);
        paramMap.put("password", password);
        paramMap.put("thirdPartyId", this.thirdPartyId);
        paramMap.put("thirdPartyType", this.thirdPartyType);
        paramMap.put("loginType", loginType);
        paramMap.put("countryCode", countryCode);

        String deviceId = DeviceInfoUtil.getDeviceId(this.mWcsApplication);
        paramMap.put("deviceId",deviceId);
        String mac = DeviceInfoUtil.getMacAddress(this);
        paramMap.put("mac", mac);
        String channelId = ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL");
        paramMap.put("channelId",channelId);

        // selectedCity is used without a null check, so a selected city must exist before binding;
        // gpsCityId is added only when a GPS city is known.
        City selectedCity = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();

        paramMap.put("cityId", selectedCity.getCityId());
        if(gpsCity != null)
            paramMap.put("gpsCityId",gpsCity.getCityId());

        // putDeviceInfo adds its entries to the same map after the fields above.
        DeviceInfoUtil.putDeviceInfo(this, paramMap);

        return paramMap;
    }

    private void saveUserInfoToLocal(JsonObject jsonObject) {
        // Reads the bind response's customerId, customerName, customerImage, token, cellphone and
        // countryCode keys into a UserV2, which is then persisted through UserService.saveUser.
        long customerId = JsonUtil.jsonElementToLong(jsonObject.get("customerId"));
        String customerName = JsonUtil.jsonElementToString(jsonObject.get("customerName"));
        String customerImage = JsonUtil.jsonElementToString(jsonObject.get("customerImage"));
        String token = JsonUtil.jsonElementToString(jsonObject.get("token"));
        String cellPhone = JsonUtil.jsonElementToString(jsonObject.get("cellphone"));
        int countryCode = JsonUtil.jsonElementToInteger(jsonObject.get("countryCode"));

        UserV2 user = new UserV2();
        user.setUserId(customerId);
        user.setUserName(customerName);
        user.setUserImagePath(customerImage);
        user.setUserNumberPhone(cellPhone);
        user.setCountryCode(countryCode);
        user.setToken(token);
        UserService.getInstance().saveUser(user);
    }

    /**
     * Returns true when the input is rejected. The active tab's values are copied into the fields
     * even when validation fails. Only the password is checked: "abc12 " trims to "abc12", whose
     * length 5 is below 6, so the hint text is set and true is returned. The account name is not
     * checked.
     */
    private boolean bindAccountValidate() {
        if (loginType == 1) {
            this.customerName= editTextPhone.getText().toString().trim();
            this.password=editTextPhonePassword.getText().toString().trim();
        } else {
            this.customerName= editTextUsername.getText().toString().trim();
            this.password= editTextUsernamePassword.getText().toString().trim();
        }
        if (password.trim().length()<6) {
            textViewHint.setText(getResources().getString(R.string.msg_toast_pwd));
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no dialog has been created yet or it is already dismissed.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code 2 with result code 1; other results are ignored.
        // data must then carry a "countryCode" extra that parses as an int, or parseInt throws.
        if (resultCode == 1 && requestCode == 2) {
            String code = data.getStringExtra("countryCode");
            String iconURL = data.getStringExtra("imageUrl");
            countryCode = Integer.parseInt(code);
            // Here the label is written as "+ " plus the code, with a space after the plus sign.
            codeTextView.setText("+ " + countryCode);
            ImageLoader.getInstance().displayImage(iconURL, flagImageView);
        }
    }

    /**
     * Highlights the chosen tab in the theme's actionbar_color and shows only its fields. It also
     * sets the button state for the shown fields, where whitespace-only input counts as empty.
     */
    public void refreshTxt() {
        // Resolves the theme's actionbar_color attribute; typedValue.data is used directly as the
        // color for the selected tab label.
        int actionbarColor = 0;
        Resources.Theme theme = this.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
        actionbarColor = typedValue.data;
        if (loginType == 1) {
            usernameTextView.setTextColor(getResources().getColor(R.color.black1));
            textViewUsernameLine.setVisibility(View.INVISIBLE);
            phoneTextView.setTextColor(actionbarColor);
            textViewPhoneLine.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutUsername.setVisibility(View.GONE);
            btnBindAndLogin.setEnabled(!(editTextPhone.getText().toString().trim().length() == 0 || editTextPhonePassword.getText().toString().trim().length() == 0));
        } else {
            usernameTextView.setTextColor(actionbarColor);
            textViewUsernameLine.setVisibility(View.VISIBLE);
            phoneTextView.setTextColor(getResources().getColor(R.color.black1));
            textViewPhoneLine.setVisibility(View.INVISIBLE);
            layoutPhone.setVisibility(View.GONE);
            layoutUsername.setVisibility(View.VISIBLE);
            btnBindAndLogin.setEnabled(!(editTextUsername.getText().toString().trim().length() == 0 || editTextUsernamePassword.getText().toString().trim().length() == 0));
        }
    }
}
