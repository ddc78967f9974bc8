/*
 * Stores an answered assignment locally for later submission, working in the background. It takes
 * five string parameters: assignment content, task JSON, an image list as JSON, the task id and
 * the assignment id. Each listed image is resized with the given orientation, written as a PNG
 * into a per-assignment folder, and its entry is rewritten to point at that copy. The content and
 * the rewritten image list are then inserted as a new offline answer row (SAVE) or replace the
 * content and images of the existing row for that assignment (UPDATE).
 */
package com.brarara.wcs.asynctask;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.sqlite.DatabaseManager;
import com.brarara.wcs.sqlite.OfflineAnswerTable;
import com.brarara.wcs.util.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class OfflineAnswerTask extends AsyncTask<String, Integer, Void> {

	/**
	 * SAVE inserts a full new row and copies every image; UPDATE rewrites an existing row and
	 * copies only images not yet stored for the assignment.
	 */
	public static enum Type {
		SAVE, UPDATE;
	}

	private LabawcsApp application;
	private Type type;
	private int orientation;

	public OfflineAnswerTask(LabawcsApp app, Type type, int orientation) {
		this.application = app;
		this.type = type;
		this.orientation = orientation;
	}

	@Override
	protected Void doInBackground(String... params) {
		long customerId = AndroidUtil.getLoginCustomerId(application);
		// The parameter order is a precondition, and the last two must be numeric or parseLong
		// throws NumberFormatException.
		String assignmentContent = params[0];
		String taskObjectJson = params[1];
		String images = params[2];
		long taskId = Long.parseLong(params[3]);
		long assignmentId = Long.parseLong(params[4]);

		JsonParser jsonParser = new JsonParser();
		// The image list must be a JSON array of objects, each with a "value" path.
		JsonArray imagesJson = jsonParser.parse(images).getAsJsonArray();
		// For assignment 42 this is the submit image folder followed by a separator and "42".
		String submitFolder = AndroidUtil.getWcsSubmitImageFolder(application)
				+ File.separator + assignmentId;
		for (int i = 0; i < imagesJson.size(); i++) {
			JsonObject element = imagesJson.get(i).getAsJsonObject();
			String oriImagePath = element.get("value").getAsString();
			String saveImagePath = "";
			if (oriImagePath != null) {
				if (type == Type.SAVE) {
					saveImagePath = resizeAndSaveImage(submitFolder, oriImagePath);
				} else if (type == Type.UPDATE
						&& !oriImagePath.contains(submitFolder)) {
					saveImagePath = resizeAndSaveImage(submitFolder, oriImagePath);
				}
			}
			// An empty path, meaning nothing was copied or the resize failed, keeps the original
			// path in the entry.
			if (StringUtils.isNotEmpty(saveImagePath)) {
				element.addProperty("value", saveImagePath);
			}
			AndroidUtil.debug("Offline", "Type:" + Type.UPDATE
					+ ",saveImagePath:", saveImagePath);
		}
		// imagesJson was modified in place above, so the stored list holds the copied paths.
		saveToDatabase(customerId, taskObjectJson, taskId, assignmentId,
				assignmentContent, imagesJson);
		return null;
	}

	private String resizeAndSaveImage(String submitFolder, String oriImagePath) {
		// A null bitmap from the resize produces an empty path, which the caller treats as "keep
		// the original".
		Bitmap resizeBitmap = AndroidUtil.resizeBitmap(oriImagePath, orientation);
		String saveImagePath = "";
		if (resizeBitmap != null) {
			saveImagePath = saveBitmapToFile(submitFolder, resizeBitmap);
		}
		return saveImagePath;
	}

	private String saveBitmapToFile(String submitFolder, Bitmap resizeBitmap) {
		// The file is named by the current time in milliseconds with a .png suffix.
		String imageName = System.currentTimeMillis() + ".png";
		File folder = new File(submitFolder);
		if (!folder.exists()) {
			// mkdirs also creates any missing parent folders of the assignment folder.
			folder.mkdirs();
		}
		String saveImagePath = folder.getAbsolutePath() + File.separator
				+ imageName;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveImagePath);
			// PNG is lossless, so the quality argument of 90 does not change the output.
			resizeBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			// The bitmap is recycled as soon as it is written to free its pixel memory; the
			// isRecycled checks here and in finally keep it from being recycled twice.
			if (!resizeBitmap.isRecycled()) {
				resizeBitmap.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
					if (!resizeBitmap.isRecycled()) {
						resizeBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saveImagePath;
	}

	private void saveToDatabase(long customerId, String taskContent,
			long taskId, long assignmentId, String assignmentContent,
			JsonArray images) {
		SQLiteDatabase database = application.getDB();
		if (type == Type.SAVE) {
			ContentValues values = OfflineAnswerTable.getContentValues(
					assignmentId, assignmentContent, images.toString(),
					taskContent, customerId, taskId);
			OfflineAnswerTable.getInstance().insert(database, values);
		} else if (type == Type.UPDATE) {
			// UPDATE changes only the content and image columns of rows matching the assignment
			// id.
			ContentValues values = OfflineAnswerTable.getContentValues(
					assignmentContent, images.toString());
			String whereClause = "assignmentId = ?";
			String[] whereArgs = new String[] { "" + assignmentId };
			OfflineAnswerTable.getInstance().update(database, values,
					whereClause, whereArgs);
		}
		// Releases the database through DatabaseManager once the write is done.
		DatabaseManager.getInstance().closeDatabase();
	}
}
