/*
 * Presents the sign-in screen, which logs a user in either with a typed name and password or
 * through one of four third-party platforms, then stores the returned customer id and token in the
 * default shared preferences. Password login runs validateInput, then buildLoginParams, then a
 * POST to the login endpoint. Third-party login starts in onClick, which records thirdPartyType.
 * authorizeThirdParty then either uses a cached authorization or asks the SDK for the user. The
 * SDK's listener callbacks are forwarded through handler to handleMessage, loginThirdParty posts
 * the platform id, and handleThirdPartyResult acts on the server's status. The fields
 * thirdPartyType, shareHandled and progressDialog are shared across these asynchronous steps, so
 * onClick must set them before the callbacks read them.
 */
package com.brarara.wcs.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.actions.LoginActivityCancelAction;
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

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements Handler.Callback,View.OnClickListener{
	
	private EditText usernameField;
	private EditText passwordField;
	
	private Button loginButton;
	private TextView resetPasswordText;
	private TextView quickRegText;
	
	//loader panel controls
	private View loaderWheel;
	private TextView progressBarText;
	
	private Handler handler;
	private ProgressDialog progressDialog;
	
	/**
	 * Set once a successful user-info callback has been forwarded, so later onComplete calls for
	 * the same attempt send nothing more; onClick resets it for every new attempt.
	 */
	private boolean shareHandled = false;
	
	/**
	 * Copied from the isGoHomePage intent extra; when false, goHomePage does nothing, so back and
	 * a successful password login only close this screen.
	 */
	private boolean goHomePageEnabled;
	
	//是否从首页跳转至此
	private boolean fromHomePage = false;
	
	private SlidingDrawer slidingDrawer;
	
	/**
	 * Type code sent with third-party requests; onClick sets "1" to "4" per button before
	 * authorizing, and "-1" remains until a platform button is tapped.
	 */
	private String thirdPartyType = "-1";
	
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.login_view);
		// Binding the Handler to this activity as its callback turns SDK listener callbacks into
		// messages that handleMessage processes on the thread running onCreate, the main thread,
		// where views and dialogs may be touched.
		handler = new Handler(this);
		// When true, a successful password login also stores NEED_RELOAD_HOME_PAGE.
		fromHomePage = getIntent().getBooleanExtra("is_from_home_page", false);
		goHomePageEnabled = getIntent().getBooleanExtra("isGoHomePage", false);
		initViews();
		bindClickListeners();
	}
	
	/**
	 * init views
	 */
	private void initViews() {
		
        final ActionBar actionBar = (ActionBar)findViewById(R.id.loginActionbar);
       
        actionBar.setHomeAction(new LoginActivityCancelAction(this));
		usernameField   = (EditText)findViewById(R.id.edittext_username);
		passwordField   = (EditText)findViewById(R.id.edittext_password);
		loaderWheel     = findViewById(R.id.loader_wheel);
		progressBarText = (TextView)findViewById(R.id.progressBarText);
		progressBarText.setText("登录中，请稍后...");
		loginButton     = (Button)findViewById(R.id.loginBtn);
		resetPasswordText = (TextView)findViewById(R.id.resetPasswordText);
		quickRegText = (TextView)findViewById(R.id.quickregText);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		slidingDrawer.open();
	}
	
	/**
	 * listener actions
	 */
	private void bindClickListeners(){
		//thrid parties
		findViewById(R.id.ib_share2qq).setOnClickListener(this);
		findViewById(R.id.ib_share2qqweibo).setOnClickListener(this);
		findViewById(R.id.ib_share2renren).setOnClickListener(this);
		findViewById(R.id.ib_share2sinawb).setOnClickListener(this);
		loginButton.setOnClickListener(createLoginClickListener());
		resetPasswordText.setOnClickListener(this.forgetPasswordClickListener);
		quickRegText.setOnClickListener(createRegClickListener());
	}
	
	/**
	 * Quick click action
	 */
	private View.OnClickListener createRegClickListener(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View quickregTextView) {
				Intent regIntent = new Intent(LoginActivity.this, RegActivity.class);
				LoginActivity.this.startActivity(regIntent);
			}
		};
	}
	
	/**
	 * receiving third part login action callback,do post
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj always holds the Platform from the listener, and the user id and nickname are
		// read from its store before arg1 is checked, for failure and cancel too.
		Platform weibo = (Platform)msg.obj;
		PlatformDb weiboDb = weibo.getDb();
		String weiboId = weiboDb.getUserId();
		String userName = weibo.getDb().get("nickname");
		
		// The arg1 codes are set by platformActionListener: 1 success, 2 error, 3 cancel. On
		// success the progress dialog stays up until loginThirdParty's response dismisses it, and
		// an empty email is passed.
		switch (msg.arg1) {
		case 1: {
			// 成功     
			loginThirdParty(userName,"",weiboId);
			break;
		}
		case 2: {
			// 失败
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AndroidUtil.displayToast(this, "登录失败!", 3500);
			break;
		}
		case 3: {
			// 取消
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AndroidUtil.displayToast(this, "取消登录!", 3500);
			break;
		}
		}
		return false;
	}
	
	/**
	 * Login actions
	 */
	private View.OnClickListener createLoginClickListener(){
		 return new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					login();
				}
		};
	}
	
	/**
	 * http login
	 */
	private void login(){
		//validate
		if (validateInput()){
			// Runs only when both fields are non-empty; the keyboard is hidden and the loader
			// panel stays shown until onSuccess or onFailure hides it again.
			RequestParams requestParams = buildLoginParams();
			String url = ((LabawcsApp) getApplication()).getHttpUrl(true, "1/customers/login");
			AndroidUtil.hideSoftInput(this);
			loaderWheel.setVisibility(View.VISIBLE);
			HttpUtil.postWithHeaders(url,requestParams,getApplication(),new AsyncHttpResponseHandlerNoDialogWrapper(this) {
				
				@Override
				public void onSuccessHandledException(String response) {
					loaderWheel.setVisibility(View.GONE);
					// The response is read as a JSON object with customerId, customerName,
					// customerImage and token, which are saved both through AndroidUtil.createUser
					// and into preferences.
					JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
					long   userId       = AndroidUtil.jsonElementToLong(jsonObject.get("customerId"));
					String userName     = AndroidUtil.jsonElementToString(jsonObject.get("customerName"));
					String imageUrl     = AndroidUtil.jsonElementToString(jsonObject.get("customerImage"));
					String token        = AndroidUtil.jsonElementToString(jsonObject.get("token"));
					AndroidUtil.createUser(userId,userName,imageUrl, null, LoginActivity.this);
					editor.putLong("customerId",userId);
					editor.putString("customerToken", token);
					
					editor.putBoolean("isUserInfoNeedRefresh", true);
					editor.putBoolean("isHomePageNeedRefresh", true);
					//从首页进入
					if(fromHomePage) {
						editor.putBoolean(LabaConstants.NEED_RELOAD_HOME_PAGE, true);
						editor.putBoolean("isHomePageNeedRefresh", true);
					}
					
					// commit writes synchronously, so the stored id, token and refresh flags are
					// in place before goHomePage starts the next screen.
					editor.commit();
					AndroidUtil.displayToast(LoginActivity.this, "登录成功!");
					goHomePage();
					// finish runs whether or not goHomePage started a screen, so with
					// goHomePageEnabled false the user returns to whatever was below this one.
					finish();
				 }
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					loaderWheel.setVisibility(View.GONE);
				}
				
			},
				true
			);
		}
	}
	
	private RequestParams buildLoginParams(){
		RequestParams requestParams = new RequestParams();
		// Both fields are trimmed before sending, so a value of only spaces passes validateInput
		// yet is sent as an empty string.
		requestParams.put("customerName",usernameField.getText().toString().trim());
		requestParams.put("password",passwordField.getText().toString().trim());
		requestParams.put("deviceId",AndroidUtil.getDeviceId(this));
		requestParams.put("mac",AndroidUtil.getMacAddress(this));

		// The channel id comes from the manifest meta-data, the same value loginThirdParty sends.
		requestParams.put("channelId"
				, ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
		//当前选择城市
		City selectCity = AndroidUtil.getSelectedCity(this);
		City gpsCity = AndroidUtil.getGpsCity(this);
		requestParams.put("cityId", selectCity.getCityId()+"");
		// gpsCityId is added only when a GPS city is known, while cityId for the selected city is
		// always sent.
		if(gpsCity != null){
			requestParams.put("gpsCityId", gpsCity.getCityId()+"");
		}
		return requestParams;
	}
	private void authorizeThirdParty(int platformIndex){
		try {
			// A null platform means the index was unknown or the SDK lookup threw, and the user is
			// told it is still initializing.
			Platform pf = getPlatform(platformIndex);
			if(pf != null) {
				// The dialog is shown before either branch. It is dismissed later by
				// loginThirdParty's response, by handleMessage on error or cancel, or in
				// onDestroy.
				progressDialog = ProgressDialog.show(this, "", "正在加载您的信息,请稍候...", true);
				// An already valid authorization skips the SDK round trip and logs in at once with
				// the cached user id and nickname.
				if (pf.isValid()) {
					PlatformDb platdb = pf.getDb();//获取数据库
					String weiboId = platdb.getUserId();
					String userName = platdb.get("nickname");
					loginThirdParty(userName,"",weiboId);
				} else {
					try {
						// Otherwise the listener is attached before showUser, whose result comes
						// back as action 8 callbacks on platformActionListener.
						pf.setPlatformActionListener(platformActionListener);
						pf.showUser(null);
					}catch(NullPointerException e){
						Log.e("follow friend exception", e.getMessage());
					}
				}
			}else{
				AndroidUtil.displayToast(this, 3500, "正在初始化..");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * share2third login action callback
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			// 8: user info request
			if (action == 8&&!shareHandled) {
				// 成功
				Message msg = new Message();
				// Each callback posts to handler rather than touching the UI directly;
				// handleMessage reads arg1 to pick success (1), error (2) or cancel (3).
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = plat;
				handler.sendMessage(msg);
                // Marking the flag after sending means a second action 8 completion in the same
                // attempt is dropped.
                shareHandled = true;
			}
		} 

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// Only the user-info action is reported; unlike onComplete there is no shareHandled
			// guard, so each such error posts a message.
			if (action == 8) {
				// 失败
				Message msg = new Message();
				msg.arg1 = 2;
				msg.arg2 = action;
				msg.obj = plat;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(Platform plat, int action) {
			if (action == 8) {
				// 取消
				Message msg = new Message();
				msg.arg1 = 3;
				msg.arg2 = action;
				msg.obj = plat;
				handler.sendMessage(msg);
			}
		} 
	};
	
	/**
	 * Initializing platform
	 * @param type 种类
	 */
	private Platform getPlatform(int type){
		String name = null;
		try{
		// Maps the index used by onClick: 0 to 3 choose the four platform names, and any other
		// value leaves name null and returns null. Exceptions from the lookup are swallowed and
		// also give null.
		switch(type){
			case 0:name = SinaWeibo.NAME;break;
			case 1:name = TencentWeibo.NAME;break;
			case 2:name = QZone.NAME;break;
			case 3:name = Renren.NAME;break;
			default:break;
		}
			if(name != null){
				return ShareSDK.getPlatform(this, name);
			}else{
				return null;
			}
		}catch(Exception e){
		}
		return null;
	}
	
	
	/**
	 * Input validation
	 */
	private boolean validateInput(){
		// Both checks always run, so with both fields empty two toasts are shown and false is
		// returned.
		boolean isValid = true;
		if(StringUtils.isEmpty(usernameField.getText())){
			AndroidUtil.displayToast(LoginActivity.this,"请输入登录帐号");
			isValid = false;
		}
		if(StringUtils.isEmpty(passwordField.getText())){
			AndroidUtil.displayToast(LoginActivity.this,"请输入登录密码");
			isValid = false;
		}
		return isValid;
	}
	
	private void loginThirdParty(final String thirdPartyName ,final String email,final String thirdPartyId){
		// Sends the platform user id and nickname with the type chosen in onClick, plus the same
		// device, channel and city fields as buildLoginParams.
		String url = ((LabawcsApp) getApplication()).getHttpUrl(true, "1/customers/loginForThirdParty");
		RequestParams requestParams = new RequestParams();
		requestParams.put("thirdPartyId", thirdPartyId);
		requestParams.put("thirdPartyName", thirdPartyName);
		requestParams.put("thirdPartyType", thirdPartyType);
		requestParams.put("deviceId",AndroidUtil.getDeviceId(this));
		requestParams.put("mac",AndroidUtil.getMacAddress(this));
		
		requestParams.put("channelId"
				, ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
		//当前选择城市
		City selectCity = AndroidUtil.getSelectedCity(this);
		City gpsCity = AndroidUtil.getGpsCity(this);
		requestParams.put("cityId", selectCity.getCityId()+"");
		if(gpsCity != null){
			requestParams.put("gpsCityId", gpsCity.getCityId()+"");
		}
		
		HttpUtil.postWithHeaders(url, requestParams, getApplication(),
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {
					@Override
					public void onSuccessHandledException(String response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						JsonObject jsonObject = new JsonParser().parse(response)
								.getAsJsonObject();
						// The original nickname, email and id are passed on so an unregistered
						// user can be sent to the follow-up screen with them.
						handleThirdPartyResult(jsonObject, thirdPartyName, email, thirdPartyId);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
			},true);
	}
	
	private void handleThirdPartyResult(final JsonObject jsonObject,final String nickname,final String email,final String thirdPartyId) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Status 1 means the login succeeded: credentials are stored and HomeActivity is started
		// with the reload flag set. Status 0 forwards the nickname, email, id and type to
		// ActivityAfterThirdPartLogin. Any other status does nothing.
		int status = jsonObject.get("status").getAsInt();
		if (status == 1) {//第三方登陆成功
			SharedPreferences.Editor editor = prefs.edit();
			final long customerId = AndroidUtil.jsonElementToLong(jsonObject
					.get("customerId"));
			final String customerName = AndroidUtil
					.jsonElementToString(jsonObject.get("customerName"));
			final String imageUrl = AndroidUtil
					.jsonElementToString(jsonObject.get("customerImage"));
			final String customerToken = AndroidUtil
					.jsonElementToString(jsonObject
							.get("token"));
			AndroidUtil.createUser(customerId,customerName,imageUrl, null,this);
			editor.putLong("customerId", customerId);
			editor.putString("customerToken",
					customerToken);
			editor.putBoolean("isUserInfoNeedRefresh", true);
			// Unlike password login, this path does not set isHomePageNeedRefresh;
			// NEED_RELOAD_HOME_PAGE is set through SharedPrefsUtils below instead.
			editor.commit();
			
			AndroidUtil.displayToast(this, "登录成功");
			Intent intent = new Intent(this, HomeActivity.class);
			SharedPrefsUtils.setBooleanPreference(this, LabaConstants.NEED_RELOAD_HOME_PAGE, true);
			startActivity(intent);
		} else if (status == 0) {//未注册
			Intent intent = new Intent(this, ActivityAfterThirdPartLogin.class);
			intent.putExtra("nickname",nickname);
			intent.putExtra("email",email);
			intent.putExtra("thirdPartyId",thirdPartyId);
			intent.putExtra("thirdPartyType",thirdPartyType);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed(){
		// goHomePage runs before super.onBackPressed, so HomeActivity, when enabled, is started
		// before this activity finishes.
		goHomePage();
		super.onBackPressed();
	}
	
	public void goHomePage(){
		if(goHomePageEnabled){
			Intent intent = new Intent(this, HomeActivity.class);
			// The reload flag is stored before starting HomeActivity so it is already set when the
			// new screen starts.
			SharedPrefsUtils.setBooleanPreference(this, LabaConstants.NEED_RELOAD_HOME_PAGE, true);
			startActivity(intent);
		}
	}
	
	private View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View forgetPasswordTextView) {
			Intent i = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
    		startActivity(i);
		}
	};

	/**
	 * Third part login btnaction listener
	 * menu click listener
	 */
	@Override
	public void onClick(View v) {
		// Reset so the new attempt's first user-info completion is forwarded even if an earlier
		// attempt set the flag.
		shareHandled = false;
		switch(v.getId()){
			case R.id.ib_share2sinawb:
				// The type is stored in the field before authorizing because loginThirdParty and
				// handleThirdPartyResult read it later; for example, tapping ib_share2qq sends
				// thirdPartyType "3" and authorizes platform index 2.
				thirdPartyType = "1";
				authorizeThirdParty(0);break;
			case R.id.ib_share2qqweibo:
				thirdPartyType = "2";
				authorizeThirdParty(1);break;
			case R.id.ib_share2qq:
				thirdPartyType = "3";
				authorizeThirdParty(2);break;
			case R.id.ib_share2renren:
				thirdPartyType = "4";
				authorizeThirdParty(3);break;
		}
		
	}
	 
	 @Override
	 protected void onDestroy() {
		super.onDestroy(); 
		 // Dismissing here keeps a still-visible dialog from outliving the activity when an SDK or
		 // HTTP callback never arrives.
		 if (progressDialog != null && progressDialog.isShowing()){
			 progressDialog.dismiss();
			 progressDialog = null;
		 }
	 }
	 
}
