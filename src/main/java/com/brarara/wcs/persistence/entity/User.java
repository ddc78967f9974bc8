/*
 * Holds a user's identity, payment details, device and session token, lock state, and reward and
 * point balances. Each field is set and read only through plain accessors, with no checks or
 * derived values. The getters return exactly what the setters stored.
 */
package com.brarara.wcs.persistence.entity;

public class User {

	private long userId;
	private String userName;
	private String userImagePath;
	private String userAliPayId;
	private String userAliPayName;
	/**
	 * Kept as a String, so no time format is parsed or checked here.
	 */
	private String messageLastUpdateTime;
	private String userNumberPhone;
	private String userDeviceId;
	private String lockReason;
	/**
	 * Stored and returned as-is; this class never reads or checks the token's value.
	 */
	private String token;
	
	/**
	 * Both history balances start at zero, so a new User reads 0 before any setter runs. The
	 * reward amounts are doubles and the points are ints.
	 */
	private double rewardHistoryBalance = 0D;
	private int pointHistoryBalance = 0;
	
	
	/**
	 * The current balances are fields separate from the history balances above. Changing one pair
	 * never updates the other.
	 */
	private double rewardBalance = 0D;
	private int pointBalance = 0;
	
	/**
	 * Starts unlocked. accountLocked and lockReason are independent, so locking a user does not
	 * set a reason and unlocking does not clear one.
	 */
	private boolean accountLocked = false;
	
	public String getLockReason() {
		return lockReason;
	}

	public void setLockReason(String lockReason) {
		this.lockReason = lockReason;
	}

	public boolean isAccountLocked() {
		return accountLocked;
	}

	public void setAccountLocked(boolean isAccountLocked) {
		accountLocked = isAccountLocked;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImagePath() {
		return userImagePath;
	}

	public void setUserImagePath(String userImagePath) {
		this.userImagePath = userImagePath;
	}

	public String getUserAliPayId() {
		return userAliPayId;
	}

	public void setUserAliPayId(String userAliPayId) {
		this.userAliPayId = userAliPayId;
	}

	public String getMessageLastUpdateTime() {
		return messageLastUpdateTime;
	}

	public void setMessageLastUpdateTime(String messageLastUpdateTime) {
		this.messageLastUpdateTime = messageLastUpdateTime;
	}

	public double getRewardHistoryBalance() {
		return rewardHistoryBalance;
	}

	public void setRewardHistoryBalance(double rewardHistoryBalance) {
		this.rewardHistoryBalance = rewardHistoryBalance;
	}

	public int getPointHistoryBalance() {
		return pointHistoryBalance;
	}

	public void setPointHistoryBalance(int pointHistoryBalance) {
		this.pointHistoryBalance = pointHistoryBalance;
	}

	public double getRewardBalance() {
		return rewardBalance;
	}

	public void setRewardBalance(double rewardBalance) {
		this.rewardBalance = rewardBalance;
	}

	public String getUserNumberPhone() {
		return userNumberPhone;
	}

	public void setUserNumberPhone(String userNumberPhone) {
		this.userNumberPhone = userNumberPhone;
	}

	public String getUserAliPayName() {
		return userAliPayName;
	}

	public void setUserAliPayName(String userAliPayName) {
		this.userAliPayName = userAliPayName;
	}

	public void setPointBalance(int pointBalance) {
		this.pointBalance = pointBalance;
	}

	public int getPointBalance() {
		return pointBalance;
	}

	public String getUserDeviceId() {
		return userDeviceId;
	}

	public void setUserDeviceId(String userDeviceId) {
		this.userDeviceId = userDeviceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
