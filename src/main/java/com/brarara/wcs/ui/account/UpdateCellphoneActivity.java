/*
 * Walks a logged-in user through changing their phone number in two verified steps. First a code
 * sent to the current number is checked, which yields a token kept as oldToken; then a code is
 * sent to the new number and submitted with that token and the new send token to update the
 * account. curStatus drives everything: initWidget redraws the form for the current status, and
 * the click, watcher and request callbacks branch on it. Each request runs on the io scheduler and
 * reports back on the main thread, sharing one progress dialog field and one countdown timer
 * field. A running countdown is parked in the application object when leaving during the second
 * step, and picked up again by the first step when the screen reopens.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class UpdateCellphoneActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * Statuses advance through curStatus++, so the order 1, 2, 3 matters; curStatus starts at the
     * old-number check.
     */
    private static final int STATUS_CHECK_OLD_PHONE=1;
    private int curStatus=STATUS_CHECK_OLD_PHONE;
    private static final int STATUS_UPDATE_PHONE=2;
    private static final int STATUS_SUCCESS=3;
    private FindPswCountDownTimer timer;
    /**
     * Countdown length in milliseconds: 120000 is 120 seconds, ticking every 1000 ms.
     */
    private static final int COUNTDOWN_TIME=120000;

    /**
     * Holds the token returned when the old-number code passes the check; updatePhone sends it as
     * oldToken to show that the old number was verified.
     */
    private String oldToken="";
    /**
     * Holds the token from the latest send-code response, which goes back with the matching check
     * or update request; initWidget resets it, so the second step needs a fresh code.
     */
    private String sendToken="";
    /**
     * Set from the check response, then only copied into oldToken.
     */
    private String checkToken="";
    /**
     * Shared by all three requests: each shows a new dialog here, and closePrgDlg dismisses
     * whichever one is current.
     */
    private ProgressDialog dialog=null;

    private UserV2 curUser;

    @BindView(R.id.txtV_title)
    public TextView txtVTitle;
    @BindView(R.id.edt_cellphone)
    public EditText edtCellphone;


    @BindView(R.id.edt_code)
    public EditText edtCode;
    @BindView(R.id.btn_get_verify)
    public Button btnGetCode;

    @BindView(R.id.layout_content)
    public LinearLayout layoutContent;
    @BindView(R.id.btn_check)
    public Button btnCheck;
    @BindView(R.id.txtV_suc)
    public TextView txtVsuc;

    @BindDrawable(R.drawable.ic_clear_black)
    public Drawable drawableClear;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // The layout is chosen by edition, and both layouts must contain every bound id, since the
        // binding fails on a missing view.
        if(SystemService.getInstance().isChinaEdition())
            setContentView(R.layout.activity_update_cellphone);
        else
            setContentView(R.layout.activity_update_cellphone_en);
        // Must follow setContentView because the binding searches the window's decor view.
        ButterKnife.bind(this);

        btnGetCode.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        // Fetched before initWidget, which reads the stored phone number in order to mask it.
        curUser=UserService.getInstance().getUser();
        initWidget();
    }

    /**
     * Redraws the form for curStatus; it runs on create and again after the old-number check
     * passes, and each call registers the watchers and touch listeners again.
     */
    private void initWidget(){
        String maskedPhone="";
        // Clearing the token here means a code sent to the old number cannot be reused for the new
        // number.
        sendToken="";
        edtCode.addTextChangedListener(this.watcher);
        edtCellphone.addTextChangedListener(cellphoneWatcher);

        edtCode.setOnTouchListener(clear_OnTouch);
        edtCellphone.setOnTouchListener(clear_OnTouch);
        switch (curStatus){
            case STATUS_CHECK_OLD_PHONE:
                edtCellphone.setEnabled(false);
                txtVTitle.setText(R.string.update_phone_current);
                txtVsuc.setVisibility(View.GONE);
                // Without a stored phone number the field stays empty, and check() then stops at
                // its empty-field toast.
                if(StringUtils.isNotEmpty(curUser.getUserNumberPhone())){
                    String phone=curUser.getUserNumberPhone();
                    if(SystemService.getInstance().isChinaEdition()){
                        // Keeps the first three and last four digits of an 11-digit number, so
                        // 13812345678 becomes 138****5678; this needs at least 11 characters.
                        String tempPhone=phone.substring(0,3)+"****"+phone.substring(7,11);
                        edtCellphone.setText(tempPhone);
                    }
                    else{
                        // Stars replace all but the last four characters; a 10-digit number gives
                        // six stars followed by its last four digits.
                        int len=phone.length()-4;
                        for(int k=0;k<len;k++){
                            maskedPhone+="*";
                        }
                        String lastFour=phone.substring(phone.length()-4,phone.length());
                        maskedPhone=maskedPhone+lastFour;
                        edtCellphone.setText(maskedPhone);
                    }

                }
                // Resumes a countdown parked by onBackPressed or the home button: a new timer
                // starts from the parked one's remaining time with the send button disabled, and
                // the parked one is cancelled and cleared so only one runs.
                if(mWcsApplication.getFindPwdTimer()!=null) {
                    btnGetCode.setEnabled(false);

                    timer=new FindPswCountDownTimer(this,mWcsApplication.getFindPwdTimer().getLeftTime(),1000,btnGetCode,edtCode);
                    timer.start();

                    mWcsApplication.getFindPwdTimer().cancel();
                    mWcsApplication.setFindPwdTimer(null);
                }
                break;

            // Entered after the old-number check succeeds; the field is unlocked and emptied so
            // the new number can be typed.
            case STATUS_UPDATE_PHONE:
                txtVTitle.setText(R.string.update_phone_new);
                edtCellphone.requestFocus();
                edtCellphone.setEnabled(true);
                edtCellphone.setText("");
                if(SystemService.getInstance().isChinaEdition())
                    edtCellphone.setHint(R.string.update_phone_input_new);
                else
                    edtCellphone.setHint(R.string.update_phone_input_new_en);
                txtVsuc.setVisibility(View.GONE);
                break;
            // Hides the input block, shows the success text and relabels the button as save.
            case STATUS_SUCCESS:
                btnCheck.setText(R.string.menu_save);
                txtVsuc.setVisibility(View.VISIBLE);
                layoutContent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the clear icon on the code field whenever the field holds text.
     */
    private TextWatcher watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            setDrawableClear(editable,edtCode);
        }
    };

    private TextWatcher cellphoneWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only the new-number step gets the clear icon, so the masked read-only number never shows
        // one.
        @Override
        public void afterTextChanged(Editable editable) {
            if(curStatus==STATUS_UPDATE_PHONE) {
                setDrawableClear(editable, edtCellphone);
            }
        }
    };
    /**
     * Makes the drawable at the right edge of each field act as a clear button.
     */
    private View.OnTouchListener clear_OnTouch=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // Taps within the drawable's width plus 15 dp of the right edge count as a clear
                // tap; for a 300 px field with a 48 px icon, where 15 dp comes to 45 px, any x
                // above 207 qualifies.
                if ((int) event.getX() > view.getWidth()
                        - drawableClear.getIntrinsicWidth()- DensityUtils.dipTopx(UpdateCellphoneActivity.this,15)) {
                    EditText editText=(EditText)view;
                    if (!TextUtils.isEmpty(editText.getText())) {
                        editText.setText("");

                        // Clearing consumes the tap, so the event is still passed to the view's
                        // own handler for focus and cursor handling, with TYPE_NULL set during
                        // that call so the soft keyboard stays hidden.
                        int inType = editText.getInputType();    //backup the input type
                        editText.setInputType(InputType.TYPE_NULL);   //disable soft input
                        view.onTouchEvent(event);   //call the default handler
                        editText.setInputType(inType);   //restore input type

                        return true; //consume touch even
                    }
                }
            }

            // Any other touch falls through to normal EditText handling.
            return false;
        }
    };
    /**
     * Shows or hides the right-hand clear drawable depending on whether the text is empty; the
     * callers decide which fields use it.
     */
    private void setDrawableClear(Editable s,EditText editText){
        if (!TextUtils.isEmpty(s)) {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    drawableClear, null);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_get_verify:
                // The old-number step sends to the stored number, not to the masked text in the
                // field; the new-number step needs non-empty input and otherwise shows the input
                // hint.
                if (curStatus == STATUS_CHECK_OLD_PHONE)
                    sendVerificationCode(curUser.getUserNumberPhone());
                else{
                    String cellphone=edtCellphone.getText().toString().trim();
                    if(StringUtils.isNotEmpty(cellphone))
                         sendVerificationCode(cellphone);
                    else
                        Toast.makeText(UpdateCellphoneActivity.this,
                                getResources().getString(R.string.update_phone_input_new),
                                Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_check:
                check();
                break;
        }
    }

    /**
     * Validates both fields before dispatching by status; in the old-number step the phone field
     * holds the masked number, so the first check fails only when no number is stored.
     */
    private void check() {
        String cellphone=edtCellphone.getText().toString().trim();
        if (cellphone.equals("")) {
            Toast.makeText(UpdateCellphoneActivity.this,
                    getResources().getString(R.string.thirdpart_hint_username),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String code=edtCode.getText().toString().trim();
        if (!StringUtils.isNotEmpty(code)) {
            Toast.makeText(UpdateCellphoneActivity.this,
                    getResources().getString(R.string.reg_hint_verifycode),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the two input statuses are handled; any other status does nothing.
        switch (curStatus) {
            //原电话号校验
            case STATUS_CHECK_OLD_PHONE:
                checkVerifyCode(code);
                break;
            case STATUS_UPDATE_PHONE:
                updatePhone(code);
                break;
        }
    }

    /**
     * Requests a code for phoneNum; channelId 5 marks the old-number step and 6 the new-number
     * step, the same values checkVerifyCode sends.
     */
    private void sendVerificationCode(String phoneNum) {
        dialog = ProgressDialog.show(this, "", ResourceReader.readString(this,R.string.reg_verifycode_sending), true);
        Map<String, Object> params = new HashMap<>();
        params.put("cellphone", phoneNum);
        params.put("channelId", curStatus == STATUS_CHECK_OLD_PHONE?5:6);

        // Disabled before the request so repeated taps cannot send twice; onSendCodeError enables
        // it again, while success does not and instead hands the button to the countdown timer.
        btnGetCode.setEnabled(false);
        // Although observeOn comes before subscribeOn, the request still runs on io, while
        // doOnError and the subscriber run on the main thread that the widget updates need.
        UserService.getInstance().sendCodeV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onSendCodeError(e))
                .subscribe(new WcsSubscriber(this) {


                    @Override
                    public void success(JsonObject path) {
                        closePrgDlg();

                        // The token must be stored before the user checks the code, because the
                        // check and update requests send it back.
                        sendToken=JsonUtil.jsonElementToString(path.get("token"));
                        String message=JsonUtil.jsonElementToString(path.get("message"));

                        Toast.makeText(UpdateCellphoneActivity.this,message,Toast.LENGTH_SHORT).show();

                        // Starts a fresh 120 s countdown, giving it the send button and the code
                        // field.
                        timer=new FindPswCountDownTimer(UpdateCellphoneActivity.this,COUNTDOWN_TIME,1000,
                                btnGetCode,edtCode);
                        timer.start();
                    }
                });

    }
    /**
     * Runs through doOnError before the subscriber's own error handling, re-enabling the button
     * and closing the dialog.
     */
    private void onSendCodeError(Throwable e) throws Exception {
        btnGetCode.setEnabled(true);
        closePrgDlg();
    }

    /**
     * Verifies the entered code against the same number and channel the code was sent for, passing
     * sendToken back.
     */
    private void checkVerifyCode(String code) {

        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.findpsw_btn_checking), true);
        Map<String, Object> param = new HashMap<>();
        if(curStatus==STATUS_CHECK_OLD_PHONE) {
            param.put("cellphone", curUser.getUserNumberPhone());
            param.put("channelId",5);
        }
        else {
            param.put("cellphone", edtCellphone.getText().toString().trim());
            param.put("channelId",6);
        }

        param.put("verifyCode", code);
        param.put("token", sendToken);

        UserService.getInstance().checkCodeV2(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onCheckError(e))
                .subscribe(new WcsSubscriber(this) {


                    @Override
                    public void success(JsonObject path) {
                        closePrgDlg();
                        btnCheck.setEnabled(true);
                        btnCheck.setText(getResources().getString(R.string.menu_save));
                        // The returned token becomes oldToken, which updatePhone uses as proof of
                        // the old number.
                        checkToken=JsonUtil.jsonElementToString(path.get("token"));
                        oldToken=checkToken;
                        // Resets the send button and code field and stops the running countdown,
                        // so the new number can get its own code straight away.
                        btnGetCode.setEnabled(true);
                        btnGetCode.setText(R.string.reg_btn_get_verifycode);
                        edtCode.setText("");
                        ActivityUtility.closeSoftInput(UpdateCellphoneActivity.this, edtCode);
                        timer.cancel();
                        timer=null;
                        // Moves from the old-number check to the new-number step; initWidget then
                        // redraws the form for that step.
                        curStatus++;
                        initWidget();
                    }
                });
        // Runs right after subscribing while the request is still pending, so the check cannot be
        // resent; success and onCheckError enable the button again.
        btnCheck.setEnabled(false);
    }

    /**
     * Clears the code so a rejected code has to be typed again.
     */
    private void onCheckError(Throwable e) throws Exception {
        btnCheck.setEnabled(true);
        closePrgDlg();
        edtCode.setText("");
    }

    private void closePrgDlg(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }
    /**
     * Submits the old and new numbers, oldToken from the old-number check, the send token of the
     * code sent to the new number, and that code.
     */
    private void updatePhone(String code) {
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_updateing), true);
        Map<String, Object> param = new HashMap<>();
        param.put("oldCellphone", curUser.getUserNumberPhone());
        param.put("cellphone", edtCellphone.getText().toString().trim());
        param.put("oldToken", oldToken);
        param.put("token", sendToken);
        param.put("verifyCode", code);

        UserService.getInstance().updateCellphoneV2(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onUpdateError(e))
                .subscribe(new WcsSubscriber(this) {


                    @Override
                    public void success(JsonObject path) {
                        closePrgDlg();
                        // Updates and saves the stored user with the new number, then returns that
                        // number to the caller under "cellphone" with RESULT_OK.
                        curUser.setUserNumberPhone(edtCellphone.getText().toString().trim());
                        UserService.getInstance().saveUser(curUser);
                        Toast.makeText(UpdateCellphoneActivity.this,
                                getResources().getString(R.string.change_cellphone),
                                Toast.LENGTH_SHORT).show();

                        ActivityUtility.closeSoftInput(UpdateCellphoneActivity.this, edtCellphone);

                        Intent intent=new Intent();
                        intent.putExtra("cellphone",curUser.getUserNumberPhone());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
    }

    /**
     * Re-enables the button and clears the code for another try.
     */
    private void onUpdateError(Throwable e) throws Exception {
        btnCheck.setEnabled(true);
        edtCode.setText("");
        closePrgDlg();
    }

    /**
     * Leaving during the new-number step parks a still-running countdown in the application, so a
     * reopened screen resumes it instead of allowing an immediate resend.
     */
    @Override
    public void onBackPressed() {
        if(curStatus==STATUS_UPDATE_PHONE){
            if(timer!=null&&timer.getLeftTime()>0)
                mWcsApplication.setFindPwdTimer(timer);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the keyboard for any menu item and reports every item as handled; only home
        // finishes, parking the countdown the same way onBackPressed does.
        ActivityUtility.closeSoftInput(this, edtCode);
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if(curStatus==STATUS_UPDATE_PHONE){
                if(timer!=null&&timer.getLeftTime()>0)
                    mWcsApplication.setFindPwdTimer(timer);
            }
            ActivityUtility.finish(this);
        }
        return true;
    }
}
