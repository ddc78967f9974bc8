/*
 * Defines the offline_answer table, which holds one answer per assignment with its content,
 * images, task content, customer and task ids. It builds ContentValues for full and partial rows
 * and deletes a row by assignment id, opening and closing the shared database through
 * DatabaseManager; the singleton comes from the holder class.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

public class OfflineAnswerTable extends SQLTable {
	private OfflineAnswerTable() {
	}


	private static final class Holder {
		public static final OfflineAnswerTable INSTANCE = new OfflineAnswerTable();
	}

	public static synchronized OfflineAnswerTable getInstance() {
		return Holder.INSTANCE;
	}

	public static final String TABLE_NAME = "offline_answer";

	public static final class Columns extends SQLTable.BaseColumns {

		public static final String ASSIGNMENT_ID = "assignmentId";
		public static final String TASK_CONTENT = "taskContent";
		public static final String ASSIGNMENT_CONTENT = "assignmentContent";
		public static final String IMAGES = "images";
		public static final String CREATE_TIME = "createTime";
		public static final String CUSTOMER_ID = "customerId";
		public static final String TASK_ID = "taskId";
		public static final String FLAG = "flag";

	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	protected String getUniqueConstraint() {
		// With REPLACE on assignmentId, inserting a second answer for the same assignment deletes
		// the first row, so at most one row exists per assignment.
		return "UNIQUE (" + Columns.ASSIGNMENT_ID + ") ON CONFLICT REPLACE";
	}

	/**
	 * Full row for an insert: flag starts at 0, and createTime is omitted so the CURRENT_TIMESTAMP
	 * default fills it.
	 */
	public ContentValues getContentValues(long assignmentId,
			String assignmentContent, String images, String taskContent,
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
	 * Sets only content, images and flag 0; assignmentId, taskContent and customerId are NOT NULL
	 * without defaults, so SQLite rejects an insert made from these values alone.
	 */
	public static ContentValues getContentValues(String assignmentContent,
			String images) {
		ContentValues values = new ContentValues();
		values.put(Columns.ASSIGNMENT_CONTENT, assignmentContent);
		values.put(Columns.IMAGES, images);
		values.put(Columns.FLAG, 0);
		return values;
	}

	@Override
	protected Map<String, String> getColumnDefinitions() {
		Map<String, String> columns = new LinkedHashMap<String, String>();
		columns.put(Columns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columns.put(Columns.ASSIGNMENT_ID, "INTEGER NOT NULL");
		columns.put(Columns.ASSIGNMENT_CONTENT, "TEXT NOT NULL");
		columns.put(Columns.IMAGES, "TEXT");
		columns.put(Columns.TASK_CONTENT, "TEXT NOT NULL");
		columns.put(Columns.CREATE_TIME,
				"TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ");
		columns.put(Columns.CUSTOMER_ID, "INTEGER NOT NULL");
		columns.put(Columns.TASK_ID, "INTEGER");
		columns.put(Columns.FLAG, "INTEGER  DEFAULT 0");
		return columns;
	}

	/**
	 * Returns the number of rows deleted, which the unique constraint keeps at 0 or 1.
	 */
	public int deleteOfflineAnswerByAssignmentId(long assignmentId) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		final String where = Columns.ASSIGNMENT_ID + "=?";
		final String[] delArgs = { String.valueOf(assignmentId) };
		int sucStatus = delete(database, where, delArgs);
		DatabaseManager.getInstance().closeDatabase();
		return sucStatus;
	}

	/**
	 * Does nothing, so a version change leaves this table's schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
