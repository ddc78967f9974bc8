/*
 * Settings screen for the logged-in user. The top table lists username, city, payment account,
 * password, authorization and cache size. The bottom table holds a single toggle for
 * auto-submitting offline tasks over Wi-Fi. Row positions in the top table are shared by
 * populateTable, CustomClickListener and onActivityResult, and the request codes 0 and 1001 link
 * the started activities to their results. A logout confirmation dialog is built once at creation;
 * confirming it calls the logout endpoint and, on success, clears local login state and returns to
 * HomeActivity. The custom back action returns RESULT_OK only after the username has been changed.
 */
package com.brarara.wcs.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.actions.LogoutAction;
import com.brarara.wcs.base.BaseViewActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.entity.User;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.wcs.ui.account.AuthActivity;
import com.brarara.common.SharedPrefsUtils;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;

import org.apache.http.Header;

public class AccountActivity extends BaseViewActivity {

    @InjectView(R.id.tableView01)         UITableView tableView01;
    @InjectView(R.id.tableView02)         UITableView tableView02;

    /**
     * One of these is picked at random each time the activity is created and fixed into the logout
     * dialog.
     */
    private static final String[] logoutMessages = {
    "亲，你确定要退出微差事吗？ ",
            "退出后就您将不能申请差事，确定退出吗？",
            "小差使，你真的要退出登录吗？小微还会有更多新差事上线哦！",
            "退出登录，你就看不到挣钱的方法喽",
            "是否退出登录，我还会有更多好差事上线哦！",
            "是否退出登录，退出后记得回来完成差事拿奖励哦！" };

    /**
     * Set after a successful username change and read by AccountCancelAction to decide the result
     * code.
     */
    private boolean usernameChanged = false;
    /**
     * Built once in onCreate and handed out through getLogoutAlertDialog. Its confirm button runs
     * logout().
     */
    private AlertDialog logoutDialog;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        setContentView(R.layout.account_layout);
        ButterKnife.inject(this);
        this.setTitle("设置");
        this.addAction(new LogoutAction(this));
        this.setHomeAction(new AccountCancelAction(this));

        Random randomGenerator = new Random();
        String msgStr = logoutMessages[randomGenerator.nextInt(logoutMessages.length)];

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder.setMessage(msgStr).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        logoutDialog = alertDialogBuilder.create();

        populateTable();

