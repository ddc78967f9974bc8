/*
 * Stores channel labels in the SQLite "label" table and converts them to and from JSON and
 * ChannelItem lists. Each public method opens the shared database through DatabaseManager, does
 * its work and closes it again, except deleteLabel, which uses the handle the caller passes in.
 * Rows carry a labelType: "tags" rows are the user's channel list, and the "all" row is written by
 * the bulk JSON import and read back by getDataToJsonObj. The synchronized methods share the
 * singleton's lock, so calls on the one instance do not interleave.
 */
package com.brarara.wcs.persistence.sqlite;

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

/**
 * 标签表
 * 
 */
public class LabelTable extends SQLTable {
	private LabelTable() {
	}

	/**
	 * The JVM creates INSTANCE only when getInstance first touches LabelHolder, and class
	 * initialization makes that creation happen once.
	 */
	private static final class LabelHolder {
		public static final LabelTable INSTANCE = new LabelTable();
	}

	public static synchronized LabelTable getInstance() {
		return LabelHolder.INSTANCE;
	}

	public static final String TABLE_NAME = "label";

	public static final class Columns {
		public static final String LABEL_ID = "labelId";
		public static final String LABEL_NAME = "labelName";
		public static final String LABEL_SORT_ID = "labelSortId";
		public static final String LABEL_ICON = "labelIcon";
		public static final String USER_ID = "userId";
		public static final String LABEL_TYPE = "labelType";
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	/**
	 * Inserts here never set _id, so autoincrement gives each row a new key and the REPLACE clause
	 * acts only if a caller supplies an existing _id.
	 */
	@Override
	protected String getUniqueConstraint() {
		return "UNIQUE (" + BaseColumns.ID + ") ON CONFLICT REPLACE";
	}

