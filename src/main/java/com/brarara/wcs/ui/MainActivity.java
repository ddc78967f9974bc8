/*
 * Hosts the app's four main tabs (home, tasks, mine, more) as fragments that are added once, then
 * shown or hidden by tag, and handles each edition differently: the China edition adds an
 * availability ("free") toggle with a popup menu and a periodic location upload, while the other
 * editions check Google Play services and set up Facebook or Firebase. onCreateHandledException
 * builds the layout and calls initAd, which reads the deep-link host and calls initTabMenu, then
 * switchTab, to show the first tab. Later tab changes simulate clicks on the tab buttons, so
 * onClick keeps mStateCurrentTabIndex and mNextFragment in step with the visible fragment. Server
 * replies arrive through WcsSubscriber callbacks, and EventBus events arrive on the main thread;
 * both update freeTag, allowGpsTrack and the tip icons. The location loop runs getGps, then task,
 * checkGpsTask and initGps, whose success posts task again after internalPeriod minutes.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.AdService;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.AvailableService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.UserEvent;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.CtrEvent;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.receiver.eventbus.UpDateMytips;
import com.brarara.wcs.ui.account.FaceVerificationActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.city.CityActivity;
import com.brarara.wcs.ui.city.NationalCityActivity;
import com.brarara.wcs.ui.fragment.HomeFragment;
import com.brarara.wcs.ui.fragment.MineFragment;
import com.brarara.wcs.ui.fragment.MoreFragment;
import com.brarara.wcs.ui.fragment.NewTasksFragment;
import com.brarara.wcs.ui.fragment.TasksFragment;
import com.brarara.wcs.upgrade.UpdateDialog;
import com.brarara.wcs.util.WcsDateFormat;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Handles clicks for the tab buttons and the city button, and takes EasyPermissions callbacks.
 */
