/*
 * Mutable holder for one user's identity, profile image, Alipay account, phone, device id and
 * balances; there is no logic or validation, so every field is exactly what the last setter
 * stored. Reward amounts are doubles and points are ints, each kept as a current and a history
 * value that nothing here keeps consistent.
 */
package com.brarara.wcs.entity;

public class User {
	private long userId;
	private String userName;
	private String userImagePath;
	private String userAliPayId;
	private String userAliPayName;
	/**
	 * Kept as a string; no time format is enforced.
	 */
	private String messageLastUpdateTime;
	private String userNumberPhone;
	/**
	 * Separate from the id LabawcsApp saves in preferences; nothing in this class reads or syncs
	 * that value.
	 */
	private String userDeviceId;
	/**
	 * All four balances start at 0, so a User built without server data reports zero rather than
	 * unset.
	 */
	private double rewardHistoryBalance = 0;
	private int pointHistoryBalance = 0;
	/**
	 * Reward amounts are binary doubles, so decimal sums can drift, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double rewardBalance = 0;
	private int pointBalance = 0;
	
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userImagePath
	 */
	public String getUserImagePath() {
		return userImagePath;
	}

	/**
	 * @param userImagePath
	 *            the userImagePath to set
	 */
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

}
