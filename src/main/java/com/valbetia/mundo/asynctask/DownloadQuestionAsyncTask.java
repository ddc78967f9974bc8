/*
 * Downloads the offline files of a web app described by a JSON manifest fetched from `url`, stores
 * them in a cache directory tied to that url, and works out the local index page to open.
 * startDownload runs on the AsyncTask background thread and blocks on the manifest request;
 * prepareDownload then builds one list of library, module and, when the cached version is older,
 * app files. The list is fetched either one by one or by a fixed thread pool of DownloadTask
 * workers. The web-view constructor selects the pool and loads the result into the view; the
 * callback constructor selects the sequential loop and reports through the callback. Worker
 * failures arrive as DownloadOfflineDataFailureEvent on the EventBus and set the shared failure
 * flags and resultUrl.
 */
package com.valbetia.mundo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.common.Decompress;
import com.brarara.common.JsonUtil;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.wcs.persistence.http.asynchttp.HttpUtil;
import com.brarara.service.service.ApiService;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.valbetia.mundo.concurrent.DownloadTask;
import com.valbetia.mundo.core.MundoWebView;
import com.valbetia.mundo.eventbus.DownloadOfflineDataFailureEvent;
import com.valbetia.mundo.util.DownloadWebAppFileUtil;
import com.valbetia.mundo.util.MundoFileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 下载wcs_question数据文件
 */
public class DownloadQuestionAsyncTask extends AsyncTask<Object, Integer, String> {

	private Context context;
	private MundoWebView webView;
	private ProgressDialog progressDialog;
	/**
	 * Local index page to open; when it is still empty at the end, showResult treats the run as
	 * failed.
	 */
	private String resultUrl;
	private String url;
	/**
	 * Set by cancelDownloadKayleQuestion and checked before each file in downloadFiles and once
	 * after its loop.
	 */
	private boolean cancelled = false;
	private JsonObject offlineJsonObject;
	/**
	 * Set on the main thread by onEventMainThread, while workerFailed is set on the event's
	 * posting thread; downloadWithThreads checks both after the pool ends.
	 */
	private boolean downloadFailed = false;
	private volatile boolean workerFailed = false;
	private ExecutorService executorService;
	/**
	 * One task per pool slice, kept so that onEventMainThread can cancel them all.
	 */
	private List<DownloadTask> downloadTasks;
	/**
	 * Null when the web-view constructor is used.
	 */
	private DownloadCallback callback;

	/**
	 * onCompleted is called before onSuccess or onFailure; onProgress receives the count of
	 * finished files and the list size.
	 */
	public interface DownloadCallback {

		void onSuccess();

		void onFailure(String msg);

		void onCompleted();
		
		void onProgress(int successDownload, int totalDownload);
	}

	/**
	 * Registers with the EventBus at construction so that worker failure events reach this
	 * instance; onPostExecute or onCancelled unregisters it.
	 */
	public DownloadQuestionAsyncTask(Context context, MundoWebView webView, String url) {
		this.context = context;
		this.webView = webView;
		this.url = url;
		downloadTasks = new ArrayList<>();
		EventBus.getDefault().register(this);
	}

	/**
	 * Without a web view, prepareDownload takes the sequential path and showResult loads nothing.
	 */
	public DownloadQuestionAsyncTask(Context context, String url, DownloadCallback downloadCallback) {
		this(context, null, url);
		callback = downloadCallback;
	}

