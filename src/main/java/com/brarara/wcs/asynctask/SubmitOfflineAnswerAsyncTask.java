/*
 * Uploads one customer's stored offline answers, one row at a time, on the task's background
 * thread. Each row with flag 0 is either dropped, when more hours have passed since it was created
 * than the task's delayDuration, or posted as a multipart request built from its still-present
 * images and answer fields. The response handler runs on the same thread and deletes the row and
 * its image folder after a success or after certain server error codes. It counts failures and can
 * set aborted to stop the loop. At the end any failures are reported to the listener, and the
 * number of handled rows is returned.
 */
package com.brarara.wcs.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.BaseAsyncHttpResponseHandler;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.listener.SubmitOfflineAnswerAsyncTaskListener;
import com.brarara.wcs.sqlite.DatabaseManager;
import com.brarara.wcs.sqlite.OfflineAnswerTable;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;
import com.brarara.wcs.util.concurrent.AsyncTask;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class SubmitOfflineAnswerAsyncTask extends AsyncTask<Object, Integer, Long> {

	private LabawcsApp app;
	private long customerId;
	private SubmitOfflineAnswerAsyncTaskListener listener;
	/**
	 * processedCount and successCount rise together in markAnswerSubmitted; failureCount is raised
	 * only by onFailure.
	 */
	private int processedCount;
	private int successCount;
	private int failureCount;
	/**
	 * Set by the response handler during a post, and checked before each next row.
	 */
	private boolean aborted;

	public SubmitOfflineAnswerAsyncTask(SubmitOfflineAnswerAsyncTaskListener listener) {
		super(listener);
		this.listener = listener;
		processedCount = 0;
		successCount = 0;
		failureCount = 0;
	}

	@Override
	protected Long doInBackground(Object... params) {
		// params[0] must be the LabawcsApp and params[1] a Long customer id, otherwise the casts
		// throw.
		this.app = (LabawcsApp) params[0];
		this.customerId = (Long) params[1];
		// Progress 0 is published before the first row is handled.
		publishProgress(0);
		submitAllOfflineAnswers();
		if (failureCount != 0) {
			// The message reports that offline submission has ended, with the success and failure
			// counts.
			listener.onError(new Throwable("离线答案提交发生错误"), "离线提交已结束,成功" + successCount + ",失败"
					+ failureCount);
		}
		// The returned count includes expired answers that were deleted without being sent.
		return Long.valueOf(successCount);
	}

	private void submitAllOfflineAnswers() {
		SQLiteDatabase database = app.getDB();
		String[] columns = new String[] { "assignmentId", "assignmentContent",
				"images", "createTime", "taskContent" };
		String selection = "customerId=? and flag=?";
		String[] selectionArgs = new String[] { customerId + "", "0" };
		Cursor cursor = OfflineAnswerTable.getInstance().query(database,
				columns, selection, selectionArgs, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && !aborted) {
			long assignmentId = cursor.getLong(0);
			String assignContent = cursor.getString(1);
			String images = cursor.getString(2);
			String createTime = cursor.getString(3);
			String taskContent = cursor.getString(4);

			JsonParser jsonParser = new JsonParser();
			JsonArray imagesJson = jsonParser.parse(images).getAsJsonArray();
			JsonObject assignContentJson = new JsonParser().parse(assignContent).getAsJsonObject();
			JsonObject taskContentJson = new JsonParser().parse(taskContent).getAsJsonObject();
			// delayDuration is in hours, matching calculateIntervalTime.
			int delayDuration = taskContentJson.get("delayDuration").getAsInt();

			DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date createDate = writeFormat.parse(createTime);
				double hoursElapsed = calculateIntervalTime(createDate);
				// For a row created 30 hours ago with a delayDuration of 24, 30 > 24, so it is
				// deleted and counted as handled.
				if (hoursElapsed > delayDuration) {
					AndroidUtil.deleteOfflineAnswerByAssignmentId(assignmentId, database);
					onAnswerHandled(assignmentId);
					// The cursor must advance before continue, or the same row would be read
					// again.
					cursor.moveToNext();
					continue;
				}
			} catch (ParseException e) {
				// an unparseable create time is submitted anyway
			}
			RequestParams requestParams = new RequestParams();
			for (int i = 0; i < imagesJson.size(); i++) {
				JsonObject element = imagesJson.get(i).getAsJsonObject();
				String oriImagePath = element.get("value").getAsString();
				String name = element.get("name").getAsString();
				// Images whose files no longer exist are left out of the request.
				if (!new File(oriImagePath).exists()) {
					continue;
				}
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeFile(oriImagePath);
				} catch (OutOfMemoryError error) {
					// If a full-size decode runs out of memory, it is retried with a resized
					// decode.
					bitmap = AndroidUtil.resizeBitmap(oriImagePath);
				}
				if(bitmap != null) {
					InputStream inputStream = AndroidUtil.convertBitmapToFile(bitmap);
					// Each image part is named by its entry's "name" and sent as image/jpeg.
					requestParams.put(name, inputStream, null, "image/jpeg");
					if(!bitmap.isRecycled()) bitmap.recycle();
				}
			}
			String assignmentResponse = assignContentJson.get("assignmentResponse").getAsString();
			String source = assignContentJson.get("source").getAsString();
			requestParams.put("assignmentResponse", assignmentResponse);
			requestParams.put("assignmentId", assignmentId + "");
			requestParams.put("source", source);
			if (assignContentJson.has("assignmentExceptionFlag")) {
				requestParams.put("assignmentExceptionFlag", assignContentJson.get("assignmentExceptionFlag").getAsString());
			}
			String url = app.getHttpUrl("1/tasks/submitAssignment");
			// The handler is in synchronous mode, so its callbacks run on this thread and update
			// the counters and aborted before the next row.
			HttpUtil.syncPostWithHeaders(url, requestParams, app,
					new TaskSubmitAsyncHttpResponseHandler(app, assignmentId));
			cursor.moveToNext();
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Shared outcome for expired, accepted and certain rejected answers: it removes the
	 * assignment's image folder and counts one success.
	 */
	private void onAnswerHandled(long assignmentId) {
		String submitFolder = AndroidUtil.getWcsSubmitImageFolder(app) + File.separator + assignmentId;
		AndroidUtil.deleteDirectory(submitFolder);
		markAnswerSubmitted();
	}

	public double calculateIntervalTime(Date date) {
		// A 5,400,000 ms difference gives 5400 s, then 90 min, then 1.5 hours.
		return (new Date().getTime() - date.getTime()) / 1000.0 / 60.0 / 60.0;
	}

	private void markAnswerSubmitted() {
		this.processedCount++;
		this.successCount++;
		publishProgress(processedCount);
	}

	private class TaskSubmitAsyncHttpResponseHandler extends BaseAsyncHttpResponseHandler {

		private long assignmentId;

		public TaskSubmitAsyncHttpResponseHandler(Context mContext, long assignmentId) {
			// Synchronous mode delivers callbacks directly instead of posting them to a looper.
			setUseSynchronousMode(true);
			this.assignmentId= assignmentId;
		}

		@Override
		public void onSuccess(String response) {
			// An empty body is still treated as accepted.
			if (StringUtils.isEmpty(response)) {
				AndroidUtil.deleteOfflineAnswerByAssignmentId(app, assignmentId);
				onAnswerHandled(assignmentId);
			} else {
				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
				int totalTodo = jsonObject.get("totalTodo").getAsInt();
				// The server's totalTodo count is cached in preferences before the row is removed.
				AndroidUtil.saveTodoCountToPref(totalTodo, app);
				AndroidUtil.deleteOfflineAnswerByAssignmentId(app, assignmentId);
				onAnswerHandled(assignmentId);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable e) {
			// Every failure is counted, including those cleared by the error codes below, which
			// also add a success.
			failureCount++;
			String responseBodyStr = "";
			if (responseBody != null) {
				responseBodyStr = new String(responseBody);
			}
			// Only a 400 status with a JSON object body is examined; any other failure leaves the
			// row for a later run.
			if (statusCode == HttpStatus.SC_BAD_REQUEST && StringUtils.isNotEmpty(responseBodyStr)) {
				if (responseBodyStr.startsWith("{")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(responseBodyStr).getAsJsonObject();
					int errorCode = json.get("errorCode").getAsInt();
					// These two codes remove the stored answer as handled.
					if (20203 == errorCode || 20212 == errorCode) {
						AndroidUtil.deleteOfflineAnswerByAssignmentId(app, assignmentId);
						onAnswerHandled(assignmentId);
					} else if (10004 == errorCode || 10005 == errorCode) {
						AndroidUtil.removeLoginUserInfo(app);
						ShareSDKUtil.removeAccount(app);
						listener.onError(new Throwable("离线答案提交发生错误"), "您的帐号已在别处登录,无法离线提交");
						aborted = true;
					}
				}
			}
		}
	}

}
