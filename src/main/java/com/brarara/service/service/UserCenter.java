/*
 * Keeps the signed-in user as one UserV2 object, cached in memory and backed by a Kryo-serialized
 * file in the app's private files directory. getUser loads it lazily, trying three sources in turn
 * and moving the older formats into the current file. saveUser writes the file and then updates
 * the cache, and removeUser deletes the file and clears the cache. All three lock the same
 * singleton instance, so a load cannot interleave with a save or a removal.
 */
package com.brarara.service.service;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.brarara.service.WcsService;
import com.brarara.service.entity.User;
import com.brarara.service.entity.UserV2;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UserCenter {

    private static final String USER_KEY = "user";

    /**
     * Preference key holding a JSON-encoded User, which getUser reads as its last migration source
     * and removes once that user is saved in the current format.
     */
    private static final String CUSTOMER_USER_INFO_KEY = "customerUserInfo";

    /**
     * Resolved once, when the singleton is built, so WcsService must already hold a context before
     * getInstance is first called; both file paths below depend on it.
     */
    public Context context = WcsService.getContext();

    public static synchronized UserCenter getInstance() {
        return UserCenterHolder.INSTANCE;
    }

    /**
     * Copies the legacy User into a fresh UserV2 one field at a time, so a field added to either
     * class is not carried over until it is also copied here.
     */
    private UserV2 toUserV2(User value) {
        UserV2 userV2 = new UserV2();
        userV2.setLockReason(value.getLockReason());
        userV2.setAccountLocked(value.isAccountLocked());
        userV2.setUserId(value.getUserId());
        userV2.setUserName(value.getUserName());
        userV2.setUserImagePath(value.getUserImagePath());
        userV2.setUserAliPayId(value.getUserAliPayId());
        userV2.setMessageLastUpdateTime(value.getMessageLastUpdateTime());
        userV2.setRewardHistoryBalance(value.getRewardHistoryBalance());
        userV2.setPointHistoryBalance(value.getPointHistoryBalance());
        userV2.setRewardBalance(value.getRewardBalance());
        userV2.setUserNumberPhone(value.getUserNumberPhone());
        userV2.setUserAliPayName(value.getUserAliPayName());
        userV2.setPointBalance(value.getPointBalance());
        userV2.setUserDeviceId(value.getUserDeviceId());
        userV2.setToken(value.getToken());
        return userV2;
    }

    public File getLegacyUserFile() {
        return new File(context.getFilesDir(), "user.bin");
    }

    public File getUserFile() {
        return new File(context.getFilesDir(), "user.bin-v2");
    }

    /**
     * Null means either not loaded yet or no user stored, so getUser keeps retrying the disk
     * sources on each call until one of them yields a user.
     */
    private UserV2 user;

    public UserV2 getUser() {
        synchronized (this) {
            if (user == null) {
                try {
                    File createdFile = getUserFile();
                    // The current-format file is tried first, and whatever it deserializes to
                    // becomes the cache directly.
                    if (createdFile.exists()) {
                        Kryo kryo = new Kryo();
                        Input kryoInput = new Input(new FileInputStream(createdFile));
                        user = kryo.readObject(kryoInput, UserV2.class);
                    }
                    // The legacy file is converted and written in the new format, and it is
                    // deleted only if that write succeeds, so a failed save leaves it in place to
                    // be migrated again on a later call.
                    if (user == null) {
                        File file = getLegacyUserFile();
                        if (file.exists()) {
                            Kryo kryo = new Kryo();
                            Input kryoInput = new Input(new FileInputStream(file));
                            User value = kryo.readObject(kryoInput, User.class);
                            kryoInput.close();
                            if (value != null) {
                                user = toUserV2(value);
                                if (saveUser(user)) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    // Last source is the JSON string in preferences; the key is removed only after
                    // the new-format save succeeds.
                    if (user == null) {
                        String decodeString = SpUtils.decodeString(CUSTOMER_USER_INFO_KEY);
                        User value = JsonUtils.getGson().fromJson(decodeString, User.class);
                        if (value != null) {
                            user = toUserV2(value);
                            if (saveUser(user)) {
                                SpUtils.removeKey(CUSTOMER_USER_INFO_KEY);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any read or parse failure is only logged, and the method then returns
                    // whatever user had been set before the failure, possibly null.
                    e.printStackTrace();
                }
            }
            return user;
        }
    }

    /**
     * Clears the in-memory cache as well as deleting the current-format file. It returns false
     * only if an exception is thrown, and in that case it first clears the answer cache.
     */
    public synchronized boolean removeUser() {
        try {
            File file = getUserFile();
            if (file.exists()) {
                file.delete();
            }
            user = null;
            return true;
        } catch (Exception ie) {
            AnswerService.getInstance().clearUserCache();
            return false;
        }
    }

    /**
     * The cache is replaced only after the write and close succeed, so on failure the previous
     * in-memory user stays and false is returned. getUser calls this while holding the same lock,
     * which works because Java monitors are reentrant.
     */
    public synchronized boolean saveUser(UserV2 user) {
        try {
            File file = getUserFile();
            Kryo kryo = new Kryo();
            Output output = new Output(new FileOutputStream(file));
            kryo.writeObject(output, user);
            output.close();
            this.user = user;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //单例对象延迟加载，只有当第一次调用该类的时候才会初始化一次。（线程安全）
    public static final class UserCenterHolder {
        public static final UserCenter INSTANCE = new UserCenter();

        private UserCenterHolder() {

        }
    }
}
