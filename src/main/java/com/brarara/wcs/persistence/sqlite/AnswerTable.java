/*
 * Stores saved answers in the "answer" SQLite table, one row per assignment, and reads them back
 * as Gson JSON. The schema comes from getColumnDefinitions and getUniqueConstraint, which the
 * SQLTable base class consumes. Reads go through queryAnswers, which opens the shared database
 * through DatabaseManager's reference count and closes it once the cursor is drained. The int
 * TYPE_ and FLAG_ constants are the values stored in the type and flag columns, and
 * getOfflineAnswers filters on them.
 */
package com.brarara.wcs.persistence.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 答案表数据操作层。
 */
public class AnswerTable extends SQLTable {

    public static final String TABLE_NAME = "answer";

    /**
     * Values stored in the type column; TYPE_OFFLINE is also the column default, so a row inserted
     * without a type counts as offline.
     */
    public static final int TYPE_OFFLINE = 0;
    public static final int TYPE_TEMP = 1;
    public static final int TYPE_SAVE_HISTORY = 2;

    /**
     * Values stored in the flag column; new rows default to FLAG_NONE, which is what
     * getOfflineAnswers selects.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_SYNCED = 1;

    /**
     * The holder class is loaded, and so builds the single AnswerTable, on the first getInstance
     * call.
     */
    private static final class Holder {
        public static final AnswerTable INSTANCE = new AnswerTable();
    }

    public synchronized static AnswerTable getInstance() {
        return Holder.INSTANCE;
    }

    public static final class Columns extends BaseColumns {

        public static final String COLUMN_TASK_QUESTION = "taskQuestion";
        public static final String COLUMN_ASSIGNMENT_ID = "assignmentId";
        public static final String COLUMN_ASSIGNMENT_CONTENT = "assignmentContent";
        public static final String COLUMN_ASSIGNMENT_CACHE_CONTENT = "assignmentCacheContent";
        public static final String COLUMN_CREATE_TIME = "createTime";
        public static final String COLUMN_UPDATE_TIME = "updateTime";
        public static final String COLUMN_USER_ID = "userId";
        public static final String COLUMN_FLAG = "flag";
        public static final String COLUMN_TYPE = "type";
    }

    /**
     * 保存答案的类型
     */
    public enum Type {
        OFFLINE, // 离线答案内容
        TEMP, // 临时答案内容
        SAVE_HISTORY // 历史答案保存列表
    }

    private AnswerTable() {
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * Uniqueness is on assignmentId alone, so writing a second row for the same assignment
     * replaces the first even if its user or type differs, and the replacing row gets a new _id.
     */
    @Override
    protected String getUniqueConstraint() {
        return "UNIQUE (" + Columns.COLUMN_ASSIGNMENT_ID + ") ON CONFLICT REPLACE";
    }

    @Override
    protected Map<String, String> getColumnDefinitions() {
        // LinkedHashMap keeps the put order, so the columns are listed in exactly this order.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put(Columns.COLUMN_TASK_QUESTION, "TEXT");
        map.put(Columns.COLUMN_ASSIGNMENT_ID, "INTEGER NOT NULL");
        map.put(Columns.COLUMN_ASSIGNMENT_CONTENT, "TEXT");
        map.put(Columns.COLUMN_ASSIGNMENT_CACHE_CONTENT, "TEXT");
        // When an insert omits createTime, SQLite fills it with local-time text, which
        // queryAnswers reads back as a string.
        map.put(Columns.COLUMN_CREATE_TIME, "TIMESTAMP DEFAULT (DATETIME('NOW','LOCALTIME'))");
        map.put(Columns.COLUMN_UPDATE_TIME, "TIMESTAMP");
        map.put(Columns.COLUMN_USER_ID, "INTEGER NOT NULL");
        map.put(Columns.COLUMN_FLAG, "INTEGER NOT NULL DEFAULT " + FLAG_NONE);
        map.put(Columns.COLUMN_TYPE, "INTEGER NOT NULL  DEFAULT " + TYPE_OFFLINE + "");
        return map;
    }

    /**
     * Empty, so a database version change leaves this table as it is.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * 根据任务 ID 删除保存的答案。
     * @param assignmentId 任务 ID。
     * @return 是否删除成功。
     */
    public boolean deleteAnswerByAssignmentId(final long assignmentId) {
        // Matches the assignment for every user and type; because assignmentId is unique, at most
        // one row is removed.
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        final String whereClause = Columns.COLUMN_ASSIGNMENT_ID + "=?";
        final String[] whereArgs = new String[]{String.valueOf(assignmentId)};
        return delete(database, whereClause, whereArgs) > 0;
    }

    /**
     * Returns this user's unsynced rows of type TYPE_OFFLINE, highest assignmentId first.
     */
    public JsonArray getOfflineAnswers(long userId) {
        String selection = Columns.COLUMN_USER_ID + "=? AND "
                + Columns.COLUMN_FLAG + "=? AND " + Columns.COLUMN_TYPE + "=? ";
        String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(FLAG_NONE),
                String.valueOf(TYPE_OFFLINE)};
        return queryAnswers(selection, selectionArgs);
    }

