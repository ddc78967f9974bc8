/*
 * Runs a two-stage phone sign-up screen. First the number and a texted code are checked with the
 * server, then a password form registers the account, either plainly or tied to a third-party
 * login passed in through the intent. The verify button leads through checkMobileValid, an
 * optional picture-code dialog and sendVerificationCode; the next button leads through
 * checkVerifyCode and, when an invite code is typed, checkInviteCode, before the password layout
 * replaces the first one. The token field is shared across these steps: each server reply replaces
 * it and the next request sends it back, so the calls must run in this order. Edition checks on
 * SystemService choose the agreement box, flag, country code and texts, and an EventBus
 * subscription lets other code post hint messages to this screen.
 */
package com.brarara.wcs.ui.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.StringUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.AfterRegisterDialog;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.ui.widget.Dialog.CustomPicDialog;
import com.brarara.wcs.ui.widget.ShuoMClickableSpan;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import static com.brarara.common.JsonUtil.jsonElementToInteger;
import static com.brarara.common.JsonUtil.jsonElementToJsonObject;
import static com.brarara.common.JsonUtil.jsonElementToLong;
import static com.brarara.common.JsonUtil.jsonElementToString;
import static com.brarara.common.StringUtil.isPhone;
import static com.brarara.wcs.util.system.ActivityUtility.switchTo;

/**
 * Keeps the screen state between asynchronous server replies; each WcsSubscriber callback writes
 * back into the fields below, so the order in which replies arrive decides what reg and fastReg
 * finally send.
 */
