/*
 * Lets the user view and change the Alipay real name and account tied to their customer record.
 * initViews builds the name, account and code rows, wires the two click listeners, creates the 120
 * s countdown and then calls loadPaymentInfo. That response picks the screen: showSaveMode
 * (editable, with code row) when no account is stored, otherwise showModifyMode (read-only). The
 * submit button's tag holds the current mode, so one listener either switches to the editable form
 * or validates and posts the change. The send-code link validates name and account, requests an
 * SMS code and starts the countdown only when that request succeeds.
 */
package com.brarara.wcs.account;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.customize.CustomCountDown;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.User;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class AliPayAcountActivity extends BaseActivity {
	// 资料编辑正常模式
	private int modifyStatus = 0;
	private EditText nameEdit;
	private EditText accountEdit;
	private EditText verifyCodeEdit;
	private UITableView paymentFormTable;
	private TextView submitButton;
	// 验证码发送按钮
	private TextView sendCodeButton;

	private View loaderWheel;
	private TextView progressText;
	/**
	 * Tag value for the editable screen, where a submit click validates and posts the form.
	 */
	private int saveStatus = 1;
	/**
	 * The three rows are built once in initViews and re-added to the table on every mode switch,
	 * so their EditTexts keep their identity across switches.
	 */
	private ViewItem nameItem;
	private ViewItem accountItem;
	private ViewItem verifyItem;
	// 验证码发送时间定计
	private CustomCountDown countDown;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState){
		// The layout must be set before initViews looks up any view by id.
		setContentView(R.layout.alipayaccount_layout);
		this.initViews();
	}

	private void initViews() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.alipay_actionbar);
		actionBar.setHomeAction(new CancelAction(this));
		this.loaderWheel = findViewById(R.id.loader_wheel);
		this.progressText = (TextView) findViewById(R.id.progressBarText);
		this.paymentFormTable = (UITableView) findViewById(R.id.paymentFormUITable);
		this.submitButton = (TextView)findViewById(R.id.submitText);
		this.submitButton.setOnClickListener(new SubmitTextClickListener());
		
		// Name and account rows inflate the same layout, so the shared child ids are looked up
		// inside each row rather than on the activity.
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout nameView = (LinearLayout) mInflater.inflate(R.layout.itemview_edittext, null, false);
		LinearLayout accountView = (LinearLayout) mInflater.inflate(R.layout.itemview_edittext, null, false);
		LinearLayout verifyView = (LinearLayout) mInflater.inflate(R.layout.itemview_verification_edittext, null, false);
		
		this.nameEdit = (EditText)nameView.findViewById(R.id.itemview_edittext_edittext);
		this.nameEdit.setHint("输入你的支付宝实名(必填)");
		TextView tempTextView = (TextView)nameView.findViewById(R.id.itemview_edittext_title);
		tempTextView.setText("支付宝实名:");
		this.accountEdit =(EditText) accountView.findViewById(R.id.itemview_edittext_edittext);
		this.accountEdit.setHint("输入你的支付宝账户(必填)");
		tempTextView = (TextView)accountView.findViewById(R.id.itemview_edittext_title);
		tempTextView.setText("支付宝账号:");
		this.verifyCodeEdit =(EditText) verifyView.findViewById(R.id.itemview_edittext_edittext);
		this.verifyCodeEdit.setHint("输入验证码");
		tempTextView = (TextView)verifyView.findViewById(R.id.itemview_edittext_title);
		tempTextView.setText("验证码:");
		this.sendCodeButton = (TextView)verifyView.findViewById(R.id.itemview_edittext_button);
		this.sendCodeButton.setOnClickListener(new VerificationBtClickListener());
		// Underlines the send-code text so it reads as a link.
		this.sendCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.sendCodeButton.getPaint().setAntiAlias(true);
		this.sendCodeButton.setText("发送验证码");
		
		this.nameItem = new ViewItem(nameView);
		this.accountItem = new ViewItem(accountView);
		this.verifyItem = new ViewItem(verifyView);
		
		this.nameItem.setClickable(false);
		this.accountItem.setClickable(false);
		this.verifyItem.setClickable(false);
		// The table is committed with no rows; rows are added only once loadPaymentInfo decides
		// the mode, so a failed load leaves it empty.
		this.paymentFormTable.setClickable(false);
		this.paymentFormTable.commit();;
		// 1000 * 120 = 120,000 ms total with 1,000 ms ticks, i.e. 120 ticks; it is handed the
		// send-code button and started only after a code request succeeds.
		this.countDown = new CustomCountDown(1000 * 120, 1000, this.sendCodeButton, this);
		// 开始加载数据
		this.loadPaymentInfo();;
	}
	/**
	 * 显示修改模式的画面
	 */
	private void showModifyMode(){
		// Both fields are disabled and filled from the SQLite user record, so this relies on
		// updateUser having stored the values first (after a load that returned an account, or
		// after a successful submit).
		this.submitButton.setText("修改");
		// The tag is the only mode state SubmitTextClickListener reads.
		this.submitButton.setTag(this.modifyStatus);

		this.paymentFormTable.clear();
		this.paymentFormTable.addViewItem(this.nameItem);
		this.paymentFormTable.addViewItem(this.accountItem);
		this.paymentFormTable.commit();
		User userinfo = AndroidUtil.getUserInfoFromSqlite(this);
		this.nameEdit.setEnabled(false);
		this.nameEdit.setText(userinfo.getUserAliPayName());
		this.accountEdit.setText(userinfo.getUserAliPayId());
		this.accountEdit.setEnabled(false);
	}
	/**
	 * 显示保存模式的画面
	 */
	private void showSaveMode(){
		// The code row is added, both fields are enabled and prefilled from the stored user, and
		// the old code is cleared so it is not resent.
		this.submitButton.setText("保存");
		this.submitButton.setTag(this.saveStatus);

		this.paymentFormTable.clear();
		this.paymentFormTable.addViewItem(this.nameItem);
		this.paymentFormTable.addViewItem(this.accountItem);
		this.paymentFormTable.addViewItem(this.verifyItem);
		this.paymentFormTable.commit();;
		User userinfo = AndroidUtil.getUserInfoFromSqlite(this);
		this.nameEdit.setText(userinfo.getUserAliPayName());
		this.accountEdit.setText(userinfo.getUserAliPayId());
		this.verifyCodeEdit.setText("");
		this.nameEdit.setEnabled(true);
		this.accountEdit.setEnabled(true);
		
		
	}
	/**
	 * 提交支付宝资料
	 */
	private void submitPaymentInfo(final String paymentId,final String paymentName,String verifyCode){
		// The trimmed account text goes in as paymentId and the trimmed name as paymentName.
		RequestParams requestParams = new RequestParams();
		requestParams.put("paymentId", paymentId);
		requestParams.put("paymentName", paymentName);
		requestParams.put("verifyCode", verifyCode);
		String url = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/updatePaymentInfo");
		this.progressText.setText("正在提交数据...");
		this.loaderWheel.setVisibility(View.VISIBLE);
		HttpUtil.postWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(AliPayAcountActivity.this){
			@Override
			public void onSuccessHandledException(String response) {
				AliPayAcountActivity.this.loaderWheel.setVisibility(View.GONE);
				AndroidUtil.displayToast(AliPayAcountActivity.this, "修改成功!");
				// The stored user is updated with a User carrying only the two Alipay fields.
				User user = new User();
				user.setUserAliPayId(paymentId);
				user.setUserAliPayName(paymentName);
				AndroidUtil.updateUser(AliPayAcountActivity.this, user);
				showModifyMode();
				// cancel stops the ticks and onFinish is then called directly, so its finishing
				// step runs now instead of after the remaining time.
				AliPayAcountActivity.this.countDown.cancel();
				AliPayAcountActivity.this.countDown.onFinish();
			}

			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the countdown is ended the same way and the form stays in save mode
				// with the user's input intact.
				super.onFailure(statusCode, headers, responseBody, error);
				AliPayAcountActivity.this.countDown.cancel();
				AliPayAcountActivity.this.countDown.onFinish();
				AliPayAcountActivity.this.loaderWheel.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 请求支付宝资料
	 */
	private void loadPaymentInfo(){
		String url = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/getPaymentInfo");
		this.progressText.setText("正在请求数据...");
		this.loaderWheel.setVisibility(View.VISIBLE);
		// A GET with empty parameters; the server identifies the customer from the request, since
		// no id is sent.
		HttpUtil.getWithHeaders(url, new RequestParams(), getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(AliPayAcountActivity.this){
			@Override
			public void onSuccessHandledException(String response) {
				AliPayAcountActivity.this.loaderWheel.setVisibility(View.GONE);
				JsonParser jp = new JsonParser();
				// getAsJsonObject throws if the body is not a JSON object.
				JsonObject jo = jp.parse(response).getAsJsonObject();
				String paymentId = AndroidUtil.jsonElementToString(jo.get("paymentId"));
				String paymentName = AndroidUtil.jsonElementToString(jo.get("paymentName"));
				String customerCellphone = AndroidUtil.jsonElementToString(jo.get("customerCellphone"));
				User user = new User();
				user.setUserAliPayId(paymentId);
				user.setUserAliPayName(paymentName);
				user.setUserNumberPhone(customerCellphone);
				
				// An empty or null paymentId means no account exists yet, so the edit form opens;
				// in that branch nothing is written to SQLite, including the cellphone.
				if(TextUtils.isEmpty(paymentId)){
					showSaveMode();
				}else{
					// The record is cached before showModifyMode, which reads its values back from
					// SQLite.
					AndroidUtil.updateUser(AliPayAcountActivity.this, user);
					showModifyMode();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// No mode is shown on failure, so the submit button has no tag and clicks on it do
				// nothing.
				super.onFailure(statusCode, headers, responseBody, error);
				AliPayAcountActivity.this.countDown.cancel();
				AliPayAcountActivity.this.countDown.onFinish();
				AliPayAcountActivity.this.loaderWheel.setVisibility(View.GONE);
			}
		});
	}
	
	private class SubmitTextClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is null until a load succeeds and a mode is set.
			Object tag = AliPayAcountActivity.this.submitButton.getTag();
			if(AliPayAcountActivity.this.submitButton != null && tag != null){
				int status = (Integer)tag;
				if(status == AliPayAcountActivity.this.saveStatus){
					// Passing false also requires a verification code.
					if(validateInput(false)){
						String paymentId = AliPayAcountActivity.this.accountEdit.getText().toString().trim();
						String paymentName = AliPayAcountActivity.this.nameEdit.getText().toString().trim();
						String verifyCode = AliPayAcountActivity.this.verifyCodeEdit.getText().toString().trim();
						submitPaymentInfo(paymentId, paymentName, verifyCode);
					}
				}else{
					// 显示保存画面
					showSaveMode();
				}
			}
		}
		
	}
	/**
	 * 请求验证码
	 */
	private void requestVerifyCode(){
		RequestParams requestParams = new RequestParams();
		// Only a channel id is sent, no phone number.
		requestParams.put("channelId", "2");
		String url = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/sendCode");
		this.progressText.setText("正在发送验证码...");
		this.loaderWheel.setVisibility(View.VISIBLE);
		HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(AliPayAcountActivity.this){
			@Override
			public void onSuccessHandledException(String response) {
				AliPayAcountActivity.this.loaderWheel.setVisibility(View.GONE);
				// The countdown starts and the link is disabled only on success; on failure the
				// link stays enabled for another try.
				AliPayAcountActivity.this.countDown.start();
				AliPayAcountActivity.this.sendCodeButton.setEnabled(false);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				AliPayAcountActivity.this.loaderWheel.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 输入验证,验证的时候就会弹出出提示信息
	 * @param isValidatedSendCode 是否是验证发送验证码的输入数据
	 */
	private boolean validateInput(boolean isValidatedSendCode){
		// Name is checked before account and only the first missing one is reported; the code
		// check is separate, so with isValidatedSendCode false and every field empty, two toasts
		// appear and false is returned.
		boolean isValid = true;
		String alipayId = this.accountEdit.getText().toString().trim();
		String alipayName = this.nameEdit.getText().toString().trim();
		String verifyCode = this.verifyCodeEdit.getText().toString().trim();
		if(StringUtils.isEmpty(alipayName)){
			AndroidUtil.displayToast(this, "请输入支付宝实名!");
			isValid = false;
		}else if(StringUtils.isEmpty(alipayId)){
			AndroidUtil.displayToast(this, "请输入支付宝帐号!");
			isValid = false;
		}
		// 非发送验证码时才校验验证码
		if(isValidatedSendCode == false){
			if(StringUtils.isEmpty(verifyCode)){
				AndroidUtil.displayToast(this, "请输入验证码");
				isValid = false;
			}
		}
		return isValid;
	}
	
	private class VerificationBtClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// true skips the code check, since the code has not been sent yet.
			if(validateInput(true)){			
				requestVerifyCode();
			}
		}
		
	}
}
