/*
 * Keeps a user's assignment answers on the device and ships them to object storage. Answers are
 * built from server JSON, with their images downloaded into local media folders, and kept in three
 * keyed stores: saved, offline and temp. Each store sits in a folder under a per-user directory
 * and is opened lazily, so the handles keep pointing at the previous user's folder until
 * clearUserCache resets them. Reads try a legacy key before the "v2-" key, while writes use only
 * the "v2-" key. Archiving copies an assignment's answer files and media into a staging folder and
 * hashes that folder. It then packs a tar or zip only when the hash differs from a stored marker,
 * and separate sweeps delete files more than 30 days old.
 */
package com.brarara.service.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.service.cache.ACache;
import com.brarara.service.entity.Answer;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Image;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.ZipAndTarUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Singleton service reached through getInstance; it also relies on the inherited sysConfig and
 * context fields for the file service base URL and the app files directory.
 */
public class AnswerService extends BaseService {

    public static final long KILOBYTE = 1024L;
    public static final long MEGABYTE = 1048576L;

    /**
     * Upper bound for each transferFrom call in copyFileWithLog; a 70 MB file is copied as 30 + 30
     * + 10 MB.
     */
    private static final long COPY_CHUNK_SIZE = 30L * MEGABYTE;

    private static final String ANSWER_DIR_NAME = "answer";
    private static final String OFFLINE_ANSWER_DIR_NAME = "offlineAnswer";
    private static final String TEMP_ANSWER_DIR_NAME = "tempAnswer";

    /**
     * Store handles start as null and are created on first use by their getters; clearUserCache
     * sets them back to null so the next access reopens them under the current user's folder.
     */
    private ACache answerCache;
    private ACache offlineAnswerCache;
    private ACache tempAnswerCache;


    /**
     * The holder class creates INSTANCE only when getInstance first touches it; the public
     * constructor still allows separate instances.
     */
    public static synchronized AnswerService getInstance() {
        return AnswerServiceHolder.INSTANCE;
    }

    public AnswerService() {
    }

    public static final class AnswerServiceHolder {
        public static final AnswerService INSTANCE = new AnswerService();

        private AnswerServiceHolder() {
        }
    }

    /**
     * One client is shared by every image download in both answer-generation methods.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    /**
     * Takes the "assignmentResponse" string from the response and builds an AnswerV2. For each
     * image it reuses a local cached copy when FileService finds one and downloads it otherwise,
     * then rewrites the matching "imagePath" values. It stores the result as the temp answer and
     * emits it. An empty field emits a blank AnswerV2 and saves nothing. The HTTP calls block, so
     * the work runs on whatever scheduler the caller subscribes on.
     */
    public Observable<AnswerV2> generationRestartLocalAnswer(long assignmentID,JsonObject jsonObjectResponse) {
        return Observable.create(observableEmitter -> {
            String assignmentResponse = JsonUtils.jsonElementToString(jsonObjectResponse.get("assignmentResponse"));
            if(StringUtils.isNotEmpty(assignmentResponse)){
                JsonObject jsonResponse = JsonUtils.parseToJsonObject(assignmentResponse);
                AnswerV2 objAnswer = AnswerUtils.buildAnswer(jsonResponse, assignmentID);
                List<Image> images = objAnswer.getImages();
                MediaService mediaService = MediaService.getInstance();
                // nonNullList treats a null image list as empty, so an answer with no images goes
                // straight to saving.
                for (Image image : nonNullList(images)) {
                    String path = image.getPath();

                    //查看远程图片地址是否存储过本地
                    String foundLocalPath = FileService.getInstance().findCacheLocalPath(mediaService.getImageFilesDir(assignmentID).getAbsolutePath()+"/",path);
                    //如果本地没有找到缓存图片，则从远程下载
                    if (StringUtils.isEmpty(foundLocalPath)) {
                        // The stored image path is relative, so it is appended to the file service
                        // base; path "a/b.jpg" becomes base + "/files/a/b.jpg".
                        String url = sysConfig.fileServiceUrl + "/files/" + path;

                        Request request = new Request.Builder().url(url).build();
                        try {
                            Response response = httpClient.newCall(request).execute();
                            // A non-success status leaves the remote path in the data; the answer
                            // is still saved with that path.
                            if (response.isSuccessful()) {
                                InputStream inputStream = response.body().byteStream();
                                // The download is written into the folder for this assignment id,
                                // and the returned path replaces the remote one in the "imagePath"
                                // fields.
                                String newPath = mediaService.copyInputStreamToFile(inputStream, "" + assignmentID);
                                AnswerUtils.replaceImageUrl(objAnswer.getData(), path, newPath, "imagePath");
                            }
                        } catch (IOException e) {
                            // A failed download is logged and the loop moves on, so the saved
                            // answer can mix local and remote image paths.
                            e.printStackTrace();
                        }
                    } else {
                        //如果本地找到缓存文件，则直接修改路径即可
                        AnswerUtils.replaceImageUrl(objAnswer.getData(), path, foundLocalPath, "imagePath");
                    }
                }

                // Primeval data is copied after the path rewrite, so getKayleLocalAnswer later
                // returns JSON with local paths; the cast requires data to be a JsonObject.
                objAnswer.setPrimevalData((JsonObject)objAnswer.getData());

                // Saved under the "v2-" key in the temp store, which getKayleLocalAnswer checks
                // first.
                saveTempAnswer(objAnswer);

                observableEmitter.onNext(objAnswer);
            }else{
                observableEmitter.onNext(new AnswerV2());
            }

        });
    }