public class RegisterActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * View fields filled by ButterKnife.bind in onCreateHandledException; they are null before
     * that call, so no code may touch them earlier.
     */
    @BindView(R.id.textView_hint)
    public TextView hintTextView;
    @BindView(R.id.textView_hint_pwd)
    public TextView pwdHintTextView;
    @BindView(R.id.et_mobile)
    public CleanEditText mobileEdit;
    @BindView(R.id.et_invite_code)
    public CleanEditText inviteCodeEdit;
    @BindView(R.id.et_verifycode)
    public CleanEditText verifyCodeEdit;
    @BindView(R.id.et_pwd)
    public CleanEditText pwdEditText;
    @BindView(R.id.cb_reg_agree)
    public CheckBox cbRegAgree;
    @BindView(R.id.button_get_verify)
    public Button verifyButton;
    @BindView(R.id.btn_next)
    public Button nextButton;
    @BindView(R.id.btn_reg)
    public Button regButton;
    @BindView(R.id.layout_next)
    public LinearLayout nextLayout;
    @BindView(R.id.layout_pwd)
    public LinearLayout pwdLayout;
    @BindView(R.id.imageView_flag)
    public ImageView flagImageView;
    @BindView(R.id.toggleBtn_psw)
    public ToggleButton pwdToggleBtn;
    @BindView(R.id.tv_agreement_click)
    public TextView tvAgreementClick;
    @BindView(R.id.tv_agreement_and)
    public TextView tvAgreementAnd;
    @BindView(R.id.tv_policy_click)
    public TextView tvPolicyClick;
    @BindView(R.id.imageView_piccode)
    public ImageView imageView;
    @BindView(R.id.layout_countrycode)
    public LinearLayout codeLayout;
    @BindView(R.id.textView_code1)
    public TextView codeTextView;
    @BindView(R.id.tv_bind_wcs)
    public TextView bindTextView;
    @BindView(R.id.checkBox_login)
    public CheckBox checkBoxLogin;
    @BindView(R.id.text1)
    public TextView text1;

    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000. sendVerificationCode passes the same
     * span to its timer as a long expression.
     */
    private static final int COUNTDOWN_TIME = 1000 * 60 * 2;
    /**
     * Created and started on each successful send-code reply, with a 120000 ms span and 1000 ms
     * ticks.
     */
    private FindPswCountDownTimer timer;
    /**
     * The single progress dialog slot: each request stores its new dialog here before sending, and
     * closePrgDlg dismisses whatever it holds at that moment.
     */
    private ProgressDialog dialog;
    /**
     * Phone number copied from mobileEdit only when the password layout is shown; reg, fastReg and
     * saveUserInfoToLocal use this copy, so edits to the field after that point are not sent.
     */
    private String mobile;
    /**
     * Set only after checkInviteCode succeeds; while null or empty the register requests leave it
     * out.
     */
    private String recommendCode;
    private String TAG = "RegisterActivity TAG  ";
    /**
     * Starts empty, is replaced by the send-code reply and then by the check-code reply; the
     * register calls send whichever value came last.
     */
    private String token = "";
    /**
     * Dialing code sent with each request; it stays 0 until initData's reply sets the server
     * default or the fixed Cambodia value, and the country picker can change it later.
     */
    public int countryCode;
    /**
     * Set true only in the success callback of checkVerifyCode.
     */
    public boolean codeVerified = false;
    /**
     * Mirrors the agreement box of the edition: cbRegAgree in China, checkBoxLogin elsewhere.
     */
    private boolean clickFlag;
    /**
     * -1 means no type was given; read from the intent only when isFromThirdPart is true.
     */
    private int thirdPartyType = -1;
    private String thirdPartyId;
    /**
     * Chooses fastReg over reg when the register button is tapped, and turns on the bind link and
     * welcome title.
     */
    private boolean isFromThirdPart = false;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_register_new);
        ButterKnife.bind(this);
        // setListener attaches to bound views, so it has to follow ButterKnife.bind.
        setListener();
        // Paired with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);

        // China shows cbRegAgree with two separate link views; other editions show checkBoxLogin
        // and the text1 line with inline links, with a per-edition box drawable for Cambodia and
        // Malaysia.
        if (SystemService.getInstance().isChinaEdition()) {
            cbRegAgree.setVisibility(View.VISIBLE);
            tvAgreementClick.setVisibility(View.VISIBLE);
            tvPolicyClick.setVisibility(View.VISIBLE);
            tvAgreementAnd.setVisibility(View.VISIBLE);
        } else {
            if (SystemService.getInstance().isCambodiaEdition()) {
                checkBoxLogin.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()) {
                checkBoxLogin.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            checkBoxLogin.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);
        }
        tvAgreementClick.getPaint().setAntiAlias(true);//抗锯齿
        // Underlines the link text; taps on both views are handled in onClick.
        tvAgreementClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreementClick.setOnClickListener(this);
        tvPolicyClick.getPaint().setAntiAlias(true);//抗锯齿
        tvPolicyClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPolicyClick.setOnClickListener(this);

        String agreementText = getResources().getString(R.string.msg_login2);
        String privacyText = getResources().getString(R.string.msg_login4);

        if (SystemService.getInstance().isCambodiaEdition()) {
            privacyText.replace("&#160", "&#017B1E");
            agreementText.replace("&#160", "&#017B1E");
        }
        // Each link string becomes a SpannableString covered from index 0 to its full length by
        // one ShuoMClickableSpan.
        SpannableString agreementSpannable = new SpannableString(agreementText);
        SpannableString privacySpannable = new SpannableString(privacyText);
        ClickableSpan agreementClickable = new ShuoMClickableSpan(agreementText, this, 1);
        ClickableSpan privacyClickable = new ShuoMClickableSpan(agreementText, this, 2);

        agreementSpannable.setSpan(agreementClickable, 0, agreementText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacySpannable.setSpan(privacyClickable, 0, privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // text1 reads msg_login1, the agreement link, msg_login3, the privacy link and a period;
        // LinkMovementMethod is what lets the spans receive taps.
        text1.setText(getResources().getString(R.string.msg_login1));
        text1.append(agreementSpannable);
        text1.append(getResources().getString(R.string.msg_login3));
        text1.append(privacySpannable);
        text1.append(".");
        text1.setMovementMethod(LinkMovementMethod.getInstance());

        // In non-China editions this box sets clickFlag and switches regButton on and off, with no
        // check on the password; enableRegBtn adds that check when the password changes.
        checkBoxLogin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clickFlag = isChecked;
                if (isChecked) {
                    regButton.setEnabled(true);
                } else {
                    regButton.setEnabled(false);
                }
            }
        });
        // Both loads run at once and write fields from their callbacks, so a request sent before
        // initData's reply carries countryCode 0.
        initHint();
        initData();
        // Cambodia keeps a fixed country code, so its country row gets no click listener.
        if (!SystemService.getInstance().isCambodiaEdition()) {
            codeLayout.setOnClickListener(view -> openCountrySelect(view));
        }

        // The extras decide the third-party path; without isFromThirdPart the type and id keep
        // their defaults.
        isFromThirdPart = getIntent().getBooleanExtra("isFromThirdPart", false);
        if (isFromThirdPart) {
            thirdPartyType = getIntent().getIntExtra("thirdPartyType", -1);
            thirdPartyId = getIntent().getStringExtra("thirdPartyId");


            String title = "";
            // Types 1 to 5, 7, 8 and 10 get the edition's welcome title; any other type, including
            // the -1 default, sets an empty title.
            switch (thirdPartyType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 10:
                    if (SystemService.getInstance().isChinaEdition()) {
                        title = getResources().getString(R.string.welcome);
                    }else if (SystemService.getInstance().isCambodiaEdition()) {
                        title = getResources().getString(R.string.welcome_km);
                    }
                    else
                        title = getResources().getString(R.string.welcome_en);
                    break;
            }
            setTitle(title);
        }

        // The bind link opens ActivityAfterThirdPartLogin from onClick; only its text differs by
        // edition.
        if (isFromThirdPart) {
            bindTextView.setVisibility(View.VISIBLE);
            if (SystemService.getInstance().isChinaEdition()) {
                bindTextView.setText(getResources().getString(R.string.reg_tv_bind_wcs));
            }else if (SystemService.getInstance().isCambodiaEdition()) {
                bindTextView.setText(getResources().getString(R.string.reg_tv_bind_smart));
            }
            else
                bindTextView.setText(getResources().getString(R.string.reg_tv_bind_gig));
        }
    }

    private void openCountrySelect(View view) {
        // Request code 2 is the one onActivityResult checks for.
        startActivityForResult(new Intent(this, CountrySelectActivity.class), 2);
    }

    /**
     * Fetches sample messages and uses only the invitationCodeMsg field, as the invite-code hint.
     */
    private void initHint() {
        AdminService.getInstance().getSampleMsgs()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject response) {
                        String invitationCodeHint = jsonElementToString(response.get("invitationCodeMsg"));
                        inviteCodeEdit.setHint(invitationCodeHint);
                    }
                });
    }

    /**
     * Sets countryCode and the flag once the countries reply arrives. Cambodia ignores the reply
     * and uses 855 with a bundled flag; elsewhere defaultCountry supplies code and icon URL, so a
     * code of 60 shows "+60".
     */
    private void initData() {
        AdminService.getInstance().getCountries()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject response) {
                        if (SystemService.getInstance().isCambodiaEdition()) {
                            countryCode = Integer.parseInt("855");
                            codeTextView.setText("+ " + countryCode);
                            flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
                        } else {
                            JsonObject object = jsonElementToJsonObject(response.get("defaultCountry"));
                            countryCode = jsonElementToInteger(object.get("code"));
                            codeTextView.setText("+" + countryCode);
                            ImageLoader.getInstance().displayImage(jsonElementToString(object.get("icon")), flagImageView);
                        }
                    }
                });
    }

    /**
     * Wires the click, text and check listeners on the bound views; the register button's listener
     * is regListener.
     */
    private void setListener() {
        bindTextView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Both fields share textWatcher, so a change to either reruns enableBtn.
        mobileEdit.addTextChangedListener(textWatcher);
        verifyCodeEdit.addTextChangedListener(textWatcher);
        pwdToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked means masked: PasswordTransformationMethod hides the characters,
                // HideReturnsTransformationMethod shows them as typed.
                if (isChecked)
                    pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                else
                    pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        // China's box enables the register button only when checked and the password is non-empty;
        // enableRegBtn repeats the check when the password changes.
        cbRegAgree.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clickFlag = isChecked;
                if (isChecked && pwdEditText.getText().length() != 0) {
                    regButton.setEnabled(true);
                } else {
                    regButton.setEnabled(false);
                }
            }
        });
        // pwdWatcher reruns enableRegBtn on each password edit.
        pwdEditText.addTextChangedListener(pwdWatcher);
        regButton.setOnClickListener(regListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // result of the country picker started from openCountrySelect
        if (resultCode == 1 && requestCode == 2) {
            if (SystemService.getInstance().isCambodiaEdition()) {
                // Cambodia ignores the picked country and restores the fixed code and flag.
                countryCode = Integer.parseInt("855");
                codeTextView.setText("+ " + countryCode);
                flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
            } else {
                countryCode = Integer.parseInt(intent.getStringExtra("countryCode"));
                codeTextView.setText("+ " + countryCode);
                ImageLoader.getInstance().displayImage(intent.getStringExtra("imageUrl"), flagImageView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the keyboard after the default back handling, using inviteCodeEdit for the
        // window.
        ActivityUtility.closeSoftInput(this, inviteCodeEdit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement_click:
                forwardLegalNoticesActivity();
                break;
            case R.id.button_get_verify:
                // This local shadows the mobile field, which is set only later when the password
                // step opens.
                String mobile = mobileEdit.getText().toString().trim();
                boolean flag = checkMobileValid(mobile);
                if (flag) {
                    // China needs a picture code first; other editions send an empty picCode,
                    // which sendVerificationCode leaves out of the request there.
                    if (SystemService.getInstance().isChinaEdition()) {
                        checkPicCode(mobile);
                    } else {
                        sendVerificationCode(mobile, "");
                    }
                }
                break;
            case R.id.btn_next:
                // btn_next is enabled only while both the number and the code are non-empty, as
                // enableBtn decides.
                String code = verifyCodeEdit.getText().toString().trim();
                checkVerifyCode(code);
                break;
            case R.id.tv_policy_click:
                forwardPrivatePolicyActivity();
                break;
            case R.id.tv_bind_wcs:
                // Hands the third-party id and type to the bind screen instead of registering a
                // new account.
                Params params = new Params();
                params.put("thirdPartyId", thirdPartyId);
                params.put("thirdPartyType", thirdPartyType);
                ActivityUtility.switchTo(this, ActivityAfterThirdPartLogin.class, params);
                break;
        }
    }

    /**
     * Opens the privacy page in WebActivity with isFromRegister set and a scale-in animation in
     * place of the default transition.
     */
    private void forwardPrivatePolicyActivity() {
        Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.msg_login4));
        intent.putExtra("url", "http://m.app-site.example/privacy/privacyTerms.html");
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        overridePendingTransition(R.anim.scale_zero2full, R.anim.scale_nothing);
    }

    /**
     * Same as forwardPrivatePolicyActivity, but with the agreement title and page.
     */
    private void forwardLegalNoticesActivity() {
        Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.reg_tip_agreement1));
        intent.putExtra("url", "https://app-site.example/legalNotices.html");
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        overridePendingTransition(R.anim.scale_zero2full, R.anim.scale_nothing);
    }

    /**
     * China requires a number isPhone accepts; other editions accept any non-empty trimmed text,
     * so "12" passes outside China. A failure writes the reason to hintTextView and returns false.
     */
    private boolean checkMobileValid(String mobile) {
        if (SystemService.getInstance().isChinaEdition()) {
            boolean flag = isPhone(mobile);
            if (!flag) {
                hintTextView.setText(getResources().getString(R.string.reg_input_mobile1));
                return false;
            }
        } else {
            if (mobile.isEmpty()) {
                hintTextView.setText(getResources().getString(R.string.reg_input_mobile));
                return false;
            }

        }
        return true;
    }

    /**
     * Shows a picture-code dialog built for this number; only the OK button continues, passing the
     * typed picture code to sendVerificationCode. An empty number shows a toast instead.
     */
    private void checkPicCode(final String mobile) {
        String mobileTemp = mobile;
        if (StringUtils.isNotEmpty(mobileTemp)) {
            final CustomPicDialog.Builder builder = new CustomPicDialog.Builder(this, mobileTemp);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendVerificationCode(mobile, builder.getPicCode());
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.menu_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_input_mobile), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the number, countryCode and channelId 1, plus picCode in China, with a progress dialog
     * that either callback closes. On success the verify button is disabled, the server message
     * shows in the hint, the token is kept for checkVerifyCode and the 120000 ms countdown starts.
     */
    private void sendVerificationCode(String mobile, String picCode) {
        dialog = ProgressDialog.show(this, "", ResourceReader.readString(this, R.string.reg_verifycode_sending), true);
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cellphone", mobile);
        requestParams.put("countryCode", countryCode);
        if (SystemService.getInstance().isChinaEdition()) {
            requestParams.put("picCode", picCode);
        }
        requestParams.put("channelId", 1);
        UserService.getInstance().sendCodeV2(requestParams)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closePrgDlg();
                    }

                    @Override
                    public void success(JsonObject response) {
                        verifyButton.setEnabled(false);
                        closePrgDlg();
                        String message = jsonElementToString(response.get("message"));
                        token = jsonElementToString(response.get("token"));
                        hintTextView.setText(message);
                        timer = new FindPswCountDownTimer(RegisterActivity.this, 1000L * 60 * 2, 1000L, verifyButton, mobileEdit);
                        timer.start();
                    }
                });

    }

    /**
     * Sends the typed code with the token from the send-code reply, reading the number again from
     * mobileEdit. The returned boolean is read before the asynchronous reply arrives, and the
     * caller in onClick ignores it.
     */
    private boolean checkVerifyCode(String code) {
        dialog = ProgressDialog.show(
                this, "", ResourceReader.readString(this, R.string.reg_verifycode_checking), true);
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cellphone", mobileEdit.getText().toString().trim());
        requestParams.put("countryCode", countryCode);
        requestParams.put("channelId", 1);
        requestParams.put("verifyCode", code);
        requestParams.put("token", token);

        // Records the entered number in the crash-report log and posts it as a caught
        // RegisterException, so each check attempt appears in crash reporting.
        BuglyLog.i("RegisterActivity ", TAG + "cellphone   = " + mobileEdit.getText().toString().trim() + "  ");
        CrashReport.postCatchedException(new com.brarara.service.utils.RegisterException("cellphone = " + mobileEdit.getText().toString().trim() + "  "));

        UserService.getInstance().checkCodeV2(requestParams)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closePrgDlg();
                    }

                    @Override
                    public void success(JsonObject response) {
                        // This token replaces the send-code one and is the value reg and fastReg
                        // send.
                        token = jsonElementToString(response.get("token"));

                        // For the token only "***" or an empty string is logged, and the posted
                        // response goes through withoutToken.
                        BuglyLog.i("RegisterActivity ", TAG + "验证 token = " + (StringUtils.isEmpty(token) ? "" : "***") + "  ");
                        CrashReport.postCatchedException(new com.brarara.service.utils.RegisterException("response = " + withoutToken(response) + "  "));

                        codeVerified = true;
                        closePrgDlg();
                        // With no invite code the password layout opens at once; otherwise it
                        // opens only after checkInviteCode succeeds.
                        if (inviteCodeEdit.getText().toString().trim().equals("")) {
                            nextLayout.setVisibility(View.GONE);
                            pwdLayout.setVisibility(View.VISIBLE);
                            mobile = mobileEdit.getText().toString().trim();
                        } else {
                            checkInviteCode(inviteCodeEdit.getText().toString().trim());
                        }
                    }
                });
        return codeVerified;
    }

    /**
     * Validates the invite code with the server; on success it keeps the code in recommendCode,
     * copies the number into mobile and shows the password layout. On error the first layout
     * stays, so the user can edit and retry.
     */
    private void checkInviteCode(String invitationCode) {
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.reg_check_code), true);
        UserService.getInstance().checkRecommendCodeV2(invitationCode)
                .subscribe(new WcsSubscriber(RegisterActivity.this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closePrgDlg();
                    }

                    @Override
                    public void success(JsonObject response) {
                        closePrgDlg();
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_check_success), Toast.LENGTH_SHORT).show();
                        nextLayout.setVisibility(View.GONE);
                        pwdLayout.setVisibility(View.VISIBLE);
                        recommendCode = inviteCodeEdit.getText().toString().trim();
                        mobile = mobileEdit.getText().toString().trim();
                    }

                    @Override
                    public void onNext(Response hystrixResponse) {
                        super.onNext(hystrixResponse);
                        closePrgDlg();
                    }
                });
    }

    /**
     * The null and isShowing checks let error, success and onNext paths all call this, even when
     * no dialog was ever shown.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableBtn();
        }
    };

    /**
     * Example: a number of length 11 and an empty code give mobileEm false and verifycodeEm true,
     * so the button stays disabled.
     */
    private void enableBtn() {
        boolean mobileEm = mobileEdit.getText().length() == 0;
        boolean verifycodeEm = verifyCodeEdit.getText().length() == 0;
        nextButton.setEnabled(!(mobileEm | verifycodeEm));
    }

    private void enableRegBtn() {
        boolean pwEm = pwdEditText.getText().length() == 0;
        // The register button needs a non-empty password and clickFlag, which the edition's
        // agreement box (cbRegAgree or checkBoxLogin) sets.
        regButton.setEnabled(!(pwEm) && clickFlag);
    }

    /**
     * Third-party sign-ups with an empty password skip the checks and go to fastReg; any non-empty
     * password must be 6 to 32 characters after trimming and free of what isContainSpecialChar
     * flags. Example: "abc12" has length 5 and gets login_pwd_hint1. Ordinary sign-ups go to reg.
     */
    private View.OnClickListener regListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String passwordTemp = pwdEditText.getText().toString().trim();
            if (isFromThirdPart) {
                if (StringUtils.isNotEmpty(passwordTemp)) {
                    if ((passwordTemp.length() < 6 || passwordTemp.length() > 32)) {
                        pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint1));
                        return;
                    } else if (StringUtil.isContainSpecialChar(passwordTemp)) {
                        pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint2));
                        return;
                    } else {
                        ActivityUtility.closeSoftInput(RegisterActivity.this, regButton);
                        String code = verifyCodeEdit.getText().toString().trim();
                        fastReg(code, passwordTemp);
                    }
                } else {
                    ActivityUtility.closeSoftInput(RegisterActivity.this, regButton);
                    String code = verifyCodeEdit.getText().toString().trim();
                    fastReg(code, passwordTemp);
                }
            } else {
                if ((passwordTemp.length() < 6 || passwordTemp.length() > 32)) {
                    pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint1));
                    return;
                } else if (StringUtil.isContainSpecialChar(passwordTemp)) {
                    pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint2));
                    return;
                } else {
                    ActivityUtility.closeSoftInput(RegisterActivity.this, regButton);
                    reg(passwordTemp);
                }
            }
        }
    };
    /**
     * Reruns enableRegBtn after each password edit, mirroring textWatcher for the first step.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableRegBtn();
        }
    };

    /**
     * Registers and binds the third-party account in one request. On success the user is saved
     * locally; a taskId of 0 opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, any other value
     * shows AfterRegisterDialog with the full response.
     */
    private void fastReg(String verifyCode, String passwordTemp) {
        dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.reg_btn_register_ing), true);
        Map<String, Object> requestParams = quicklyRegisterParams(verifyCode, passwordTemp);
        UserService.getInstance().registerForThirdPartyV2(requestParams)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closePrgDlg();
                    }

                    @Override
                    public void success(JsonObject response) {
                        closePrgDlg();
                        String result = "" + response;
                        if (StringUtils.isEmpty(result))  return;
                        saveUserInfoToLocal(response, mobile);
                        long taskId = jsonElementToLong(response.get("taskId"));
                        if (taskId == 0) {
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            switchTo(RegisterActivity.this, intent);
                        } else {
                            AfterRegisterDialog dialog = new AfterRegisterDialog(RegisterActivity.this, response);
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Builds the third-party register body from the saved fields; unlike reg, city ids are sent as
     * ints through Long.valueOf(...).intValue(), and channelId comes from the UMENG_CHANNEL
     * manifest value.
     */
    private Map<String, Object> quicklyRegisterParams(String verifyCode, String passwordTemp) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("thirdPartyId", thirdPartyId);
        requestParams.put("thirdPartyType", thirdPartyType);
        requestParams.put("cellphone", mobile);
        requestParams.put("countryCode", countryCode);
        requestParams.put("verifyCode", verifyCode);
        requestParams.put("password", passwordTemp);
        requestParams.put("token", token);

        // recommendCode goes in only when non-empty, so sign-ups without an invite code omit the
        // key.
        if (!StringUtils.isEmpty(recommendCode)) {
            requestParams.put("recommendCode", recommendCode);
        }

        requestParams.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        requestParams.put("channelId", ManifestMetaDataUtils.getString(RegisterActivity.this, "UMENG_CHANNEL"));

        // gpsCityId is added only when a GPS city is known; cityId always comes from the selected
        // city.
        City selectedCity = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        requestParams.put("cityId", Long.valueOf(selectedCity.getCityId()).intValue());
        if (null != gpsCity) {
            requestParams.put("gpsCityId", Long.valueOf(gpsCity.getCityId()).intValue());
        }

        DeviceInfoUtil.putDeviceInfo(mWcsApplication, requestParams);
        return requestParams;
    }

    /**
     * Ordinary register request: city ids go as strings built by "" + id, channelId is the
     * manifest UMENG_CHANNEL value, and the saved mobile field is the number sent. Success
     * handling matches fastReg.
     */
    private void reg(String passwordTemp) {
        dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.reg_btn_register_ing), true);
        City selectedCity = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("password", passwordTemp);
        requestParams.put("cellphone", mobile);
        requestParams.put("countryCode", countryCode);
        requestParams.put("channelId", ManifestMetaDataUtils.getString(RegisterActivity.this, "UMENG_CHANNEL"));
        requestParams.put("cityId", "" + selectedCity.getCityId());
        requestParams.put("token", token);
        if (recommendCode != null && !"".equals(recommendCode)) {
            requestParams.put("recommendCode", recommendCode);
        }
        if (null != gpsCity) {
            requestParams.put("gpsCityId", "" + gpsCity.getCityId());
        }
        requestParams.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, requestParams);
        // Logs the number, selected city id and device id for crash reporting; the password is not
        // part of this line.
        BuglyLog.i("RegisterActivity ", TAG + "注册 requestParams =  mobile  " + mobile + " cityId   " + selectedCity.getCityId() + "  deviceId  " + DeviceInfoUtil.getDeviceId(mWcsApplication));

        UserService.getInstance().registerV2(requestParams).subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject response) {
                closePrgDlg();
                saveUserInfoToLocal(response, mobile);
                long taskId = jsonElementToLong(response.get("taskId"));

                BuglyLog.i("RegisterActivity ", TAG + "注册成功   taskId = " + taskId + "  ");
                CrashReport.postCatchedException(new com.brarara.service.utils.RegisterException("response = " + withoutToken(response) + "  "));

                // A taskId of 0 goes straight to MainActivity; any other value shows
                // AfterRegisterDialog with the response.
                if (taskId == 0) {
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    switchTo(RegisterActivity.this, intent);
                } else {
                    AfterRegisterDialog dialog = new AfterRegisterDialog(RegisterActivity.this, response);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shallow copy without the "token" key, so {"customerId":5,"token":"t"} becomes
     * {"customerId":5}; the values are the same JsonElement objects as in the response. A null
     * response gives the text "null".
     */
    private static String withoutToken(JsonObject response) {
        if (response == null) {
            return "null";
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : response.entrySet()) {
            if (!"token".equals(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy.toString();
    }

    /**
     * Builds a UserV2 from customerId, customerName and the reply's token, then adds the given
     * number and current countryCode and hands it to UserService.saveUser. The token here is a
     * local and leaves the token field unchanged.
     */
    private void saveUserInfoToLocal(JsonObject rst, String mobile) {
        long customerId = jsonElementToLong(rst.get("customerId"));
        String customerName = jsonElementToString(rst.get("customerName"));
        String token = jsonElementToString(rst.get("token"));
        UserV2 userV2 = new UserV2();
        userV2.setUserId(customerId);
        userV2.setUserName(customerName);
        userV2.setToken(token);
        userV2.setUserNumberPhone(mobile);
        userV2.setCountryCode(this.countryCode);
        UserService.getInstance().saveUser(userV2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreateHandledException so this screen stops receiving
        // events after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread by its method name. The message is text and kind
     * joined by "|"; only kind "2" is shown, in both hint views. Example: "Code expired|2" sets
     * both to "Code expired", while "x|1" is ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMsg();
        event.getDuration();
        String[] message = msg.split("\\|");
        if (message[1].equals("2")) {
            hintTextView.setText(message[0]);
            pwdHintTextView.setText(message[0]);
        }
    }
}
