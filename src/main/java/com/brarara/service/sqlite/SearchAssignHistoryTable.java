/*
 * Records assignment search keywords in the table search_assign_history and returns the most
 * recent ones. Each public method opens the shared database through DatabaseManager, works on it
 * and closes it again, so callers pass no SQLiteDatabase. insertSearchRecord stores each keyword
 * once, and getHistoryRecords lists up to twenty keywords, newest first.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchAssignHistoryTable extends SQLTable {

	public static final String TABLE_NAME = "search_assign_history";

	public static final class Columns {
		public static final String KEYWORD = "keyword";
	}

	public static final class SearchHistoryHolder {
		public static final SearchAssignHistoryTable INSTANCE = new SearchAssignHistoryTable();

		private SearchHistoryHolder() {
		}
	}

	public synchronized static SearchAssignHistoryTable getInstance() {
		return SearchHistoryHolder.INSTANCE;
	}

	@Override
	public Map<String, String> getColumnDefinitions() {

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(SQLTable.BaseColumns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(Columns.KEYWORD, "TEXT NOT NULL");

		return map;
	}

	public ArrayList<String> getHistoryRecords() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<String> keywordList = new ArrayList<String>();

		// The LIMIT is appended to the ORDER BY argument; with 30 rows it returns the keywords of
		// the 20 highest _id values, most recent insert first.
		Cursor cursor = query(db, new String[] { Columns.KEYWORD }, null, null,
				SQLTable.BaseColumns.ID + " DESC LIMIT 20");
		while (cursor.moveToNext()) {
			keywordList.add(cursor.getString(0));
		}
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();
		return keywordList;
	}

	public long insertSearchRecord(String keyword) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// Counts existing rows with this keyword and adds a row only when there are none, so a
		// repeated search keeps its old _id and does not move up the history.
		Cursor cursor = query(db, null, Columns.KEYWORD + "= ?",
				new String[] { keyword }, null);
		int count = cursor.getCount();
		cursor.close();

		// Stays 0 when the keyword was already stored; otherwise it becomes the new row id, or -1
		// if the insert fails.
		long id = 0;
		if (count == 0) {
			ContentValues cv = new ContentValues();
			cv.put(Columns.KEYWORD, keyword);
			id = insert(db, cv);
		}

		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getTableConstraint() {
		// The constraint is on _id, not on keyword, so duplicate keywords are kept out only by the
		// check in insertSearchRecord.
		return "UNIQUE (" + SQLTable.BaseColumns.ID + ") ON CONFLICT REPLACE";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Databases upgrading from version 5, 6 or 7 get this table created; IF NOT EXISTS makes
		// the step harmless when the table already exists, and any other old version is left
		// alone.
		switch (oldVersion) {
		case 5:
		case 6:
		case 7:
			db.execSQL(toCreateQuery());
			break;
		}
	}

	public void removeAllHistoryRecords() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		delete(db, null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	private SearchAssignHistoryTable() {
		// nothing to do
	}

}
