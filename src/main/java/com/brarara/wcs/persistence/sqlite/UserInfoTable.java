/*
 * Caches one user's profile, balances and account-lock state in the SQLite table "userinfo". Rows
 * are keyed by userId with replace-on-conflict. getUserByUserId reads one row back through
 * cursorToUser, whose cursor indices follow getColumnNames. delete empties the table. onUpgrade is
 * called by WcsSQLiteHelper and adds the lock columns only when upgrading from version 5.
 */
package com.brarara.wcs.persistence.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.wcs.persistence.entity.User;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfoTable extends SQLTable {

    public static final String tableName = "userinfo";

    private static final class UserInfoHolder {
        public static final UserInfoTable instance = new UserInfoTable();
    }

    public static synchronized UserInfoTable getInstance() {
        return UserInfoHolder.instance;
    }

    public static final class Columns {
        public static final String userIdColumn = "userId";
        public static final String userNameColumn = "userName";
        public static final String userImagePathColumn = "userImagePath";
        public static final String userAlipayIdColumn = "userAlipayId";
        public static final String userAlipayNameColumn = "userAlipayName";
        public static final String rewardHistoryBalanceColumn = "rewardHistoryBalance";
        public static final String pointHistoryBalanceColumn = "pointHistoryBalance";
        public static final String rewardBalanceColumn = "rewardBalance";
        public static final String pointBalanceColumn = "pointBalance";
        public static final String userPhoneColumn = "userPhone";
        public static final String userAccountLockedColumn = "userAccountLocked";
        public static final String accountLockedReasonColumn = "accountLockedReason";
    }

    @Override
    public String getName() {
        return tableName;
    }

    @Override
    protected String getUniqueConstraint() {
        // Saving a user whose userId already exists replaces the old row, so one user has one row.
        return "UNIQUE (" + Columns.userIdColumn + ") ON CONFLICT REPLACE";
    }

    private UserInfoTable() {
    }

    @Override
    protected Map<String, String> getColumnDefinitions() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("_id", "integer primary key autoincrement");
        map.put(Columns.userIdColumn, "Long not null");
        map.put(Columns.userNameColumn, "text not null");
        map.put(Columns.userImagePathColumn, "text");
        map.put(Columns.userAlipayIdColumn, "text");
        map.put(Columns.userAlipayNameColumn, "text");
        map.put(Columns.rewardHistoryBalanceColumn, "double");
        map.put(Columns.pointHistoryBalanceColumn, "integer");
        map.put(Columns.rewardBalanceColumn, "double");
        map.put(Columns.pointBalanceColumn, "integer");
        map.put(Columns.userPhoneColumn, "text");
        // The lock flag defaults to 0, meaning unlocked, when no value is given.
        map.put(Columns.userAccountLockedColumn, "integer not null default 0");
        map.put(Columns.accountLockedReasonColumn, "text");
        return map;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the old version is exactly 5. From versions below 5 the helper drops and
        // recreates the table instead, and from later versions these columns already exist.
        if (oldVersion == 5) {
            // SQLite allows adding a NOT NULL column to a table that has rows only if a non-null
            // default is given, so existing users get 0.
            String upgradeQuery1 = "ALTER TABLE " + tableName + " ADD COLUMN " + Columns.userAccountLockedColumn + " integer not null default 0";
            String upgradeQuery2 = "ALTER TABLE " + tableName + " ADD COLUMN " + Columns.accountLockedReasonColumn + " text";
            db.execSQL(upgradeQuery1);
            db.execSQL(upgradeQuery2);
        }
    }


    private String[] getColumnNames() {
        // Index 0 is userId and index 11 is the lock reason; cursorToUser reads by these
        // positions, so both must change together.
        String[] columns = {Columns.userIdColumn, Columns.userNameColumn,
                Columns.userImagePathColumn, Columns.userAlipayIdColumn,
                Columns.userAlipayNameColumn, Columns.rewardHistoryBalanceColumn,
                Columns.pointHistoryBalanceColumn, Columns.rewardBalanceColumn,
                Columns.pointBalanceColumn, Columns.userPhoneColumn, Columns.userAccountLockedColumn, Columns.accountLockedReasonColumn};
        return columns;
    }

    public User getUserByUserId(Long userId) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        User user = null;
        // userId must be non-null because toString is called on it. The value is bound as a
        // parameter instead of being concatenated into the SQL.
        Cursor cursor = dataBase.query(
                tableName, getColumnNames(), Columns.userIdColumn + "=?",
                new String[]{userId.toString()}, null, null, null);
        // If several rows matched, the last would win; the unique userId keeps it to one. The
        // result is null when no row matches.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            user = cursorToUser(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return user;
    }

    /**
     * Passing no where clause deletes every row.
     */
    public void delete() {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        dataBase.delete(tableName, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    private User cursorToUser(Cursor cursor) {
        User user = new User();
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
        // Only the stored value 1 counts as locked; 0 or any other value gives false.
        user.setAccountLocked(cursor.getInt(10) == 1);
        user.setLockReason(cursor.getString(11));
        return user;
    }
}
