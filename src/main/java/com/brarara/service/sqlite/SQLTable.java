/*
 * Base class for the app's SQLite tables. Each subclass supplies its name, an ordered map of
 * column definitions, a table constraint and an upgrade step. In return it inherits insert, query,
 * delete and update wrappers that act on that name. toCreateQuery turns the definitions and the
 * constraint into a CREATE TABLE statement. The overloads that take a Uri ignore it, and the
 * shorter overloads pass null for it.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Map;

public abstract class SQLTable {

	public static class BaseColumns {
		public static final String ID = "_id";
	}

	/**
	 * Must return a non-empty constraint: toCreateQuery places it after a trailing comma, so an
	 * empty string would leave invalid SQL.
	 */
	public abstract String getTableConstraint();

	public abstract Map<String, String> getColumnDefinitions();

	public abstract String getName();

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	public long insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(getName(), null, values);
	}

	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return db.query(getName(), projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	public int delete(SQLiteDatabase db, Uri uri, String selection,
			String[] selectionArgs) {
		return db.delete(getName(), selection, selectionArgs);
	}

	public int update(SQLiteDatabase db, Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		return db.update(getName(), values, selection, selectionArgs);
	}

	/**
	 * For search_history this yields CREATE TABLE IF NOT EXISTS search_history (_id INTEGER
	 * PRIMARY KEY AUTOINCREMENT, keyword TEXT NOT NULL, UNIQUE (_id) ON CONFLICT REPLACE);
	 */
	public String toCreateQuery() {
		StringBuilder s = new StringBuilder();
		s.append("CREATE TABLE IF NOT EXISTS ").append(getName()).append(" (");

		Map<String, String> columnDefs = getColumnDefinitions();
		// Every column is followed by a comma and a space; the constraint appended after the loop
		// completes the list.
		for (String input : columnDefs.keySet()) {
			s.append(input).append(" ").append(columnDefs.get(input))
					.append(", ");
		}

		s.append(getTableConstraint()).append(");");

		return s.toString();
	}

	public String toDropTableSql() {
		StringBuffer drop = new StringBuffer();
		// There is no IF EXISTS, so running this on a missing table raises an error.
		drop.append("drop table ").append(getName());
		return drop.toString();
	}

	public long insert(SQLiteDatabase db, ContentValues values) {
		return insert(db, null, values);
	}

	public Cursor query(SQLiteDatabase db, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return db.query(getName(), projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	public int delete(SQLiteDatabase db, String selection,
			String[] selectionArgs) {
		return delete(db, null, selection, selectionArgs);
	}

	public int update(SQLiteDatabase db, ContentValues values,
			String selection, String[] selectionArgs) {
		return update(db, null, values, selection, selectionArgs);
	}
}