	@Override
	protected Map<String, String> getColumnDefinitions() {
		// A LinkedHashMap keeps insertion order, so toCreateQuery writes the columns in the order
		// listed here.
		Map<String, String> columns = new LinkedHashMap<String, String>();
		columns.put(BaseColumns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columns.put(Columns.LABEL_ID, "LONG NOT NULL");
		columns.put(Columns.LABEL_NAME, "TEXT NOT NULL");
		columns.put(Columns.LABEL_ICON, "TEXT NOT NULL");
		columns.put(Columns.LABEL_SORT_ID, "INGEGER NOT NULL ");
		columns.put(Columns.LABEL_TYPE, "TEXT NOT NULL ");
		return columns;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from version 5 or 6 drops the table and recreates it from the current column
		// definitions, discarding every stored label; upgrades from other versions leave the table
		// as it is.
		if (oldVersion == 5 || oldVersion == 6) {
			StringBuilder delTable = new StringBuilder();
			delTable.append("DROP TABLE ");
			delTable.append(TABLE_NAME);
			db.execSQL(delTable.toString());
			final String createTable = LabelTable.getInstance()
					.toCreateQuery();
			db.execSQL(createTable);
		}
	}

	/**
	 * _id is left out so SQLite assigns it.
	 */
	private static ContentValues buildContentValues(long labelId,
			String labelName, String labelIcon, int labelSortId, String labelType) {
		ContentValues values = new ContentValues();
		values.put(Columns.LABEL_ID, labelId);
		values.put(Columns.LABEL_NAME, labelName);
		values.put(Columns.LABEL_ICON, labelIcon);
		values.put(Columns.LABEL_SORT_ID, labelSortId);
		values.put(Columns.LABEL_TYPE, labelType);
		return values;
	}

	/**
	 * Reads id, name and icon from the JSON object and stores them with sort id 0 under the given
	 * label type.
	 */
	public synchronized long createLabel(JsonObject jsonObj, String labelType) {
		long labelId = JsonUtil.jsonElementToLong(jsonObj.get("id"));
		String labelName = JsonUtil.jsonElementToString(jsonObj.get("name"));
		String labelIcon = JsonUtil.jsonElementToString(jsonObj.get("icon"));
		return createLabel(labelId, labelName, labelIcon, 0, labelType);

	}

	public synchronized long createLabel(long labelId, String labelName,
			String labelIcon, int labelSortId, String labelType) {
		long id = -1;
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		ContentValues values = buildContentValues(labelId, labelName,
				labelIcon, labelSortId, labelType);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		id = insert(database, null, values);
		DatabaseManager.getInstance().closeDatabase();
		return id;

	}

	/**
	 * Replaces the whole table with the "tags" array and the "all" object of jObj inside one
	 * transaction, so the delete and all inserts are committed together.
	 */
	public synchronized void createLabel(JsonObject jObj) {
		JsonArray labelList = JsonUtil.jsonElementToArray(jObj.get("tags")); 
		JsonObject allJobj = JsonUtil.jsonElementToJsonObject(jObj.get("all"));
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		database.beginTransaction();  
		database.delete(TABLE_NAME, null, null);
		// One extra pass handles the "all" object: with 3 tags, length is 4, indices 0 to 2 insert
		// tags with sort ids 0 to 2, and index 3 inserts "all" with sort id 3.
		int length = labelList.size() + 1;
		for (int i = 0; i < length; i++) {
			JsonObject itemObj;
			String labelType;
			if (i == length - 1) {
				itemObj = allJobj;
				labelType = "all";
			} else {
				itemObj = labelList.get(i).getAsJsonObject();
				labelType = "tags";
			}
			long labelId = JsonUtil.jsonElementToLong(itemObj.get("id")); 
			String labelName = JsonUtil.jsonElementToString(itemObj.get("name")); 
			String labelIcon = JsonUtil.jsonElementToString(itemObj.get("icon")); 
			ContentValues values = buildContentValues(labelId, labelName,
					labelIcon, i, labelType);
			insert(database, null, values);
		} 
		database.setTransactionSuccessful(); //事务正常执行完成，提交事务
		database.endTransaction();
		DatabaseManager.getInstance().closeDatabase();
		
	}

	/**
	 * The projection order fixes the cursor indices used below: 0 labelId, 1 name, 2 icon, 3 sort
	 * id, 4 type.
	 */
	private String[] columnNames = { Columns.LABEL_ID, Columns.LABEL_NAME,
			Columns.LABEL_ICON, Columns.LABEL_SORT_ID, Columns.LABEL_TYPE };

	/**
	 * Replaces only the "tags" rows: they are deleted first, then each item is inserted with the
	 * type given in isTags and its orderId as sort id; the "all" row is kept.
	 */
	public synchronized void saveLable(ArrayList<ChannelItem> labelList,
			String isTags) {
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		String selection = Columns.LABEL_TYPE + "= ?";
		String[] selctArgs = { String.valueOf("tags") };
		delete(database,selection, selctArgs);

		int size = labelList.size();
		for (int i = 0; i < size; i++) {
			ChannelItem channelItem = labelList.get(i);
			long labelId = channelItem.getId();
			String labelName = channelItem.getName();
			// The icon column is NOT NULL, so a missing icon is stored as an empty string.
			String labelIcon = channelItem.getIcon() == null ? ""
					: channelItem.getIcon();
			int labelSortId = channelItem.getOrderId();

			ContentValues values = buildContentValues(labelId, labelName,
					labelIcon, labelSortId, isTags);
			insert(database, null, values);
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Returns the "tags" rows as ChannelItems, each marked unselected; no sort order is passed, so
	 * rows come back in SQLite's own order rather than by sort id.
	 */
	public synchronized ArrayList<ChannelItem> getChannelList() {
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		String selection = Columns.LABEL_TYPE + " = ?";
		String[] selectionArgs = { String.valueOf("tags") };
		ArrayList<ChannelItem> labeList = new ArrayList<ChannelItem>();
		Cursor cursor = query(database, columnNames,selection,selectionArgs,null);
		while (cursor.moveToNext()) {
			ChannelItem channelItem = new ChannelItem();
			channelItem.setId(cursor.getLong(0));
			channelItem.setName(cursor.getString(1));
			channelItem.setIcon(cursor.getString(2));
			channelItem.setOrderId(cursor.getInt(3));
			channelItem.setSelected(0);
			labeList.add(channelItem);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return labeList;
	}

	/**
	 * Joins the ids from getChannelList into a bracketed list: ids 3, 7 and 9 give "[3,7,9]", and
	 * no rows give "[]".
	 */
	public synchronized String getChannelIdStr(Context context) {
		ArrayList<ChannelItem> labeList = getChannelList();
		int length = labeList.size();
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i < length; i++) {
			buffer.append(labeList.get(i).getId());
			if (i < length - 1) {
				buffer.append(",");
			}
		}
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Rebuilds the JSON shape that the bulk createLabel reads: the "all" row becomes the "all"
	 * object and every other type goes into the "tags" array, each with id, name and icon only.
	 */
	public synchronized JsonObject getDataToJsonObj() { 
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		JsonObject jDataObj = new JsonObject();
		Cursor cursor = query(database,columnNames,null, null,null);
		JsonArray tagsArray = new JsonArray();
		JsonObject labelJson;
		while (cursor.moveToNext()) {
			String labelType = cursor.getString(4);
			if (labelType.equals("all")) {
				labelJson = new JsonObject();
				labelJson.addProperty("id", cursor.getLong(0));
				labelJson.addProperty("name", cursor.getString(1));
				labelJson.addProperty("icon", cursor.getString(2));
				jDataObj.add("all", labelJson);
			} else {
				labelJson = new JsonObject();
				labelJson.addProperty("id", cursor.getLong(0));
				labelJson.addProperty("name", cursor.getString(1));
				labelJson.addProperty("icon", cursor.getString(2));
				tagsArray.add(labelJson);
			}
			// The same array instance is re-added on each row, so "tags" ends up holding every tag
			// row; with no rows at all neither key is present, and if several "all" rows exist the
			// last one read wins because add replaces the key.
			jDataObj.add("tags", tagsArray);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return jDataObj;
	}

	/**
	 * Does not open or close the database, so the caller owns the handle; it matches on labelId,
	 * not _id, so every row with that label id is removed.
	 */
	public synchronized void deleteLabel(SQLiteDatabase database,long labelId) {

		String selection = Columns.LABEL_ID + " = ? ";
		String[] selectionArgs = { String.valueOf(labelId) };
		database.delete(TABLE_NAME, selection, selectionArgs);

	}
	
	/**
	 * Counts rows of every type, including the "all" row.
	 */
	public synchronized int getLabelCount(){
		int labelCount = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = query(database, null, null, null, null);
		labelCount = cursor.getCount();
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return labelCount;
	}
}