@WcsActivityAnnotation
public class MainActivity extends BaseFilterFragmentActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Tab button ids. The index in this array is the tab index used by switchTab, getPosition, the
     * fragment tags and mMenuItemStrings. For example, R.id.mine is index 2, which gives tag
     * "MainActivityFragment_2" and a MineFragment.
     */
    private static final int[] mMenuItemIds = new int[]{R.id.task, R.id.taskSearch, R.id.mine, R.id.more};
    /**
     * Titles parallel to mMenuItemIds. switchTab shows them as the action bar title only for tabs
     * 2 and 3; tabs 0 and 1 show custom views instead.
     */
    private static final int[] mMenuItemStrings = new int[]{R.string.home, R.string.task, R.string.mine, R.string.more};
    /**
     * Starts at -1, meaning no tab shown yet. onClick passes the old value to switchTab so the old
     * button can be deselected, and onSaveInstanceState stores it under "stateCurrentTabIndex".
     */
    private int mStateCurrentTabIndex = -1;
    /**
     * Tags of the fragments already added to the fragment manager. switchTab hides every listed
     * fragment except the one being shown, and the list is saved and restored with the instance
     * state.
     */
    private ArrayList<String> mFragmentTagList;
    /**
     * The fragment of the current tab, not of a pending one. switchTab sets it, and getCurrentTab,
     * getSortType, getTagId and similar methods delegate to it.
     */
    private Fragment mNextFragment;
    private View mCityButton;
    private TextView mBtnCity;
    /**
     * URI fragment from a "home" deep link. It is handed to HomeFragment through setAnchor when
     * that fragment is created or reached.
     */
    private String anchor;
    /**
     * Availability flag from the server's "flag" field: -1 means not fetched yet, 0 off, 1 on.
     * updateFreeFlag uses -1 to decide whether to fetch the flag first.
     */
    public int freeTag = -1;
    /**
     * From the server's "initialSetup" field. A value of 0 sends the user to
     * MessageSettingActivity when availability is switched on, instead of opening the popup.
     */
    public int initialSetup = 0;
    /**
     * From the server, or from the "isGpsOn" preference in the UpDate handler. Only the value 1
     * lets getGps and checkGpsTask run the location loop.
     */
    public int allowGpsTrack = 0;
    /**
     * Root view inflated by hand in the China edition only, so the popup can be anchored to it
     * with showAtLocation.
     */
    private View parentView;
    public LocationManager locationManager;
    /**
     * Minutes between location uploads, as returned by updateLocV2_4. It is multiplied by
     * delayTime to get the delay in milliseconds.
     */
    private int internalPeriod;
    @BindView(R.id.settings_tip)
    public ImageView settingsTip;
    @BindView(R.id.mine_tip)
    public ImageView mineTip;
    @BindView(R.id.mine_lock)
    public ImageView imgVLock;
    private View editView;
    /**
     * Main-thread handler that schedules task. onDestroy removes its pending callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * One minute in milliseconds. internalPeriod 5 gives 5 × 60000 = 300000 ms. Because delayTime
     * is a long, the product is computed as a long and cannot overflow an int.
     */
    private final long delayTime = 60 * 1000;
    /**
     * Availability toggle found in the China layout only. Its selected state mirrors freeTag == 1.
     */
    public TextView taskFree;


    /**
     * Positive button of the push-permission dialog: opens this app's detail settings page, then
     * closes the dialog.
     */
    private void openAppDetailSettings(DialogInterface dialog, int which) {
        MoreFragment.getAppDetailSettingIntent(MainActivity.this);
        dialog.dismiss();
    }

    /**
     * Created by initPopup, which runs only in the China edition. Every caller of pop runs from
     * the availability toggle or from flows that toggle starts.
     */
    private PopupWindow pop = null;

    /**
     * Body of task. It uploads the location only while tracking is allowed, the user is logged in
     * and the device is connected. If any check fails, nothing reposts task, so the loop stops
     * until getGps is called again.
     */
    private void checkGpsTask() {
        if (allowGpsTrack == 1 && UserService.getInstance().isLogin() && Connectivity.isConnected(MainActivity.this)) {
            initGps();
        }
    }

    /**
     * Passes a chain of checks before changing availability: logged in, GPS provider enabled, push
     * notifications on. Then it either opens the popup menu, when the user is already available,
     * or switches availability on through updateFreeFlag.
     */
    private void onTaskFreeClick(View v) {
        if (UserService.getInstance().isLogin()) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showSettingDialog();
            } else {
                // The default is true, so the push dialog only appears after "isPushOn" has been
                // stored as false, which the device-ID reply in onCreateHandledException does.
                boolean isPushOn = SpUtils.decodeBoolean("isPushOn", true);
                if (!isPushOn) {
                    showPushDialog();
                    return;
                } else {
                    if (freeTag == 1) {
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    } else {
                        updateFreeFlag();
                    }
                }

            }
        } else {
            // A user who is not logged in goes to the login screen instead.
            ActivityUtility.switchTo(MainActivity.this, LoginActivity.class);
        }
    }

    /**
     * Opens the More tab by simulating a tab click, which is where the push setting can be
     * changed.
     */
    private void onPushSettingClick(DialogInterface dialog, int which) {
        switchToMoreFragment();
        dialog.dismiss();
    }

    /**
     * Request code 0 has no case in onActivityResult, so returning from the location settings only
     * ends in its default branch.
     */
    private void onLocationSettingClick(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }

    /**
     * Reads the launching intent's URI. When its "channel" query parameter equals one specific
     * value and no one is logged in, it first creates a third-party account from the URI's query;
     * every other case goes straight to handleJump. An intent without data does nothing.
     */
    private void check3rdAccount() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String value = data.getQueryParameter("channel");
        // isNotEmpty rules out null before equals is called.
        if (StringUtils.isNotEmpty(value) && value.equals("ishanggang")) {
            if (UserService.getInstance().isLogin()) {
                this.handleJump();
            } else {
                String url = data.toString();
                // Every query parameter of the URI, plus type = 1, becomes the body of the
                // account-creation request.
                Map<String, Object> query = getQueryMap(url);
                query.put("type", 1);
                UserService.getInstance().create3rdCustomerV2(query).subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObj) {
                        this.handleThirdPartyUser(jsonObj);
                    }

                    // Copies the returned customer fields into a UserV2 and saves it. In the China
                    // edition it posts UpDate("1") so the availability state is refreshed, then
                    // continues with handleJump, just as the logged-in path does.
                    private void handleThirdPartyUser(JsonObject jsonObj) {
                        //将第三方系统用户信息保存到本地
                        long customerId = JsonUtil.jsonElementToLong(jsonObj.get("customerId"));
                        String customerName = JsonUtil.jsonElementToString(jsonObj.get("customerName"));
                        String customerImage = JsonUtil.jsonElementToString(jsonObj.get("customerImage"));
                        String token = JsonUtil.jsonElementToString(jsonObj.get("token"));
                        String cellphone = JsonUtil.jsonElementToString(jsonObj.get("cellphone"));
                        int countryCode = JsonUtil.jsonElementToInteger(jsonObj.get("countryCode"));
                        UserV2 user = new UserV2();
                        user.setUserId(customerId);
                        user.setUserName(customerName);
                        user.setUserImagePath(customerImage);
                        user.setUserNumberPhone(cellphone);
                        user.setCountryCode(countryCode);
                        user.setToken(token);
                        UserService.getInstance().saveUser(user);
                        if (SystemService.getInstance().isChinaEdition()) {
                            EventBus.getDefault().post(new UpDate("1"));
                        }
                        MainActivity.this.handleJump();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
            }
        } else {
            this.handleJump();
        }
    }

    /**
     * The no-network view belongs to the home tab only: tab 0 shows or hides it by connectivity,
     * and every other tab hides it.
     */
    private void checkNetwork() {
        if (mStateCurrentTabIndex == 0) {
            if (!LabaNetWorkUtil.isNetworkAvailable(MainActivity.this)) {
                showNoNetView();
            } else {
                hideNoNetView();

            }
        } else {
            hideNoNetView();

        }
    }

    /**
     * Sends flag = 0 to switch availability off. On success it sets freeTag to 0 and posts
     * UpDate("0"), which makes onEventMainThread deselect taskFree.
     */
    private void closeFree() {
        Map<String, Object> params = new HashMap<>();
        params.put("flag", 0);
        AvailableService.getInstance().updateAvailableFlagV2_4(params).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObj) {
                freeTag = 0;
                EventBus.getDefault().post(new UpDate("0"));
            }
        });
    }

    /**
     * Cambodia edition only: enables and fully initialises the Facebook SDK, then asks for
     * deferred app-link data. The callback hands the result to handleDeepLinkData.
     */
    private void fbDeepLink() {
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        AppLinkData.fetchDeferredAppLinkData(this,
                "YOUR_FACEBOOK_APP_ID",
                appLinkData -> handleDeepLinkData(appLinkData)
        );
    }

    /**
     * Builds a stable tag per tab, so a fragment can be found again after recreation. For example,
     * position 1 gives "MainActivityFragment_1".
     */
    private String getFragmentTag(int position) {
        return "MainActivityFragment_".concat(String.valueOf(position));
    }

    /**
     * Asks for the latest version, passing 2. upgradeFlag 0 shows nothing; 2 shows a forced
     * update; any other nonzero value shows an optional one. For example, upgradeFlag 1 gives
     * UpdateDialog with forceUpdate false.
     */
    private void getLatestVersionV2() {
        System.out.println("getLatestVersionV2");
        AdminService.getInstance().getLatestVersionV2(2).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObj) {
                System.out.println("jsonObj");
                System.out.println(jsonObj);
                int upgradeFlag = JsonUtil.jsonElementToInteger(jsonObj.get("upgradeFlag"));
                String downLoadUrl = JsonUtil.jsonElementToString(jsonObj.get("downLoadUrl"));
                String desc = JsonUtil.jsonElementToString(jsonObj.get("upgradeDesc"));
                boolean forceUpdate = upgradeFlag == 2;
                System.out.println(downLoadUrl);
                if (upgradeFlag != 0) {
                    UpdateDialog.show(MainActivity.this, desc, downLoadUrl, forceUpdate);
                }
            }

        });
    }

    /**
     * Shown at start-up in the China edition when the device is offline and offline files exist.
     * It offers to open LocalWorkingActivity.
     */
    private void getLocalWorkingTask() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirmation));
        builder.setMessage(getResources().getString(R.string.msg_local_task));
        builder.setNegativeButton(getResources().getString(R.string.menu_cancle),
                (dialog, whichButton) -> {
                    try {
                        // Before dismissing, sets the private mShowing field of the dialog's
                        // superclass to true by reflection. A reflection failure is only printed,
                        // and dismiss still runs.
                        Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                });
        builder.setPositiveButton(getResources().getString(R.string.ok),
                (dialog, whichButton) -> onLocalWorkingConfirmed(dialog, whichButton));
        builder.create().show();
    }

    /**
     * Linear search from a view id to its tab index. Returns -1 for ids that are not tab buttons,
     * such as the city button.
     */
    private int getPosition(int id) {
        for (int i = 0; i < mMenuItemIds.length; i++) {
            if (id == mMenuItemIds[i]) {
                return i;
            }
        }
        return -1;
    }

    private Map<String, Object> getQueryMap(String url) {
        String[] urls = url.split("\\?");
        Log.e("getQueryMap", url);
        Map<String, Object> map = new HashMap<>();
        if (urls == null || urls.length == 0) {
            return map;
        }
        String params = urls[1];
        String[] paramsArr = params.split("&");
        for (String param : paramsArr) {
            String key = param.split("=")[0];
            String val = param.split("=", 2).length > 1 ? param.split("=", 2)[1] : "";
            Log.e("getQueryMap", key + "," + val);
            map.put(key, val);
        }
        Log.e("getQueryMap", map.toString());
        return map;

    }

    /**
     * Routes the current intent's URI by host. Hosts other than the five tab hosts pass the whole
     * intent to ActivityUtility.switchTo; "tasks", "mine" and "more" click their tab; "home" also
     * carries the URI fragment as a scroll anchor; "main" does nothing more. A missing URI or host
     * returns at once.
     */
    private void handleJump() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        if (host == null) {
            return;
        }
        boolean flag = "main".equals(host) || "home".equals(host) || "tasks".equals(host)
                || "mine".equals(host) || "more".equals(host);
        if (!flag) {
            ActivityUtility.switchTo(this, getIntent());
            return;
        }
        if ("home".equals(host)) {
            anchor = uri.getFragment();
            // When home is already the current tab, the anchor is applied and scrolled to at once.
            if (mNextFragment instanceof HomeFragment) {
                ((HomeFragment) mNextFragment).setAnchor(anchor);
                ((HomeFragment) mNextFragment).scrollToAnchor();
            } else {
                // performClick runs onClick, which runs switchTab and updates mNextFragment
                // synchronously, so the instanceof check that follows sees the home fragment. The
                // later setAnchor covers a home fragment that already existed but was hidden.
                findViewById(MainActivity.mMenuItemIds[0]).performClick();
                if (mNextFragment instanceof HomeFragment) {
                    ((HomeFragment) mNextFragment).setAnchor(anchor);
                }
            }
        } else if ("tasks".equals(host)) {
            findViewById(mMenuItemIds[1]).performClick();
        } else if ("mine".equals(host)) {
            findViewById(mMenuItemIds[2]).performClick();
        } else if ("more".equals(host)) {
            findViewById(mMenuItemIds[3]).performClick();
        }
    }

    /**
     * Besides the version check and the splash-ad request, builds the action bar's custom views
     * (the search box and the city button), works out the starting tab from the deep-link host,
     * and then builds the tab menu. The custom views must exist before initTabMenu, because
     * switchTab puts them in the action bar.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void initAd(Bundle savedInstanceState) {
        getLatestVersionV2();
        AdService.getInstance().getScreenAd2_2();
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        final EditText edtTxtSearch = (EditText) getView(editView, R.id.edtTxt_search);
        // The search box only looks like an input field: the cursor is hidden, and onSearchTouch
        // turns any touch into opening the search screen.
        edtTxtSearch.setCursorVisible(false);
        edtTxtSearch.setHint(R.string.search_hint);
        edtTxtSearch.setOnTouchListener((v, event) -> onSearchTouch(v, event));
        mCityButton = getLayoutInflater().inflate(R.layout.actionbar_city_button, null);
        mBtnCity = (TextView) getView(mCityButton, R.id.city_button);
        mCityButton.setOnClickListener(this);
        // Must come after mBtnCity is found, because setCity writes the city name into it.
        setCity();
        int selectTabIndex = 0;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null && uri.getHost() != null) {
            String host = uri.getHost();
            // true for hosts that are not one of the main tabs
            boolean match = false;
            // Maps the host to a tab: "main" and "home" give 0, "tasks" 1, "mine" 2, "more" 3. Any
            // other host gives tab 0 and sends the intent through check3rdAccount.
            switch (host) {
                case "main":
                    break;
                case "home":
                    anchor = uri.getFragment();
                    break;
                case "tasks":
                    selectTabIndex = 1;
                    break;
                case "mine":
                    selectTabIndex = 2;
                    break;
                case "more":
                    selectTabIndex = 3;
                    break;
                default: {
                    selectTabIndex = 0;
                    match = true;
                }
            }
            if (match) {
                check3rdAccount();
            }
        }
        initTabMenu(savedInstanceState, selectTabIndex);
    }

    /**
     * Uploads the location. On success it reads internalPeriod and posts task again after
     * internalPeriod minutes; for example, 3 gives 180000 ms, and 0 reposts with no delay. A
     * failed call does not reschedule, which ends the loop.
     */
    private void initGps() {
        AvailableService.getInstance().updateLocV2_4().subscribe(new WcsSubscriber(MainActivity.this) {
            @Override
            public void success(JsonObject jsonObj) {
                internalPeriod = JsonUtil.jsonElementToInteger(jsonObj.get("internalPeriod"));
                handler.postDelayed(task, internalPeriod * delayTime);

            }

        });
    }

    /**
     * The single Runnable of the location loop. getGps and onDestroy remove callbacks by this same
     * instance, so it must not be recreated.
     */
    private final Runnable task = () -> checkGpsTask();

    /**
     * Asks for one assigned task (page 1, count 1, searchType 1) only to read totalNum. Any
     * nonzero total shows the mine-tab tip dot.
     */
    private void initStatus() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("count", 1);
        params.put("searchType", 1);
        TaskService.getInstance().getMyAssignTasksV2_2(params).subscribe(new WcsSubscriber(MainActivity.this) {
            @Override
            public void success(JsonObject jsonObj) {
                int totalNum = JsonUtil.jsonElementToInteger(jsonObj.get("totalNum"));
                if (totalNum != 0) {
                    mineTip.setVisibility(View.VISIBLE);
                } else {
                    mineTip.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Registers this activity as the click listener of every tab button. On a fresh start it shows
     * selectTabIndex. On recreation it restores the saved index and tag list, then reshows that
     * tab so the fragments already added are reused.
     */
    private void initTabMenu(Bundle savedInstanceState, int selectTabIndex) {
        mFragmentTagList = new ArrayList<String>();
        for (int id : mMenuItemIds) {
            findViewById(id).setOnClickListener(this);
        }
        if (savedInstanceState == null) {
            switchTab(selectTabIndex);
            // Set after switchTab, because switchTab(next) passes -1 as the previous index and so
            // does not deselect any button.
            mStateCurrentTabIndex = selectTabIndex;
        } else {
            mStateCurrentTabIndex = savedInstanceState.getInt("stateCurrentTabIndex", -1);
            mFragmentTagList = savedInstanceState.getStringArrayList("fragmentTagList");
            switchTab(mStateCurrentTabIndex);
        }
    }

    /**
     * Offers to open the app's notification settings. Cancel stores today's date as "pushDate" in
     * yyyy-MM-dd form before closing the dialog.
     */
    private void isShowPushDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.push_msg);
        builder.setPositiveButton(R.string.setting, (dialog, whichButton) -> openAppDetailSettings(dialog, whichButton));
        builder.setNegativeButton(getResources().getString(R.string.menu_cancle),
                (dialog, whichButton) -> {
                    SpUtils.encode("pushDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    dialog.cancel();
                });
        builder.show();
    }

    /**
     * Null checks at both levels. A target URI is wrapped in a new intent and routed the way an
     * unknown deep-link host is.
     */
    private void handleDeepLinkData(AppLinkData appLinkData) {
        if (null != appLinkData) {
            Uri targetUri = appLinkData.getTargetUri();
            if (null != targetUri) {
                Intent cIntent = new Intent();
                cIntent.setData(targetUri);
                ActivityUtility.switchTo(MainActivity.this, cIntent);
            }
        }
    }

    /**
     * Writes false into the dialog's mShowing field by reflection, then opens
     * LocalWorkingActivity. A reflection failure is only printed, and navigation still happens.
     */
    private void onLocalWorkingConfirmed(DialogInterface dialog, int whichButton) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityUtility.switchTo(MainActivity.this, LocalWorkingActivity.class);
    }

    /**
     * On finger-up only, and only when a task-list fragment is current, opens SearchActivity with
     * that fragment's tag id and sort type plus globalSearch "all". It returns true for every
     * event, so the EditText never takes focus by touch.
     */
    private boolean onSearchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mNextFragment instanceof NewTasksFragment) {
                final String searchType = "all";
                Params params = new Params();
                long tagId = ((NewTasksFragment) mNextFragment).getTagId();
                int sortType = ((NewTasksFragment) mNextFragment).getSortType();
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("globalSearch", searchType);
                ActivityUtility.switchTo(MainActivity.this, SearchActivity.class, params);
            } else if (mNextFragment instanceof TasksFragment) {
                final String searchType = "all";
                Params params = new Params();
                long tagId = ((TasksFragment) mNextFragment).getTagId();
                int sortType = ((TasksFragment) mNextFragment).getSortType();
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("globalSearch", searchType);
                ActivityUtility.switchTo(MainActivity.this, SearchActivity.class, params);
            }
        }
        return true;
    }

    /**
     * Popup "message" item: opens FreeActivity and closes the popup.
     */
    private void onFreeMessageClick(View v) {
        ActivityUtility.switchTo(MainActivity.this, FreeActivity.class);
        pop.dismiss();
    }

    /**
     * Runs after the city picker returns RESULT_OK for request 1000. It updates the city label
     * and, when home is current, reloads it by pulling down to refresh.
     */
    private void selectCityOK() {
        setCity();
        if (mNextFragment instanceof HomeFragment) {
            ((HomeFragment) mNextFragment).pullDownToRefresh();
        }
    }

    /**
     * Uses the selected city, or LocationService's default city when none is selected. Either way
     * the label shows the display name.
     */
    private void setCity() {
        LocationService locationService = LocationService.getInstance();
        City lastCity = locationService.getSelectedCity();
        if (lastCity == null) {
            lastCity = LocationService.getInstance().getDefaultCity();
            mBtnCity.setText(locationService.getDisplayCityName(lastCity));
        } else {
            mBtnCity.setText(locationService.getDisplayCityName(lastCity));
        }
    }

    /**
     * Only a "setting" button is offered, and it leads to the More tab through onPushSettingClick.
     */
    private void showPushDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.msg_apply_hint);
        builder.setMessage(R.string.msg_push);
        builder.setPositiveButton(R.string.setting,
                (dialog, whichButton) -> onPushSettingClick(dialog, whichButton));
        builder.show();
    }

    /**
     * Tells the user that location is off. "Setting" opens the system location settings, and
     * cancel just closes the dialog.
     */
    private void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_apply_hint);
        builder.setMessage(R.string.msg_locate);
        builder.setPositiveButton(R.string.setting,
                (dialog, whichButton) -> onLocationSettingClick(dialog, whichButton));
        builder.setNegativeButton(R.string.menu_cancle,
                (dialog, whichButton) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Selects the tab without deselecting a previous button, as needed for the first tab shown.
     */
    private void switchTab(int next) {
        switchTab(next, -1);
    }

    /**
     * The popup fills the screen, so tapping its background layout closes it.
     */
    private void onPopupLayoutClick(View v) {
        pop.dismiss();
    }

    private void updateCity() {
        LocationService.getInstance().updateCity();
    }

    /**
     * Switches availability on. When freeTag is still -1, it first fetches the flag and
     * allowGpsTrack, and continues only if the fetched flag is not -1. After flag = 1 succeeds, it
     * posts UpDate("1"). Then, if initialSetup is 0, it opens MessageSettingActivity; otherwise it
     * sets freeTag to 1, opens the popup and selects taskFree.
     */
    private void updateFreeFlag() {
        if (freeTag == -1) {
            AvailableService.getInstance().getAvailableFlagV2_4().subscribe(new WcsSubscriber(MainActivity.this) {
                @Override
                public void success(JsonObject jsonObj) {
                    freeTag = JsonUtil.jsonElementToInteger(jsonObj.get("flag"));
                    allowGpsTrack = JsonUtil.jsonElementToInteger(jsonObj.get("allowGpsTrack"));
                    if (freeTag != -1) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("flag", 1);
                        AvailableService.getInstance().updateAvailableFlagV2_4(params).subscribe(new WcsSubscriber(MainActivity.this) {
                            @Override
                            public void success(JsonObject jsonObj) {
                                EventBus.getDefault().post(new UpDate("1"));
                                if (initialSetup == 0) {
                                    Params params = new Params();
                                    params.put("initialSetup", 0);
                                    params.put("allowGpsTrack", allowGpsTrack);
                                    ActivityUtility.switchTo(MainActivity.this, MessageSettingActivity.class, params);
                                } else {
                                    freeTag = 1;
                                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                                    taskFree.setSelected(true);
                                }
                            }
                        });
                    }
                }


            });
        } else {
            // freeTag is already known here, so the update is sent straight away, with the same
            // success handling as above.
            Map<String, Object> params = new HashMap<>();
            params.put("flag", 1);
            AvailableService.getInstance().updateAvailableFlagV2_4(params).subscribe(new WcsSubscriber(MainActivity.this) {
                @Override
                public void success(JsonObject jsonObj) {
                    EventBus.getDefault().post(new UpDate("1"));
                    if (initialSetup == 0) {
                        Params params = new Params();
                        params.put("initialSetup", 0);
                        params.put("allowGpsTrack", allowGpsTrack);
                        ActivityUtility.switchTo(MainActivity.this, MessageSettingActivity.class, params);
                    } else {
                        freeTag = 1;
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                        taskFree.setSelected(true);
                    }
                }
            });
        }
    }

    /**
     * Popup "close" item: switches availability off and closes the popup.
     */
    private void onPopupCloseFreeClick(View v) {
        closeFree();
        pop.dismiss();
    }

    /**
     * Popup "setting" item: opens MessageSettingActivity with initialSetup 1 and the current
     * allowGpsTrack.
     */
    private void onPopupSettingClick(View v) {
        Params params = new Params();
        params.put("initialSetup", 1);
        params.put("allowGpsTrack", allowGpsTrack);
        ActivityUtility.switchTo(MainActivity.this, MessageSettingActivity.class, params);
        pop.dismiss();
    }

    /**
     * Downloads the offline JSON from WcsUtil.getKayleV2Url(). checkKayleVersion then decides
     * whether the settings tip dot is shown.
     */
    public void checkKayleIsNewVersionValid() {
        MundoService.getInstance().getKayleOfflineJson(WcsUtil.getKayleV2Url()).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObj) {
                if (MundoService.getInstance().checkKayleVersion(WcsUtil.getKayleV2Url(), jsonObj, MainActivity.this)) {
                    settingsTip.setVisibility(View.VISIBLE);
                } else {
                    settingsTip.setVisibility(View.GONE);

                }
            }

        });
    }

    /**
     * Delegates to whichever task-list fragment is current. Any other tab returns -1.
     */
    @Override
    public int getCurrentTab() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getCurrentTab();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getCurrentTab();
        }
        return -1;
    }

    /**
     * Restarts the location loop: removing pending runs first keeps at most one scheduled, and
     * post runs task right away. It does nothing unless allowGpsTrack is 1.
     */
    public void getGps() {
        if (allowGpsTrack == 1) {
            handler.removeCallbacks(task);
            handler.post(task);
        }
    }

    /**
     * Same delegation as getCurrentTab, with -1 when no task list is shown.
     */
    public int getSortType() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getSortType();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getSortType();
        }
        return -1;
    }

    /**
     * Also used by the QR-scan result, so -1 reaches the scan dispatcher when no task list is
     * current.
     */
    public long getTagId() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getTagId();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getTagId();
        }
        return -1;
    }

    /**
     * Falls back to the "all tasks" string when no task list is shown.
     */
    public String getTagTitle() {
        if (mNextFragment instanceof NewTasksFragment) {
            return ((NewTasksFragment) mNextFragment).getTagTitle();
        } else if (mNextFragment instanceof TasksFragment) {
            return ((TasksFragment) mNextFragment).getTagTitle();
        }
        return ResourceReader.readString(this, R.string.all_tasks);
    }

    /**
     * Fetches the flag, initialSetup and allowGpsTrack. taskFree follows a flag of 1 or 0, and
     * other values leave it unchanged. The location loop starts when tracking is allowed.
     */
    public void initFlag() {
        AvailableService.getInstance().getAvailableFlagV2_4().subscribe(new WcsSubscriber(MainActivity.this) {
            @Override
            public void success(JsonObject jsonObj) {
                freeTag = JsonUtil.jsonElementToInteger(jsonObj.get("flag"));
                initialSetup = JsonUtil.jsonElementToInteger(jsonObj.get("initialSetup"));
                allowGpsTrack = JsonUtil.jsonElementToInteger(jsonObj.get("allowGpsTrack"));
                if (freeTag == 1) {
                    taskFree.setSelected(true);
                } else if (freeTag == 0) {
                    taskFree.setSelected(false);
                }
                if (allowGpsTrack == 1) {
                    getGps();
                }
            }


        });
    }

    /**
     * Builds the full-screen, focusable popup from layout_arcmenu. It has four tap targets: the
     * background dismisses, close switches availability off, setting opens the message settings,
     * and message opens FreeActivity.
     */
    public void initPopup() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.layout_arcmenu, null);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        ImageView close = (ImageView) view.findViewById(R.id.arc_close);
        ImageView setting = (ImageView) view.findViewById(R.id.arc_setting);
        ImageView message = (ImageView) view.findViewById(R.id.arc_message);
        parent.setOnClickListener(v -> onPopupLayoutClick(v));
        close.setOnClickListener(v -> onPopupCloseFreeClick(v));
        setting.setOnClickListener(v -> onPopupSettingClick(v));
        message.setOnClickListener(v -> onFreeMessageClick(v));
    }

    /**
     * Consumes every key-up event without passing it to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Handles three request codes: the aggregation label screen (refresh home's top tags when
     * labels changed), 1000 (city picked) and 7 (QR scan result).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AggregationActivity.LABELACTIVITY_REQUESTCODE:
                if (resultCode == AggregationActivity.LABELDATA_CHAGED) {
                    if (mNextFragment instanceof HomeFragment) {
                        ((HomeFragment) mNextFragment).getTopTags();
                    }
                }
                break;
            case 1000:
                if (resultCode == RESULT_OK) {
                    selectCityOK();
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    // The scanned text arrives in the "scanQrCodeResult" extra. An empty keyword
                    // is ignored.
                    String keyword = data.getExtras().getString("scanQrCodeResult");
                    Params params = new Params();
                    params.put("keyword", keyword);
                    params.put("tagId", getTagId());
                    if (StringUtils.isNotEmpty(keyword)) {
                        ActivityUtility.dispatcherAfterScanCode(this, keyword, params);
                    }
                }
            break;
            default:
        }
    }

    /**
     * Leaves through the application's exitApp instead of only finishing this activity.
     */
    @Override
    public void onBackPressed() {
        mWcsApplication.exitApp();
    }

    /**
     * With no network it only shows a toast; the click is still handled. The city button opens the
     * China or the national city picker with request 1000. Tab buttons switch tabs only when the
     * id maps to a tab that is not already current.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!LabaNetWorkUtil.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
        }
        if (id == R.id.city_button) {
            if (SystemService.getInstance().isChinaEdition()) {
                ActivityUtility.switchTo(MainActivity.this, CityActivity.class, 1000);
                overridePendingTransition(R.anim.anim_show_from_top, R.anim.anim_nothing);
            } else {
                ActivityUtility.switchTo(MainActivity.this, NationalCityActivity.class, 1000);
                overridePendingTransition(R.anim.anim_show_from_top, R.anim.anim_nothing);
            }
        } else {
            int idx = getPosition(id);
            if (idx != -1 && idx != mStateCurrentTabIndex && mMenuItemIds.length > idx && id == mMenuItemIds[idx]) {
                int previousTabIndex = mStateCurrentTabIndex;
                switchTab(idx, previousTabIndex);
                // Updated after switchTab, because switchTab needs the old index to deselect the
                // old button.
                mStateCurrentTabIndex = idx;
                checkNetwork();
            }
        }
    }

    /**
     * The layout depends on the edition. The China edition inflates parentView itself for the
     * popup anchor, and creates the popup before initFlag, whose reply uses taskFree. The steps
     * that follow need the content view in place: ButterKnife binding, tab setup, version and tip
     * checks, EventBus registration and the server calls.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        settingActionBar();
        if (SystemService.getInstance().isChinaEdition()) {
            parentView = getLayoutInflater().inflate(R.layout.activity_main, null);
            setContentView(parentView);
            taskFree = (TextView) findViewById(R.id.taskFree);
            initPopup();
            if (UserService.getInstance().isLogin()) {
                initFlag();
                // Offline start with offline files present offers the local working screen.
                if (!Connectivity.isConnected(MainActivity.this) &&
                        FileService.getInstance().isOfflineExist()) {
                    getLocalWorkingTask();
                }
            } else {
                taskFree.setSelected(false);
            }
            taskFree.setOnClickListener(v -> onTaskFreeClick(v));
            boolean isShow = WcsDateFormat.isShouldShowPush(this);
            if (isShow) {
                isShowPushDialog();
            }
            updateCity();
        } else if (SystemService.getInstance().isCambodiaEdition()) {
            fbDeepLink();
            // Only SERVICE_VERSION_UPDATE_REQUIRED produces a toast; every other non-success
            // status passes without a message.
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (status != ConnectionResult.SUCCESS) {
                if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    Toast.makeText(this, "Please update your google play service",
                            Toast.LENGTH_SHORT).show();
                }
            }
            setContentView(R.layout.activity_main_km);
        } else {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (status != ConnectionResult.SUCCESS) {
                if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    Toast.makeText(this, "Please update your google play service",
                            Toast.LENGTH_SHORT).show();
                }
            }
            setContentView(R.layout.activity_main_en);
        }
        // Binding must follow setContentView in every branch, so that settingsTip, mineTip and
        // imgVLock resolve against the chosen layout.
        ButterKnife.bind(this);
        System.out.println("initAd");
        initAd(savedInstanceState);
        this.checkKayleIsNewVersionValid();
        this.requirePermissions();
        this.initStatus();
        // Assigned here and read by onTaskFreeClick, which can only run after creation.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Lets the onEventMainThread methods receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        MundoService.getInstance().init();
        if (SystemService.getInstance().isChinaEdition()) {
            AdService.getInstance().getThirdPardAd(MainActivity.this);
            // When a push device id exists, the device id is sent to the server, and the reply's
            // devicePushFlag (1 means on) is stored as "isPushOn", which onTaskFreeClick checks.
            if (UserService.getInstance().getJPushDeviceId() > 0) {
                UserService.getInstance().updateDeviceIDV2()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError(e -> {
                        })
                        .subscribe(new WcsSubscriber(this) {
                            @Override
                            public void success(JsonObject jsonObj) {
                                int devicePushFlag = JsonUtil.jsonElementToInteger(jsonObj.get("devicePushFlag"));
                                SpUtils.encode("isPushOn", (devicePushFlag == 1));
                            }

                        });
            }
        } else {
            // Requests the Firebase instance id, with a listener that only checks success, and
            // enables automatic initialisation of Firebase Messaging.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(this, Task::isSuccessful);

            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        }
        // When the server reports status 0 for the system time check, a dialog is shown whose only
        // button exits the app through exitApp(true).
        if (Connectivity.isConnected(this)) {
            AdminService.getInstance().checkSysTime().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(e -> {
                    })
                    .subscribe(new WcsSubscriber(this) {
                        @Override
                        public void success(JsonObject jsonObj) {
                            int status = JsonUtil.jsonElementToInteger(jsonObj.get("status"));
                            if (status == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.msg_apply_hint);
                                builder.setMessage(R.string.confirm_sys_time);
                                builder.setPositiveButton(R.string.confirm,
                                        (dialog, whichButton) -> exitOnConfirm(dialog, whichButton));
                                builder.show();
                            }
                        }

                        private void exitOnConfirm(DialogInterface dialog, int whichButton) {
                            mWcsApplication.exitApp(true);
                        }
                    });
        }

        // Stores the server's privacy-policy release version under "privatePolicyUpdateVersion".
        if (SystemService.getInstance().isChinaEdition() && Connectivity.isConnected(this)) {
            AdminService.getInstance().getPrivacyPolicyVersion()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(e -> {
                    })
                    .subscribe(new WcsSubscriber(this) {
                        @Override
                        public void success(JsonObject jsonObj) {
                            int version = JsonUtil.jsonElementToInteger(jsonObj.get("releaseVersion"));
                            SpUtils.encode("privatePolicyUpdateVersion", version);
                        }
                    });
        }
        Handler mHandler = new Handler();
        // Runs mainActivityInit on the main thread three seconds after creation.
        mHandler.postDelayed(() -> SystemService.getInstance().mainActivityInit(), 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location loop, so no upload is posted after the activity is gone.
        handler.removeCallbacks(task);
        EventBus.getDefault().unregister(this);
    }

    /**
     * getUpdate controls the settings tip dot. In the China edition, isFree "0" switches
     * availability off; any other value, for a logged-in user, marks it on and fetches fresh
     * flags. "2" also reads the "isGpsOn" preference: true sets allowGpsTrack to 1, false sets it
     * to 0 and resets freeTag to -1. It then restarts the loop. initFlag's reply arrives later and
     * may overwrite these values.
     */
    public void onEventMainThread(UpDate date) {
        if (date.getUpdate()) {
            settingsTip.setVisibility(View.VISIBLE);
        } else {
            settingsTip.setVisibility(View.GONE);
        }
        if (SystemService.getInstance().isChinaEdition()) {
            if (date.getIsFree().equals("0")) {
                freeTag = 0;
                taskFree.setSelected(false);
            } else if (UserService.getInstance().isLogin()) {
                initFlag();
                freeTag = 1;
                taskFree.setSelected(true);
            } else {
                taskFree.setSelected(false);
            }
        }
        if (date.getIsFree().equals("2")) {
            boolean isGpsOn = SpUtils.decodeBoolean("isGpsOn", true);
            if (isGpsOn) {
                allowGpsTrack = 1;
            } else {
                allowGpsTrack = 0;
                freeTag = -1;
            }

            getGps();
        }
    }

    /**
     * Only the first press of Back, with repeat count 0, goes to onBackPressed; other keys and
     * repeats get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        onBackPressed();
        return true;
    }

    /**
     * setIntent comes first so that getStringExtra, check3rdAccount and handleJump read the new
     * intent. A "target" extra selects the tab: "tasks" 1, "mine" 2, "more" 3, anything else 0.
     * Without it, the URI goes through the deep-link path.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String navi = this.getStringExtra("target", "");
        if (StringUtils.isNotEmpty(navi)) {
            int position = 0;
            switch (navi) {
                case "tasks":
                    position = 1;
                    break;
                case "mine":
                    position = 2;
                    break;
                case "more":
                    position = 3;
                    break;
            }
            findViewById(MainActivity.mMenuItemIds[position]).performClick();
        } else {
            check3rdAccount();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports only the home item as handled, and takes no action for it.
        return item.getItemId() == android.R.id.home;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        EasyPermissions.somePermissionPermanentlyDenied(this, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted,
        // onPermissionsDenied and methods annotated with its request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stateCurrentTabIndex", mStateCurrentTabIndex);
        outState.putStringArrayList("fragmentTagList", mFragmentTagList);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @AfterPermissionGranted(123)
    private void requirePermissions() {
    }

    /**
     * Shows or hides the lock icon on the mine tab.
     */
    public void setLockIconVisible(boolean isLock) {
        if (isLock) {
            imgVLock.setVisibility(View.VISIBLE);
        } else {
            imgVLock.setVisibility(View.GONE);
        }
    }

    /**
     * Turns off up navigation and the home button, but allows a custom view and the home icon,
     * which switchTab fills per tab.
     */
    @Override
    public void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Goes through a simulated click so that onClick handles the selection, the current index and
     * the network view.
     */
    public void switchToMoreFragment() {
        findViewById(MainActivity.mMenuItemIds[3]).performClick();
    }

    /**
     * Same simulated-click path, for the tasks tab.
     */
    public void switchToTaskFragment() {
        findViewById(MainActivity.mMenuItemIds[1]).performClick();
    }

    /**
     * Marks the tab button, sets up the action bar for the tab (tab 0 the city button and home
     * icon, tab 1 the search box, tabs 2 and 3 a title), then finds the tab's fragment by tag or
     * creates and adds it. It hides every other recorded fragment, commits, and notifies the
     * fragment. The Cambodia and other-edition branches contain the same steps.
     */
    private void switchTab(int next, int prev) {
        if (next >= 0) {
            if (prev == -1) {
                findViewById(MainActivity.mMenuItemIds[next]).setSelected(true);
            } else {
                findViewById(MainActivity.mMenuItemIds[prev]).setSelected(false);
                findViewById(MainActivity.mMenuItemIds[next]).setSelected(true);
            }
        }
        mNextFragment = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String tag = getFragmentTag(next);
        // Finding the fragment by tag reuses one that was added earlier or restored after
        // recreation, instead of adding a duplicate.
        mNextFragment = getSupportFragmentManager().findFragmentByTag(tag);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);//actionBar中不展示
            if (SystemService.getInstance().isCambodiaEdition()) {
                switch (next) {
                    case 0: {
                        actionBar.setDisplayShowHomeEnabled(true);
                        actionBar.setCustomView(mCityButton,
                                new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL | Gravity.START));
                        actionBar.setDisplayShowTitleEnabled(false);
                        // This check runs inside the Cambodia branch, so it always picks
                        // home_icon_en here.
                        if (SystemService.getInstance().isChinaEdition()) {
                            actionBar.setIcon(R.drawable.home_icon);
                        } else {
                            actionBar.setIcon(R.drawable.home_icon_en);
                        }

                    }
                    break;
                    case 1: {
                        actionBar.setHomeButtonEnabled(false);
                        actionBar.setDisplayShowCustomEnabled(true);
                        actionBar.setDisplayShowHomeEnabled(false);
                        actionBar.setDisplayShowTitleEnabled(false);
                        actionBar.setCustomView(editView,
                                new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        Gravity.CENTER_VERTICAL | Gravity.START));
                    }
                    break;
                    default: {
                        actionBar.setDisplayShowHomeEnabled(false);
                        actionBar.setDisplayHomeAsUpEnabled(false);
                        actionBar.setCustomView(null);
                        actionBar.setDisplayShowTitleEnabled(true);
                        actionBar.setTitle(mMenuItemStrings[next]);
                    }
                }
            } else {
                switch (next) {
                    case 0: {
                        actionBar.setDisplayShowHomeEnabled(true);
                        actionBar.setCustomView(mCityButton,
                                new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL | Gravity.START));
                        actionBar.setDisplayShowTitleEnabled(false);
                        if (SystemService.getInstance().isChinaEdition()) {
                            actionBar.setIcon(R.drawable.home_icon);
                        } else {
                            actionBar.setIcon(R.drawable.home_icon_en);
                        }

                    }
                    break;
                    case 1: {
                        actionBar.setHomeButtonEnabled(false);
                        actionBar.setDisplayShowCustomEnabled(true);
                        actionBar.setDisplayShowHomeEnabled(false);
                        actionBar.setDisplayShowTitleEnabled(false);
                        actionBar.setCustomView(editView,
                                new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        Gravity.CENTER_VERTICAL | Gravity.START));
                    }
                    break;
                    default: {
                        actionBar.setDisplayShowHomeEnabled(false);
                        actionBar.setDisplayHomeAsUpEnabled(false);
                        actionBar.setCustomView(null);
                        actionBar.setDisplayShowTitleEnabled(true);
                        actionBar.setTitle(mMenuItemStrings[next]);
                    }
                }

            }

        }
        if (mNextFragment == null) {
            switch (next) {
                case 0: {
                    // A new home fragment gets the pending deep-link anchor before it is added.
                    mNextFragment = new HomeFragment();
                    ((HomeFragment) mNextFragment).setAnchor(anchor);
                }
                break;
                case 1: {
                    // The China edition uses NewTasksFragment, and the other editions use
                    // TasksFragment. onSearchTouch and the getters handle both types.
                    if (SystemService.getInstance().isChinaEdition()) {
                        mNextFragment = new NewTasksFragment();
                    } else {
                        mNextFragment = new TasksFragment();
                    }
                }
                break;
                case 2: {
                    mNextFragment = new MineFragment();
                }
                break;
                case 3: {
                    mNextFragment = new MoreFragment();
                }
                break;
                default:
            }
            if (mNextFragment != null) {
                transaction.add(R.id.main, mNextFragment, tag);
                mFragmentTagList.add(mNextFragment.getTag());
            }
        } else {
            transaction.show(mNextFragment);
        }
        // Hides every other recorded fragment, so only the chosen tab is visible in R.id.main.
        for (String fragmentTag : mFragmentTagList) {
            if (mNextFragment != null && !fragmentTag.equals(mNextFragment.getTag())) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
        // commitAllowingStateLoss does not throw when the switch happens after the state was
        // saved, for example from an async callback. The transaction runs later on the main
        // thread, not at once.
        transaction.commitAllowingStateLoss();
        // Runs right after scheduling, to refresh home messages or a task list's display mode.
        if (mNextFragment instanceof HomeFragment) {
            ((HomeFragment) mNextFragment).getNewMessage();
        } else if (mNextFragment instanceof NewTasksFragment) {
            ((NewTasksFragment) mNextFragment).setDisplayMode();
        } else if (mNextFragment instanceof TasksFragment) {
            ((TasksFragment) mNextFragment).setDisplayMode();
        }
    }

    /**
     * A true update hides the mine-tab tip dot, and false shows it.
     */
    public void onEventMainThread(UpDateMytips upDateMytips) {
        if (upDateMytips.getUpdate()) {
            mineTip.setVisibility(View.GONE);
        } else {
            mineTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a logged-in agent who has no face photo, whose agent phone flag is 0, or whose password
     * change flag is 0, opens FaceVerificationActivity with all three flags.
     */
    public void onEventMainThread(UserEvent userEvent) {
        if (UserService.getInstance().isLogin()) {
            if (userEvent.isAgent()) {
                if (!userEvent.isFacePhotoFlag() || userEvent.getAgentPhoneFlag() == 0 || userEvent.getPasswordChangeFlag() == 0) {
                    Params params = new Params();
                    params.put("agentPhoneFlag", userEvent.getAgentPhoneFlag());
                    params.put("facePhotoFlag", userEvent.isFacePhotoFlag());
                    params.put("passwordChangeFlag", userEvent.getPasswordChangeFlag());
                    ActivityUtility.switchTo(MainActivity.this, FaceVerificationActivity.class, params);
                }
            }
        }
    }

    /**
     * A CtrEvent with a URL is parsed into an intent and routed through ActivityUtility.switchTo.
     * A null URL is ignored.
     */
    public void onEventMainThread(CtrEvent ctrEvent) {
        if (ctrEvent.getUrl() != null) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(ctrEvent.getUrl()));
            ActivityUtility.switchTo(MainActivity.this, intent);
        }
    }
}
