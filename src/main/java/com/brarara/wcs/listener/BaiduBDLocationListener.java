/*
 * Handles location fixes for HomeActivity. For each fix it derives a city name and saves that name
 * with the coordinates in shared preferences. It offers a city-switch dialog when the name differs
 * from the selected city and stops the location client once a name is found. On the first fix ever
 * processed, it makes the matching city the selected one. These steps run in order inside one try
 * block, so an exception in any step skips the remaining steps and is reported to MobclickAgent.
 */
package com.brarara.wcs.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.customize.dialog.CheckCityOnStartDialog;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class BaiduBDLocationListener implements BDLocationListener {
    private HomeActivity activity;

    public BaiduBDLocationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is ignored and nothing is saved.
        if (location == null) {
            return;
        }

        try {
            String baiducityName = extractCityName(location);
            saveLocationPreferences(location, baiducityName);
            showCityCheckDialog(location, baiducityName);
            stopLocationClient(location, baiducityName);
            selectCityOnFirstLocation(baiducityName);
        } catch (Exception e) {
            MobclickAgent.reportError(activity, e);
        }
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {
        //do nothing
    }

    /**
     * The flag defaults to true, so only the first fix processed can select a city. The flag is
     * cleared even when the name is empty or matches no city, so later fixes never retry.
     */
    private void selectCityOnFirstLocation(String baiducityName) {
        boolean firstRequestLocation = SharedPrefsUtils.getBooleanPreference(activity, "firstRequestLocation", true);
        if (firstRequestLocation) {
            City city = AndroidUtil.getCityByCityName(activity, baiducityName);
            if (city != null) {
                SharedPrefsUtils.setLongPreference(activity, "selectCityId", city.getCityId());
            }
            SharedPrefsUtils.setBooleanPreference(activity, "firstRequestLocation", false);
        }
    }

    private String extractCityName(BDLocation location) {
        // Only GPS, network and offline fixes supply a name. Any other fix type leaves the name
        // empty, which suppresses the dialog and keeps the location client running.
        String baiducityName = "";
        if (location.getLocType() == BDLocation.TypeGpsLocation ||
                location.getLocType() == BDLocation.TypeNetWorkLocation ||
                location.getLocType() == BDLocation.TypeOffLineLocation) {
            baiducityName = location.getCity();
            String cityCode = location.getCityCode();
        }
        if (StringUtils.isNotEmpty(baiducityName)) {
            int length = baiducityName.length();
            // A name longer than two characters loses its last character: a three-character name
            // keeps its first two, while a two-character name is kept whole.
            if (length > 2) {
                baiducityName = baiducityName.substring(0, length - 1);
            }
        }
        AndroidUtil.debug(BaiduBDLocationListener.class.getSimpleName(), "gps city", baiducityName);
        return baiducityName;
    }

    private void stopLocationClient(BDLocation location, String baiducityName) {
        // Stopping only when a name is found lets fixes keep arriving until one yields a city.
        if (StringUtils.isNotEmpty(baiducityName)) {
            LabawcsApp application = (LabawcsApp) activity.getApplication();
            application.stopBaiduLocationClient();
        }
    }

    private void showCityCheckDialog(BDLocation location, String baiducityName) {
        City city = AndroidUtil.getSelectedCity(activity);
        String cityName = city.getName();
        // The test is contains, not equals. With the located name "AB", a selected city "A" shows
        // no dialog, while "D" shows one. The dialog is created here but shown on the UI thread,
        // where a failure to show it is printed rather than reported.
        if (StringUtils.isNotEmpty(baiducityName) && !baiducityName.contains(cityName)) {
            final CheckCityOnStartDialog checkCityOnStartDialog = new CheckCityOnStartDialog(activity, baiducityName);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkCityOnStartDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The coordinates are stored as strings. The city name is written even when empty, which
     * overwrites any earlier name.
     */
    private void saveLocationPreferences(BDLocation location, String baiducityName) {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        SharedPrefsUtils.setStringPreference(activity, "gpsCityName", baiducityName);
        SharedPrefsUtils.setStringPreference(activity, "lastLocationLan", String.valueOf(latitude));
        SharedPrefsUtils.setStringPreference(activity, "lastLocationLong", String.valueOf(longitude));
    }
}
