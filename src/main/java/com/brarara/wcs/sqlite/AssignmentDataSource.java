/*
 * Stores assignment rows for the current user in the shared SQLite database. open borrows the
 * connection from DatabaseManager, and close returns it, so the other methods only work between
 * the two calls. Every method except deleteAssignmentById limits rows by the "customerId" long
 * from the default shared preferences, which is 0 when unset. getAssignmentContentById packs the
 * content, catch content and question of a row into a Gson JsonObject.
 */
package com.brarara.wcs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

public class AssignmentDataSource {

	private SQLiteDatabase database;
	private Context context;

	/**
	 * The context is kept only to read the default shared preferences in each call.
	 */
	public AssignmentDataSource(Context context) {
		this.context = context;
	}

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Returns the new row id from insert, or -1 when the insert fails.
	 */
	public long createAssignment(long assignmentId, String assignmentContent, String assignmentCatchContent, String assignmentQuestion) {
		Long customerId = PreferenceManager.getDefaultSharedPreferences(this.context)
				.getLong("customerId", 0);
		ContentValues values = new ContentValues();
		values.put("assignmentContent", assignmentContent);
		values.put("assignmentCatchContent", assignmentCatchContent);
		values.put("assignmentId", assignmentId);
		values.put("assignmentQuestion", assignmentQuestion);
		values.put("userId", customerId);
		return database.insert("assignment", null, values);
	}
	
	/**
	 * assignmentId and userId are not changed. The result is the number of rows updated, so it is
	 * 0 when this user has no row with that id.
	 */
	public long updateAssignment(long assignmentId, String assignmentContent, String assignmentCatchContent, String assignmentQuestion) {
		Long customerId = PreferenceManager.getDefaultSharedPreferences(this.context)
				.getLong("customerId", 0);
		ContentValues values = new ContentValues();
		values.put("assignmentContent", assignmentContent);
		values.put("assignmentCatchContent", assignmentCatchContent);
		values.put("assignmentQuestion", assignmentQuestion);
		return database.update("assignment", values, "assignmentId = "+assignmentId+" and userId = "+customerId+" ", new String[] {});
	}
	
	/**
	 * Changes only assignmentContent and leaves the catch content and question as they were.
	 */
	public long updateAssignmentContent(long assignmentId, String assignmentContent) {
		Long customerId = PreferenceManager.getDefaultSharedPreferences(this.context)
				.getLong("customerId", 0);
		ContentValues values = new ContentValues();
		values.put("assignmentContent", assignmentContent);
		return database.update("assignment", values, "assignmentId = "+assignmentId+" and userId = "+customerId+" ", new String[] {});
	}
	
	/**
	 * Changes only assignmentCatchContent for the matching row of the current user.
	 */
	public long updateAssignmentCatchContent(long assignmentId, String assignmentCatchContent) {
		Long customerId = PreferenceManager.getDefaultSharedPreferences(this.context)
				.getLong("customerId", 0);
		ContentValues values = new ContentValues();
		values.put("assignmentCatchContent", assignmentCatchContent);
		return database.update("assignment", values, "assignmentId = "+assignmentId+" and userId = "+customerId+" ", new String[] {});
	}
	
	public boolean checkIsAssignmentExist(Long assignmentId) {
		Long customerId = PreferenceManager.getDefaultSharedPreferences(this.context)
				.getLong("customerId", 0);

		boolean isExist = false;
		String sql = "select count(1) from assignment where assignmentId=" + assignmentId + " and userId=" + customerId;
		Cursor cursor = database.rawQuery(sql, new String[] {});
		// A count query always yields exactly one row, so the loop reads the count once.
		cursor.moveToFirst();
		int count = 0;
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(0);
			cursor.moveToNext();
		}
		// Any count above zero means the row exists; two rows with the same id and user give count
		// 2 and still true.
		if (count > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	public JsonObject getAssignmentContentById(Long assignmentId) {
		Long customerId = PreferenceManager.getDefaultSharedPreferences(this.context)
				.getLong("customerId", 0);

		Cursor cursor = database.rawQuery("select assignmentContent,assignmentCatchContent,assignmentQuestion from assignment where assignmentId="
				+ assignmentId+" and userId="+customerId, new String[] {});
		cursor.moveToFirst();
		JsonObject jsonObject=new JsonObject();
		// When nothing matches, the loop never runs and an empty JsonObject is returned. When
		// several rows match, addProperty replaces the same keys, so the last row's values win.
		while (!cursor.isAfterLast()) {
			jsonObject.addProperty("content", cursor.getString(0));
			jsonObject.addProperty("catchContent", cursor.getString(1));
			jsonObject.addProperty("question", cursor.getString(2));
			cursor.moveToNext();
		}
		cursor.close();
		return jsonObject;
	}
	
	/**
	 * The id is bound as a String to the placeholder and is not limited by userId, so matching
	 * rows of every user are deleted. Returns the number of rows removed.
	 */
	public int deleteAssignmentById(String assignmentId) {
		String[] args = { assignmentId };
		return database.delete("assignment", "assignmentId=?", args);
	}
}
