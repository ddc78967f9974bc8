/*
 * Reads and writes the city table through the connection DatabaseManager hands out between open
 * and close. Every select lists cityId, name, ename, latitude and longitude in that order, because
 * cursorToCity maps rows to City objects by column position.
 */
package com.brarara.wcs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.wcs.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CityDataSource {

	/**
	 * Exposes the borrowed connection; it is null until open has run.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	private SQLiteDatabase database;

	public CityDataSource(Context context) {
	}

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Latitude and longitude are stored as strings. Returns the new row id, or -1 on failure.
	 */
	public long createCity(long cityId, String cityname, String cityename, String latitude, String longitude) {
		ContentValues values = new ContentValues();
		values.put("cityId", cityId);
		values.put("name", cityname);
		values.put("ename", cityename);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		return database.insert("city", null, values);
	}

	public List<City> getAllCities() {
		List<City> cityList = new ArrayList<City>();
		Cursor cursor = database.rawQuery("select  cityId,name,ename,latitude,longitude from city",
				new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			City city = cursorToCity(cursor);
			cityList.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return cityList;
	}

	public void removeAllCity() {
		// Removes every row but keeps the table itself.
		database.execSQL("delete from city");
	}

	public City getCityByCityId(Long cityId) {
		City city = null;
		// On a closed connection the method returns null without querying.
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(
					"select  cityId,name,ename,latitude,longitude from city where cityId=" + cityId,
					new String[] {});
			cursor.moveToFirst();
			// If several rows share the id, the last one read is returned.
			while (!cursor.isAfterLast()) {
				city = cursorToCity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return city;
	}

	/**
	 * 根据城市名称获取城市信息
	 */
	public City getCityByCityName(String cityName) {
		City city = null;
		// Prefix match: "ab" finds "abc". Wildcard characters such as % or _ in cityName also act
		// as wildcards. The last matching row is returned, or null when none match.
		Cursor cursor = database.rawQuery(
				"select  cityId,name,ename,latitude,longitude from city where name like ?",
				new String[] { cityName + "%" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			city = cursorToCity(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return city;
	}

	public int getCityCount() {
		// Counts rows by loading every cityId and taking the cursor's row count.
		Cursor cursor = database.rawQuery("select  cityId from city", new String[] {});
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Indexes 0 to 4 follow the column order of the select statements above.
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
}