	@Override
	protected String doInBackground(Object... params) {
		return startDownload(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}

	/**
	 * In callback mode the app cache directory is wiped first, so app and module files stored
	 * under it are fetched again. blockingSubscribe keeps this background thread until the request
	 * ends, and prepareDownload runs inside success on the same thread. If success is not reached,
	 * resultUrl keeps its previous value.
	 */
	protected String startDownload(Object... params) {
		// 清除原有的文件
		if(callback != null){
			File qcDir = DownloadWebAppFileUtil.getCacheAppDir(context, url);
			MundoFileUtil.deleteDirectory(qcDir);
		}
		ApiService.getInstance().get(url, false, null).blockingSubscribe(new DefaultSubscriber() {
			@Override
			public void success(JsonObject result) {
				offlineJsonObject = result;
				prepareDownload();
			}
		});
		return resultUrl;
	}

	/**
	 * Reads the field resultUrl rather than the result parameter. When it is empty, the view shows
	 * the bundled error page while keeping url as its current address.
	 */
	protected void showResult(String result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (StringUtils.isEmpty(resultUrl)) {
			if (!Connectivity.isConnected(context)) {
			}
			if(webView != null){
				webView.loadUrl("file:///android_asset/error.html");
				webView.setCurrentUrl(url);
			}
		} else {
			if(webView != null){
				webView.loadUrl(resultUrl);
			}
		}
	}

	protected void handleProgress(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(webView != null){
			progressDialog = ProgressDialog.show(context, null, "加载数据");
		}
	}

	/**
	 * The flag stops the sequential loop at the next file. cancel(true) interrupts the background
	 * thread, which ends awaitTermination in pool mode, and onCancelled then unregisters from the
	 * EventBus.
	 */
	public void cancelDownloadKayleQuestion() {
		cancelled = true;
		File qcDir = DownloadWebAppFileUtil.getCacheAppDir(context, url);
		MundoFileUtil.deleteDirectory(qcDir);
		cancel(true);
	}

	/**
	 * 准备要下载的文件数据
	 */
	private boolean prepareDownload() {
		// index selects the entry of "files" that is the app's start page, version is compared
		// with the cached offline.json, and cache is passed to createCacheFile.
		int index = JsonUtil.jsonElementToInteger(offlineJsonObject.get("index"));
		int version = JsonUtil.jsonElementToInteger(offlineJsonObject.get("version"));
		boolean cache = JsonUtil.jsonElementToBoolean(offlineJsonObject.get("cache"));
		File qcAppDir = DownloadWebAppFileUtil.getCacheAppDir(context, url);
		String qcAppDirPath = DownloadWebAppFileUtil.getCacheAppDirPath(context, url);
		String offlineJsonPath = qcAppDirPath + File.separator + "offline.json";

		List<JsonObject> downoloadUrlList = new ArrayList<>();
		List<JsonObject> libFileList = getLibFileList();
		List<JsonObject> moduleFileList = getModuleFileList();
		downoloadUrlList.addAll(libFileList);
		downoloadUrlList.addAll(moduleFileList);
		String questionAppIndexUrl = "";
		JsonObject cacheOfflineJsonObject = DownloadWebAppFileUtil.readOfflineJsonFile(offlineJsonPath);
		// Example: with a cached version of 3 and a manifest version of 3, the cached url is
		// reused and app files are skipped. With a manifest version of 4, the app files are queued
		// and the old data is cleaned first. A missing version reads as -1 and always forces the
		// download.
		int cacheVersion = JsonUtil.jsonElementToInteger(cacheOfflineJsonObject.get("version"), -1);
		if (cacheVersion != -1 && cacheVersion >= version) {
			questionAppIndexUrl = JsonUtil.jsonElementToString(cacheOfflineJsonObject.get("url"));
		} else {
			List<JsonObject> questionFileList = getAppFileList();
			downoloadUrlList.addAll(questionFileList);
			// pre clean cache data
			DownloadWebAppFileUtil.cleanAppData(qcAppDir, getModuleDirs());
			// The module directories from getModuleDirs were handed to cleanAppData on the
			// previous line, before the new files are written.
			DownloadWebAppFileUtil.createCacheFile(cache, qcAppDir);
		}
		// A non-empty questionAppIndexUrl tells both download methods to reuse it instead of
		// computing the index and writing offline.json.
		if (webView != null) {
			downloadWithThreads(index, qcAppDir, qcAppDirPath, downoloadUrlList, questionAppIndexUrl);
		} else {
			downloadFiles(index, qcAppDir, qcAppDirPath, downoloadUrlList, questionAppIndexUrl);
		}
		return true;
	}

	/**
	 * Files are fetched strictly in list order, and the first failure deletes the whole app
	 * directory so no partial version is left. The counter starts at 1, so three files report
	 * (0,3), (1,3), (2,3), (3,3).
	 */
	private void downloadFiles(int index, File qcAppDir, String qcAppDirPath, List<JsonObject> downoloadUrlList, String questionAppIndexUrl) {
		int successDownload = 1;
		int totalDownload = downoloadUrlList.size();
		callback.onProgress(0, totalDownload);
		
		for (JsonObject downloadInfo : downoloadUrlList) {
			if (cancelled) {
				break;
			}
			String downloadUrl = JsonUtil.jsonElementToString(downloadInfo.get("url"));
			String fileDir = JsonUtil.jsonElementToString(downloadInfo.get("fileDir"));
			String fileName = JsonUtil.jsonElementToString(downloadInfo.get("fileName"));

			File fileDirFile = new File(fileDir);
			if (!fileDirFile.exists()) {
				createDirectory(fileDirFile);
			}

			// Uri.getPath returns the decoded path, so percent-escapes in the joined string are
			// turned back into characters.
			String queFilePathStr = fileDirFile.getAbsolutePath() + File.separator + fileName;
			Uri queFilePathUri = Uri.parse(queFilePathStr);
			File saveFile = new File(queFilePathUri.getPath());
			boolean isDownFailure = downloadFile(downloadUrl, fileDirFile, saveFile, fileName);
			if(!isDownFailure){
				if(callback != null){
					callback.onProgress(successDownload, totalDownload);
				}
				successDownload++;
				continue;
			}
			MundoFileUtil.deleteDirectory(qcAppDir);
			if (callback != null) {
				callback.onCompleted();
				callback.onFailure("下载错误!");
				return;
			}
			break;
		}
		if (cancelled) {
			return;
		}
		// An empty index url means the app files were fetched in this run, so the start page comes
		// from the manifest and offline.json records it for later runs.
		if (StringUtils.isEmpty(questionAppIndexUrl)) {
			questionAppIndexUrl = getIndexUrl(index, qcAppDirPath);
			writeOfflineJson();
		}

		resultUrl = questionAppIndexUrl;
		if (callback != null) {
			callback.onCompleted();
			callback.onSuccess();
		}
	}

	/**
	 * Downloads a file synchronously and unzips it if it is a zip archive.
	 *
	 * @return true if the download failed
	 */
	private boolean downloadFile(String downloadUrl, final File fileDirFile, final File saveFile, final String fileName) {
		// A one-element array lets the anonymous handler write the outcome. HttpUtil.syncGet is
		// called before the array is read, so the handler's result is in place when it returns.
		final boolean[] isFailure = new boolean[1];
		FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(saveFile) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				isFailure[0] = false;
				// A downloaded zip is unpacked into its own directory and the archive is then
				// deleted.
				if (fileName != null && fileName.endsWith(".zip")) {
					Decompress d = new Decompress(saveFile.getAbsolutePath(), fileDirFile.getAbsolutePath());
					d.unzip();
					saveFile.delete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				isFailure[0] = true;
			}
			
			
		};
		HttpUtil.syncGet(downloadUrl,null, null, null, null, handler);
		return isFailure[0];
	}

