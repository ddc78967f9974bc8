/*
 * Runs the login screen's three sign-in routes: a password login on a phone tab or a username tab,
 * a third-party login through ShareSDK platforms, and a one-tap phone-number login through
 * PhoneNumberAuthHelper. Each route ends in a UserService request whose JSON reply goes to
 * handleLoginSuc or handleRegisterSuc, which save a UserV2 and choose the next screen. onClick
 * routes the buttons, and loginType (1 for the phone tab, otherwise username) decides which fields
 * checkLogin reads. In the one-tap chain, getLoginToken passes the token through mHandler to
 * getCustomersByToken, which picks quickRegister, quickLogin or an account choice. Child screens
 * answer through onActivityResult with request code 2 (country) or 3 (account type).
 */
package com.brarara.wcs.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.aliqin.mytel.config.BaseUIConfig;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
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
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ConfinementEvent;
import com.brarara.wcs.receiver.eventbus.RefreshHomePageEvent;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.ui.widget.Dialog.PrivacyPolicyDialog;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.mob.adsdk.AdSdk;
import com.mob.newssdk.NewsSdk;
import com.mob.tools.utils.UIHandler;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own click listener, as the Handler.Callback that UIHandler messages are delivered
 * to, and as the ShareSDK PlatformActionListener. ShareSDK results therefore go from onComplete,
 * onError or onCancel, through UIHandler, into handleMessage.
 */
public class LoginActivity extends BaseWebViewActivity implements View.OnClickListener, Handler.Callback, PlatformActionListener {

    /**
     * Private message codes. The ShareSDK callbacks post them through UIHandler, and handleMessage
     * switches on them. They only have to differ from each other.
     */
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    @BindView(R.id.editText_phone)
    public CleanEditText editTextPhone;
    @BindView(R.id.editText_phone_password)
    public CleanEditText editTextPhonePassword;
    @BindView(R.id.editText_username_password)
    public CleanEditText editTextUsernamePassword;
    @BindView(R.id.editText_username)
    public CleanEditText editTextUsername;
    @BindView(R.id.resetPasswordText)
    public TextView resetPasswordText;
    @BindView(R.id.textView_code)
    public TextView codeTextView;
    @BindView(R.id.ib_share2qq)
    public ImageView ibLoginWithQQ;
    @BindView(R.id.ib_share2qqweibo)
    public ImageView ibLoginWithQQWeibo;
    @BindView(R.id.ib_share2renren)
    public ImageView ibLoginWithRenRen;
    @BindView(R.id.ib_share2sinawb)
    public ImageView ibLoginWithSinaWB;
    @BindView(R.id.ib_loginWeChat)
    public ImageView ibLoginWithWeChat;
    @BindView(R.id.ib_share2twitter)
    public ImageButton ibLoginWithTwitter;
    @BindView(R.id.ib_share2google)
    public ImageButton ibLoginWithGoogle;
    @BindView(R.id.ib_share2facebook)
    public ImageButton ibLoginWithFacebook;
    @BindView(R.id.ib_loginWeChat_en)
    public ImageButton ibLoginWithWeChatEn;
    @BindView(R.id.imageView_flag)
    public ImageView flagImageView;
    @BindView(R.id.layout_countrycode)
    public LinearLayout layoutCode;
    @BindView(R.id.layout_phone)
    public LinearLayout layoutPhone;
    @BindView(R.id.layout_username)
    public LinearLayout layoutUsername;
    @BindView(R.id.loginBtn)
    public Button loginBtn;
    @BindView(R.id.quickLoginBtn)
    public Button quickLoginBtn;
    @BindView(R.id.login_problem)
    public TextView loginProblem;

    @BindView(R.id.textView_phone_login)
    public TextView textViewPhoneLogin;
    @BindView(R.id.textView_username_login)
    public TextView textViewUsernameLogin;
    @BindView(R.id.textView_phone_line)
    public TextView textViewPhoneLine;
    @BindView(R.id.textView_username_line)
    public TextView textViewUsernameLine;
    @BindView(R.id.user_agreement_agree_box)
    public CheckBox cbRegAgree;
    @BindView(R.id.user_agreement_user_tv)
    public TextView tvAgreementClick;
    @BindView(R.id.user_agreement_privacy_tv)
    public TextView tvPolicyClick;
    @BindView(R.id.textView_hint)
    public TextView textViewHint;

    /**
     * Mirrors the agreement checkbox. checkLogin will not call login while this is false; it shows
     * the agreement hint instead.
     */
    private boolean clickFlag;
    /**
     * The one-tap login token. getLoginToken sets it on a successful result, and
     * buildQuickTokenParams sends it to the server.
     */
    private String token;
    /**
     * The phone number returned by getCustomersByToken. buildQuickLoginParams sends it as
     * "cellphone", so quickLogin and quickRegister depend on that lookup having stored it first.
     */
    private String quickCellPhone;

    @BindView(R.id.slidingdrawer)
    public SlidingDrawer slidingdrawer;

    @BindView(R.id.slidingdrawer_en)
    public SlidingDrawer slidingDrawerEn;
    // 手机认证取号
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    /**
     * mTokenResultListener receives getLoginToken results. mCheckListener is handed to
     * PhoneNumberAuthHelper.getInstance in sdkInit and receives the environment check result.
     */
    private TokenResultListener mTokenResultListener;
    private TokenResultListener mCheckListener;

    // UI类型
    private int mUIType;

    // 授权页UI配置
    private BaseUIConfig mUIConfig;
    // loading
    private ProgressDialog mProgressDialog;

    /**
     * 1 selects the phone-and-password fields; any other value selects the username fields. It is
     * set in onCreateHandledException and by the two tab clicks, and buildLoginParams sends it to
     * the server.
     */
    public int loginType;

    private String TAG = "LoginActivity TAG ";

    /**
     * Server-side platform number for third-party login. It is -1 until a platform button sets it,
     * and it is read by isBundle and processIsBind.
     */
    private int thirdPartyType = -1;

