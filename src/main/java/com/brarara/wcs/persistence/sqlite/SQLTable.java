package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Map;

/**
 * Subclasses supply the name, column definitions and unique clause. This class builds the DDL and
 * forwards every query, insert, update and delete to the table named by getName().
 */
public abstract class SQLTable {
	 public abstract String getName();

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected static class BaseColumns {
        protected static final String ID = "_id";
    }

    protected abstract String getUniqueConstraint();

    /**
     * Map order becomes the column order in the CREATE statement.
     */
    protected abstract Map<String, String> getColumnDefinitions();

    /*
     * 以下是生成sql语句的方法
     */

    public String toCreateQuery() {
        // A table "t" with columns _id and keyword, plus "UNIQUE (_id) ON CONFLICT REPLACE", gives
        // "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT NOT
        // NULL, UNIQUE (_id) ON CONFLICT REPLACE);". The constraint must be non-empty, because
        // every column is followed by ", ".
        final StringBuilder sqlCommand = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(getName()).append(" (");
        final Map<String, String> columns = getColumnDefinitions();
        for (final String column : columns.keySet()) {
            sqlCommand.append(column).append(" ").append(columns.get(column)).append(", ");
        }
        sqlCommand.append(getUniqueConstraint());
        sqlCommand.append(");");

        return sqlCommand.toString();
    }

    /**
     * Has no IF EXISTS, so executing it fails when the table is absent.
     */
    public String toDropTableSql() {
        final StringBuilder sqlcommand = new StringBuilder("drop table ")
                .append(getName());
        return sqlcommand.toString();
    }

    /**
     * 查询记录
     * 
     * @param database 数据库
     * @param uri 未使用
     * @param projection 需要返回的字段
     * @param selection 查询的条件
     * @param selectionArgs 查询条件的参数
     * @param sortOrder 结果排序
     */
    public Cursor query(SQLiteDatabase database, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The uri is ignored, and no grouping or having clause is applied.
        Cursor cursor = database.query(getName(), projection, selection, selectionArgs, null, null,
                sortOrder);
        return cursor;
    }

    /**
     * 查询记录
     * 
     * @param database 数据库
     * @param projection 需要返回的字段
     * @param selection 查询的条件
     * @param selectionArgs 查询条件的参数
     * @param sortOrder 结果排序
     */
    public Cursor query(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return database.query(getName(), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    /**
     * 插入记录
     * 
     * @param database 数据库
     * @param uri 未使用
     * @param values 插入的值
     */
    public long insert(SQLiteDatabase database, Uri uri, ContentValues values) {
        // Returns the row id, or -1 on error. With a null column hack, an empty ContentValues
        // cannot be inserted.
        return database.insert(getName(), null, values);
    }

    /**
     * 插入记录
     * 
     * @param database 数据库
     * @param values 插入的值
     */
    public long insert(SQLiteDatabase database, ContentValues values) {
        return insert(database, null, values);
    }

    /**
     * 更新记录
     * 
     * @param database 数据库
     * @param uri 未使用
     * @param values 需要更新的值
     * @param selection 查询的条件
     * @param selectionArgs 查询条件的参数
     */
    public int update(SQLiteDatabase database, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Returns the number of rows changed.
        return database.update(getName(), values, selection, selectionArgs);
    }

    /**
     * 更新记录
     * 
     * @param database 数据库
     * @param values 需要更新的值
     * @param selection 查询的条件
     * @param selectionArgs 查询条件的参数
     */
    public int update(SQLiteDatabase database, ContentValues values, String selection,
            String[] selectionArgs) {
        return update(database, null, values, selection, selectionArgs);
    }

    /**
     * 删除记录
     * 
     * @param database 数据库
     * @param uri 未使用
     * @param selection 查询的条件
     * @param selectionArgs 查询条件的参数
     */
    public int delete(SQLiteDatabase database, Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row. Returns the number of rows removed.
        return database.delete(getName(), selection, selectionArgs);
    }

    /**
     * 删除记录
     * 
     * @param database 数据库
     * @param selection 查询的条件
     * @param selectionArgs 查询条件的参数
     */
    public int delete(SQLiteDatabase database, String selection, String[] selectionArgs) {
        return delete(database, null, selection, selectionArgs);
    }
}
