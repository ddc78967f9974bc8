/*
 * Records search keywords for assignments in search_assign_history, skipping keywords already
 * stored, and returns up to the 20 most recent or clears them all. _id grows with each insert, so
 * ordering by it gives recency. onUpgrade creates the table for installs coming from versions 5 to
 * 7.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchAssignHistoryTable extends SQLTable {
	private SearchAssignHistoryTable() {
	}

	private static final class SearchHistoryHolder {
		public static final SearchAssignHistoryTable INSTANCE = new SearchAssignHistoryTable();
	}

	public static synchronized SearchAssignHistoryTable getInstance() {
		return SearchHistoryHolder.INSTANCE;
	}

	public static final String TABLE_NAME = "search_assign_history";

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
		// CREATE TABLE IF NOT EXISTS leaves an existing table and its rows intact, so running it
		// on these upgrades only adds the table where it is missing.
		if (oldVersion == 7 || oldVersion == 5 || oldVersion == 6) {
			final String createTable = SearchAssignHistoryTable.getInstance().toCreateQuery();
			db.execSQL(createTable);
		}
	}

	/**
	 * Looks the keyword up first; if any row has it, nothing is inserted and 0 is returned, so a
	 * repeated search keeps its original _id and position. Otherwise returns the new row id, or -1
	 * if the insert fails.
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
		// The query helper passes sortOrder as the ORDER BY text, so appending LIMIT 20 caps the
		// rows: with 25 keywords stored, ids 25 down to 6 come back, newest first.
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
