/*
 * Stores a city list in the SQLite table ncity and reads it back as City objects. Rows arrive one
 * at a time or from a JSON array, which createCity inserts inside one transaction, and each JSON
 * object is turned into ContentValues by getContentValues. Every lookup uses getColumnNames for
 * its projection and cursorToCity for the mapping, so the positions in both must stay aligned. One
 * instance is reached through getInstance. Its queries other than getCityCount, and its JSON
 * inserts, are synchronized on that instance, and the caller supplies and owns the SQLiteDatabase.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.service.entity.City;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NCityTable extends SQLTable {

	/**
	 * Column names as written into SQL; the _id key comes from SQLTable.BaseColumns, not from
	 * here.
	 */
	public static final class Columns {
		public static final String NAME = "name";
		public static final String ENAME = "ename";
		public static final String CITY_ID = "cityId";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String COUNTRY_CODE = "countryCode";
	}

	/**
	 * The instance is built when this holder class is first loaded, which happens on the first
	 * getInstance call.
	 */
	public static final class CityHolder {
		public static final NCityTable INSTANCE = new NCityTable();

		private CityHolder() {
		}
	}

	public static final String TABLE_NAME = "ncity";

	/**
	 * Reads by position, so indexes 0 to 4 must follow the first five names in getColumnNames;
	 * countryCode, at index 5, is fetched but not copied into the City.
	 */
	private City cursorToCity(Cursor cursor) {
		City city = new City();
		city.setCityId(cursor.getLong(0));
		city.setName(cursor.getString(1));
		city.setEname(cursor.getString(2));
		city.setLatitude(cursor.getString(3));
		city.setLongitude(cursor.getString(4));
		return city;
	}

	private String[] getColumnNames() {
		return new String[] { Columns.CITY_ID, Columns.NAME, Columns.ENAME,
				Columns.LATITUDE, Columns.LONGITUDE, Columns.COUNTRY_CODE };
	}

	/**
	 * Builds a map for every column except _id, which SQLite assigns through AUTOINCREMENT.
	 */
	public static ContentValues getContentValues(long cityId, String cName,
			String eName, String lat, String lng, int countryCode) {
		ContentValues values = new ContentValues();
		values.put(Columns.CITY_ID, cityId);
		values.put(Columns.NAME, cName);
		values.put(Columns.ENAME, eName);
		values.put(Columns.LATITUDE, lat);
		values.put(Columns.LONGITUDE, lng);
		values.put(Columns.COUNTRY_CODE, countryCode);
		return values;
	}

	public static synchronized NCityTable getInstance() {
		return CityHolder.INSTANCE;
	}

	/**
	 * The LinkedHashMap keeps insertion order, which becomes the column order in the CREATE
	 * statement that SQLTable.toCreateQuery builds.
	 */
	@Override
	public Map<String, String> getColumnDefinitions() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(SQLTable.BaseColumns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(Columns.NAME, "TEXT NOT NULL");
		map.put(Columns.ENAME, "TEXT NOT NULL");
		map.put(Columns.CITY_ID, "INTEGER NOT NULL");
		map.put(Columns.LATITUDE, "TEXT NOT NULL");
		map.put(Columns.LONGITUDE, "TEXT NOT NULL");
		map.put(Columns.COUNTRY_CODE, "TEXT NOT NULL");

		return map;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; because of the table
	 * constraint, a cityId that is already stored replaces the old row.
	 */
	public long createCity(SQLiteDatabase db, long cityId, String cName,
			String eName, String lat, String lng, int countryCode) {
		return insert(db, null,
				getContentValues(cityId, cName, eName, lat, lng, countryCode));
	}

	public synchronized List<City> getAllCities(SQLiteDatabase db,
			int countryCode) {
		List<City> cityList = new ArrayList<City>();

		// For countryCode 86 the selection becomes countryCode in (86); the number is put straight
		// into the SQL text rather than bound as an argument.
		StringBuffer where = new StringBuffer();
		where.append("(").append(countryCode).append(")");

		Cursor cursor = query(db, getColumnNames(), Columns.COUNTRY_CODE
				+ " in " + where.toString(), null, null);
		// On an empty result the cursor is already after the last row, so the loop is skipped and
		// an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			City city = cursorToCity(cursor);
			cityList.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return cityList;
	}

	public synchronized List<City> getCitiesByCityEName(SQLiteDatabase db,
			String name) {
		List<City> cityList = new ArrayList<City>();
		// Prefix match: a name of Bei becomes the pattern Bei%, so every English name starting
		// with those letters is returned; any % or _ inside name also acts as a wildcard.
		Cursor cursor = query(db, getColumnNames(), Columns.ENAME + " like ?",
				new String[] { name + "%" }, null);
		while (cursor.moveToNext()) {
			cityList.add(cursorToCity(cursor));
		}
		cursor.close();
		return cityList;
	}

	public synchronized List<City> getCitiesByCityName(SQLiteDatabase db,
			String name) {
		List<City> cityList = new ArrayList<City>();
		// Same prefix match as getCitiesByCityEName, applied to the name column.
		Cursor cursor = query(db, getColumnNames(), Columns.NAME + " like ?",
				new String[] { name + "%" }, null);
		while (cursor.moveToNext()) {
			cityList.add(cursorToCity(cursor));
		}
		cursor.close();
		return cityList;
	}

	public synchronized List<City> getCitiesByIds(SQLiteDatabase db,
			List<Long> ids) {

		List<City> cityList = new ArrayList<City>();

		// The early return matters: with no ids the builder would hold only the opening
		// parenthesis, the trailing-comma removal would delete it, and the query would become
		// cityId in ), which is invalid SQL.
		if (ids.size() == 0)
			return cityList;

		StringBuffer where = new StringBuffer();
		where.append("(");

		// For ids 3 and 7 the loop yields (3,7, and the last comma is then dropped to give (3,7).
		for (Long id : ids) {
			where.append(id);
			where.append(",");
		}

		where.deleteCharAt(where.length() - 1);
		where.append(")");

		// The result follows the query's own order, not the order of ids, and ids with no row are
		// simply absent.
		Cursor cursor = query(db, getColumnNames(), Columns.CITY_ID + " in "
				+ where.toString(), null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			City city = cursorToCity(cursor);
			cityList.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return cityList;
	}

	/**
	 * Returns null when no row has that cityId; cityId is unique, so at most one row matches, and
	 * the loop keeps the last row it sees.
	 */
	public synchronized City getCityByCityId(SQLiteDatabase db, Long cityId) {
		City city = null;

		Cursor cursor = query(db, getColumnNames(), Columns.CITY_ID + " = ?",
				new String[] { String.valueOf(cityId) }, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				city = cursorToCity(cursor);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return city;
	}
	
	/**
	 * Matches name or ename exactly; when several rows match, the last one the cursor returns
	 * wins, and a null name returns null before any query runs.
	 */
	public synchronized City getCityByCityName(SQLiteDatabase db, String cityName) {
		City city = null;
		if (cityName == null) return null;

		Cursor cursor = query(db, getColumnNames(), Columns.NAME + " = ?  OR "+ Columns.ENAME + " = ?",
				new String[] { cityName, cityName }, null);
		while (cursor.moveToNext()) {
			city = cursorToCity(cursor);
		}

		cursor.close();
		return city;
	}

	/**
	 * Counts rows by running an unfiltered query and reading the size of the cursor.
	 */
	public int getCityCount(SQLiteDatabase db) {
		Cursor cursor = query(db, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;

	}

	// Cities whose country code differs from the given one
	public synchronized List<City> getNationalCities(SQLiteDatabase db,
			int countryCode) {
		List<City> cityList = new ArrayList<City>();

		StringBuffer where = new StringBuffer();
		where.append("(").append(countryCode).append(")");

		Cursor cursor = query(db, getColumnNames(), Columns.COUNTRY_CODE
				+ " not in " + where.toString(), null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			City city = cursorToCity(cursor);
			cityList.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return cityList;
	}

	/**
	 * Deletes every row but keeps the table.
	 */
	public void removeAllCity(SQLiteDatabase db) {
		db.delete(TABLE_NAME, null, null);
	}

	@Override
	public String getTableConstraint() {
		// ON CONFLICT REPLACE makes a second insert with the same cityId delete the old row and
		// store the new one, so reloading a list refreshes it instead of failing.
		return "UNIQUE (" + Columns.CITY_ID + ") ON CONFLICT REPLACE";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private NCityTable() {
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	public synchronized void createCity(SQLiteDatabase db, JsonArray array) {

		// All inserts share one transaction: if any element throws, for example because a key is
		// missing, setTransactionSuccessful is skipped and endTransaction rolls back every row
		// added in this call.
		db.beginTransaction();
		try {
			for (int i = 0, len = array.size(); i < len; i++) {
				JsonObject temp = array.get(i).getAsJsonObject();
				this.createCity(db, temp);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized long createCity(SQLiteDatabase db, JsonObject object) {
		// Each key must be present, since Gson's get returns null for a missing key and the getAs
		// call then throws.
		long cityId = object.get("id").getAsLong();
		String cName = object.get("cName").getAsString();
		String eName = object.get("eName").getAsString();
		String lat = object.get("lat").getAsString();
		String lng = object.get("lng").getAsString();
		int countryCode = object.get("countryCode").getAsInt();
		return createCity(db, cityId, cName, eName, lat, lng, countryCode);
	}

}