	/**
	 * Retries mkdirs once after one second. Errors are only printed, so a directory that still
	 * cannot be made shows up later as a failed download.
	 */
	private void createDirectory(File file) {
		try {
			if (!file.mkdirs()) {
				Thread.sleep(1000);
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 多线程下载
	 */
	private boolean downloadWithThreads(int index, File qcAppDir, String qcAppDirPath, List<JsonObject> downoloadUrlList, String questionAppIndexUrl) {
		// Example: with 10 files and 4 processors, taskCapacity is 2 and the slices are [0,2),
		// [2,4), [4,6) and [6,10). With 3 files and 4 processors, taskCapacity is 0, the first
		// three slices are empty and the last takes all three. Returns true on failure or
		// interruption.
		int downloadJobSize = downoloadUrlList.size();
		if (downloadJobSize > 0) {
			int corePoolSize = Runtime.getRuntime().availableProcessors();
			executorService = Executors.newFixedThreadPool(corePoolSize);
			int listTotalSize = downoloadUrlList.size();
			int taskCapacity = listTotalSize / corePoolSize;
			int lastPoolIndex = corePoolSize - 1;
			for (int poolIndex = 0; poolIndex <= lastPoolIndex; poolIndex++) {
				int start = taskCapacity * poolIndex;
				int end = taskCapacity * (poolIndex + 1);
				if (poolIndex == lastPoolIndex && end < listTotalSize) {
					end = listTotalSize;
				}
				List<JsonObject> sublist = downoloadUrlList.subList(start, end);
				DownloadTask task = new DownloadTask(sublist);
				downloadTasks.add(task);
				executorService.submit(task);
			}
			// shutdown lets the submitted tasks run to completion, and awaitTermination blocks
			// until they finish or until shutdownNow from onEventMainThread stops them.
			executorService.shutdown();
			try {
				executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// An interrupt comes from cancel(true); the partly filled app directory is
				// removed.
				MundoFileUtil.deleteDirectory(qcAppDir);
				return true;
			}
			if (downloadFailed || workerFailed) {
				return true;
			}
		}

		if (StringUtils.isEmpty(questionAppIndexUrl)) {
			questionAppIndexUrl = getIndexUrl(index, qcAppDirPath);
			writeOfflineJson();
		}
		resultUrl = questionAppIndexUrl;
		return false;
	}

	/**
	 * Resolves the manifest's files[index] against the cache directory to get the local start
	 * page.
	 */
	private String getIndexUrl(int index, String qcAppDirPath) {
		JsonArray fileJsonArray = JsonUtil.jsonElementToArray(offlineJsonObject.get("files"));
		String fileUrl = JsonUtil.jsonElementToString(fileJsonArray.get(index));
		return DownloadWebAppFileUtil.getIndexFilePath(qcAppDirPath, fileUrl);
	}

	/**
	 * Reads offline.json again and leaves it alone when its version is already at least the
	 * manifest's. Otherwise it stores version and url, which prepareDownload reads on later runs
	 * to skip the app files.
	 */
	private void writeOfflineJson() {
		JsonArray fileJsonArray = JsonUtil.jsonElementToArray(offlineJsonObject.get("files"));
		int version = JsonUtil.jsonElementToInteger(offlineJsonObject.get("version"));
		int index = JsonUtil.jsonElementToInteger(offlineJsonObject.get("index"));
		String qcAppDirPath = DownloadWebAppFileUtil.getCacheAppDirPath(context, url);
		String offlineJsonPath = qcAppDirPath + File.separator + "offline.json";
		JsonObject cacheOfflineJsonObject = DownloadWebAppFileUtil.readOfflineJsonFile(offlineJsonPath);
		if (cacheOfflineJsonObject != null) {
			int cacheVersion = JsonUtil.jsonElementToInteger(cacheOfflineJsonObject.get("version"));
			if (cacheVersion >= version) {
				return;
			}
		}

		// set app url
		String fileUrl = JsonUtil.jsonElementToString(fileJsonArray.get(index));
		String questionAppIndexUrl = DownloadWebAppFileUtil.getIndexFilePath(qcAppDirPath, fileUrl);
		JsonObject OfflineJsonObject = new JsonObject();
		OfflineJsonObject.addProperty("version", version);
		OfflineJsonObject.addProperty("url", questionAppIndexUrl);
		DownloadWebAppFileUtil.writeOfflineJsonFile(context, url, OfflineJsonObject);
	}

	/**
	 * Each "files" entry is a path under the root of url. Entries whose target would land outside
	 * the cache directory are dropped.
	 */
	private List<JsonObject> getAppFileList() {
		JsonArray fileJsonArray = JsonUtil.jsonElementToArray(offlineJsonObject.get("files"));
		List<JsonObject> downoloadUrlList = new ArrayList<JsonObject>();
		int fileSize = fileJsonArray.size();
		DownloadWebAppFileUtil.getCacheAppDir(context, url);
		String cacheAppDirPath = DownloadWebAppFileUtil.getCacheAppDirPath(context, url);
		String urlRoot = DownloadWebAppFileUtil.getUrlRootPath(url);
		for (int i = 0; i < fileSize; i++) {
			String filePath = JsonUtil.jsonElementToString(fileJsonArray.get(i));
			String downloadUrl = urlRoot + "/" + filePath;
			JsonObject fileInfo = createFileInfo(cacheAppDirPath, filePath, downloadUrl);
			if (!isInsideDir(cacheAppDirPath, fileInfo)) {
				continue;
			}
			downoloadUrlList.add(fileInfo);
		}
		return downoloadUrlList;
	}

	/**
	 * Libraries go to a libs directory that depends only on the context and come from a fixed
	 * host. A library is queued only when its unpacked directory, fileDir without ".zip", does not
	 * exist yet.
	 */
	private List<JsonObject> getLibFileList() {
		JsonArray libFileJsonArray = JsonUtil.jsonElementToArray(offlineJsonObject.get("libs"));
		List<JsonObject> downoloadUrlList = new ArrayList<>();
		int libFileSize = libFileJsonArray.size();
		String cacheLibsDirPath = DownloadWebAppFileUtil.getCacheLibsDirPath(context);
		for (int i = 0; i < libFileSize; i++) {
			String filePath = JsonUtil.jsonElementToString(libFileJsonArray.get(i));
			filePath = DownloadWebAppFileUtil.parseLibFilePath(filePath);
			String downloadUrl = "http://static.files.example/" + filePath;
			JsonObject fileInfo = createFileInfo(cacheLibsDirPath, filePath, downloadUrl, true);
			if (!isInsideDir(cacheLibsDirPath, fileInfo)) {
				continue;
			}

			String cacheLibUnzipStr = JsonUtil.jsonElementToString(fileInfo.get("fileDir"));
			if (StringUtils.isNotEmpty(cacheLibUnzipStr)) {
				if (cacheLibUnzipStr.endsWith(".zip")) {
					cacheLibUnzipStr = cacheLibUnzipStr.replace(".zip", "");
				}
				File cacheLibUnzip = new File(cacheLibUnzipStr);
				if (!cacheLibUnzip.exists()) {
					downoloadUrlList.add(fileInfo);
				}
			}
		}
		return downoloadUrlList;
	}

	/**
	 * get modules list
	 */
	private List<JsonObject> getModuleFileList() {
		JsonArray modulesFileJsonArray = JsonUtil.jsonElementToArray(offlineJsonObject.get("modules"));
		List<JsonObject> downoloadUrlList = new ArrayList<>();
		int libFileSize = modulesFileJsonArray.size();
		File cacheLibsDir = DownloadWebAppFileUtil.getModulesDirPath(context, url);
		String urlRoot = DownloadWebAppFileUtil.getUrlRootPath(url);
		for (int i = 0; i < libFileSize; i++) {
			String filePath = JsonUtil.jsonElementToString(modulesFileJsonArray.get(i));
			filePath = DownloadWebAppFileUtil.parseLibFilePath(filePath);
			String downloadUrl = urlRoot + "/" + filePath;
			JsonObject fileInfo = createFileInfo(cacheLibsDir.getAbsolutePath(), filePath, downloadUrl, true);
			if (!isInsideDir(cacheLibsDir.getAbsolutePath(), fileInfo)) {
				continue;
			}
			String cacheLibUnzipStr = JsonUtil.jsonElementToString(fileInfo.get("fileDir"));
			if (StringUtils.isNotEmpty(cacheLibUnzipStr)) {
				if (cacheLibUnzipStr.endsWith(".zip")) {
					cacheLibUnzipStr = cacheLibUnzipStr.replace(".zip", "");
				}
				File cacheLibUnzip = new File(cacheLibUnzipStr);
				if (!cacheLibUnzip.exists()) {
					// clean old data
					MundoFileUtil.deleteDirectory(cacheLibUnzip.getParent());
					downoloadUrlList.add(fileInfo);
				}
			}
		}
		return downoloadUrlList;
	}
	
	/**
	 * get clean dirs
	 */
	private List<String> getModuleDirs(){
		JsonArray modulesFileJsonArray = JsonUtil.jsonElementToArray(offlineJsonObject.get("modules"));
		List<String> dirs= new ArrayList<>();
		int libFileSize = modulesFileJsonArray.size();
		File cacheLibsDir = DownloadWebAppFileUtil.getModulesDirPath(context, url);
		String urlRoot = DownloadWebAppFileUtil.getUrlRootPath(url);
		for (int i = 0; i < libFileSize; i++) {
			String filePath = JsonUtil.jsonElementToString(modulesFileJsonArray.get(i));
			filePath = DownloadWebAppFileUtil.parseLibFilePath(filePath);
			String downloadUrl = urlRoot + "/" + filePath;
			JsonObject fileInfo = createFileInfo(cacheLibsDir.getAbsolutePath(), filePath, downloadUrl, true);
			if (!isInsideDir(cacheLibsDir.getAbsolutePath(), fileInfo)) {
				continue;
			}
			String cacheLibUnzipStr = JsonUtil.jsonElementToString(fileInfo.get("fileDir"));
			if (StringUtils.isNotEmpty(cacheLibUnzipStr)) {
				cacheLibUnzipStr = cacheLibUnzipStr.replace(".zip", "");
			}
			dirs.add(cacheLibUnzipStr);
		}
		
		return dirs;
	}

	private JsonObject createFileInfo(String cacheAppPath, String filePath, String downloadUrl) {
		return createFileInfo(cacheAppPath, filePath, downloadUrl, false);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. Example: with base
	 * /c/app, a fileDir of /c/app/../x becomes /c/x and is rejected. The directory may equal base,
	 * but the target file must lie strictly under it.
	 */
	private static boolean isInsideDir(String baseDirPath, JsonObject fileInfo) {
		String fileDir = JsonUtil.jsonElementToString(fileInfo.get("fileDir"));
		String fileName = JsonUtil.jsonElementToString(fileInfo.get("fileName"));
		if (StringUtils.isEmpty(fileDir) || StringUtils.isEmpty(fileName)) {
			return false;
		}
		try {
			String base = new File(baseDirPath).getCanonicalPath();
			String dir = new File(fileDir).getCanonicalPath();
			String target = new File(fileDir, fileName).getCanonicalPath();
			boolean dirInside = dir.equals(base) || dir.startsWith(base + File.separator);
			return dirInside && target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Example: for "js/app.js" with a cache path /c, fileName is "app.js" and fileDir is "/c/js/".
	 * A path with no "/" keeps fileDir equal to the cache path. checkFile is only stored in the
	 * info object.
	 */
	private JsonObject createFileInfo(String cacheAppPath, String filePath, String downloadUrl, boolean checkFile) {
		String fileName = DownloadWebAppFileUtil.getFileName(filePath);
		String fileDir = cacheAppPath;
		if (StringUtils.isNotEmpty(filePath) && filePath.split("/").length >= 2) {
			fileDir = (cacheAppPath + File.separator + filePath).replace(fileName, "");
		}

		JsonObject downloadInfo = new JsonObject();
		downloadInfo.addProperty("url", downloadUrl);
		downloadInfo.addProperty("fileDir", fileDir);
		downloadInfo.addProperty("checkFile", checkFile);
		downloadInfo.addProperty("fileName", fileName);
		return downloadInfo;
	}

	/**
	 * Delivered on the thread that posted the event, so the volatile flag reaches the background
	 * thread when it checks after the pool ends.
	 */
	public void onEvent(DownloadOfflineDataFailureEvent downloadOfflineDataFailureEvent) {
		workerFailed = true;
	}

	/**
	 * Only the first event takes effect. It cancels the tasks, and shutdownNow interrupts the
	 * workers so awaitTermination returns. It then clears resultUrl and deletes the app cache
	 * directory.
	 */
	public void onEventMainThread(DownloadOfflineDataFailureEvent downloadOfflineDataFailureEvent) {
		if (!downloadFailed) {
			downloadOfflineDataFailureEvent.getMsg();
			downloadFailed = true;
			for (DownloadTask job : downloadTasks) {
				job.cancel(true);
			}
			if (executorService != null) {
				executorService.shutdownNow();
			}
			resultUrl = "";
			File qcDir = DownloadWebAppFileUtil.getCacheAppDir(context, url);
			MundoFileUtil.deleteDirectory(qcDir);
		}
	}

}
