/*
 * Screen for cancelling the signed-in customer account, marked as needing login. After the layout
 * is set and the views bound, one confirmation dialog is built and reused. The cancel button shows
 * it only when the agreement checkbox is ticked; otherwise a toast asks for it. Confirming sends
 * the cancel-customer request off the main thread. On success the stored user and third-party
 * account data are removed, an UpDate event is posted and the app returns to MainActivity. A link
 * text opens the cancellation policy page in WebActivity.
 */
package com.brarara.wcs.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.ThirdPartLoginUtil;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

@WcsActivityAnnotation(needLogin = true)
public class LogoutActivity extends BaseWebViewActivity implements View.OnClickListener {

    private UserV2 curUser;
    private AlertDialog logoutAlertDialog;
    private boolean passwordFlag = true;
    @BindView(R.id.btn_logout_account)
    public Button btnLogout;
    @BindView(R.id.checkbox_cancle_customer)
    public CheckBox checkboxCancleCustomer;
    @BindView(R.id.user_agreement_logout_tv)
    public TextView userAgreementLogoutTv;

    /**
     * Order matters here. setContentView must come before ButterKnife.bind so the ids exist.
     * initLogoutDialog must run before any click, since the button listener shows
     * logoutAlertDialog without a null check.
     */
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logout);
        ButterKnife.bind(this);
        initLogoutDialog();
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkboxCancleCustomer.isChecked()) {
                    logoutAlertDialog.show();
                } else {
                    Toast.makeText(LogoutActivity.this, getResources().getString(R.string.cancle_customer_hint2), Toast.LENGTH_SHORT).show();
                }
            }
        });

        userAgreementLogoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardPrivatePolicyActivity();
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads curUser from UserService each time the screen returns to the foreground.
     */
    public void onResume() {
        super.onResume();
        this.curUser = UserService.getInstance().getUser();
    }

    private void initLogoutDialog() {
        String msg = getResources().getString(R.string.logout_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.msg_apply_hint));
        // The dialog is not cancelable, so back or an outside touch cannot dismiss it; only OK,
        // which starts the cancellation, or the cancel button closes it.
        builder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelCustomer();
            }
        }).setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        this.logoutAlertDialog = builder.create();
    }

    private void forwardPrivatePolicyActivity() {
        // The policy page's title and address reach WebActivity as the "title" and "url" extras.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.logout_policy_name));
        intent.putExtra("url", "http://m.app.example/privacy/logout.html");
        startActivity(intent);
    }

    private void cancelCustomer() {
        HashMap param = new HashMap<>();
        // An empty parameter map is sent. The request is subscribed on the io scheduler and its
        // result is delivered on the main thread, where the success handler touches the UI.
        UserService.getInstance().cancelCustomer(param).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                // Local user data and third-party login data are cleared before the UpDate("0")
                // event is posted, and before this screen switches to MainActivity and finishes.
                UserService.getInstance().removeUser();
                ThirdPartLoginUtil.removeAccountInfo(LogoutActivity.this);
                EventBus.getDefault().post(new UpDate("0"));
                LogoutActivity.this.curUser = null;
                ActivityUtility.switchTo(LogoutActivity.this, MainActivity.class);
                LogoutActivity.this.finish();
            }
        });
    }
}
