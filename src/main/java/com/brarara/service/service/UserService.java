/*
 * Wraps the backend's customer account endpoints as RxJava Observables and keeps the locally
 * stored user and push-device registration in step. Most methods only choose a relative path and
 * one of the inherited request helpers, then return the Observable without subscribing, which
 * leaves threading and subscription to the caller. Login state comes from UserCenter, and saveUser
 * and removeUser update it and also pass the change to networkService. Device registration stores
 * the server's deviceId in preferences. Later calls read it back through getJPushDeviceId, both to
 * skip re-registering and to tag push-related requests.
 */
package com.brarara.service.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.utils.NotificationsUtils;
import com.brarara.service.utils.SpUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserService extends BaseService {

    public static synchronized UserService getInstance() {
        return UserService.UserServiceHolder.INSTANCE;
    }

    //单例对象延迟加载，只有当第一次调用该类的时候才会初始化一次。（线程安全）
    public static final class UserServiceHolder {
        public static final UserService INSTANCE = new UserService();

        private UserServiceHolder() {

        }
    }

    //检查推荐码
    public Observable<Response> checkRecommendCodeV2(String cellPhone) {
        Map<String, Object> params = new HashMap<>();
        // The value passed in is sent as the recommendCode parameter.
        params.put("recommendCode", cellPhone);
        return requestWithParams("2/customers/checkRecommendCode", params);
    }

    //检查手机号
    public Observable<Response> checkCellphone(Map<String, Object> params) {
        return requestEncrypted("2/customers/checkCellphone", params);
    }

    //获取图形验证码
    public Observable<byte[]> getPictureVerifyCode(Map<String, Object> params) {
        // Yields the raw response bytes through requestBytes rather than a parsed Response.
        return requestBytes("2/customers/getPictureVerifyCode", params);
    }

    //检查图形验证码
    public Observable<Response> checkPicVerifyCode(Map<String, Object> params) {
        return requestWithParams("2/customers/checkPicVerifyCode", params);
    }

    //注销
    public Observable<Response> logoutV2(Map<String, Object> params) {
        return requestWithParams("2/customers/logout", params);
    }

    //登录
    public Observable<Response> loginV2(Map<String, Object> params) {
        return requestEncrypted("2/customers/login", params);
    }

    //快捷登录
    public Observable<Response> quickLogin(Map<String, Object> params) {
        return requestEncrypted("2/customers/quickLogin", params);
    }

    //获取用户我的资料
    public Observable<Response> getMyProfilesV2_2() {
        // Sends no parameters (null), as the other no-argument getters below also do.
        return requestWithParams("2.2/customers/getMyProfiles", null);
    }

    //更新用户我的资料
    public Observable<Response> updateMyProfilesV2_2(Map<String, Object> params) {
        return requestEncoded("2.2/customers/updateMyProfiles", params);
    }

    //获取用户属性
    public Observable<Response> getCustomerAttributeV2() {
        return requestWithParams("2/customers/getCustomerAttribute", null);
    }

    //获取个人信息
    public Observable<Response> getCustomerPersonalInfoV2() {
        return requestWithParams("2/customers/getCustomerPersonalInfo", null);
    }

    //获取调查信息
    public Observable<Response> getCustomerSurveyInfoV2() {
        return requestWithParams("2/customers/getCustomerSurveyInfo", null);
    }

    //重置密码
    public Observable<Response> resetPasswordV2(Map<String, Object> params) {
        return requestEncrypted("2/customers/resetPassword", params);
    }

    //检查验证码
    public Observable<Response> checkCodeV2(Map<String, Object> params) {
        return requestEncrypted("2/customers/checkCode", params);
    }

    //注册
    public Observable<Response> registerV2(Map<String, Object> params) {
        return requestEncrypted("2/customers/register", params);
    }

    //快捷注册
    public Observable<Response> quickRegister(Map<String, Object> params) {

        return requestEncrypted("2/customers/quickRegister", params);
    }

    //设置Token
    public void updateTencentToken() {
        // Sends the stored push token with the stored deviceId; before any registration has
        // succeeded the deviceId is 0, the default in getJPushDeviceId.
        Map<String, Object> params = new HashMap<>();
        params.put("token", getTecentToken());
        params.put("deviceId", getJPushDeviceId());
        // Subscribed here on the IO scheduler and returns nothing, so the caller has no way to
        // learn whether the update succeeded.
        requestEncoded("2/customers/updateTencentToken", params)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> {
                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        int status = JsonUtil.jsonElementToInteger(data.get("status"));

                    }


                });
    }

    public Observable<Response> create3rdCustomerV2(Map<String, Object> params) {
        return requestWithParams("2/customers/create3rdCustomer", params);

    }

    //第三登录
    public Observable<Response> loginForThirdPartyV2(Map<String, Object> params) {
        return requestEncrypted("2/customers/loginForThirdParty", params);
    }

    //第三注册
    public Observable<Response> registerForThirdPartyV2(Map<String, Object> params) {
        return requestEncrypted("2/customers/registerForThirdParty", params);

    }


    //读取本地保存的推送设备ID
    public long getJPushDeviceId() {
        // Stays 0 until a registerDevice reply has stored a nonzero deviceId; registerDeviceV2()
        // treats a value above 0 as already registered.
        return SpUtils.decodeLong("deviceId", 0L);
    }

    public String getTecentToken() {
        return SpUtils.decodeString("tecentToken");

    }

    /**
     * 更新设备ID
     */
    public Observable<Response> updateDeviceIDV2() {
        // With no stored user this returns an Observable that never emits, errors or completes, so
        // no request is sent and subscribers get no callback. updateLanguage and updateCityIdV2
        // use the same guard.
        if (!getInstance().isLogin()) {
            return Observable.create(e -> {
            });
        }
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", getJPushDeviceId());

        return requestEncoded("2/customers/updateDeviceId", params);
    }

    //更新设备推送开关
    public Observable<Response> updateDevicePushFlagV2(Map<String, Object> params) {
        // Adds deviceId to the caller's own map, so that map must be mutable, and the caller sees
        // the extra entry afterwards.
        params.put("deviceId", getJPushDeviceId());
        return requestEncoded("2/customers/updateDevicePushFlag", params);
    }

    //获取推送开关
    public Observable<Response> getPushFlag() {
        return requestWithParams("2/customers/getPushFlag", null);
    }

    //检查密码
    public Observable<Response> checkPassword(Map<String, Object> params) {
        return requestWithParams("2/customers/checkPassword", params);
    }

    //修改手机号
    public Observable<Response> updateCellphoneV2(Map<String, Object> params) {
        return requestEncoded("2/customers/updateCellphone", params);

    }

    //获取我的收藏的项目
    public Observable<Response> getFavoriteProjectsV2(Map<String, Object> params) {
        return requestWithParams("2/customers/getFavoriteProjects", params);

    }

    //获取我的收藏的任务
    public Observable<Response> getFavoriteTasksV2(Map<String, Object> params) {
        return requestWithParams("2/customers/getFavoriteTasks", params);
    }

    //删除收藏
    public Observable<Response> delFavoritesV2(Map<String, Object> params) {
        return requestEncoded("2/customers/delFavorites", params);
    }

    //获取优惠券
    public Observable<Response> getCouponsV2(Map<String, Object> params) {
        return requestWithParams("2.2/customers/getCoupons", params);
    }

    //获取系统标签
    public Observable<Response> getSystemTagsV2_2(Map<String, Object> params) {
        return requestCached("2.2/customers/getSystemTags", params, true);
    }

    //获取系统标签2
    public Observable<Response> getSystemTags2(String tagIds, int page) {
        Map<String, Object> params = new HashMap<>();
        // The city comes from LocationService's current selection; the page size is fixed at 60
        // and page is passed through as given.
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("tagIds", tagIds);
        params.put("page", page);
        params.put("count", 60);
        return requestCached("2/customers/getSystemTags2", params, true);
    }

    //更新用户名
    public Observable<Response> updateCustomerNameV2(String customerName) {
        Map<String, Object> params = new HashMap<>();
        params.put("customerName", customerName);
        return requestEncoded("2/customers/updateCustomerName", params);
    }

    //更新图片
    public Observable<Response> updatePhotoV2(Map<String, Object> params) {
        return requestEncoded("2/customers/updatePhoto", params);
    }

    //更新图片
    public Observable<Response> updatePhoto2_V2(Map<String, Object> params) {
        return requestEncoded("2/customers/updatePhoto2", params);
    }

    //获取绑定银行信息
    public Observable<Response> getPaymentInfoV2() {
        return requestWithParams("2/customers/getPaymentInfo", null);
    }

    //获取绑定银行信息2
    public Observable<Response> getBindBankInfoV2() {
        return requestWithParams("2/customers/getPaymentInfo2", null);
    }

    //获取绑定银行信息3
    public Observable<Response> getBindBankInfoV3() {
        return requestWithParams("2/customers/getPaymentInfo3", null);
    }

    //更新绑定银行信息
    public Observable<Response> updatePaymentInfoV2EN(Map<String, Object> params) {
        return requestEncoded("2/customers/updatePaymentInfo2", params);
    }

    //更新绑定银行信息
    public Observable<Response> updatePaymentInfoV3EN(Map<String, Object> params) {
        return requestEncoded("2/customers/updatePaymentInfo3", params);
    }

    //更新绑定银行信息
    public Observable<Response> updatePaymentInfoV2(Map<String, Object> params) {
        return requestEncoded("2/customers/updatePaymentInfo", params);
    }

    //上传图片
    public Observable<Response> uploadPhoto2V2(Map<String, Object> params) {
        return requestEncoded("2/customers/uploadPhoto2", params);
    }

    //切换收藏状态
    public Observable<Response> toggleFavoriteV2(Map<String, Object> params) {
        return requestWithParams("2/customers/toggleFavorite", params);
    }

    //注册设备
    public void registerDeviceV2() {
        // A stored deviceId above 0 means this install has already registered, so no request is
        // made; otherwise it registers through the overload below.
        if (getJPushDeviceId() > 0) {//已经注册，直接返回
            return;
        }
        registerDeviceV2(0);
    }

    //注册deviceId
    public void registerDeviceV2(int status) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceType", 2);
        // Sends 1 if notifications are currently enabled for the app, otherwise 0.
        params.put("devicePushFlag", NotificationsUtils.isNotificationEnabled(context) ? 1 : 0);
        // May be an empty string when getAndroidDeviceId does not build an id.
        params.put("deviceToken", getAndroidDeviceId());
        requestEncoded("2/customers/registerDevice", params)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> {
                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        // A zero deviceId leaves both preferences untouched, so the next
                        // registerDeviceV2() call tries again.
                        long deviceId = JsonUtil.jsonElementToLong(data.get("deviceId"));
                        int devicePushFlag = JsonUtil.jsonElementToInteger(data.get("devicePushFlag"));
                        if (deviceId == 0 || deviceId == 0) {
                            return;
                        }
                        // Stores the server's push flag and the id that marks this device as
                        // registered.
                        SpUtils.encode("isPushOn", devicePushFlag == 1);
                        SpUtils.encode("deviceId", deviceId);
                    }
                });

    }

    //注册deviceId
    public void registerDeviceV2(String token, String registerID, long status) {


        Map<String, Object> params = new HashMap<>();
        params.put("deviceType", 2);
        // Uses the caller's token in place of getAndroidDeviceId, so the privacy-policy check in
        // that method does not apply here.
        params.put("deviceToken", token);
        params.put("devicePushFlag", NotificationsUtils.isNotificationEnabled(context) ? 1 : 0);
        requestEncoded("2/customers/registerDevice", params)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> {
                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        int deviceId = JsonUtil.jsonElementToInteger(data.get("deviceId"));
                        int devicePushFlag = JsonUtil.jsonElementToInteger(data.get("devicePushFlag"));
                        // A zero id leaves both preferences unchanged.
                        if (deviceId == 0) {
                            return;
                        }
                        SpUtils.encode("isPushOn", devicePushFlag == 1);
                        SpUtils.encode("deviceId", deviceId);
                    }
                });

    }

    @SuppressLint("HardwareIds")
    public String getAndroidDeviceId() {
        // Starts empty and is returned unchanged whenever an id is not or cannot be built.
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Android 8及以上：同意隐私政策后由getUUID生成
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above, an id is built only when privatePolicyUpdateVersion is positive
            // and not above privatePolicyVersion. With the defaults 1 and 0 the test fails and an
            // empty string is returned; with both stored as 2 it passes and getUUID supplies the
            // id.
            if (SpUtils.decodeInt("privatePolicyUpdateVersion", 1) <= SpUtils.decodeInt("privatePolicyVersion", 0) && SpUtils.decodeInt("privatePolicyUpdateVersion", 1) > 0) {
                deviceId = getUUID();
            }
            return deviceId;
        } else {//Android 8以前
            String tmDevice, tmSerial, androidId;
            try {
                // String concatenation turns a null from the telephony manager into the text
                // "null", so the hashes below are never taken on null.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
                // ANDROID_ID is included only when privatePolicyUpdateVersion is positive;
                // otherwise an empty string is hashed.
                if (Build.VERSION.SDK_INT >= 3 && SpUtils.decodeInt("privatePolicyUpdateVersion", 1) > 0) {
                    androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    androidId = "";
                }
                // The hash of androidId forms the high 64 bits. The low 64 bits put the device
                // id's hash in the upper half and OR in the SIM serial's hash, each int being
                // sign-extended to long first.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                deviceId = deviceUuid.toString();
                return deviceId;
            } catch (Exception e) {
                // Any exception, such as the SecurityException thrown without phone-state
                // permission, is logged, and the empty id is returned.
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    public static String getUUID() {
        String serial;
        // Builds a 15-character string: "35", then the last digit of the length of each of
        // thirteen Build fields in a fixed order. For example, a BOARD of length 8 adds 8 and a
        // BRAND of length 12 adds 2.
        String shortDeviceId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        try {
            // On API 26 and above getSerial needs a permission and throws without it; older
            // releases read the static SERIAL field instead.
            if (Build.VERSION.SDK_INT >= 26) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            // The build string's hash forms the high 64 bits and the serial's hash the low 64
            // bits, each an int widened to long.
            return new UUID(shortDeviceId.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // If the serial cannot be read, the fixed text "serial" is hashed instead, so devices
            // with the same build string then get the same id.
            serial = "serial";
            return new UUID(shortDeviceId.hashCode(), serial.hashCode()).toString();
        }
    }

    //是否登录
    public boolean isLogin() {
        // Any stored user counts as logged in, and the first call may trigger UserCenter's disk
        // load.
        return getUser() != null;
    }

    //用户id
    public long getUserId() {
        UserV2 user = getUser();
        // Returns -1 when no user is stored.
        return user != null ? user.getUserId() : -1;
    }


    //obtain data from local cache
    public UserV2 getUser() {
        return UserCenter.getInstance().getUser();
    }

    //remove local cache
    public boolean removeUser() {
        // networkService and the answer cache are cleared only when UserCenter reports success; on
        // failure this returns false.
        if (UserCenter.getInstance().removeUser()) {
            networkService.setUser(null);
            AnswerService.getInstance().clearUserCache();
            return true;
        }
        return false;
    }

    //缓存用户
    public boolean saveUser(UserV2 user) {
        // networkService receives the user only after it has been written to disk, so a failed
        // save changes neither the cache nor networkService.
        if (UserCenter.getInstance().saveUser(user)) {
            networkService.setUser(user);
            return true;
        }
        return false;
    }

    //发送验证码
    public Observable<Response> sendCodeV2(Map<String, Object> params) {
        return requestWithParams("2/customers/sendCode", params);
    }

    //切换語言
    public Observable<Response> updateLanguage(int language) {
        if (!getInstance().isLogin()) {
            return Observable.create(e -> {
            });
        }
        Map<String, Object> params = new HashMap<>();
        params.put("language", language);
        return requestEncoded("2/customers/updateLanguage", params);
    }

    //更新城市
    public Observable<Response> updateCityIdV2(Long cityId, Long gpsCityId, double latitude, double longitude) {
        if (!getInstance().isLogin()) {
            return Observable.create(e -> {
            });
        }
        // Sends the selected cityId and the GPS-derived gpsCityId together with the raw
        // coordinates.
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("gpsCityId", gpsCityId);
        params.put("cityId", cityId);
        return requestEncoded("2/customers/updateCityId", params);
    }

    //更新代理手机号
    public Observable<Response> updateAgentCellphone(Map<String, Object> params) {
        return requestEncoded("2/customers/updateAgentCellphone", params);
    }

    //取消账户
    public Observable<Response> cancelCustomer(Map<String, Object> params) {
        return requestWithParams("2/customers/cancelCustomer", params);
    }

    //绑定用户
    public Observable<Response> bindCustomerV2(Map<String, Object> params) {
        return requestEncoded("2/customers/bindCustomer", params);
    }

    //通過tocken登入
    public Observable<Response> getCustomersByToken(Map<String, Object> params) {
        return requestEncrypted("2/customers/getCustomersByToken", params);
    }
}
