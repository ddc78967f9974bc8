/*
 * Holds a user's account snapshot: id and name, a session token, device and phone strings, current
 * and historical reward and point balances, lock state with a reason, and payment account fields.
 * Every field is set independently through its setter. Nothing here keeps related fields
 * consistent with one another.
 */
package com.brarara.service.entity;

public class User {

    private String lockReason;

    /**
     * This value is kept as a string and is never parsed here.
     */
    private String messageLastUpdateTime;

    /**
     * Rewards are held as double and points as int. The explicit zero defaults match what Java
     * would assign anyway.
     */
    private double rewardBalance = 0;

    private int pointBalance = 0;

    /**
     * The history balances are separate fields, so changing a current balance does not update its
     * history value.
     */
    private double rewardHistoryBalance = 0;

    private int pointHistoryBalance = 0;

    private String token;

    /**
     * This is a primitive long, so a user that was never loaded reads as id 0.
     */
    private long userId;

    private String userName;

    private String userImagePath;

    private String userDeviceId;

    private String userNumberPhone;

    /**
     * The flag and lockReason are separate, so unlocking does not clear the reason.
     */
    private boolean accountLocked = false;

    private String userAliPayId;

    private String userAliPayName;

    public String getLockReason() {

        return lockReason;
    }

    public String getMessageLastUpdateTime() {

        return messageLastUpdateTime;
    }

    public int getPointBalance() {

        return pointBalance;
    }

    public int getPointHistoryBalance() {

        return pointHistoryBalance;
    }

    public double getRewardBalance() {

        return rewardBalance;
    }

    public double getRewardHistoryBalance() {

        return rewardHistoryBalance;
    }

    public String getToken() {

        return token;
    }

    public String getUserAliPayId() {

        return userAliPayId;
    }

    public String getUserAliPayName() {

        return userAliPayName;
    }

    public String getUserDeviceId() {

        return userDeviceId;
    }

    public long getUserId() {

        return userId;
    }

    public String getUserImagePath() {

        return userImagePath;
    }

    public String getUserName() {

        return userName;
    }

    public String getUserNumberPhone() {

        return userNumberPhone;
    }

    public boolean isAccountLocked() {

        return accountLocked;
    }

    public void setAccountLocked(boolean accountLocked) {

        this.accountLocked = accountLocked;
    }

    public void setLockReason(String lockReason) {

        this.lockReason = lockReason;
    }

    public void setMessageLastUpdateTime(String messageLastUpdateTime) {

        this.messageLastUpdateTime = messageLastUpdateTime;
    }

    public void setPointBalance(int pointBalance) {

        this.pointBalance = pointBalance;
    }

    public void setPointHistoryBalance(int pointHistoryBalance) {

        this.pointHistoryBalance = pointHistoryBalance;
    }

    public void setRewardBalance(double rewardBalance) {

        this.rewardBalance = rewardBalance;
    }

    public void setRewardHistoryBalance(double rewardHistoryBalance) {

        this.rewardHistoryBalance = rewardHistoryBalance;
    }

    public void setToken(String token) {

        this.token = token;
    }

    public void setUserAliPayId(String userAliPayId) {

        this.userAliPayId = userAliPayId;
    }

    public void setUserAliPayName(String userAliPayName) {

        this.userAliPayName = userAliPayName;
    }

    public void setUserDeviceId(String userDeviceId) {

        this.userDeviceId = userDeviceId;
    }

    public void setUserId(long userId) {

        this.userId = userId;
    }

    public void setUserImagePath(String userImagePath) {

        this.userImagePath = userImagePath;
    }

    public void setUserName(String userName) {

        this.userName = userName;
    }

    public void setUserNumberPhone(String userNumberPhone) {

        this.userNumberPhone = userNumberPhone;
    }
}
