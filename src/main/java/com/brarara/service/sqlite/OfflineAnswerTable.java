/*
 * Keeps answers saved offline in the SQLite table offline_answer, one row per assignment. Callers
 * build rows with one of the getContentValues methods and write them through the inherited
 * SQLTable methods. deleteOfflineAnswerByAssignmentId opens the shared database through
 * DatabaseManager, removes the row and closes the database again. The single instance comes from
 * getInstance.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

public class OfflineAnswerTable extends SQLTable {

	public static final String TABLE_NAME = "offline_answer";

	public static final class Columns extends SQLTable.BaseColumns {
		public static final String ASSIGNMENT_ID = "assignmentId";
		public static final String ASSIGNMENT_CONTENT = "assignmentContent";
		public static final String IMAGES = "images";
		public static final String TASK_CONTENT = "taskContent";
		public static final String CREATE_TIME = "createTime";
		public static final String CUSTOMER_ID = "customerId";
		public static final String TASK_ID = "taskId";
		public static final String FLAG = "flag";
	}

	public static final class Holder {
		public static final OfflineAnswerTable INSTANCE = new OfflineAnswerTable();

		private Holder() {
		}
	}

	/**
	 * Holds only content, images and a flag of 0; when the map is used in an update, the columns
	 * it leaves out keep their stored values.
	 */
	public static ContentValues getContentValues(String assignmentContent,
			String images) {
		ContentValues cv = new ContentValues();

		cv.put(Columns.ASSIGNMENT_CONTENT, assignmentContent);
		cv.put(Columns.IMAGES, images);
		cv.put(Columns.FLAG, 0);
		return cv;
	}

	/**
	 * Sets flag to 0 explicitly, matching the column default; createTime is left out, so SQLite
	 * fills it with CURRENT_TIMESTAMP on insert.
	 */
	public ContentValues getContentValues(long assignmentId,
			String assignmentContent, String images, String taskContent,
			long customerId, long taskId) {
		ContentValues cv = new ContentValues();

		cv.put(Columns.ASSIGNMENT_ID, assignmentId);
		cv.put(Columns.ASSIGNMENT_CONTENT, assignmentContent);
		cv.put(Columns.IMAGES, images);
		cv.put(Columns.TASK_CONTENT, taskContent);
		cv.put(Columns.CUSTOMER_ID, customerId);
		cv.put(Columns.TASK_ID, taskId);
		cv.put(Columns.FLAG, 0);
		return cv;
	}

	public synchronized static OfflineAnswerTable getInstance() {
		return Holder.INSTANCE;
	}

	@Override
	public Map<String, String> getColumnDefinitions() {
		Map<String, String> definitions = new LinkedHashMap<String, String>();

		definitions.put(Columns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		definitions.put(Columns.ASSIGNMENT_ID, "INTEGER NOT NULL");
		definitions.put(Columns.ASSIGNMENT_CONTENT, "TEXT NOT NULL");
		definitions.put(Columns.IMAGES, "TEXT");
		definitions.put(Columns.TASK_CONTENT, "TEXT NOT NULL");
		definitions.put(Columns.CREATE_TIME,
				"TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ");
		definitions.put(Columns.CUSTOMER_ID, "INTEGER NOT NULL");
		definitions.put(Columns.TASK_ID, "INTEGER");
		definitions.put(Columns.FLAG, "INTEGER  DEFAULT 0");
		return definitions;
	}

	/**
	 * Returns the number of rows removed, which is 0 or 1 because assignmentId is unique; the
	 * delete is bracketed by DatabaseManager's open and close calls.
	 */
	public int deleteOfflineAnswerByAssignmentId(long assignmentId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int count = delete(db, Columns.ASSIGNMENT_ID + "=?",
				new String[] { String.valueOf(assignmentId) });

		DatabaseManager.getInstance().closeDatabase();
		return count;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getTableConstraint() {
		// A second row for the same assignmentId replaces the first, so saving an answer again
		// overwrites it instead of adding a duplicate.
		return "UNIQUE (" + Columns.ASSIGNMENT_ID + ") ON CONFLICT REPLACE";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing to do
	}

	private OfflineAnswerTable() {
	}

}
