/*
 * Stores cities with an id, a city name, a country name and optional state and localized names in
 * SQLite, and converts rows to HereCity objects. Inserts arrive one at a time or as a Gson array
 * inside one transaction. Lookups run by prefix, by an exact match on any of three name columns,
 * by id, or by a list of ids. Every read selects the same five columns in one order and passes
 * each row to toHereCity. One shared instance from getInstance serves all callers, and its
 * synchronized methods lock on it.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.service.entity.HereCity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HereCityTable extends SQLTable {
  private HereCityTable() {
    
  }
  
  public static final String tableName = "herecity";
  
  /**
   * The indexes must follow getColumnNames: 0 cityId, 1 cityName, 2 countryName, 3 stateName, 4
   * localizedName. Changing one order without the other swaps fields.
   */
  private HereCity toHereCity(Cursor cursor) {
    HereCity city = new HereCity();
    city.setCityId(cursor.getLong(0));
    city.setCityName(cursor.getString(1));
    city.setCountryName(cursor.getString(2));
    city.setStateName(cursor.getString(3));
    city.setLocalizedName(cursor.getString(4));
    return city;
  }

  private String[] getColumnNames() {
    String[] columnNames = {
      Columns.cityIdColumn,
      Columns.cityNameColumn,
      Columns.countryNameColumn,
      Columns.stateNameColumn,
      Columns.localizedNameColumn
    };
    return columnNames;
  }

  /**
   * stateName and localizedName may be null here; ContentValues stores null as SQL NULL, which
   * those two columns allow.
   */
  public static ContentValues getContentValues(long cityId, String cityName, String countryName, String stateName, String localizedName) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(Columns.cityIdColumn,       cityId );
    contentValues.put(Columns.cityNameColumn,     cityName);
    contentValues.put(Columns.countryNameColumn,  countryName);
    contentValues.put(Columns.stateNameColumn,    stateName);
    contentValues.put(Columns.localizedNameColumn,localizedName);
    return contentValues;
  }
  
  /**
   * The instance is created when CityHolder is first loaded, and the private constructor keeps it
   * the only one.
   */
  public static synchronized HereCityTable getInstance() {
    return CityHolder.instance;
  }
  
  @Override
  public Map<String, String> getColumnDefinitions() {
    // Only stateName and localizedName are nullable. cityId, cityName and countryName must be
    // present on every insert.
    Map<String, String> columns = new LinkedHashMap<String, String>();
    columns.put("_id",                          "INTEGER PRIMARY KEY AUTOINCREMENT");
    columns.put(Columns.cityIdColumn,           "INTEGER NOT NULL");
    columns.put(Columns.cityNameColumn,         "TEXT NOT NULL");
    columns.put(Columns.countryNameColumn,      "TEXT NOT NULL");
    columns.put(Columns.stateNameColumn,        "TEXT");
    columns.put(Columns.localizedNameColumn,    "TEXT");
    return columns;
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
  }
  
  /**
   * Under the UNIQUE cityId ON CONFLICT REPLACE constraint, inserting an existing cityId replaces
   * that row.
   */
  public long createCity(SQLiteDatabase db, long cityId, String cityName, String countryName, String stateName, String localizedName) {
    return insert(db, null, getContentValues(cityId, cityName, countryName, stateName, localizedName));
  }
  
  /**
   * One transaction covers the whole array. An exception from any element skips
   * setTransactionSuccessful, so endTransaction rolls back every insert from this call.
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
   * Every element must carry all five keys with non-null values. A missing key makes get return
   * null, and a JSON null yields JsonNull, whose getAsString throws. Either case throws, and
   * through the array overload the whole batch rolls back.
   */
  public synchronized long createCity(SQLiteDatabase db, JsonObject jsonObj) {   
    
    return createCity(db, 
               jsonObj.get("id").getAsLong(),
               jsonObj.get("cityName").getAsString(),
               jsonObj.get("countryName").getAsString(),
               jsonObj.get("stateName").getAsString(),
               jsonObj.get("localizedName").getAsString());
  }
  
  /**
   * On an empty cursor, moveToFirst fails and isAfterLast is true, so the body never runs and an
   * empty list is returned.
   */
  public synchronized List<HereCity> getAllCities(SQLiteDatabase db) {
    List<HereCity> cities = new ArrayList<HereCity>();
    Cursor cur = query(db, getColumnNames(), null, null, null);
    for(cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()) {
      HereCity city = toHereCity(cur);
      cities.add(city);
    }
    cur.close();
    return cities;
  }
  
  public synchronized List<HereCity> getCitiesByCityName(SQLiteDatabase db,String name) {
    List<HereCity> cities = new ArrayList<HereCity>();
    // Prefix match: the input "Ge" becomes "Ge%". SQLite's LIKE ignores ASCII case, and % or _ in
    // the input act as wildcards.
    Cursor cur = query(db, getColumnNames(), Columns.countryNameColumn + " like ?", new String[] {name+"%"}, null);
    while(cur.moveToNext()) {
      HereCity city = toHereCity(cur);
      cities.add(city);
    }
    cur.close();
    return cities;
  }
  
  public synchronized List<HereCity> getCitiesByCityEName(SQLiteDatabase db,String ename) {
    List<HereCity> cities = new ArrayList<HereCity>();
    // Prefix match against the cityName column, built the same way as above.
    Cursor cur = query(db, getColumnNames(), Columns.cityNameColumn + " like ?", new String[] {ename+"%"}, null);
    
    
    while(cur.moveToNext()) {
      HereCity city = toHereCity(cur);
      cities.add(city);
    }
    
    
    cur.close();
    return cities;
  }
  
  public synchronized List<HereCity> getCitiesByIds(SQLiteDatabase db,List<Long> cityIds) {
    List<HereCity> cities = new ArrayList<HereCity>();
    if(cityIds.size()==0) {
      return cities;
    }
    // The ids are joined into the SQL text. For example, [8, 21] gives "(8,21," and dropping the
    // trailing comma gives "(8,21)". Results follow cursor order, not list order.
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
      HereCity city = toHereCity(c);
      cities.add(city);
    }
    c.close();
    return cities;
  }
  
  /**
   * The id is bound as text and compared under the column's INTEGER affinity. The finally block
   * closes the cursor even if conversion throws, and the result is null when no row matches.
   */
  public synchronized HereCity getCityByCityId(SQLiteDatabase db, Long cityId) {
    HereCity city = null;
    Cursor c = query(db, getColumnNames(), Columns.cityIdColumn + " = ?", new String[]{String.valueOf(cityId)}, null);
    try {
      for(c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
        city = toHereCity(c);
      }
    } finally {
      if(c!=null) {
      c.close();
      }
    }
    return city;
  }
  
  public synchronized HereCity getCityByCityName(SQLiteDatabase db, String name) {
    if(name==null) {
      return null;
    }
    HereCity city = null;
    // The same name is bound once for each of the three placeholders, so a row matches when its
    // city, country or state equals it exactly. A name equal to a country can match many cities,
    // and only the last row the cursor returns is kept.
    Cursor c = query(db, getColumnNames(), Columns.cityNameColumn + " = ? " + " OR " + Columns.countryNameColumn + " = ? " + " OR " + Columns.stateNameColumn + " = ?", 
        new String[]{name,name,name}, null);
    while(c.moveToNext()) {
      city = toHereCity(c);
    }
    c.close();
    return city;
  }
  
  public int getCityCount(SQLiteDatabase db) {
    // A null projection selects every column; only the row count is used.
    Cursor c = query(db, null, null, null, null);
    int count = c.getCount();
    c.close();
    return count;
  }
  
  public void removeAllCity(SQLiteDatabase db) {
    // Removes every row and keeps the table.
    db.delete(tableName, null, null);
  }
  
  public static final class Columns {
    public static final String cityIdColumn           = "cityId";
    public static final String cityNameColumn         = "cityName";
    public static final String countryNameColumn      = "countryName";
    public static final String stateNameColumn        = "stateName";
    public static final String localizedNameColumn    = "localizedName";
  }
  
  public static final class CityHolder { 
    
    public static final HereCityTable instance = new HereCityTable();       

    private CityHolder() {}        
    
  }

  @Override
  public String getTableConstraint() {
    // A second row with the same cityId replaces the first instead of failing the insert.
    return "UNIQUE (" + Columns.cityIdColumn + ") ON CONFLICT REPLACE";
  }

  @Override
  public String getName() {
    return tableName;
  }
}
