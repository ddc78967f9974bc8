/*
 * Base class for tables that describe themselves. A subclass supplies its name, an ordered column
 * map and a constraint clause, and toCreateQuery builds the CREATE statement from them. The query,
 * insert, update and delete wrappers always act on getName() in a database the caller passes in.
 * The Uri overloads ignore the uri, and the shorter overloads pass null to them.
 */
package com.brarara.wcs.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Map;

public abstract class SQLTable {
    
    /**
     * Shared primary key column name for subclasses.
     */
    protected static class BaseColumns {
        protected static final String ID = "_id";
    }
    
    public abstract String getName();
    protected abstract String getTableConstraints();
    protected abstract Map<String, String> getColumns();
    
    /**
     * For a table t with columns a INTEGER and b TEXT and constraint UNIQUE (a), this yields
     * CREATE TABLE IF NOT EXISTS t (a INTEGER, b TEXT, UNIQUE (a));. Every column is followed by a
     * comma, so getTableConstraints must return a clause to close the list. IF NOT EXISTS makes a
     * repeat run leave an existing table alone.
     */
    public String toCreateQuery() {
        String createString = "CREATE TABLE IF NOT EXISTS " + getName() + " (";
        Map<String, String> map = getColumns();
        for (String column : map.keySet()) {
            createString += column + " " + map.get(column) + ", ";
        }
        createString += getTableConstraints() + ");";
        return createString;
    }

    /**
     * The uri is unused. Queries always target getName() with no GROUP BY or HAVING.
     */
    public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
        return db.query(getName(), projection, selection, selectionArgs, null,null, sortOrder);
    }
    
    public Cursor query(SQLiteDatabase db, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
        return db.query(getName(), projection, selection, selectionArgs, null,null, sortOrder);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 on failure.
     */
    public long insert(SQLiteDatabase db, Uri uri,ContentValues values) {
        return db.insert(getName(), null, values);
    }

    public long insert(SQLiteDatabase db, ContentValues values) {
        return insert(db, null, values);
    }

    public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(getName(), values, selection, selectionArgs);
    }
    
    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return update(db, null, values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, Uri uri, String selection,String[] selectionArgs) {
        return db.delete(getName(), selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return delete(db, null, selection, selectionArgs);
    }
    
    /**
     * Each subclass applies its own schema changes; WcsSQLiteHelper calls this for the offline
     * answer table.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
