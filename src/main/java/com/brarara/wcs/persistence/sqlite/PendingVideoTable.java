/*
 * Keeps videos waiting for upload in the pending_video table, one path per assignment id. Rows are
 * added from a PendingVideo or from raw values, read back all at once as PendingVideo objects, and
 * deleted by assignment id or all together. Each method opens and closes the shared database
 * through DatabaseManager.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.wcs.persistence.entity.PendingVideo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 待上传视频
 */
public class PendingVideoTable extends SQLTable {

	private static final class Holder {
		public static final PendingVideoTable INSTANCE = new PendingVideoTable();
	}

	public static synchronized PendingVideoTable getInstance() {
		return Holder.INSTANCE;
	}

	private PendingVideoTable() {
	}

	public static final String TABLE_NAME = "pending_video";

	public static final class Columns {
		public static final String ASSIGNMENT_ID = "assignmentId";
		public static final String VIDEO_PATH = "videoPath";
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	protected String getUniqueConstraint() {

		// REPLACE on assignmentId means recording a second video for the same assignment
		// overwrites the first, leaving one pending path per assignment.
		return "UNIQUE (" + Columns.ASSIGNMENT_ID + ") ON CONFLICT REPLACE";
	}

	@Override
	protected Map<String, String> getColumnDefinitions() {
		Map<String, String> columns = new LinkedHashMap<String, String>();
		columns.put(BaseColumns.ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columns.put(Columns.ASSIGNMENT_ID, "INTEGER NOT NULL");
		columns.put(Columns.VIDEO_PATH, "INTEGER NOT NULL");
		return columns;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long createPendingVideo(PendingVideo video) {
		long assignmentId = video.getAssignmentId();
		String videoPath = video.getVideoPath();
		return createPendingVideo(assignmentId, videoPath);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long createPendingVideo(long assignmentId, String videoPath) {
		long ret = -1l;
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		ContentValues values = new ContentValues();
		values.put(Columns.ASSIGNMENT_ID, assignmentId);
		values.put(Columns.VIDEO_PATH, videoPath);
		ret = insert(database, values);
		DatabaseManager.getInstance().closeDatabase();
		return ret;
	}

	public List<PendingVideo> getAllPendingVideos() {
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		List<PendingVideo> videoList = new ArrayList<PendingVideo>();
		// The select list order matches readFromCursor, which reads assignmentId from index 0 and
		// the path from index 1.
		String sql = "select "+Columns.ASSIGNMENT_ID+","+Columns.VIDEO_PATH+" from "+TABLE_NAME;
		Cursor cursor = database.rawQuery(sql, new String[]{});

		PendingVideo video;
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			video = readFromCursor(cursor);
			videoList.add(video);
			cursor.moveToNext();
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return videoList;
	}

	/**
	 * The id is bound as a selection argument; returns the number of rows deleted.
	 */
	public int deleteVideoByAssignmentId(String assignmentId) {
		int sucStatus = 0;
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		String[] lastSelectArgs = { assignmentId };
		sucStatus = delete(database, "assignmentId=?", lastSelectArgs);
		DatabaseManager.getInstance().closeDatabase();
		return sucStatus;
	}

	public int deleteAllVideos() {
		int sucStatus = 0;
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		// An empty selection adds no WHERE clause, so every row is removed; returns the count
		// deleted.
		sucStatus = delete(database, "", new String[] {});
		DatabaseManager.getInstance().closeDatabase();
		return sucStatus;
	}
	private PendingVideo readFromCursor(Cursor cursor) {
		PendingVideo video = new PendingVideo();
		video.setAssignmentId(cursor.getLong(0));
		video.setVideoPath(cursor.getString(1));

		return video;
	}
}
