/*
 * Lets a logged-in user change their password. On creation the activity sets its layout, binds its
 * views and sets up a progress dialog that cannot be cancelled. In the China edition it also asks
 * the server whether the account has a password. The answer goes into passwordFlag, which decides
 * whether the old-password row is shown, checked and sent. The save menu item runs updatePsw,
 * which validates the fields, shows the dialog and posts the change. MessageEvents can also write
 * server messages into the hint text.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class UpdatePasswordActivity extends BaseWebViewActivity {

    @BindView(R.id.edittext_old_psw)
    public CleanEditText edtPsw;
    @BindView(R.id.edittext_new_psw)
    public CleanEditText edtNewPsw;
    @BindView(R.id.edittext_psw_ensure)
    public CleanEditText edtPswEnsure;
    @BindView(R.id.textView_hint)
    public TextView textViewHint;
    @BindView(R.id.layout_old)
    public LinearLayout layoutOld;
    private ProgressDialog prgDlg;
    /**
     * True means an old password must be entered; outside the China edition checkPassword never
     * runs, so it stays true.
     */
    private boolean passwordFlag = true;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_pwd_en);
        // Binding has to follow setContentView, because the bound views only exist once the layout
        // is inflated.
        ButterKnife.bind(this);

        prgDlg = new ProgressDialog(this);
        // Not cancellable, so only the dismiss calls in the callbacks and in onDestroy close it.
        prgDlg.setCancelable(false);
        prgDlg.setTitle(getResources().getString(R.string.msg_changing));

        if (SystemService.getInstance().isChinaEdition()) {
            checkPassword();
        }

        // Registration lets onEventMainThread receive MessageEvent posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        final MenuItem btnMenuItem = menu.findItem(R.id.menuItem);
        // The shared one-item menu is reused, with its item retitled as the save action.
        btnMenuItem.setTitle(getResources().getString(R.string.alipay_save));
        btnMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                UpdatePasswordActivity.this.updatePsw();
                return true;
            }
        });
        return true;
    }

    private void checkPassword() {


        // The map is empty, so the check request carries no fields.
        Map<String, Object> parameter = new HashMap<String, Object>();
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks may change views.
        UserService.getInstance().checkPassword(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((throwable -> {
                    onCheckPasswordError(throwable);
                }))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (prgDlg != null && prgDlg.isShowing()) {
                            prgDlg.dismiss();
                        }
                        // A false flag hides the old-password row; validation and the update
                        // request then ignore the old password.
                        passwordFlag = JsonUtil.jsonElementToBoolean(jsonObject.get("passwordFlag"));
                        if (!passwordFlag) {
                            layoutOld.setVisibility(View.GONE);
                        } else {
                            layoutOld.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void onCheckPasswordError(Throwable throwable) throws Exception {

        if (prgDlg != null && prgDlg.isShowing()) {
            prgDlg.dismiss();
        }
    }

    private void onUpdatePasswordError(Throwable throwable) throws Exception {

        if (prgDlg != null && prgDlg.isShowing()) {
            prgDlg.dismiss();
        }
    }

    /**
     * Returns true and shows a hint when input fails. Later checks overwrite earlier messages, so
     * the last failing rule wins. For example, if the old and new passwords are both empty, the
     * hint asks for the new password. Valid input leaves the hint unchanged.
     */
    private boolean isPasswordInputInvalid() {
        boolean isInvalid = false;
        String validatePwd = "";
        String pwd = edtPsw.getText().toString().trim();
        String newPwd = edtNewPsw.getText().toString().trim();
        String confirmPwd = edtPswEnsure.getText().toString().trim();

        if (passwordFlag && StringUtils.isEmpty(pwd)) {
            isInvalid = true;
            validatePwd = getResources().getString(R.string.userinfo_pleaseInputLastPwd);
        }

        // The chain stops at the first problem with the new passwords: empty new, empty
        // confirmation, mismatch, then reuse of the old one.
        if (StringUtils.isEmpty(newPwd)) {
            //判断密码是否为空
            isInvalid = true;
            validatePwd = getResources().getString(R.string.userinfo_pleaseInputNewPwd);
        } else if (StringUtils.isEmpty(confirmPwd)) {
            //判断确认密码是否为空
            isInvalid = true;
            validatePwd = getResources().getString(R.string.userinfo_reConfirmNewPwd);
        } else if (!newPwd.equals(confirmPwd)) {
            //判断新密码两次是否一致
            isInvalid = true;
            validatePwd = getResources().getString(R.string.userinfo_pwd_notequal);
        } else if (passwordFlag && pwd.equals(newPwd)) {
            //判断新密码与旧密码一致
            isInvalid = true;
            validatePwd = getResources().getString(R.string.userinfo_pwd_equal);
        }
        if (isInvalid) {
            textViewHint.setText(validatePwd);
        }
        return isInvalid;
    }

    private void updatePsw() {
        if (isPasswordInputInvalid()) {
            return;
        }
        // The dialog appears only after validation passes and stays up until the success or error
        // callback dismisses it.
        if (prgDlg != null && !prgDlg.isShowing()) {
            prgDlg.show();
        }
        //提交修改密码
        //"oldPassword":"","password":""
        Map<String, Object> parameter = new HashMap<String, Object>();
        // The body is {"oldPassword", "password"} when the account has a password, otherwise only
        // "password".
        if (passwordFlag) {
            parameter.put("oldPassword", edtPsw.getText().toString().trim());
        }
        parameter.put("password", edtNewPsw.getText().toString().trim());

        UserService.getInstance().resetPasswordV2(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((throwable -> {
                    onUpdatePasswordError(throwable);
                }))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (prgDlg != null && prgDlg.isShowing()) {
                            prgDlg.dismiss();
                        }
                        Toast.makeText(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getResources().getString(R.string.update_phone_suc), Toast.LENGTH_SHORT).show();
                        // Finishing after the toast returns the user to the previous screen once
                        // the change has succeeded.
                        UpdatePasswordActivity.this.finish();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing, so it does not outlive the activity's window.
        if (prgDlg != null && prgDlg.isShowing()) {
            prgDlg.dismiss();
            prgDlg = null;
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMsg();
        int duration = event.getDuration();

        // Messages take the form "text|code"; only code "2" puts the text into the hint, e.g.
        // "Wrong password|2" shows "Wrong password".
        String[] m_msg = msg.split("\\|");
        if (m_msg[1].equals("2")) {
            textViewHint.setText(m_msg[0]);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //隐藏软键盘
        ActivityUtility.closeSoftInput(this, edtPsw);
        return super.onOptionsItemSelected(item);
    }
}
