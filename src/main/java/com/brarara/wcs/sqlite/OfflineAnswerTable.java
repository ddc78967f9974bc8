/*
 * Describes the offline_answer table as one shared SQLTable. getColumns and getTableConstraints
 * feed the inherited toCreateQuery, which WcsSQLiteHelper runs when it creates the database.
 * getContentValues builds rows for insert or update, and updateFlag, resetFlag and queryCount go
 * through the inherited update and query wrappers. Rows are keyed by assignmentId, and the flag
 * column defaults to 0.
 */
package com.brarara.wcs.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

public class OfflineAnswerTable extends SQLTable {
    public static final String TABLE_NAME = "offline_answer";

    /**
     * Returns the one instance built the first time Holder is loaded, so every caller shares the
     * same table description.
     */
    public static synchronized OfflineAnswerTable getInstance() {
        return Holder.INSTANCE;
    }

    private OfflineAnswerTable() {
    }

    private static final class Holder {
        public static final OfflineAnswerTable INSTANCE = new OfflineAnswerTable();
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getTableConstraints() {
        // With ON CONFLICT REPLACE, inserting a row whose assignmentId already exists deletes the
        // old row and inserts the new one instead of failing. The replacement gets a new _id and a
        // fresh default createTime.
        return "UNIQUE (assignmentId) ON CONFLICT REPLACE";
    }

    /**
     * Builds a full row for insert. flag is always written as 0, so a saved or resaved answer
     * starts at 0. _id and createTime are left to SQLite defaults.
     */
    public static ContentValues getContentValues(long assignmentId, String assignmentContent,
                                                 String images, String taskContent,
                                                 long customerId, long taskId) {
        ContentValues values = new ContentValues();
        values.put(Columns.ASSIGNMENT_ID, assignmentId);
        values.put(Columns.ASSIGNMENT_CONTENT, assignmentContent);
        values.put(Columns.IMAGES, images);
        values.put(Columns.TASK_CONTENT, taskContent);
        values.put(Columns.CUSTOMER_ID, customerId);
        values.put(Columns.TASK_ID, taskId);
        values.put(Columns.FLAG, 0);
        return values;
    }

    /**
     * Builds a partial row that changes only content and images and sets flag back to 0. It lacks
     * assignmentId, taskContent and customerId, so an insert with it would break their NOT NULL
     * rules; it suits updates only.
     */
    public static ContentValues getContentValues(String assignmentContent, String images) {
        ContentValues values = new ContentValues();
        values.put(Columns.ASSIGNMENT_CONTENT, assignmentContent);
        values.put(Columns.IMAGES, images);
        values.put(Columns.FLAG, 0);
        return values;
    }

    @Override
    protected Map<String, String> getColumns() {
        // LinkedHashMap keeps insertion order, so the generated CREATE statement lists the columns
        // in exactly this order, with _id first.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(BaseColumns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put(Columns.ASSIGNMENT_ID, "INTEGER NOT NULL");
        map.put(Columns.ASSIGNMENT_CONTENT, "TEXT NOT NULL");
        map.put(Columns.IMAGES, "TEXT");
        map.put(Columns.TASK_CONTENT, "TEXT NOT NULL");
        // getContentValues never supplies createTime, so SQLite fills it on insert.
        map.put(Columns.CREATE_TIME, "TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ");
        map.put(Columns.CUSTOMER_ID, "INTEGER NOT NULL");
        map.put(Columns.TASK_ID, "INTEGER");
        map.put(Columns.FLAG, "INTEGER  DEFAULT 0");
        return map;
    }

    /**
     * Sets flag on the row with this assignmentId and returns how many rows changed. Because
     * assignmentId is unique, the result is 0 or 1.
     */
    public int updateFlag(SQLiteDatabase database, int flat, long assignmentId) {
        ContentValues values = new ContentValues();
        values.put("flag", flat);
        String selection = Columns.ASSIGNMENT_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(assignmentId)};
        return super.update(database, values, selection, selectionArgs);
    }

    /**
     * Turns every flag equal to 1 back to 0 and returns the count. Rows holding any other nonzero
     * flag are left unchanged.
     */
    public int resetFlag(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("flag", 0);
        String selection = "flag=?";
        String[] selectionArgs = new String[]{"1"};
        return super.update(database, values, selection, selectionArgs);
    }

    /**
     * Runs the query only to count the matching rows and closes the cursor before returning, so
     * callers get a plain number with nothing left open.
     */
    public int queryCount(SQLiteDatabase database, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder) {
        Cursor cursor = super.query(database, projection, selection, selectionArgs, sortOrder);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ALTER TABLE ADD COLUMN throws if the column already exists, so this must run only on a
        // table without taskId and flag. WcsSQLiteHelper calls it on the upgrade from version 3.
        // Existing rows get NULL taskId and flag 0 from the default.
        String addTaskIdColumn = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ Columns .TASK_ID+" INTEGER";
        String addFlagColumn = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ Columns .FLAG+" INTEGER  DEFAULT 0";
        db.execSQL(addTaskIdColumn);
        db.execSQL(addFlagColumn);
    }

    public static final class Columns {

        public static final String ASSIGNMENT_ID = "assignmentId";

        public static final String TASK_CONTENT = "taskContent";

        public static final String ASSIGNMENT_CONTENT = "assignmentContent";

        public static final String IMAGES = "images";

        public static final String CREATE_TIME = "createTime";

        public static final String CUSTOMER_ID = "customerId";

        public static final String TASK_ID = "taskId";

        public static final String FLAG = "flag";
    }
}
