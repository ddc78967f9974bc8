/*
 * Keeps general search keywords in the table search_history, in the same shape as
 * search_assign_history. Each public method opens the shared database through DatabaseManager and
 * closes it before returning. insertSearchRecord skips keywords that are already stored, and
 * getHistoryRecords returns up to twenty keywords, newest first.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchHistoryTable extends SQLTable {

	public static final String TABLE_NAME = "search_history";

	public static final class Columns {
		public static final String KEYWORD = "keyword";
	}

	public static final class SearchHistoryHolder {
		public static final SearchHistoryTable INSTANCE = new SearchHistoryTable();

		private SearchHistoryHolder() {
		}
	}

	public synchronized static SearchHistoryTable getInstance() {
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

		// Ordering by _id descending with LIMIT 20 returns at most twenty keywords, the latest
		// first.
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

		// Inserts only when no row holds this keyword; the method returns 0 for a keyword already
		// present, or else the new row id, or -1 if the insert fails.
		Cursor cursor = query(db, null, Columns.KEYWORD + "= ?",
				new String[] { keyword }, null);
		int count = cursor.getCount();
		cursor.close();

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
		// Uniqueness is enforced on _id only; duplicate keywords are kept out by the lookup in
		// insertSearchRecord.
		return "UNIQUE (" + SQLTable.BaseColumns.ID + ") ON CONFLICT REPLACE";
	}

	/**
	 * Leaves the table unchanged for every version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void removeAllHistoryRecords() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Deletes all rows; the table itself remains.
		delete(db, null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	private SearchHistoryTable() {
		// nothing to do
	}

}
