/*
 * Builds the app's task-related server calls and runs the answer submission flows on top of the
 * request helpers inherited from BaseService (requestEncoded, requestWithParams, requestCached,
 * requestPlain, executeSync, executeSyncRetry). In submitAssignment, the answer's image, audio and
 * video entries are gathered into one list. Each file without a cached identifier is uploaded
 * through FileService, the identifiers are swapped into the answer data, and the answer goes to
 * the 2 or 2.1 endpoint depending on the data's JSON shape. Delayed submission keeps an offline
 * answer plus an offline assignments file, which submitDelayAssignments replays before queueing
 * background PostAnswerJobs. A task-map directory of empty files named by assignment id links
 * tasks to assignments for timeout checks and cleanup.
 */
package com.brarara.service.service;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.PostAnswerJob;
import com.brarara.job.Priority;
import com.brarara.service.R;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Audio;
import com.brarara.service.entity.Image;
import com.brarara.service.entity.Video;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.http.exception.NetworkConnectionException;
import com.brarara.service.http.exception.RequestFailureException;
import com.brarara.service.http.okhttp.ProgressListener;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.ResourcesUtils;
import com.brarara.service.utils.SpUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class TaskService extends BaseService {

    /**
     * Returns the one instance held by TaskServiceHolder; the JVM creates it the first time the
     * holder class is initialised, so every caller shares the same service and its recordingTips
     * value.
     */
    public static synchronized TaskService getInstance() {
        return TaskServiceHolder.instance;
    }

    public static final class TaskServiceHolder {
        public static final TaskService instance = new TaskService();

        private TaskServiceHolder() {
        }
    }


    /**
     * Public and mutable, with a getter and setter alongside; nothing in this class reads it, so
     * its meaning comes from callers.
     */
    public String recordingTips;
    /**
     * State codes placed in slot 2 of the Object[] that submitAssignment returns: STATE_ONE from
     * an upload makes the loop return the upload's result untouched, STATE_TWO marks failure and
     * STATE_THREE marks success or a reused cached upload.
     */
    public static final int STATE_ONE = 0x01;
    public static final int STATE_TWO = 0x02;

    public static final int STATE_THREE = 0x03;

    public static final int STATE_FOUR = 0x04;
    public static final int STATE_FIVE = 0x05;
    public static final int STATE_ZERO = 0x0;

    /**
     * MODE_ONE is sent as the searchType of getMoreWorkingTasksV2_2.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public void setRecordingTips(String recordingTips) {
        this.recordingTips = recordingTips;
    }

    public String getRecordingTips() {
        return recordingTips;
    }

    /**
     * A missing file counts as 0 bytes, so size totals simply skip it; for example, a 1000-byte
     * file plus a missing one add up to 1000.
     */
    public static long getFileSize(File fileLarge) throws Exception {
        return fileLarge.exists() ? fileLarge.length() : 0;
    }

    /**
     * 提交答案
     *
     * @param answer
     * @return {@link Observable<Response>}
     */
    public Observable<Response> submitAssignmentV2(AnswerV2 answer) {
        // Sends the answer data as JSON text under assignmentResponse to the version 2 endpoint;
        // doOnNext stores the answer locally for each emitted response without checking its meta
        // code, and nothing is stored if the Observable errors instead.
        Map<String, Object> params = new HashMap<>();
        JsonElement jsonAssignmentData = answer.getData();
        long assignmentId = answer.getAssignmentId();
        params.put("assignmentResponse", jsonAssignmentData.toString());
        params.put("assignmentId", assignmentId);
        return requestEncoded("2/tasks/submitAssignment", params).doOnNext(response -> {
            // 将答案保存至本地
            AnswerService.getInstance().saveAnswer(answer);
        });
    }


    /**
     * Same request as submitAssignmentV2 but against the 2.1 endpoint; the blocking flow in
     * submitAssignment picks 2 for array-shaped data and 2.1 for object-shaped data.
     */
    public Observable<Response> submitAssignmentV2_1(AnswerV2 answer) {
        Map<String, Object> params = new HashMap<>();
        JsonElement jsonAssignmentData = answer.getData();
        long assignmentId = answer.getAssignmentId();
        params.put("assignmentResponse", jsonAssignmentData.toString());
        params.put("assignmentId", assignmentId);
        return requestEncoded("2.1/tasks/submitAssignment", params).doOnNext(response -> {
            // 将答案保存至本地
            AnswerService.getInstance().saveAnswer(answer);
        });
    }


    /**
     * 同时提交文件和答案
     *
     * @param answer
     * @param handler
     * @return
     */
    public Object[] submitAssignment(AnswerV2 answer, SubmitProgress handler, final SubmitCancelable handlerCancel) {
        // Result triple is {success flag, identifier or message, state code}; this default is only
        // returned if it is never overwritten, which the final submission below always does.
        Object[] callbackVals = new Object[]{false, "", STATE_TWO};
        List<Image> imageList = answer.getImages();
        List<Audio> audioList = answer.getAudios();
        List<Video> videoList = answer.getVideos();
        long assignmentId = answer.getAssignmentId();

        // One list with type 0 for images, 1 for audio and 2 for video; images go first, then
        // audio, then video, which sets the upload order and the index each file reports.
        JsonArray jsonArray = new JsonArray();

        // 读取图片信息
        for (Image image : nonNullList(imageList)) {
            String name = image.getName();
            String path = image.getPath();
            JsonObject object = new JsonObject();
            object.addProperty("name", name);
            object.addProperty("path", path);
            object.addProperty("type", 0);
            jsonArray.add(object);
        }

        // 读取语音信息
        for (Audio audio : nonNullList(audioList)) {
            String name = audio.getName();
            String path = audio.getPath();
            JsonObject object = new JsonObject();
            object.addProperty("name", name);
            object.addProperty("path", path);
            object.addProperty("type", 1);
            jsonArray.add(object);
        }

        // 读取视频
        for (Video video : nonNullList(videoList)) {
            String name = video.getName();
            String path = video.getPath();
            JsonObject object = new JsonObject();
            object.addProperty("name", name);
            object.addProperty("path", path);
            object.addProperty("type", 2);
            jsonArray.add(object);
        }

        // totalCount counts the files plus one extra step for the final answer submission; for
        // example, 2 images and 1 audio give totalCount 4, while totalSize sums only files that
        // exist.
        long totalSize = getAllFileTotalSize(jsonArray);
        int totalCount = jsonArray.size() + 1;

        // 执行文件上传操作
        long finished = 0;
        // index starts at 1 and moves on only after a file is uploaded or reused; finished adds up
        // the bytes of those files, and both feed the progress callbacks.
        int index = 1;
        FileService fileService = FileService.getInstance();
        for (JsonElement obj : jsonArray) {
            JsonObject fileObject = obj.getAsJsonObject();
            final String fileName = JsonUtils.jsonElementToString(fileObject.get("name"));
            final String filePath = JsonUtils.jsonElementToString(fileObject.get("path"));
            int fileType = JsonUtils.jsonElementToInteger(fileObject.get("type"));

            // 查找缓存图片的YIID
            String yiid = fileService.findCacheYiid(filePath);

            // 判断原始图片是否存在
            if (!FileService.getInstance().getUploadFile(filePath).exists()) {
                continue;
            }

            //文件是否已上传过
            final int fileIndex = index;
            // These fixed copies of the counters are what this file's upload reports as its
            // position and byte totals.
            final int total = totalCount;
            final long allFileSize = totalSize;
            final long finishedSize = finished;

            if (StringUtils.isEmpty(yiid)) {
                callbackVals = uploadSubmitFile(handler, assignmentId, fileName, filePath, total, fileIndex, allFileSize, finishedSize, handlerCancel);
            } else {
                callbackVals = new Object[]{true, yiid, STATE_THREE};
            }

            // Only a failure carrying STATE_ONE is returned as the upload produced it; the
            // isNumber check keeps createInteger from throwing on a non-numeric state.
            boolean isSuccess = (boolean) callbackVals[0];
            Object state = callbackVals[2];
            if (!isSuccess && state != null &&
                    NumberUtils.isNumber(state.toString()) && NumberUtils.createInteger(state.toString()) == STATE_ONE) {
                return callbackVals;
            }

            if (isSuccess) {
                // On success, slot 1 holds the server identifier; it is passed with the local path
                // and a key chosen by file type into AnswerUtils.replaceImageUrl, which works on
                // the answer's own data object.
                String yiuid = callbackVals[1].toString(); //上传文件的唯一标识
                if (fileType == 0) {
                    AnswerUtils.replaceImageUrl(answer.getData(), filePath, yiuid, "imagePath");
                } else if (fileType == 1) {
                    AnswerUtils.replaceImageUrl(answer.getData(), filePath, yiuid, "audioPath");
                } else if (fileType == 2) {
                    AnswerUtils.replaceImageUrl(answer.getData(), filePath, yiuid, "videoPath");
                }

                // 更新index
                File tmp_file = FileService.getInstance().getUploadFile(filePath);
                if (tmp_file.exists()) {
                    finished += tmp_file.length();
                }
                index++;
            } else {
                // Builds the failure text from a resource string chosen by file type and appends
                // the upload's own detail after a comma when there is one, e.g. "<image failure
                // text>,<detail>"; the state is then forced to STATE_TWO and the loop stops.
                String exception;
                String msg = ResourcesUtils.getResourceString(R.string.msg_cancel_submit_assignment);
                if (fileType == 0) {
                    exception = ResourcesUtils.getResourceString(R.string.msg_upload_image_failure);
                } else if (fileType == 1) {
                    exception = ResourcesUtils.getResourceString(R.string.msg_upload_audio_failure);
                } else if (fileType == 2) {
                    exception = ResourcesUtils.getResourceString(R.string.msg_upload_video_failure);
                } else {
                    exception = msg;
                }

                if (callbackVals[1] != null && StringUtils.isNotEmpty(callbackVals[1].toString())) {
                    exception += ("," + callbackVals[1].toString());
                }
                callbackVals[0] = false;
                callbackVals[1] = exception;
                callbackVals[2] = STATE_TWO;
                return callbackVals;
            }
        }

        // The last progress report marks the final submission step with seek 50 of 100; with 3
        // files all handled, index here is 4, equal to totalCount.
        if (null != handler) {
            handler.progress(totalCount, index, 50, 100, "", totalSize, finished);
        }
        final JsonElement jsonAssignmentData = answer.getData();
        Response response = null;
        // Array-shaped data that still contains a device storage path after replacement is
        // rejected without calling the server; object-shaped data skips that check, and data of
        // any other shape leaves response null, which ends up on the failure branch.
        if (jsonAssignmentData.isJsonArray()) {
            if (jsonAssignmentData.toString().contains("/storage/emulated")) {
                callbackVals[0] = false;
                callbackVals[1] = "文件替换失败,请重试";
                callbackVals[2] = STATE_TWO;
                return callbackVals;
            }
            response = syncSubmitAssignmentV2(answer);
        } else if (jsonAssignmentData.isJsonObject()) {
            response = syncSubmitAssignmentV2_1(answer);
        }
        // Only meta code 200 counts as success; in both outcomes the answer, including any
        // identifiers swapped in, is saved locally through AnswerService before returning.
        if (response != null && response.getMeta().getCode() == 200) {
            callbackVals[0] = true;
            callbackVals[1] = "成功" + response.toString();
            callbackVals[2] = STATE_THREE;
        } else {
            callbackVals[0] = false;
            callbackVals[1] = "失败" + response;
            callbackVals[2] = STATE_TWO;
        }
        // 将答案保存至本地
        AnswerService.getInstance().saveAnswer(answer);
        return callbackVals;
    }

    /**
     * Lets the three media loops treat a null list as empty instead of throwing.
     */
    private <T> List<T> nonNullList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }


    /**
     * 延时提交
     *
     * @param answer
     * @return {@link Observable< Response >}
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public Observable<Response> delaySubmitAssignmentV2(AnswerV2 answer) {
        long assignmentId = answer.getAssignmentId();
        AnswerService service = AnswerService.getInstance();
        // The offline copy is written after the format check below. Sending proceeds only if that
        // save reported success and the offline answer can be found afterwards.
        JsonElement obj = answer.getData();
        // Malformed data is rejected before anything is saved, so a bad answer never reaches
        // offline storage.
        if (!isValidAnswerData(obj)) {
            return Observable.create(subscriber -> subscriber.onError(new Exception("答案数据格式错误")));
        }
        boolean isSaveSuccess = service.saveOfflineAnswer(answer);
        if (isSaveSuccess && service.existOfflineAnswer(assignmentId)) {

            // Looks up the stored offlineStoreChange for this assignment in the offline
            // assignments file, taking the first entry whose id matches; if the file is empty, has
            // no match or fails to read, the value stays empty.
            String offlineStoreChange = "";
            // 加载离线任务列表
            try {
                File outputDir = FileService.getInstance().getOfflineFilesDir();
                String outputFileName = FileService.getInstance().offlineAssignmentName();
                String outputContent = FileUtils.readFileToString(new File(outputDir, outputFileName));
                if (StringUtils.isNotEmpty(outputContent)) {
                    JsonParser jp = new JsonParser();
                    JsonArray object = AnswerUtils.cloneThroughJson(jp.parse(outputContent).getAsJsonArray());
                    for (JsonElement elem : object) {
                        JsonObject assignmentObj = JsonUtils.jsonElementToJsonObject(elem);
                        int assignmentIdInJson = JsonUtil.jsonElementToInteger(assignmentObj.get("assignmentId"));
                        if (assignmentId == assignmentIdInJson) {
                            offlineStoreChange = JsonUtil.jsonElementToString(assignmentObj.get("offlineStoreChange"));
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The id is sent as a string, and offlineStoreChange is added only when a non-empty
            // value was found.
            Map<String, Object> params = new HashMap<>();
            params.put("assignmentId", String.valueOf(assignmentId));
            if (StringUtils.isNotEmpty(offlineStoreChange)) {
                params.put("offlineStoreChange", offlineStoreChange);
            }
            return requestWithParams("2/tasks/delaySubmitAssignment", params);
        }
        // Reached when saving the offline answer failed or the saved answer cannot be found
        // afterwards; no request is made in that case.
        return Observable.create(subscriber -> subscriber.onError(new Exception("保存离线数据失败")));
    }

    /**
     * 校验数据的有效性，有效的答案数据不应以{"answer":或{"answers":开头
     *
     * @param obj
     * @return
     */
    private boolean isValidAnswerData(JsonElement obj) {
        // Null data passes the check; otherwise the test looks only at the start of the serialized
        // text, so {"answer":1} is rejected while {"x":1,"answer":2} passes.
        if (obj == null) {
            return true;
        }
        return !(obj.toString().startsWith("{\"answer\":") || obj.toString().startsWith("{\"answers\":"));
    }

    /**
     * 提交离线保存的延时任务
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public void submitDelayAssignments() {
        // Runs only for a logged-in user; returning here also skips the finally block, so
        // submitDelayTasks is not triggered either.
        if (!UserService.getInstance().isLogin()) {
            return;
        }
        try {
            File outputDir = FileService.getInstance().getOfflineFilesDir();
            String outputFileName = FileService.getInstance().offlineAssignmentName();
            final File offlineFile = new File(outputDir, outputFileName);
            if (offlineFile.exists()) {
                String outputContent = FileUtils.readFileToString(offlineFile);
                if (StringUtils.isNotEmpty(outputContent)) {
                    AnswerService answerService = AnswerService.getInstance();
                    final JsonArray assignments = new JsonParser().parse(outputContent).getAsJsonArray();
                    // Iterates over the copy returned by cloneThroughJson, while success callbacks
                    // remove entries from the original assignments array and rewrite the file from
                    // it.
                    for (JsonElement elem : AnswerUtils.cloneThroughJson(assignments)) {
                        final JsonObject assignmentObj = JsonUtils.jsonElementToJsonObject(elem);
                        long assignmentId = JsonUtil.jsonElementToInteger(assignmentObj.get("assignmentId"));
                        int offlineSubmitStatus = JsonUtil.jsonElementToInteger(assignmentObj.get("offlineSubmitStatus"));
                        String offlineStoreChange = JsonUtil.jsonElementToString(assignmentObj.get("offlineStoreChange"));
                        int changeTimes = JsonUtil.jsonElementToInteger(assignmentObj.get("changeTimes"));
                        String endTime = JsonUtil.jsonElementToString(assignmentObj.get("endTime"));
                        // An entry is resent only when its offlineSubmitStatus is 1 and an offline
                        // answer still exists for its id; other entries stay in the file.
                        if (offlineSubmitStatus == 1 && answerService.existOfflineAnswer(assignmentId)) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("assignmentId", String.valueOf(assignmentId));
                            params.put("offlineStoreChange", offlineStoreChange);
                            // changeTimes is sent only when non-zero, while offlineStoreChange and
                            // endTime are always sent, even if empty.
                            if (changeTimes != 0) {
                                params.put("changeTimes", changeTimes);
                            }
                            params.put("endTime", endTime);
                            requestWithParams("2/tasks/delaySubmitAssignment", params).observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io()).doOnError(e -> {
                                    })
                                    .subscribe(new DefaultSubscriber() {
                                        @Override
                                        public void success(JsonObject jsonObject) {
                                            // 提交成功后从离线列表中移除
                                            try {
                                                // Gson compares JsonObject values by content, so the
                                                // copied object matches and removes the equal entry
                                                // in the original array before the file is
                                                // overwritten.
                                                assignments.remove(assignmentObj);
                                                FileUtils.writeStringToFile(offlineFile, assignments.toString(), false);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                    // This runs right after the requests start rather than after their callbacks,
                    // so the file is deleted here only if the array is already empty at this
                    // point, for example when the file held an empty array.
                    if (offlineFile.exists() && assignments.size() == 0) {
                        offlineFile.delete();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and read failure; when the isAutoSubmit preference is on
            // (default true), offline answers of delayed tasks are also queued as jobs.
            if (SpUtils.decodeBoolean("isAutoSubmit", true)) {
                getInstance().submitDelayTasks();
            }
        }
    }

    /**
     * 将延时任务的离线答案加入后台提交队列
     */
    public void submitDelayTasks() {
        if (!UserService.getInstance().isLogin()) {
            return;
        }
        // Asks for the delayed-task list (searchType 2, page 1, with -1 coordinates so none are
        // sent); each listed task that has a stored offline answer gets a high-priority
        // PostAnswerJob added in the background.
        getMyTasksByType(2, 1, -1.0, -1.0).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber() {
            @Override
            public void success(JsonObject jsonObject) {
                AnswerService answerService = AnswerService.getInstance();
                for (JsonElement elem : jsonObject.getAsJsonArray("tasks")) {
                    AnswerV2 offlineAnswer = answerService.getOfflineAnswer(JsonUtil.jsonElementToInteger(JsonUtil.jsonElementToJsonObject(elem)
                            .get("assignmentId")));
                    if (offlineAnswer != null) {
                        JobManagerUtils.getInstance().getJobManager()
                                .addJobInBackground(new PostAnswerJob(TaskService.this.context, offlineAnswer, Priority.HIGH));
                    }
                }
            }
        });
    }

    /**
     * 同步提交答案
     */
    public Response syncSubmitAssignmentV2(AnswerV2 answer) {
        // Blocking version of submitAssignmentV2 through executeSyncRetry; request and network
        // exceptions are printed and turned into a null return, which submitAssignment treats as
        // failure.
        Map<String, Object> params = new HashMap<>();
        JsonElement jsonAssignmentData = answer.getData();
        long assignmentId = answer.getAssignmentId();
        params.put("assignmentResponse", jsonAssignmentData.toString());
        params.put("assignmentId", assignmentId);
        try {
            return executeSyncRetry("2/tasks/submitAssignment", params);
        } catch (RequestFailureException e) {
            e.printStackTrace();
        } catch (NetworkConnectionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 同步提交答案
     */
    public Response syncSubmitAssignmentV2_1(AnswerV2 answer) {
        // Blocking 2.1 counterpart; it returns null on the same exceptions as the version 2
        // method.
        Map<String, Object> params = new HashMap<>();
        JsonElement jsonAssignmentData = answer.getData();
        long assignmentId = answer.getAssignmentId();
        params.put("assignmentResponse", jsonAssignmentData.toString());
        params.put("assignmentId", assignmentId);
        try {
            return executeSyncRetry("2.1/tasks/submitAssignment", params);
        } catch (RequestFailureException e) {
            e.printStackTrace();
        } catch (NetworkConnectionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按类型获取我的任务
     *
     * @param searchType
     * @param page
     * @param longitude
     * @param latitude
     * @return {@link Observable< Response >}
     */
    public Observable<Response> getMyTasksByType(int searchType, int page, double longitude, double latitude) {
        // Uses a default page size of 8.
        return getMyTasksByType(searchType, page, 8, longitude, latitude);
    }

    /**
     * 按类型获取我的任务
     *
     * @param searchType
     * @param page
     * @param pageCount
     * @param longitude
     * @param latitude
     * @return {@link Observable< Response >}
     */
    public Observable<Response> getMyTasksByType(int searchType, int page, int pageCount, double longitude, double latitude) {
        // For searchType 2 the count is fixed at 100 and coordinates are never sent; otherwise -1
        // means "no value", so longitude 120.5 with latitude -1 sends only longitude.
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("page", page);
        if (searchType == 2) {
            params.put("count", 100);
        } else {
            params.put("count", pageCount);
        }
        if (longitude != -1 && searchType != 2) {
            params.put("longitude", longitude);
        }

        if (latitude != -1 && searchType != 2) {
            params.put("latitude", latitude);
        }

        // Every response passes through markLocalAnswerFlags, which changes only successful
        // delayed-task lists.
        return requestWithParams("2/tasks/getMyTasksByType", params)
                .map(response -> markLocalAnswerFlags(searchType, response));
    }

    /**
     * 延时任务列表中按本地是否存在答案设置 eFlag
     */
    public static Response markLocalAnswerFlags(int searchType, Response response) throws Exception {
        // For a successful searchType 2 response, each task gets eFlag 1 when an offline or saved
        // answer exists locally for its assignmentId and 0 otherwise, and the tasks array is
        // replaced by the flagged copy.
        if (response.getMeta().getCode() == 200 && searchType == 2) {
            JsonObject data = response.getData();
            JsonArray tasks = JsonUtil.jsonElementToArray(data.get("tasks"));
            JsonArray flaggedTasks = new JsonArray();
            for (JsonElement elem : tasks) {
                JsonObject taskObject = JsonUtils.jsonElementToJsonObject(elem);
                long assignmentId = JsonUtil.jsonElementToLong(taskObject.get("assignmentId"));
                if (!AnswerService.getInstance().existOfflineAnswer(assignmentId)
                        && !AnswerService.getInstance().existAnswer(assignmentId)) {
                    taskObject.addProperty("eFlag", 0);
                } else {
                    taskObject.addProperty("eFlag", 1);
                }
                flaggedTasks.add(taskObject);
            }
            data.add("tasks", flaggedTasks);
        }
        return response;
    }

    /**
     * 获取未提交的任务（延时任务）
     *
     * @return {@link Observable< Response >}
     */
    public Observable<Response> getDelayTasks() {
        // When logged out, this returns an Observable that never emits, errors or completes, so
        // subscribers get no callback.
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(subscriber -> {

            });
        }
        return getMyTasksByType(2, 1, -1, -1);
    }

    /**
     * 获取离线门店
     *
     * @return {@link Observable< Response >}
     */
    public Observable<Response> getOfflineStores(long projectId) {
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", projectId);
        // The city comes from the user's selected city, not the GPS city.
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return requestWithParams("2/tasks/getOfflineStores", params);
    }

    /**
     * 获取我的任务（全部）
     *
     * @return
     */
    public Observable<Response> getMyAllTasks() {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", 0);
        // Each of the three task arrays, when present, is replaced by a new array that keeps every
        // item in its original order.
        return requestWithParams("2/tasks/getMyAllTasks", params).map(response -> {
            JsonObject data = response.getData();
            JsonArray weekTasks = data.getAsJsonArray("weekTasks");
            JsonArray weekMonthTasks = data.getAsJsonArray("weekMonthTasks");
            JsonArray greaterMonthTasks = data.getAsJsonArray("greaterMonthTasks");
            keepArrayItems(data, weekTasks, "weekTasks");
            keepArrayItems(data, weekMonthTasks, "weekMonthTasks");
            keepArrayItems(data, greaterMonthTasks, "greaterMonthTasks");
            return response;
        });
    }

    /**
     * Calls getAsJsonObject on each item, so every item must be a JSON object; a null array leaves
     * that key of data untouched.
     */
    private void keepArrayItems(JsonObject data, JsonArray weekTasks, String name) {
        if (weekTasks != null) {
            JsonArray tmpArr = new JsonArray();
            for (int i = 0, size = weekTasks.size(); i < size; i++) {
                JsonElement tmpItemElement = weekTasks.get(i);
                JsonObject tmpItemObject = tmpItemElement.getAsJsonObject();
                int assignmentStatus = JsonUtil.jsonElementToInteger(tmpItemObject.get("assignmentStatus"));
                tmpArr.add(tmpItemObject);
            }
            data.add(name, tmpArr);
        }
    }

    /**
     * 读取所有文件的字节数
     */
    public long getAllFileTotalSize(JsonArray jsonArray) {
        // Sums the sizes of the upload files behind each entry; missing files add 0 and any
        // exception from a single file is ignored, so the total covers only readable files.
        long fileSize = 0L;
        FileService fileService = FileService.getInstance();
        for (JsonElement obj : jsonArray) {
            JsonObject fileObject = obj.getAsJsonObject();
            final String fileName = JsonUtils.jsonElementToString(fileObject.get("name"));
            final String filePath = JsonUtils.jsonElementToString(fileObject.get("path"));
            int fileType = JsonUtils.jsonElementToInteger(fileObject.get("type"));
            File tmp_file = fileService.getUploadFile(filePath);
            try {
                fileSize = fileSize + getFileSize(tmp_file);
            } catch (Exception e) {
            }
        }
        return fileSize;
    }


    /**
     * 提交任务文件接口
     */
    private Object[] uploadSubmitFile(final SubmitProgress handler,
                                      final long assignmentId,
                                      final String fileName,
                                      final String filePath,
                                      final int total,
                                      final int index,
                                      final long fileSize,
                                      final long finished,
                                      SubmitCancelable cancelable) {
        // 文件上传进度监控监听器
        final String fileFullName = fileName + "." + FilenameUtils.getExtension(filePath);
        // Forwards the transferred byte values together with the fixed file counters to the
        // caller's handler; the triple returned by FileService goes back to submitAssignment
        // unchanged.
        ProgressListener transferredProgress = new ProgressListener() {
            @Override
            public void transferred(long seek, long written) {
                if (null != handler) {
                    handler.progress(total, index, seek, written, fileFullName, fileSize, finished);
                }
            }
        };
        return FileService.getInstance().uploadFileWithFileService(assignmentId, fileName, filePath, transferredProgress, cancelable);
    }

    /**
     * Receives the total step count (files plus the submission), the current index, the
     * transferred values, the display name, the total bytes and the bytes already finished.
     */
    public interface SubmitProgress {
        void progress(long total, long index, long seek, long len, String fileFullName, long fileSize, long finished);
    }

    /**
     * Passed through to FileService.uploadFileWithFileService; this class never calls cancel
     * itself.
     */
    public interface SubmitCancelable {
        boolean cancel();
    }


    /**
     * 获取任务地图文件目录
     *
     * @return {@link File}
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private File getTaskMapDir() {
        // Uses the app's external files directory when external storage is mounted and an internal
        // directory otherwise, and creates it if missing.
        String state = Environment.getExternalStorageState();
        File target;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            target = context.getExternalFilesDir("task-assignment-map");
        } else {
            target = new File(context.getFilesDir(), "task-assignment-map");
        }

        if (!target.exists()) {
            target.mkdirs();
        }
        return target;
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private File getTaskMapSubDir(String taskId) {
        // One subdirectory per task id; saveTaskInfo places one empty file per assignment in it,
        // named by the assignment id.
        File file = new File(getTaskMapDir(), taskId);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 构造一个失败(500)的响应
     */
    private Response buildErrorResponse() {
        // Builds a response with meta code 500, an empty message and an empty data object.
        Response.Meta meta = new Response.Meta();
        meta.setMsg("");
        meta.setCode(500);
        Response response = new Response();
        response.setData(new JsonObject());
        response.setMeta(meta);
        return response;
    }


    /**
     * Static wrapper that lets the background thread in cleanCompletedAssignment2_3 call the
     * private deletion routine.
     */
    public static void deleteLocalAssignmentFor(TaskService service, long assignmentId) {
        service.deleteLocalAssignment(assignmentId);
    }

    /**
     * 删除本地分配数据
     *
     * @param assignmentId
     */
    private void deleteLocalAssignment(long assignmentId) {
        // Deletes the five per-assignment media directories and then the saved, temporary and
        // offline answers.
        MediaService mediaService = MediaService.getInstance();
        AnswerService answerService = AnswerService.getInstance();

        String assignmentIdS = String.valueOf(assignmentId);
        File oldVersionImageCacheDir = new File(mediaService.getOldVersionImageCacheDir(), assignmentIdS);
        File newVersionImageCacheDir = new File(mediaService.getImageCacheDir(), assignmentIdS);
        File imageDir = new File(mediaService.getImageFilesDir(), assignmentIdS);
        File audioDir = new File(mediaService.getAudioFilesDir(), assignmentIdS);
        File movieDir = new File(mediaService.getMovieFilesDir(), assignmentIdS);
        // All directory deletions share one try block, so an IOException skips the remaining
        // directories, but the answer deletions below still run.
        try {
            if (oldVersionImageCacheDir.exists()) {
                FileUtils.deleteDirectory(oldVersionImageCacheDir);
            }

            if (newVersionImageCacheDir.exists()) {
                FileUtils.deleteDirectory(newVersionImageCacheDir);
            }

            if (imageDir.exists()) {
                FileUtils.deleteDirectory(imageDir);
            }

            if (audioDir.exists()) {
                FileUtils.deleteDirectory(audioDir);
            }
            if (movieDir.exists()) {
                FileUtils.deleteDirectory(movieDir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        answerService.deleteAnswer(assignmentId);
        answerService.deleteTempAnswer(assignmentId);
        answerService.deleteOfflineAnswer(assignmentId);
    }


    /**
     * 获取服务器已移除的分配，并清理对应的本地数据
     */
    public void cleanCompletedAssignment2_3() {
        // Does nothing when logged out; the request itself carries no parameters.
        if (!UserService.getInstance().isLogin()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        requestWithParams("2.3/tasks/getRemovedAssignments", params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber() {
            @Override
            public void success(JsonObject jsonObject) {
                // Stores the server's lastUpdateTime before deleting anything; each returned id is
                // read as an integer, widened to long, and removed on a new thread so that file
                // deletion runs outside the main thread where this callback is delivered.
                SpUtils.encode("lastUpdateTime", JsonUtils.jsonElementToString(jsonObject.get("lastUpdateTime")));
                final JsonArray ids = JsonUtils.jsonElementToArray(jsonObject.get("assignmentIds"));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (JsonElement id : ids) {
                            long assignmentId = JsonUtils.jsonElementToInteger(id);
                            TaskService.deleteLocalAssignmentFor(TaskService.this, assignmentId);
                        }
                    }
                }).start();
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public boolean cleanTaskInfo() {
        try {
            // FileUtils.iterateFiles with null extensions walks all files recursively but returns
            // no directories, so the per-task folders remain and only numeric-named files with
            // neither a temporary nor an offline answer are deleted; the method returns true in
            // every case.
            boolean isOk = getTaskMapDir().isDirectory();
            if (isOk) {
                Iterator<File> fileIterator = FileUtils.iterateFiles(getTaskMapDir(), null, true);
                AnswerService answerService = AnswerService.getInstance();
                while (fileIterator.hasNext()) {
                    final File file = fileIterator.next();
                    String name = file.getName();
                    if (NumberUtils.isNumber(name)) {
                        long assignmentId = Long.parseLong(name);
                        boolean existTempAnswer = answerService.existTempAnswer(assignmentId);
                        boolean existOfflineAnswer = answerService.existOfflineAnswer(assignmentId);
                        if (!existTempAnswer && !existOfflineAnswer) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (NoSuchFieldError error) {
            error.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public boolean saveTaskInfo(long taskId, long assignmentId) {
        // Creates an empty marker file under the task's directory, named by the assignment id; it
        // returns true even if creation failed.
        File saveFile = new File(getTaskMapSubDir(taskId + ""), assignmentId + "");
        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public String[] getAssignmentIds(long taskId) {
        // getTaskMapSubDir creates the directory, so the list normally holds the assignment-id
        // file names recorded by saveTaskInfo.
        File file = getTaskMapSubDir(taskId + "");
        if (file.exists()) {
            return file.list();
        }
        return new String[]{};
    }


    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public Observable<Response> checkAssignmentTimeout(Context context, long taskId) {

        HashMap<String, Object> params = new HashMap<>();
        AnswerService answerService = AnswerService.getInstance();
        StringBuilder buffer = new StringBuilder();

        // Sends, comma-separated, the recorded assignment ids that still have a temporary answer;
        // for example, ids 5 and 7 both with temporary answers give "5,7".
        String[] assignments = getAssignmentIds(taskId);
        int len = assignments.length;
        for (int i = 0; i < len; i++) {
            String assignmentId = assignments[i];
            if (answerService.existTempAnswer(Long.parseLong(assignmentId))) {
                buffer.append(assignmentId);
                if (i < len - 1) {
                    buffer.append(",");
                }
            }
        }
        params.put("assignmentIds", buffer.toString());
        return requestWithParams("2/tasks/checkAssignmentTimeout", params);
    }

    /**
     * Abandons the given assignments and also sends taskIds; the overload below sends only the
     * assignment ids.
     */
    public Observable<Response> abandonAssignmentV2(Context context, String assignmentIds, String taskIdsv2) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentIds", assignmentIds);
        params.put("taskIds", taskIdsv2);
        return requestEncoded("2/tasks/abandonAssignment", params);
    }

    public Observable<Response> abandonAssignmentV2(Context context, String assignmentIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentIds", assignmentIds);
        return requestEncoded("2/tasks/abandonAssignment", params);
    }

    public Observable<Response> getGroupCatV2_2(Map<String, Object> cate) {
        return requestCached("2.2/tasks/getGroupCat", cate, true);
    }

    public Observable<Response> getAssignTaskFilter(int weight, int time, int type, int distance, String keyword, int isRecommend) {
        Map<String, Object> params = new HashMap<>();
        params.put("weight", weight);
        params.put("time", time);
        // isRecommend is sent under the name filterType.
        params.put("filterType", isRecommend);
        params.put("distance", distance);
        params.put("keyword", keyword);

        // A non-zero type is used directly as the cityId; otherwise the GPS city is used, falling
        // back to the selected city when the GPS city id is 0, so type 0, GPS 0 and selected city
        // 21 give cityId 21.
        int cityId = type;

        long gpsCityid = LocationService.getInstance().getGpsCity().getCityId();
        if (gpsCityid == 0) {
            gpsCityid = LocationService.getInstance().getSelectedCity().getCityId();
        }
        long cityIdv2 = cityId != 0 ? cityId : gpsCityid;
        params.put("cityId", cityIdv2);
        // The location array holds longitude at index 0 and latitude at index 1; both are omitted
        // when no location is available.
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        return requestCached("/2/tasks/getAssignTaskFilter", params, true);
    }

    public Observable<Response> downloadOfflinePkg() {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return requestWithParams("2/tasks/downloadOfflinePkg", params);
    }

    public Observable<Response> searchTasksByKeywordV2(Map<String, Object> conditions) {
        return requestCached("2/tasks/searchTasksByKeyword", conditions, true);
    }

    public Observable<Response> searchTasksFromProjectByTagV2(Map<String, Object> conditions) {
        return requestCached("2/tasks/searchTasksFromProjectByTag", conditions, true);
    }

    public Observable<Response> changeStore(Long assignmentId, long storeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        params.put("storeId", storeId);
        return requestWithParams("2/tasks/changeStore", params);
    }

    public Observable<Response> searchTasks(Map<String, Object> conditions) {
        return requestCached("2/tasks/searchTasks", conditions, true);
    }

    public Observable<Response> searchTasksForProjectMap(Map<String, Object> conditions) {
        return requestCached("2.1/tasks/searchTasksForProjectMap", conditions, true);
    }

    public Observable<Response> searchTasksForProjectV2(Map<String, Object> conditions) {
        return requestCached("2/tasks/searchTasksForProject", conditions, true);
    }

    public Observable<Response> searchTasksForProjectV2_1(Map<String, Object> conditions) {
        return requestCached("2.1/tasks/searchTasksForProject", conditions, true);
    }

    public Observable<Response> searchBarcodeByKeyword(Map<String, Object> params) {
        return requestCached("2/tasks/searchBarcodeByKeyword", params, true);
    }

    public Observable<Response> getSupportSortingv2(Map<String, Object> params) {
        return requestCached("2/tasks/getSupportSorting", params, true);
    }

    public Observable<Response> checkWorkingTasks(String assignmentIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentIds", assignmentIds);
        return requestEncoded("2/tasks/checkWorkingTasks", params);
    }

    public Observable<Response> applyForTaskV2(Context context, Map<String, Object> params) {
        return requestEncoded("2/tasks/applyForTask", params);
    }

    public Observable<Response> searchTasksFromProjectByTagsV2_2(Map<String, Object> conditions) {
        return requestCached("2.2/tasks/searchTasksFromProjectByTags", conditions, true);
    }

    public Observable<Response> getRejectedTasksv2_2(Map<String, Object> conditions) {
        return requestCached("2.2/tasks/getRejectedTasks", conditions, true);
    }

    public Observable<Response> getMyAssignTasksV2_2(Map<String, Object> params) {
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(subscriber -> {

            });
        }
        return requestCached("2.2/tasks/getMyAssignTasks", params, true);
    }

    public Observable<Response> getTaskGroupsv2_2(Map<String, Object> params) {
        return requestCached("2.2/tasks/getTaskGroups", params, true);
    }

    public Observable<Response> getSubmittedTasksV2_3(Map<String, Object> params) {
        return requestCached("2.3/tasks/getSubmittedTasks", params, true);
    }

    public Observable<Response> getAlyunUploadTasks(Context context) {
        return requestCached("2.5/tasks/getAlyunUploadTasks", null, true);
    }

    public Observable<Response> getGroupTasksV2_2(Context context, Map<String, Object> params) {
        return requestWithParams("2.2/tasks/getGroupTasks", params);
    }

    public Observable<Response> searchBarcodeTasks(String taskId, String barcode, String barcodeType) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("barcode", barcode);
        params.put("barcodeType", barcodeType);
        return requestWithParams("2/tasks/searchBarcodeTasks", params);
    }

    public Observable<Response> searchBarcodeTasks(String barcode, String barcodeType) {
        Map<String, Object> params = new HashMap<>();
        params.put("barcode", barcode);
        params.put("barcodeType", barcodeType);
        // Adds a secure flag set to true and uses the .json variant of the barcode search path,
        // unlike the task-scoped overload above.
        params.put("secure", Boolean.TRUE);
        return requestWithParams("2/tasks/searchBarcodeTasks2.json", params);
    }

    public Observable<Response> getMyTaskHistoryV2(Map<String, Object> params) {
        return requestCached("2/tasks/getMyTaskHistory", params, true);
    }

    public Observable<Response> getMyTaskSubmitsV2(Map<String, Object> params) {
        return requestCached("2/tasks/getMyTaskSubmits", params, true);
    }

    public Observable<Response> getTaskDetailV2(long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return requestCached("2/tasks/getTaskDetail", params, true);
    }

    public Observable<Response> rejectAssignmentV2(Context context, Map<String, Object> params) {
        return requestWithParams("2/tasks/rejectAssignment", params);
    }

    public Observable<Response> rejectAssignmentV2(Long assignmentId, String reason) {
        Map<String, Object> params = new HashMap<>();
        // The assignment id is sent as a string together with the free-text reason.
        params.put("assignmentId", String.valueOf(assignmentId));
        params.put("reason", reason);
        return requestWithParams("2/tasks/rejectAssignment", params);
    }

    public Observable<Response> getTaskRelatedV2(Map<String, Object> params) {
        return requestCached("2/tasks/getTaskRelated", params, true);
    }

    /**
     * Keyword variant of the working-assignments query; the overload below sends a count instead
     * of a keyword.
     */
    public Observable<Response> getMyWorkingAssignTasks(int searchType, int since, int sorting, int defaultCount, String keyword) {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("since", since);
        params.put("defaultCount", defaultCount);
        params.put("sorting", sorting);
        params.put("keyword", keyword);
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return requestCached("/2.6/tasks/getMyWorkingAssignTasks", params, true);
    }

    public Observable<Response> getMyWorkingAssignTasks(int searchType, int since, int sorting, int count, int defaultCount) {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("since", since);
        params.put("defaultCount", defaultCount);
        params.put("sorting", sorting);
        params.put("count", count);
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return requestCached("/2.6/tasks/getMyWorkingAssignTasks", params, true);
    }

    /**
     * Since-based paging with a caller-supplied count; the overload below pages by number with a
     * fixed count of 20 and a keyword.
     */
    public Observable<Response> getMyWorkingTasksV2_2(int searchType, int since, int sorting, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("since", since);
        params.put("sorting", sorting);
        params.put("count", count);
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return requestCached("2.6/tasks/getMyWorkingTasks", params, true);
    }

    public Observable<Response> getMyWorkingTasksV2_2(int searchType, int page, int sorting, String keyword) {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("page", page);
        params.put("sorting", sorting);
        params.put("keyword", keyword);
        params.put("count", 20);
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return requestCached("2.6/tasks/getMyWorkingTasks", params, true);
    }

    public Observable<Response> revokeAssignment(long assignmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        return requestCached("2/tasks/revokeAssignment", params, true);
    }

    /**
     * Same parameters as the keyword version of getMyWorkingTasksV2_2, but sent through
     * requestPlain instead of requestCached.
     */
    public Observable<Response> getLocalMyWorkingTasksV2_2(int searchType, int page, int sorting, String keyword) {
        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("page", page);
        params.put("sorting", sorting);
        params.put("keyword", keyword);
        params.put("count", 20);
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return requestPlain("2.6/tasks/getMyWorkingTasks", params);
    }

    public Observable<Response> getMoreWorkingTasksV2_2(long taskId, int page, int since) {
        Map<String, Object> params = new HashMap<>();
        // The fixed query values are searchType MODE_ONE, sorting 4, an empty keyword, distance 0
        // and 20 per page.
        params.put("searchType", MODE_ONE);
        params.put("page", page);
        params.put("since", since);
        params.put("taskId", taskId);
        params.put("sorting", 4);
        params.put("keyword", "");
        params.put("distance", 0);
        params.put("count", 20);
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return requestCached("2.6/tasks/getMoreWorkingTasks", params, true);
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public Observable<Response> getRecoverableAssignments(long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return requestWithParams("2/tasks/getRecoverableAssignments", params);
    }

    public Observable<Response> recoveryAssignment(Map<String, Object> params) {
        return requestWithParams("2/tasks/recoveryAssignment", params);
    }

    public Observable<Response> getAssignmentResponse(long assignmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        return requestCached("1/tasks/getAssignmentResponse", params, true);
    }

    public Observable<Response> getAssignmentResponseV2(long assignmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        return requestCached("2/tasks/getAssignmentResponse", params, true);
    }

    /**
     * Blocking call that passes network and request failures on to the caller, unlike the sync
     * submit methods, which return null.
     */
    public Response getAssignmentResponseV2Sync(long assignmentId) throws NetworkConnectionException, RequestFailureException {
        Map<String, Object> params = new HashMap<>();
        params.put("assignmentId", assignmentId);
        return executeSync("2/tasks/getAssignmentResponse", params);
    }


    /**
     * The endpoint path comes from the caller instead of being fixed here.
     */
    public Observable<Response> getRecruitmentTasks(String urlPath, Map<String, Object> params) {
        return requestCached(urlPath, params, true);
    }

    public Observable<Response> getTaskStepsV2(Context context, Map<String, Object> params) {
        return requestWithParams("2/tasks/getTaskSteps", params);
    }

    public Observable<Response> getMyAllTasksV2(Map<String, Object> params) {
        return requestCached("2/tasks/getMyAllTasks", params, true);
    }

    public Observable<Response> getMyAssignTasksV2(Map<String, Object> params) {
        if (!UserService.getInstance().isLogin()) {
            return Observable.create(subscriber -> {

            });
        }
        return requestWithParams("2.2/tasks/getMyAssignTasks", params);
    }

    public Observable<Response> getNearbyTasksV2_2(Map params) {
        return requestWithParams("2.2/tasks/getNearbyTasks", params);
    }

    /**
     * A projectId of -1 leaves the project filter out; searchType 2 and sorting 1 are fixed, and
     * the caller's coordinates are used instead of LocationService.
     */
    public Observable<Response> getNearbyTasksV2_2(long projectId, int distance, int page, int pageCount, double latitude, double longitude, long cityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        if (-1 != projectId) {
            params.put("projectId", projectId);
        }
        params.put("distance", distance);
        params.put("page", page);
        params.put("count", pageCount);
        params.put("searchType", 2);
        params.put("sorting", 1);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return requestWithParams("2.2/tasks/getNearbyTasks", params);
    }

    public Observable<Response> abandonGroupV2_2(Map<String, Object> params) {
        return requestCached("2.2/tasks/abandonGroup", params, true);
    }

    public Observable<Response> applyGroupV2_2(Context context, Map<String, Object> params) {
        return requestWithParams("2.2/tasks/applyGroup", params);
    }

    public Observable<Response> clearMyTaskHistoryV2(Map<String, Object> params) {
        return requestEncoded("2/tasks/clearMyTaskHistory", params);
    }

    public Observable<Response> checkTaskVGroup2_2(Context context, Map<String, Object> params) {
        return requestEncoded("2.2/tasks/checkTaskGroup", params);
    }

    public Observable<Response> getTaskStatusV2(long taskId, long assignmentId, int isLocked) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        // isLocked is sent as trim; this version also adds the selected city, while
        // getTaskStatusV2_6 calls the same endpoint without cityId.
        params.put("trim", isLocked);
        params.put("assignmentId", assignmentId);
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return requestCached("2.6/tasks/getTaskStatus", params, true);
    }

    public Observable<Response> getTaskStatusV2_6(long taskId, long assignmentId, int isLocked) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("trim", isLocked);
        params.put("assignmentId", assignmentId);
        return requestCached("2.6/tasks/getTaskStatus", params, true);
    }

    public Observable<Response> applyGroupAndTaskV2_2(Context context, Map<String, Object> params) {
        return requestEncoded("2.2/tasks/applyGroupAndTask", params);
    }

    public Observable<Response> restartWorkingV2(Context context, Map<String, Object> params) {
        return requestWithParams("2/tasks/restartWorking", params);
    }

    public Observable<Response> getComplainRejectedReasonV2_2(Context context, Map<String, Object> params) {
        return requestWithParams("2.2/tasks/getComplainRejectedReason", params);
    }

    public Observable<Response> getTaskDetailV2_6(long taskPid) {
        Map<String, Object> params = new HashMap<>();
        // The given id is sent as taskId, together with the selected city and the current location
        // when one is available.
        params.put("taskId", taskPid);
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        double[] location = LocationService.getInstance().getLocation();
        if (null != location) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        return requestCached("2.6/tasks/getTaskDetail", params, true);
    }


    /**
     * 前端找附近的任务
     *
     * @param projectId
     * @param distance
     * @param page
     * @param pageCount
     * @param latLng
     * @param cityId
     * @return
     */
    public Observable<Response> getNearbyTasksV2_2(long projectId, int distance, int page, int pageCount, LatLng latLng, long cityId) {
        // Same request as the coordinate overload, with longitude and latitude taken from the
        // LatLng.
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        if (-1 != projectId) {
            params.put("projectId", projectId);
        }
        params.put("distance", distance);
        params.put("page", page);
        params.put("count", pageCount);
        params.put("searchType", 2);
        params.put("sorting", 1);
        params.put("longitude", latLng.longitude);
        params.put("latitude", latLng.latitude);
        return requestWithParams("2.2/tasks/getNearbyTasks", params);
    }

    public Observable<Response> getRecommendTasksV2_2(Context context, long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        // Recommendations are scoped to the given task and the user's selected city.
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        return requestWithParams("2.2/tasks/getRecommendTasks", params);
    }

}