    /**
     * Account type sent by buildLoginParams and buildQuickLoginParams. It stays 0 until a
     * request-code-3 result from CellPhoneSelectActivity replaces it in onActivityResult.
     */
    public int customerType = 0;

    /**
     * Cleared when the one-tap environment check reports failure in sdkInit.
     */
    private boolean sdkAvailable = true;

    /**
     * Filled with trimmed field text by checkLogin just before login, and read from there by
     * buildLoginParams.
     */
    public String customerName = "";
    public String password = "";

    /**
     * Carries the one-tap token from the auth listener to getCustomersByToken as a message with
     * what == 1.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Creates the spinner dialog on first use and reuses it after that; each call replaces its
     * message. The dialog is cancelable, and getLoginToken's callbacks hide it.
     */
    public void showLoadingDialog(String tip) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(tip);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created, so the token callbacks can call it in any
     * order.
     */
    public void hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Progress dialog for password and third-party login, separate from mProgressDialog.
     * closePrgDlg dismisses it, and onDestroy clears it.
     */
    private ProgressDialog dialog;

    /**
     * Reacts only to what == 1 with a non-null obj. getCustomersByToken reads the token field,
     * which getLoginToken set before sending the message.
     */
    public class MyHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public MyHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // No other message code has a case, so other messages only reach super.handleMessage.
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        String token = (String) msg.obj;

