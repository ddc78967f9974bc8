/*
 * Copies message JSON objects into the message table for a user and reads them back as a
 * JsonArray, using the connection borrowed from DatabaseManager between open and close.
 * createMessage and cursorToMessage map the JSON key "imageLink" to and from the column
 * "msgImageLike", so both directions must change together.
 */
package com.brarara.wcs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.wcs.util.AndroidUtil;

import java.util.Iterator;

public class MessageDataSource {

	private SQLiteDatabase database;

	public MessageDataSource(Context context) {
	}

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 一条消息的创建
	 */
	public long createMessage(JsonObject jsonObject, Long customerId) {
		// msgId, msgBody and msgCreateTime must be present: for a missing key, get returns null
		// and the getAsString call that follows throws. imageLink goes through
		// AndroidUtil.jsonElementToString instead.
		String msgId = jsonObject.get("msgId").getAsString();
		String msgBody = jsonObject.get("msgBody").getAsString();
		String msgCreateTime = jsonObject.get("msgCreateTime").getAsString();
		String msgImageLink = AndroidUtil.jsonElementToString(jsonObject.get("imageLink"));

		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("msgBody", msgBody);
		values.put("msgCreateTime", msgCreateTime);
		values.put("userId", customerId);
		values.put("msgImageLike", msgImageLink);
		return database.insert("message", null, values);
	}

	/**
	 * 多条消息的创建
	 */
	public void createMessages(JsonArray jsonArray, Long customerId) {
		// Each element must be a JSON object, or getAsJsonObject throws. Insert results are
		// ignored, so a row that fails to insert does not stop the rest.
		Iterator<JsonElement> arrayIter = jsonArray.iterator();
		while (arrayIter.hasNext()) {
			JsonObject obj = arrayIter.next().getAsJsonObject();
			createMessage(obj, customerId);
		}
	}

	public JsonArray getAllMessages(Long customerId) {
		// A null customerId produces "userId=null", which matches no rows, so the result is an
		// empty array.
		Cursor cursor = database.rawQuery("select msgId,msgBody,msgCreateTime,msgImageLike from message where userId=" + customerId, new String[] {});
		cursor.moveToFirst();
		JsonArray arr = new JsonArray();
		while (!cursor.isAfterLast()) {
			arr.add(cursorToMessage(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return arr;
	}

	/**
	 * Columns are read by position in the order of the select above; the stored image link is
	 * returned under the key "imageLink".
	 */
	private JsonObject cursorToMessage(Cursor cursor) {
		JsonObject jsonObject = new JsonObject();
		String msgId = cursor.getString(0);
		String msgBody = cursor.getString(1);
		String msgCreateTime = cursor.getString(2);
		String imageLike = cursor.getString(3);
		jsonObject.addProperty("msgId", msgId);
		jsonObject.addProperty("msgBody", msgBody);
		jsonObject.addProperty("msgCreateTime", msgCreateTime);
		jsonObject.addProperty("imageLink", imageLike);
		return jsonObject;
	}

	/**
	 * Deletes by msgId for every user, not just one, and returns the number of rows removed.
	 */
	public int deleteMsgByMsgId(String msgId) {
		String[] args = { msgId };
		return database.delete("message", "msgId=?", args);
	}
	
	
}
