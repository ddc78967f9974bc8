/*
 * Shows the signed-in user's name read-only. When the launching intent's "isUsernameCanModify"
 * extra is true, it also shows a new-name field and a save menu item. Save validates the name,
 * asks for confirmation, then sends it with updateCustomerNameV2; success saves the name on the
 * stored user and hides the field and the item. isCanModify tracks whether a change is still
 * allowed and is returned to the caller on every exit through back().
 */
package com.brarara.wcs.ui.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@WcsActivityAnnotation(needLogin = true)
public class UpdateCustomerNameActivity extends BaseWebViewActivity {

    /**
     * Read once from the intent and set to false after a successful change, so the caller learns
     * that no further change is allowed.
     */
    private boolean isCanModify;

    @BindView(R.id.layout_newusername)
    public LinearLayout layoutNewUsername;
    @BindView(R.id.edittext_username)
    public CleanEditText edtUsername;
    @BindView(R.id.edittext_new_username)
    public CleanEditText edtNewUsername;
    @BindView(R.id.divider)
    public View dividerView;

    /**
     * Kept so that a successful update can hide the save item.
     */
    private MenuItem item;
    private ProgressDialog prgDlg;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_username_en);
        ButterKnife.bind(this);
        // Not cancelable; onDestroy and the request callbacks dismiss it if it is showing.
        prgDlg = new ProgressDialog(UpdateCustomerNameActivity.this);
        prgDlg.setCancelable(false);
        prgDlg.setTitle(getResources().getString(R.string.msg_changing));

        isCanModify = getBooleanExtra("isUsernameCanModify", false);
        // Shows the current name from the stored user, read-only.
        edtUsername.setEnabled(false);
        edtUsername.setText(UserService.getInstance().getUser().getUserName());

        if (isCanModify) {
            layoutNewUsername.setVisibility(View.VISIBLE);
        } else {
            layoutNewUsername.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        item = menu.findItem(R.id.menuItem);
        // onCreate has already set isCanModify before the menu is created, so the item's
        // visibility matches the new-name field.
        item.setVisible(isCanModify);
        item.setTitle(ResourceReader.readString(this, R.string.menu_save));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem marg1) {
                // Captured as final so the dialog callback sends exactly the text that was
                // validated.
                final String newname = edtNewUsername.getText().toString().trim();
                if ("".equals(newname)) {
                    Toast.makeText(UpdateCustomerNameActivity.this, getResources().getString(R.string.userinfo_newusername), Toast.LENGTH_SHORT).show();
                } else if (newname.matches("^[0-9]*")) {
                    Toast.makeText(UpdateCustomerNameActivity.this, getResources().getString(R.string.userinfo_newusername1), Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is sent until the user confirms; the message embeds the new name.
                    AlertDialog.Builder builder = new AlertDialog.Builder(UpdateCustomerNameActivity.this);
                    builder.setMessage(getResources().getString(R.string.userinfo_modify_username1) + newname
                            + getResources().getString(R.string.msg_loc3));
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ActivityUtility.closeSoftInput(UpdateCustomerNameActivity.this, edtUsername);
                            updateUsername(newname);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    builder.create().show();
                }
                // Returning true consumes the click, so onOptionsItemSelected is not called for
                // the save item.
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismisses a showing dialog so it does not stay attached to the destroyed activity's
        // window.
        super.onDestroy();
        if (prgDlg != null && prgDlg.isShowing())
            prgDlg.dismiss();
    }

    private void updateUsername(String newname) {
        UserService.getInstance().updateCustomerNameV2(newname)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onUpdateNameError(e))
                .subscribe(new WcsSubscriber(UpdateCustomerNameActivity.this) {

                    @Override
                    public void success(JsonObject path) {
                        if (prgDlg != null && prgDlg.isShowing())
                            prgDlg.dismiss();
                        // Allows one change per visit: the flag, the new-name field and the save
                        // item all switch off, and the read-only field shows the new name.
                        isCanModify = false;
                        Toast.makeText(UpdateCustomerNameActivity.this, getResources().getString(R.string.update_phone_suc), Toast.LENGTH_SHORT).show();
                        // The stored user gets the new name and is saved.
                        UserV2 user = UserService.getInstance().getUser();
                        user.setUserName(newname);
                        UserService.getInstance().saveUser(user);
                        layoutNewUsername.setVisibility(View.GONE);
                        item.setVisible(false);
                        edtUsername.setText(newname);
                    }
                });
    }

    private void onUpdateNameError(Throwable e) throws Exception {
        if (prgDlg != null && prgDlg.isShowing())
            prgDlg.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Only home navigates; every item is reported as handled.
        if (id == android.R.id.home) {
            back();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Every exit returns RESULT_OK with the current isCanModify, so the caller can tell whether a
     * change is still allowed.
     */
    private void back() {
        final Intent intent = new Intent();
        intent.putExtra("isCanModify", isCanModify);
        setResult(RESULT_OK, intent);
        ActivityUtility.finish(UpdateCustomerNameActivity.this);
    }
}
