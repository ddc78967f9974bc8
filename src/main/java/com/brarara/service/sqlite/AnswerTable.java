/*
 * Defines the answer table, one row per assignmentId holding answer text, a submitted flag and a
 * type, and reads rows back as JSON. SQLTable is given getName, getColumnDefinitions and
 * getTableConstraint, and the singleton from getInstance is the entry point. Reads go through
 * queryAnswers, which opens the shared database from DatabaseManager, turns each row into a
 * JsonObject keyed by column name, then closes the cursor and releases the database.
 */
package com.brarara.service.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnswerTable extends SQLTable{
    /**
     * Values of the flag column; new rows start at FLAG_UNSUBMITTED because the column defaults to
     * 0.
     */
    private static final int FLAG_UNSUBMITTED = 0;//未提交
    private static final int FLAG_SUBMITTED = 1;//已提交

    /**
     * Its ordinals 0, 1 and 2 line up with TYPE_OFFLINE, TYPE_TEMP and TYPE_SAVE_HISTORY; the int
     * constants are what the type column stores and what the queries bind.
     */
    public enum Type {
        /**
         * 离线答案
         */
        OFFLINE,

        /**
         * 保存答案
         */
        TEMP,

        /**
         * 缓存答案
         */
        SAVE_HISTORY,;
    }

    /**
     * 离线答案
     */
    public static final int TYPE_OFFLINE = 0;

    /**
     * 保存答案
     */
    public static final int TYPE_TEMP = 1;

    /**
     * 缓存答案
     */
    public static final int TYPE_SAVE_HISTORY = 2;

    public static synchronized AnswerTable getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The instance is built when Holder is first loaded, which happens on the first getInstance
     * call.
     */
    public static final class Holder {
        public static final AnswerTable INSTANCE = new AnswerTable();

        private Holder() {}
    }

    public static final String TABLE_NAME = "answer";

    public static final class Columns extends BaseColumns {
        public static final String taskQuestion = "taskQuestion";

        public static final String assignmentId = "assignmentId";

        public static final String assignmentContent = "assignmentContent";

        public static final String assignmentCacheContent = "assignmentCacheContent";

        public static final String createTime = "createTime";

        public static final String updateTime = "updateTime";

        public static final String userId = "userId";

        public static final String flag = "flag";

        public static final String type = "type";
    }

    private AnswerTable() {}

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public Map<String, String> getColumnDefinitions() {
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put(Columns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columns.put(Columns.taskQuestion , "TEXT");
        columns.put(Columns.assignmentId , "INTEGER NOT NULL");
        columns.put(Columns.assignmentContent , "TEXT");
        columns.put(Columns.assignmentCacheContent , "TEXT");
        // SQLite fills createTime on insert with local time as a text timestamp, which is why
        // queryAnswers reads it with getString; updateTime has no default.
        columns.put(Columns.createTime , "TIMESTAMP DEFAULT (DATETIME('NOW','LOCALTIME'))");
        columns.put(Columns.updateTime , "TIMESTAMP");
        columns.put(Columns.userId , "INTEGER NOT NULL");
        columns.put(Columns.flag , "INTEGER NOT NULL DEFAULT 0");
        columns.put(Columns.type , "INTEGER NOT NULL  DEFAULT 0");
        return columns;
    }

    /**
     * Because uniqueness is on assignmentId alone, one assignment holds a single answer row across
     * all users and types, and the replacing row gets a fresh autoincrement ID.
     */
    @Override
    public String getTableConstraint() {
        // 在 assignmentId 冲突主键冲突的时候，默认先删除原有的答案，再进行插入新的数据
        return "UNIQUE (" + Columns.assignmentId + ") ON CONFLICT REPLACE";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * 根据作业ID删除已保存好的答案
     */
    public boolean deleteAnswerByAssignmentId(long assignmentId){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The result is true when at least one row matched; with the unique assignmentId there is
        // at most one.
        long updateCnt = delete(db, Columns.assignmentId + "=?",
                new String[]{String.valueOf(assignmentId)});
        return updateCnt > 0;
    }

    /**
     * 获取离线答案
     */
    public JsonArray getOfflineAnswers(long userId){
        // Returns only this user's rows that are still unsubmitted and of TYPE_OFFLINE, newest
        // assignmentId first.
        return queryAnswers(Columns.userId + "=? AND " + Columns.flag + "=? AND " + Columns.type + "=? ",
                new String[]{String.valueOf(userId),String.valueOf(FLAG_UNSUBMITTED),String.valueOf(TYPE_OFFLINE)});
    }


    /**
     * Columns are listed in a fixed order and the loop reads them by index 0 to 8, so adding or
     * moving a column means changing both places. Rows come back with the highest assignmentId
     * first.
     */
    private JsonArray queryAnswers(String selection, String[] selectionArgs){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = query(db,new String[]{Columns.taskQuestion,Columns.assignmentId, Columns.assignmentContent,
                        Columns.assignmentCacheContent,Columns.createTime,Columns.updateTime,Columns.userId,Columns.flag,Columns.type},
                selection, selectionArgs,Columns.assignmentId + " DESC");
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty JsonArray is returned.
        c.moveToFirst();
        JsonObject answer;
        JsonArray offlineAnswers = new JsonArray();
        while (!c.isAfterLast()) {
            answer = new JsonObject();
            String taskQuestion = c.getString(0);
            long assignmentId = c.getLong(1);
            String assignmentContent = c.getString(2);
            String assignmentCacheContent = c.getString(3);
            String createTime = c.getString(4);
            long updateTime = c.getLong(5);
            long userId = c.getLong(6);
            int flag = c.getInt(7);
            int type = c.getInt(8);
            answer.addProperty(Columns.taskQuestion,taskQuestion);
            answer.addProperty(Columns.assignmentId,assignmentId);
            answer.addProperty(Columns.assignmentContent,assignmentContent);
            answer.addProperty(Columns.assignmentCacheContent,assignmentCacheContent);
            answer.addProperty(Columns.createTime,createTime);
            answer.addProperty(Columns.updateTime,updateTime);
            answer.addProperty(Columns.userId,userId);
            answer.addProperty(Columns.flag,flag);
            answer.addProperty(Columns.type,type);
            offlineAnswers.add(answer);
            c.moveToNext();
        }
        c.close();
        // The cursor is closed before the database is released, so no open cursor is left on the
        // connection handed out by openDatabase.
        DatabaseManager.getInstance().closeDatabase();
        return offlineAnswers;
    }
}
