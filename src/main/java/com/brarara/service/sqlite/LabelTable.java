/*
 * Keeps channel labels in SQLite, each row holding an id, name, icon, sort position and a type
 * string; createLabel(JsonObject) writes the types "tags" and "all". Unlike the city tables, the
 * methods that touch the database get their own connection from DatabaseManager and hand it back
 * afterwards, except onUpgrade and deleteLabel, which use the one passed in. Each openDatabase is
 * paired with exactly one closeDatabase, keeping the manager's reference count balanced.
 * createLabel(JsonObject) rebuilds the whole table and saveLable rewrites the tag rows. The
 * readers turn rows back into ChannelItem lists, JSON, or a bracketed id string.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.ChannelItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LabelTable extends SQLTable {
  
  private LabelTable() {
    
  }
  
  public static final String tableName = "label";

  public static final class Columns {
    
    public static final String userIdColumn     = "userId";
    public static final String labelIdColumn    = "labelId";
    public static final String labelNameColumn  = "labelName";
    public static final String labelSortIdColumn  = "labelSortId";
    public static final String labelIconColumn  = "labelIcon";
    public static final String labelTypeColumn    = "labelType";
    
  }
  

  /**
   * The order here fixes the cursor indexes used below: 0 labelId, 1 labelName, 2 labelIcon, 3
   * labelSortId, 4 labelType.
   */
  private String[] getColumnNames() {
    String[] columnNames = {
      Columns.labelIdColumn,
      Columns.labelNameColumn,
      Columns.labelIconColumn,
      Columns.labelSortIdColumn,
      Columns.labelTypeColumn
    };
    return columnNames;
  }

  /**
   * The sort id is stored as an int, and the type is the string later used to filter rows.
   */
  private static ContentValues toContentValues(long labelId, String labelName, String labelIcon, int labelSortId, String labelType){
    ContentValues contentValues = new ContentValues();

    contentValues.put(Columns.labelIdColumn, labelId);
    contentValues.put(Columns.labelNameColumn, labelName);
    contentValues.put(Columns.labelIconColumn, labelIcon);
    contentValues.put(Columns.labelSortIdColumn, labelSortId);
    contentValues.put(Columns.labelTypeColumn, labelType);

    return contentValues;

  }
  
  public static synchronized LabelTable getInstance() {
    return LabelHolder.instance;
  }
  
  @Override
  public Map<String, String> getColumnDefinitions() {
    Map<String, String> columns = new LinkedHashMap<String, String>();
    columns.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
    columns.put(Columns.labelIdColumn,    "LONG NOT NULL");
    columns.put(Columns.labelNameColumn,         "TEXT NOT NULL");
    columns.put(Columns.labelIconColumn,      "TEXT NOT NULL");
    columns.put(Columns.labelSortIdColumn,"INGEGER NOT NULL ");
    columns.put(Columns.labelTypeColumn,"TEXT NOT NULL ");
    return columns;
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrading from version 5 or 6 drops the table and recreates it, discarding every stored
    // label. Other old versions leave it untouched.
    if(oldVersion==5||oldVersion==6) {
      db.execSQL("DROP TABLE "+tableName);
      db.execSQL(LabelTable.getInstance().toCreateQuery());
    }
  }

  /**
   * Only rows of type "tags" are read, so the "all" row is never part of this list. Every item is
   * returned with selected set to 0.
   */
  public synchronized ArrayList<ChannelItem> getChannelList() {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    String selections[] = {"tags"};
    ArrayList<ChannelItem> labelList = new ArrayList<ChannelItem>();
    Cursor cur = super.query(db, getColumnNames(), Columns.labelTypeColumn + " = ?", selections, null);
    while (cur.moveToNext()){
      ChannelItem channelItem = new ChannelItem();
      channelItem.setId(cur.getLong(0));
      channelItem.setName(cur.getString(1));
      channelItem.setIcon(cur.getString(2));
      channelItem.setOrderId(cur.getInt(3));
      channelItem.setSelected(0);
      labelList.add(channelItem);
    }
    cur.close();
    // The connection is released only after the cursor is closed, since the last closeDatabase
    // closes the connection.
    DatabaseManager.getInstance().closeDatabase();
    return labelList;
  }


  /**
   * First deletes every "tags" row, whatever type is passed, then inserts each item under the
   * given type. A null icon is stored as "" because labelIcon is NOT NULL. No transaction wraps
   * these steps, so each insert commits on its own.
   */
  public synchronized void saveLable(ArrayList<ChannelItem> labelList, String type) {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    delete(db,Columns.labelTypeColumn+"= ?",new String[]{"tags"});

    int size = labelList.size();
    for (int i=0;i<size;i++){
      ChannelItem item = labelList.get(i);
      insert(db, null, toContentValues(item.getId(), item.getName(),
              (item.getIcon() == null) ? "" : item.getIcon(),
              item.getOrderId(), type));
    }
    DatabaseManager.getInstance().closeDatabase();
  }

  public synchronized void createLabel(JsonObject jsonObject) {
    JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("tags"));
    JsonObject all = JsonUtil.jsonElementToJsonObject(jsonObject.get("all"));
    // The connection is opened only after the JSON has been read, so a failure in those calls
    // leaves the open count unchanged.
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    db.beginTransaction();
    try {
    // Clearing the table inside the transaction means a failed insert restores the old labels on
    // rollback.
    db.delete(tableName, null, null);
    // the "all" entry is stored last, after every tag
    int size= jsonArray.size()+1;
    // With 3 tags, size is 4: i = 0 to 2 store the tags with sort ids 0, 1 and 2, and i = 3 stores
    // the "all" object with sort id 3.
    for(int i=0;i<size;i++) {
      JsonObject jsonObj=null;
      String labelType="";
      if(i==size-1){
        jsonObj = all;
        labelType="all";
      }else{
        jsonObj = jsonArray.get(i).getAsJsonObject();
        labelType="tags";
      }

          insert(db,null, toContentValues(JsonUtil.jsonElementToLong(jsonObj.get("id")),
                  JsonUtil.jsonElementToString(jsonObj.get("name")),
                  JsonUtil.jsonElementToString(jsonObj.get("icon")), i, labelType));

    }
    db.setTransactionSuccessful();
    } finally {
      // The transaction must end before the reference is released, or the last closeDatabase would
      // close the connection while the transaction is still open.
      db.endTransaction();
      DatabaseManager.getInstance().closeDatabase();
    }
   

  }

  /**
   * Stores one label with sort id 0 under the given type, outside any transaction.
   */
  public synchronized long createLabel(JsonObject jsonObj , String type){
          return createLabel(JsonUtil.jsonElementToLong(jsonObj.get("id")),
              JsonUtil.jsonElementToString(jsonObj.get("name")),
              JsonUtil.jsonElementToString(jsonObj.get("icon")),
              0, type);
  }

  /**
   * Opens and releases its own connection reference for this single insert.
   */
  public synchronized long createLabel(long labelId , String labelName , String labelIcon, int sortId, String type){
    long rowid;
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    rowid = insert(db, null, toContentValues(labelId,labelName,labelIcon,sortId, type));
    DatabaseManager.getInstance().closeDatabase();
    return rowid;
  }

  /**
   * Builds a JSON-style list of tag ids, for example "[4,9]" for ids 4 and 9, or "[]" when there
   * are no tags. getChannelList locks the same instance, which Java allows because monitors are
   * reentrant.
   */
  public synchronized String getChannelIdStr(Context context) {
    ArrayList<ChannelItem> localList = getChannelList();
    int localSize = localList.size();
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    for (int i = 0; i < localSize; i++) {
      sb.append(localList.get(i).getId());
      if (i < (localSize - 1))
        sb.append(",");
    }
    sb.append("]");
    return sb.toString();

  }

  /**
   * Counts every row, including the "all" row.
   */
  public synchronized int getLabelCount() {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    Cursor c = query(db, null, null, null, null);
    int count = c.getCount();
    c.close();
    DatabaseManager.getInstance().closeDatabase();
    return count;
  }
  /**
   * Index 4 is labelType. A row of type "all" becomes the "all" property, and every other row is
   * appended to the tags array. The "tags" key is set again on each row with the same array, so it
   * ends up holding all of them. An empty table returns an empty object with neither key.
   */
  public synchronized JsonObject getDataToJsonObj() {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    JsonObject result = new JsonObject();
    Cursor cur = query(db, getColumnNames(), null, null, null);
    JsonArray labelArray = new JsonArray();
    while(cur.moveToNext()){
      if(cur.getString(4).equals("all")){
        JsonObject all = new JsonObject();
        all.addProperty("id",cur.getLong(0));
        all.addProperty("name",cur.getString(1));
        all.addProperty("icon",cur.getString(2));
        result.add("all",all);
      }else{
        JsonObject label = new JsonObject();
        label.addProperty("id",cur.getLong(0));
        label.addProperty("name",cur.getString(1));
        label.addProperty("icon",cur.getString(2));
        labelArray.add(label);

      }
      result.add("tags",labelArray);
    }
    cur.close();
    DatabaseManager.getInstance().closeDatabase();
    return result;
  }
  
  /**
   * Returns every row, including the "all" row, as id, name and icon only; type and sort id are
   * left out.
   */
  public synchronized JsonArray selectLabel() {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    Cursor cur = query(db, getColumnNames(), null, null, null);
    JsonArray labelArray = new JsonArray();
    while(cur.moveToNext()){
      JsonObject label = new JsonObject();
      label.addProperty("id",cur.getLong(0));
      label.addProperty("name",cur.getString(1));
      label.addProperty("icon",cur.getString(2));
      labelArray.add(label);
    }
    cur.close();
    DatabaseManager.getInstance().closeDatabase();
    return labelArray;
  }

  /**
   * Uses the caller's connection, so the caller handles opening and closing it. Every row with
   * this labelId is removed.
   */
  public synchronized void deleteLabel(SQLiteDatabase db ,long labelId) {
    db.delete(tableName,
            LabelTable.Columns.labelIdColumn+ " = ? ",
            new String[]{String.valueOf(labelId)});
  }

  public static final class LabelHolder {
    
    /**
     * Created when LabelHolder is first loaded; the private constructor makes it the only
     * instance.
     */
    public static final LabelTable instance = new LabelTable();
    
    private LabelHolder () {}
    
  }

  @Override
  public String getTableConstraint() {
    return "UNIQUE (_id) ON CONFLICT REPLACE";
  }

  @Override
  public String getName() {
    return tableName;
  }

}
