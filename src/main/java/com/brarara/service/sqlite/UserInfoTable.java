/*
 * Caches the user's profile, balances and lock state in the SQLite table userinfo and rebuilds a
 * UserV2 from it. getUserByUserId reads by position through getColumnNames and cursorToUser, so
 * the index order in both must match. delete empties the table, and both delete and
 * getUserByUserId open and close the shared database through DatabaseManager themselves. onUpgrade
 * adds the two lock columns to databases coming from version 5.
 */
package com.brarara.service.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.service.entity.UserV2;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfoTable extends SQLTable {

	public static final String TABLE_NAME = "userinfo";

	public static final class Columns {
		public static final String USER_ID = "userId";
		public static final String USER_NAME = "userName";
		public static final String USER_IMAGE_PATH = "userImagePath";
		public static final String USER_ALIPAY_ID = "userAlipayId";
		public static final String USER_ALIPAY_NAME = "userAlipayName";
		public static final String REWARD_HISTORY_BALANCE = "rewardHistoryBalance";
		public static final String POINT_HISTORY_BALANCE = "pointHistoryBalance";
		public static final String REWARD_BALANCE = "rewardBalance";
		public static final String POINT_BALANCE = "pointBalance";
		public static final String USER_PHONE = "userPhone";
		public static final String USER_ACCOUNT_LOCKED = "userAccountLocked";
		public static final String ACCOUNT_LOCKED_REASON = "accountLockedReason";
	}

	public static final class UserInfoHolder {
		public static final UserInfoTable INSTANCE = new UserInfoTable();

		private UserInfoHolder() {
		}
	}

	/**
	 * This order fixes the cursor indexes that cursorToUser reads, from 0 for userId to 11 for
	 * accountLockedReason.
	 */
	private String[] getColumnNames() {
		return new String[] { Columns.USER_ID, Columns.USER_NAME,
				Columns.USER_IMAGE_PATH, Columns.USER_ALIPAY_ID,
				Columns.USER_ALIPAY_NAME, Columns.REWARD_HISTORY_BALANCE,
				Columns.POINT_HISTORY_BALANCE, Columns.REWARD_BALANCE,
				Columns.POINT_BALANCE, Columns.USER_PHONE,
				Columns.USER_ACCOUNT_LOCKED, Columns.ACCOUNT_LOCKED_REASON };
	}

	private UserV2 cursorToUser(Cursor cursor) {
		UserV2 user = new UserV2();
		user.setUserId(cursor.getLong(0));
		user.setUserName(cursor.getString(1));
		user.setUserImagePath(cursor.getString(2));
		user.setUserAliPayId(cursor.getString(3));
		user.setUserAliPayName(cursor.getString(4));
		user.setRewardHistoryBalance(cursor.getDouble(5));
		user.setPointHistoryBalance(cursor.getInt(6));
		user.setRewardBalance(cursor.getDouble(7));
		user.setPointBalance(cursor.getInt(8));
		user.setUserNumberPhone(cursor.getString(9));
		// A stored 1 means locked; 0, the column default, or any other number reads as unlocked.
		user.setAccountLocked(cursor.getInt(10) == 1 ? true : false);
		user.setLockReason(cursor.getString(11));
		return user;
	}

	public static synchronized UserInfoTable getInstance() {
		return UserInfoHolder.INSTANCE;
	}

	@Override
	public Map<String, String> getColumnDefinitions() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(SQLTable.BaseColumns.ID, "integer primary key autoincrement");
		map.put(Columns.USER_ID, "Long not null");
		map.put(Columns.USER_NAME, "text not null");
		map.put(Columns.USER_IMAGE_PATH, "text");
		map.put(Columns.USER_ALIPAY_ID, "text");
		map.put(Columns.USER_ALIPAY_NAME, "text");
		map.put(Columns.REWARD_HISTORY_BALANCE, "double");
		map.put(Columns.POINT_HISTORY_BALANCE, "integer");
		map.put(Columns.REWARD_BALANCE, "double");
		map.put(Columns.POINT_BALANCE, "integer");
		map.put(Columns.USER_PHONE, "text");
		// Defaults to 0, so rows written without this column count as unlocked.
		map.put(Columns.USER_ACCOUNT_LOCKED, "integer not null default 0");
		map.put(Columns.ACCOUNT_LOCKED_REASON, "text");
		return map;
	}

	/**
	 * Removes every user row and leaves the table empty.
	 */
	public void delete() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete(TABLE_NAME, null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	public UserV2 getUserByUserId(Long userId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		UserV2 user = null;
		// userId must not be null, since toString is called on it; userId is unique, so at most
		// one row matches, and null is returned when none does.
		Cursor cursor = db.query(TABLE_NAME, getColumnNames(), Columns.USER_ID
				+ "=?", new String[] { userId.toString() }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			user = cursorToUser(cursor);
			cursor.moveToNext();
		}
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();
		return user;
	}


	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getTableConstraint() {
		// Saving the same userId again replaces the stored row, so the table keeps one row per
		// user.
		return "UNIQUE (" + Columns.USER_ID + ") ON CONFLICT REPLACE";
	}

	private UserInfoTable() {
		// nothing to do
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 5 the two lock columns are added with the same types as in
		// getColumnDefinitions; the NOT NULL column needs its default because SQLite will not add
		// a NOT NULL column without one, and existing users become unlocked.
		switch (oldVersion) {
		case 5:
			db.execSQL("ALTER TABLE " + TABLE_NAME
					+ " ADD COLUMN userAccountLocked integer not null default 0");

			db.execSQL("ALTER TABLE " + TABLE_NAME
					+ " ADD COLUMN accountLockedReason text");
			break;
		}
	}

}
