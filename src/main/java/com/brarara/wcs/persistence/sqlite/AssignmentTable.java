/*
 * Keeps one cached assignment per assignmentId in the "assignment" table (its question, content
 * and catch content), tagged with the user it belongs to. createAssignment inserts, the update
 * methods rewrite columns of an existing row matched by assignmentId and userId, and
 * checkIsAssignmentExist tells which of the two applies. getAssignmentContentById reads a row back
 * as JSON. Each method opens the shared database through DatabaseManager and closes it before
 * returning, so a call holds the reference count only for its own duration.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssignmentTable extends SQLTable {

    public static final String TABLE_NAME = "assignment";

    public static final class Columns {
        public static final String COLUMN_ASSIGNMENT_ID = "assignmentId";
        public static final String COLUMN_ASSIGNMENT_QUESTION = "assignmentQuestion";
        public static final String COLUMN_ASSIGNMENT_CONTENT = "assignmentContent";
        public static final String COLUMN_ASSIGNMENT_CATCH_CONTENT = "assignmentCatchContent";
        public static final String COLUMN_USER_ID = "userId";
    }

    /**
     * Returns the one instance built by Holder when this method is first called.
     */
    public synchronized static AssignmentTable getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected Map<String, String> getColumnDefinitions() {
        // Insertion order is kept, so _id, assignmentId and userId come first, followed by the
        // three text columns.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put(Columns.COLUMN_ASSIGNMENT_ID, "INTEGER NOT NULL");
        map.put(Columns.COLUMN_USER_ID, "INTEGER NOT NULL");
        map.put(Columns.COLUMN_ASSIGNMENT_QUESTION, "TEXT");
        map.put(Columns.COLUMN_ASSIGNMENT_CONTENT, "TEXT");
        map.put(Columns.COLUMN_ASSIGNMENT_CATCH_CONTENT, "TEXT");
        return map;
    }

    @Override
    protected String getUniqueConstraint() {
        // assignmentId alone is unique, so inserting an existing assignmentId replaces that row
        // whatever its userId.
        return "UNIQUE (" + Columns.COLUMN_ASSIGNMENT_ID + ") ON CONFLICT REPLACE";
    }

    /**
     * Empty: a version change leaves the table untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts a row with customerId stored as userId; by the unique replace rule this also
     * overwrites an older row with the same assignmentId. The result is the row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long createAssignment(long customerId, long assignmentId, String content,
                                 String catchContent, String assignmentQuestion) {
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        final ContentValues values = new ContentValues();
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_CONTENT, content);
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_CATCH_CONTENT, catchContent);
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_ID, assignmentId);
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_QUESTION, assignmentQuestion);
        values.put(AssignmentTable.Columns.COLUMN_USER_ID, customerId);
        long createId = database.insert(TABLE_NAME, null, values);
        DatabaseManager.getInstance().closeDatabase();
        return createId;
    }

    /**
     * Rewrites the three text columns of the row matching both ids, leaving assignmentId and
     * userId unchanged. No row is created when none matches, so a missing assignment has to be
     * added with createAssignment.
     */
    public long updateAssignment(long customerId, long assignmentId, String content,
                                 String catchContent, String assignmentQuestion) {
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        final ContentValues values = new ContentValues();
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_CONTENT, content);
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_CATCH_CONTENT, catchContent);
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_QUESTION, assignmentQuestion);

        String selection = Columns.COLUMN_ASSIGNMENT_ID + " =? and "
                + Columns.COLUMN_USER_ID + " =? ";
        // The ids are bound as strings; the INTEGER affinity of both columns makes SQLite compare
        // them as numbers.
        String[] selectionArgs = new String[]{"" + assignmentId, "" + customerId};
        long updateId = update(database, values, selection, selectionArgs);
        DatabaseManager.getInstance().closeDatabase();
        return updateId;
    }

    /**
     * Same match as updateAssignment, but only assignmentContent changes; the question and catch
     * content keep their values.
     */
    public long updateAssignmentContent(long customerId, long assignmentId, String content) {
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        final ContentValues values = new ContentValues();
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_CONTENT, content);
        String selection = Columns.COLUMN_ASSIGNMENT_ID + " =? and "
                + Columns.COLUMN_USER_ID + " =? ";
        String[] selectionArgs = new String[]{"" + assignmentId, "" + customerId};
        long updateId = update(database, values, selection, selectionArgs);
        DatabaseManager.getInstance().closeDatabase();
        return updateId;
    }

    /**
     * Changes only assignmentCatchContent of the matching row; the other columns keep their
     * values.
     */
    public long updateAssignmentCatchContent(long customerId, long assignmentId,
                                             String catchContent) {
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        final ContentValues values = new ContentValues();
        values.put(AssignmentTable.Columns.COLUMN_ASSIGNMENT_CATCH_CONTENT, catchContent);
        String selection = Columns.COLUMN_ASSIGNMENT_ID + " =? and "
                + Columns.COLUMN_USER_ID + " =? ";
        String[] selectionArgs = new String[]{"" + assignmentId, "" + customerId};
        long updateId = update(database, values, selection, selectionArgs);
        DatabaseManager.getInstance().closeDatabase();
        return updateId;
    }

    /**
     * Counts rows for this user and assignment; count(1) yields exactly one row, so the loop reads
     * it once. A null assignmentId becomes the text null in the SQL, and since "= null" is never
     * true the count is 0 and the result false.
     */
    public boolean checkIsAssignmentExist(long customerId, Long assignmentId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        boolean isExist = false;
        String count =
                "select count(1) from assignment where assignmentId=" + assignmentId + " and userId="
                        + customerId;
        Cursor cursor = database.rawQuery(count, new String[]{});
        cursor.moveToFirst();
        int indexCount = 0;
        while (!cursor.isAfterLast()) {
            indexCount = cursor.getInt(0);
            cursor.moveToNext();
        }
        if (indexCount > 0) {
            isExist = true;
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return isExist;
    }

    /**
     * Returns an object with content, catchContent and question keys, or an empty object when no
     * row matches; a NULL column becomes a JSON null. With assignmentId unique there is at most
     * one row, and a later row would overwrite an earlier one's keys.
     */
    public JsonObject getAssignmentContentById(long userId, long assignmentId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String content = "select assignmentContent,assignmentCatchContent,"
                + "assignmentQuestion from assignment"
                + " where assignmentId=" + assignmentId + " and userId=" + userId;
        Cursor cursor = database.rawQuery(content, new String[]{});
        cursor.moveToFirst();
        JsonObject jsonObject = new JsonObject();
        while (!cursor.isAfterLast()) {
            jsonObject.addProperty("content", cursor.getString(0));
            jsonObject.addProperty("catchContent", cursor.getString(1));
            jsonObject.addProperty("question", cursor.getString(2));
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return jsonObject;
    }

    /**
     * Deletes by assignmentId for every user and returns the number of rows removed, 0 or 1 given
     * the unique constraint.
     */
    public int deleteAssignmentById(long assignmentId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String where = "assignmentId=?";
        String[] whereArgs = new String[]{"" + assignmentId};
        int status = database.delete(TABLE_NAME, where, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        return status;
    }

    /**
     * Loaded, and so creates the singleton, on first use from getInstance.
     */
    private static final class Holder {
        public static final AssignmentTable INSTANCE = new AssignmentTable();
    }

    private AssignmentTable() {
    }
}
