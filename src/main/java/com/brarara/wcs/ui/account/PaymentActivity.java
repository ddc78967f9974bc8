/*
 * Loads, shows and saves the user's payment account id, real name and identity number, with an
 * optional SMS code step before a save. On creation the fields start locked or editable from the
 * launching intent's isAliPaySet, then getPaymentInfo overwrites that state and decides from the
 * server's sendCodeFlag whether a code is needed. sendSmsCode stores a token that
 * updatePaymentInfo sends along with the typed code. A save starts from either the save button or
 * the options menu item, whose title switches between modify and save. The callbacks share
 * isAliPaySet, isNeedSendVerfiCode, token, timer, progressDlg and menuItem, and back() hands
 * isAliPaySet and the real name to the caller.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class PaymentActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * 120000 ms, passed to FindPswCountDownTimer with a 1000 ms step each time a code is sent
     * successfully.
     */
    private static final int COUNTDOWN_TIME = 120 * 1000;
    /**
     * Starts from the launching intent's extra, becomes true when the server returns a full record
     * or a save succeeds, and is returned to the caller by back().
     */
    private boolean isAliPaySet = false;
    @BindView(R.id.edt_alipay_username)
    public EditText edt_alipay_username;
    @BindView(R.id.edt_alipayRealName)
    public EditText edt_alipayRealName;
    @BindView(R.id.edt_identity_card)
    public EditText edt_identityCard;

    @BindView(R.id.edt_code)
    public EditText edtCode;
    @BindView(R.id.btn_get_verify)
    public Button btnGetVerify;
    @BindView(R.id.btn_save)
    public Button btnSave;
    @BindView(R.id.layout_code)
    public LinearLayout layoutCode;
    @BindView(R.id.textView_hint)
    public TextView textViewHint;
    @BindView(R.id.textV2)
    public TextView textV2;

    //toolbar menu item
    private MenuItem menuItem;

    /**
     * Created anew on each successful code send; cancelled and set to null after a successful
     * save.
     */
    private FindPswCountDownTimer timer;
    /**
     * Token from the last successful send-code response; while a code is required, checkInputVaild
     * refuses to save as long as this is still empty.
     */
    private String token = "";
    /**
     * Created in onCreateHandledException before any listener is attached; shown before each save
     * and dismissed by updatePaymentInfo's success and error callbacks.
     */
    private ProgressDialog progressDlg;
    /**
     * Starts true, takes the server's sendCodeFlag in getPaymentInfo (0 gives false, anything else
     * true), and is set back to true after every successful save.
     */
    private boolean isNeedSendVerfiCode = true;

    /**
     * Puts isAliPaySet in the result every time and the real name only when that field is
     * non-empty, then hides the keyboard and finishes. Both the back key and the toolbar home item
     * come here, so each of those exits sets a result.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("isAliPaySet", isAliPaySet);
        if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString())) {
            intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
        }
        setResult(RESULT_OK, intent);
        ActivityUtility.closeSoftInput(this, edt_alipay_username);
        ActivityUtility.finish(this);
    }

    /**
     * 验证邮箱
     */
    public static boolean checkEmail(String email) {
        String regex = "\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?";
        return Pattern.matches(regex, email);
    }

    /**
     * Checks the fields before a save and stops at the first failure, writing its hint to
     * textViewHint. Input is trimmed first, so spaces alone count as empty. An identity number
     * under 15 characters fails, an empty one included: "12345678901234" (14) is rejected, while
     * the masked value loaded by getPaymentInfo is longer and passes.
     */
    private boolean checkInputVaild() {
        String alipayUserName = edt_alipay_username.getText().toString().trim();
        if (StringUtils.isEmpty(alipayUserName)) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_username));
            return false;
        }

        String alipayName = edt_alipayRealName.getText().toString().trim();
        if (StringUtils.isEmpty(alipayName)) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_name));
            return false;
        }

        String identifyNo = edt_identityCard.getText().toString().trim();
        if (StringUtils.isEmpty(identifyNo) || identifyNo.length() < 15) {
            if (identifyNo.length() < 15) {
                textViewHint.setText(getResources().getString(R.string.hint_error_identity_card));
            } else {
                textViewHint.setText(getResources().getString(R.string.hint_identity_card));
            }
            return false;
        }

        // When a code is required the code row is made visible as a side effect, so a failed check
        // also shows where to type it; both the typed code and the token from sendSmsCode must be
        // present.
        if (isNeedSendVerfiCode) {
            setVerifyCodeLayoutVisibility(true);

            String codeText = edtCode.getText().toString().trim();
            if (StringUtils.isEmpty(codeText)) {
                textViewHint.setText(getResources().getString(R.string.reg_hint_verifycode));
                return false;
            }
            if (StringUtils.isEmpty(token)) {
                textViewHint.setText(getResources().getString(R.string.reg_please_sendverifi_first));
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the same first three checks as checkInputVaild without the code and token parts, so a
     * code can be requested before either exists.
     */
    private boolean checkSentCodeInputVaild() {
        String alipayUserName = edt_alipay_username.getText().toString().trim();
        if (StringUtils.isEmpty(alipayUserName)) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_username));
            return false;
        }

        String alipayName = edt_alipayRealName.getText().toString().trim();
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_name));
            return false;
        }

        String identifyNo = edt_identityCard.getText().toString().trim();
        if (StringUtils.isEmpty(identifyNo) || identifyNo.length() < 15) {
            if (identifyNo.length() < 15) {
                textViewHint.setText(getResources().getString(R.string.hint_error_identity_card));
            } else {
                textViewHint.setText(getResources().getString(R.string.hint_identity_card));
            }
            return false;
        }

        return true;
    }


    private boolean checkfilename(String filename) {
        filename = new String(filename.getBytes());
        String regex = "[\u4e00-\u9fa5]+";
        return filename.matches(regex);

    }

    /**
     * Fetches the stored payment details on an IO thread and applies them on the main thread. The
     * fields are masked and locked only when both paymentId and identifyNo come back non-empty. In
     * every other case they stay editable, isAliPaySet becomes false, and the code row is shown
     * only when the server requires a code. The empty doOnError adds nothing, so errors go to
     * WcsSubscriber.
     */
    private void getPaymentInfo() {
        UserService.getInstance().getPaymentInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(PaymentActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        // A missing sendCodeFlag falls back to 0, which turns the code requirement
                        // off.
                        int sendCodeFlag = JsonUtil.jsonElementToInteger(json.get("sendCodeFlag"), 0);
                        String paymentId = JsonUtil.jsonElementToString(json.get("paymentId"));
                        String paymentName = JsonUtil.jsonElementToString(json.get("paymentName"));
                        String identifyNo = JsonUtil.jsonElementToString(json.get("identifyNo"));
                        if (sendCodeFlag == 0) {
                            isNeedSendVerfiCode = false;
                        } else {
                            isNeedSendVerfiCode = true;
                        }
                        if (StringUtils.isNotEmpty(paymentId)) {
                            edt_alipay_username.setText(paymentId);
                            edt_alipayRealName.setText(paymentName);
                            if (StringUtils.isNotEmpty(identifyNo)) {
                                // Numbers of 15 or more characters are shown masked; shorter ones
                                // are shown as returned.
                                if (identifyNo.length() >= 15) {
                                    // Keeps the first and last 3 characters and replaces the
                                    // middle with getEchoChars's run. An 18-character number
                                    // becomes 3 + 14 + 3 = 20 characters.
                                    String newIdNo = identifyNo.substring(0, 3) + getEchoChars(identifyNo)
                                            + identifyNo.substring(identifyNo.length() - 3);
                                    edt_identityCard.setText(newIdNo);
                                } else {
                                    edt_identityCard.setText(identifyNo);
                                }

                                // A complete record stays locked, with the code row hidden, until
                                // the user picks modify from the menu.
                                setCanUpdateAlipayName(false);
                                isAliPaySet = true;
                                setVerifyCodeLayoutVisibility(false);
                            } else {
                                if (!isNeedSendVerfiCode) {
                                    setVerifyCodeLayoutVisibility(false);
                                } else {
                                    setVerifyCodeLayoutVisibility(true);
                                }
                                setCanUpdateAlipayName(true);
                                isAliPaySet = false;
                            }

                        } else {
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

    /**
     * Called from doOnError in sendSmsCode to re-enable the button that was disabled before the
     * request, so the user can try again after a failure.
     */
    private void resetGetVerifyButton(Throwable throwable) throws Exception {
        btnGetVerify.setEnabled(true);
    }

    /**
     * Requests an SMS code once checkSentCodeInputVaild passes; the request map holds only
     * channelId 2. On success the server's message is shown, token is kept for the next save, and
     * a new 120-second FindPswCountDownTimer starts with the button and the code field.
     */
    private void sendSmsCode() {
        if (!checkSentCodeInputVaild()) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("channelId", 2);
        // Disabled before the request so repeated taps send nothing more. On failure
        // resetGetVerifyButton turns it back on; on success it goes to the countdown timer.
        btnGetVerify.setEnabled(false);
        UserService.getInstance().sendCodeV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> resetGetVerifyButton(throwable))
                .subscribe(new WcsSubscriber(PaymentActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        String message = JsonUtil.jsonElementToString(json.get("message"));
                        token = JsonUtil.jsonElementToString(json.get("token"));
                        textViewHint.setText(message);
                        timer = new FindPswCountDownTimer(PaymentActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, edtCode);
                        timer.start();
                    }
                });
    }

    /**
     * Switches all three account fields between editable and locked. When editable, each field
     * that is still empty posts its own focus request 200 ms later. When locked, each field is
     * disabled, made unfocusable and loses focus.
     */
    private void setCanUpdateAlipayName(boolean isCanUpdate) {
        if (isCanUpdate) {
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
            if (StringUtils.isEmpty(edt_alipayRealName.getText().toString())) {
                edt_alipayRealName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_alipayRealName.requestFocus();
                    }
                }, 200);
            }

            edt_alipay_username.setEnabled(true);
            edt_alipay_username.setFocusableInTouchMode(true);
            edt_alipay_username.setFocusable(true);
            if (StringUtils.isEmpty(edt_alipay_username.getText().toString())) {
                edt_alipay_username.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_alipay_username.requestFocus();
                    }
                }, 200);
            }

            edt_identityCard.setEnabled(true);
            edt_identityCard.setFocusableInTouchMode(true);
            edt_identityCard.setFocusable(true);
            if (StringUtils.isEmpty(edt_identityCard.getText().toString())) {
                edt_identityCard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_identityCard.requestFocus();
                    }
                }, 200);
            }
        } else {
            edt_alipayRealName.setEnabled(false);
            edt_alipayRealName.setFocusable(false);
            edt_alipayRealName.clearFocus();
            edt_alipay_username.clearFocus();
            edt_alipay_username.setFocusable(false);
            edt_alipay_username.setEnabled(false);
            edt_identityCard.clearFocus();
            edt_identityCard.setFocusable(false);
            edt_identityCard.setEnabled(false);
        }
    }

    /**
     * Returns length - 4 asterisks: one to start, plus one for each i from 0 to length - 6. With
     * three characters kept at each end, the masked text is two characters longer than the number,
     * and a 15-character number gets 11 asterisks. So any masked value holds "***", which
     * updatePaymentInfo checks for.
     */
    private String getEchoChars(String identifyNo) {
        String echo = "*";
        for (int i = 0; i <= identifyNo.length() - 6; i++) {
            echo = echo.concat("*");
        }
        return echo;
    }

    private void setListeners() {
        btnGetVerify.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Builds the declaration as hint1, company, hint2, company, hint3. Each company name gets a
     * ClickableSpan that draws it red, fake-bold and underlined; its onClick does nothing.
     */
    private void setPersonIncomeTaxDeclare() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.person_incometax_declare_hint1));
        String company = getResources().getString(R.string.person_incometax_company);
        SpannableString ss = new SpannableString(company);
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        ssb.append(getResources().getString(R.string.person_incometax_declare_hint2));

        // A second SpannableString with its own span object is needed because one span instance
        // holds only one range in the builder; appending ss again would move its span instead of
        // styling both names.
        SpannableString ss1 = new SpannableString(company);
        ss1.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        }, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss1);

        ssb.append(getResources().getString(R.string.person_incometax_declare_hint3));

        textV2.setText(ssb);
    }

    private void setVerifyCodeLayoutVisibility(boolean isVisibility) {
        if (isVisibility) {
            layoutCode.setVisibility(View.VISIBLE);
        } else {
            layoutCode.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the trimmed fields to the server. identifyNo is left out while the field still holds
     * masked text (any "***"), so asterisks are never sent as the number. The code and token go in
     * only when a code is required and a token exists.
     */
    private void updatePaymentInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("paymentId", edt_alipay_username.getText().toString().trim());
        map.put("paymentName", edt_alipayRealName.getText().toString().trim());
        if (!edt_identityCard.getText().toString().contains("***")) {
            map.put("identifyNo", edt_identityCard.getText().toString().trim());
        }
        if (isNeedSendVerfiCode && StringUtils.isNotEmpty(token)) {
            map.put("verifyCode", edtCode.getText().toString().trim());
            map.put("token", token);
        }

        UserService.getInstance().updatePaymentInfoV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(PaymentActivity.this) {
                    // Dismisses the dialog the caller showed, then hands the error to
                    // WcsSubscriber's own handling.
                    @Override
                    public void onError(Throwable e) {
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                        super.onError(e);
                    }

                    @Override
                    public void success(JsonObject json) {
                        ActivityUtility.closeSoftInput(PaymentActivity.this, edt_alipay_username);
                        ActivityUtility.closeSoftInput(PaymentActivity.this, edt_alipayRealName);
                        ActivityUtility.closeSoftInput(PaymentActivity.this, edt_identityCard);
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
                        if (isAliPaySet) {
                            Toast.makeText(PaymentActivity.this, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();
                            setVerifyCodeLayoutVisibility(false);
                        }

                        menuItem.setTitle(R.string.alipay_modify);
                        setCanUpdateAlipayName(false);
                        setVerifyCodeLayoutVisibility(false);
                        isNeedSendVerfiCode = true;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        // The verify button requests a code. The save button validates first and shows the dialog
        // only after the check passes, so a failed check leaves no dialog open.
        switch (v.getId()) {
            case R.id.btn_get_verify:
                sendSmsCode();
                break;
            case R.id.btn_save:
                if (!checkInputVaild()) {
                    return;
                }
                if (!progressDlg.isShowing()) {
                    progressDlg.show();
                }
                updatePaymentInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alipay_account_setting);
        ButterKnife.bind(this);
        progressDlg = new ProgressDialog(this);
        progressDlg.setCancelable(false);
        progressDlg.setMessage("Loading");
        isAliPaySet = getBooleanExtra("isAliPaySet", false);
        // Paired with unregister in onDestroy; while registered, MessageEvent posts reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        if (!isAliPaySet) {
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(true);
        } else {
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(false);
        }

        getPaymentInfo();
        setListeners();
        setPersonIncomeTaxDeclare();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_common, menu);
        menuItem = menu.findItem(R.id.menuItem);
        menuItem.setVisible(true);
        if (isAliPaySet) {
            menuItem.setTitle(R.string.alipay_modify);
        } else {
            menuItem.setTitle(R.string.alipay_save);
        }

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = menuItem.getTitle().toString();
                // Modify unlocks the fields, shows the code row and turns the item into save
                // without sending anything.
                if (title.equals(getResources().getString(R.string.alipay_modify))) {
                    menuItem.setTitle(R.string.alipay_save);
                    setCanUpdateAlipayName(true);
                    setVerifyCodeLayoutVisibility(true);
                    return false;
                } else {
                    // When a code is required, saving also needs the code row to be visible. If
                    // the row is hidden, && skips checkInputVaild, so no hint appears and nothing
                    // is sent. Without a code requirement, a passing check locks the fields before
                    // saving.
                    if (isNeedSendVerfiCode) {
                        if (layoutCode.getVisibility() == View.VISIBLE && checkInputVaild()) {
                            if (!progressDlg.isShowing()) {
                                progressDlg.setMessage(getResources().getString(R.string.alipay_save_msg));
                                progressDlg.show();
                            }
                            updatePaymentInfo();
                        }
                    } else {
                        if (checkInputVaild()) {
                            setCanUpdateAlipayName(false);
                            if (!progressDlg.isShowing()) {
                                progressDlg.setMessage(getResources().getString(R.string.alipay_save_msg));
                                progressDlg.show();
                            }
                            updatePaymentInfo();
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
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes messages of the form text|value and shows the text in the hint only when the part
     * after the first | is "2", the same value sendSmsCode sends as channelId. The message needs
     * at least one |, since msgArr[1] is read unchecked.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMsg();
        event.getDuration();
        String[] msgArr = msg.split("\\|");
        if (msgArr[1].equals("2")) {
            textViewHint.setText(msgArr[0]);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        return true;
    }
}
