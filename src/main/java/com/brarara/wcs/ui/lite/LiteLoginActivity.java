/*
 * Signs a customer in to the lite flow in two network steps. Submitting the form checks the
 * trimmed user name and password, then asks LiteService for the enterprises of that account and
 * shows them in a selection dialog. Picking an enterprise saves it, and only then does login()
 * send the full request, with device, channel, city and enterprise data, to UserService.loginV2. A
 * successful response is stored as a UserV2, LiteMainActivity starts and this screen finishes. The
 * field dialog holds the login progress dialog, which closePrgDlg dismisses on error and onDestroy
 * dismisses on teardown.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.City;
import com.brarara.service.entity.Company;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.LiteService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.DialogItemAdapter;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LiteLoginActivity extends BaseWebViewActivity {
	@BindView(R.id.edit_text_user_name) public CleanEditText userNameEditText;
	@BindView(R.id.edit_text_password) public CleanEditText passwordEditText;
	@BindView(R.id.button_submit) public Button submitButton;
	@BindView(R.id.textView_contcat) public TextView textViewContact;
	@BindView(R.id.button_code_submit) public Button submitCodeButton;

	/**
	 * Progress dialog created by login(). It is null until the first attempt and is reset in
	 * onDestroy, so every dismiss goes through the null check in closePrgDlg.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		// The layout must be set before ButterKnife.bind fills the annotated fields. Listeners are
		// attached after binding because setViewClickLister dereferences those fields.
		setContentView(R.layout.activity_lite_login);
		ButterKnife.bind(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		setViewClickLister();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissing before dropping the reference keeps a visible progress dialog from outliving
		// the activity, for example when handleLoginSuc calls finish() while it is still showing.
		closePrgDlg();
		dialog = null;
	}

	private void closePrgDlg() {
		// Both checks are needed: the field is null before any login attempt, and dismiss is
		// skipped when the dialog is already hidden.
		if((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows a long toast only for messages of the form text|code whose code is "2". For example,
	 * "Saved|2" splits into ["Saved", "2"] and toasts "Saved", while other codes show nothing. The
	 * pipe is escaped because split takes a regular expression.
	 */
	public void onEventMainThread(MessageEvent event) {
		String msg = event.getMsg();
		event.getDuration();
		String[] msgAry = msg.split("\\|");
		if (msgAry[1].equals("2")){
			Toast.makeText(this, msgAry[0], Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the phone-code sign-in screen with empty Params; the clicked view is not used.
	 */
	private void openCellPhoneCodeActivity(View view) {
		Params params = new Params();
		ActivityUtility.switchTo(this, LiteCellPhoneCodeActivity.class, params);
	}

	//登录
	private void onLoginSubmitClicked(View view) {
		// Sign-in starts with the enterprise lookup; the login request itself is sent only after
		// an enterprise is picked in the dialog.
		getCompanyInfo();
	}

	//设置点击聆听
	private void setViewClickLister() {
		// The lambdas forward to the private handlers. The contact listener is an anonymous class,
		// so it names the activity as LiteLoginActivity.this, because plain this there is the
		// listener.
		submitCodeButton.setOnClickListener((view) -> openCellPhoneCodeActivity(view));
		submitButton.setOnClickListener((view) -> onLoginSubmitClicked(view));
		textViewContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					//联系我们
				Params params = new Params();
				params.put("title", getResources().getString(R.string.setting_contact_company));
				params.put("url", "https://m.app.example/support/");
				ActivityUtility.switchTo(LiteLoginActivity.this, WebActivity.class, params);
			}
		});
	}

	/**
	 * Builds the loginV2 request body from the trimmed credentials, the stored device id, the
	 * Android id and the manifest channel. It adds enterprise, selected city and GPS city only
	 * when each is present, so absent values are left out instead of being sent as null.
	 * DeviceInfoUtil.putDeviceInfo then adds its own entries to the same map.
	 */
	private Map<String, Object> buildLoginParams() {
		Map<String, Object> params = new HashMap<>();

		params.put("customerName", this.userNameEditText.getText().toString().trim());
		params.put("password", this.passwordEditText.getText().toString().trim());
		params.put("deviceId", SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY));
		params.put("androidId", DeviceInfoUtil.getAndroidDeviceId(this));
		params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));

		// login() is reached only after saveCompany in the selection dialog returns true, so this
		// lookup runs after that save.
		Company company = LiteService.getInstance().getCompany();
		if (company != null) {
			params.put("enterpriseId", company.getId());
		}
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
	 * Checks the input, then requests the enterprises tied to these credentials and passes the
	 * "enterprises" array to the selection dialog. The user name is checked first, so with both
	 * fields empty only the user-name toast appears. No progress dialog is shown for this request.
	 */
	private void getCompanyInfo() {
		String userName = this.userNameEditText.getText().toString().trim();
		String password = this.passwordEditText.getText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			Toast.makeText(this, getResources().getString(R.string.login_tip_input_username), Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(password)) {
			Toast.makeText(this, getResources().getString(R.string.login_tip_input_password), Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("customerName", userName);
		params.put("password", password);

		// subscribeOn puts the request on the io scheduler wherever it sits in the chain, while
		// observeOn delivers results on the main thread so the toast and the dialog can touch
		// views.
		LiteService.getInstance().getEnterpriseInfo(params)
				.observeOn(AndroidSchedulers.mainThread())//主线程进行回调
				.subscribeOn(Schedulers.io())//子线程接收耗时事件
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Shows the raw error message; the error still continues on to the
						// subscriber's onError.
						Toast.makeText(LiteLoginActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}).subscribe(new WcsSubscriber(this) {

			@Override
			public void onError(Throwable e) {
				super.onError(e);
			}

			@Override
			public void success(JsonObject response) {
				super.success(response);
				// Each element's index in this array is the position the dialog's click handler
				// reads back, so the array is passed on unchanged.
				JsonArray companys = JsonUtil.jsonElementToArray(response.get("enterprises"));
				showCompanySelectDialog(companys);
			}
		});
	}

	/**
	 * Second step of sign-in, reached from the enterprise dialog. It repeats the empty-field
	 * checks, shows an indeterminate progress dialog and sends the map from buildLoginParams to
	 * UserService.loginV2.
	 */
	private void login() {
		String userName = this.userNameEditText.getText().toString().trim();
		String password = this.passwordEditText.getText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			Toast.makeText(this, getResources().getString(R.string.login_tip_input_username), Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(password)) {
			Toast.makeText(this, getResources().getString(R.string.login_tip_input_password), Toast.LENGTH_SHORT).show();
			return;
		}

		dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.login_ing), true);
		Map<String, Object> params = buildLoginParams();

		UserService.getInstance().loginV2(params)
				.observeOn(AndroidSchedulers.mainThread())//主线程进行回调
				.subscribeOn(Schedulers.io())//子线程接收耗时事件
				.doOnError(e -> {

				}).subscribe(new WcsSubscriber(this) {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// Only the error path closes the progress dialog here; on success handleLoginSuc
				// finishes the activity and onDestroy closes it.
				closePrgDlg();
			}

			@Override
			public void success(JsonObject response) {
				handleLoginSuc(response);
			}
		});
	}

	/**
	 * Copies customerId, customerName, customerImage, token and cellphone from the response into a
	 * UserV2 and saves it through UserService before opening LiteMainActivity. finish() removes
	 * the login screen, so Back does not return to it.
	 */
	private void handleLoginSuc(JsonObject data) {
		long userId = JsonUtil.jsonElementToLong(data.get("customerId"));
		String userName = JsonUtil.jsonElementToString(data.get("customerName"));
		String userImagePath = JsonUtil.jsonElementToString(data.get("customerImage"));
		String token = JsonUtil.jsonElementToString(data.get("token"));
		String userNumberPhone = JsonUtil.jsonElementToString(data.get("cellphone"));

		UserV2 user = new UserV2();
		user.setUserId(userId);
		user.setUserName(userName);
		user.setUserImagePath(userImagePath);
		user.setUserNumberPhone(userNumberPhone);
		user.setToken(token);
		UserService.getInstance().saveUser(user);

		Toast.makeText(this, getResources().getString(R.string.login_suc), Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, LiteMainActivity.class));
		finish();
	}

	/**
	 * Lists the enterprises through DialogItemAdapter under a centred custom title. Tapping row
	 * which reads element which of the same array, so the adapter's order must match the array's
	 * order.
	 */
	private void showCompanySelectDialog(final JsonArray companys) {
		final DialogItemAdapter arrayAdapter = new DialogItemAdapter(this, companys);
		AlertDialog.Builder builderP = new AlertDialog.Builder(this);

		// 设置标题的文字
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 30, 0, 0);
		title.setText(getResources().getString(R.string.lite_select_company));
		title.setTextSize(20);
		title.setTextColor(getResources().getColor(R.color.black));
		builderP.setCustomTitle(title);

		// 设置是否可以按返回键取消
		builderP.setCancelable(true);
		// 设置列表显示，注意设置了列表显示就不要设置builderP.setMessage()了，否则列表不起作用。
		builderP.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					// A row whose id reads as 0 is ignored and the list stays open. Otherwise the
					// row's name, colours and icons are copied into a Company.
					public void onClick(DialogInterface dialog, int which) {
						JsonObject companyJson = JsonUtils.jsonElementToJsonObject(companys.get(which));
						String companyName = JsonUtil.jsonElementToString(companyJson.get("name"));
						String backgroundColor = JsonUtil.jsonElementToString(companyJson.get("backgroundColor"));
						String titleColor = JsonUtil.jsonElementToString(companyJson.get("titleColor"));
						String buttonColor = JsonUtil.jsonElementToString(companyJson.get("buttonColor"));
						String themeColor = JsonUtil.jsonElementToString(companyJson.get("themeColor"));
						String backgroundIcon = JsonUtil.jsonElementToString(companyJson.get("backgroundIcon"));
						String icon = JsonUtil.jsonElementToString(companyJson.get("icon"));
						long companyId = JsonUtil.jsonElementToLong(companyJson.get("id"));
						if (companyId != 0) {
							Company company = new Company();
							company.setId(companyId);
							company.setName(companyName);
							company.setIcon(icon);
							company.setBackgroundColor(backgroundColor);
							company.setTitleColor(titleColor);
							company.setButtonColor(buttonColor);
							company.setThemeColor(themeColor);
							company.setBackgroundIcon(backgroundIcon);

							// login() runs only when saveCompany returns true. If it returns
							// false, the list stays open and nothing is sent.
							if (LiteService.getInstance().saveCompany(company)) {
								login();
								// Here dialog is the listener's DialogInterface parameter, which
								// shadows the progress-dialog field, so this closes the enterprise
								// list; login() has already opened the progress dialog.
								dialog.dismiss();
							}
						}

					}
				});

		builderP.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderP.create().show();
	}
}