    /**
     * 使用服务端返回的json生成本地答案
     */
    public Observable<Boolean> generationLocalAnswer(long assignmentID, JsonObject jsonObjectResponse) {
        // Same build-and-save flow as generationRestartLocalAnswer, but every image is downloaded
        // with no local cache lookup, and only a Boolean is emitted.
        return Observable.create(observableEmitter -> {
            String assignmentResponse = JsonUtils.jsonElementToString(jsonObjectResponse.get("assignmentResponse"));
            if(StringUtils.isNotEmpty(assignmentResponse)){
                JsonObject jsonResponse = JsonUtils.parseToJsonObject(assignmentResponse);
                AnswerV2 objAnswer = AnswerUtils.buildAnswer(jsonResponse, assignmentID);
                List<Image> images = objAnswer.getImages();
                MediaService mediaService = MediaService.getInstance();
                for (Image image : nonNullList(images)) {
                    String path = image.getPath();
                    String url = sysConfig.fileServiceUrl + "/files/" + path;

                    Request request = new Request.Builder().url(url).build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            InputStream inputStream = response.body().byteStream();
                            String newPath = mediaService.copyInputStreamToFile(inputStream, "" + assignmentID);
                            AnswerUtils.replaceImageUrl(objAnswer.getData(), path, newPath, "imagePath");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                objAnswer.setPrimevalData((JsonObject)objAnswer.getData());

                saveTempAnswer(objAnswer);
            }

            // True is emitted whether or not an answer was built, including when
            // "assignmentResponse" is empty.
            observableEmitter.onNext(true);
        });
    }

    /**
     * Packs the assignment with tarAnswer and uploads the archive, using its file name as the
     * object name in the edition's bucket; it emits false when no archive was produced.
     */
    public Observable<Boolean> uploadAnswer(long assignmentID) {
        return Observable.create(observableEmitter -> {
            Object[] result = tarAnswer(assignmentID);
            uploadHttpLog();
            // result[0] is "" when nothing was packed, which happens when the content is
            // unchanged, the staging folder is empty, or an exception occurred.
            String targetZipFile = result[0].toString();
            if (StringUtils.isNotEmpty(targetZipFile)) {
                // The first element returned by uploadFileWithOss is read as the success flag;
                // Boolean.TRUE.equals turns null or any non-Boolean value into false.
                observableEmitter.onNext(Boolean.TRUE.equals(FileService.getInstance().uploadFileWithOss(getOssBucket(), FilenameUtils.getName(targetZipFile), targetZipFile)[0]));
            }else {
                observableEmitter.onNext(false);
            }

        });
    }

    /**
     * Returns {archive path, packed flag, ""}; the third slot is never changed here. It copies the
     * answer JSON files and the image, audio and movie folders into a staging folder, recording a
     * log line for each step. It then writes the log as logs.txt and tars the staging contents.
     */
    public Object[] tarAnswer(long assignmentID) {
        Object[] result = {"", false, ""};
        List<String> logs = new ArrayList<>();
        try {
            // Staging folder is pictures/temp/<assignmentID>; its parent also holds the md5
            // marker.
            File parentDatasetFileDir = new File(FileService.getInstance().getExternalFilesPicturesDir() + File.separator + "temp", assignmentID + "");
            File assignmentImageDir = MediaService.getInstance().getImageFilesDir(assignmentID);
            File assignmentAudioDir = MediaService.getInstance().getAudioFilesDir(assignmentID+"");
            File assignmentMovieDir = MediaService.getInstance().getMovieFilesDir(assignmentID+"");
            String answerKey = answerV2Key(assignmentID);
            // Answer files are matched by name against the decimal String.hashCode of the "v2-"
            // key, so a match depends on the store naming its files that way.
            String assignmentHashName = String.valueOf(answerKey.hashCode());
            logs.add("answerJsonDir exists: " + getAnswerJsonDir().exists());
            if (getAnswerJsonDir().exists()) {
                // The search is recursive over the user's answer directory, so copies of this
                // assignment in the saved, temp and offline stores all match.
                Iterator<File> fileIterator = FileUtils.iterateFiles(getAnswerJsonDir(), null, true);
                while (fileIterator.hasNext()) {
                    File answerFile = fileIterator.next();
                    String fileName = answerFile.getName();
                    if (assignmentHashName.equals(fileName)) {
                        // Prefixing the parent folder name keeps the copies apart; the three store
                        // copies become "answer-<hash>", "tempAnswer-<hash>" and
                        // "offlineAnswer-<hash>" instead of overwriting each other.
                        File dest = new File(parentDatasetFileDir, answerFile.getParentFile().getName() + "-" + answerFile.getName());
                        FileUtils.copyFile(answerFile, dest);
                        logs.add("copy answerJsonFileName: " + answerFile.getAbsolutePath() + " to " + dest.getAbsolutePath() + " success");
                    }
                }
            }
            logs.add("imageDir exists: " + assignmentImageDir.exists());
            if (assignmentImageDir.exists()) {
                // Media folders are copied into the staging root itself, so their files sit beside
                // the JSON copies, and a same-named file from a later folder replaces an earlier
                // one.
                copyDirectory(assignmentImageDir, parentDatasetFileDir, null, true, logs);
                logs.add("copy imageDir: " + assignmentImageDir.getAbsolutePath() + " to " + parentDatasetFileDir.getAbsolutePath() + " success");
            }
            logs.add("audioDir exists: " + assignmentAudioDir.exists());
            if (assignmentAudioDir.exists()) {
                copyDirectory(assignmentAudioDir, parentDatasetFileDir, null, true, logs);
                logs.add("copy audioDir: " + assignmentAudioDir.getAbsolutePath() + " to " + parentDatasetFileDir.getAbsolutePath() + " success");
            }
            logs.add("movieDir exists: " + assignmentMovieDir.exists());
            if (assignmentMovieDir.exists()) {
                copyDirectory(assignmentMovieDir, parentDatasetFileDir, null, true, logs);
                logs.add("copy movieDir: " + assignmentMovieDir.getAbsolutePath() + " to " + parentDatasetFileDir.getAbsolutePath() + " success");
            }
            // The staging folder exists only if at least one copy above created it.
            if (parentDatasetFileDir.exists() && parentDatasetFileDir.isDirectory()) {
                // Kept in the staging folder's parent, so the marker is not part of the hash and
                // survives the deleteDirectory at the end.
                File md5 = new File(parentDatasetFileDir.getParentFile(), "md5" + assignmentID);
                String md5Hash = directoryHash(parentDatasetFileDir);
                // When the files match the last packed set, no archive is made: result[0] stays ""
                // and result[1] is false.
                if (md5.exists() && FileUtils.readFileToString(md5).equals(md5Hash)) {//目录内容未改变
                    result[1] = false;
                } else {
                    // An empty staging folder produces no archive and leaves the marker unchanged.
                    if (parentDatasetFileDir.list().length > 0) {
                        // The marker is written before packing, so if packTar throws, a later call
                        // with the same content matches the marker and packs nothing.
                        FileUtils.writeStringToFile(md5, md5Hash);
                        logs.add("write md5 value: " + md5Hash + " to " + md5.getAbsolutePath() + " success");
                        long userId = UserService.getInstance().getUser().getUserId();
                        // Archive name follows the pattern
                        // android-answer-<assignmentID>-<userId>-<yyyy-MM-dd_HH-mm-ss>.tar in the
                        // pictures folder, outside the staging folder.
                        String parentDatasetFileDirLast = FileService.getInstance().getExternalFilesPicturesDir() + File.separator + "android-answer-" + assignmentID + "-" + userId + "-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".tar";
                        logs.add("tar files count: " + parentDatasetFileDir.listFiles().length + "1 to " + parentDatasetFileDirLast);
                        // logs.txt is written after the hash is taken, so it never affects the
                        // change check, yet it is listed by listFiles below and ends up in the
                        // tar.
                        FileUtils.writeStringToFile(new File(parentDatasetFileDir, "logs.txt"), StringUtils.join(logs, "\n"));
                        // Only top-level entries are handed to packTar; media subfolders copied
                        // into staging are passed as directories.
                        File[] files = parentDatasetFileDir.listFiles();
                        File tarTargetFile = new File(parentDatasetFileDirLast);
                        ZipAndTarUtil.packTar(tarTargetFile, files);
                        result[1] = true;
                        result[0] = tarTargetFile.getAbsolutePath();
                    }
                }
            }
            // Clears staging so the next call starts empty; an exception skips this step, and
            // leftovers would then be counted in the next hash.
            FileUtils.deleteDirectory(parentDatasetFileDir);
        } catch (Exception e) {
            // Any failure is logged, and the array is returned with whatever slots were already
            // set.
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same flow as tarAnswer, producing a .zip without logs. It shares the md5 marker, so a zip
     * right after a tar of unchanged files yields nothing.
     */
    public Object[] zipAnswer(long assignmentID) {
        // Same three-slot result as tarAnswer, with "" and false meaning nothing was packed.
        Object[] result = {"", false, ""};
        try {
            File parentDatasetFileDir = new File(FileService.getInstance().getExternalFilesPicturesDir() + File.separator + "temp", assignmentID + "");
            File assignmentImageDir = MediaService.getInstance().getImageFilesDir(assignmentID);
            File assignmentAudioDir = MediaService.getInstance().getAudioFilesDir(assignmentID+"");
            File assignmentMovieDir = MediaService.getInstance().getMovieFilesDir(assignmentID+"");
            String assignmentHashName = String.valueOf(answerV2Key(assignmentID).hashCode());

            if (getAnswerJsonDir().exists()) {
                Iterator<File> fileIterator = FileUtils.iterateFiles(getAnswerJsonDir(), null, true);
                while (fileIterator.hasNext()) {
                    File answerFile = fileIterator.next();
                    String fileName = answerFile.getName();
                    if (assignmentHashName.equals(fileName)) {
                        FileUtils.copyFile(answerFile, new File(parentDatasetFileDir, answerFile.getParentFile().getName() + "-" + answerFile.getName()));
                    }
                }
            }
            if (assignmentImageDir.exists()) {
                // Commons IO copies the folder contents into the staging root, with no per-file
                // logging.
                FileUtils.copyDirectory(assignmentImageDir, parentDatasetFileDir);
            }
            if (assignmentAudioDir.exists()) {
                FileUtils.copyDirectory(assignmentAudioDir, parentDatasetFileDir);
            }
            if (assignmentMovieDir.exists()) {
                FileUtils.copyDirectory(assignmentMovieDir, parentDatasetFileDir);
            }
            if (parentDatasetFileDir.exists() && parentDatasetFileDir.isDirectory()) {
                File md5 = new File(parentDatasetFileDir.getParentFile(), "md5" + assignmentID);
                String md5Hash = directoryHash(parentDatasetFileDir);
                // Compared against the same md5<assignmentID> marker that tarAnswer writes.
                if (md5.exists() && FileUtils.readFileToString(md5).equals(md5Hash)) {//目录内容未改变
                    result[1] = false;
                } else {
                    if (parentDatasetFileDir.list().length > 0) {
                        FileUtils.writeStringToFile(md5, md5Hash);
                        long userId = UserService.getInstance().getUser().getUserId();
                        File parentDatasetFileDirLast = new File(FileService.getInstance().getExternalFilesPicturesDir() + File.separator + "android-answer-" + assignmentID + "-" + userId + "-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".zip");
                        // ZipUtil packs the staging folder's contents into the .zip file outside
                        // it.
                        ZipUtil.pack(parentDatasetFileDir, parentDatasetFileDirLast);
                        result[1] = true;
                        result[0] = parentDatasetFileDirLast.getAbsolutePath();
                    }
                }
            }
            // Staging is removed after packing; only IOException is caught below, so runtime
            // exceptions skip this and reach the caller.
            FileUtils.deleteDirectory(parentDatasetFileDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads answer.summary from the local answer JSON chosen by getKayleLocalAnswer and returns ""
     * when the answer or field is missing; a non-object "answer" makes getAsJsonObject throw.
     */
    public String getAssignmentSummary(long assignmentID) {
        String summary = "";
        JsonObject answer = getKayleLocalAnswer(assignmentID);
        if(answer != null && answer.has("answer")){
            JsonElement answerElement = answer.get("answer");
            JsonObject answerObject = answerElement.getAsJsonObject();
            if(answerObject.has("summary")){
                summary = answerObject.get("summary").getAsString();
            }
        }
        return summary;
    }

    /**
     * Returns the MD5 digest as lowercase hex, 32 characters for 16 bytes, hashing the string's
     * bytes in the platform default charset; it returns "" if MD5 is unavailable.
     */
    private String md5Hex(final String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte byteData[] = md.digest();
            //convert the byte to hex format method
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff turns a negative byte such as -1 into "ff" rather than a
                // sign-extended value; single digits are padded, so 0x0a gives "0a".
                String hex = Integer.toHexString(0xff & byteData[i]);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * File names and a checksum of each file's content feed the hash, in iteration order, so an
     * edited answer under an unchanged name counts as a change.
     */
    private String directoryHash(File dir) throws IOException {
        // Walks all files recursively; a.jpg with CRC 123 followed by b.mp3 with CRC 456 feeds
        // "a.jpg123b.mp3456" into md5Hex.
        Iterator<File> fileIterator = FileUtils.iterateFiles(dir, null, true);
        StringBuilder finalName = new StringBuilder();
        while (fileIterator.hasNext()) {
            File file = fileIterator.next();
            finalName.append(file.getName()).append(FileUtils.checksumCRC32(file));
        }
        return md5Hex(finalName.toString());
    }

    /**
     * Returns the list itself when non-null, or an immutable empty list, so for-each loops need no
     * null check.
     */
    private <T> List<T> nonNullList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Recursively deletes each file whose last-modified date is more than 30 calendar days before
     * today; folders are left in place.
     */
    public void deleteOverTimeAnswerJsonFile(File dir) {// 如果文件修改时间间隔一个月, 则删
        if (!dir.exists()) {
            return;
        }
        Iterator<File> fileIterator = FileUtils.iterateFiles(dir, null, true);
        while (fileIterator.hasNext()) {
            File answerFile = fileIterator.next();
            long dirModifyTime = answerFile.lastModified();
            try {
                int days = daysBetween(new Date(dirModifyTime), new Date());
                // Exactly 30 days keeps the file and 31 deletes it, counted in whole dates by
                // daysBetween.
                if (days > 30 && !answerFile.isDirectory()) {
                    answerFile.delete();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes each direct subfolder, with all of its contents, when that subfolder's own modified
     * date is more than 30 days old; top-level files are not touched.
     */
    public void deleteOverTimeAssignmentImage(File dir) {// 如果一个assignment id目录文件修改时间间隔一个月, 则删
        if (!dir.exists() && !dir.isDirectory()) {
            return;
        }    
        File[] files = dir.listFiles();
        for (File file : files) {

            if(file.isDirectory()) {
                long dirModifyTime = file.lastModified();
                try {
                    int days = daysBetween(new Date(dirModifyTime), new Date());
                    if (days > 30) {
                        FileUtils.deleteDirectory(file);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Sweeps the three answer store folders of the current user and the shared image root.
     */
    public void cleanOverTimeAnswer() {
        deleteOverTimeAnswerJsonFile(new File(getAnswerJsonDir(), ANSWER_DIR_NAME));
        deleteOverTimeAnswerJsonFile(new File(getAnswerJsonDir(), TEMP_ANSWER_DIR_NAME));
        deleteOverTimeAnswerJsonFile(new File(getAnswerJsonDir(), OFFLINE_ANSWER_DIR_NAME));
        deleteOverTimeAssignmentImage(MediaService.getInstance().getImageFilesDir());
    }

    /**
     * Runs on the io scheduler and deletes every .zip under the pictures folder, then the temp
     * folder. Because temp holds the md5 markers, the next tarAnswer or zipAnswer always packs.
     * Any error is only printed.
     */
    public void cleanAnswerZipFile() {
        try {
            Observable.create(observableEmitter -> {
                File externalFilesDir = FileService.getInstance().getExternalFilesPicturesDir();
                // With no external folder it finishes without emitting anything.
                if (externalFilesDir == null) {
                    return;
                }
                if (!externalFilesDir.exists()) {
                    // A freshly created folder has nothing to delete, and this branch emits
                    // nothing.
                    externalFilesDir.mkdirs();
                } else {
                    // Only the "zip" extension is matched, so .tar archives from tarAnswer are
                    // kept.
                    Iterator<File> fileIterator = FileUtils.iterateFiles(externalFilesDir, new String[]{"zip"}, true);
                    while (fileIterator.hasNext()) {
                        File next = fileIterator.next();
                        next.delete();
                    }
                    File unzipDirDirectory = new File(FileService.getInstance().getExternalFilesPicturesDir(), "temp");
                    if (unzipDirDirectory.exists()) {
                        try {
                            FileUtils.deleteDirectory(unzipDirDirectory);
                        } catch (IOException e) {
                        }
                    }
                    observableEmitter.onNext("init completed");
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> throwable.printStackTrace())
                    .subscribe();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-user folder under the app files directory, named by the hashCode of the decimal user id;
     * user 7 gives "7".hashCode() = 55, so folder "55". It is created if missing.
     */
    public File getAnswerJsonDir() {
        long id = UserService.getInstance().getUserId();
        File fileDir = new File(context.getFilesDir(), "" + ("" + id).hashCode());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * Offline store folder inside the per-user directory.
     */
    private File getOfflineAnswerDir() {
        return new File(getAnswerJsonDir(), OFFLINE_ANSWER_DIR_NAME);
    }

    /**
     * Opened once and then reused until clearUserCache, even if the logged-in user changes.
     */
    private ACache getAnswerCache() {
        if (answerCache == null) {
            answerCache = ACache.get(new File(getAnswerJsonDir(), ANSWER_DIR_NAME));
        }
        return answerCache;
    }
    private ACache getTempAnswerCache() {
        if (tempAnswerCache == null) {
            tempAnswerCache = ACache.get(new File(getAnswerJsonDir(), TEMP_ANSWER_DIR_NAME));
        }
        return tempAnswerCache;
    }


    private ACache getOfflineAnswerCache() {
        if (offlineAnswerCache == null) {
            offlineAnswerCache = ACache.get(getOfflineAnswerDir());
        }
        return offlineAnswerCache;
    }

    /**
     * Call when the user changes so the next store access opens folders under the new user's
     * directory.
     */
    public void clearUserCache() {
        answerCache = null;
        offlineAnswerCache = null;
        tempAnswerCache = null;
    }

    /**
     * 拿本地答案json，依次查找临时答案、离线答案和已保存答案
     */
    public JsonObject getKayleLocalAnswer(long assignmentID) {
        // Lookup order is temp, then offline, then saved; the first answer found wins even if its
        // primeval data is null, in which case null is returned.
        AnswerV2 localAnswer = getTempAnswer(assignmentID);
        if(localAnswer == null){
            localAnswer = getOfflineAnswer(assignmentID);
        }
        if(localAnswer == null){
            localAnswer = getAnswer(assignmentID);
        }

        return localAnswer != null && localAnswer.getPrimevalData() != null
                ? localAnswer.getPrimevalData().getAsJsonObject() : null;
    }

    public AnswerV2 getTempAnswer(long assignmentID) {
        return readAnswerFromCache(getTempAnswerCache(), assignmentID);
    }

    /**
     * Removes both the legacy and the "v2-" key from the saved store; the result is always true.
     */
    public boolean deleteAnswer(long assignmentID) {
        ACache cache = getAnswerCache();
        cache.remove(answerKey(assignmentID));
        cache.remove(answerV2Key(assignmentID));
        return true;
    }

    public boolean deleteOfflineAnswer(long assignmentID) {
        ACache cache = getOfflineAnswerCache();
        cache.remove(answerKey(assignmentID));
        cache.remove(answerV2Key(assignmentID));
        return true;
    }

    /**
     * Removes each id from the offline store one at a time; always returns true.
     */
    public boolean deleteOfflineAnswer(List<Long> assignmentIDS) {
        for(Long id : assignmentIDS){
            deleteOfflineAnswer(id.longValue());
        }
        return true;
    }

    public boolean deleteTempAnswer(long assignmentID) {
        ACache cache = getTempAnswerCache();
        cache.remove(answerKey(assignmentID));
        cache.remove(answerV2Key(assignmentID));
        return true;
    }

    public boolean existAnswer(long assignmentID) {
        return getAnswer(assignmentID) != null;
    }

    public boolean existOfflineAnswer(long assignmentID) {
        return getOfflineAnswer(assignmentID) != null;
    }

    public boolean existTempAnswer(long assignmentID) {
        return readAnswerFromCache(getTempAnswerCache(), assignmentID) != null;
    }

    public AnswerV2 getAnswer(long assignmentID) {
        return readAnswerFromCache(getAnswerCache(), assignmentID);
    }

    /**
     * Uploads httplog.txt from the app files folder as "httplog-<userId>-<millis>.txt", or
     * "httplog--<millis>.txt" when logged out. The work starts only when the returned Observable
     * is subscribed.
     */
    public Observable<Boolean> uploadHttpLog() {
        return Observable.create(observableEmitter -> {
            String httplogFileName = UserService.getInstance().isLogin() ? String.format("httplog-%d", UserService.getInstance().getUserId()) : "httplog-";
            File logFile = new File(context.getFilesDir(), "httplog.txt");
            FileService.getInstance().uploadFileWithOss(getOssBucket(), httplogFileName+"-"+System.currentTimeMillis()+".txt", logFile.getAbsolutePath());
            observableEmitter.onNext(true);
        });
    }

    /**
     * Legacy key is the plain decimal id; the v2 key adds a prefix, so id 42 gives "42" and
     * "v2-42".
     */
    private String answerKey(long assignmentID) {
        return String.valueOf(assignmentID);
    }

    private String answerV2Key(long assignmentID) {
        return "v2-" + String.valueOf(assignmentID);
    }    

    /**
     * Selects the bucket by edition, with one name for the China edition and another for
     * everything else.
     */
    private String getOssBucket() {
        if (SystemService.getInstance().isChinaEdition()) {
            return "wcs-answers";
        }//海外
        return "sg-wcs-answers";
    }

    public boolean updateTempAnswer(AnswerV2 answer){
        return saveTempAnswer(answer);
    }

    /**
     * Writes the offline store and then calls saveAnswer, which also writes the saved and temp
     * stores; only the offline write decides the result.
     */
    public boolean saveOfflineAnswer(AnswerV2 answer) {
        boolean putResult = putOfflineAnswerInCache(answer, answer.getAssignmentId());
        saveAnswer(answer);
        if (putResult) {
            return putResult;
        }
        return false;
    }

    /**
     * Writes the saved store and also refreshes the temp copy; the result reflects only the
     * saved-store write.
     */
    public boolean saveAnswer(AnswerV2 answer) {
        long assignmentId = answer.getAssignmentId();
        boolean putResult = putAnswerInCache(getAnswerCache(), answer, assignmentId);
        updateTempAnswer(answer);
        return putResult;
    }

    /**
     * Saves the temp answer and records the course and assignment pair through TaskService; always
     * returns true.
     */
    public boolean saveTempAnswer(AnswerV2 answer, long courseId) {
        saveTempAnswer(answer);
        TaskService.getInstance().saveTaskInfo(courseId, answer.getAssignmentId());
        return true;
    }

    /**
     * The store's put result is ignored, so the method reports true even if the write failed.
     */
    public boolean saveTempAnswer(AnswerV2 answer) {
        long assignmentId = answer.getAssignmentId();
        putAnswerInCache(getTempAnswerCache(), answer, assignmentId);
        return true;
    }

    public AnswerV2 getOfflineAnswer(long assignmentID) {
        return readAnswerFromCache(getOfflineAnswerCache(), assignmentID);
    }

    /**
     * Tries the legacy key first, and Gson returns null for a null string, so the "v2-" key is
     * read only when no legacy entry exists. A legacy Answer is converted field by field, with the
     * task name set to the id as text. Data and primeval data are copied only when they are a JSON
     * object or array.
     */
    private AnswerV2 readAnswerFromCache(ACache cache, long assignmentId) {
        Gson gson = JsonUtils.getGson();
        Answer oldAnswer = gson.fromJson(cache.getAsString(answerKey(assignmentId)), Answer.class);
        AnswerV2 answerV2 = null;
        if (oldAnswer == null) {
            answerV2 = gson.fromJson(cache.getAsString(answerV2Key(assignmentId)), AnswerV2.class);
        } else {
            answerV2 = new AnswerV2();
            answerV2.setTaskName("" + oldAnswer.getAssignmentId());
            answerV2.setAssignmentId(oldAnswer.getAssignmentId());
            answerV2.setImages(oldAnswer.getImages());
            answerV2.setAudios(oldAnswer.getAudios());
            answerV2.setVideos(oldAnswer.getVideos());

            JsonElement jsonElement = oldAnswer.getData();
            if(jsonElement != null && jsonElement.isJsonObject()){
                answerV2.setData(jsonElement.getAsJsonObject());
            }else if(jsonElement != null && jsonElement.isJsonArray()){
                answerV2.setData(jsonElement.getAsJsonArray());
            }

            JsonElement jsonPrimevalElement = oldAnswer.getPrimevalData();
            if(jsonPrimevalElement != null && jsonPrimevalElement.isJsonObject()){
                answerV2.setPrimevalData(jsonPrimevalElement.getAsJsonObject());
            }else if(jsonPrimevalElement != null && jsonPrimevalElement.isJsonArray()){
                answerV2.setPrimevalData(jsonPrimevalElement.getAsJsonArray());
            }

        }
        return answerV2;
    }

    /**
     * Writes only the "v2-" key and leaves any legacy entry in place.
     */
    private boolean putAnswerInCache(ACache cache, AnswerV2 answer, long assignmentId) {
        return cache.put(answerV2Key(assignmentId), JsonUtils.toJson(answer));
    }

    /**
     * Same write as putAnswerInCache, aimed at the offline store.
     */
    private boolean putOfflineAnswerInCache(AnswerV2 answer, long assignmentId) {
        return getOfflineAnswerCache().put(answerV2Key(assignmentId), JsonUtils.toJson(answer));
    }

    /**
     * Formats and reparses both dates with "yyyy-MM-dd" to drop the time of day in the default
     * time zone, then divides the millisecond gap by 86,400,000. So 23:59 yesterday to 00:01 today
     * counts as 1 day.
     */
    private static int daysBetween(Date smdate, Date bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Validates the arguments like Commons IO copyDirectory, then copies with a log line for each
     * file. When the destination lies under the source, the destination paths of the source's
     * top-level entries are excluded so new copies are not copied again.
     */
    private void copyDirectory(File srcDir, File destDir, FileFilter fileFilter, boolean preserveFileDate, List<String> logs)
            throws IOException {
        Objects.requireNonNull(srcDir, "Source must not be null");
        Objects.requireNonNull(destDir, "Destination must not be null");
        if (!srcDir.exists()) {
            throw new FileNotFoundException("Source '" + srcDir + "' does not exist");
        }
        if (!srcDir.isDirectory()) {
            throw new IOException("Source '" + srcDir + "' exists but is not a directory");
        }
        if (srcDir.getCanonicalPath().equals(destDir.getCanonicalPath())) {
            throw new IOException("Source '" + srcDir + "' and destination '" + destDir + "' are the same");
        }
        List<String> exclusionList = null;
        // A plain prefix test on canonical paths; source /a with destination /a/b excludes
        // /a/b/<name> for each child of /a.
        if (destDir.getCanonicalPath().startsWith(srcDir.getCanonicalPath())) {
            File[] srcFiles = fileFilter == null ? srcDir.listFiles() : srcDir.listFiles(fileFilter);
            if (srcFiles != null && srcFiles.length > 0) {
                exclusionList = new ArrayList<String>(srcFiles.length);
                for (File srcFile : srcFiles) {
                    File copiedFile = new File(destDir, srcFile.getName());
                    exclusionList.add(copiedFile.getCanonicalPath());
                }
            }
        }
        copyDirectoryContents(srcDir, destDir, fileFilter, preserveFileDate, exclusionList, logs);
    }

    /**
     * Recursively copies files and subfolders, creating the destination and checking that it is
     * writable before copying any child.
     */
    private void copyDirectoryContents(File srcDir, File destDir, FileFilter fileFilter, boolean preserveFileDate, List<String> exclusionList, List<String> logs)
            throws IOException {
        final File[] files = fileFilter == null ? srcDir.listFiles() : srcDir.listFiles(fileFilter);
        if (files == null) {  // null if security restricted
            throw new IOException("Failed to list contents of " + srcDir);
        }
        if (destDir.exists()) {
            if (destDir.isDirectory() == false) {
                throw new IOException("Destination '" + destDir + "' exists but is not a directory");
            }
        } else {
            // A false result from mkdirs is accepted if the folder exists anyway, for example when
            // it was created in the meantime.
            if (!destDir.mkdirs() && !destDir.isDirectory()) {
                throw new IOException("Destination '" + destDir + "' directory cannot be created");
            }
        }
        if (destDir.canWrite() == false) {
            throw new IOException("Destination '" + destDir + "' cannot be written to");
        }
        for (File file : files) {
            File copiedFile = new File(destDir, file.getName());
            if (exclusionList == null || !exclusionList.contains(file.getCanonicalPath())) {
                if (file.isDirectory()) {
                    copyDirectoryContents(file, copiedFile, fileFilter, preserveFileDate, exclusionList, logs);
                } else {
                    copyFileWithLog(file, copiedFile, preserveFileDate, logs);
                }
            }
        }
        // Set after the loop because adding children updates a folder's modified time.
        if (preserveFileDate) {
            destDir.setLastModified(srcDir.lastModified());
        }
    }

    /**
     * Copies through file channels in chunks of at most COPY_CHUNK_SIZE, then compares the two
     * file lengths; the log line is added only after that check passes.
     */
    private static void copyFileWithLog(final File srcFile, final File destFile,
                               final boolean preserveFileDate, List<String> logs) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input  = fis.getChannel();
            output = fos.getChannel();
            final long size = input.size();
            long pos = 0;
            long count;
            while (pos < size) {
                final long remain = size - pos;
                count = remain > COPY_CHUNK_SIZE ? COPY_CHUNK_SIZE : remain;
                // transferFrom may move fewer bytes than requested, so pos advances by the actual
                // count and the loop asks for the rest.
                final long bytesCopied = output.transferFrom(input, pos, count);
                pos += bytesCopied;
            }
        } finally {
            // Closing in finally releases all four handles even when a transfer throws; the
            // exception still propagates.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(fis);
        }
        final long srcLen = srcFile.length();
        final long dstLen = destFile.length();
        // A shorter destination signals an incomplete copy and aborts the whole archive step
        // through the caller's catch.
        if (srcLen != dstLen) {
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "'");
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
        logs.add("copy file: " + srcFile.getAbsolutePath() + " to " + destFile.getAbsolutePath() + " success");
    }
    
}
