/*
 * Keeps distinct search keywords in search_history: inserts skip keywords already stored, reads
 * return at most the 20 newest by descending _id, and one call clears the table. Each method opens
 * and closes the shared database through DatabaseManager; unlike SearchAssignHistoryTable,
 * onUpgrade does nothing.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchHistoryTable extends SQLTable {
	private SearchHistoryTable() {
	}

	private static final class SearchHistoryHolder {
		public static final SearchHistoryTable INSTANCE = new SearchHistoryTable();
	}

	public static synchronized SearchHistoryTable getInstance() {
		return SearchHistoryHolder.INSTANCE;
	}

	public static final String TABLE_NAME = "search_history";

	public static final class Columns {

		public static final String KEYWORD = "keyword";

	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	protected String getUniqueConstraint() {
		return "UNIQUE (" + BaseColumns.ID + ") ON CONFLICT REPLACE";
	}

	@Override
	protected Map<String, String> getColumnDefinitions() {
		Map<String, String> columns = new LinkedHashMap<String, String>();
		columns.put(BaseColumns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columns.put(Columns.KEYWORD, "TEXT NOT NULL");
		return columns;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns 0 without inserting when the keyword already exists, so repeats keep their first
	 * position; otherwise the new row id, or -1 on a failed insert.
	 */
	public long insertSearchRecord(String keyword) {
		long recordId = 0L;
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		String selection = Columns.KEYWORD + "= ?";
		String[] selctArgs = { keyword };
		Cursor cursor = query(database, null, selection, selctArgs, null);
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) {
			ContentValues values = new ContentValues();
			values.put(Columns.KEYWORD, keyword);
			recordId = insert(database, values);
		}
		DatabaseManager.getInstance().closeDatabase();
		return recordId;
	}

	public ArrayList<String> getHistoryRecords() {
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		ArrayList<String> historyList = new ArrayList<String>();
		String[] columns = { Columns.KEYWORD };
		// LIMIT 20 rides on the sort order string, which lands after ORDER BY: of 30 stored
		// keywords, ids 30 down to 11 are returned.
		String orderBy = BaseColumns.ID + " " + "DESC" + " " + "LIMIT 20";
		Cursor cursor = query(database, columns, null, null, orderBy);
		while (cursor.moveToNext()) {
			String keyWord = cursor.getString(0);
			historyList.add(keyWord);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return historyList;
	}

	public void removeAllHistoryRecords() {
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		// A null selection deletes every row.
		delete(database, null, null);
		DatabaseManager.getInstance().closeDatabase();
	}
}
