/*
 * Keeps the logged-in user's record, id and token in shared preferences. The id and token are also
 * mirrored into the value store inherited from BaseService, which reads check first. A user id of
 * -1 means nobody is logged in, and isLogin relies on it. The class also wraps four customer
 * endpoints.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.google.gson.Gson;
import com.brarara.wcs.persistence.cache.SharedPrefsUtils;
import com.brarara.wcs.persistence.entity.User;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

public class UserService extends BaseService {

    /**
     * Preference keys; the id and token keys also name entries in the inherited value store.
     */
    private static final String KEY_CUSTOMER_ID = "customerId";
    private static final String KEY_CUSTOMER_NAME = "customerName";
    private static final String KEY_CUSTOMER_TOKEN = "customerToken";
    private static final String KEY_CUSTOMER_USER_INFO = "customerUserInfo";

    private UserService() {

    }

    public static synchronized UserService getInstance() {
        return UserServiceHolder.instance;
    }

    public Observable<Response> toggleFavoriteV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/customers/toggleFavorite", args);
    }

    public Observable<Response> updateCityIdV2(Context context, Long cityId, Long gpsCityId) {
        Map<String, Object> args = new HashMap<>();
        args.put("gpsCityId", gpsCityId);
        args.put("cityId", cityId);
        return getRequest(context, "2/customers/updateCityId", args);

    }

    public Observable<Response> logoutV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/customers/logout", args);
    }

    public Observable<Response> updateDevicePushFlagV2(Context context, Map<String, Object> args) {
        return postRequest(context, "2/customers/updateDevicePushFlag", args);
    }

    /**
     * An empty token, or an id of 0 or -1, in the new user falls back to the one already stored,
     * so an update lacking those fields keeps the session. The full user is written to preferences
     * as JSON, while the id and token are written to both stores.
     */
    public void saveUser(User user) {
        String token = user.getToken();
        if (StringUtils.isEmpty(token)) {
            token = getToken();
        }
        Long userId = user.getUserId();
        if (userId == 0 || userId == -1) {
            userId = getUserId();
        }
        SharedPrefsUtils.setStringPreference(KEY_CUSTOMER_USER_INFO, JsonUtils.toJson(user));
        SharedPrefsUtils.setLongPreference(KEY_CUSTOMER_ID, userId);
        SharedPrefsUtils.setStringPreference(KEY_CUSTOMER_TOKEN, token);
        this.putValue(KEY_CUSTOMER_ID, "" + userId);
        this.putValue(KEY_CUSTOMER_TOKEN, token);
    }

    /**
     * Clears the keys from both stores and also AnswerService's user cache; afterwards getUserId
     * returns -1.
     */
    public void removeUser() {
        SharedPrefsUtils.remove(KEY_CUSTOMER_USER_INFO);
        SharedPrefsUtils.remove(KEY_CUSTOMER_ID);
        SharedPrefsUtils.remove(KEY_CUSTOMER_TOKEN);
        this.removeValue(KEY_CUSTOMER_ID);
        this.removeValue(KEY_CUSTOMER_TOKEN);
        AnswerService.getInstance().clearUserCache();
    }

    /**
     * Parses the stored JSON with the shared Gson from JsonUtils.
     */
    public User getUserInfo() {
        String userJson = SharedPrefsUtils.getStringPreference(KEY_CUSTOMER_USER_INFO);
        Gson gson = JsonUtils.getGson();
        return gson.fromJson(userJson, User.class);
    }

    /**
     * The value store is checked first. If it is empty, the long preference is read, and any value
     * other than -1 is copied into the value store so later calls skip preferences.
     */
    public long getUserId() {
        long userId = -1;
        String userIdStr = getValue(KEY_CUSTOMER_ID);
        if (StringUtils.isNotEmpty(userIdStr)) {
            userId = Long.parseLong(userIdStr);
        } else {
            Long oldUserId = SharedPrefsUtils.getLongPreference(KEY_CUSTOMER_ID, -1L);
            if (oldUserId != -1) {
                putValue(KEY_CUSTOMER_ID, String.valueOf(oldUserId));
                userId = oldUserId;
            }
        }
        return userId;
    }

    /**
     * Falls back to preferences when the value store has no token, and caches whatever is found
     * there in the value store.
     */
    public String getToken() {
        String token = getValue(KEY_CUSTOMER_TOKEN);
        if (StringUtils.isEmpty(token)) {
            token = SharedPrefsUtils.getStringPreference(KEY_CUSTOMER_TOKEN);
            this.putValue(KEY_CUSTOMER_TOKEN, token);
        }
        return token;
    }

    public boolean isLogin() {
        long userId = getUserId();
        return userId != -1;
    }

    private static final class UserServiceHolder {
        public static final UserService instance = new UserService();
    }
}