    /**
     * Shared reader: runs the query sorted by assignmentId descending and turns each row into a
     * JSON object keyed by column name; an empty result gives an empty array.
     */
    private JsonArray queryAnswers(String selection, String[] selectionArgs) {
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The index passed to each cursor getter below is the position in this array, so
        // reordering it means renumbering those reads.
        final String[] columns = new String[]{Columns.COLUMN_TASK_QUESTION,
                Columns.COLUMN_ASSIGNMENT_ID, Columns.COLUMN_ASSIGNMENT_CONTENT,
                Columns.COLUMN_ASSIGNMENT_CACHE_CONTENT, Columns.COLUMN_CREATE_TIME,
                Columns.COLUMN_UPDATE_TIME, Columns.COLUMN_USER_ID, Columns.COLUMN_FLAG,
                Columns.COLUMN_TYPE};
        String sortOrder = Columns.COLUMN_ASSIGNMENT_ID + " DESC";
        final Cursor cursor = super.query(database, columns, selection, selectionArgs, sortOrder);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        JsonArray answers = new JsonArray();
        while (!cursor.isAfterLast()) {
            JsonObject obj = new JsonObject();
            String taskQuestion = cursor.getString(0);
            long assignmentId = cursor.getLong(1);
            String content = cursor.getString(2);
            String cacheContent = cursor.getString(3);
            String createTime = cursor.getString(4);
            // updateTime is read as a number while createTime stays text, so the two come out in
            // the JSON in different forms.
            long updateTime = cursor.getLong(5);
            long userId = cursor.getLong(6);
            int flag = cursor.getInt(7);
            int type = cursor.getInt(8);
            obj.addProperty(Columns.COLUMN_TASK_QUESTION, taskQuestion);
            obj.addProperty(Columns.COLUMN_ASSIGNMENT_ID, assignmentId);
            obj.addProperty(Columns.COLUMN_ASSIGNMENT_CONTENT, content);
            obj.addProperty(Columns.COLUMN_ASSIGNMENT_CACHE_CONTENT, cacheContent);
            obj.addProperty(Columns.COLUMN_CREATE_TIME, createTime);
            obj.addProperty(Columns.COLUMN_UPDATE_TIME, updateTime);
            obj.addProperty(Columns.COLUMN_USER_ID, userId);
            obj.addProperty(Columns.COLUMN_FLAG, flag);
            obj.addProperty(Columns.COLUMN_TYPE, type);
            answers.add(obj);
            cursor.moveToNext();
        }
        // The cursor is closed before closeDatabase because that call closes the database when
        // this was the last open reference.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return answers;
    }
}
