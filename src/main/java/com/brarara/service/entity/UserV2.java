/*
 * Holds a user's account snapshot in the same shape as User, plus a country code, a face photo
 * flag, an agent flag and an agent-bound phone number. It is a separate class, not a subclass of
 * User, so moving data between the two means copying each field. Each setter stores its value with
 * no checks, and no field is kept in step with another.
 */
package com.brarara.service.entity;

public class UserV2 {

    private long userId;

    private String lockReason;

    private String messageLastUpdateTime;

    /**
     * Reward amounts are held as double and points as int. The history balances are separate
     * fields, so updating a current balance leaves its history unchanged.
     */
    private double rewardBalance = 0;

    private int pointBalance = 0;

    private double rewardHistoryBalance = 0;

    private int pointHistoryBalance = 0;

    private String token;

    private String userName;

    private String userImagePath;

    private String userDeviceId;

    private String userNumberPhone;

    /**
     * This is stored as an int, so a leading zero in a code is not kept, and an unset value reads
     * as 0.
     */
    private int countryCode;

    /**
     * This flag is independent of lockReason; setting it to false leaves any earlier reason in
     * place.
     */
    private boolean accountLocked = false;

    private String userAliPayId;

    private String userAliPayName;

    /**
     * Like agent and accountLocked, this defaults to false until it is set.
     */
    private boolean facePhotoFlag;

    private boolean agent;

    /**
     * This is stored separately from the agent flag, so it may hold a value while agent is false.
     */
    private String agentBindCellphone;

    public String getAgentBindCellphone() {
        return agentBindCellphone;
    }

    public int getCountryCode() {
        return countryCode;
    }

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

    public boolean isAgent() {
        return agent;
    }

    public boolean isFacePhotoFlag() {
        return facePhotoFlag;
    }

    public void setAccountLocked(boolean accountLocked) {

        this.accountLocked = accountLocked;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public void setAgentBindCellphone(String agentBindCellphone) {
        this.agentBindCellphone = agentBindCellphone;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setFacePhotoFlag(boolean facePhotoFlag) {
        this.facePhotoFlag = facePhotoFlag;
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
