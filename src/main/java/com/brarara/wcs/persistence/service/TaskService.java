/*
 * Handles task and assignment traffic with the server: listings and detail lookups, applying,
 * rejecting, deferring and submitting answers. Submission first walks the answer's images, audios
 * and videos. It uploads any file without a cached id through FileService, rewrites the answer
 * data to the returned ids and reports percentage progress. It then posts the answer to a 2 or 2.1
 * endpoint chosen by the shape of its data. AnswerService is shared throughout: submitted answers
 * are saved, deferred ones are stored offline before the server is told, and removed assignments
 * lose their cached images and answer.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.persistence.entity.Answer;
import com.brarara.wcs.persistence.entity.Audio;
import com.brarara.wcs.persistence.entity.Image;
import com.brarara.wcs.persistence.entity.Video;
import com.brarara.wcs.persistence.http.DefaultSubscriber;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.utils.AnswerUtils;
import com.brarara.wcs.persistence.utils.JsonUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class TaskService extends BaseService {

    /**
     * Media type codes stored in each media entry built by submitAssignment and read back to
     * choose the matching AnswerUtils replacement and failure message.
     */
    public static final int TYPE_IMAGE = 0;

    public static final int TYPE_AUDIO = 1;

    public static final int TYPE_VIDEO = 2;

    public static final int TYPE_FOURTH = 3;

    public static final int TYPE_FIFTH = 4;

    public static final int TYPE_SIXTH = 5;

    private TaskService() {

    }

    public static synchronized TaskService getInstance() {
        return TaskServiceHolder.instance;
    }

    public Observable<Response> getSubmittedTasksV2_3(Context context, Map<String, Object> args) {
        return getRequest(context, "2.3/tasks/getSubmittedTasks", args, true);
    }

    public Observable<Response> searchTasksForProjectV2_1(Context context, Map<String, Object> args) {
        return getRequest(context, "2.1/tasks/searchTasksForProject", args, true);
    }

    public Observable<Response> getTaskDetailV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/tasks/getTaskDetail", args, true);
    }

    /**
     * Builds its own argument map from the task id and trim value instead of taking one from the
     * caller.
     */
    public Observable<Response> getTaskStatusV2(Context context, long taskId, int trim) {
        Map<String, Object> args = new HashMap<>();
        args.put("taskId", taskId);
        args.put("trim", trim);
        return getRequest(context, "2/tasks/getTaskStatus", args, true);
    }

    public Observable<Response> getTaskRelatedV2(Context context, Map<String, Object> args) {
        return getRequest(context, "2/tasks/getTaskRelated", args, true);
    }

    public Observable<Response> applyForTaskV2(Context context, Map<String, Object> args) {
        return postRequest(context, "2/tasks/applyForTask", args);
    }

    public Observable<Response> applyGroupAndTaskV2_2(Context context, Map<String, Object> args) {
        return postRequest(context, "2.2/tasks/applyGroupAndTask", args);
    }

    public Observable<Response> applyGroupV2_2(Context context, Map<String, Object> args) {
        return postRequest(context, "2.2/tasks/applyGroup", args);
    }

    /**
     * The assignment id is sent as a decimal string, so 42L becomes "42", while the submit calls
     * put the raw long.
     */
    public Observable<Response> rejectAssignmentV2(Context context, Long assignmentId, String reason) {
        Map<String, Object> args = new HashMap<>();
        args.put("assignmentId", String.valueOf(assignmentId));
        args.put("reason", reason);
        return postRequest(context, "2/tasks/rejectAssignment", args);
    }

    /**
     * The answer is saved offline first. The server request is built only when the save reports
     * success and AnswerService then confirms an offline answer exists for the assignment id.
     * Otherwise the returned Observable emits an error on subscription, so the server is never
     * told about an answer that was not stored locally.
     */
    public Observable<Response> delaySubmitAssignmentV2(Context context, final Answer answer) {
        final long assignmentId = answer.getAssignmentId();
        AnswerService answerService = AnswerService.getInstance();
        boolean saved = answerService.saveOfflineAnswer(answer);
        Observable<Response> observable;
        if (!saved || !answerService.existOfflineAnswer(assignmentId)) {
            observable = Observable.create(subscriber -> TaskService.failOfflineSave(subscriber));
        } else {
            Map<String, Object> args = new HashMap<>();
            args.put("assignmentId", String.valueOf(assignmentId));
            observable = getRequest(context, "2/tasks/delaySubmitAssignment", args);
        }
        return observable;
    }

    /**
     * Used through Observable.create, so the error reaches a subscriber only when it subscribes,
     * not when the Observable is built.
     */
    private static void failOfflineSave(Subscriber subscriber) {
        subscriber.onError(new Exception("保存离线数据失败"));
    }

    /**
     * Uploads happen inside this call, one file at a time, before any Observable is returned.
     * Failure or cancellation comes back as an error Observable rather than an exception. The
     * answer's data is rewritten in place as each file's path is replaced by its uploaded id, so
     * the final post sends ids rather than local paths.
     */
    public Observable<Response> submitAssignment(Context context, boolean async, final Answer answer, PublishSubject<Integer> progressSubject, SubmitCancelable submitCancelable) {

        List<Image> images = answer.getImages();
        List<Audio> audios = answer.getAudios();
        List<Video> videos = answer.getVideos();
        long assignmentId = answer.getAssignmentId();
        // Flattens the three media lists into one ordered list of name, path and type entries:
        // images first, then audios, then videos. This lets a single loop handle uploads and
        // progress.
        JsonArray medias = new JsonArray();
        for (Image image : nonNullList(images)) {
            String name = image.getName();
            String path = image.getPath();
            JsonObject mediaObj = new JsonObject();
            mediaObj.addProperty("name", name);
            mediaObj.addProperty("path", path);
            mediaObj.addProperty("type", TYPE_IMAGE);
            medias.add(mediaObj);
        }
        for (Audio audio : nonNullList(audios)) {
            String name = audio.getName();
            String path = audio.getPath();
            JsonObject mediaObj = new JsonObject();
            mediaObj.addProperty("name", name);
            mediaObj.addProperty("path", path);
            mediaObj.addProperty("type", TYPE_AUDIO);
            medias.add(mediaObj);
        }
        for (Video video : nonNullList(videos)) {
            String name = video.getName();
            String path = video.getPath();
            JsonObject mediaObj = new JsonObject();
            mediaObj.addProperty("name", name);
            mediaObj.addProperty("path", path);
            mediaObj.addProperty("type", TYPE_VIDEO);
            medias.add(mediaObj);
        }
        // The extra 1 leaves room for the final submit step, so uploads alone never reach 100.
        // With two images and one audio, total is 4 and successful uploads report 25, 50 and 75.
        int total = medias.size() + 1;
        int current = 1;
        Observable<Response> observable;
        for (JsonElement mediaElement : medias) {
            JsonObject mediaObj = mediaElement.getAsJsonObject();
            String name = JsonUtils.jsonElementToString(mediaObj.get("name"));
            String path = JsonUtils.jsonElementToString(mediaObj.get("path"));
            int type = JsonUtils.jsonElementToInteger(mediaObj.get("type"));
            // Cancellation is checked once before each file, so a cancel during an upload takes
            // effect at the next file. Paths already replaced stay replaced in the answer data.
            if (submitCancelable.cancel()) {
                String msg = "取消上传";
                observable = Observable.error(new Exception(msg));
                return observable;
            }
            FileService fileService = FileService.getInstance();
            // A cached id for the path skips the upload and is treated as a successful result with
            // the same two-slot layout. No progress value is emitted for it, but current still
            // advances, so later percentages stay in step.
            String cacheYiid = fileService.findCacheYiid(path);
            Object[] results;
            if (StringUtils.isEmpty(cacheYiid)) {
                results = uploadMedia(context, progressSubject, assignmentId, name, path, total, current);
            } else {
                results = new Object[2];
                results[0] = true;
                results[1] = cacheYiid;
            }
            // Results are read as a boolean success flag in slot 0 and, on success, the id in slot
            // 1.
            boolean success = (boolean) results[0];
            if (success) {
                String yiid = results[1].toString();
                if (type == TYPE_IMAGE) {
                    AnswerUtils.replaceImageUrl(answer.getData(), path, yiid);
                } else if (type == TYPE_AUDIO) {
                    AnswerUtils.replaceAudioUrl(answer.getData(), path, yiid);
                } else if (type == TYPE_VIDEO) {
                    AnswerUtils.replaceVideoUrl(answer.getData(), path, yiid);
                }
                current++;
            } else {
                // The first failed file stops the loop with an error whose message depends on the
                // media type. Files uploaded before it keep their ids in the answer data.
                String msg = "";
                if (type == TYPE_IMAGE) {
                    msg = "上传图片失败";
                } else if (type == TYPE_AUDIO) {
                    msg = "上传音频失败";
                } else if (type == TYPE_VIDEO) {
                    msg = "上传视频失败";
                }
                observable = Observable.error(new Exception(msg));
                return observable;
            }
        }
        // Answer data that is a JSON array goes to the 2 endpoint, and a JSON object goes to the
        // 2.1 endpoint.
        final JsonElement data = answer.getData();
        observable = null;
        if (data.isJsonArray()) {
            observable = submitAssignmentV2(context, answer, progressSubject);
        } else if (data.isJsonObject()) {
            observable = submitAssignmentV2_1(context, answer, progressSubject);
        }
        return observable;
    }

    /**
     * Posts the answer data as a JSON string together with the assignment id. The answer is saved
     * through AnswerService for each response emitted, whatever its status code.
     */
    public Observable<Response> submitAssignmentV2(Context context, final Answer answer, PublishSubject<Integer> progressSubject) {
        Map<String, Object> args = new HashMap<>();
        JsonElement data = answer.getData();
        long assignmentId = answer.getAssignmentId();
        args.put("assignmentResponse", data.toString());
        args.put("assignmentId", assignmentId);
        Observable<Response> observable = postRequest(context, "2/tasks/submitAssignment", args);
        return observable.doOnNext(response -> TaskService.saveSubmittedAnswer(answer, response));
    }

    static void saveSubmittedAnswer(Answer answer, Response response) {
        AnswerService.getInstance().saveAnswer(answer);
    }

    /**
     * Same as submitAssignmentV2 but posts to the 2.1 path, for answers whose data is a JSON
     * object.
     */
    public Observable<Response> submitAssignmentV2_1(Context context, final Answer answer, PublishSubject<Integer> progressSubject) {
        Map<String, Object> args = new HashMap<>();
        JsonElement data = answer.getData();
        long assignmentId = answer.getAssignmentId();
        args.put("assignmentResponse", data.toString());
        args.put("assignmentId", assignmentId);
        Observable<Response> observable = postRequest(context, "2.1/tasks/submitAssignment", args);
        return observable.doOnNext(response -> saveSubmittedAnswerV2_1(answer, response));
    }

    static void saveSubmittedAnswerV2_1(Answer answer, Response response) {
        AnswerService.getInstance().saveAnswer(answer);
    }


    /**
     * Progress is emitted only after a successful upload, as current * 100 / total with integer
     * division: current 1 of total 3 gives 33.
     */
    private Object[] uploadMedia(Context context, PublishSubject<Integer> progressSubject, long assignmentId, String name, String path, int total, int current) {
        Object[] results = FileService.getInstance().uploadFileWithFileService(context, assignmentId, name, path);
        boolean success = (boolean) results[0];
        if (success) {
            int percent = current * 100 / total;
            progressSubject.onNext(percent);
        }
        return results;
    }

    /**
     * Uses a page size of 8.
     */
    public Observable<Response> getMyTasksByType(Context context, int searchType, int page, double longitude, double latitude) {
        return getMyTasksByType(context, searchType, page, 8, longitude, latitude);
    }

    /**
     * Search type 2 overrides the page size with 100 and never sends coordinates. For other types,
     * passing -1 as longitude or latitude leaves that coordinate out. Responses then pass through
     * filterOfflineTasks, which changes only type 2 results.
     */
    public Observable<Response> getMyTasksByType(Context context, final int searchType, int page, int count, double longitude, double latitude) {
        Map<String, Object> args = new HashMap<>();
        args.put("searchType", searchType);
        args.put("page", page);
        if (searchType == 2) {
            args.put("count", 100);
        } else {
            args.put("count", count);
        }
        if (longitude != -1d && searchType != 2) {
            args.put("longitude", longitude);
        }
        if (latitude != -1d && searchType != 2) {
            args.put("latitude", latitude);
        }
        AnswerService answerService = AnswerService.getInstance();
        return getRequest(context, "2/tasks/getMyTasksByType", args).map(response -> TaskService.filterOfflineTasks(searchType, answerService, response));
    }

    // For search type 2, keep only the tasks that have an offline answer stored locally
    private static Response filterOfflineTasks(int searchType, AnswerService answerService, Response response) {
        // Only successful type 2 responses are rewritten. The tasks array is replaced inside the
        // response's data object, so the same Response instance is returned either way.
        if (response.getMeta().getCode() == 200 && searchType == 2) {
            JsonObject jsonObj = response.getData();
            JsonArray tasks = JsonUtil.jsonElementToArray(jsonObj.get("tasks"));
            JsonArray newTasks = new JsonArray();
            for (JsonElement task : tasks) {
                JsonObject taskObj = JsonUtils.jsonElementToJsonObject(task);
                long assignmentId = JsonUtil.jsonElementToLong(taskObj.get("assignmentId"));
                if (answerService.existOfflineAnswer(assignmentId)) {
                    newTasks.add(taskObj);
                }
            }
            jsonObj.add("tasks", newTasks);
        }
        return response;
    }

    /**
     * Requests type 2, page 1, with -1 for both coordinates, which type 2 omits anyway. The result
     * holds only tasks that have a stored offline answer.
     */
    public Observable<Response> getDelayTasks(Context context) {
        return getMyTasksByType(context, 2, 1, -1, -1);
    }

    /**
     * Fetches all tasks grouped into three arrays and rewrites each array in the response data
     * without its status 8 entries. An absent array is left absent.
     */
    public Observable<Response> getMyAllTasks(Context context) {
        Map<String, Object> args = new HashMap<>();
        args.put("searchType", 0);
        return getRequest(context, "2/tasks/getMyAllTasks", args).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                JsonObject obj = response.getData();
                JsonArray weekTaskArr = obj.getAsJsonArray("weekTasks");
                JsonArray weekMonthTaskArr = obj.getAsJsonArray("weekMonthTasks");
                JsonArray greaterMonthTaskArr = obj.getAsJsonArray("greaterMonthTasks");
                filterCompletedTasks(obj, weekTaskArr, "weekTasks");
                filterCompletedTasks(obj, weekMonthTaskArr, "weekMonthTasks");
                filterCompletedTasks(obj, greaterMonthTaskArr, "greaterMonthTasks");
                return response;
            }

            // Drops tasks whose assignment status is 8
            private void filterCompletedTasks(JsonObject jsonObject, JsonArray jsonArr, String key) {
                if (jsonArr != null) {
                    JsonArray newJsonArray = new JsonArray();
                    int size = jsonArr.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject taskObj = jsonArr.get(i).getAsJsonObject();
                        if (JsonUtil.jsonElementToInteger(taskObj.get("assignmentStatus")) != 8) {
                            newJsonArray.add(taskObj);
                        }
                    }
                    jsonObject.add(key, newJsonArray);
                }
            }
        });
    }

    /**
     * Does nothing when no user is logged in. Otherwise it asks the server for removed assignments
     * and, on success, deletes each one's cached images and saved answer. The request runs on the
     * io scheduler with results delivered on the main thread, and the method returns at once
     * without reporting the outcome.
     */
    public void cleanCompletedAssignment2_3(Context context) {
        boolean login = UserService.getInstance().isLogin();
        if (login) {
            Map<String, Object> args = new HashMap<>();
            final String lastUpdateTime = "";
            args.put("lastUpdateTime", lastUpdateTime);
            Observable<Response> observable = getRequest(context, "2.3/tasks/getRemovedAssignments", args);
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber() {
                @Override
                public void success(JsonObject response) {
                    JsonArray assignmentIds = JsonUtils.jsonElementToArray(response.get("assignmentIds"));
                    for (JsonElement assignmentIdElement : assignmentIds) {
                        long assignmentId = JsonUtils.jsonElementToInteger(assignmentIdElement);
                        deleteAssignmentCache(assignmentId);
                    }
                }
            });
        }
    }

    /**
     * Cached images sit in a subdirectory named after the assignment id, so 42 maps to "42" under
     * each cache root. The older and current cache roots are each cleared if they exist, and then
     * the stored answer is deleted.
     */
    private void deleteAssignmentCache(long assignmentId) {
        FileService fileService = FileService.getInstance();
        ImageService imageService = ImageService.getInstance();
        AnswerService answerService = AnswerService.getInstance();
        File oldVersionCacheDir = imageService.getOldVersionImageCacheDir();
        File newVersionCacheDir = imageService.getImageCacheDir();
        if (oldVersionCacheDir.exists()) {
            fileService.delAllFile(new File(oldVersionCacheDir, String.valueOf(assignmentId)).getPath());
        }
        if (newVersionCacheDir.exists()) {
            fileService.delAllFile(new File(newVersionCacheDir, String.valueOf(assignmentId)).getPath());
        }
        answerService.deleteAnswer(assignmentId);
    }

    /**
     * Lets a null media list be iterated as empty, so an answer with no videos, for example, adds
     * no video entries.
     */
    private <T> List<T> nonNullList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Checked by submitAssignment before each file upload; returning true stops submission with an
     * error Observable.
     */
    public interface SubmitCancelable {
        boolean cancel();
    }

    private static final class TaskServiceHolder {
        public static final TaskService instance = new TaskService();
    }
}
