/*
 * Shows the signed-in user's current username, read from the local database, in a table row. If
 * the "isAllowModifyName" preference allows it, it also adds an edit row and a visible save
 * button. Saving validates the input, asks for confirmation in a dialog, then posts the new name
 * to the server behind a loading overlay. On success it returns the name to the calling activity
 * as the "newUsername" extra with RESULT_OK and finishes. On failure it stays open.
 */
package com.brarara.wcs.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brarara.wcs.R;
import com.brarara.wcs.actions.CancelAction;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.User;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import org.apache.http.Header;

/**
 * 用户名修改页面
 */
public class AccountUsernameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Not injected: it is assigned only when renaming is allowed. The save button gets its click
     * listener in that same branch, so onClick can only run after this field is set.
     */
    EditText usernameEdit;
    @InjectView(R.id.tableView01)
    UITableView tableview;
    @InjectView(R.id.loader_wheel)
    View loaderView;
    @InjectView(R.id.progressBarText)
    TextView progressText;

    @InjectView(R.id.txt_save)
    TextView txt_save;


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_username);
        // Must follow setContentView, because the annotated fields are looked up in the layout
        // that call inflates.
        ButterKnife.inject(this);
        ActionBar actionBar = (ActionBar) findViewById(R.id.username_actionbar);
        actionBar.setHomeAction(new CancelAction(this));
        // 获取数据库用户数据
        User userinfo = AndroidUtil.getUserInfoFromSqlite(this);
        // Defaults to true when the preference has never been written, so renaming is allowed
        // unless it is explicitly turned off.
        boolean isAllowed = SharedPrefsUtils.getBooleanPreference(this, "isAllowModifyName", true);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = mInflater.inflate(R.layout.itemview_textview, null);
        TextView txt_title2 = (TextView) view1.findViewById(R.id.itemview_textview_title);
        TextView txt_content = (TextView) view1.findViewById(R.id.itemview_textview_content);
        txt_title2.setText("当前用户名:");
        txt_content.setText(userinfo.getUserName());
        // Non-clickable row, so it is display only.
        ViewItem viewItem1 = new ViewItem(view1);
        viewItem1.setClickable(false);

        tableview.addViewItem(viewItem1);

        // When renaming is not allowed, the save button keeps its layout visibility and the table
        // shows only the read-only current-name row.
        if (isAllowed) {
            //设置保存文字的点击事件
            txt_save.setVisibility(View.VISIBLE);
            txt_save.setOnClickListener(this);
            View view2 = mInflater.inflate(R.layout.itemview_edittext, null);
            TextView txt_title3 = (TextView) view2.findViewById(R.id.itemview_edittext_title);
            txt_title3.setText("新用户名:");
            usernameEdit = (EditText) view2.findViewById(R.id.itemview_edittext_edittext);
            ViewItem viewItem2 = new ViewItem(view2);
            viewItem2.setClickable(false);
            tableview.addViewItem(viewItem2);
        }

        // Called once, after every row has been added, so the table builds with either one or two
        // rows.
        tableview.commit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_save:
                final String input = usernameEdit.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty.
                if ("".equals(input)) {
                    AndroidUtil.displayToast(this, "新用户名不能为空");
                } else {
                    // String.matches must match the whole string, so "12345" is rejected but
                    // "12a45" passes. The empty case never reaches here because the branch above
                    // already caught it.
                    if (input.matches("^[0-9]*")) {
                        AndroidUtil.displayToast(this, "用户名不能全为数字");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("确定要将用户名修改为" + input + "吗?");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                AndroidUtil.hideSoftInput(AccountUsernameActivity.this);
                                // input is final and captured, so the name sent is the one shown
                                // in the confirmation message, even if the field is edited
                                // afterwards.
                                updateUsername(input);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改用户名，向后端发送数据
     *
     * @param username 新用户名
     */
    private void updateUsername(final String username) {
        // The overlay stays visible until one of the two callbacks below hides it.
        progressText.setText("正在修改，请稍后...");
        loaderView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("customerName", username);
        //拼装修改用户名接口url
        String url = ((LabawcsApp) getApplication()).getHttpUrl("1/customers/updateCustomerName");
        HttpUtil.postWithHeaders(url, params, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            public void onSuccessHandledException(String response) {
                loaderView.setVisibility(View.GONE);
                Intent intent = new Intent();
                // The caller reads the new name from this extra after the activity finishes with
                // RESULT_OK.
                intent.putExtra("newUsername", username);
                AndroidUtil.displayToast(AccountUsernameActivity.this, "修改成功");
                //调用setResult方法设置resultCode 和 返回值
                AccountUsernameActivity.this.setResult(RESULT_OK, intent);
                AccountUsernameActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The superclass handles the failure itself. This override only removes the
                // overlay so the user can retry.
                super.onFailure(statusCode, headers, responseBody, error);
                loaderView.setVisibility(View.GONE);
            }
        });
    }
}
