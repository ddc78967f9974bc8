/*
 * Lets the user enter or change a payout account (real name, account number and IC number) and
 * save it to the server, optionally guarded by an SMS verification code. onCreateHandledException
 * binds the views and picks the starting layout from the isAliPaySet extra. getPaymentInfo then
 * loads the stored account and a sendCodeFlag that decides whether a code is required. A code is
 * requested through sendSmsCode, which stores the returned token, and a save is started from the
 * save button or the menu item; both paths pass checkInputVaild before calling updatePaymentInfo3.
 * The shared flags isAliPaySet and isNeedSendVerfiCode and the token tie these steps together.
 * back() and a successful save both return isAliPaySet and the entered name to the caller.
 */
package com.brarara.wcs.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.system.ActivityUtility;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PaymentSmartActivity extends BaseWebViewActivity implements View.OnClickListener {
    @BindView(R.id.btn_get_verify)
    public Button btnGetVerify;
    @BindView(R.id.btn_save)
    public Button btnSave;
    @BindView(R.id.edt_smart_account)
    public EditText edtSmartAccount;
    @BindView(R.id.edt_alipayRealName)
    public EditText edt_alipayRealName;

    @BindView(R.id.edt_smart_ic)
    public EditText edt_smartIcnumber;

    @BindView(R.id.edt_code)
    public EditText edtCode;

    //temp var
    public String paymentId;
    /**
     * paymentId and iCNumber hold the last values loaded from the server; updatePaymentInfo3 sends
     * these stored values when the matching input still shows masked text.
     */
    public String paymentName;
    public String iCNumber;



    @BindView(R.id.layout_code)
    public LinearLayout layoutCode;

    @BindView(R.id.layout_save_info)
    public RelativeLayout layoutSaveInfo;

    @BindView(R.id.layout_edit_info)
    public RelativeLayout layoutEditInfo;

    @BindView(R.id.textView_select_smartbank)
    public TextView textView_selectBank;

    @BindView(R.id.textView_name)
    public TextView textViewName;

    @BindView(R.id.textView_icnum)
    public TextView textViewIcnum;

    @BindView(R.id.textView_bankcode)
    public TextView textViewBankcode;

    private ProgressDialog progressDlg;
    //是否已经设置支付宝账户
    private boolean isAliPaySet = false;
    /**
     * Read only in onCreateHandledException, where it chooses whether the summary layout or the
     * edit layout starts visible.
     */
    private boolean isCanEdit = false;// 是否在记住（编辑）状态

    //判断是否需要获取验证码了
    private boolean isNeedSendVerfiCode=true;

    //倒计数控件
    private FindPswCountDownTimer timer;

    //倒计时的时间，120秒
    private static final int COUNTDOWN_TIME=120*1000;

    /**
     * Assigned in onCreateOptionsMenu; the save success handler calls setTitle on it, so the menu
     * must be created before a save completes.
     */
    private MenuItem menuItem;

    /**
     * Set from the sendCodeV2 reply and null until a code has been requested; checkInputVaild
     * refuses to save without it when a code is required.
     */
    private String token;

    /**
     * Reports RESULT_OK with the current isAliPaySet flag, and the entered name when it is
     * non-empty, then hides the keyboard and finishes; both the back key and the home button come
     * here.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("isAliPaySet", isAliPaySet);
        if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString()))
            intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        ActivityUtility.closeSoftInput(PaymentSmartActivity.this, edt_alipayRealName);
        ActivityUtility.finish(PaymentSmartActivity.this);
    }
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_get_verify:
          sendSmsCode();
          break;
        case R.id.btn_save:
          // The progress dialog shown here is dismissed by the success handler or, on error, by
          // dismissProgressDialog.
          if (checkInputVaild()){
            if (!progressDlg.isShowing())
              progressDlg.show();
            updatePaymentInfo3();
          }
          break;
        default:
          break;
      }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState){
        // ButterKnife.bind must follow setContentView so the @BindView ids can be found in the
        // inflated layout.
        setContentView(R.layout.activity_payment_smart);
        ButterKnife.bind(this);

        progressDlg = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the user cannot dismiss it while a save request is
        // running.
        progressDlg.setCancelable(false);
        progressDlg.setMessage("Loading");

        isAliPaySet = getBooleanExtra("isAliPaySet", false);
        isCanEdit = isAliPaySet;

       // Both branches hide the code input at start; getPaymentInfo can change this, and the name
       // field's state, once the server replies.
       if (!isAliPaySet) {
           setVerifyCodeLayoutVisibility(false);
           setCanUpdateAlipayName(true);
       }
       else {
           setVerifyCodeLayoutVisibility(false);
         setCanUpdateAlipayName(false);
       }

       // An account that is already set opens on the read-only summary (layoutSaveInfo); otherwise
       // the edit form is shown. The menu's modify action switches to the edit form later.
       if(isCanEdit)
       {
           layoutSaveInfo.setVisibility(View.VISIBLE);
           layoutEditInfo.setVisibility(View.GONE);
       }
       else
       {
           layoutSaveInfo.setVisibility(View.GONE);
           layoutEditInfo.setVisibility(View.VISIBLE);
       }

      initActionbar();
      // The request runs asynchronously, so its reply can overwrite the field values and
      // visibility set above.
      getPaymentInfo();
      setListeners();
      // Gaining focus clears the account field, so the user retypes the whole account instead of
      // editing the loaded value.
      edtSmartAccount.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
             if(hasFocus)
             {
                 edtSmartAccount.setText("");

             }
          }
      });



    }

    private void setListeners() {
        btnGetVerify.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }


    //检查输入框里面是否有错误或者空
    private boolean checkInputVaild()
    {
        //输入框内的实名制验证
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim()))
        {
            Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        //如果提示的是请提交账号，判为空
        if (StringUtils.isEmpty(edtSmartAccount.getText().toString().trim())
                || edtSmartAccount.getText().toString().trim().equals(getResources().getString(R.string.input_pipay_account)))
        {
            Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.input_pipay_account), Toast.LENGTH_SHORT).show();
            return false;
        }

        //如果IC号码为空，判为空
        if (StringUtils.isEmpty(edt_smartIcnumber.getText().toString().trim()))
        {
            Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.input_ic_number), Toast.LENGTH_SHORT).show();
            return false;
        }

        // When a code is required, this also reveals the code input, so the field stays visible
        // after a failed save and the user can fill it.
        if (isNeedSendVerfiCode)
        {
            //需要的情况下，强制显示验证码
            setVerifyCodeLayoutVisibility(true);
            //验证码为空，判为空
            if (StringUtils.isEmpty(edtCode.getText().toString().trim()))
            {
                Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.reg_hint_verifycode), Toast.LENGTH_SHORT).show();
                return false;
            }

            //验证码令牌为空，提示还没有点击获取验证码
            if (StringUtils.isEmpty(token))
            {
                // token is set only by a successful sendSmsCode reply, so this catches a code
                // typed without one having been requested.
                Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.reg_please_sendverifi_first), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * A lighter check for requesting a code: only the name and the account must be non-empty.
     * Unlike checkInputVaild, it does not treat the account hint text as empty.
     */
    private boolean checkSentCodeInputVaild() {
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isEmpty(edtSmartAccount.getText().toString().trim())) {
            Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.input_pipay_account), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /***
     * 获取身份证号码
     */
    private void getPaymentInfo() {
        // The request runs on an io thread, and success runs on the main thread, which it needs
        // because it updates views.
        UserService.getInstance().getBindBankInfoV3().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError((e) -> {
                })
                .subscribe(new WcsSubscriber(PaymentSmartActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        Logger.json("" + json);


                        //判断是否需要发送验证码的指令
                        int sendCodeFlag = JsonUtil.jsonElementToInteger(json.get("sendCodeFlag"), 0);

                        paymentId = JsonUtil.jsonElementToString(json.get("paymentId"));
                        paymentName = JsonUtil.jsonElementToString(json.get("paymentName"));
                        iCNumber = JsonUtil.jsonElementToString(json.get("ICNumber"));

                        // Example: sendCodeFlag 0, or absent (through the default of 0), clears
                        // isNeedSendVerfiCode; 1 or any other value sets it.
                        if (sendCodeFlag==0)
                            isNeedSendVerfiCode=false;
                        else
                            isNeedSendVerfiCode=true;

                        // A non-empty paymentId means an account exists. The edit inputs and the
                        // summary are filled; the IC number is masked in both, but the account is
                        // masked only in the summary.
                        if(StringUtils.isNotEmpty(paymentId)) {
                            // maskIcNumber gives "" for any IC number that is not exactly 9
                            // characters long.
                            edt_smartIcnumber.setText(maskIcNumber(iCNumber));
                            edt_alipayRealName.setText(paymentName);
                            edtSmartAccount.setText(paymentId);
                            setCanUpdateAlipayName(false);
                            isAliPaySet = true;
                            setVerifyCodeLayoutVisibility(false);
                            textViewBankcode.setText(maskBankCode(paymentId));
                            textViewIcnum.setText(maskIcNumber(iCNumber));
                            textViewName.setText(paymentName);
                        }
                        else {
                            // With no stored account, the code input is shown only when the server
                            // requires a code.
                            if(!isNeedSendVerfiCode){
                                setVerifyCodeLayoutVisibility(false);
                            }
                            else
                            {
                                setVerifyCodeLayoutVisibility(true);
                            }
                            setCanUpdateAlipayName(true);
                            isAliPaySet = false;
                        }

                    }

                });
    }

    private void updatePaymentInfo3()
    {
        // Text containing *** is still the masked value from getPaymentInfo, so the stored value
        // is sent instead. Example: an IC field showing A12***678 sends the loaded A12345678.
        if(!edtSmartAccount.getText().toString().trim().contains("***")) {
            paymentId = edtSmartAccount.getText().toString().trim();
        }

        if(!edt_smartIcnumber.getText().toString().trim().contains("***")) {
            iCNumber = edt_smartIcnumber.getText().toString().trim();
        }

        // The name is always taken from the input, not from the stored paymentName.
        Map<String, Object> param= new HashMap<>();

        param.put("paymentId",paymentId);
        param.put("paymentName",edt_alipayRealName.getText().toString().trim());
        param.put("ICNumber",iCNumber);

        //有需要验证，同时令牌非空时，才上传相应的验证码和令牌
        if (isNeedSendVerfiCode && StringUtils.isNotEmpty(token))
        {
            param.put("token", token);
            param.put("verifyCode", edtCode.getText().toString().trim());
        }

        // On error only the progress dialog is dismissed; the form, token and timer are left as
        // they were, so the user can try again.
        UserService.getInstance().updatePaymentInfoV3EN(param).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError((e) -> {
                    dismissProgressDialog(e);
                })
                .subscribe(new WcsSubscriber(PaymentSmartActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        ActivityUtility.closeSoftInput(PaymentSmartActivity.this, edt_smartIcnumber);
                        ActivityUtility.closeSoftInput(PaymentSmartActivity.this, edtSmartAccount);
                        ActivityUtility.closeSoftInput(PaymentSmartActivity.this, edt_alipayRealName);
                        Logger.i("" + json);
                        // Stops any running countdown and restores the request button, so a later
                        // edit can ask for a new code.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;

                        btnGetVerify.setEnabled(true);
                        btnGetVerify.setText(getResources().getString(R.string.reg_btn_get_verifycode));
                        edtCode.setText("");
                        layoutCode.setVisibility(View.GONE);

                        // Because the flag is set just above, the block below runs: it shows the
                        // success toast, sets the result and finishes the activity; the statements
                        // after it still run on the finishing activity.
                        isAliPaySet = true;
                        menuItem.setTitle(R.string.alipay_modify);

                        if (progressDlg.isShowing())
                            progressDlg.dismiss();
                        if (isAliPaySet)
                        {
                            Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();

                             //验证码输入栏隐藏
                            setVerifyCodeLayoutVisibility(false);
                            Intent intent = new Intent();
                            intent.putExtra("isAliPaySet", isAliPaySet);
                            if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString()))
                                intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            ActivityUtility.finish(PaymentSmartActivity.this);

                        }
                        menuItem.setTitle(R.string.alipay_modify);
                        setCanUpdateAlipayName(false);
                        setVerifyCodeLayoutVisibility(false);

                        // The next edit requires a code again, whatever sendCodeFlag the server
                        // sent earlier.
                        isNeedSendVerfiCode=true;

                    }

                });
    }

    /**
     * Error hook for sendSmsCode: re-enables the request button that was disabled before the call.
     */
    private void enableVerifyButton(Throwable t) throws Exception
    {
      btnGetVerify.setEnabled(true);
    }

    /**
     * Error hook for updatePaymentInfo3, so a failed save does not leave the non-cancelable dialog
     * on screen.
     */
    private void dismissProgressDialog(Throwable t) throws Exception{
        if (progressDlg.isShowing())
            progressDlg.dismiss();
    }
    /***
     * 发送绑定前得验证码
     */
    private void sendSmsCode() {
        if (!checkSentCodeInputVaild())
            return;

        Map<String, Object> sendCodeParam = new HashMap<>();
        sendCodeParam.put("channelId",8);
        // The trimmed account input is sent as the cellphone value.
        sendCodeParam.put("cellphone",this.edtSmartAccount.getText().toString().trim());
        // Disabled until the request fails (enableVerifyButton) or succeeds; on success the button
        // is handed to the countdown timer.
        btnGetVerify.setEnabled(false);
        UserService.getInstance().sendCodeV2(sendCodeParam).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError((e) -> {
                    enableVerifyButton(e);
                })
                .subscribe(new WcsSubscriber(PaymentSmartActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        String msgReturn = JsonUtil.jsonElementToString(json.get("message"));
                        // Kept for checkInputVaild and updatePaymentInfo3; each new request
                        // overwrites the previous token.
                        token=JsonUtil.jsonElementToString(json.get("token"));
                        Toast.makeText(PaymentSmartActivity.this, msgReturn, Toast.LENGTH_SHORT).show();
                        // Counts down COUNTDOWN_TIME, 120000 ms, in ticks of 1000 ms, and is given
                        // the request button and the code input.
                        timer = new FindPswCountDownTimer(PaymentSmartActivity.this,COUNTDOWN_TIME, 1000, btnGetVerify, edtCode);
                        timer.start();
                    }

                });
    }

    //通过iCNumber设置服务器传过来的ICNumber的格式
    private String maskIcNumber(String iCNumber)
    {
        String iCNumberSetted="";
        // Keeps the first three and last three characters of a 9-character value, e.g. A12345678
        // becomes A12***678.
        if(StringUtils.isNotEmpty(iCNumber)&&iCNumber.length()==9)
        {
            iCNumberSetted=iCNumber.substring(0,3)+"***"+iCNumber.substring(iCNumber.length()-3,iCNumber.length());
        }
        return iCNumberSetted;
    }

    //通过iCNumber设置Smart Bank Code的格式
    private String maskBankCode(String code)
    {
        String maskedCode="";
        String starContent="";
        if(StringUtils.isNotEmpty(code))
          {
              // Every character except the last three becomes a star. Example: 1234567 has length
              // 7, so the loop adds 4 stars and the result is ****567.
              for(int i=0;i<code.length()-3;i++)
              {
                  starContent+="*";
              }
          maskedCode=starContent+code.substring(code.length()-3,code.length());
        }
        return maskedCode;
    }

    private void setVerifyCodeLayoutVisibility(boolean isVisibile) {
        if (isVisibile)
            layoutCode.setVisibility(View.VISIBLE);
        else
            layoutCode.setVisibility(View.GONE);
    }

    /***
     * 设置ALIPAY用户名是否可编辑
     */
    private void setCanUpdateAlipayName(boolean isCanUpdate) {
        if (isCanUpdate) {
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
            edt_alipayRealName.requestFocus();
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
        } else {
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
            edt_alipayRealName.requestFocus();
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
        }
    }
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        int titleBackgroundColor=Color.parseColor("#017B1E");
        StatusBarCompatUtils.compat(this,titleBackgroundColor);
        actionBar.setBackgroundDrawable(new ColorDrawable(titleBackgroundColor));
    }

    /***
     * 创建菜单项
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Captured for the save handler. Its title text, not a separate flag, records whether the
        // menu is in modify or save mode.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        menuItem = menu.findItem(R.id.menuItem);
        menuItem.setVisible(true);
        if (isAliPaySet)
            menuItem.setTitle(R.string.alipay_modify);
        else
            menuItem.setTitle(R.string.alipay_save);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Modify mode switches to the edit form and shows the code input; the save itself
                // waits for the next tap, when the title reads save.
                if (PaymentSmartActivity.this.menuItem.getTitle().toString().equals(getResources().getString(R.string.alipay_modify))) {//已编辑
                    PaymentSmartActivity.this.menuItem.setTitle(R.string.alipay_save);
                    layoutSaveInfo.setVisibility(View.GONE);
                    layoutEditInfo.setVisibility(View.VISIBLE);
                    setCanUpdateAlipayName(true);
                    setVerifyCodeLayoutVisibility(true);
                    return false;
                } else {

                  if(isNeedSendVerfiCode) {
                    // When a code is required, this tap does nothing while the code input is
                    // hidden; otherwise it validates and saves.
                    if (layoutCode.getVisibility() == View.VISIBLE){
                      if (checkInputVaild()){
                        if (!progressDlg.isShowing()) {
                          progressDlg.setMessage(getResources().getString(R.string.save_msg));
                          progressDlg.show();
                        }
                        updatePaymentInfo3();
                      }
                    }
                  }
                  else
                  {
                    //不需要验证码，填完账号就直接可以点击SAVE
                      if (checkInputVaild()){

                          setCanUpdateAlipayName(false);

                          if (!progressDlg.isShowing()) {
                            progressDlg.setMessage(getResources().getString(R.string.save_msg));
                            progressDlg.show();
                          }
                          updatePaymentInfo3();
                      } else {
                          return false;
                      }
                  }
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, not only home, is reported as handled.
        if (item.getItemId() == android.R.id.home)
            back();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(MessageEvent event) {
        String msgContentTemp=event.getMsg();
        int duration=event.getDuration();
        // The message is expected in the form text|type; only type 2 is shown, as a long toast
        // containing the text part.
        String[] msgArray=msgContentTemp.split("\\|");
        if(msgArray[1].equals("2")) {
            Toast toast = Toast.makeText(PaymentSmartActivity.this, msgArray[0], Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
