/*
 * Reads and writes userInfo rows keyed by userId over the connection open takes from
 * DatabaseManager; every later method uses that field. createUser inserts a row, and each update
 * method changes one group of columns where userId matches. getUserByUserId maps the selected
 * columns back into a User in a fixed index order.
 */
package com.brarara.wcs.sqlite;

import static com.brarara.wcs.sqlite.WcsSQLiteHelper.MESSAGE_LAST_UPDATE_TIME;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.POINT_BALANCE;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.POINT_HISTORY_BALANCE;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.REWARD_BALANCE;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.REWARD_HISTORY_BALANCE;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.USER_ALIPAY_ID;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.USER_ALIPAY_NAME;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.USER_ID;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.USER_IMAGE_PATH;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.USER_INFO_TABLE;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.USER_NAME;
import static com.brarara.wcs.sqlite.WcsSQLiteHelper.USER_PHONE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brarara.wcs.entity.User;

import org.apache.commons.lang3.StringUtils;

public class UserDataSource {

	private SQLiteDatabase database;

	/**
	 * The context is not kept.
	 */
	public UserDataSource(Context context) {

	}

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();

	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * userName must be non-null because the column is NOT NULL; otherwise insert returns -1. The
	 * phone is stored only when non-empty and stays NULL otherwise. userId has no uniqueness rule,
	 * so a repeat call adds another row for the same user.
	 */
	public long createUser(long userId, String userName, String userImagePath,
			String cellphone) {
		ContentValues values = new ContentValues();
		values.put(USER_ID, userId);
		values.put(USER_NAME, userName);
		values.put(USER_IMAGE_PATH, userImagePath);
		if (StringUtils.isNotEmpty(cellphone)) {
			values.put(USER_PHONE, cellphone);

		}
		return database.insert(USER_INFO_TABLE, null, values);
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this userId.
	 */
	public int updateUserImagePath(long userId, String userImagePath) {
		ContentValues values = new ContentValues();
		values.put(USER_IMAGE_PATH, userImagePath);
		String whereClause = "userId=?";
		return database.update(USER_INFO_TABLE, values, whereClause,
				new String[] { "" + userId });
	}

	/**
	 * Writes all four balances in one update. Reward values are doubles and point values ints,
	 * matching the double and integer column types.
	 */
	public int updateUserBalance(long userId, double rewardBalance,
			int pointHistoryBalance, double rewardHistoryBalance,
			int pointBalance) {
		ContentValues values = new ContentValues();
		values.put(REWARD_BALANCE, rewardBalance);
		values.put(POINT_HISTORY_BALANCE, pointHistoryBalance);
		values.put(REWARD_HISTORY_BALANCE, rewardHistoryBalance);
		values.put(POINT_BALANCE, pointBalance);
		String whereClause = "userId=?";
		return database.update(USER_INFO_TABLE, values, whereClause,
				new String[] { "" + userId });
	}

	/**
	 * Changes only the Alipay id; the stored Alipay name is left as it was.
	 */
	public int updateUserAlipay(long userId, String alypayId) {
		ContentValues values = new ContentValues();
		values.put(USER_ALIPAY_ID, alypayId);
		String whereClause = "userId=?";
		return database.update(USER_INFO_TABLE, values, whereClause,
				new String[] { String.valueOf(userId) });
	}

	public int updateUserMessageLastUpdateTime(long userId,
			String messageLastUpdateTime) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_LAST_UPDATE_TIME, messageLastUpdateTime);
		String whereClause = "userId=?";
		return database.update(USER_INFO_TABLE, values, whereClause,
				new String[] { String.valueOf(userId) });
	}

	/**
	 * Writes only the fields that are non-empty, so a null or empty field keeps its stored value
	 * rather than clearing it. A userId of 0 or less skips the update and returns 0. At least one
	 * field must be non-empty, because SQLiteDatabase.update rejects empty values.
	 */
	public int updateUser(User user) {
		int result = 0;
		if (user.getUserId() > 0) {
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(user.getUserName())) {
				values.put(USER_NAME, user.getUserName());
			}
			if (!TextUtils.isEmpty(user.getUserImagePath())) {
				values.put(USER_IMAGE_PATH, user.getUserImagePath());
			}
			if (!TextUtils.isEmpty(user.getUserNumberPhone())) {
				values.put(USER_PHONE, user.getUserNumberPhone());
			}
			if (!TextUtils.isEmpty(user.getUserAliPayId())) {
				values.put(USER_ALIPAY_ID, user.getUserAliPayId());
			}
			if (!TextUtils.isEmpty(user.getUserAliPayName())) {
				values.put(USER_ALIPAY_NAME, user.getUserAliPayName());
			}

			String whereClause = "userId=?";
			result = database.update(USER_INFO_TABLE, values, whereClause,
					new String[] { "" + user.getUserId() });
		}

		return result;

	}

	/**
	 * Returns null when no row matches. If several rows share the userId, the loop keeps
	 * overwriting user, so the last row read wins.
	 */
	public User getUserByUserId(Long userId) {
		User user = null;

		// The order of these columns fixes the indexes cursorToUser reads, so changing one means
		// changing the other.
		String sql = "select userId,userName,userImagePath,userAlipayId,"
				+ "messageLastUpdateTime,rewardHistoryBalance,"
				+ "pointHistoryBalance,rewardBalance,userPhone,userAlipayName,pointBalance"
				+ " from userInfo where userId=" + userId;

        Cursor cursor = database.rawQuery(sql, new String [] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			user = cursorToUser(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return user;
	}

	/**
	 * NULL balance columns come back as 0 from getDouble and getInt.
	 */
	private User cursorToUser(Cursor cursor) {
		User user = new User();
		user.setUserId(cursor.getLong(0));
		user.setUserName(cursor.getString(1));
		user.setUserImagePath(cursor.getString(2));
		user.setUserAliPayId(cursor.getString(3));
		user.setMessageLastUpdateTime(cursor.getString(4));
		user.setRewardHistoryBalance(cursor.getDouble(5));
		user.setPointHistoryBalance(cursor.getInt(6));
		user.setRewardBalance(cursor.getDouble(7));
		user.setUserNumberPhone(cursor.getString(8));
		user.setUserAliPayName(cursor.getString(9));
		user.setPointBalance(cursor.getInt(10));
		return user;
	}
}
