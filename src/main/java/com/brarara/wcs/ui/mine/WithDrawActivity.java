/*
 * Loads the user's withdrawable balance, limits, rule text and contract state from AccountService,
 * keyed by withdrawType, and keeps them in fields that the later input checks and dialogs read. A
 * TextWatcher keeps the amount field to at most two decimals with no stray leading zeros, and
 * enables the button only while the field has text. Pressing the button validates the amount,
 * shows a confirmation dialog, and on OK submits the request; on success it shows the server
 * message, sets result 1 and finishes. Cancelling the contract sends its own request and then
 * reloads everything through initData. Edition checks (Cambodia or China) decide the input type,
 * how the amount is parsed, which submit endpoint is used and whether an ad follows.
 */
package com.brarara.wcs.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.AdService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.ad.NewsPortalActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.system.ActivityUtility;
import com.mob.adsdk.AdSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.brarara.service.http.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class WithDrawActivity extends BaseWebViewActivity {

    @BindView(R.id.textview_balance)
    public TextView textViewBalance;
    @BindView(R.id.textview_balance1)
    public TextView textviewMoneySy;
    @BindView(R.id.imageView_withdraw)
    public ImageView imageViewWithdraw;
    @BindView(R.id.textView_message)
    public TextView textViewMessage;
    @BindView(R.id.edittext_money)
    public CleanEditText editTextMoney;
    @BindView(R.id.textview_leftmoney)
    public TextView textViewLeftMoney;
    @BindView(R.id.withdrawBtn)
    public Button withdrawBtn;
    @BindView(R.id.textView_declare)
    public TextView textViewDeclare;
    @BindView(R.id.contract_preview)
    public TextView textViewContractPreview;
    @BindView(R.id.contract_cancel)
    public TextView textViewContractCancel;

    /**
     * Server-supplied messages filled in by initData; isCanWithDraw copies one of them into
     * toastMessage. They stay null until the first load succeeds.
     */
    private String leftAccountMsg;
    private String illegalAccountMsg;
    private String minAccountMsg;
    /**
     * Bounds for the amount, taken from the server response; both are 0 until initData succeeds.
     */
    private int minAccount;
    private int maxAccount;
    private AlertDialog logoutAlertDialog;
    private String message = "";
    /**
     * A further upper bound from the server, checked after the balance in isCanWithDraw.
     */
    private int currentAccount;
    /**
     * Set by isCanWithDraw on every failed check and shown as a toast by withDraw.
     */
    private String toastMessage = "";
    /**
     * Contract state read from the "contract" object of the limit response; used to show or hide
     * the preview and cancel links.
     */
    private boolean signed;
    private String userContractLink;
    private String cancelStatusDesc;
    private String urlDesc;
    /**
     * Page opened in WebActivity by the preview link; null until the first load.
     */
    private String url;
    private String cancelMessage;
    private AlertDialog cancelContractAlertDialog;
    /**
     * Defaults to 1 and is replaced by the "withdrawType" intent extra; it is sent as "type" with
     * every request. Type 1 hides the contract links and, in the China edition, turns on the tax
     * declaration text.
     */
    private int withdrawType = 1;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, because binding looks up each view by id
        // in the window.
        setContentView(R.layout.activity_with_draw);
        ButterKnife.bind(this);
        // Must be read before initData, which sends it as the request type.
        withdrawType = getIntegerExtra("withdrawType", 1);
        initData();

        // Cambodia edition allows decimal amounts, matching the Double parsing used in
        // isCanWithDraw and submit.
        if(SystemService.getInstance().isCambodiaEdition()){
            initActionbar();
            withdrawBtn.setBackgroundColor(getResources().getColor(R.color.cambodia_smartluy_color));
            editTextMoney.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        withdrawBtn.setOnClickListener(this::onWithdrawClick);
        textViewContractPreview.setOnClickListener(this::onContractPreviewClick);
        textViewContractCancel.setOnClickListener(this::onContractCancelClick);



        // Builds hint1 + company + hint2 + company + hint3, with each company name drawn red, bold
        // and underlined; click handlers do nothing.
        if (SystemService.getInstance().isChinaEdition() && withdrawType == 1) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

            String declare1String = getResources().getString(R.string.person_incometax_declare_hint1);
            stringBuilder.append(declare1String);

            String company1String = getResources().getString(R.string.person_incometax_company);
            SpannableString company1SpannableString = new SpannableString(company1String);
            ClickableSpan company1ClickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.RED);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(@NonNull View widget) {
                }
            };
            company1SpannableString.setSpan(company1ClickableSpan, 0, company1SpannableString.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(company1SpannableString);

            String declare2String = getResources().getString(R.string.person_incometax_declare_hint2);
            stringBuilder.append(declare2String);

            // A second SpannableString and ClickableSpan are used because setting the same span
            // object again would move it rather than style both copies.
            SpannableString company2SpannableString = new SpannableString(company1String);
            ClickableSpan company2ClickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.RED);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(@NonNull View widget) {
                }
            };
            company2SpannableString.setSpan(company2ClickableSpan, 0, company2SpannableString.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(company2SpannableString);

            String declare3String = getResources().getString(R.string.person_incometax_declare_hint3);
            stringBuilder.append(declare3String);

            textViewDeclare.setText(stringBuilder);

        }
        // Added after the setup above; the watcher's own setText calls re-enter it, so its rules
        // must settle after one pass.
        editTextMoney.addTextChangedListener(textWatcher);

        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if(!SystemService.getInstance().isChinaEdition()){
            textviewMoneySy.setVisibility(View.INVISIBLE);
        }

    }

    private void onContractCancelClick(View ignored) {
        showCancelContractDialog();
    }

    /**
     * Uses the url from the last successful initData.
     */
    private void onContractPreviewClick(View ignored) {
        Params params = new Params();
        params.put("url", url);
        ActivityUtility.switchTo(this, WebActivity.class, params);
    }

    private void onWithdrawClick(View ignored) {
        withDraw();
    }

    /**
     * Called at creation and again after a contract cancel succeeds; each success overwrites all
     * cached limits and messages.
     */
    private void initData() {
        Map<String, Object> param = new HashMap<>();
        param.put("type", withdrawType);
        // Network work runs on the io scheduler, and results come back on the main thread so
        // success can touch the views.
        AccountService.getInstance().getAccountLimitMsgV2(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {})
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject data) {
                        if (StringUtils.isNotEmpty(data.toString())) {
                            textViewBalance.setText(JsonUtil.jsonElementToString(data.get("balanceAccount")));
                            textViewLeftMoney.setText(JsonUtil.jsonElementToString(data.get("availableAccountMsg")));
                            leftAccountMsg = JsonUtil.jsonElementToString(data.get("leftAccountMsg"));
                            illegalAccountMsg = JsonUtil.jsonElementToString(data.get("illegalAccountMsg"));
                            minAccountMsg = JsonUtil.jsonElementToString(data.get("minAccountMsg"));
                            // These ints feed the numeric checks in isCanWithDraw; the balance
                            // check instead parses the text shown in textViewBalance.
                            maxAccount = JsonUtil.jsonElementToInteger(data.get("maxAccount"));
                            minAccount = JsonUtil.jsonElementToInteger(data.get("minAccount"));
                            currentAccount = JsonUtil.jsonElementToInteger(data.get("currentAccount"));
                            JsonArray withdrawRulesJsonArray = JsonUtil.jsonElementToArray(data.getAsJsonArray("withdrawRules"));

                            JsonObject contractJsonObject = JsonUtil.jsonElementToJsonObject(data.get("contract"));

                            signed = JsonUtil.jsonElementToBoolean(contractJsonObject.get("signed"));
                            userContractLink = JsonUtil.jsonElementToString(contractJsonObject.get("userContractLink"));
                            cancelStatusDesc = JsonUtil.jsonElementToString(contractJsonObject.get("cancelStatusDesc"));
                            urlDesc = JsonUtil.jsonElementToString(contractJsonObject.get("urlDesc"));
                            cancelMessage = JsonUtil.jsonElementToString(contractJsonObject.get("cancelMessage"));
                            url = JsonUtil.jsonElementToString(contractJsonObject.get("url"));

                            String quotaDescLink = JsonUtil.jsonElementToString(data.get("quotaDescLink"));

                            if (!quotaDescLink.equals("") && quotaDescLink != null) {
                                ImageLoader.getInstance().displayImage(quotaDescLink, imageViewWithdraw);
                            }

                            // Links appear only for a signed contract on a type other than 1, and
                            // each one only when its label is non-empty; otherwise both stay
                            // INVISIBLE.
                            if (signed == true && withdrawType != 1) {
                                if (!StringUtils.isEmpty(cancelStatusDesc)) {
                                    textViewContractCancel.setVisibility(View.VISIBLE);
                                    textViewContractCancel.setText(cancelStatusDesc);
                                } else {
                                    textViewContractCancel.setVisibility(View.INVISIBLE);
                                }
                                if (!StringUtils.isEmpty(urlDesc)) {
                                    textViewContractPreview.setVisibility(View.VISIBLE);
                                    textViewContractPreview.setText(urlDesc);
                                } else {
                                    textViewContractPreview.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                textViewContractPreview.setVisibility(View.INVISIBLE);
                                textViewContractCancel.setVisibility(View.INVISIBLE);
                            }

                            // rebuilt on every reload so the rules are not repeated
                            message = "";
                            // Each rule ends with a newline, e.g. ["a", "b"] becomes "a\nb\n".
                            for (int i = 0; i < withdrawRulesJsonArray.size(); i++) {
                                message += JsonUtil.jsonElementToString(withdrawRulesJsonArray.get(i)) + "\n";
                            }
                            textViewMessage.setText(message);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard attached to the amount field when the screen closes.
        ActivityUtility.closeSoftInput(this, editTextMoney);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard before the base class handles the menu item, such as up navigation.
        ActivityUtility.closeSoftInput(this, editTextMoney);
        return super.onOptionsItemSelected(item);
    }

    // 设置状态栏颜色
    private void initActionbar() {
        // Only called in the Cambodia edition; the same parsed color is applied to both the status
        // bar and the action bar.
        ActionBar actionBar = getSupportActionBar();
        int color = Color.parseColor("#017B1E");
        StatusBarCompatUtils.compat(this, color);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));

    }
    private void withDraw() {

        // The dialog is rebuilt on every click, so its message always shows the amount currently
        // typed.
        initLogoutDialog();
        if (isCanWithDraw()) {
            ActivityUtility.closeSoftInput(this, editTextMoney);
            logoutAlertDialog.show();
        } else {
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each "_" in the edition's withdraw string is replaced with the raw typed text, for example
     * "12.5". The dialog is not cancelable, so only its buttons close it, and OK calls submit.
     */
    private void initLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirmation));
        String alipayMsg = getResources().getString(R.string.alipay_withdraw);
        if(SystemService.getInstance().isCambodiaEdition()){
            alipayMsg = getResources().getString(R.string.alipay_withdraw_km);
        }
        String msg = alipayMsg.replace("_",editTextMoney.getText().toString());
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submit();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        logoutAlertDialog = builder.create();
    }

    /**
     * Checks run in a fixed order and the first failure picks the message. Example: min 10, max
     * 200, balance text "150", currentAccount 100. Input "120" passes min, max, balance ≥ min and
     * 120 ≤ 150, then fails 120 > 100, so the result is leftAccountMsg.
     */
    private boolean isCanWithDraw() {
        double money;
        String withDrawMoney = editTextMoney.getText().toString();//提现金额
        String balance = textViewBalance.getText().toString();//账户金额

        // Empty input is rejected before any parsing.
        if (withDrawMoney.equals("")) {
            toastMessage = illegalAccountMsg;
            return false;
        }
        if (SystemService.getInstance().isCambodiaEdition()) {
            money = Double.parseDouble(withDrawMoney);
        } else {
            // Outside the Cambodia edition the amount is read as an int; text with a decimal point
            // makes parseInt throw NumberFormatException.
            money = Integer.parseInt(withDrawMoney);
        }
        if (money < minAccount) {
            toastMessage = minAccountMsg;
            return false;
        }
        if (money > maxAccount) {
            toastMessage = leftAccountMsg;
            return false;
        }
        // The balance comes from the text set from balanceAccount in initData and is parsed as a
        // float.
        if (Float.parseFloat(balance) < minAccount) {
            toastMessage = illegalAccountMsg;
            return false;
        }
        if (money > Float.parseFloat(balance)) {
            toastMessage = illegalAccountMsg;
            return false;
        }
        if (money > currentAccount) {
            toastMessage = leftAccountMsg;
            return false;
        }
        return true;
    }

    /**
     * Re-parses the field with the same edition rule as isCanWithDraw, then picks the Smart
     * endpoint for the Cambodia edition or the standard endpoint otherwise.
     */
    private void submit() {
        Map<String, Object> param = new HashMap<>();
        if (SystemService.getInstance().isCambodiaEdition()) {

            param.put("balance", Double.parseDouble(editTextMoney.getText().toString()));
        } else {
            param.put("balance", Integer.parseInt(editTextMoney.getText().toString()));
        }
        param.put("type", withdrawType);
        Observable<Response> observable = SystemService.getInstance().isCambodiaEdition() ? AccountService.getInstance().submitWithdrawToSmartRequestV2(param) : AccountService.getInstance().submitWithdrawRequestV2(param);
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {})
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject data) {
                        if(SystemService.getInstance().isChinaEdition()){
                            // In the China edition the ad starts before the toast and finish
                            // below.
                            showAd();
                        }
                        Toast.makeText(WithDrawActivity.this, JsonUtil.jsonElementToString(data.get("msg")), Toast.LENGTH_SHORT).show();
                        ActivityUtility.closeSoftInput(WithDrawActivity.this, editTextMoney);
                        // Result code 1 tells the caller that a withdrawal went through; it must
                        // be set before finish.
                        setResult(1);
                        finish();
                    }
                });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Cuts the text to two decimals, e.g. "3.456": the dot is at 1 and 5-1-1 = 3 > 2, so
            // it keeps subSequence(0, 4) = "3.45" and puts the caret at the end.
            if (charSequence.toString().contains(".")) {
                if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                    charSequence = charSequence.toString().subSequence(0,
                            charSequence.toString().indexOf(".") + 2 + 1);
                    editTextMoney.setText(charSequence);
                    editTextMoney.setSelection(charSequence.length());
                }
            }
            // A lone "." becomes "0." with the caret after the dot; "0." then passes the
            // leading-zero rule below.
            if (charSequence.toString().trim().substring(0).equals(".")) {
                charSequence = "0" + charSequence;
                editTextMoney.setText(charSequence);
                editTextMoney.setSelection(2);
            }

            // A leading zero followed by anything but a dot collapses to "0", e.g. "05" becomes
            // "0"; return stops further handling of this change.
            if (charSequence.toString().startsWith("0")
                    && charSequence.toString().trim().length() > 1) {
                if (!charSequence.toString().substring(1, 2).equals(".")) {
                    editTextMoney.setText(charSequence.subSequence(0, 1));
                    editTextMoney.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every change, including the watcher's own rewrites, so the button state
            // always follows the final text.
            enableLoginBtn();
        }
    };

    private void enableLoginBtn() {
        // The button is enabled only while the field has text; the amount itself is checked later.
        withdrawBtn.setEnabled(editTextMoney.getText().length() != 0);
    }

    private void cancelContract() {
        Map<String, Object> param = new HashMap<>();
        param.put("type", withdrawType);
        // Sends only the type; on success it toasts returnMsg and reloads through initData so the
        // contract links reflect the new state.
        AccountService.getInstance().submitCancelContractRequest(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {})
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject data) {
                            Toast.makeText(WithDrawActivity.this, JsonUtil.jsonElementToString(data.get("returnMsg")), Toast.LENGTH_SHORT).show();
                            initData();

                    }
                });
    }

    private void showCancelContractDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirmation));
        // Shows cancelMessage from the last load; a new dialog is built each time, and OK calls
        // cancelContract.
        builder.setMessage(cancelMessage)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelContract();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        cancelContractAlertDialog = builder.create();
        cancelContractAlertDialog.show();
    }


    private void showAd() {

        // Both the placement check and the edition are tested here. The video branch loads a
        // reward video and logs only when it shows; otherwise NewsPortalActivity is opened and
        // logged right away.
        if(AdService.getInstance().isNeedShow(4) && SystemService.getInstance().isChinaEdition()){
            if (AdService.getInstance().isShowVedio(4)) {
                // Only onAdShow does anything; the other callbacks are empty, so load errors and
                // closing the ad have no effect here.
                AdSdk.getInstance().loadRewardVideoAd(this, "rv1", false, new AdSdk.RewardVideoAdListener() {
                    @Override
                    public void onAdShow(String adId) {
                        AdService.getInstance().saveThirdPardAdLog(WithDrawActivity.this, 4, 1L);
                    }

                    @Override
                    public void onReward(String adId) {

                    }

                    @Override
                    public void onAdClose(String adId) {

                    }

                    @Override
                    public void onVideoCached(String adId) {

                    }

                    @Override
                    public void onVideoComplete(String adId) {

                    }

                    @Override
                    public void onAdClick(String adId) {

                    }

                    @Override
                    public void onError(String adId, int code, String message) {

                    }

                    @Override
                    public void onAdLoad(String adId) {

                    }
                });
            } else {
                startActivity(new Intent(this, NewsPortalActivity.class));
                AdService.getInstance().saveThirdPardAdLog(this, 4, 2L);
            }
        }
    }



}
