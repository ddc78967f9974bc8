/*
 * Sets a new password for a cellphone number and then logs in with it. The number and verification
 * code arrive as intent extras. A click on the modify button checks the typed password, shows the
 * loader wheel and posts a reset request. A successful reset leads straight into a login request
 * with the same number and password; a successful login stores the user id, token and refresh
 * flags in default shared preferences, opens the home screen and closes this one. The wheel stays
 * visible across both requests and is hidden only when one fails or the login succeeds.
 */
package com.brarara.wcs.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ManifestMetaDataUtils;
import com.brarara.common.SharedPrefsUtils;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import org.apache.http.Header;

public class ResetPswActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Bound by ButterKnife.inject in onCreateHandledException, so these fields are null before
	 * that call.
	 */
	@InjectView(R.id.et_reset_psw) EditText et_reset_psw;
	@InjectView(R.id.btn_modify) Button btn_modify;
	
	@InjectView(R.id.progressBarText)
	TextView progressBarText;
	private View loaderWheel;
	
	String mobile;
	String verifyCode;
	/**
	 * Read by goHomePage; nothing in this class sets it to false, so a successful login always
	 * starts HomeActivity.
	 */
	private boolean shouldReturnHome = true;
	private boolean isFromHomePage = false;
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btn_modify:
			// Trimmed before checking, so surrounding spaces neither count toward the length nor
			// make a blank entry valid.
			String password = et_reset_psw.getText().toString().trim();
			if("".equals(password)){
				AndroidUtil.displayToast(this, "密码不能为空");
			}else if(password.length() < 6  || password.length() > 12){
				AndroidUtil.displayToast(this, "密码长度为6~20字符");
			}else{
				AndroidUtil.hideSoftInput(this);
				loaderWheel.setVisibility(View.VISIBLE);
				resetPassword(mobile,password);
			}
			break;
		}
	}


	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_resetpsw_layout);
        // Must run after setContentView so the injected views exist, and before the fields are
        // used below.
        ButterKnife.inject(this);
        ActionBar actionBar = (ActionBar) findViewById(R.id.resetpsw_actionbar);
        actionBar.setHomeAction(new com.brarara.wcs.actions.CancelAction(this));
        loaderWheel = findViewById(R.id.loader_wheel);
        progressBarText.setText("正在重置，请稍后...");
        
        // getStringExtra yields null for a missing extra; both values are sent unchanged in the
        // reset request.
        mobile = getIntent().getStringExtra("mobile");
        verifyCode = getIntent().getStringExtra("verifyCode");

        btn_modify.setOnClickListener(this);
	}
	
	
	private void resetPassword(final String mobile,final String password) {
		// verifyCode comes from the field, not a parameter, so it is always the value this screen
		// was started with.
		String url = ((LabawcsApp) getApplication()).getHttpUrl(true, "1/customers/resetPassword");
		RequestParams params = new RequestParams();
		params.put("cellphone", mobile);
		params.put("password", password);
		params.put("verifyCode", verifyCode);
		HttpUtil.postWithHeaders(url, params, getApplication(),
							
							new AsyncHttpResponseHandlerNoDialogWrapper(this) {
								@Override
								public void onSuccessHandledException(String responseBody) {
									AndroidUtil.displayToast(ResetPswActivity.this, "修改成功!");
									progressBarText.setText("正在登录，请稍后...");
									// The wheel is left visible here; the login handlers hide it.
									login(mobile,password);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									super.onFailure(statusCode, headers, responseBody, error);
									// A failed reset ends the flow: the wheel is hidden and no
									// login is tried.
									loaderWheel.setVisibility(View.GONE);
									AndroidUtil.displayToast(ResetPswActivity.this, "修改失败!");
								}
							}, true);

	}
	
	private void login(final String cellphone,final String password) {

		RequestParams requestParams = buildLoginParams(cellphone, password);
		String url = ((LabawcsApp) getApplication()).getHttpUrl(true, "1/customers/login");
		HttpUtil.postWithHeaders(url, requestParams, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {
					@Override
					public void onSuccessHandledException(String responseBody) {
						loaderWheel.setVisibility(View.GONE);

						// Expects a JSON object body with customerId, customerName, customerImage
						// and token members.
						JsonObject jsonObject = new JsonParser().parse(responseBody).getAsJsonObject();

						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ResetPswActivity.this).edit();
						long userId = AndroidUtil.jsonElementToLong(jsonObject.get("customerId"));
						String userName = AndroidUtil.jsonElementToString(jsonObject.get("customerName"));
						String imageUrl = AndroidUtil.jsonElementToString(jsonObject.get("customerImage"));
						String token = AndroidUtil.jsonElementToString(jsonObject.get("token"));
						
						AndroidUtil.createUser(userId, userName, imageUrl, null, ResetPswActivity.this);
						editor.putLong("customerId", userId);
						editor.putString("customerToken", token);
						editor.putBoolean("isUserInfoNeedRefresh", true);
						editor.putBoolean("isHomePageNeedRefresh", true);

						if (isFromHomePage) {
							editor.putBoolean(LabaConstants.NEED_RELOAD_HOME_PAGE, true);
							editor.putBoolean("isHomePageNeedRefresh", true);
						}
						// commit writes synchronously, so the id and token are stored before
						// HomeActivity is started.
						editor.commit();
						AndroidUtil.displayToast(ResetPswActivity.this, "登录成功!");
						//首页
						goHomePage();
						ResetPswActivity.this.finish();
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// A failed login only hides the wheel; the password reset has already
						// succeeded by this point.
						loaderWheel.setVisibility(View.GONE);

					}
				}, true);
	}
	
	public void goHomePage(){
        if(shouldReturnHome){
        	Intent intent = new Intent(this, HomeActivity.class);
        	// The reload flag is stored through SharedPrefsUtils before HomeActivity is launched.
        	SharedPrefsUtils.setBooleanPreference(this, LabaConstants.NEED_RELOAD_HOME_PAGE, true);
        	startActivity(intent);
        }
	}
	
	private RequestParams buildLoginParams(String cellphone,String password) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("customerName", cellphone);
		requestParams.put("password", password);
		requestParams.put("deviceId", AndroidUtil.getDeviceId(this));
		requestParams.put("mac", AndroidUtil.getMacAddress(this));
		requestParams.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
		City selectCity = AndroidUtil.getSelectedCity(this);
		City gpsCity = AndroidUtil.getGpsCity(this);
		// Assumes a selected city exists, since getCityId is called on it directly; appending ""
		// turns the id into a string.
		requestParams.put("cityId", selectCity.getCityId() + "");
		// gpsCityId is optional: when gpsCity is null the request carries cityId only.
		if(gpsCity!=null){
			requestParams.put("gpsCityId", gpsCity.getCityId() + "");
		}
		return requestParams;
	}

}
