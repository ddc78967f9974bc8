/*
 * Holds a city list (id, name, ename, and latitude and longitude as text) in the "city" table,
 * loaded from JSON and looked up by id, by name or by name prefix. Every method takes the
 * SQLiteDatabase from its caller instead of opening one, so opening and closing it is the caller's
 * job. The JSON array loader writes all rows in one transaction. Each query maps its cursor to
 * City objects through getProjection and cursorToCity, which must agree on column order.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.wcs.persistence.entity.City;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityTable extends SQLTable {

    public static final String TABLE_NAME = "city";

    public static final class Columns {
        public static final String COLUMN_CITY_ID = "cityId";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_ENAME = "ename";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
    }

    /**
     * Returns the instance created by CityHolder on first use.
     */
    public synchronized static CityTable getInstance() {
        return CityHolder.INSTANCE;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    private CityTable() {
    }

    /**
     * Builds the row for one city, covering every column except _id, which SQLite assigns.
     */
    public static ContentValues getContentValues(long cityId, String name, String ename,
                                                 String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_CITY_ID, cityId);
        values.put(Columns.COLUMN_NAME, name);
        values.put(Columns.COLUMN_ENAME, ename);
        values.put(Columns.COLUMN_LATITUDE, latitude);
        values.put(Columns.COLUMN_LONGITUDE, longitude);
        return values;

    }

    /**
     * cityId is unique with replace, so loading the same city again overwrites the stored row
     * instead of failing.
     */
    @Override
    protected String getUniqueConstraint() {
        return "UNIQUE (" + Columns.COLUMN_CITY_ID + ") ON CONFLICT REPLACE";
    }

    @Override
    protected Map<String, String> getColumnDefinitions() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Every column except _id is NOT NULL, so SQLite rejects a row missing a name, ename or
        // coordinate.
        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put(Columns.COLUMN_NAME, "TEXT NOT NULL");
        map.put(Columns.COLUMN_ENAME, "TEXT NOT NULL");
        map.put(Columns.COLUMN_CITY_ID, "INTEGER NOT NULL");
        map.put(Columns.COLUMN_LATITUDE, "TEXT NOT NULL");
        map.put(Columns.COLUMN_LONGITUDE, "TEXT NOT NULL");
        return map;
    }

    /**
     * cursorToCity reads by index in this order, 0 for cityId through 4 for longitude.
     */
    private String[] getProjection() {
        String[] PROJECTION = {Columns.COLUMN_CITY_ID, Columns.COLUMN_NAME, Columns.COLUMN_ENAME,
                Columns.COLUMN_LATITUDE, Columns.COLUMN_LONGITUDE};
        return PROJECTION;
    }

    /**
     * Empty: a version change leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts one city through the base class insert on the caller's database.
     */
    public long createCity(final SQLiteDatabase database, long cityId, String name, String ename,
                           String latitude, String longitude) {
        ContentValues values = getContentValues(cityId, name, ename, latitude, longitude);
        return super.insert(database, null, values);
    }

    /**
     * Writes every element in one transaction. If any element throws (a missing key makes get
     * return null and the next call fail), setTransactionSuccessful is skipped and endTransaction
     * rolls back every row of this call, so the list is stored whole or not at all.
     */
    public synchronized void createCity(final SQLiteDatabase db, final JsonArray jsonArray) {
        db.beginTransaction();
        try {
            final int length = jsonArray.size();
            for (int i = 0; i < length; i++) {
                createCity(db, jsonArray.get(i).getAsJsonObject());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps JSON keys to columns: id to cityId, cName to name, eName to ename, lat to latitude, lng
     * to longitude; getAsString turns a numeric lat such as 39.9 into "39.9".
     */
    public synchronized long createCity(final SQLiteDatabase database, final JsonObject jsonObject) {
        return createCity(database,
                jsonObject.get("id").getAsLong(),
                jsonObject.get("cName").getAsString(),
                jsonObject.get("eName").getAsString(),
                jsonObject.get("lat").getAsString(),
                jsonObject.get("lng").getAsString());
    }

    /**
     * Counts by running a full query and reading the cursor size.
     */
    public int getCityCount(final SQLiteDatabase database) {
        int result;
        final Cursor queryCursor = super.query(database, null, null, null, null);
        result = queryCursor.getCount();
        queryCursor.close();
        return result;
    }

    /**
     * A null where clause matches every row, so the table is emptied.
     */
    public void removeAllCity(final SQLiteDatabase database) {
        super.delete(database, null, null);
    }

    public synchronized List<City> getAllCities(final SQLiteDatabase database) {
        // The read runs inside a transaction on the caller's database; with no sort order, cities
        // come back in whatever order SQLite returns them.
        database.beginTransaction();
        List<City> cities = new ArrayList<City>();
        final String[] columns = getProjection();
        final Cursor cursor = super.query(database, columns, null, null, null);
        // A fresh cursor sits before the first row, so moveToNext both advances and reports
        // whether a row exists; an empty table gives an empty list.
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            cities.add(city);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        cursor.close();
        return cities;
    }

    /**
     * Returns the matching city, or null when none matches; cityId is unique, so at most one row
     * is read.
     */
    public synchronized City getCityByCityId(final SQLiteDatabase database, Long cityId) {
        City city = null;
        final String[] columns = getProjection();
        String selection = Columns.COLUMN_CITY_ID + " = ?";
        String[] selctArgs = { String.valueOf(cityId) };
        final Cursor cursor = super.query(database, columns, selection, selctArgs, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            city = cursorToCity(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return city;
    }

    /**
     * Returns cities whose cityId is in the list, one per distinct id: ids [5, 5] yield a single
     * City.
     */
    public synchronized List<City> getCitiesByIds(final SQLiteDatabase database, List<Long> cityIds) {
        List<City> cities = new ArrayList<City>();
        // An empty id list would produce an invalid "in" clause
        if (cityIds.isEmpty()) {
            return cities;
        }
        // Builds the in list by hand: [10, 20] gives "(10,20," and deleteCharAt drops the last
        // comma, leaving "(10,20)". The numbers go straight into the SQL, hence the null
        // selectionArgs.
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (Long item : cityIds) {
            buffer.append(item).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");
        final String[] columns = getProjection();
        String selection = Columns.COLUMN_CITY_ID + " in " + buffer.toString();
        final Cursor cursor = super.query(database, columns, selection, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            City city = cursorToCity(cursor);
            cities.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }

    /**
     * A null name returns null without querying; if several rows share the name, each is read in
     * turn and the last one is returned.
     */
    public synchronized City getCityByCityName(final SQLiteDatabase database, String cityName) {
        City city = null;
        if (cityName != null) {
            final String[] columns = getProjection();
            String selection = Columns.COLUMN_NAME + " = ?";
            String[] selctArgs = { cityName };
            final Cursor cursor = super.query(database, columns, selection, selctArgs, null);
            while (cursor.moveToNext()) {
                city = cursorToCity(cursor);
            }
            cursor.close();
        }
        return city;
    }

    /**
     * Prefix search: the appended % lets "bei" match any ename that starts with it. SQLite's LIKE
     * ignores ASCII case by default, and a % or _ inside input also acts as a wildcard.
     */
    public synchronized List<City> getCitiesByCityEName(final SQLiteDatabase database, String input) {
        List<City> cities = new ArrayList<City>();
        final String[] columns = getProjection();
        String selection = Columns.COLUMN_ENAME + " like ?";
        String[] selctArgs = { input + "%" };
        final Cursor cursor = super.query(database, columns, selection, selctArgs, null);
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            cities.add(city);
        }
        cursor.close();
        return cities;
    }

    /**
     * Same prefix search as getCitiesByCityEName, on the name column.
     */
    public synchronized List<City> getCitiesByCityName(final SQLiteDatabase database, String input) {
        List<City> cities = new ArrayList<City>();
        final String[] columns = getProjection();
        String selection = Columns.COLUMN_NAME + " like ?";
        String[] selctArgs = { input + "%" };
        final Cursor cursor = super.query(database, columns, selection, selctArgs, null);
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            cities.add(city);
        }
        cursor.close();
        return cities;
    }

    /**
     * Reads by position, so it only works on cursors built with getProjection.
     */
    private City cursorToCity(final Cursor cursor) {
        City city = new City();
        city.setCityId(cursor.getLong(0));
        city.setName(cursor.getString(1));
        city.setEname(cursor.getString(2));
        city.setLatitude(cursor.getString(3));
        city.setLongitude(cursor.getString(4));
        return city;
    }

    private static final class CityHolder {
        public static final CityTable INSTANCE = new CityTable();
    }

}