                        getCustomersByToken();
                    }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 通过token获取用户信息
     */
    public void getCustomersByToken() {
        // Sends the one-tap token, together with device, channel and city data, so the server can
        // report how many accounts the number has.
        Map<String, Object> requestParams = buildQuickTokenParams();
        Observable<Response> observable = UserService.getInstance().getCustomersByToken(requestParams);
        System.out.println(" getCustomersByToken requestParams");
        System.out.println(requestParams);
        observable.subscribe(new WcsSubscriber(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // An error whose message contains "20101" goes on to quickRegister instead. Any
                // other error clears the auth listener and closes the one-tap page.
                if (e.getMessage() != null && e.getMessage().contains("20101")) {
                    quickRegister();
                } else if (mPhoneNumberAuthHelper != null) {
                    // 一键登录页面关闭
                    mPhoneNumberAuthHelper.setAuthListener(null);
                    mPhoneNumberAuthHelper.quitLoginPage();
                }

            }

            @Override
            public void success(JsonObject response) {
                System.out.println(response);
                // count picks the route: 0 registers, 1 logs in, and 2 asks the user to pick an
                // account type. Any other count does nothing. quickCellPhone is stored before the
                // branch because quickRegister and quickLogin both send it.
                int count = JsonUtil.jsonElementToInteger(response.get("count"));
                quickCellPhone = JsonUtil.jsonElementToString(response.get("cellphone"));
                if (count == 0) {
                    quickRegister();
                } else if (count == 1) {
                    quickLogin();
                } else if (count == 2) {
                    //手机号绑定了2个帐号，需要选择类型
                    Intent intent = new Intent(LoginActivity.this, CellPhoneSelectActivity.class);
                    intent.putExtra("cellphone", quickCellPhone);
                    intent.putExtra("isQuickLogin", "1");
                    // Request code 3 comes back in onActivityResult. There, customerType is
                    // replaced and, because isQuickLogin is "1", quickLogin is called again with
                    // the chosen type.
                    startActivityForResult(intent, 3);
                    // The listener is cleared before the page closes, so no further token results
                    // reach this screen while the picker is open.
                    if (mPhoneNumberAuthHelper != null) {
                        // 一键登录页面关闭
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        mPhoneNumberAuthHelper.quitLoginPage();
                    }
                }

            }
        });

    }

    /**
     * Builds the parameter map twice: one copy goes to the server and the other is written to the
     * BuglyLog trail.
     */
    private void quickRegister() {
        Map<String, Object> requestParams = buildQuickLoginParams();
        Map<String, Object> requestParamsTest = buildQuickLoginParams();
        Observable<Response> observable = UserService.getInstance().quickRegister(requestParams);
        BuglyLog.i("LoginActivity ", TAG + "quicklogin requestParamsTest = " + requestParamsTest);
        observable.subscribe(new WcsSubscriber(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 一键登录页面关闭
                if (mPhoneNumberAuthHelper != null) {
                    mPhoneNumberAuthHelper.setAuthListener(null);
                    mPhoneNumberAuthHelper.quitLoginPage();
                }
            }

            @Override
            public void success(JsonObject response) {
                // 一键登录页面关闭
                if (mPhoneNumberAuthHelper != null) {
                    mPhoneNumberAuthHelper.setAuthListener(null);
                    mPhoneNumberAuthHelper.quitLoginPage();
                }

                // Saves the new user and either opens MainActivity or shows AfterRegisterDialog,
                // depending on taskId.
                handleRegisterSuc(response);
            }
        });
    }


    /**
     * 一键登录
     */
    public void quickLogin() {
        // Logs in with quickCellPhone and customerType; no password is involved. The number must
        // already have come from getCustomersByToken.
        Map<String, Object> requestParams = buildQuickLoginParams();
        Observable<Response> observable = UserService.getInstance().quickLogin(requestParams);
        System.out.println(" quickLogin  requestParams");
        System.out.println(requestParams);
        BuglyLog.i("LoginActivity ", TAG + "quicklogin requestParamsTest = " + requestParams);
        observable.subscribe(new WcsSubscriber(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e.getMessage() != null && e.getMessage().contains("20101")) {
                    quickRegister();
                }else if (mPhoneNumberAuthHelper != null) {
                    // 一键登录页面关闭
                    mPhoneNumberAuthHelper.setAuthListener(null);
                    mPhoneNumberAuthHelper.quitLoginPage();
                }
            }

            @Override
            public void success(JsonObject response) {
                System.out.println(" quickLogin response");
                System.out.println(response);
                // A success reply can still carry errorCode 20101. That case goes to
                // quickRegister, just like an error message containing the same code.
                if (JsonUtil.jsonElementToInteger(response.get("errorCode")) == 20101) {
                    quickRegister();
                } else {
                    if (mPhoneNumberAuthHelper != null) {
                        // 一键登录页面关闭
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        mPhoneNumberAuthHelper.quitLoginPage();
                    }

                    BuglyLog.i("LoginActivity ", TAG + "response = " + response);
                    handleLoginSuc(response);
                }
            }
        });

    }

    /**
     * 1. 初始化sdk
     */
    public void sdkInit(String secret) {
        // On environment-check success, only code "600024" starts the pre-fetch, with a timeout of
        // 5 * 1000 = 5000 ms. Parsing failures are only printed. On failure, sdkAvailable is set
        // to false.
        mCheckListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    Log.i(TAG, "checkEnvAvailable：" + s);
                    if ("600024".equals(TokenRet.fromJson(s).getCode())) {
                        //走预取号逻辑
                        accelerateLoginPage(5*1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                sdkAvailable = false;
                Log.e(TAG, "checkEnvAvailable：" + s);

            }
        };
        // Order matters: the helper is created with the check listener, the secret is set, and
        // only then is checkEnvAvailable(2) called, whose answer reaches mCheckListener.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mCheckListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secret);
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
    }

    /**
     * 2. 加速授权页
     */
    public void accelerateLoginPage(final int timeout) {
        // Pre-fetch results are only logged, whether the pre-fetch succeeds or fails.
        mPhoneNumberAuthHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.e(TAG, "预取号成功: " + s);
            }

            @Override
            public void onTokenFailed(String vendor, String s) {
                Log.e(TAG, "预取号失败：, " + s);
            }
        });
    }


    /**
     * 3. 获取登录token
     */
    public void getLoginToken(final int timeout) {
        // The auth page UI is configured and mTokenResultListener is registered before
        // getLoginToken runs, so the result reaches this listener. Both callbacks start by hiding
        // the loading dialog shown at the end of this method.
        mUIConfig.configAuthPage();
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                hideLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Only code "600000" carries a usable token. It is stored in the field and
                    // posted as what == 1 to mHandler, which starts getCustomersByToken.
                    if ("600000".equals(tokenRet.getCode())) {
                        token = tokenRet.getToken();
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = token;
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTokenFailed(String s) {
                hideLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // A toast is shown for every failure code except "700000". The page is then
                    // closed and the listener cleared whatever the code was.
                    if (!"700000".equals(tokenRet.getCode())) {
                        Toast.makeText(getApplicationContext(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 一键登录页面关闭
                mPhoneNumberAuthHelper.quitLoginPage();
                // 清空授权结果回调监听器
                mPhoneNumberAuthHelper.setAuthListener(null);

            }
        };

        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(LoginActivity.this, timeout);
        // Shown after the request is made; whichever token callback fires first hides it.
        showLoadingDialog("正在唤起授权页");
    }



    /**
     * 4. 一键登录页
     */
    public void gotoOneKeyLoginPage() {
    }


    /**
     * Shared by the username field and both password fields. After every edit it re-evaluates
     * loginBtn for the active tab.
     */
    private TextWatcher textWatcher = new TextWatcher() {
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

    private TextWatcher cellPhoneWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Every edit that leaves a number accepted by StringUtil.isPhone triggers a server lookup.
        // If the number has more than one account, the user is asked to choose a type.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println(s);
            System.out.println(editTextPhone.getText().toString());
            if (checkMobileValid(editTextPhone.getText().toString())) {
                checkCellphone();
            }
        }

        public void afterTextChanged(Editable s) {
            enableLoginBtn();
        }
    };

    /**
     * ButterKnife.bind must run before anything touches the bound views. The screen starts on the
     * phone tab (loginType 1). The EventBus registration here is undone in onDestroy.
     */
    @Override
    public void onCreateHandledException(Bundle savedState) {
        setContentView(R.layout.activity_login_new);
        ButterKnife.bind(this);
        loginType = 1;
        mUIType = 0;
        slidingdrawer.open();
        EventBus.getDefault().register(this);
        setListener();
        setActionBar();
        initData();
        // Outside the China edition, both drawers and the one-tap button are hidden.
        if (!SystemService.getInstance().isChinaEdition()) {
            slidingdrawer.setVisibility(View.GONE);
            slidingDrawerEn.setVisibility(View.GONE);
            quickLoginBtn.setVisibility(View.GONE);
            slidingDrawerEn.open();
        }

    }

    /**
     * Wires every click, watcher and checkbox to this activity. The country-code row gets a click
     * handler only in the China and Malaysia editions; in other editions it has none.
     */
    private void setListener() {
        resetPasswordText.setOnClickListener(this);
        ibLoginWithQQ.setOnClickListener(this);
        ibLoginWithQQWeibo.setOnClickListener(this);
        ibLoginWithRenRen.setOnClickListener(this);
        ibLoginWithSinaWB.setOnClickListener(this);
        ibLoginWithWeChat.setOnClickListener(this);
        ibLoginWithTwitter.setOnClickListener(this);
        ibLoginWithGoogle.setOnClickListener(this);
        ibLoginWithFacebook.setOnClickListener(this);
        ibLoginWithWeChatEn.setOnClickListener(this);
        loginProblem.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        quickLoginBtn.setOnClickListener(this);
        tvAgreementClick.setOnClickListener(this);
        tvPolicyClick.setOnClickListener(this);
        textViewPhoneLogin.setOnClickListener(this);
        textViewUsernameLogin.setOnClickListener(this);

        editTextPhonePassword.addTextChangedListener(textWatcher);
        editTextPhone.addTextChangedListener(cellPhoneWatcher);
        editTextUsernamePassword.addTextChangedListener(textWatcher);
        editTextUsername.addTextChangedListener(textWatcher);
        // Focuses the phone field and brings up the keyboard, because the screen opens on the
        // phone tab.
        ActivityUtility.showSoftInput(this, editTextPhone);

        cbRegAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                clickFlag = isChecked;
            }
        });


        initData();

        if (SystemService.getInstance().isChinaEdition()) {
            // Both edition handlers open CountrySelectActivity with request code 2, which
            // onActivityResult handles.
            layoutCode.setOnClickListener((view) -> selectCountryCodeChina(view));

        } else if (SystemService.getInstance().isMalaysiaEdition()) {

            layoutCode.setOnClickListener((view) -> selectCountryCodeMalaysia(view));

        }

    }


    /**
     * 获取微博对象
     *
     * @param flag 微博类型
     * @return 微博对象
     */
    private Platform getPlatformByIndex(int flag) {
        // Maps the local platform index to a ShareSDK platform: 0, 2, 4, 5, 6 and 7 each have a
        // name. Any other index, such as 1 or 3, and any exception from ShareSDK give null, and
        // thirdPartLogin then returns without doing anything.
        try {
            String name = null;
            switch (flag) {
                case 0:
                    name = SinaWeibo.NAME;
                    break;
                case 2:
                    name = QZone.NAME;
                    break;
                case 4:
                    name = Wechat.NAME;
                    break;
                case 5:
                    name = Facebook.NAME;
                    break;
                case 6:
                    name = Twitter.NAME;
                    break;
                case 7:
                    name = GooglePlus.NAME;
                    break;
            }

            if (null != name) {
                return ShareSDK.getPlatform(name);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void onClick(View v) {
        // thirdPartyType is the value sent to the server, and the argument to thirdPartLogin is
        // the index for getPlatformByIndex. The two numberings differ per platform (Facebook sends 7 but
        // looks up with 5), so change them as a pair.
        switch (v.getId()) {
            case R.id.resetPasswordText:
                ActivityUtility.switchTo(LoginActivity.this, ForgetPasswordActivity.class);
                break;
            case R.id.ib_share2qqweibo:
                thirdPartyType = 2;
                thirdPartLogin(1);
                break;
            case R.id.ib_share2renren:
                thirdPartyType = 4;
                thirdPartLogin(3);
                break;
            case R.id.ib_share2sinawb:
                thirdPartyType = 1;
                thirdPartLogin(0);
                break;
            case R.id.ib_share2qq:
                thirdPartyType = 3;
                thirdPartLogin(2);
                break;
            case R.id.ib_loginWeChat:
                thirdPartyType = 5;
                thirdPartLogin(4);
                break;
            case R.id.ib_loginWeChat_en:
                thirdPartyType = 5;
                thirdPartLogin(4);
                break;
            case R.id.ib_share2facebook:
                thirdPartyType = 7;
                thirdPartLogin(5);
                break;
            case R.id.ib_share2google:
                thirdPartyType = 10;
                thirdPartLogin(7);
                break;
            case R.id.ib_share2twitter:
                thirdPartyType = 8;
                thirdPartLogin(6);
                break;
            // Opens the support page in WebActivity. The China edition gets a fixed page; other
            // editions get a page whose path includes the current language.
            case R.id.login_problem:
                Params params = new Params();
                params.put("title", getResources().getString(R.string.setting_contact_company));
                if (SystemService.getInstance().isChinaEdition()) {
                    params.put("url", "https://m.service.example/support/");
                } else {

                    params.put("url", "https://m.portal.example/aboutus_language/aboutus_" + SystemService.getInstance().getLanguage() + "/contact.html");

                }
                ActivityUtility.switchTo(this, WebActivity.class, params);
                break;
            // The login button goes through checkLogin, which enforces the agreement checkbox
            // before any request is sent.
            case R.id.loginBtn:
                BuglyLog.i("LoginActivity ", TAG + "checkLogin = ");
                checkLogin();
                break;
            case R.id.quickLoginBtn:
                BuglyLog.i("LoginActivity", TAG + "checkLogin = ");
                gotoOneKeyLoginPage();
                break;
            // Switching tabs closes the keyboard, sets loginType and then redraws both tabs
            // through refreshTxt, which also re-evaluates loginBtn.
            case R.id.textView_phone_login:
                ActivityUtility.closeSoftInput(this, editTextUsername);
                loginType = 1;
                refreshTxt(loginType);
                break;
            case R.id.textView_username_login:
                ActivityUtility.closeSoftInput(this, editTextUsername);
                loginType = 2;
                refreshTxt(loginType);
                break;
            case R.id.user_agreement_user_tv:
                forwardLegalNoticesActivity();
                break;
            case R.id.user_agreement_privacy_tv:
                forwardPrivatePolicyActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Returns StringUtil.isPhone's verdict unchanged.
     */
    private boolean checkMobileValid(String mobile) {
        if (!StringUtil.isPhone(mobile)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the up arrow and a custom action bar view, and hides the home icon.
     */
    private void setActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * Copies the active tab's fields, trimmed, into customerName and password. For example, " 138
     * " becomes "138". If the agreement box is unchecked, it only writes a three-part hint built
     * from string resources.
     */
    public void checkLogin() {
        if (loginType == 1) {
            customerName = editTextPhone.getText().toString().trim();
            password = editTextPhonePassword.getText().toString().trim();
        } else {
            customerName = editTextUsername.getText().toString().trim();
            password = editTextUsernamePassword.getText().toString().trim();
        }
        BuglyLog.i("LoginActivity ", TAG + "loginType = " + loginType);

        if (!clickFlag) {
            textViewHint.setText(String.format("%s%s%s", getResources().getString(R.string.reg_tip_agreement_click2),
                    getResources().getString(R.string.privacy_policy_and), getResources().getString(R.string.msg_login4)));
        } else {
            login();
        }
    }

    /**
     * Opens registration and closes login. Returning false does not consume the menu click.
     */
    private boolean forwardRegisterActivity(MenuItem menuItem) {
        ActivityUtility.switchTo(LoginActivity.this, RegisterActivity.class);
        finish();
        return false;
    }

    /**
     * Dismisses the login progress dialog only if it exists and is showing, so it can be called
     * from any callback without checking first.
     */
    private void closePrgDlg() {
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * 切换国籍
     *
     * @param view
     */
    private void selectCountryCodeChina(View view) {
        // Starts the country picker with request code 2. The view argument is not used.
        Intent intent = new Intent(this, CountrySelectActivity.class);
        startActivityForResult(intent, 2);
    }

    private void selectCountryCodeMalaysia(View view) {
        Intent intent = new Intent(this, CountrySelectActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens the user agreement page in WebActivity with the scale-in transition.
     */
    private void forwardLegalNoticesActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.reg_tip_agreement1));
        intent.putExtra("url", "https://service.example/legalNotices.html");
        startActivity(intent);
        overridePendingTransition(R.anim.scale_zero2full, R.anim.scale_nothing);
    }

    /**
     * Opens the privacy policy in WebActivity with isFromRegister set to true.
     */
    private void forwardPrivatePolicyActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.msg_login4));
        intent.putExtra("url", "http://m.service.example/privacy/privacyTerms.html");
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        overridePendingTransition(R.anim.scale_zero2full, R.anim.scale_nothing);
    }

    /**
     * 用户协议与隐私政策确认弹窗，同意后快速注册
     */
    @RequiresApi(api = 16)
    private void showUserAgreementAndPolicyDialog() {
        // Builds the message as hintStart + agreement name + "and" text + policy name + hintEnd.
        // The two names are red and clickable, and the remaining pieces get the default color.
        // Agreeing runs quickRegister; disagreeing only dismisses the dialog.
        PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.reg_fast));
        SpannableStringBuilder message = new SpannableStringBuilder();
        String hintStart = getResources().getString(R.string.privacy_agreement_policy_hint1);
        String hintEnd = getResources().getString(R.string.privacy_agreement_policy_hint2);
        int defaultColor = getResources().getColor(R.color.text_color_default);
        message.append(hintStart);
        message.setSpan(new ForegroundColorSpan(defaultColor), 0, hintStart.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        String agreementName = getResources().getString(R.string.privacy_user_agreement);
        SpannableString agreementSpan = new SpannableString(agreementName);
        agreementSpan.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardLegalNoticesActivity();
            }
        }), 0, agreementName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 0, agreementName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append(agreementSpan);
        message.append(getResources().getString(R.string.privacy_policy_and));
        // The plain span starts after the clickable name. For example, with hintStart of length 5
        // and an agreement name of length 4, it covers index 9 to the current end, which is the
        // "and" text.
        message.setSpan(new ForegroundColorSpan(defaultColor), hintStart.length() + agreementSpan.length(), message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        String policyName = getResources().getString(R.string.privacy_policy_name);
        SpannableString policySpan = new SpannableString(policyName);
        policySpan.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardPrivatePolicyActivity();
            }
        }), 0, policyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policySpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 0, policyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append(policySpan);
        message.append(hintEnd);
        // The same offset arithmetic, now skipping the policy name as well, so the default color
        // starts at hintEnd.
        message.setSpan(new ForegroundColorSpan(defaultColor), hintStart.length() + agreementSpan.length() + policySpan.length(),
                message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.privacy_policy_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                quickRegister();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.privacy_policy_disagree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        // Not shown once the activity is finishing, because showing a dialog for a finishing
        // window is refused.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    private void thirdPartLogin(int flag) {
        // getPlatformByIndex takes the local platform index, not thirdPartyType.
        platform = getPlatformByIndex(flag);
        if (platform == null) {
            return;
        }

        // Closed by closePrgDlg in isBundle's callbacks, or by handleMessage when the platform
        // cancels or fails.
        dialog = ProgressDialog.show(this, "", ResourceReader.readString(this, R.string.login_userinfo_loading), true);
        dialog.setCancelable(true);
        // If the platform already holds a valid authorization, its stored id and nickname are used
        // right away. Otherwise showUser(null) asks the platform, and the answer comes back
        // through onComplete.
        if (platform.isAuthValid()) {
            PlatformDb platformDb = platform.getDb();
            String userId = platformDb.getUserId();
            String userName = platformDb.get("nickname");
            isBundle(userName, "", userId);
        } else {
            platform.setPlatformActionListener(this);
            platform.showUser(null);
        }
    }

    /**
     * The platform chosen last. handleMessage reads it on MSG_AUTH_COMPLETE to get the user id and
     * nickname.
     */
    private Platform platform;

    /**
     * 判断是否已经绑定用户
     */
    private void isBundle(final String nickname, String email, final String openId) {

        // Asks the server whether this third-party id is bound to an account. thirdPartyType must
        // already be set by onClick. email is not sent; it is only passed on to processIsBind.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("thirdPartyId", openId);
        requestParams.put("thirdPartyName", nickname);
        requestParams.put("thirdPartyType", thirdPartyType);
        requestParams.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        requestParams.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();

        // City ids are added only when LocationService knows them; otherwise the keys are left out
        // of the request entirely.
        if (city != null) {
            requestParams.put("cityId", city.getCityId());
        }
        if (gpsCity != null) {
            requestParams.put("gpsCityId", gpsCity.getCityId());
        }
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, requestParams);
        Observable<Response> observable = UserService.getInstance().loginForThirdPartyV2(requestParams);
        observable.subscribe(new WcsSubscriber(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject response) {
                closePrgDlg();
                processIsBind(response, nickname, email, openId);
            }
        });
    }

    /**
     * 配置登录页和自定义授权页
     */
    private void configLoginTokenPort() {
        // Previously registered XML and view configs are removed first, so only this AuthUIConfig
        // applies. On API level 26 the orientation is SCREEN_ORIENTATION_BEHIND instead of sensor
        // portrait.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(getResources().getString(R.string.reg_tip_agreement_click), "https://service.example/legalNotices.html")
                .setAppPrivacyTwo(getResources().getString(R.string.privacy_policy_name), "http://m.service.example/privacy/privacyTerms.html")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#c60002"))
                .setPrivacyState(false)
                .setCheckboxHidden(false)
                .setSwitchAccHidden(true)
                .setStatusBarColor(Color.RED)
                .setNavColor(Color.RED)
                .setWebNavColor(Color.RED)
                .setNavText("")
                .setStatusBarHidden(false)
                .setNavReturnImgHeight(20)
                .setNavReturnImgWidth(20)
                .setLightColor(true)
                .setLogBtnBackgroundPath("login_button_background")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setCheckedImgPath("private_policy_check")
                .setUncheckedImgPath("private_policy_uncheck")
                .setLogoImgPath("app_logo_login")
                .setScreenOrientation(screenOrientation)
                .create());
    }

    /**
     * status 1 means already bound, and the reply is handled as a normal login. status 0 opens
     * RegisterActivity with the third-party data and isFromThirdPart, then closes this screen. Any
     * other status does nothing.
     */
    private void processIsBind(JsonObject response, String nickname, String email, String thisPartyId) {
        int bindStatus = response.get("status").getAsInt();

        if (bindStatus == 1) {

            handleLoginSuc(response);

        } else if (bindStatus == 0) {

            Params params = new Params();
            params.put("nickname", nickname);
            params.put("email", email);
            params.put("thirdPartyId", thisPartyId);
            params.put("thirdPartyType", thirdPartyType);
            params.put("isFromThirdPart", true);
            ActivityUtility.switchTo(this, RegisterActivity.class, params);
            finish();

        }

    }

    /**
     * The country code is the label text without "+": "+12" becomes "12". The password is only in
     * the returned map; the logged copy excludes it.
     */
    private Map<String, Object> buildLoginParams() {
        String countryCode = codeTextView.getText().toString().replace("+", "");
        Map<String, Object> params = new HashMap<>();
        params.put("customerName", customerName);
        params.put("customerType", customerType);
        params.put("password", password);
        params.put("loginType", loginType);
        params.put("countryCode", countryCode);
        Log.d(TAG, SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        params.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        params.put("androidId", DeviceInfoUtil.getAndroidDeviceId(this));
        params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();

        if (city != null) {
            params.put("cityId", city.getCityId());
        }
        if (gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId());
        }
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, params);

        Log.d(TAG, "ddddddddddddddddddd");
        Log.d(TAG, SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        // 日志中不输出密码
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("password");
        Log.d(TAG, logParams.toString());
        return params;
    }

    /**
     * Same device, channel and city data as buildLoginParams, but with quickCellPhone in place of
     * the name and password.
     */
    private Map<String, Object> buildQuickLoginParams() {
        String countryCode = codeTextView.getText().toString().replace("+", "");
        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", quickCellPhone);
        params.put("customerType", customerType);
        params.put("countryCode", countryCode);
        params.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        params.put("androidId", DeviceInfoUtil.getAndroidDeviceId(this));
        params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();

        if (city != null) {
            params.put("cityId", city.getCityId());
        }
        if (gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId());
        }
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, params);
        return params;
    }

    /**
     * Carries the one-tap token but no customerType, because the account type is not known until
     * the server reports the count.
     */
    private Map<String, Object> buildQuickTokenParams() {
        String countryCode = codeTextView.getText().toString().replace("+", "");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("countryCode", countryCode);
        params.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
        params.put("androidId", DeviceInfoUtil.getAndroidDeviceId(this));
        params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();

        if (city != null) {
            params.put("cityId", city.getCityId());
        }
        if (gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId());
        }
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, params);
        return params;
    }

    /**
     * The user is saved before any routing, so every path that follows sees the logged-in state.
     * In the China edition, the ad and news SDK ids are also updated and UpDate("1") is posted.
     */
    private void handleLoginSuc(JsonObject response) {
        long userId = JsonUtil.jsonElementToLong(response.get("customerId"));
        String userName = JsonUtil.jsonElementToString(response.get("customerName"));
        String userImagePath = JsonUtil.jsonElementToString(response.get("customerImage"));
        String token = JsonUtil.jsonElementToString(response.get("token"));
        String cellPhone = JsonUtil.jsonElementToString(response.get("cellphone"));
        String agentBindCellphone = JsonUtil.jsonElementToString(response.get("agentBindCellphone"));
        int countryCode = JsonUtil.jsonElementToInteger(response.get("countryCode"));

        closePrgDlg();

        UserV2 user = new UserV2();
        user.setUserId(userId);
        user.setUserName(userName);
        user.setUserImagePath(userImagePath);
        user.setUserNumberPhone(cellPhone);
        user.setAgentBindCellphone(agentBindCellphone);
        user.setCountryCode(countryCode);
        user.setToken(token);

        UserService.getInstance().saveUser(user);

        if (SystemService.getInstance().isChinaEdition()) {
            thirdPartAdLogin();

            EventBus.getDefault().post(new UpDate("1"));
        }

        Boolean isAgent = JsonUtil.jsonElementToBoolean(response.get("isAgent"));
        Boolean facePhotoFlag = JsonUtil.jsonElementToBoolean(response.get("facePhotoFlag"));
        int agentPhoneFlag = JsonUtil.jsonElementToInteger(response.get("agentPhoneFlag"));
        int passwordChangeFlag = JsonUtil.jsonElementToInteger(response.get("passwordChangeFlag"));

        user.setAgent(isAgent);
        user.setFacePhotoFlag(facePhotoFlag);
        String redirect = getStringExtra("redirect", "");
        int requestCode = getIntegerExtra("requestCode", -1);

        // Agents whose face photo is missing, or whose agentPhoneFlag or passwordChangeFlag is 0,
        // go to FaceVerificationActivity, which receives redirect and requestCode. For example,
        // isAgent true, facePhotoFlag true, agentPhoneFlag 1 and passwordChangeFlag 0 leads to
        // verification.
        if (isAgent && (!facePhotoFlag || agentPhoneFlag == 0 || passwordChangeFlag == 0)) {
            Params params = new Params();
            params.put("redirect", redirect);
            params.put("requestCode", requestCode);
            params.put("agentPhoneFlag", agentPhoneFlag);
            params.put("facePhotoFlag", facePhotoFlag.booleanValue());
            params.put("passwordChangeFlag", passwordChangeFlag);
            ActivityUtility.switchTo(this, FaceVerificationActivity.class, params);
            finish();
            return;
        }
        System.out.println("login_suc");
        EventBus.getDefault().post(new ConfinementEvent(true));
        Toast.makeText(this, getResources().getString(R.string.login_suc), Toast.LENGTH_SHORT).show();

        // redirect is a class name resolved by reflection, and it receives this screen's extras.
        // With requestCode <= 0 login closes at once. Otherwise it stays open so onActivityResult
        // can pass the redirect target's result back. An unknown class name just closes login.
        if (StringUtils.isNotEmpty(redirect)) {
            try {
                Class<?> classType = Class.forName(redirect);
                Intent intent = new Intent(this, classType);
                intent.putExtras(getIntent().getExtras());
                ActivityUtility.switchTo(this, intent, requestCode);
                ActivityUtility.closeSoftInput(this, editTextPhonePassword);
                if (requestCode <= 0) finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                finish();
            }
        } else {
            ActivityUtility.closeSoftInput(this, editTextPhonePassword);
            finish();
        }
    }

    /**
     * Saves the registered user like handleLoginSuc, without the agent fields. taskId 0 opens
     * MainActivity with FLAG_ACTIVITY_CLEAR_TOP; any other value shows AfterRegisterDialog with
     * the whole reply. This screen is not finished here.
     */
    private void handleRegisterSuc(JsonObject response) {
        long userId = JsonUtil.jsonElementToLong(response.get("customerId"));
        String userName = JsonUtil.jsonElementToString(response.get("customerName"));
        String userImagePath = JsonUtil.jsonElementToString(response.get("customerImage"));
        String token = JsonUtil.jsonElementToString(response.get("token"));
        String cellPhone = JsonUtil.jsonElementToString(response.get("cellphone"));
        int countryCode = JsonUtil.jsonElementToInteger(response.get("countryCode"));

        UserV2 user = new UserV2();
        user.setUserId(userId);
        user.setUserName(userName);
        user.setUserImagePath(userImagePath);
        user.setUserNumberPhone(cellPhone);
        user.setCountryCode(countryCode);
        user.setToken(token);

        UserService.getInstance().saveUser(user);
        long taskId = JsonUtil.jsonElementToLong(response.get("taskId"));
        if (taskId == 0){
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityUtility.switchTo(this, intent);
        }else{
            new AfterRegisterDialog(LoginActivity.this, response).show();
        }
    }


    // 将用户id与推送设备id设置到广告和资讯SDK
    private void thirdPartAdLogin() {
        // The alias is the user id followed by the push device id, e.g. 42 and "abc" give "42abc".
        // If fetching the device id throws, the alias is the user id alone.
        String jPush_alias = "";
        try {
            jPush_alias = "" + UserService.getInstance().getJPushDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logAlies = UserService.getInstance().getUserId() + jPush_alias;
        AdSdk.getInstance().setUserId(logAlies);
        NewsSdk.getInstance().setUserId(logAlies);
    }

    /**
     * Only user-info results are forwarded. They go through UIHandler into handleMessage, where
     * dialogs and requests are handled.
     */
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> hashMap) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
        }

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // The error is printed whatever the action was; only user-info errors produce a message.
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * Cancel and error close the progress dialog and show a toast. Completion reads the platform's
     * stored id and nickname and sends them to isBundle, the same as the cached-authorization path
     * in thirdPartLogin. Returns false in every case.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                if (null != dialog && dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.login_cancle), Toast.LENGTH_SHORT).show();
                break;
            }
            case MSG_AUTH_ERROR: {
                if (null != dialog && dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                break;
            }
            case MSG_AUTH_COMPLETE: {
                if (platform != null) {
                    PlatformDb platformDb = platform.getDb();
                    String userId = platformDb.getUserId();
                    String userName = platformDb.get("nickname");
                    isBundle(userName, "", userId);
                }
                break;
            }
        }
        return false;
    }

    /**
     * Result code 1 with request 2 sets the country label. The Cambodia edition sets the fixed
     * code 855 and a local flag; other editions use the picker's countryCode and imageUrl extras.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 2) {
            if (SystemService.getInstance().isCambodiaEdition()) {
                int countryCode = Integer.parseInt("855");
                codeTextView.setText("+ " + countryCode);
                flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
            } else {
                int countryCode = Integer.parseInt(data.getStringExtra("countryCode"));
                // The label is written as "+ " plus the number, and the request builders only
                // remove the "+" from it.
                codeTextView.setText("+ " + countryCode);
                ImageLoader.getInstance().displayImage(data.getStringExtra("imageUrl"), flagImageView);
            }

        } else if (resultCode == 1 && requestCode == 3) {
            // Sets customerType from the picker for later requests. The one-tap login is repeated
            // only when the result's isQuickLogin extra is "1".
            customerType = Integer.parseInt(data.getStringExtra("customerType"));
            if (data.getStringExtra("isQuickLogin").equals("1")) {
                quickLogin();
            }

        } else if (resultCode != -2 && requestCode > 0 && requestCode != 2 && requestCode != 3) {
            // Any other result for a positive request code other than the pickers' 2 and 3, except
            // -2, is handed to this screen's caller and closes login. This is how a redirect target
            // started by handleLoginSuc with a positive requestCode reports back.
            this.setResult(resultCode);
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the register entry to the common menu. One device brand gets a different title
        // string, and a tap opens registration.
        getMenuInflater().inflate(R.menu.menu_common, menu);

        MenuItem menuItemRegister = menu.findItem(R.id.menuItem);
        if (Build.BRAND.equalsIgnoreCase("Meizu")) {
            menuItemRegister.setTitle(ResourceReader.readString(LoginActivity.this, R.string.menu_register_meizu));
        } else {
            menuItemRegister.setTitle(ResourceReader.readString(LoginActivity.this, R.string.menu_register));
        }
        menuItemRegister.setOnMenuItemClickListener((menuItem) -> forwardRegisterActivity(menuItem));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes the login dialog, unregisters from EventBus, removes the "alreadyGoToLoginPage" key,
     * and asks the home page to refresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closePrgDlg();
        dialog = null;
        EventBus.getDefault().unregister(this);
        SpUtils.removeKey("alreadyGoToLoginPage");
        EventBus.getDefault().post(new RefreshHomePageEvent(true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the keyboard before any menu action, including the up arrow.
        ActivityUtility.closeSoftInput(this, editTextPhonePassword);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Messages are in the form "text|kind", and only kind "2" is shown. For example, "Code sent|2"
     * puts "Code sent" into the hint view.
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        String message = messageEvent.getMsg();
        messageEvent.getDuration();
        String[] array = message.split("\\|");
        if (array[1].equals("2")) {
            textViewHint.setText(array[0]);
        }
    }


    /**
     * Sends the phone field's current text. A count above 1 opens CellPhoneSelectActivity with
     * request code 3 so the user can choose the account type.
     */
    private void checkCellphone() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cellphone", editTextPhone.getText().toString());
        UserService.getInstance().checkCellphone(requestParams).subscribe(new WcsSubscriber(LoginActivity.this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject response) {
                System.out.println("response");
                System.out.println(response);
                int count = JsonUtil.jsonElementToInteger(response.get("count"));
                if (count > 1) {
                    //手机号绑定了2个帐号，需要选择类型
                    Intent intent = new Intent(LoginActivity.this, CellPhoneSelectActivity.class);
                    intent.putExtra("cellphone", editTextPhone.getText().toString());
                    startActivityForResult(intent, 3);
                }

            }
        });
    }

    /**
     * The active tab is drawn in the theme's actionbar_color, with its underline shown and its
     * form visible, while the other tab is drawn in black1. loginBtn is enabled only if both of
     * the active form's fields are non-empty after trimming, so whitespace-only input leaves it
     * disabled.
     */
    public void refreshTxt(int loginType) {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
        int color = typedValue.data;
        if (loginType == 1) {
            textViewUsernameLogin.setTextColor(getResources().getColor(R.color.black1));
            textViewUsernameLine.setVisibility(View.INVISIBLE);
            textViewPhoneLogin.setTextColor(color);
            textViewPhoneLine.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutUsername.setVisibility(View.GONE);
            if (editTextPhone.getText().toString().trim().length() != 0 && editTextPhonePassword.getText().toString().trim().length() != 0) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }

        } else {
            textViewUsernameLogin.setTextColor(color);
            textViewUsernameLine.setVisibility(View.VISIBLE);
            textViewPhoneLogin.setTextColor(getResources().getColor(R.color.black1));
            textViewPhoneLine.setVisibility(View.INVISIBLE);
            layoutPhone.setVisibility(View.GONE);
            layoutUsername.setVisibility(View.VISIBLE);
            editTextUsername.setFocusable(true);
            if (editTextUsername.getText().toString().trim().length() != 0 && editTextUsernamePassword.getText().toString().trim().length() != 0) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }
        }
    }

    /**
     * 可点击且无下划线的文字片段
     */
    public class Clickable extends ClickableSpan implements View.OnClickListener {
        /**
         * A text span that calls the wrapped listener when tapped and is drawn in the link color
         * without an underline.
         */
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //        字体颜色设为链接颜色
            ds.setColor(ds.linkColor);
            //        去除下划线
            ds.setUnderlineText(false);
        }
    }

    private void login() {
        // Shows the login progress dialog; closePrgDlg dismisses it in the error path and in
        // handleLoginSuc.
        dialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.login_ing), true);
        dialog.setCancelable(true);

        // The parameters are built twice so that the logged copy can have the password removed
        // without touching the request map.
        Map<String, Object> requestParams = buildLoginParams();
        Map<String, Object> requestParamsTest = buildLoginParams();
        requestParamsTest.remove("password");
        System.out.println("requestParams");
        System.out.println(requestParamsTest);
        Observable<Response> observable = UserService.getInstance().loginV2(requestParams);
        BuglyLog.i("LoginActivity ", TAG + "requestParamsTest = " + requestParamsTest);
        observable.subscribe(new WcsSubscriber(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject response) {
                BuglyLog.i("LoginActivity ", TAG + "response = " + response);
                System.out.println(" 登录成功 response");
                System.out.println(response);
                handleLoginSuc(response);
            }
        });
    }

    private void initData() {
        // Loads the country list to set the default country label and flag. The Cambodia edition
        // always shows 855 with a local flag; other editions use defaultCountry's code, prefixed
        // with "+", and its icon URL.
        AdminService.getInstance().getCountries().subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                if (SystemService.getInstance().isCambodiaEdition()) {
                    int countryCode = Integer.parseInt("855");
                    codeTextView.setText("+ " + countryCode);
                    flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
                } else {
                    JsonObject defaultCountry = JsonUtil.jsonElementToJsonObject(response.get("defaultCountry"));
                    codeTextView.setText("+" + JsonUtil.jsonElementToString(defaultCountry.get("code")));
                    ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(defaultCountry.get("icon")), flagImageView);
                }
            }
        });
    }

    /**
     * Enables login only if both fields of the active tab hold text. Unlike refreshTxt, it checks
     * the raw, untrimmed length.
     */
    private void enableLoginBtn() {
        if (loginType == 1) {
            boolean enabled = (editTextPhone.getText().length() != 0) && (editTextPhonePassword.getText().length() != 0);
            loginBtn.setEnabled(enabled);
        } else {
            boolean enabled = (editTextUsername.getText().length() != 0) && (editTextUsernamePassword.getText().length() != 0);
            loginBtn.setEnabled(enabled);
        }

    }
}
