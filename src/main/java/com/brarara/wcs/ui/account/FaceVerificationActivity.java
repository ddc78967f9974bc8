/*
 * Runs a blocking account-activation screen with up to three steps: binding a cellphone by SMS
 * code, uploading a selfie that must contain exactly one detected face, and setting a new
 * password. Intent flags decide which layout sections are visible at start. Sending a code stores
 * token, which updateAgentCellphone later submits with the code. Each successful step hides its
 * section and reveals the next pending one; when none remain, a UserEvent is posted and the
 * activity finishes or forwards to a redirect class with all original extras. Photos go from
 * camera or gallery through onActivityResult, ML Kit face detection and cropping into
 * setHeadImgAndUpload. The hardware back key only shows a toast, and onBackPressed either returns
 * to MainActivity or asks to log out.
 */
package com.brarara.wcs.ui.account;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.UserEvent;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.ui.widget.Dialog.CustomPicDialog;
import com.brarara.wcs.util.ThirdPartLoginUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.FileUtil;
import com.loopj.android.http.RequestParams;
import com.mob.adsdk.AdSdk;
import com.mob.newssdk.NewsSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 账号激活页面：绑定手机号、上传自拍照、修改密码
 */
public class FaceVerificationActivity extends BaseWebViewActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private String TAG = "FaceVerificationActivity TAG ";
    @BindView(R.id.btn_next)
    public Button nextButton;

    @BindView(R.id.et_verifycode1)
    public CleanEditText verifyCodeEdit1;
    @BindView(R.id.et_mobile1)
    public CleanEditText mobileEdit1;

    @BindView(R.id.button_get_verify)
    public Button verifyButton;

    @BindView(R.id.textView_code1)
    public TextView codeTextView;

    @BindView(R.id.layout_countrycode1)
    public LinearLayout codeLayout1;

    @BindView(R.id.textView_hint1)
    public TextView hintTextView1;

    @BindView(R.id.imageView_flag1)
    public ImageView flagImageView1;

    @BindView(R.id.btn_loginOut1)
    public Button logoutButton1;

    /**
     * Length of the resend countdown in milliseconds: 120000 ms is 120 seconds, counted down in
     * 1000 ms ticks by the timer started in sendVerificationCode.
     */
    private final static int COUNTDOWN_TIME = 120000;

    /**
     * Dialing code sent with sendCodeV2; set from the server's default country in initData or from
     * CountrySelectActivity's result, and fixed to 855 in the Cambodia edition.
     */
    public int countryCode;
    /**
     * Cleared by cellPhoneWatcher when the typed number equals the already bound cellphone; only
     * the China-edition branch of onClick checks it before requesting a code.
     */
    private boolean isCanSendCode = true;

    @BindString(R.string.userinfo_selectPic)
    public String selectPic;
    @BindArray(R.array.userinfo_getHeadImg)
    public String[] selectPicArr;
    /**
     * Target of the camera capture, set in selectPic case 0 and read back when TAKE_PHOTO_REQUEST
     * returns, so it must hold between those two calls.
     */
    private Uri mCapturedImageURI;

    /**
     * Progress dialog for password saving; updatePsw and dismissPrgDlg touch it only when it is
     * non-null.
     */
    private ProgressDialog prgDlg;
    @BindView(R.id.faceClick)
    public Button faceClick;

    @BindView(R.id.btn_loginOut)
    public Button logoutButton;
    @BindView(R.id.edittext_old_psw)
    public CleanEditText edtPsw;
    @BindView(R.id.edittext_new_psw)
    public CleanEditText edtNewPsw;
    @BindView(R.id.edittext_psw_ensure)
    public CleanEditText edtPswEnsure;
    @BindView(R.id.btn_save)
    public Button saveButton;
    @BindView(R.id.layout_old)
    public LinearLayout layoutOld;
    @BindView(R.id.layout_modifyPwd)
    public LinearLayout layoutModifyPwd;
    /**
     * 0 means the password section is pending; -1 when the extra is absent.
     */
    public int passwordChangeFlag;
    /**
     * While true, the old password is required and validated by isPasswordInputInvalid and sent as
     * oldPassword by updatePsw.
     */
    private boolean passwordFlag = true;
    /**
     * false means the selfie step is still pending: layoutPhoto is shown and the logout prompt
     * asks about not activating the account.
     */
    public boolean facePhotoFlag;
    @BindView(R.id.layout_photo)
    public LinearLayout layoutPhoto;
    @BindView(R.id.layout_cellphone)
    public LinearLayout layoutCellphone;
    @BindView(R.id.txt_account)
    public TextView accountTextView;
    /**
     * Above 0, the header shows the masked bound number and back navigation goes to MainActivity
     * instead of offering logout; -1 when absent.
     */
    public int modifyPwd;

    /**
     * Request codes for the photo flow; they differ from 2 (country selection) and 123
     * (permissions) so onActivityResult can tell results apart.
     */
    private static final int TAKE_PHOTO_REQUEST = 3000;
    private static final int SELECT_PHOTO_REQUEST = 3001;
    private static final int CROP_PHOTO_REQUEST = 3002;
    /**
     * 0 means the cellphone-binding section is shown; -1 when the extra is absent.
     */
    public int agentPhoneFlag;
    @BindView(R.id.user_agreement_privacy_tv)
    public TextView tvPolicyClick;
    /**
     * Token returned by sendCodeV2 and submitted with the code by updateAgentCellphone; it stays
     * empty until a code has been sent successfully.
     */
    public String token="";
    /**
     * Progress dialog shared by sendVerificationCode and setHeadImgAndUpload; closePrgDlg
     * dismisses whichever one is current.
     */
    private ProgressDialog dialog;
    private FindPswCountDownTimer timer;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; returning true consumes the event, so the user gets
        // a toast instead of leaving before verification is done.
        if (event.getKeyCode()==4) {
            Toast.makeText(this,"请先完成认证",Toast.LENGTH_SHORT).show();
            return  true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind so the annotated views exist when they
        // are bound, and both must precede setListener and the visibility logic below.
        setContentView(R.layout.activity_face_ver);
        ButterKnife.bind(this);
        // Asked at startup; @AfterPermissionGranted(123) makes EasyPermissions run this method
        // again once every requested permission is granted.
        requirePermissions();
        facePhotoFlag = getBooleanExtra("facePhotoFlag", false);
        agentPhoneFlag = getIntegerExtra("agentPhoneFlag", -1);
        passwordChangeFlag = getIntegerExtra("passwordChangeFlag", -1);
        modifyPwd = getIntegerExtra("modifyPwd", -1);
        setListener();
        initData();
        if (UserService.getInstance().isLogin()){
            accountTextView.setText("*您的账号("+ UserService.getInstance().getUser().getUserName() +")尚未绑定手机号，请先绑定");
            if (modifyPwd>0){

                String oldPhone = UserService.getInstance().getUser().getAgentBindCellphone();
                // Masks the middle four digits: 13812345678 becomes 138****5678; numbers shorter
                // than 11 characters are shown unmasked, and null becomes an empty string.
                String handlePhone=(oldPhone != null && oldPhone.length() >= 11)
                        ? oldPhone.substring(0,3)+"****"+oldPhone.substring(7,11)
                        : StringUtils.defaultString(oldPhone);

                accountTextView.setText("*您的账号("+ UserService.getInstance().getUser().getUserName() +")已经绑定手机号：" +handlePhone
                );
            }
        }

        // Each section is decided independently, so several can be visible together; since titles
        // are set in this order the last matching one wins, e.g. passwordChangeFlag 0,
        // facePhotoFlag false and agentPhoneFlag 0 show all three sections under the title 绑定手机号.
        if (passwordChangeFlag == 0) {
            getSupportActionBar().setTitle("修改密码");
            layoutModifyPwd.setVisibility(View.VISIBLE);
        }else {
            layoutModifyPwd.setVisibility(View.GONE);
        }
        if (!facePhotoFlag) {
            getSupportActionBar().setTitle("账号激活-自拍照");
            layoutPhoto.setVisibility(View.VISIBLE);
        }else {
            layoutPhoto.setVisibility(View.GONE);
        }
        if (agentPhoneFlag == 0) {
            layoutCellphone.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("绑定手机号");
        }else {
            layoutCellphone.setVisibility(View.GONE);
        }
    }

    /**
     * Wires every button to onClick and both inputs to watchers that re-evaluate the next button;
     * the country picker stays unwired in the Cambodia edition, whose dial code is fixed.
     */
    private void setListener() {
        verifyButton.setOnClickListener(this);
        faceClick.setOnClickListener(this);//人脸识别
        tvPolicyClick.setOnClickListener(this);//隐私政策

        nextButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        logoutButton1.setOnClickListener(this);
        mobileEdit1.addTextChangedListener(cellPhoneWatcher);//输入框监听
        verifyCodeEdit1.addTextChangedListener(textWatcher);

        if (!SystemService.getInstance().isCambodiaEdition())
            codeLayout1.setOnClickListener(view -> selectCountry(view));
    }

    /**
     * The China edition requires StringUtil.isPhone to accept the number; other editions only
     * reject an empty string. A failure writes the reason into hintTextView1 and returns false,
     * which stops onClick from requesting a code.
     */
    private boolean checkMobileValid(String mobile) {
        if (SystemService.getInstance().isChinaEdition()) {
            if (!StringUtil.isPhone(mobile)) {
                hintTextView1.setText(getResources().getString(R.string.reg_input_mobile1));
                return false;
            }
        } else if (mobile.isEmpty()) {
            hintTextView1.setText(getResources().getString(R.string.reg_input_mobile));
            return false;
        }
        return true;
    }

    /**
     * For a non-empty number shows a picture-code dialog: OK dismisses it and passes the entered
     * picture code to sendVerificationCode, Cancel only dismisses; an empty number just gets a
     * toast.
     */
    private void checkPicCode(String cellphone) {
        if (StringUtils.isNotEmpty(cellphone)) {
            CustomPicDialog.Builder builder = new CustomPicDialog.Builder(this, cellphone);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendVerificationCode(cellphone, builder.getPicCode());
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });  builder.create().show();

        }else {
            Toast.makeText(this,getResources().getString(R.string.reg_input_mobile),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a blocking progress dialog held in dialog, then calls sendCodeV2 with cellphone,
     * countryCode, channelId 1 and, in the China edition only, picCode; both success and error
     * close the dialog.
     */
    private void sendVerificationCode(String cellphone, String picCode) {

        this.dialog = ProgressDialog.show(this, "", ResourceReader.readString(FaceVerificationActivity.this, R.string.reg_verifycode_sending), true);
        Map<String, Object> sendCodeParam = new HashMap<>();
        sendCodeParam.put("cellphone", cellphone);
        sendCodeParam.put("countryCode", countryCode);
        if (SystemService.getInstance().isChinaEdition())
            sendCodeParam.put("picCode", picCode);
        sendCodeParam.put("channelId", 1);
        UserService.getInstance().sendCodeV2(sendCodeParam).subscribe(new WcsSubscriber(this) {

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                closePrgDlg();
            }

            @Override
            public void success(JsonObject result) {

                // The verify button is disabled on success and handed to the countdown timer
                // below.
                verifyButton.setEnabled(false);
                closePrgDlg();

                String msg = JsonUtil.jsonElementToString(result.get("message"));
                // The token is kept for updateAgentCellphone, and the server's message becomes the
                // hint text.
                FaceVerificationActivity.this.token = JsonUtil.jsonElementToString(result.get("token"));
                FaceVerificationActivity.this.hintTextView1.setText(msg);

                // 120000 ms total at 1000 ms per tick gives a 120-second countdown; the timer
                // receives verifyButton and mobileEdit1.
                timer = new FindPswCountDownTimer(FaceVerificationActivity.this, COUNTDOWN_TIME, 1000, verifyButton, mobileEdit1);
                timer.start();
            }
        });
    }

    /**
     * Does nothing when dialog is null or already hidden, so both request callbacks can call it
     * unconditionally.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Request code 2 pairs with the check at the end of onActivityResult, which also requires
     * resultCode 1.
     */
    private void selectCountry(View view) {
        Intent intent = new Intent(this, CountrySelectActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens the privacy terms in WebActivity with a title, URL and isFromRegister flag, using a
     * scale-in transition.
     */
    private void forwardPrivatePolicyActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.msg_login4));
        intent.putExtra("url", "http://m.app.example/privacy/privacyTerms.html");
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        overridePendingTransition(R.anim.scale_zero2full, R.anim.scale_nothing);
    }

    /**
     * Loads the country list once at startup to fill the default dial code and flag; in the
     * Cambodia edition the response content is ignored and 855 with a bundled flag is used.
     */
    private void initData() {
        AdminService.getInstance().getCountries().subscribe(new WcsSubscriber(this) {

            @Override
            public void success(JsonObject result) {
                if (SystemService.getInstance().isCambodiaEdition()) {
                    countryCode = Integer.parseInt("855");
                    codeTextView.setText("+ " + countryCode);
                    flagImageView1.setImageResource(R.drawable.ic_cambodia_flag);
                } else {
                    // Expects defaultCountry in the response with a numeric code and an icon image
                    // URL.
                    JsonObject defaultCountry = JsonUtil.jsonElementToJsonObject(result.get("defaultCountry"));
                    countryCode = JsonUtil.jsonElementToInteger(defaultCountry.get("code"));
                    codeTextView.setText("+" + countryCode);
                    ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(defaultCountry.get("icon")), flagImageView1);
                }
            }
        });
    }

    /**
     * Verification-code watcher: only afterTextChanged acts, re-checking whether next may be
     * enabled.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int before) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableBtn();
        }
    };

    /**
     * Phone watcher: on every change compares the full text with the agent's bound cellphone; a
     * match shows the already-bound hint and blocks China-edition sending, any other text
     * re-allows it.
     */
    private final TextWatcher cellPhoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println(s);
            mobileEdit1.getText().toString().trim();
            if (mobileEdit1.getText().toString().equals(UserService.getInstance().getUser().getAgentBindCellphone())) {
                hintTextView1.setText(getResources().getString(R.string.account_bind_cellphone));
                isCanSendCode = false;
            } else {
                isCanSendCode = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            enableBtn();
        }
    };

    /**
     * 手机号和验证码都已输入时才可点击下一步
     */
    private void enableBtn() {
        // Both fields must be non-empty, e.g. a typed number with an empty code leaves the button
        // disabled; the content itself is not validated here.
        boolean isEnabled = (mobileEdit1.getText().length() != 0) && (verifyCodeEdit1.getText().length() != 0);
        nextButton.setEnabled(isEnabled);
    }

    /**
     * Single handler for every view registered in setListener, dispatched by view id; both logout
     * buttons lead to the same logout call.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_get_verify: {
                String cellphone = mobileEdit1.getText().toString().trim();
                // Non-China editions skip both the picture code and the isCanSendCode check and
                // send directly with an empty picCode.
                if (checkMobileValid(cellphone)) {
                    if (SystemService.getInstance().isChinaEdition()) {
                        if (isCanSendCode) {
                            checkPicCode(cellphone);
                        }
                    } else
                        sendVerificationCode(cellphone, "");
                }
            }
            break;
            case R.id.faceClick:
                showChooseDialog();
                break;
            case R.id.user_agreement_privacy_tv:
                forwardPrivatePolicyActivity();
                break;
            case R.id.btn_next:
                updateAgentCellphone();
                break;
            case R.id.btn_loginOut:
                logout();
                break;
            case R.id.btn_loginOut1:
                logout();
                break;
            case R.id.btn_save:
                updatePsw();
                break;
        }
    }
    /**
     * Submits the trimmed number and code together with token from the last sendCodeV2; an empty
     * token means no code was sent in this session.
     */
    private void updateAgentCellphone() {
        Map<String, Object> changePhoneParam = new HashMap<>();
        //调用绑定手机号接口
        changePhoneParam.put("cellphone", mobileEdit1.getText().toString().trim());
        changePhoneParam.put("verifyCode", verifyCodeEdit1.getText().toString().trim());
        changePhoneParam.put("token", token);
        // subscribeOn moves the request onto the io scheduler wherever it appears in the chain,
        // while observeOn delivers results on the main thread so success can update views.
        UserService.getInstance().updateAgentCellphone(changePhoneParam).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                doOnError(error -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result){
                Toast.makeText(FaceVerificationActivity.this, getResources().getString(R.string.msg_toast_bind_success), Toast.LENGTH_SHORT).show();


                // After binding, the next pending step is chosen: selfie first, then password, and
                // only when neither is pending does the activity post a UserEvent and leave.
                layoutCellphone.setVisibility(View.GONE);
                if (!facePhotoFlag) {
                    getSupportActionBar().setTitle("账号激活-自拍照");
                    layoutPhoto.setVisibility(View.VISIBLE);
                }else {
                    layoutPhoto.setVisibility(View.GONE);
                    if (passwordChangeFlag == 0) {
                        getSupportActionBar().setTitle("修改密码");
                        layoutModifyPwd.setVisibility(View.VISIBLE);
                    }else {
                        EventBus.getDefault().post(new UserEvent(true, true, 1, 1));

                        //设置重定向
                        String redirect = getStringExtra("redirect", "");
                        // The redirect extra is a fully qualified class name loaded by reflection
                        // and receives all incoming extras; with requestCode above 0 this activity
                        // is not finished here, with the default -1 it finishes right after
                        // switching, and an unknown class name just finishes.
                        int requestCode = getIntegerExtra("requestCode", -1);

                        //有重定向则需要传递所有的Extra，并在请求完成之后关闭
                        if (StringUtils.isNotEmpty(redirect)) {
                            try {
                                Class<?> cClazz = Class.forName(redirect);
                                Intent intent = new Intent(FaceVerificationActivity.this, cClazz);
                                intent.putExtras(getIntent().getExtras());
                                ActivityUtility.switchTo(FaceVerificationActivity.this, intent, requestCode);
                                if (requestCode <= 0) {
                                    finish();
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }

            }
        });
    }

    private void updatePsw() {
        // isPasswordInputInvalid returns true when the input is invalid, so this returns early on
        // bad input.
        if (isPasswordInputInvalid()) return;

        // Shown only when a dialog object exists and is not already visible; the same non-null
        // guard applies on success and error.
        if (prgDlg != null && !prgDlg.isShowing())
            prgDlg.show();

        // oldPassword is added only while passwordFlag holds, so the request carries either both
        // passwords or just the new one.
        Map<String, Object> resetPsw = new HashMap<>();
        //先判断是否是修改密码
        if (passwordFlag) {
            resetPsw.put("oldPassword", edtPsw.getText().toString().trim());
        }
        //调用重置密码接口
        resetPsw.put("password", edtNewPsw.getText().toString().trim());
        // Errors are routed to dismissPrgDlg; success shows a toast, posts a UserEvent, opens
        // MainActivity and finishes.
        UserService.getInstance().resetPasswordV2(resetPsw).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                doOnError(error -> {
                    dismissPrgDlg(error);
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                if (prgDlg != null && prgDlg.isShowing())
                    prgDlg.dismiss();
                Toast.makeText(FaceVerificationActivity.this, getResources().getString(R.string.update_phone_suc), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new UserEvent(true, true, 1, 1));
                ActivityUtility.switchTo(FaceVerificationActivity.this, MainActivity.class);
                finish();
            }
        });
    }

    /**
     * Runs every check and lets the last failing one set textViewHint, returning true if any
     * failed: old empty with new empty shows the new-password prompt; old, new and confirm all
     * 'abc' pass the first checks and show the same-password message.
     */
    private boolean isPasswordInputInvalid() {
        boolean isInvalid = false;

        String oldPsw = edtPsw.getText().toString().trim();
        String newPsw = edtNewPsw.getText().toString().trim();
        String confirmPsw = edtPswEnsure.getText().toString().trim();

        if (passwordFlag && StringUtils.isEmpty(oldPsw)) {
            textViewHint.setText(getResources().getString(R.string.userinfo_pleaseInputLastPwd));
            isInvalid = true;
        }
        if (StringUtils.isEmpty(newPsw)) {
            textViewHint.setText(getResources().getString(R.string.userinfo_pleaseInputNewPwd));
            isInvalid = true;
        } else if (StringUtils.isEmpty(confirmPsw)) {
            textViewHint.setText(getResources().getString(R.string.userinfo_reConfirmNewPwd));
            isInvalid = true;
        } else if (!newPsw.equals(confirmPsw)) {
            textViewHint.setText(getResources().getString(R.string.userinfo_pwd_notequal));
            isInvalid = true;
        } else if (passwordFlag && oldPsw.equals(newPsw)) {
            textViewHint.setText(getResources().getString(R.string.userinfo_pwd_equal));
            isInvalid = true;
        }

        return isInvalid;
    }

    /**
     * Password hint view, bound by ButterKnife along with the other annotated fields.
     */
    @BindView(R.id.textView_hint)
    public TextView textViewHint;

    /**
     * Receives MessageEvent on the main thread by EventBus naming convention; msg must contain a
     * '|', and only messages whose second part is 2 are shown, e.g. 'Code expired|2' puts 'Code
     * expired' into textViewHint.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMsg();
        event.getDuration();
        String[] args = msg.split("\\|");
        if (args[1].equals("2"))
            textViewHint.setText(args[0]);
    }

    /**
     * 请求权限
     */
    @AfterPermissionGranted(123)
    private void requirePermissions() {
        // Location, network state, storage and camera are requested together; if all are already
        // granted nothing happens.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    /**
     * Permanently denied permissions can only be changed in app settings, so that dialog is shown;
     * otherwise a non-cancelable dialog lets the user dismiss or request again through
     * requirePermissions.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setRationale(R.string.msg_grant_permission)
                    .build()
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.msg_grant_permission)
                    .setNegativeButton(R.string.userinfo_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requirePermissions();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Lists the selectPicArr entries; the tapped index goes to selectPic, where 0 starts a camera
     * capture and 1 a gallery pick.
     */
    private void showChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(selectPic);
        builder.setItems(selectPicArr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPic(which);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Case 0 records mCapturedImageURI for the result handler before starting capture into an
     * output file from FileUtil; indices other than 0 and 1 do nothing.
     */
    private void selectPic(int which) {
        switch (which) {
            case 0:
                mCapturedImageURI = FileUtil.getOutputMediaFileUri(this, FileUtil.MEDIA_TYPE_IMAGE);
                Common.takeFacingPhoto(this, FileUtil.getOutputFile(this, FileUtil.MEDIA_TYPE_IMAGE), TAKE_PHOTO_REQUEST);
                break;
            case 1:
                Common.selectImage(this, SELECT_PHOTO_REQUEST);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo pipeline is handled by request code first, then a separate check catches the
        // country selection result.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PHOTO_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        // 人脸检测，只有一张人脸时才进入裁剪
                        InputImage image = InputImage.fromFilePath(this, mCapturedImageURI);

                        // Accurate mode with all landmarks and classifications;
                        // setMinFaceSize(0.15f) ignores faces narrower than 15% of the image
                        // width, so a distant face can count as no face.
                        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                                .setMinFaceSize(0.15f)
                                .enableTracking()
                                .build();

                        FaceDetector detector = FaceDetection.getClient(options);
                        detector
                                .process(image)
                                .addOnSuccessListener(
                                        new OnSuccessListener<List<Face>>() {
                                            @Override
                                            public void onSuccess(List<Face> faces) {
                                                // Exactly one face is required: zero or two faces
                                                // show an information dialog whose buttons both just
                                                // dismiss, and the user must take or pick a photo
                                                // again.
                                                if (faces.size() == 1) {
                                                    Common.cropImage(FaceVerificationActivity.this, TAKE_PHOTO_REQUEST, mCapturedImageURI);
                                                } else {
                                                    String[] btnNames = new String[]{ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.ok), ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.menu_cancle),};
                                                    DialogInterface.OnClickListener[] handlers = new DialogInterface.OnClickListener[]{
                                                            (dialog, which) -> {
                                                                dialog.dismiss();
                                                            },
                                                            (dialog, which) -> {
                                                                dialog.dismiss();
                                                            },
                                                    };

                                                    AppDialog.show(FaceVerificationActivity.this,
                                                            ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_apply_hint),
                                                            ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.image_upload_info1),
                                                            btnNames, handlers);
                                                }
                                            }
                                        })
                                .addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // Detection failure only shows a long toast; the
                                                // crop step is not started.
                                                Toast.makeText(FaceVerificationActivity.this, getResources().getString(R.string.image_upload_info), Toast.LENGTH_LONG).show();
                                            }
                                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_PHOTO_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Gallery picks skip face detection and go straight to cropping.
                    Common.cropImage(this, SELECT_PHOTO_REQUEST, data.getData());
                }
                break;
            case CROP_PHOTO_REQUEST:
                if (resultCode == RESULT_OK) {
                    // A savedFilePath equal to the msg_save_fail string marks a failed save, so
                    // the upload is skipped.
                    String fileName = data.getStringExtra("savedFilePath");
                    if (!getResources().getString(R.string.msg_save_fail).equals(fileName)) {
                        setHeadImgAndUpload(fileName);
                    }
                }
                break;
        }

        // Country result from CountrySelectActivity needs request 2 and resultCode 1; Cambodia
        // keeps 855, other editions parse the returned code string and show its flag image.
        if (resultCode == 1 && requestCode == 2) {
            if (SystemService.getInstance().isCambodiaEdition()) {
                countryCode = Integer.parseInt("855");
                codeTextView.setText("+ " + countryCode);
                flagImageView1.setImageResource(R.drawable.ic_cambodia_flag);
            } else {
                countryCode = Integer.parseInt(data.getStringExtra("countryCode"));
                codeTextView.setText("+ " + countryCode);
                ImageLoader.getInstance().displayImage(data.getStringExtra("imageUrl"), flagImageView1);
            }
        }
    }

    /**
     * Posts the cropped file as the multipart field photo to the face-photo URL under a progress
     * dialog; a missing file leaves the stream null and the request is still sent.
     */
    public void setHeadImgAndUpload(String headImgPath) {
        dialog = ProgressDialog.show(this, "", ResourceReader.readString(this, R.string.loading), true);
        // 上传头像
        FileInputStream inputStream;
        try {
            //将文件转化为流
            inputStream = new FileInputStream(new File(headImgPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            inputStream = null;
        }
        RequestParams requestParams = new RequestParams();
        //将流添加到请求参数中
        requestParams.put("photo", inputStream);
        String httpurl = getHttpUrl(R.string.url_customers_upload_face_photo);
        WcsHttpUtil.post(httpurl, requestParams, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The wrapper's own failure handling runs first, then the progress dialog is
                // closed.
                super.onFailure(statusCode, headers, responseBody, error);
                closePrgDlg();
            }

            @Override
            public void onSuccessHandledException(String response) {
                //上传成功响应
                JsonParser parser = new JsonParser();
                // Response must be a JSON object; customerImage from it decides below whether the
                // activity leaves.
                JsonElement el = parser.parse(response);
                JsonObject obj = el.getAsJsonObject();
                String customerImage = JsonUtils.jsonElementToString(obj.get("customerImage"));

                Toast.makeText(FaceVerificationActivity.this, getResources().getString(R.string.image_upload_success), Toast.LENGTH_SHORT).show();
                closePrgDlg();
                layoutPhoto.setVisibility(View.GONE);
                // A pending password step is shown next; otherwise the user's face photo flag is
                // set and a UserEvent is posted before redirecting.
                if (passwordChangeFlag == 0) {
                    getSupportActionBar().setTitle("修改密码");
                    layoutModifyPwd.setVisibility(View.VISIBLE);
                }else {
                    layoutModifyPwd.setVisibility(View.GONE);
                    UserService.getInstance().getUser().setFacePhotoFlag(true);
                    EventBus.getDefault().post(new UserEvent(true, true, 1, 1));

                    //设置重定向
                    String redirect = getStringExtra("redirect", "");
                    int requestCode = getIntegerExtra("requestCode", -1);

                    //有重定向则需要传递所有的Extra，并在请求完成之后关闭
                    if (StringUtils.isNotEmpty(customerImage)) {
                        if (StringUtils.isNotEmpty(redirect)) {
                            try {
                                Class<?> cClazz = Class.forName(redirect);
                                Intent intent = new Intent(FaceVerificationActivity.this, cClazz);
                                intent.putExtras(getIntent().getExtras());
                                ActivityUtility.switchTo(FaceVerificationActivity.this, intent, requestCode);
                                if (requestCode <= 0) {
                                    finish();
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            }
        });
    }


    /**
     * Declared to throw Exception so it can run inside an RxJava doOnError consumer; it only
     * closes prgDlg when it is showing.
     */
    private void dismissPrgDlg(Throwable throwable) throws Exception {
        if (prgDlg != null && prgDlg.isShowing())
            prgDlg.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the soft keyboard tied to edtPsw before the default menu handling, such as the up
        // button.
        ActivityUtility.closeSoftInput(this, edtPsw);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With modifyPwd above 0 the header reports a bound number, and back returns to
        // MainActivity; otherwise the user must confirm logout to leave.
        if (modifyPwd>0){
            ActivityUtility.switchTo(this, MainActivity.class);
            finish();
        }else
            logoutDialog();
    }

    private void logoutDialog() {
        String[] btnNames = new String[]{ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.ok), ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.menu_cancle),};
        // Buttons are listed OK first: OK logs out and Cancel only dismisses.
        DialogInterface.OnClickListener[] handlers = new DialogInterface.OnClickListener[]{
                (dialog, which) -> {
                    logout();
                },
                (dialog, which) -> {
                    dialog.dismiss();
                },
        };

        // The pending selfie step outranks the phone step: facePhotoFlag false always uses the
        // activation prompt, else agentPhoneFlag 0 uses the bind prompt, else the plain logout
        // text.
        String hint = agentPhoneFlag==0? "您确定不绑定手机号，并退出登录吗?" : "退出当前登录";
        hint = !facePhotoFlag?"您确定不激活账号，并退出登录吗?":hint;
        AppDialog.show(this,
                ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_apply_hint),
                hint,
                btnNames, handlers);
    }

    private void logout() {

        Map<String, Object> logoutParam = new HashMap<>();
        // Sends logoutV2 with an empty parameter map; local state is cleared only on success,
        // never when the request fails.
        UserService.getInstance().logoutV2(logoutParam).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                doOnError(error -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                // Removes the stored user and third-party account info, posts UpDate with "0",
                // clears ad SDK ids in the China edition, then opens MainActivity and finishes.
                UserService.getInstance().removeUser();
                ThirdPartLoginUtil.removeAccountInfo(FaceVerificationActivity.this);
                EventBus.getDefault().post(new UpDate("0"));
                if (SystemService.getInstance().isChinaEdition())
                    thirdPartAdLogout();
                System.out.println("logout()");
                ActivityUtility.switchTo(FaceVerificationActivity.this, MainActivity.class);
                finish();
            }
        });
    }

    /**
     * 如果中国版本，第三方广告相关登出处理
     */
    private void thirdPartAdLogout() {
        // Passing null clears the user id on both the ad and news SDKs.
        AdSdk.getInstance().setUserId(null);
        NewsSdk.getInstance().setUserId(null);
    }
}
