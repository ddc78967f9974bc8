/*
 * Keeps the app's offline copy of assignments, project stores, the kayle script JSON and
 * data-source JSON on local storage, downloading whatever is missing. Assignments live as one JSON
 * array file in the offline files directory, and appendOfflineAssignment, readJsonList and both
 * changAndSaveStatus overloads read that whole file and rewrite it. downloadOfflineData and
 * downloadAllOfflineData first run the kayle version check. Only on success do they show a spinner
 * dialog, save assignments and start store and JSON downloads, leaving the dialog to be dismissed
 * when downloadDataSourceJson finishes. Data-source JSON is rewritten so that image sources point
 * at local files fetched by replaceImageSources and downloadImage, and completed saves post
 * SubmitBackRefresh on EventBus.
 */
package com.brarara.wcs.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.http.Response;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.util.CheckKayleUtils;
import com.brarara.wcs.util.WcsUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class UpdateOfflineData {
    /**
     * 下载离线任务
     *
     * @param assignment
     */
    public static void addOfflineAssignment(JsonObject assignment) {
        // Delegates to appendOfflineAssignment, which skips the write when an assignment with the
        // same assignmentId is already saved.
        appendOfflineAssignment(assignment);
    }

    public static String localizeHtmlImages(String html, File assignmentFilesDir, String fileName) {
        return replaceImageSources(html, assignmentFilesDir, fileName);
    }

    private static void appendOfflineAssignment(JsonObject assignment) {
        // The assignmentId is the dedupe key and is compared as a long against each saved entry.
        long assignmentId = JsonUtil.jsonElementToLong(assignment.get("assignmentId"));
        File offlineDir = FileService.getInstance().getOfflineFilesDir();
        String offlineFileName = FileService.getInstance().offlineAssignmentName();
        File offlineFile = new File(offlineDir, offlineFileName);
        try {
            JsonArray assignments = new JsonArray();
            if (offlineFile.exists()) {
                String fileContent = FileUtils.readFileToString(offlineFile);
                if (StringUtils.isNotEmpty(fileContent)) {
                    try {
                        // Content that parses but is not a JSON array makes getAsJsonArray throw
                        // IllegalStateException, which the outer generic catch swallows, so
                        // nothing is written.
                        assignments = new JsonParser().parse(fileContent).getAsJsonArray();

                        for (JsonElement savedElement: assignments) {
                            JsonObject savedAssignment = JsonUtil.jsonElementToJsonObject(savedElement);
                            if (assignmentId == JsonUtil.jsonElementToLong(savedAssignment.get("assignmentId"))) {
                                // A duplicate id ends the method before the write, so the saved
                                // copy, including its offlineSubmitStatus, is kept unchanged.
                                return;
                            }
                        }
                    } catch (JsonSyntaxException e){
                        // Unparsable content is dropped, so the file is rewritten holding only the
                        // new assignment.
                        assignments = new JsonArray();
                    }
                }
            } else {
                assignments = new JsonArray();
            }
            // Marks the caller's own object with status 0 before it is stored, so the caller sees
            // the property too.
            assignment.addProperty("offlineSubmitStatus",0);
            assignments.add(assignment);
            // Overwrites the whole file (append flag false) with the merged array.
            FileUtils.writeStringToFile(offlineFile, assignments.toString(), false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets key to offlineSubmitStatus on the first saved assignment whose assignmentId matches and
     * writes the full array back; when nothing matches the array is written back unchanged, and a
     * missing file stays missing.
     */
    public static void changAndSaveStatus(long assignmentId ,String key,long offlineSubmitStatus) {

        File offlineDir = FileService.getInstance().getOfflineFilesDir();
        String offlineFileName = FileService.getInstance().offlineAssignmentName();
        File offlineFile = new File(offlineDir, offlineFileName);
        try {
            if (offlineFile.exists()) {
                JsonArray assignments = readJsonList();
                for (JsonElement savedElement: assignments) {
                    JsonObject savedAssignment = JsonUtils.jsonElementToJsonObject(savedElement);
                    int changeTimes = JsonUtil.jsonElementToInteger(savedAssignment.get("changeTimes"));
                    if (assignmentId == JsonUtil.jsonElementToLong(savedAssignment.get("assignmentId"))) {
                        savedAssignment.addProperty(key, offlineSubmitStatus);
                        // changeTimes 非0时才累加
                        if (changeTimes!=0){
                            // Example: a saved changeTimes of 3 becomes 4, while 0 stays 0.
                            savedAssignment.addProperty("changeTimes", ++changeTimes);
                        }
                        // Only the first matching entry is updated.
                        break;
                    }
                }
                FileUtils.writeStringToFile(offlineFile, assignments.toString(), false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String replaceImageSources(String html, File fileDir, String fileName) {
        final Pattern pattern;
        pattern = Pattern.compile("<img[\\w\\W]*?src=([^\\s]*)(jpg|png|jpeg)",Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);


        while (matcher.find()) {
            String fullFileName = matcher.group(0);
            String smallUrl = matcher.group(1);
            String suffix = matcher.group(2);
            String url=smallUrl+suffix;
            String[] urlArr=url.split("/");
            // The local name is the last path segment, b.png in the example, so two images with
            // the same last segment share one file.
            String imageName = urlArr[urlArr.length - 1];
            File imageFile = new File(fileDir, imageName);
            if (imageFile.exists()) {
                String imageUrl = "\\\"file://" + imageFile.getAbsolutePath();
                if (html.contains(url)){
                    // String.replace swaps every occurrence of this url, so a repeated image is
                    // rewritten at once while the matcher keeps scanning the original string.
                    html = html.replace(url, imageUrl);
                }
            } else {
                // Missing images are fetched synchronously on the calling thread; if the download
                // or decode fails, html comes back unchanged and the remote source stays.
                html = downloadImage(url, fileDir, imageName, html);
            }
        }
        return html;
    }

    /**
     * Appends each element in turn; every append re-reads and rewrites the assignment file, and
     * entries whose assignmentId is already saved are skipped.
     */
    public static void downloaJsonList(JsonArray assignments) {
        for (JsonElement element: assignments) {
            appendOfflineAssignment(JsonUtils.jsonElementToJsonObject(element));
        }
    }

    //下载全部离线任务json 和全部项目商店
    public static void downloadAllOfflineData( final Context context,final JsonObject inputObject) {
        // All work happens only after the kayle version check reports success; onFailed and
        // onProgress do nothing, so a failed check shows no dialog and saves nothing.
        CheckKayleUtils.checkKayleIsNewVersionValid(WcsUtil.getKayleV2Url(), context, new CheckKayleUtils.DownLoadKayleCallBack() {
            @Override
            public void onSuccess() {
                final ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getResources().getString(R.string.loading_offline));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(false);
                // The user cannot cancel the dialog; it closes only when dismissed below or by
                // downloadDataSourceJson.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                //下载kayle
                downloadOfflineJson();
                //下载对应的json
                JsonArray assignments = inputObject.getAsJsonArray("assignments");
                // Assignments are saved synchronously here, while the kayle JSON download started
                // just before runs on its own thread.
                downloaJsonList(assignments);

                //下载对应的商家信息
                JsonObject storesByProject = JsonUtil.jsonElementToJsonObject(inputObject.get("stores"));
                Set<Map.Entry<String, JsonElement>> entrySet = storesByProject.entrySet();
                Iterator mapEntries = entrySet.iterator();
                while (mapEntries.hasNext()) {
                    Map.Entry entry = (Map.Entry) mapEntries.next();
                    // Each key is a project id and must parse as a long; that entry's array is
                    // saved as the project's store file for the selected city.
                    String key = (String) entry.getKey();
                    if (StringUtils.isNotEmpty(key)) {
                        JsonArray data = JsonUtils.jsonElementToArray(storesByProject.get(key));
                        downloadAllOfflineStores(Long.parseLong(key), data);
                    }
                }

                //下载数据源json
                JsonArray dataSources = inputObject.getAsJsonArray("dataSources");
                // With no data sources nothing else would dismiss the dialog, so it is closed
                // here.
                if (dataSources.size() == 0) {
                    progressDialog.dismiss();
                }
                for (int i = 0; i < dataSources.size(); i++) {
                    String dataSource = dataSources.get(i).getAsString();
                    // Each call dismisses the same dialog when its thread ends, so the dialog
                    // closes after the first data source finishes, not the last.
                    downloadDataSourceJson(context, dataSource,progressDialog);
                }
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onProgress(int max, int progress) {

            }
        });
    }

    //保存项目的全部离线商店
    public static void downloadAllOfflineStores(long projectId, final JsonArray data) {
        // Wraps the array under a stores property before saving it per project and city.
        JsonObject object = new JsonObject();
        object.add("stores",data);
        saveOfflineStoreData(projectId, object);

    }

    /**
     * download single offline data
     *
     * @param context
     * @param inputObject
     */
    public static void downloadOfflineData( final Context context,final JsonObject inputObject) {
        CheckKayleUtils.checkKayleIsNewVersionValid(WcsUtil.getKayleV2Url(), context, new CheckKayleUtils.DownLoadKayleCallBack() {
            @Override
            public void onSuccess() {
                final ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getResources().getString(R.string.loading_offline));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // dataSource names the JSON file to fetch, and projectId selects which stores are
                // downloaded.
                String dataSource = JsonUtil.jsonElementToString(inputObject.get("dataSource"));
                long projectId = JsonUtil.jsonElementToLong(inputObject.get("projectId"));
                // 为2时同时下载离线商店
                long offlineFlag = JsonUtil.jsonElementToLong(inputObject.get("offlineFlag"));

                // The assignment is saved before any download starts and is skipped when its id is
                // already stored.
                addOfflineAssignment(inputObject);
                if (offlineFlag==2) {
                    // The store download is asynchronous and does not hold the dialog open; after
                    // it, the kayle JSON and data-source downloads each start their own thread.
                    downloadOfflineStores(projectId);
                }
                //下载kayle
                downloadOfflineJson();
                //下载数据源json
                downloadDataSourceJson(context, dataSource,progressDialog);
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onProgress(int max, int progress) {

            }
        });

    }

    /**
     * Fetches the kayle V2 URL on a new thread and replaces offline.json in the offline files
     * directory with the response; callers do not wait for it.
     */
    public static void downloadOfflineJson() {
        File offlineDir = FileService.getInstance().getOfflineFilesDir();
        final File offlineJsonFile = new File(offlineDir, "offline.json");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = getJson(WcsUtil.getKayleV2Url());
                    // A null (failed request) or empty response keeps the old file.
                    if (StringUtils.isNotEmpty(result)) {
                        if (offlineJsonFile.exists()){
                            offlineJsonFile.delete();
                        }
                        // If delete fails, the existing copy is kept and the download is not written.
                        if (!offlineJsonFile.exists()) {
                            FileUtils.writeStringToFile(offlineJsonFile,result,false);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void downloadOfflineStores(final long projectId) {
        // The request is subscribed on the IO scheduler and its result handled on the main thread.
        TaskService.getInstance().getOfflineStores(projectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        // Only a meta code of 200 saves the stores; any other response leaves the
                        // stored file as it was.
                        if (response.getMeta().getCode() == 200) {
                            saveOfflineStoreData(projectId, response.getData());
                        }
                    }
                });
    }

    /**
     * synchronized on the class, so only one image download runs at a time across all threads.
     */
    private static synchronized String downloadImage(final String url, File assignmentFilesDir, String imageName, String html) {
        File image = new File(assignmentFilesDir, imageName);
        // Drops the first two characters of the matched url, the \" prefix in the regex example,
        // to get the address requested.
        String imageUrl = url.substring(2, url.length());
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(imageUrl).build();
            okhttp3.Response response = client.newCall(request).execute();
            InputStream inputStream = response.body().byteStream();
            // A body that does not decode as a bitmap leaves html unchanged and writes no file.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                return html;
            }
            FileOutputStream outputStream = new FileOutputStream(image);
            // Every image is re-encoded as JPEG at quality 100 under its original name, whatever
            // its suffix.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            String realImageUrl = "\\\"file://" + image.getAbsolutePath();
            if (html.contains(url)) {
                html = html.replace(url, realImageUrl);
            }
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    private static void saveOfflineStoreData(long projectId, JsonObject data) {
        File offlineRootDir = FileService.getInstance().getOfflineStoreSourceDir();
        // Example: project 42 in selected city 7 is stored as 42_7.json, so each city keeps its
        // own store list per project.
        String offlineStoreFileName = String.valueOf(projectId) + "_" + LocationService.getInstance().getSelectedCity().getCityId() + ".json";

        File offlineStoreFile = new File(offlineRootDir, offlineStoreFileName);

        try {
            if (StringUtils.isNotEmpty(data.toString())) {
                FileUtils.writeStringToFile(offlineStoreFile, data.toString(), false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Posted in finally, so listeners refresh whether or not the write succeeded.
            EventBus.getDefault().post(new SubmitBackRefresh());
        }
    }

    /**
     * Returns the body with line breaks removed, since readLine strips them and the lines are
     * concatenated; an empty body gives an empty string and an IOException gives null.
     */
    public static String getJson(String url) {
        String result = "";
        InputStream is = null;
        try {
            okhttp3.OkHttpClient mOkHttpClient = new okhttp3.OkHttpClient();
            //创建一个Request
            final okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .build();
            //new call
            okhttp3.Call call = mOkHttpClient.newCall(request);
            is = call.execute().body().byteStream();

            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                result += line;
            }
        } catch (IOException ioE) {
            ioE.printStackTrace();
            // Callers test the result with StringUtils.isNotEmpty, which is false for both null
            // and empty.
            return null;
        }
        return result;
    }

    public static void downloadDataSourceJson(final Context context,final String dataSource,final ProgressDialog progressDialog) {
        // A name that is not a bare file name ends the call at once, still dismissing the dialog
        // and posting the refresh.
        if (!isSingleFileName(dataSource)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EventBus.getDefault().post(new SubmitBackRefresh());
            return;
        }
        File offlineDir = FileService.getInstance().getOfflineFilesFinalDataSourceDir(dataSource);
        // The file is named after the data source, so shops gives shops.json.
        final String offlineJsFileName = dataSource+".json";
        final File offlineJsFile = new File(offlineDir, offlineJsFileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result ;
                    // Only a missing file is downloaded; an existing file is re-read and run
                    // through image localization again, which retries images whose remote sources
                    // are still in it.
                    if (!offlineJsFile.exists() ) {
                        // The data URL is built by dropping the last 12 characters of the kayle V2
                        // URL and appending data/<dataSource>.json.
                        String dataJson = WcsUtil.getKayleV2Url().substring(0, WcsUtil.getKayleV2Url().length() - 12)
                                + "data/"+ dataSource +".json";
                        result = getJson(dataJson);
                    }else{
                        result = OfflineUrl.readJson(offlineJsFile.getAbsolutePath());
                    }

                    if (StringUtils.isNotEmpty(result)) {
                        // Images are downloaded inside this thread before the write, so the file
                        // is written only after each of its images has been tried.
                        FileUtils.writeStringToFile(offlineJsFile, localizeHtmlImages(result, offlineDir, offlineJsFileName), false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The dialog may be shared with other data-source threads and is dismissed by
                    // whichever finishes first.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    EventBus.getDefault().post(new SubmitBackRefresh());
                }
            }
        }).start();
    }

    /**
     * Example: shops passes, a/shops fails because File.getName returns only shops, and . and ..
     * are rejected explicitly.
     */
    private static boolean isSingleFileName(String name) {
        if (name == null) {
            return true;
        }
        return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
    }

    /**
     * A missing or empty file or unparsable content gives an empty array.
     */
    public static JsonArray readJsonList() {
        // Content that is not a JSON array makes getAsJsonArray throw IllegalStateException; the
        // generic catch keeps this initial empty array, and a read IOException does the same.
        JsonArray assignments = new JsonArray();
        File offlineDir = FileService.getInstance().getOfflineFilesDir();
        String offlineFileName = FileService.getInstance().offlineAssignmentName();
        File offlineFile = new File(offlineDir, offlineFileName);
        try {
            if (offlineFile.exists()) {
                String fileContent = FileUtils.readFileToString(offlineFile);
                if (StringUtils.isNotEmpty(fileContent)) {
                    try {
                        assignments = new JsonParser().parse(fileContent).getAsJsonArray();

                    } catch (JsonSyntaxException e){
                        assignments = new JsonArray();
                    }
                }
            } else {
                assignments = new JsonArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assignments;
    }

    /**
     * Works like the three-argument overload but also stores endTime on the matched assignment and
     * leaves changeTimes untouched.
     */
    public static void changAndSaveStatus(long assignmentId , String key, long offlineSubmitStatus, String endTime) {

        File offlineDir = FileService.getInstance().getOfflineFilesDir();
        String offlineFileName = FileService.getInstance().offlineAssignmentName();
        File offlineFile = new File(offlineDir, offlineFileName);
        try {
            if (offlineFile.exists()) {
                JsonArray assignments = readJsonList();
                for (JsonElement savedElement: assignments) {
                    JsonObject savedAssignment = JsonUtils.jsonElementToJsonObject(savedElement);
                    if (assignmentId == JsonUtil.jsonElementToLong(savedAssignment.get("assignmentId"))) {
                        savedAssignment.addProperty(key, offlineSubmitStatus);
                        savedAssignment.addProperty("endTime", endTime);
                        break;
                    }
                }
                // The array is written back even when no id matched.
                FileUtils.writeStringToFile(offlineFile, assignments.toString(), false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
