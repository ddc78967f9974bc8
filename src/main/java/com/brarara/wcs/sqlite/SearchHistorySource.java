/*
 * Keeps each customer's search keywords in search_history, using the DatabaseManager connection
 * that open must fetch before any other call. createSearchHistory escapes the keyword, inserts it
 * only if that customer has not stored it yet, and then trims the table. The two search methods
 * return matches newest first, as JsonObjects holding customerId and keyword.
 */
package com.brarara.wcs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.brarara.wcs.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistorySource {

    /**
     * Number of newest rows trimHistory keeps, counted over all customers together.
     */
    private static final int MAX_HISTORY_SIZE = 20;

    private SQLiteDatabase database;

    public SearchHistorySource(Context context) {

    }

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the new row id, or -1 when the customer already has this keyword. The stored value
     * is the escaped form.
     */
    public long createSearchHistory(long customerId, String keyword) {
        keyword = AndroidUtil.sqliteEscape(keyword);
        long insertId = -1;
        if (checkSearchHistory(customerId, keyword) == 0) {
            ContentValues values = new ContentValues();
            values.put(WcsSQLiteHelper.CUSTOMER_ID, customerId);
            values.put(WcsSQLiteHelper.KEYWORD, keyword);
            insertId = database.insert(WcsSQLiteHelper.SEARCH_HISTORY_TABLE,
                    null, values);
            trimHistory();
        }
        return insertId;
    }

    /**
     * A count(*) query always yields exactly one row, so reading index 0 after moveToFirst is
     * valid even when nothing matches. In that case the result is 0.
     */
    public int checkSearchHistory(long customerId, String keyword) {
        keyword = AndroidUtil.sqliteEscape(keyword);
        String sql = "select count(*) from search_history where customer_id="
                + customerId + " and keyword='" + keyword + "'";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;

    }

    /**
     * Matches keywords containing condition anywhere in them, so an empty condition returns all of
     * this customer's keywords. order by id desc puts the most recently inserted first.
     */
    public List<JsonObject> searchKeywordsByCustomerId(long customerId,
                                                       String condition) {
        condition = AndroidUtil.sqliteEscape(condition);
        String sql = "select customer_id,keyword from search_history where customer_id="
                + customerId + " and keyword like '%" + condition + "%' order by id desc";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        cursor.moveToFirst();
        List<JsonObject> result = new ArrayList<JsonObject>();
        while (!cursor.isAfterLast()) {
            JsonObject history = new JsonObject();
            history.addProperty("customerId", cursor.getLong(0));
            history.addProperty("keyword", cursor.getString(1));
            result.add(history);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Same as searchKeywordsByCustomerId, but across every customer.
     */
    public List<JsonObject> searchKeywords(String condition) {
        condition = AndroidUtil.sqliteEscape(condition);
        String sql = "select customer_id,keyword from search_history where keyword like '%" +
                condition + "%' order by id desc";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        cursor.moveToFirst();
        List<JsonObject> result = new ArrayList<JsonObject>();
        while (!cursor.isAfterLast()) {
            JsonObject history = new JsonObject();
            history.addProperty("customerId", cursor.getLong(0));
            history.addProperty("keyword", cursor.getString(1));
            result.add(history);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Runs only when the table holds more than 20 rows. It then deletes every row whose keyword
     * appears among the rows after the 20 newest by id. With 22 rows, the two oldest are picked,
     * and any newer row sharing one of their keywords is removed too. Returns -1 on success, or 0
     * if execSQL throws SQLException.
     */
    private int trimHistory() {
        int flag = -1;
        String hql = "delete from search_history where "
                + "(select count(keyword) from search_history   )> "
                + MAX_HISTORY_SIZE
                + " and keyword in "
                + "(select keyword from search_history order by id  desc limit "
                + "(select count(keyword) from search_history) offset "
                + MAX_HISTORY_SIZE + " ) ";
        try {
            database.execSQL(hql);
        } catch (SQLException e) {
            flag = 0;
        }
        return flag;
    }

    /**
     * Deletes all of one customer's history and returns the number of rows removed.
     */
    public int clearAll(long customerId) {
        String whereClause = "customer_id=?";
        String[] whereArgs = new String[]{String.valueOf(customerId)};
        return database.delete(WcsSQLiteHelper.SEARCH_HISTORY_TABLE, whereClause, whereArgs);
    }
}
