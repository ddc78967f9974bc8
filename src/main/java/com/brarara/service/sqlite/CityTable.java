/*
 * Stores cities in a SQLite table and turns its rows back into City objects. Each row holds a city
 * id, a name, a second name, and a latitude and longitude kept as text. Rows go in one at a time
 * or from a Gson array inside a single transaction. They come out through lookups by name prefix,
 * exact name, id or a list of ids. Every read selects the same five columns in one fixed order and
 * converts each row with toCity. One shared instance serves all callers, and its synchronized
 * methods lock on that instance.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.service.entity.City;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityTable extends SQLTable {
  private CityTable() {}
  
  public static final String tableName = "city";
  
  /**
   * Reads columns by position, so the indexes must match the order in getColumnNames: 0 cityId, 1
   * name, 2 ename, 3 latitude, 4 longitude. Reordering one without the other silently swaps
   * fields.
   */
  private City toCity(Cursor cursor) {
    City city = new City();
    city.setCityId(cursor.getLong(0));
    city.setName(cursor.getString(1));
    city.setEname(cursor.getString(2));
    city.setLatitude(cursor.getString(3));
    city.setLongitude(cursor.getString(4));
    return city;
  }

  private String[] getColumnNames() {
    String[] columnNames = {
      Columns.cityIdColumn,
      Columns.nameColumn,
      Columns.enameColumn,
      Columns.latitudeColumn,
      Columns.longitudeColumn
    };
    return columnNames;
  }

  /**
   * Leaves out _id so SQLite assigns it through AUTOINCREMENT. The keys come from Columns, so they
   * match getColumnDefinitions.
   */
  public static ContentValues getContentValues(long cityId, String name, String ename, String latitude, String longitude) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(Columns.cityIdColumn,   cityId );
    contentValues.put(Columns.nameColumn,     name);
    contentValues.put(Columns.enameColumn,    ename);
    contentValues.put(Columns.latitudeColumn, latitude);
    contentValues.put(Columns.longitudeColumn,longitude);
    return contentValues;
  }
  
  /**
   * The holder class is loaded on first access, so this call creates the single instance. The
   * private constructor stops any other instance from being made.
   */
  public static synchronized CityTable getInstance() {
    return CityHolder.instance;
  }
  
  @Override
  public Map<String, String> getColumnDefinitions() {
    Map<String, String> columns = new LinkedHashMap<String, String>();
    columns.put("_id",                     "INTEGER PRIMARY KEY AUTOINCREMENT");
    columns.put(Columns.nameColumn,        "TEXT NOT NULL");
    columns.put(Columns.enameColumn,       "TEXT NOT NULL");
    columns.put(Columns.cityIdColumn,      "INTEGER NOT NULL");
    columns.put(Columns.latitudeColumn,    "TEXT NOT NULL");
    columns.put(Columns.longitudeColumn,   "TEXT NOT NULL");

    return columns;
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
  }
  
  /**
   * Because of the table constraint, inserting a cityId that already exists replaces that row
   * instead of adding a second one.
   */
  public long createCity(SQLiteDatabase db, long cityId, String name, String ename, String latitude, String longitude) {
    return insert(db, null, getContentValues(cityId, name, ename, latitude, longitude));
  }
  
  /**
   * If any element fails, the exception skips setTransactionSuccessful. endTransaction then rolls
   * back, so either the whole array is stored or none of it is. A missing key or a non-object
   * element are examples of failures.
   */
  public synchronized void createCity(SQLiteDatabase db, JsonArray jsonArray) {
    db.beginTransaction();
    try {
      for(int i=0;i<jsonArray.size();i++) {
        JsonObject jsonObj = jsonArray.get(i).getAsJsonObject();
        createCity(db, jsonObj);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
  
  /**
   * Expects the keys id, cName, eName, lat and lng. Gson returns null for a missing key, so the
   * chained getAs call throws a NullPointerException. Numeric lat and lng values are accepted and
   * stored as their string form.
   */
  public synchronized long createCity(SQLiteDatabase db, JsonObject jsonObj) {
    return createCity(db, 
               jsonObj.get("id").getAsLong(), 
             jsonObj.get("cName").getAsString(), 
             jsonObj.get("eName").getAsString(), 
             jsonObj.get("lat").getAsString(), 
             jsonObj.get("lng").getAsString());
  }
  
  /**
   * Copies every row into a list in the order the cursor returns them. An empty table gives an
   * empty list.
   */
  public synchronized List<City> getAllCities(SQLiteDatabase db) {
    db.beginTransaction();
    List<City> cities = new ArrayList<City>();
    Cursor c = super.query(db, getColumnNames(), null, null, null);
    while(c.moveToNext()) {
      City city = toCity(c);
      cities.add(city);
    }
    db.setTransactionSuccessful();
    db.endTransaction();
    c.close();
    return cities;
  }
  
  public synchronized List<City> getCitiesByCityName(SQLiteDatabase db, String name) {
    List<City> cities = new ArrayList<City>();
    // LIKE with a trailing % is a prefix match: "Sh" becomes "Sh%" and matches any name starting
    // with Sh. SQLite's LIKE ignores ASCII case, and a % or _ inside the input also acts as a
    // wildcard.
    Cursor c = query(db, getColumnNames(), Columns.nameColumn + " like ?", new String[] {name+"%"}, null);
    while(c.moveToNext()) {
      City city = toCity(c);
      cities.add(city);
    }
    c.close();
    return cities;
  }
  
  public synchronized List<City> getCitiesByCityEName(SQLiteDatabase db, String ename) {
    List<City> cities = new ArrayList<City>();
    // Same prefix match as above, run against the ename column.
    Cursor c = query(db, getColumnNames(), Columns.enameColumn + " like ?", new String[] {ename+"%"}, null);
    while(c.moveToNext()) {
      City city = toCity(c);
      cities.add(city);
    }
    c.close();
    return cities;
  }
  
  public synchronized List<City> getCitiesByIds(SQLiteDatabase db ,List<Long> cityIds) {
    List<City> cities = new ArrayList<City>();
    // An empty id list returns an empty list without touching the database.
    if(cityIds.size()==0) {
      return cities;
    }
    // The ids are written into the SQL text rather than bound. As Longs they print as plain
    // digits. For example, [3, 15, 42] builds "(3,15,42," and deleteCharAt drops the last comma,
    // giving "(3,15,42)". Results come back in cursor order, not list order.
    StringBuffer sb = new StringBuffer();
    sb.append("(");
    Iterator<Long> it = cityIds.iterator();
    while(it.hasNext()) {
      sb.append(it.next());
      sb.append(",");
    }
    sb.deleteCharAt(sb.length()-1);
    sb.append(")");
    Cursor c = query(db, getColumnNames(), Columns.cityIdColumn + " in " + sb.toString(), null, null);
    for(c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
      City city = toCity(c);
      cities.add(city);
    }
    c.close();
    return cities;
  }
  
  public synchronized City getCityByCityId(SQLiteDatabase db, Long cityId) {
    City city = null;
    // The id is bound as text. SQLite applies the column's INTEGER affinity, so "42" matches 42.
    // The loop keeps the last row, but the unique cityId allows at most one, and the result is
    // null when nothing matches.
    Cursor c = query(db, getColumnNames(), Columns.cityIdColumn + " = ?", new String[]{String.valueOf(cityId)}, null);
    for(c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
      city = toCity(c);
    }
    c.close();
    return city;
  }
  
  public synchronized City getCityByCityName(SQLiteDatabase db, String name) {
    // A null name returns early because Android's SQLite binding rejects null string arguments.
    if(name==null) {
      return null;
    }
    City city = null;
    Cursor c = query(db, getColumnNames(), Columns.nameColumn + " = ?", new String[]{name}, null);
    // Exact, case-sensitive match. If several rows share the name, the last row the cursor returns
    // wins.
    while(c.moveToNext()) {
      city = toCity(c);
    }
    c.close();
    return city;
  }
  
  public int getCityCount(SQLiteDatabase db) {
    // A null projection selects all columns; only the row count is used.
    Cursor c = query(db, null, null, null, null);
    int count = c.getCount();
    c.close();
    return count;
  }
  
  public void removeAllCity(SQLiteDatabase db) {
    // A null where clause deletes every row; the table itself stays.
    db.delete(tableName, null, null);
  }
  
  public static final class Columns {
    public static final String cityIdColumn    = "cityId";
    public static final String nameColumn      = "name";
    public static final String enameColumn     = "ename";
    public static final String latitudeColumn  = "latitude";
    public static final String longitudeColumn = "longitude";
  }
  
  public static final class CityHolder { 
    
    public static final CityTable instance = new CityTable();       

    private CityHolder() {}        
    
  }

  @Override
  public String getTableConstraint() {
    // As a SQLite table constraint, this makes an insert with an existing cityId delete the old
    // row and insert the new one, which gets a fresh _id.
    return "UNIQUE (" + Columns.cityIdColumn + ") ON CONFLICT REPLACE";
  }

  @Override
  public String getName() {
    return tableName;
  }
}
