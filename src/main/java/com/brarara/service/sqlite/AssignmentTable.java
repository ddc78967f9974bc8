/*
 * Stores one cached assignment per assignmentId, with its question, content and a second content
 * string, scoped by userId, and offers insert, delete, read, partial update and an existence
 * check. Each operation opens the shared database through DatabaseManager, runs one statement, and
 * releases it with closeDatabase before returning. Reads and updates filter on both assignmentId
 * and userId, while deleteAssignmentById filters on assignmentId only.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssignmentTable extends SQLTable {

    /**
     * Lazy singleton holder: INSTANCE is created when getInstance first touches this class.
     */
    public static final class Holder {
        public static final AssignmentTable INSTANCE = new AssignmentTable();

        private Holder() {}
    }

    public static final String TABLE_NAME = "assignment";

    public static final class Columns {

        public static final String assignmentId = "assignmentId";

        public static final String assignmentQuestion = "assignmentQuestion";

        public static final String assignmentContent = "assignmentContent";

        public static final String assignmentCatchContent = "assignmentCatchContent";

        public static final String userId = "userId";

    }

    private AssignmentTable() {}

    public static synchronized AssignmentTable getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public Map<String, String> getColumnDefinitions() {
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        columns.put(AssignmentTable.Columns.assignmentId , "INTEGER NOT NULL");
        columns.put(AssignmentTable.Columns.userId , "INTEGER NOT NULL");
        columns.put(AssignmentTable.Columns.assignmentQuestion , "TEXT");
        columns.put(AssignmentTable.Columns.assignmentContent , "TEXT");
        columns.put(AssignmentTable.Columns.assignmentCatchContent , "TEXT");
        return columns;
    }

    /**
     * Unlike the read and update filters, this uniqueness ignores userId, so createAssignment for
     * an assignmentId already stored under another user replaces that user's row.
     */
    @Override
    public String getTableConstraint() {
        // 在 assignmentId 冲突主键冲突的时候，默认先删除原有的作业，再进行插入新的数据
        return "UNIQUE (" + Columns.assignmentId + ") ON CONFLICT REPLACE";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the result of db.insert, which is the new row ID or -1 on error, not a count.
     * Because of the REPLACE constraint, a repeat call for the same assignmentId overwrites the
     * stored row rather than failing.
     */
    public long createAssignment(long userId, long assignmentId, String assignmentContent, String assignmentCatchContent,String assignmentQuestion){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.assignmentContent,assignmentContent);
        contentValues.put(Columns.assignmentCatchContent,assignmentCatchContent);
        contentValues.put(Columns.assignmentId,assignmentId);
        contentValues.put(Columns.assignmentQuestion,assignmentQuestion);
        contentValues.put(Columns.userId,userId);
        long updateCnt  = db.insert(TABLE_NAME,null,contentValues);

        DatabaseManager.getInstance().closeDatabase();
        return updateCnt;
    }


    // 根据作业id，删除作业列表中的作业
    public int deleteAssignmentById(long assignmentId){
        int nums;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Returns the number of rows removed, 0 when nothing matched; rows of any userId are
        // matched.
        nums = db.delete(AssignmentTable.TABLE_NAME, Columns.assignmentId + "=?", new String[]{"" + assignmentId});
        DatabaseManager.getInstance().closeDatabase();
        return nums;
    }


    //根据用户id和作业id，获取题目内容
    public JsonObject getAssignmentContentById(long userId,long assignmentId){
        // The ids are longs concatenated straight into the SQL text, so no selection arguments are
        // bound. Example: userId 7 and assignmentId 42 give a where clause of assignmentId=42 and
        // userId=7.
        String Sql = "select assignmentContent,assignmentCatchContent,assignmentQuestion from "
                + TABLE_NAME + " where " + Columns.assignmentId + "="
                + assignmentId +" and "+Columns.userId + "=" + userId;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(Sql, new String[]{});
        c.moveToFirst();
        JsonObject assignment = new JsonObject();
        // The unique assignmentId allows at most one row, so the loop runs once or not at all;
        // with no row the returned JsonObject has no properties. Output keys are content,
        // catchContent and question, not the column names.
        while (!c.isAfterLast()) {
            String assignmentContent = c.getString(0);
            String assignmentCatchContent = c.getString(1);
            String assignmentQuestion = c.getString(2);
            assignment.addProperty("content",assignmentContent);
            assignment.addProperty("catchContent",assignmentCatchContent);
            assignment.addProperty("question",assignmentQuestion);
            c.moveToNext();
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return assignment;
    }

    /**
     * Rewrites the three text columns of the row matching both ids, leaving assignmentId and
     * userId untouched; a userId that does not match leaves the row unchanged.
     */
    public long updateAssignment(long userId,long assignmentId,String assignmentContent, String assignmentCatchContent,String assignmentQuestion){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.assignmentContent,assignmentContent);
        contentValues.put(Columns.assignmentCatchContent,assignmentCatchContent);
        contentValues.put(Columns.assignmentQuestion,assignmentQuestion);
        long updateCnt  = update(db,contentValues,Columns.assignmentId + " =? and "+Columns.userId +" =? ",new String[]{""+assignmentId,""+userId});
        DatabaseManager.getInstance().closeDatabase();
        return updateCnt;
    }

    /**
     * Same filter as updateAssignment but changes only assignmentCatchContent, so the other
     * columns keep their stored values.
     */
    public long updateAssignmentCatchContent(long userId,long assignmentId,String assignmentCatchContent){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.assignmentCatchContent,assignmentCatchContent);
        long updateCnt  = update(db,contentValues,Columns.assignmentId + " =? and "+Columns.userId +" =? ",new String[]{""+assignmentId,""+userId});
        DatabaseManager.getInstance().closeDatabase();
        return updateCnt;
    }

    /**
     * Counterpart of updateAssignmentCatchContent for the assignmentContent column alone.
     */
    public long updateAssignmentContent(long userId,long assignmentId,String assignmentContent){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.assignmentContent,assignmentContent);
        long updateCnt  = update(db,contentValues,Columns.assignmentId + " =? and "+Columns.userId +" =? ",new String[]{""+assignmentId,""+userId});
        DatabaseManager.getInstance().closeDatabase();
        return updateCnt;
    }

    //检查作业记录是否已经存在

    public boolean checkIsAssignmentExist(long userId,Long assignmentId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // count(1) always yields exactly one row, so the loop reads that single value; with the
        // unique assignmentId it is 0 or 1, giving false or true.
        String SQL = "select count(1) from assignment where assignmentId=" + assignmentId+" and userId="+userId;
        Cursor cursor = db.rawQuery(SQL, new String[]{});
        int count = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        boolean flag = count > 0;
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return flag;
    }

}