        // ToggleButton
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflated = layoutInflater.inflate(R.layout.itemview_toggle, null);
        TextView itemTitle = (TextView) inflated.findViewById(R.id.itemview_title);
        ToggleButton toggleButton = (ToggleButton) inflated.findViewById(R.id.toggleButton);
        itemTitle.setText("Wifi下自动提交离线差事");
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsUtils.setBooleanPreference(AccountActivity.this, "isAutoSubmitingOfflineAnswer", isChecked);
            }
        });

        // Defaults to true when the preference has never been stored. It is applied after the
        // listener is attached, so setChecked may write the value back.
        boolean isAutoSubmitingOfflineAnswer = SharedPrefsUtils.getBooleanPreference(this,
                "isAutoSubmitingOfflineAnswer", true);
        toggleButton.setChecked(isAutoSubmitingOfflineAnswer);
        ViewItem viewItem = new ViewItem(inflated);
        // Clicks go to the toggle itself, not to the table row.
        viewItem.setClickable(false);

        tableView02.addViewItem(viewItem);
        tableView02.setClickable(false);
        tableView02.commit();
    }

    private void logout() {

        RequestParams requestParams = new RequestParams();

        String url = ((LabawcsApp) getApplication()).getHttpUrl(true, "1/customers/logout");

        setProgressBarTextViewValue("正在登出...");
        showLoaderWheel();

        HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {

            @Override
            public void onSuccessHandledException(String response) {
                hideLoaderWheel();
                // All local session data is cleared only after the server confirms, so a failed
                // request leaves the user logged in.
                AndroidUtil.removeLoginUserInfo(AccountActivity.this);
                ShareSDKUtil.removeAccount(AccountActivity.this);
                AndroidUtil.displayToast(AccountActivity.this, "您已退出!");
                ((LabawcsApp) getApplication()).getCookieStore().clear();

                Intent intent = new Intent(AccountActivity.this, HomeActivity.class);
                // Sets a flag telling HomeActivity to show its center view.
                SharedPrefsUtils.setBooleanPreference(AccountActivity.this, LabaConstants.centerViewInHomePageKey, true);
                startActivity(intent);
                AccountActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the wheel is hidden on failure, so the user stays on this screen.
                super.onFailure(statusCode, headers, responseBody, error);
                hideLoaderWheel();
            }

        });
    }

    /**
     * Rows are added in a fixed order, which makes their indexes 0 to 5. CustomClickListener and
     * the updateItemCount calls rely on those indexes, so reordering rows breaks both.
     */
    private void populateTable() {

        City city = AndroidUtil.getSelectedCity(this);

        User userinfo = AndroidUtil.getUserInfoFromSqlite(this);

        // Cache size is computed once here and is not updated later except by clearing.
        long cacheFileSize = getDirSize(getCacheDir());

        CustomClickListener listener = new CustomClickListener();
        tableView01.setClickListener(listener);

        tableView01.addBasicItem("用户名", null, userinfo.getUserName());
        tableView01.addBasicItem("城市", null, city.getName());
        tableView01.addBasicItem("支付宝");
        tableView01.addBasicItem("修改密码");
        tableView01.addBasicItem("授权管理");
        tableView01.addBasicItem("清除缓存", null, formatFileSize(cacheFileSize));
        tableView01.commit();

    }

    private void confirmClearCache(final int index) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder.setMessage("是否清空缓存？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ImageLoader.getInstance().clearDiscCache();
                trimCache();
                clearWebViewCache();
                // The label is set to a fixed text rather than measured again after deletion.
                tableView01.updateItemCount(index, "0 K");
                showToast("缓存清除成功");
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();
    }

    public AlertDialog getLogoutAlertDialog() {
        return logoutDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the city picker and 1001 the username editor, matching
        // CustomClickListener.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String cityName = data.getStringExtra("cityName");
                // Index 1 is the city row added second in populateTable.
                tableView01.updateItemCount(1, cityName);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                // Leaves a flag in the default preferences signalling that the chosen city
                // changed.
                editor.putBoolean("isCityNeedRefresh", true);
                editor.commit();
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                User userinfo = AndroidUtil.getUserInfoFromSqlite(this);
                String usrname = data.getStringExtra("newUsername");
                userinfo.setUserName(usrname);
                tableView01.updateItemCount(0, usrname);
                AndroidUtil.updateUser(this, userinfo);
                // After one successful change the stored flag blocks further username edits.
                SharedPrefsUtils.setBooleanPreference(this, "isAllowModifyName", false);
                usernameChanged = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void clearWebViewCache() {
        // 清理Webview缓存数据库
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void trimCache() {
        try {
            File dir = getCacheDir();
            // deleteDir also removes the cache directory itself. Any exception is swallowed, so
            // clearing continues with the WebView databases.
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false with siblings
     * possibly left in place. Plain files skip the loop and go straight to delete.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Adds file lengths and each subdirectory's own length plus its contents. A null or
     * non-directory argument counts as 0.
     */
    public long getDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory())
            return 0;
        long dirSize = 0;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                dirSize += file.length();
            } else if (file.isDirectory()) {
                dirSize += file.length();
                dirSize += getDirSize(file); // 递归调用继续统计
            }
        }
        return dirSize;
    }

    /**
     * Uses binary steps of 1024. For example 1536 bytes falls in the second band and gives
     * "1.50KB", and 512 gives "512.00B". Zero alone yields "0K".
     */
    public String formatFileSize(long fileS) {// 转换文件大小
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0K";
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "G";
            }
        }
        return fileSizeString;
    }

    // 表格中某项被点击后的逻辑
    private class CustomClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {

            // Cases follow the row order from populateTable. Only username and city expect
            // results, under codes 1001 and 0.
            switch (index) {
                case 0:
                    // 修改用户名
                    Intent intent = new Intent(AccountActivity.this, AccountUsernameActivity.class);
                    AccountActivity.this.startActivityForResult(intent, 1001);
                    break;
                case 1:
                    // 城市
                    intent = new Intent(AccountActivity.this, SelectCityActivity.class);
                    AccountActivity.this.startActivityForResult(intent, 0);
                    break;
                case 2:
                    // 支付宝
                    intent = new Intent(AccountActivity.this, AliPayAcountActivity.class);
                    AccountActivity.this.startActivity(intent);
                    break;
                case 3:
                    // 重置密码
                    intent = new Intent(AccountActivity.this, ResetPasswordActivity.class);
                    AccountActivity.this.startActivity(intent);
                    break;
                case 4:
                    // 授权管理
                    intent = new Intent(AccountActivity.this, AuthActivity.class);
                    AccountActivity.this.startActivity(intent);
                    break;
                case 5:
                    // Passes the row index so the dialog can reset that row's size label.
                    confirmClearCache(index);
                    break;

                default:
                    break;
            }

        }

    }

    private class AccountCancelAction extends ActionBar.AbstractAction {

        private Activity activity;

        /**
         * Sets the left-arrow icon. The public constructor chains here and then stores the
         * activity to finish.
         */
        private AccountCancelAction() {
            super(R.drawable.arrow_left);
        }

        public AccountCancelAction(Activity activity) {
            this();
            this.activity = activity;
        }

        @Override
        public void performAction(View view) {
            // RESULT_OK is reported only after a username change. Otherwise finish leaves the
            // default result.
            if (usernameChanged) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        }

    }
}
