/*
 * Stores the server's list of assignment status descriptions in the SQLite table "status_desc" and
 * reads them back as a lookup keyed by status code. addNewStatusDesc turns each JSON object into
 * ContentValues through getContentValues and inserts it. getAllStatusDesc reads the same six
 * columns back, in the order fixed by getColumnNames, into StatusDesc objects. The one instance is
 * shared through getInstance. Its own onUpgrade does nothing; WcsSQLiteHelper creates the table on
 * a fresh install and when upgrading from version 5.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.persistence.entity.StatusDesc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StatusDescTable extends SQLTable {

    public static final String tableName = "status_desc";

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily, and the JVM's class initialisation makes that creation thread-safe.
     */
    private static final class Holder {
        public static final StatusDescTable instance = new StatusDescTable();
    }

    public static synchronized StatusDescTable getInstance() {
        return Holder.instance;
    }

    public static final class Columns {
        public static final String assignmentStatusColumn = "assignmentStatus";
        public static final String assignmentStatusTextColumn = "assignmentStatusText";
        public static final String assignmentStatusColorColumn = "assignmentStatusColor";
        public static final String buttonTextColumn = "buttonText";
        public static final String multiSubmitButtonTextColumn = "multiSubmitButtonText";
        public static final String assignmentStatusMsgColumn = "assignmentStatusMsg";
    }

    @Override
    public String getName() {
        return tableName;
    }

    @Override
    protected String getUniqueConstraint() {
        // Because of ON CONFLICT REPLACE, inserting a row whose assignmentStatus already exists
        // replaces the old row, so each status code has at most one description.
        return "UNIQUE (" + Columns.assignmentStatusColumn + ") ON CONFLICT REPLACE";
    }

    private StatusDescTable() {
    }

    @Override
    protected Map<String, String> getColumnDefinitions() {
        // A LinkedHashMap keeps the columns in the order they are put, with _id first.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");

        map.put(Columns.assignmentStatusColumn, "INTEGER NOT NULL");
        map.put(Columns.assignmentStatusTextColumn, "TEXT NOT NULL");
        map.put(Columns.assignmentStatusColorColumn, "TEXT NOT NULL");
        // buttonText is the only text column here that allows NULL; every other column must be
        // non-null.
        map.put(Columns.buttonTextColumn, "TEXT");
        map.put(Columns.multiSubmitButtonTextColumn, "TEXT NOT NULL");
        map.put(Columns.assignmentStatusMsgColumn, "TEXT NOT NULL");

        return map;
    }

    /**
     * Left empty; this table needs no per-table migration step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

    }

    /**
     * Keys are the column names, so the result can be passed straight to insert.
     */
    public static ContentValues getContentValues(int assignmentStatus, String assignmentStatusText, String assignmentStatusColor,
                                                 String assignmentButtonText, String assignmentMultisubmitButtonText, String msg) {
        ContentValues values = new ContentValues();
        values.put(Columns.assignmentStatusColumn, assignmentStatus);
        values.put(Columns.assignmentStatusTextColumn, assignmentStatusText);
        values.put(Columns.assignmentStatusColorColumn, assignmentStatusColor);
        values.put(Columns.buttonTextColumn, assignmentButtonText);
        values.put(Columns.multiSubmitButtonTextColumn, assignmentMultisubmitButtonText);
        values.put(Columns.assignmentStatusMsgColumn, msg);

        return values;
    }

    private String[] getColumnNames() {
        // The order of this array fixes the cursor indices used in getAllStatusDesc: 0 is the
        // status code and 5 is the message.
        String[] columns = {Columns.assignmentStatusColumn, Columns.assignmentStatusTextColumn,
                Columns.assignmentStatusColorColumn, Columns.buttonTextColumn, Columns.multiSubmitButtonTextColumn, Columns.assignmentStatusMsgColumn};
        return columns;
    }

    public void addNewStatusDesc(JsonArray arr) {
        // Each openDatabase here is matched by the closeDatabase after the loop.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for (int i = 0, size = arr.size(); i < size; i++) {
            JsonObject jo = arr.get(i).getAsJsonObject();

            int assignmentStatus = JsonUtil.jsonElementToInteger(jo.get("assignmentStatus"));
            String assignmentStatusText = JsonUtil.jsonElementToString(jo.get("assignmentStatusText"));
            String assignmentStatusColor = JsonUtil.jsonElementToString(jo.get("assignmentStatusColor"));
            String assignmentButtonText = JsonUtil.jsonElementToString(jo.get("buttonText"));
            String assignmentMultisubmitButtonText = JsonUtil.jsonElementToString(jo.get("multiSubmitButtonText"));
            String msg = JsonUtil.jsonElementToString(jo.get("assignmentStatusMsg"));

            // Thanks to the unique constraint, a status already stored is overwritten rather than
            // duplicated, so sending the whole list again refreshes it.
            insert(db, null, getContentValues(assignmentStatus, assignmentStatusText, assignmentStatusColor, assignmentButtonText, assignmentMultisubmitButtonText, msg));
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    public SparseArray<StatusDesc> getAllStatusDesc() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SparseArray<StatusDesc> statusDescs = new SparseArray<StatusDesc>();
        String[] columns = getColumnNames();
        StatusDesc statusDesc;
        // Passing no selection reads every row of the table.
        Cursor cursor = super.query(db, columns, null, null, null);
        while (cursor.moveToNext()) {
            statusDesc = new StatusDesc();
            statusDesc.code = cursor.getInt(0);

            // Columns map to StatusDesc fields by position: status text becomes message, colour
            // becomes detail, button text becomes title, multi-submit button text becomes hint,
            // and the status message becomes remark. Null or empty values become "".
            if (StringUtils.isNotEmpty(cursor.getString(1)))
                statusDesc.message = cursor.getString(1);
            else statusDesc.message = "";
            if (StringUtils.isNotEmpty(cursor.getString(2)))
                statusDesc.detail = cursor.getString(2);
            else statusDesc.detail = "";
            if (StringUtils.isNotEmpty(cursor.getString(3)))
                statusDesc.title = cursor.getString(3);
            else statusDesc.title = "";
            if (StringUtils.isNotEmpty(cursor.getString(4)))
                statusDesc.hint = cursor.getString(4);
            else statusDesc.hint = "";
            if (StringUtils.isNotEmpty(cursor.getString(5)))
                statusDesc.remark = cursor.getString(5);
            else statusDesc.remark = "";
            // Keyed by code; since codes are unique in the table, each put adds a new entry.
            statusDescs.put(statusDesc.code, statusDesc);
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return statusDescs;
    }

}
