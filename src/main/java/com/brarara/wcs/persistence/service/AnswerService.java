/*
 * Stores a user's answers to assignments as JSON strings in three ACache stores: temporary drafts,
 * saved answers and offline answers. Each is keyed by assignment id and kept under a per-user
 * directory in the app's files dir. Every save writes one store and removes the same id from the
 * other two, so after a save the id is found only in the store just written. The caches are built
 * lazily and kept in fields until clearUserCache drops them, so the next access resolves the
 * directory for the current user. Two upgrade methods move offline answers out of the SQLite
 * tables AnswerTable and OfflineAnswerTable into the offline store.
 */
package com.brarara.wcs.persistence.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.persistence.cache.ACache;
import com.brarara.wcs.persistence.entity.Answer;
import com.brarara.wcs.persistence.entity.Image;
import com.brarara.wcs.persistence.sqlite.AnswerTable;
import com.brarara.wcs.persistence.sqlite.DatabaseManager;
import com.brarara.wcs.persistence.sqlite.OfflineAnswerTable;
import com.brarara.wcs.persistence.utils.AnswerUtils;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;
import com.brarara.wcs.persistence.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnswerService extends BaseService {

    /**
     * Subdirectory names under the per-user directory from getUserDir, one per store.
     */
    private final static String ANSWER_DIR = "answer";
    private final static String TEMP_ANSWER_DIR = "tempAnswer";
    private final static String OFFLINE_ANSWER_DIR = "offlineAnswer";
    /**
     * Null until first use by its getter, and set back to null by clearUserCache.
     */
    private ACache answerCache;
    private ACache tempAnswerCache;
    private ACache offlineAnswerCache;

    private AnswerService() {
    }

    public static synchronized AnswerService getInstance() {
        return AnswerServiceHolder.INSTANCE;
    }

    /**
     * 保存临时答案
     *
     * @param answer
     * @return
     */
    public boolean saveTempAnswer(Answer answer) {
        long assignmentId = answer.getAssignmentId();
        ACache cache = getTempAnswerCache();
        // The draft is written before the other copies are removed, so a failure there still
        // leaves the new draft stored.
        cache.put(String.valueOf(assignmentId), JsonUtils.toJson(answer));
        deleteAnswer(assignmentId);
        removeOfflineAnswer(assignmentId);
        return true;
    }

    /**
     * 更新临时答案
     *
     * @param answer
     * @return
     */
    public boolean updateTempAnswer(Answer answer) {
        // Identical to saving: put overwrites any existing entry under the same key.
        return saveTempAnswer(answer);
    }

    /**
     * 删除临时答案
     *
     * @param assignmentId
     * @return
     */
    private boolean removeTempAnswer(long assignmentId) {
        ACache cache = getTempAnswerCache();
        cache.remove(String.valueOf(assignmentId));
        return true;
    }


    public Answer getTempAnswer(long assignmentId) {
        ACache cache = getTempAnswerCache();
        String answerJson = cache.getAsString(String.valueOf(assignmentId));
        Gson gson = JsonUtils.getGson();
        // When nothing is stored and getAsString gives null, Gson's fromJson returns null, so
        // callers must handle a null Answer.
        return gson.fromJson(answerJson, Answer.class);
    }



    /**
     * 保存答案
     *
     * @param answer
     * @return
     */
    public boolean saveAnswer(Answer answer) {
        long assignmentId = answer.getAssignmentId();
        ACache cache = getAnswerCache();
        // Stored under the decimal assignment id string, e.g. 1001 becomes key "1001".
        cache.put(String.valueOf(assignmentId), JsonUtils.toJson(answer));
        removeTempAnswer(assignmentId);
        removeOfflineAnswer(assignmentId);
        return true;
    }

    public boolean updateAnswer(Answer answer) {
        return saveAnswer(answer);
    }

    public boolean deleteAnswer(long assignmentId) {
        ACache cache = getAnswerCache();
        cache.remove(String.valueOf(assignmentId));
        return true;
    }

    public Answer getAnswer(long assignmentId) {
        ACache cache = getAnswerCache();
        Gson gson = JsonUtils.getGson();
        String answerJson = cache.getAsString(String.valueOf(assignmentId));
        return gson.fromJson(answerJson, Answer.class);
    }


    /**
     * 保存离线答案
     *
     * @param answer
     * @return
     */
    public boolean saveOfflineAnswer(Answer answer) {
        long assignmentId = answer.getAssignmentId();
        ACache cache = getOfflineAnswerCache();
        // Unlike the other saves, this one returns ACache's put result. The temp and saved copies
        // are still removed even if the put reports failure.
        boolean success = cache.put(String.valueOf(assignmentId), JsonUtils.toJson(answer));
        removeTempAnswer(assignmentId);
        deleteAnswer(assignmentId);
        return success;
    }

    /**
     * 更新离线答案
     *
     * @param answer
     * @return
     */
    public boolean updateOfflineAnswer(Answer answer) {
        return saveOfflineAnswer(answer);
    }

    /**
     * 删除离线答案
     *
     * @param assignmentId
     * @return
     */
    private boolean removeOfflineAnswer(long assignmentId) {
        ACache cache = getOfflineAnswerCache();
        cache.remove(String.valueOf(assignmentId));
        return true;
    }


    /**
     * 删除离线答案
     *
     * @param answerAssignmentIds
     * @return
     */
    public boolean deleteOfflineAnswer(List<Long> answerAssignmentIds) {
        // Each Long is unboxed to long, so a null element throws; an empty list does nothing and
        // returns true.
        for (long assignmentId : answerAssignmentIds) {
            removeOfflineAnswer(assignmentId);
        }
        return true;
    }

    /**
     * 获取离线答案
     *
     * @param assignmentId
     * @return
     */
    public Answer getOfflineAnswer(long assignmentId) {
        ACache cache = getOfflineAnswerCache();
        Gson gson = JsonUtils.getGson();
        String answerJson = cache.getAsString(String.valueOf(assignmentId));
        return gson.fromJson(answerJson, Answer.class);
    }


    /**
     * 存在离线答案
     *
     * @param assignmentId
     * @return
     */
    public boolean existOfflineAnswer(long assignmentId) {
        ACache cache = getOfflineAnswerCache();
        String answerJson = cache.getAsString(String.valueOf(assignmentId));
        // True only when a non-empty JSON string is stored for that id.
        return StringUtils.isNotEmpty(answerJson);
    }

    /**
     * Built on first call and reused. The directory, and so the user, is fixed when the cache is
     * first built.
     */
    private ACache getAnswerCache() {
        if (answerCache == null) {
            File cacheDir = new File(getUserDir(), ANSWER_DIR);
            answerCache = ACache.get(cacheDir);
        }
        return answerCache;
    }

    private ACache getTempAnswerCache() {
        if (tempAnswerCache == null) {
            File cacheDir = new File(getUserDir(), TEMP_ANSWER_DIR);
            tempAnswerCache = ACache.get(cacheDir);
        }
        return tempAnswerCache;
    }


    private ACache getOfflineAnswerCache() {
        if (offlineAnswerCache == null) {
            File cacheDir = getOfflineAnswerDir();
            offlineAnswerCache = ACache.get(cacheDir);
        }
        return offlineAnswerCache;
    }

    private File getOfflineAnswerDir() {
        return new File(getUserDir(), OFFLINE_ANSWER_DIR);
    }

    /**
     * Moves the current user's offline answers from AnswerTable into the offline ACache. Each
     * row's assignmentContent is parsed, and its "answer" object is turned into an Answer by
     * AnswerUtils.buildAnswer. A row is deleted only when saveOfflineAnswer reports success, so
     * failed rows stay and a later run retries them.
     */
    public void upgradeNewVersionOfflineAnswers(){
        long userId = UserService.getInstance().getUserId();
        AnswerTable answerTable = AnswerTable.getInstance();
        JsonArray array = answerTable.getOfflineAnswers(userId);
        int size = array.size();
        for(int i=0;i<size;i++){
            JsonObject jsonObject = array.get(i).getAsJsonObject();
            String createTime = JsonUtil.jsonElementToString(jsonObject.get("createTime"));
            String assignmentContent = JsonUtil.jsonElementToString(jsonObject.get("assignmentContent"));
            long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
            // assignmentContent is itself a JSON string; if it is not an object, getAsJsonObject
            // throws and stops the loop for the remaining rows.
            JsonObject assignmentContentJsonObject =  new JsonParser().parse(assignmentContent).getAsJsonObject();
            int delayDuration = JsonUtil.jsonElementToInteger(assignmentContentJsonObject.get("delayDuration"));
            JsonObject answerJsonObject = JsonUtil.jsonElementToJsonObject(assignmentContentJsonObject.get("answer"));
            Answer answer = AnswerUtils.buildAnswer(answerJsonObject, assignmentId);
            if (saveOfflineAnswer(answer))
                answerTable.deleteAnswerByAssignmentId(assignmentId);
        }
    }

    /**
     * Moves rows of the current user with flag "0" from OfflineAnswerTable into the offline
     * ACache. It rebuilds each Answer from the stored response and image list, and deletes each
     * row once its save succeeds. The database is opened through DatabaseManager and released at
     * the end by the matching closeDatabase.
     */
    public void upgradeOldVersionOfflineAnswers(){
        long userId = UserService.getInstance().getUserId();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"assignmentId", "assignmentContent", "images", "createTime", "taskContent"};
        String selection = "customerId=? and flag=?";
        // The user id is bound as a string, e.g. 7 becomes "7", to match the string selection
        // arguments.
        String[] selectionArgs = {userId + "", "0"};

        Cursor cursor = OfflineAnswerTable.getInstance().query(db, columns, selection, selectionArgs, null);
        JsonParser jsonParser = new JsonParser();
        // On an empty cursor isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column indexes 0, 1, 2 and 4 follow the order of the columns array; index 3
            // (createTime) is not read.
            long assignmentId = cursor.getLong(0);
            String assignContent = cursor.getString(1);
            String images = cursor.getString(2);
            String taskContent=cursor.getString(4);
            // images is a JSON array of objects whose "name" and "value" become each Image's name
            // and path.
            JsonArray imageJsonArray = jsonParser.parse(images).getAsJsonArray();
            JsonObject assignContentJson = new JsonParser().parse(assignContent).getAsJsonObject();
            JsonObject taskContentJson = new JsonParser().parse(taskContent).getAsJsonObject();
            // get returns null for a missing "delayDuration", so getAsInt then throws and aborts
            // the migration before the cursor is closed.
            int delay_duration=taskContentJson.get("delayDuration").getAsInt();
            String assignmentResponse=assignContentJson.get("assignmentResponse").getAsString();
            String source=assignContentJson.get("source").getAsString();
            List<Image> imageList=new ArrayList<Image>();
            int imageSize=imageJsonArray.size();
            for(int i=0;i<imageSize;i++){
                JsonObject imageInfoJsonObject=imageJsonArray.get(i).getAsJsonObject();
                String name=JsonUtil.jsonElementToString(imageInfoJsonObject.get("name"));
                String path=JsonUtil.jsonElementToString(imageInfoJsonObject.get("value"));
                Image image=new Image();
                image.setName(name);
                image.setPath(path);
                imageList.add(image);
            }
            // assignmentResponse holds JSON text, so it is parsed a second time into an array for
            // buildAnswer.
            Answer answer = AnswerUtils.buildAnswer(JsonUtils.jsonElementToArray(jsonParser.parse(assignmentResponse)), assignmentId);
            answer.setImages(imageList);
            boolean saved = saveOfflineAnswer(answer);
            // Failed saves keep their row, so a later run tries them again.
            if (saved)
                OfflineAnswerTable.getInstance().deleteOfflineAnswerByAssignmentId(assignmentId);
            cursor.moveToNext();
        }
        // The cursor is closed before the database is released, since it reads through that
        // connection.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 获取答案缓存器的存储目录
     *
     * @return
     */
    private File getUserDir() {
        long userId = UserService.getInstance().getUserId();
        // The folder name is the hashCode of the decimal user id, e.g. userId 42 gives
        // "42".hashCode() = 52*31+50 = 1662. mkdirs creates it on first use.
        File file = new File(ApplicationContextManager.getApplicationContextInstance().getFilesDir(), "" + String.valueOf(userId).hashCode());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    /**
     * 清除ACache
     *
     */
    public void clearUserCache(){
        // Only the references are dropped, and no files are deleted. The next getter call rebuilds
        // each cache under the directory of whichever user is current then.
        answerCache = null;
        tempAnswerCache = null;
        offlineAnswerCache = null;
    }
    private static final class AnswerServiceHolder {
        public static final AnswerService INSTANCE = new AnswerService();
    }

}
