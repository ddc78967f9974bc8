/*
 * Acts as the startup screen. It installs a persistent cookie store on the application, then asks
 * the server for the latest version info, sending the local city release code and the app version
 * code. A flag of 2 opens an upgrade dialog and does not leave the screen. A flag of 1 stores the
 * flag and moves on. Any other flag stores the new city release code, saves the city rows, removes
 * the stored APK url and moves on. A failed request also moves on. gotoNextActivity starts the
 * city task, opens the guide page or home screen and finishes the splash.
 */
package com.brarara.wcs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.asynctask.SaveCityAsyncTask;
import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.common.LabaConstants;
import com.brarara.wcs.customize.dialog.UpgradeVersionDialogInSplash;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.sqlite.CityDataSource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Set in onCreateHandledException before requestLatestVersion reads from it.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        // 设置app cookie
        ((LabawcsApp)getApplication()).setCookieStore(new PersistentCookieStore(getApplicationContext()));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        requestLatestVersion();
    }

    private void requestLatestVersion() {
        // Falls back to "9" when nothing has been stored yet; handleVersionResponse writes the
        // server's code under the same key name.
        String cityEnabledRelease = preferences.getString("cityEnabledReleaseCode", "9");// 从本地获取城市
        // 使用提供的Params类来设置请求参数
        RequestParams requestParams = new RequestParams();
        PackageInfo packageInfo = ((LabawcsApp)SplashActivity.this.getApplication()).getPackageInfo();
        requestParams.put("cityEnabledRelease", cityEnabledRelease);
        requestParams.put("appSource", "2");
        requestParams.put("appVersion", "" + packageInfo.versionCode);
        String url = ((LabawcsApp)getApplication()).getHttpUrl("1/admin/getLatestVersion");
        // Success is handled in handleVersionResponse. On failure the wrapper's own handling runs
        // first and startup then continues, so a network error does not block the app.
        HttpUtil.getWithHeaders(url, requestParams, getApplication(), new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                handleVersionResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                gotoNextActivity();
            }
        });
    }

    private void handleVersionResponse(String response) {
        AndroidUtil.debug(TAG, response);
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(response).getAsJsonObject();
        int appUpgradeFlag = obj.get("appUpgradeFlag").getAsInt();
        // Both fields are required even when only the flag is used; a missing key makes get return
        // null and getAsInt throw.
        int cityEnabledRelease = obj.get("cityEnabledRelease").getAsInt();
        if (appUpgradeFlag == 2) {
            // This branch never calls gotoNextActivity, so the splash stays open behind the
            // upgrade dialog.
            checkUmengUpdate(appUpgradeFlag, obj);
        }
        else if (appUpgradeFlag == 1) {
            // A soft upgrade only records the flag and skips the city update.
            SharedPrefsUtils.setIntegerPreference(this, "appUpgradeFlag", appUpgradeFlag);
            gotoNextActivity();
        }
        else {
            SharedPrefsUtils.setStringPreference(this, "cityEnabledReleaseCode", String.valueOf(cityEnabledRelease));
            // 保存城市名称
            saveCityData(obj);
            // Any stored value under LabaConstants.apkUrlKey is removed before continuing.
            String apkUrl = SharedPrefsUtils.getStringPreference(this, LabaConstants.apkUrlKey);
            if (StringUtils.isNotEmpty(apkUrl)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(LabaConstants.apkUrlKey);
                editor.commit();
            }
            gotoNextActivity();
        }
    }

    /**
     * 用于初次启动app的时候，版本升级检测
     */
    private void checkUmengUpdate(final int appUpgradeFlag, final JsonObject obj) {
        // Both branches show an UpgradeVersionDialogInSplash with true as the last argument. It
        // uses the Umeng version, log and path when an update is reported with info, and the app's
        // own apk_url string otherwise.
        AndroidUtil.checkUmengUpdateVersion(this, new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // 0: 有新版本
                if (updateStatus == 0 && updateInfo != null) {
                    // 优先弹出自定义的版本升级提示框
                    UpgradeVersionDialogInSplash dialog =
                            new UpgradeVersionDialogInSplash(SplashActivity.this, updateInfo.version, updateInfo.updateLog,
                                    updateInfo.path, true);
                    dialog.show();
                }
                else {
                    // No update info: the forced upgrade still offers the app's own download.
                    new UpgradeVersionDialogInSplash(SplashActivity.this, "", "",
                            getString(R.string.apk_url), true).show();
                }
            }
        });
    }

    /**
     * Does nothing when the response has no "cityData". Otherwise every element must be an object
     * with all five fields, or the getAs calls throw.
     */
    private void saveCityData(JsonObject obj) {
        JsonElement cityJsonElement = obj.get("cityData");
        if (cityJsonElement != null) {
            JsonArray jsonArray = cityJsonElement.getAsJsonArray();
            CityDataSource datasource = new CityDataSource(this);
            // The data source is opened before the first createCity call and closed after the
            // loop.
            datasource.open();
            Iterator<JsonElement> jsonIter = jsonArray.iterator();
            JsonObject cityObject = null;
            while (jsonIter.hasNext()) {
                cityObject = jsonIter.next().getAsJsonObject();
                datasource.createCity(
                        cityObject.get("cityId").getAsLong(), 
                        cityObject.get("cityCName").getAsString(),
                        cityObject.get("cityEName").getAsString(), 
                        cityObject.get("cityLatitude").getAsString(), 
                        cityObject.get("cityLongitude").getAsString());
            }
            datasource.close();
        }
    }

    public void gotoNextActivity() {
        // The city task starts on every path that reaches this method, whichever page comes next.
        new SaveCityAsyncTask(this).execute();

        // 从本地获取是否是第一次安装
        boolean isFirstInstall = SharedPrefsUtils.getBooleanPreference(this, "isShowGuidePage", true);

        // 跳转到下一页，并关闭当前页
        Intent intent = null;

        // "isShowGuidePage" defaults to true, so a device with no stored value is sent to the
        // guide page, marked as coming from the splash.
        if (isFirstInstall) {
            intent = new Intent(SplashActivity.this, GuidePageActivity.class);
            intent.putExtra("extraFromSplashActivity", true);
        }
        else {
            intent = new Intent(SplashActivity.this, HomeActivity.class);
        }

        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back on the next page does not
        // return here.
        SplashActivity.this.finish();
    }

    // ----------------退出-----------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The exit item hands shutdown to the application's exitApp; other items go to the default
        // handling.
        case R.id.exit:
            LabawcsApp application = (LabawcsApp)getApplication();
            application.exitApp();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
