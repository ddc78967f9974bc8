/*
 * Keeps a local log of scanned codes, each row holding the code, its type, location, an image path
 * with size, task and assignment ids and status integers, and converts between rows, JSON and
 * BarcodeInfo. Rows enter through insertBarcodeRecord, which maps a JsonObject to ContentValues
 * with getContentValues. Reads select the columns from getColumnNames and decode each row by
 * position in readBarcodeInfo, readCode or readAssignmentId, so those index-based readers depend
 * on that array's order. Deletes remove all rows of one assignment or of one user.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.BarcodeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BarcodeTable extends SQLTable {

    /**
     * Holds the singleton; it is created when getInstance first loads this holder.
     */
    public static final class BarcodeHolder {
        public static final BarcodeTable INSTANCE = new BarcodeTable();

        private BarcodeHolder() {}
    }

    public static final String TABLE_NAME = "barcode";

    /**
     * These names double as the JSON keys read in getContentValues and as the SQL column names.
     */
    public static final class Columns {

        public static final String uuid = "uuid";

        public static final String searchType = "searchType";

        public static final String userId = "userId";

        public static final String code = "code";

        public static final String type = "type";

        public static final String latitude = "latitude";

        public static final String longitude = "longitude";

        public static final String webPStatus = "webPStatus";

        public static final String endDataTime = "endDataTime";

        public static final String assignmentId = "assignmentId";

        public static final String taskId = "taskId";

        public static final String submitStatus = "submitStatus";

        public static final String passed = "passed";

        public static final String ignore = "ignore";

        public static final String path = "path";

        public static final String width = "width";

        public static final String height = "height";

        public static final String date = "date";

    }

    public static synchronized BarcodeTable getInstance() {
        return BarcodeHolder.INSTANCE;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public Map<String, String> getColumnDefinitions() {
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        columns.put(Columns.uuid, "TEXT NOT NULL");
        columns.put(Columns.searchType, "integer not null default 1");
        // The declared type Long contains no INT, so under SQLite's affinity rules these columns
        // get NUMERIC affinity; whole numbers are still stored as integers and read back with
        // getLong.
        columns.put(Columns.userId, "Long not null");
        columns.put(Columns.code, "TEXT NOT NULL");
        columns.put(Columns.type, "TEXT NOT NULL");
        columns.put(Columns.latitude, "TEXT NOT NULL");
        columns.put(Columns.longitude, "TEXT NOT NULL");
        columns.put(Columns.webPStatus, "integer not null default 0");
        columns.put(Columns.endDataTime, "Long not null");
        columns.put(Columns.assignmentId, "Long not null");
        columns.put(Columns.taskId, "Long not null");
        columns.put(Columns.submitStatus, "integer not null default 0");
        columns.put(Columns.passed, "integer not null default 0");
        columns.put(Columns.ignore, "integer not null default 0");
        columns.put(Columns.path, "TEXT NOT NULL");
        columns.put(Columns.width, "integer not null default 0");
        columns.put(Columns.height, "integer not null default 0");
        columns.put(Columns.date, "TEXT NOT NULL");
        return columns;
    }

    /**
     * _id is autoincremented and the values from getContentValues never include it, so this
     * REPLACE only takes effect when an explicit _id is written; rows with equal codes or uuids
     * are kept side by side.
     */
    @Override
    public String getTableConstraint() {
        return "UNIQUE (_id) ON CONFLICT REPLACE";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns every row of the user as BarcodeInfo, in whatever order SQLite yields them since no
     * ordering is given; the list is empty if the user has none.
     */
    public List<BarcodeInfo> getAllBarcodeRecords(long userId) {
        SQLiteDatabase dw = DatabaseManager.getInstance().openDatabase();
        // The read runs inside a transaction that is marked successful and ended before the cursor
        // is closed; by then all rows have already been copied into the list.
        dw.beginTransaction();

        List<BarcodeInfo> list = new ArrayList<>();
        Cursor c = super.query(dw,getColumnNames(),Columns.userId + " = ?",
                new String[]{String.valueOf(userId)},null);
        // moveToNext from the initial position before the first row visits each row once and
        // returns false at the end, so an empty result just leaves the list empty.
        while (c.moveToNext()) {
            list.add(readBarcodeInfo(c));
        }
        dw.setTransactionSuccessful();
        dw.endTransaction();

        // Close query cursors and release the database.
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return list;
    }

    /**
     * Same as getAllBarcodeRecords but narrowed to one assignment of the user.
     */
    public List<BarcodeInfo> getAllBarcodeRecordsByAssignmentId(long userId,long assignmentId) {
        SQLiteDatabase dw = DatabaseManager.getInstance().openDatabase();
        dw.beginTransaction();

        List<BarcodeInfo> list = new ArrayList<>();
        Cursor c = super.query(dw,getColumnNames(),Columns.userId + " = ? AND "+ Columns.assignmentId + "= ? ",
                new String[]{String.valueOf(userId),String.valueOf(assignmentId)},null);
        while (c.moveToNext()) {
            list.add(readBarcodeInfo(c));
        }
        dw.setTransactionSuccessful();
        dw.endTransaction();

        // Close query cursors and release the database.
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return list;
    }

    /**
     * Returns the distinct assignmentIds of the user's rows whose endDataTime is strictly less
     * than the given value, in first-seen order. Example: rows with assignmentIds 5, 3, 5 and
     * endDataTime 100, 200, 300 queried with 250 yield [5, 3], since 300 < 250 fails for the third
     * row.
     */
    public List<Long> getAssignmentList(long userId,long endDataTime) {
        SQLiteDatabase dw = DatabaseManager.getInstance().openDatabase();
        dw.beginTransaction();

        List<Long> list = new ArrayList<>();
        Cursor c = super.query(dw,getColumnNames(),Columns.userId + " = ? AND "+ Columns.endDataTime + "< ? ",
                new String[]{String.valueOf(userId),String.valueOf(endDataTime)},null);
        // Collect each assignment id once
        while (c.moveToNext()) {
            // The long from readAssignmentId is autoboxed to Long, so contains compares by value
            // and a row whose id is already in the list is skipped.
            if (!list.contains(readAssignmentId(c))) {
                list.add(readAssignmentId(c));
            }
        }
        dw.setTransactionSuccessful();
        dw.endTransaction();

        // Close query cursors and release the database.
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return list;
    }

    /**
     * Returns only the code column of the user's rows. The order text _id DESC LIMIT 20 keeps at
     * most the 20 most recently inserted rows, newest first, because _id autoincrements.
     */
    public ArrayList<String> getBarcodeRecordsByUserId(long userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<String> indexList = new ArrayList<>();
        Cursor c = query(db,getColumnNames(),"userId = ?",
            new String[]{String.valueOf(userId)}, "_id DESC LIMIT 20");
        while (c.moveToNext()) {
            indexList.add(readCode(c));
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return indexList;
    }

    /**
     * Copies 18 fields from the JSON object into ContentValues under the same keys, leaving out
     * _id so SQLite assigns it. Being static, it builds values without needing the singleton.
     */
    public static ContentValues getContentValues(JsonObject jsonObject) {
        ContentValues values = new ContentValues();
        // Each value goes through the JsonUtil converter matching its column: strings for the TEXT
        // columns, integers for the integer columns and longs for the Long columns.
        String uuid = JsonUtil.jsonElementToString(jsonObject.get("uuid"));
        int searchType = JsonUtil.jsonElementToInteger(jsonObject.get("searchType"));
        long userId = JsonUtil.jsonElementToLong(jsonObject.get("userId"));
        String code = JsonUtil.jsonElementToString(jsonObject.get("code"));
        String type = JsonUtil.jsonElementToString(jsonObject.get("type"));
        String longitude = JsonUtil.jsonElementToString(jsonObject.get("longitude"));
        String latitude = JsonUtil.jsonElementToString(jsonObject.get("latitude"));
        int webPStatus = JsonUtil.jsonElementToInteger(jsonObject.get("webPStatus"));
        long endDataTime = JsonUtil.jsonElementToLong(jsonObject.get("endDataTime"));
        long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
        long taskId = JsonUtil.jsonElementToLong(jsonObject.get("taskId"));
        int submitStatus = JsonUtil.jsonElementToInteger(jsonObject.get("submitStatus"));
        int passed = JsonUtil.jsonElementToInteger(jsonObject.get("passed"));
        int ignore = JsonUtil.jsonElementToInteger(jsonObject.get("ignore"));
        String path = JsonUtil.jsonElementToString(jsonObject.get("path"));
        int width = JsonUtil.jsonElementToInteger(jsonObject.get("width"));
        int height = JsonUtil.jsonElementToInteger(jsonObject.get("height"));
        String date = JsonUtil.jsonElementToString(jsonObject.get("date"));

        values.put(Columns.uuid,uuid);
        values.put(Columns.searchType,searchType);
        values.put(Columns.userId, userId);
        values.put(Columns.code,code);
        values.put(Columns.type, type);
        values.put(Columns.latitude, latitude);
        values.put(Columns.longitude, longitude);
        values.put(Columns.webPStatus, webPStatus);
        values.put(Columns.endDataTime, endDataTime);
        values.put(Columns.assignmentId, assignmentId);
        values.put(Columns.taskId, taskId);
        values.put(Columns.submitStatus,submitStatus);
        values.put(Columns.passed,passed);
        values.put(Columns.ignore,ignore);
        values.put(Columns.path,path);
        values.put(Columns.width,width);
        values.put(Columns.height,height);
        values.put(Columns.date,date);

        return values;
    }

    private BarcodeTable() {
        super();
    }

    /**
     * uuid, code, type, latitude, longitude, path and date are NOT NULL with no default, so each
     * must be non-null in the JSON-derived values for SQLite to accept the row.
     */
    public long insertBarcodeRecord(JsonObject jsonObject) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long updateCnt = insert(db,null,getContentValues(jsonObject));
        DatabaseManager.getInstance().closeDatabase();
        return updateCnt;
    }


    /**
     * Deletes rows of the assignment across all users; the row count from delete is discarded.
     */
    public void removeAllBarcodeRecordsByAssignmentId(long assignmentId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        delete(db,Columns.assignmentId + " = ?", new String[] { String.valueOf(assignmentId) });
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Clears every stored code of the user regardless of assignment.
     */
    public void removeAllBarcodeRecordsByUserId(long userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        delete(db,Columns.userId + " = ?", new String[] { String.valueOf(userId) });
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The order here fixes the cursor positions, such as uuid at 0, code at 3, assignmentId at 9
     * and date at 17, which readBarcodeInfo, readCode and readAssignmentId rely on; _id is not
     * selected.
     */
    private String[] getColumnNames() {
        return new String[] {Columns.uuid, Columns.searchType, Columns.userId, Columns.code, Columns.type,
                    Columns.latitude, Columns.longitude, Columns.webPStatus, Columns.endDataTime, Columns.assignmentId, Columns.taskId,Columns.submitStatus
                    ,Columns.passed, Columns.ignore, Columns.path, Columns.width, Columns.height,Columns.date};
    }

    private String readCode(Cursor c) {
        return c.getString(3);
    }

    /**
     * Reads all 18 selected columns by position into a new BarcodeInfo, using getters whose types
     * match the stored columns.
     */
    private BarcodeInfo readBarcodeInfo(Cursor c) {
        BarcodeInfo barcodeInfo = new BarcodeInfo();
        barcodeInfo.setUuid(c.getString(0));
        barcodeInfo.setSearchType(c.getInt(1));
        barcodeInfo.setUserId(c.getLong(2));
        barcodeInfo.setCode(c.getString(3));
        barcodeInfo.setType(c.getString(4));
        barcodeInfo.setLatitude(c.getString(5));
        barcodeInfo.setLongitude(c.getString(6));
        barcodeInfo.setWebPStatus(c.getInt(7));
        barcodeInfo.setEndDataTime(c.getLong(8));
        barcodeInfo.setAssignmentId(c.getLong(9));
        barcodeInfo.setTaskId(c.getLong(10));
        barcodeInfo.setSubmitStatus(c.getInt(11));
        barcodeInfo.setPassed(c.getInt(12));
        barcodeInfo.setIgnore(c.getInt(13));
        barcodeInfo.setPath(c.getString(14));
        barcodeInfo.setWidth(c.getInt(15));
        barcodeInfo.setHeight(c.getInt(16));
        barcodeInfo.setDate(c.getString(17));
        return barcodeInfo;
    }

    private long readAssignmentId(Cursor c) {
        return c.getLong(9);
    }


}
