/*
 * Saves and reads the video paths waiting per assignment in pending_video, using the connection
 * that DatabaseManager hands out. open must run before any other method, because database stays
 * null until it does. close returns the connection to DatabaseManager.
 */
package com.brarara.wcs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.wcs.entity.PendingVideo;

import java.util.ArrayList;
import java.util.List;

public class PendingVideoDataSource {

	private SQLiteDatabase database;

	/**
	 * The context is not kept; the connection comes from DatabaseManager in open.
	 */
	public PendingVideoDataSource(Context context) {
		
	}

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails. No uniqueness rule applies, so
	 * one assignment can hold several paths.
	 */
	public long createPendingVideo(long assignmentId, String videoPath) {
		ContentValues values = new ContentValues();
		values.put(WcsSQLiteHelper.ASSIGNMENT_ID, assignmentId);
		values.put(WcsSQLiteHelper.VIDEO_PATH, videoPath);
		long insertId = database.insert(WcsSQLiteHelper.PENDING_VIDEO_TABLE,
				null, values);
		return insertId;
	}

	/**
	 * The select must list assignmentId before videoPath, because cursorToPendingVideo reads them
	 * by index 0 and 1. On an empty table, moveToFirst leaves the cursor after the last row, so an
	 * empty list comes back.
	 */
	public List<PendingVideo> getAllPendingVideos() {
		List<PendingVideo> list = new ArrayList<PendingVideo>();
		String sql = "select assignmentId,videoPath from pending_video";
        Cursor cursor = database.rawQuery(sql, new String[]{});

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PendingVideo pendingVideo = cursorToPendingVideo(cursor);
			list.add(pendingVideo);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes every path stored for the assignment and returns the number of rows deleted.
	 */
	public int  deleteVideoByAssignmentId(String assignmentId){
		String whereClause = "assignmentId=?";
		String[] whereArgs={assignmentId};
		return database.delete(WcsSQLiteHelper.PENDING_VIDEO_TABLE, whereClause, whereArgs);
		
	}

	public int deleteAllVideos() {
		return database.delete(WcsSQLiteHelper.PENDING_VIDEO_TABLE, "",
                new String[]{});
	}

	private PendingVideo cursorToPendingVideo(Cursor cursor) {
		PendingVideo pendingVideo = new PendingVideo();
		pendingVideo.setAssignmentId(cursor.getLong(0));
		pendingVideo.setVideoPath(cursor.getString(1));
		return pendingVideo;
	}
}
