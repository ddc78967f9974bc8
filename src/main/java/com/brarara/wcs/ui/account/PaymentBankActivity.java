/*
 * Lets a logged-in user view and edit a bound bank account: full name, IC number, bank and account
 * number. On create it loads the stored details from UserService, shows masked copies of the
 * numbers, and switches between a summary layout and an edit layout. The save button and the
 * options menu both run checkInputVaild and then updatePaymentInfo. updatePaymentInfo posts the
 * fields and, when the server's sendCodeFlag asks for it, the SMS token from sendSmsCode and the
 * typed code. The fields paymentId, iCNumber, bankCode and token are shared by the server
 * callbacks, the bank picker result and the save request, and back() or a successful save returns
 * isAliPaySet and the typed name to the caller.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.mine.DialogBankActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class PaymentBankActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * Countdown length in milliseconds (120 × 1000, so two minutes), given to
     * FindPswCountDownTimer with a 1000 ms interval.
     */
    private static final int COUNTDOWN_TIME = 120 * 1000;

    @BindView(R.id.edt_code)
    public EditText edtCode;
    @BindView(R.id.edt_alipayRealName)
    public EditText edt_alipayRealName;
    @BindView(R.id.edt_alipay_icnumber)
    public EditText edt_alipayIcnumber;
    @BindView(R.id.edt_bank_number)
    public EditText edtBankCode;
    @BindView(R.id.textView_select_bank)
    public TextView textView_selectBank;
    @BindView(R.id.layout_selectbank)
    public RelativeLayout layoutSelectbank;
    @BindView(R.id.layout_code)
    public LinearLayout layoutCode;
    @BindView(R.id.layout_edit_info)
    public RelativeLayout layoutEditInfo;
    @BindView(R.id.layout_save_info)
    public RelativeLayout layoutSaveInfo;
    @BindView(R.id.btn_save)
    public Button btnSave;
    @BindView(R.id.btn_get_verify)
    public Button btnGetVerify;
    @BindView(R.id.textView_bankname)
    public TextView textViewBankname;
    @BindView(R.id.textView_bankcode)
    public TextView textViewBankcode;
    @BindView(R.id.textView_name)
    public TextView textViewName;
    @BindView(R.id.textView_icnum)
    public TextView textViewIcnum;

    /**
     * Dialog shown by the save paths; it is dismissed in updatePaymentInfo's success callback or
     * in onUpdateError.
     */
    private ProgressDialog progressDlg;

    /**
     * Set in onCreateOptionsMenu; the save success callback retitles it, so a save must not finish
     * before the menu has been created.
     */
    private MenuItem menuItem;
    /**
     * True once the server reports a stored paymentId or a save succeeds; it chooses the menu
     * title and is returned to the caller as the "isAliPaySet" extra.
     */
    private boolean isAliPaySet = false;
    /**
     * Copies the launch extra and is only used to pick which of the two layouts is visible first.
     */
    private boolean isCanEdit = false;
    /**
     * Replaced on each successful code request and cancelled and cleared after a successful save.
     */
    private FindPswCountDownTimer timer;
    /**
     * Token from the sendCodeV2 response; while it is empty, checkInputVaild refuses to save if a
     * code is required.
     */
    private String token = "";
    /**
     * Derived from the server's sendCodeFlag (0 gives false) and set back to true after every
     * successful save.
     */
    private boolean isNeedSendVerfiCode = true;

    /**
     * Unmasked server values; updatePaymentInfo reuses paymentId and iCNumber when the edit fields
     * still hold masked text.
     */
    public String paymentId;
    public String paymentName;
    public String iCNumber;
    /**
     * bankName and bankCode come either from the server or from the bank picker result.
     */
    public String bankName = "";
    public String bankCode;

    /**
     * Returns RESULT_OK with isAliPaySet and, only when the name field is non-empty, the name,
     * then hides the keyboard on the name field before finishing.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("isAliPaySet", isAliPaySet);
        if (!StringUtils.isEmpty(edt_alipayRealName.getText().toString())) {
            intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
        }
        setResult(RESULT_OK, intent);
        ActivityUtility.closeSoftInput(this, edt_alipayRealName);
        ActivityUtility.finish(this);
    }

    /**
     * Checks in order: name, IC number, a chosen bank (the label must no longer equal the
     * select_bank placeholder), account number. The first failure shows a toast and returns false.
     * When a code is required it first makes the code row visible, even if validation then fails,
     * and it needs both a typed code and a token from sendSmsCode.
     */
    private boolean checkInputVaild() {
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isEmpty(edt_alipayIcnumber.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_ic_number), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (textView_selectBank.getText().toString().trim().equals(getResources().getString(R.string.select_bank))) {
            Toast.makeText(this, getResources().getString(R.string.select_banks), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isEmpty(edtBankCode.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_bank_number), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (isNeedSendVerfiCode) {
            setVerifyCodeLayoutVisibility(true);
            if (StringUtils.isEmpty(edtCode.getText().toString().trim())) {
                Toast.makeText(this, getResources().getString(R.string.reg_hint_verifycode), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (StringUtils.isEmpty(token)) {
                Toast.makeText(this, getResources().getString(R.string.reg_please_sendverifi_first), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Same four checks as checkInputVaild without the code rules; they gate the SMS request.
     */
    private boolean checkSentCodeInputVaild() {
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(edt_alipayIcnumber.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_ic_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (textView_selectBank.getText().toString().trim().equals(getResources().getString(R.string.select_bank))) {
            Toast.makeText(this, getResources().getString(R.string.select_banks), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isEmpty(edtBankCode.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_bank_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void getPaymentInfo() {

        // The request runs on the io scheduler and the callback on the main thread, so the view
        // updates below run on the UI thread.
        UserService.getInstance().getBindBankInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        Logger.json("" + jsonObject);
                        // A missing sendCodeFlag falls back to 0, which means no code is required.
                        int sendCodeFlag = JsonUtil.jsonElementToInteger(jsonObject.get("sendCodeFlag"), 0);
                        paymentId = JsonUtil.jsonElementToString(jsonObject.get("paymentId"));
                        paymentName = JsonUtil.jsonElementToString(jsonObject.get("paymentName"));
                        iCNumber = JsonUtil.jsonElementToString(jsonObject.get("ICNumber"));
                        bankCode = JsonUtil.jsonElementToString(jsonObject.get("bankCode"));
                        bankName = JsonUtil.jsonElementToString(jsonObject.get("bankName"));
                        if (sendCodeFlag == 0) {
                            isNeedSendVerfiCode = false;
                        } else {
                            isNeedSendVerfiCode = true;
                        }
                        // A non-empty paymentId means an account is already bound. It fills both
                        // the edit fields (masked) and the summary texts, and it locks the name
                        // and IC fields; the account number field stays enabled.
                        if (StringUtils.isNotEmpty(paymentId)) {
                            edt_alipayIcnumber.setText(maskIcNumber(iCNumber));
                            edt_alipayRealName.setText(paymentName);
                            edtBankCode.setText(maskBankCode(paymentId));
                            textView_selectBank.setText(bankName);
                            setCanUpdateAlipayName(false);
                            isAliPaySet = true;
                            setVerifyCodeLayoutVisibility(false);
                            textViewBankcode.setText(maskBankCode(paymentId));
                            textViewBankname.setText(bankName);
                            textViewIcnum.setText(maskIcNumber(iCNumber));
                            textViewName.setText(paymentName);
                        } else {

                            // Nothing is bound yet: the code row follows the server flag and the
                            // name and IC fields are unlocked for entry.
                            if (!isNeedSendVerfiCode) {
                                setVerifyCodeLayoutVisibility(false);
                            } else {
                                setVerifyCodeLayoutVisibility(true);
                            }
                            setCanUpdateAlipayName(true);
                            isAliPaySet = false;
                        }
                    }
                });
    }

    private void openBankSelection(View v) {
        // Request code 1 is the value onActivityResult matches to read the picked bank.
        Intent intent = new Intent(this, DialogBankActivity.class);
        startActivityForResult(intent, 1);
    }

    private void onSendCodeError(Throwable throwable) throws Exception {
        // Re-enables the button that sendSmsCode disabled, so the user can ask again after a
        // failed request.
        btnGetVerify.setEnabled(true);
    }

    private void onUpdateError(Throwable throwable) throws Exception {
        // Hides the dialog opened by onClick or by the menu save path when the update request
        // fails.
        if (progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
    }

    /**
     * Validates the form, then disables the button so repeated taps send no extra requests. The
     * request carries only a fixed channelId of 2, not the form values. On success it stores the
     * token, shows the server's message and starts the countdown bound to the button and code
     * field.
     */
    private void sendSmsCode() {
        if (!checkSentCodeInputVaild()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("channelId", 2);
        btnGetVerify.setEnabled(false);
        UserService.getInstance().sendCodeV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> onSendCodeError(throwable))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        String message = JsonUtil.jsonElementToString(jsonObject.get("message"));
                        token = JsonUtil.jsonElementToString(jsonObject.get("token"));
                        Toast.makeText(PaymentBankActivity.this, message, Toast.LENGTH_SHORT).show();

                        timer = new FindPswCountDownTimer(PaymentBankActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, edtCode);
                        timer.start();
                    }
                });
    }

    // Masks all but the last three characters of the bank account number
    private String maskBankCode(String code) {
        // Example: "1234567890" (10 chars) gives count 7 and returns "*******890". The "***" run
        // is what updatePaymentInfo uses to spot an untouched masked value.
        String temp = "";
        if (StringUtils.isNotEmpty(code)) {
            int count = code.length() - 3;
            for (int i = 0; i < count; i++) {
                temp = temp + "*";
            }
            String last = code.substring(code.length() - 3, code.length());
            return temp + last;
        } else {
            return temp;
        }

    }

    /**
     * Only the enable branch requests focus, on the name field; the IC field is made focusable but
     * not focused, so its clear-on-focus listener does not fire here.
     */
    private void setCanUpdateAlipayName(boolean isCan) {
        if (isCan) {
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
            edt_alipayRealName.requestFocus();

            edt_alipayIcnumber.setEnabled(true);
            edt_alipayIcnumber.setFocusableInTouchMode(true);
            edt_alipayIcnumber.setFocusable(true);
        } else {
            edt_alipayRealName.setEnabled(false);
            edt_alipayRealName.setFocusable(false);
            edt_alipayRealName.clearFocus();

            edt_alipayIcnumber.clearFocus();
            edt_alipayIcnumber.setFocusable(false);
            edt_alipayIcnumber.setEnabled(false);
        }
    }

    // Masks the middle of a 12-character IC number; other lengths yield an empty string
    private String maskIcNumber(String identityId) {
        // Example: "880101145678" becomes "8801****5678"; the "****" also contains "***", so
        // updatePaymentInfo keeps the stored value.
        if (StringUtils.isNotEmpty(identityId) && identityId.length() == 12) {
            return identityId.substring(0, 4) + "****" + identityId.substring(identityId.length() - 4, identityId.length());
        } else {
            return "";
        }

    }

    private void setListeners() {
        btnGetVerify.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void setVerifyCodeLayoutVisibility(boolean isShow) {
        if (isShow) {
            layoutCode.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden code row takes no layout space.
            layoutCode.setVisibility(View.GONE);
        }
    }

    /**
     * A field whose text still contains "***" is treated as the masked display and the stored
     * unmasked value is sent. Typed text replaces it. For example, an untouched "*******890" keeps
     * the server's paymentId.
     */
    private void updatePaymentInfo() {
        if (edtBankCode.getText().toString().trim().contains("***") == false) {
            paymentId = edtBankCode.getText().toString().trim();
        }
        if (edt_alipayIcnumber.getText().toString().trim().contains("***") == false) {
            iCNumber = edt_alipayIcnumber.getText().toString().trim();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("paymentId", paymentId);
        // The name is always sent as currently typed, since it is never shown masked.
        map.put("paymentName", edt_alipayRealName.getText().toString().trim());
        map.put("bankCode", bankCode);
        map.put("ICNumber", iCNumber);
        // token and verifyCode are added only when a code is required and a token exists;
        // checkInputVaild has already rejected an empty token on those paths.
        if (isNeedSendVerfiCode) {
            if (StringUtils.isNotEmpty(token)) {
                map.put("token", token);
                map.put("verifyCode", edtCode.getText().toString().trim());
            }
        }
        // Logs only the keys, not the values.
        Logger.i("" + map.keySet());
        UserService.getInstance().updatePaymentInfoV2EN(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> onUpdateError(throwable))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {

                        // On success it cancels the countdown and restores the button label,
                        // clears the code and hides its row. It marks the account set and
                        // dismisses the dialog.
                        ActivityUtility.closeSoftInput(PaymentBankActivity.this, edtBankCode);
                        ActivityUtility.closeSoftInput(PaymentBankActivity.this, edt_alipayRealName);
                        Logger.i("" + jsonObject);
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;
                        btnGetVerify.setEnabled(true);
                        btnGetVerify.setText(getResources().getString(R.string.reg_btn_get_verifycode));
                        edtCode.setText("");
                        layoutCode.setVisibility(View.GONE);
                        isAliPaySet = true;
                        menuItem.setTitle(R.string.alipay_modify);
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                        // isAliPaySet was just set to true, so this branch always runs: a toast,
                        // the result intent and finish. The lines after it still run on the
                        // finishing activity's views.
                        if (isAliPaySet) {
                            Toast.makeText(PaymentBankActivity.this, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();
                            setVerifyCodeLayoutVisibility(false);
                            Intent intent = new Intent();
                            intent.putExtra("isAliPaySet", isAliPaySet);
                            if (!StringUtils.isEmpty(edt_alipayRealName.getText().toString())) {
                                intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
                            }
                            setResult(RESULT_OK, intent);
                            ActivityUtility.finish(PaymentBankActivity.this);
                        }
                        menuItem.setTitle(R.string.alipay_modify);
                        setCanUpdateAlipayName(false);
                        setVerifyCodeLayoutVisibility(false);
                        isNeedSendVerfiCode = true;
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the picker started with request code 1 and its result code 1 (not RESULT_OK). It
        // re-enables the account field that the focus listener disables while no bank is chosen.
        if (requestCode == 1) {
            if (resultCode == 1) {

                Bundle bundle = data.getExtras();
                bankName = bundle.getString("bankName");
                bankCode = bundle.getString("bankCode");

                if (!StringUtils.isEmpty(bankName)) {
                    textView_selectBank.setText(bankName);
                    edtBankCode.setEnabled(true);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View view) {
        // Verify sends the SMS request; save shows the progress dialog only after validation
        // passes, and then starts the update.
        switch (view.getId()) {
            case R.id.btn_get_verify:
                sendSmsCode();
                break;
            case R.id.btn_save:
                if (checkInputVaild()) {
                    if (!progressDlg.isShowing()) {
                        progressDlg.show();
                    }
                    updatePaymentInfo();
                }
                break;
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // ButterKnife.bind must run before any bound view is touched; every later step here uses
        // those fields.
        setContentView(R.layout.activity_payment_bank);
        ButterKnife.bind(this);

        progressDlg = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays until a success or error callback dismisses
        // it.
        progressDlg.setCancelable(false);
        progressDlg.setMessage("Loading");

        isAliPaySet = getBooleanExtra("isAliPaySet", false);
        isCanEdit = isAliPaySet;
        if (!isAliPaySet) {
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(true);
        } else {
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(false);
        }

        if (isCanEdit) {
            layoutSaveInfo.setVisibility(View.VISIBLE);
            layoutEditInfo.setVisibility(View.GONE);
        } else {
            layoutSaveInfo.setVisibility(View.GONE);
            layoutEditInfo.setVisibility(View.VISIBLE);
        }

        // Asynchronous: when the response arrives, getPaymentInfo may override the lock and
        // visibility state set above.
        getPaymentInfo();
        setListeners();

        // Opens the bank picker; its result is handled in onActivityResult.
        layoutSelectbank.setOnClickListener((view) -> {
            openBankSelection(view);
        });
        edt_alipayIcnumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the IC field wipes it, so the user retypes the full value instead of
                // editing the masked one.
                if (hasFocus) {
                    edt_alipayIcnumber.setText("");
                }
            }
        });
        edtBankCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same wipe for the account number. If no bank is chosen yet, the field is
                // disabled and a toast asks for a bank; only a picker result enables it again.
                if (hasFocus) {
                    edtBankCode.setText("");
                    if (textView_selectBank.getText().toString().equals(getResources().getString(R.string.select_bank))) {
                        edtBankCode.setEnabled(false);
                        Toast.makeText(PaymentBankActivity.this, getResources().getString(R.string.select_banks), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The item's title doubles as a mode flag. "modify" switches to the edit layout, unlocks the
     * fields, shows the code row and returns false. Any other title means save. When a code is
     * required, the save runs only if the code row is visible. Otherwise it validates, locks the
     * name and IC fields and saves.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        menuItem = menu.findItem(R.id.menuItem);
        menuItem.setVisible(true);

        if (isAliPaySet) {
            menuItem.setTitle(R.string.alipay_modify);
        } else {
            menuItem.setTitle(R.string.alipay_save);
        }

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() { // 设置item点击事件
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (menuItem.getTitle().toString().equals(getResources().getString(R.string.alipay_modify))) {
                    menuItem.setTitle(R.string.alipay_save);
                    layoutSaveInfo.setVisibility(View.GONE);
                    layoutEditInfo.setVisibility(View.VISIBLE);
                    setCanUpdateAlipayName(true);
                    setVerifyCodeLayoutVisibility(true);
                    return false;
                }
                else {
                    if(isNeedSendVerfiCode) {
                        if (layoutCode.getVisibility() == View.VISIBLE) {
                            if (checkInputVaild()) {
                                if (!progressDlg.isShowing()) {
                                    progressDlg.setMessage(getResources().getString(R.string.save_msg));
                                    progressDlg.show();
                                }
                                updatePaymentInfo();
                            }
                        }
                    }else{
                        if(!checkInputVaild()){
                            return false;
                        }
                        setCanUpdateAlipayName(false);
                        if (!progressDlg.isShowing()) {
                            progressDlg.setMessage(getResources().getString(R.string.save_msg));
                            progressDlg.show();
                        }
                        updatePaymentInfo();
                    }

                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public void onEventMainThread(MessageEvent messageEvent) {
        // Messages are expected as "text|type"; only type "2" is shown, with the text part as a
        // long toast.
        String msg = messageEvent.getMsg();
        messageEvent.getDuration();
        String[] msgArr = msg.split("\\|");

        if (msgArr[1].equals("2")) {
            Toast.makeText(PaymentBankActivity.this, msgArr[0], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through back() so the result extras are set; returning true marks every item
        // as handled here.
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
