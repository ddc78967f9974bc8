/*
 * Changes the signed-in user's password from a form of three masked text fields built into a table
 * view. Submit runs the input checks first, then posts the old password and the confirmation value
 * to the reset endpoint while a loading wheel shows. On success it shows a toast and closes the
 * screen; on failure it hides the wheel and stays open.
 */
package com.brarara.wcs.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class ResetPasswordActivity extends BaseActivity {
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private TextView submitView;

	private View loadingWheel;

	private UITableView tableView;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setUpViews();
	}

	private void setUpViews() {
		setContentView(R.layout.reset_possword_layout);

		ActionBar actionBar = (ActionBar) findViewById(R.id.resetPassword_actionbar);
		// The home action is a CancelAction bound to this screen.
		actionBar.setHomeAction(new CancelAction(this));

		submitView = (TextView) findViewById(R.id.resetPassworedSubmitTextView);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row inflates the same item layout on its own, and every field and title is looked
		// up inside its own row, so the shared ids do not clash.
		LinearLayout view1 = (LinearLayout) mInflater.inflate(
				R.layout.itemview_edittext, null);
		LinearLayout view2 = (LinearLayout) mInflater.inflate(
				R.layout.itemview_edittext, null);
		LinearLayout view3 = (LinearLayout) mInflater.inflate(
				R.layout.itemview_edittext, null);

		tableView = (UITableView) findViewById(R.id.tableView);
		loadingWheel = findViewById(R.id.loader_wheel);

		oldPasswordEdit = (EditText) view1
				.findViewById(R.id.itemview_edittext_edittext);
		oldPasswordEdit.setHint("输入原始密码(必填)");
		// The password variation masks the typed characters.
		oldPasswordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

		((TextView) view1.findViewById(R.id.itemview_edittext_title))
				.setText("原密码:");

		newPasswordEdit = (EditText) view2
				.findViewById(R.id.itemview_edittext_edittext);
		newPasswordEdit.setHint("输入你的密码(必填)");
		((TextView) view2.findViewById(R.id.itemview_edittext_title))
				.setText("新密码:");
		newPasswordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

		confirmPasswordEdit = (EditText) view3
				.findViewById(R.id.itemview_edittext_edittext);
		confirmPasswordEdit.setHint("再次输入你的密码(必填)");
		((TextView) view3.findViewById(R.id.itemview_edittext_title))
				.setText("确认密码:");
		confirmPasswordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

		ViewItem viewItem1 = new ViewItem(view1);
		ViewItem viewItem2 = new ViewItem(view2);
		ViewItem viewItem3 = new ViewItem(view3);
		tableView.addViewItem(viewItem1);
		tableView.addViewItem(viewItem2);
		tableView.addViewItem(viewItem3);

		// The rows are only input holders, so they and the table are made non-clickable before
		// commit renders the added items.
		viewItem1.setClickable(false);
		viewItem2.setClickable(false);
		viewItem3.setClickable(false);
		tableView.setClickable(false);
		tableView.commit();

		submitView.setOnClickListener(submitListener);
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The request is sent only when validateInput returns false, that is, when all checks
			// passed.
			if (!validateInput()) {
				String url = ((LabawcsApp) getApplication()).getHttpUrl(true,
						"1/customers/resetPassword");
				loadingWheel.setVisibility(View.VISIBLE);

				RequestParams params = buildPasswordParams();

				HttpUtil.postWithHeaders(url, params, getApplication(),
						new AsyncHttpResponseHandlerNoDialogWrapper(
								ResetPasswordActivity.this) {

							@Override
							public void onSuccessHandledException(String status) {
								loadingWheel.setVisibility(View.GONE);
								AndroidUtil.displayToast(
										ResetPasswordActivity.this, "修改成功!");
								ResetPasswordActivity.this.finish();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								super.onFailure(statusCode, headers,
										responseBody, error);
								// The screen stays open after a failure, so the user can submit
								// again.
								loadingWheel.setVisibility(View.GONE);
							}
						}, true);
			}
		}

		// Sends the confirmation field as the new password; this request is only built after
		// validateInput has found it equal to the new-password field.
		private RequestParams buildPasswordParams() {
			String oldPassword = oldPasswordEdit.getText().toString().trim();
			String repassword = confirmPasswordEdit.getText().toString().trim();

			RequestParams params = new RequestParams();
			params.put("oldPassword", oldPassword);
			params.put("password", repassword);
			return params;
		}
	};

	// returns true when the input is invalid
	private boolean validateInput() {
		// The checks run in order and only the first one that fails shows a toast: old "abc", new
		// "x" and confirm "y" pass the three empty checks and stop at the mismatch.
		boolean isValid = false;
		// Each value is trimmed first, so "   " counts as empty and " x " matches "x".
		String oldPassword = oldPasswordEdit.getText().toString().trim();
		String password = newPasswordEdit.getText().toString().trim();
		String repassword = confirmPasswordEdit.getText().toString().trim();

		if (StringUtils.isEmpty(oldPassword)) {
			AndroidUtil.displayToast(this, "请输入原密码!");
			isValid = true;
		} else if (StringUtils.isEmpty(password)) {
			AndroidUtil.displayToast(this, "请输入新密码!");
			isValid = true;
		} else if (StringUtils.isEmpty(repassword)) {
			AndroidUtil.displayToast(this, "请再次输入新密码!");
			isValid = true;
		} else if (!password.equals(repassword)) {
			AndroidUtil.displayToast(this, "两次密码不一致!");
			isValid = true;
		}
		return isValid;
	}

}
