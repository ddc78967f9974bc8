/*
 * Uploads local files to a file service over HTTP, picking either one signed POST of the whole
 * file or a resumable upload in 1 MiB parts, and also offers blocking OSS object upload and
 * listing plus file and folder helpers. The public uploadFileWithFileService(long, String, String,
 * ...) checks the file, starts a one-second poll that cancels the call held in currentCall once
 * the caller's cancelable says so, and then dispatches by size. The resumable path gets an upload
 * id, writes progress per part to a JSON record file named from the MD5 of the path, length and
 * modification time, and then posts that record to finish. Each successful upload stores a two-way
 * path/id mapping in an ACache folder beside the local file. Requests are signed with HMAC-SHA1
 * over the verb, Content-MD5, content type, a source line and the path, using the user's token as
 * the key.
 */
package com.brarara.service.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brarara.android.persistent.http.HttpLoggingInterceptor;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.util.ManifestMetaDataUtils;
import com.brarara.service.R;
import com.brarara.service.cache.ACache;
import com.brarara.service.http.okhttp.CountingByteArrayRequestBody;
import com.brarara.service.http.okhttp.CountingFileRequestBody;
import com.brarara.service.http.okhttp.ProgressListener;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.util.ReportErrorUtil;
import com.brarara.service.utils.ResourcesUtils;
import com.brarara.service.utils.SpUtils;
import com.brarara.service.utils.media.MediaFile;
import com.loopj.android.http.Base64;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Singleton reached through getInstance. Every upload method and the cancel poller share
 * currentCall, so checkCancel cancels whichever call was assigned to it last.
 */
public class FileService extends BaseService {

    /**
     * Used as a suffix by offlineAssignmentName, which prefixes it with the user id and an
     * underscore.
     */
    public static final String assignmentIdFileName = "assignmentId.json";
    public static final String saveBlurPhotoFileName = "isSaveBlurPhoto.json";

    /**
     * Assigned just before each execute() in the upload methods and reset to null when a top-level
     * upload starts. It is read from an io-scheduler thread by checkCancel.
     */
    private Call currentCall;
    /**
     * Serves both as the subfolder name of the external files dir and as the internal-storage
     * fallback folder for offline data.
     */
    private static final String offlineTaskDirName = "wcsofflineTask";
    /**
     * The constructor replaces this default client with one that has explicit timeouts.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    private static final String hmacAlgorithm = "HmacSHA1";
    private static final String charsetName = "UTF-8";

    private static final String yiidDirName = "yiid";
    /**
     * 1024 * 1024 * 576 = 603,979,776 bytes, which still fits in an int.
     */
    private static final int yiidCacheSize = 1024 * 1024 * 576; // 576 MB
    private static final int yiidCacheCount = 10000;

    /**
     * Field initializers run before the constructor body, so BaseService's context must already be
     * usable here, because getFilesDir() reads it.
     */
    private ACache yiidCache = ACache.get(new File(getFilesDir(), yiidDirName), yiidCacheSize, yiidCacheCount);

    /**
     * Runs once per tick of the interval started in uploadFileWithFileService; the tick count in
     * aLong is ignored. When cancel() reports true, the pending call is cancelled and execute() on
     * the upload thread fails with an IOException that the caller turns into the cancel message.
     * Exceptions are swallowed so they never reach the subscriber and end the polling.
     */
    private void checkCancel(TaskService.SubmitCancelable submitCancelable, Long aLong) throws Exception {
        try {
            if (submitCancelable.cancel()) {
                if (currentCall != null && !currentCall.isCanceled()) {
                    currentCall.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists objects whose keys start with "file" and logs each one's key, ETag and last-modified
     * time. The method waits until the listing finishes.
     */
    private void logListObjects() {
        // 构造请求。
        ListObjectsRequest listObjects = new ListObjectsRequest("<bucketName>");

        // 设置prefix。
        listObjects.setPrefix("file");

        // 异步获取Bucket下某个目录中的文件列表。
        OSSAsyncTask task = createOssClient().asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                    Log.d("AyncListObjects", "object: " + result.getObjectSummaries().get(i).getKey() + " " +
                            result.getObjectSummaries().get(i).getETag() + " " +
                            result.getObjectSummaries().get(i).getLastModified());
                }
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Only client-side exceptions are printed; a service exception produces no output.
                if (clientExcepion != null) {
                    // 请求异常。
                    clientExcepion.printStackTrace();
                }
            }
        });

        // Blocks the calling thread until one of the callbacks above has run.
        task.waitUntilFinished();
    }

    /**
     * Returns "" for null. Because \s covers tab, CR and LF, every whitespace run is removed,
     * including spaces inside JSON string values: "{ \"a\" : 1 }" becomes "{\"a\":1}".
     */
    private String removeWhitespace(String source) {
        if (source != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(source);
            return m.replaceAll("");
        } else {
            return "";
        }
    }

    /**
     * Adds one part entry without an upload id or speed. It returns true when the record
     * afterwards holds exactly partNumber entries: with two parts stored, recording part 3 gives a
     * next number of 4 = 3 + 1.
     */
    private boolean recordPart(String filePath, int partNumber, String contentHash) throws IOException {
        return updateRecord(filePath, null, partNumber, contentHash, -1);
    }

    /**
     * 保存位于 filePath 的断点续传信息
     *
     * @param filePath    文件路径
     * @param uploadId    断点续传 URL 标识码
     * @param partNumber  已上传分片号
     * @param contentHash 已上传分片的哈希值
     * @param speed       上传速度
     * @return 记录中的下一个分片号是否为 partNumber + 1
     * @throws IOException
     */
    private boolean updateRecord(String filePath, String uploadId, int partNumber, String contentHash, long speed) throws IOException {
        // The name depends on the file's length and modification time, so an edited file gets a
        // new, empty record instead of continuing stale parts.
        String fileName = getRecordFileName(filePath);
        File recordFile = new File(getRecordDirectory(), fileName);
        // Creates an empty file so the read below always succeeds; empty content is handled as a
        // brand-new record.
        if (!recordFile.exists()) {
            recordFile.createNewFile();
        }
        FileInputStream fis = new FileInputStream(recordFile);
        String record = IOUtils.toString(fis);
        JsonObject data;
        JsonArray parts;
        // A new record always gets a "parts" array, even when no part is added, so
        // getNextPartNumber can count it later.
        if (StringUtils.isEmpty(record)) {
            data = new JsonObject();
            parts = new JsonArray();
            data.add("parts", parts);
            // partNumber -1 is the saveUploadInfo case: only the upload id or speed is stored.
            if (partNumber != -1) {
                JsonObject part = new JsonObject();
                part.addProperty("number", partNumber);
                part.addProperty("contentHash", contentHash);
                parts.add(part);
            }
        } else {
            data = JsonUtils.parseToJsonObject(record);
            // For an existing record the parts array is touched only when a part is being added; a
            // missing or non-array "parts" is then replaced by a fresh array.
            if (partNumber != -1) {
                if (data.has("parts") && data.get("parts").isJsonArray()) {
                    parts = JsonUtils.jsonElementToArray(data.get("parts"));
                } else {
                    parts = new JsonArray();
                    data.add("parts", parts);
                }
                JsonObject part = new JsonObject();
                part.addProperty("number", partNumber);
                part.addProperty("contentHash", contentHash);
                // Entries are appended without checking for an existing number; getNextPartNumber
                // counts entries and does not read their numbers.
                parts.add(part);
            }
        }

        // An empty uploadId and a speed of -1 leave any stored values untouched, so each caller
        // changes only the fields it supplies.
        if (StringUtils.isNotEmpty(uploadId)) {
            data.addProperty("uploadId", uploadId);
        }
        if (speed != -1) {
            data.addProperty("speed", speed);
        }
        // The whole record is rewritten from the merged object on every update.
        FileOutputStream out = new FileOutputStream(recordFile);
        IOUtils.write(data.toString(), out);
        // Re-reads the file just written, so the check reflects what is actually on disk. With
        // partNumber -1 the comparison is against 0, and getNextPartNumber never returns less than
        // 1.
        return getNextPartNumber(filePath) == partNumber + 1;
    }


    /**
     * Stores the upload id and speed without adding a part. Given the comparison in updateRecord,
     * the result is false whenever no exception occurs; getUploadId ignores it.
     */
    private boolean saveUploadInfo(String filePath, String uploadId, long speed) throws IOException {
        return updateRecord(filePath, uploadId, -1, null, speed);
    }

    /**
     * 授权请求
     *
     * @param verb
     * @param key
     * @param contentType
     * @param url
     * @param contentMd5
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    private byte[] signRequest(String verb, String key, String contentType, String url, String contentMd5) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // url is the request path, not the full URL. Example: a POST to /uploads with an empty
        // type and MD5 signs "POST\n\n\nx-yi-source:2\n/uploads", which matches the X-YI-Source
        // header of 2 added in buildRequestHeaders.
        String toSign = verb + "\n" + contentMd5 + "\n" + contentType + "\nx-yi-source:2\n" + url;
        return hmacSHA1Encrypt(toSign, key);
    }

    //实体对象
    public static final class FileServiceHolder {
        /**
         * The JVM initialises the holder class, and so the instance, on the first call to
         * getInstance.
         */
        public static final FileService instance = new FileService();

        private FileServiceHolder() {
        }
    }

    /**
     * 单例
     *
     * @return
     */
    public static synchronized FileService getInstance() {
        return FileServiceHolder.instance;
    }

    /**
     * 获取网络运营商名称
     *
     * @param context
     * @return
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            // Any failure, such as a null context or a missing service, ends in "Unknown".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     *
     * @param context
     * @return
     */
    @SuppressLint("WrongConstant")
    public static String[] getNetworkStatus(Context context) {
        // Only index 0 is ever written, with "WiFi" or the mobile subtype name; index 1 stays
        // "Unknown". Callers in this class read index 0 only.
        String[] strings = {"Unknown", "Unknown"};
        try {
            PackageManager pm = context.getPackageManager();
            // Without ACCESS_NETWORK_STATE the method returns the defaults before touching
            // ConnectivityManager, which requires that permission.
            if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
                    context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return strings;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return strings;
            }
            // Wi-Fi is checked first, so it wins when Wi-Fi and mobile are both connected. A null
            // NetworkInfo throws inside the try and ends in the defaults.
            NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                strings[0] = "WiFi";
                return strings;
            }
            // A mobile connection reports its subtype name, such as "LTE". If neither network is
            // connected, the defaults are kept.
            NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    strings[0] = mobileNetworkInfo.getSubtypeName();
                }
                return strings;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * 版本
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns "" when the package is not found. A package with no versionName yields null.
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
        return versionName;
    }

    /**
     * 保存文件id和路径对应关系
     *
     * @param yiid
     * @param localPath
     */
    private void saveYiidMapping(String yiid, String localPath) {
        // The cache lives in a "yiid" folder beside the file: for /a/b/c.jpg it is /a/b/yiid. Here
        // the yiid is the key and the path is the value.
        ACache cache = getCacheForPath(localPath);
        cache.put(yiid, localPath);
    }

    /**
     * 保存文件路径和id对应关系
     *
     * @param localPath
     * @param yiid
     */
    private void savePathMapping(String localPath, String yiid) {
        // The reverse of saveYiidMapping, in the same per-folder cache: the path is the key and
        // the yiid the value.
        ACache cache = getCacheForPath(localPath);
        cache.put(localPath, yiid);
    }

    private void deleteRecord(String filePath) throws IOException {
        // The name is recomputed from the file's current length and mtime, so this must run before
        // the file changes; otherwise the old record is not found and stays behind.
        String fileName = getRecordFileName(filePath);
        File recordFile = new File(getRecordDirectory(), fileName);
        if (recordFile.exists()) {
            recordFile.delete();
        }
    }

    private String formatFileTitle(String title) {
        // Titles are rewritten only in the China edition. For "3_1" the last segment is digits, so
        // no = 1 and the title becomes "第3题,第2个文件". Everything before the last underscore is kept,
        // so "2_4_0" gives "第2_4题,第1个文件".
        if (SystemService.getInstance().isChinaEdition()) {
            String[] titleArray = StringUtils.split(title, "_");
            if (titleArray.length > 1 && NumberUtils.isDigits(titleArray[titleArray.length - 1])) {
                int no = NumberUtils.toInt(titleArray[titleArray.length - 1]);
                title = "第" + title.substring(0, title.lastIndexOf("_")) + "题,第" + (no + 1) + "个文件";
            }
        }
        return title;
    }

    /**
     * Part numbers start at 1. With no record, or an empty one, the result is 1; otherwise it is
     * the number of stored part entries + 1.
     */
    private int getNextPartNumber(String filePath) throws IOException {
        JsonObject data = readRecord(filePath);
        if (data == null) {
            return 1;
        }
        JsonArray parts = JsonUtils.jsonElementToArray(data.get("parts"));
        return parts.size() + 1;
    }

    /**
     * Returns the 16-byte MD5 of the file, read in 1 KB chunks, or null when the path is not a
     * regular file or reading fails. Callers Base64-encode it for the Content-MD5 header and the
     * signature.
     */
    private byte[] computeMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return digest.digest();
    }

    private String getMimeType(String filePath) {
        MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(filePath);
        if (mediaFileType == null) {
            // Paths that MediaFile does not recognise are sent as generic binary.
            return "application/octet-stream";
        } else {
            return mediaFileType.getMimeType();
        }
    }

    //取后缀名
    private String getFileExtension(String filePath) {
        String ext = "";
        MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(filePath);
        if (mediaFileType != null) {
            // Uses the MIME subtype as the extension, so "image/jpeg" gives ".jpeg" rather than
            // ".jpg".
            ext = "." + mediaFileType.getMimeType().split("/")[1];
        } else {
            // Unknown paths fall back to sniffing the file header; if that finds nothing, the name
            // is sent with no extension.
            String root = MediaFile.getFileTypeByFileHeader(filePath);
            if (StringUtils.isNotEmpty(root)) {
                ext = "." + root;
            }
        }
        return ext;
    }

    private long getUploadSpeed(String filePath) throws IOException {
        JsonObject data = readRecord(filePath);
        if (data == null) {
            // With no record the default is 1024 / 4 = 256; otherwise the stored "speed" value is
            // returned.
            return 1024 / 4;
        }
        return JsonUtils.jsonElementToLong(data.get("speed"));
    }

    private String readUploadId(String filePath) throws IOException {
        JsonObject data = readRecord(filePath);
        // Returns null when there is no record or it is empty, which makes getUploadId request a
        // new upload id.
        if (data == null) {
            return null;
        }
        return JsonUtils.jsonElementToString(data.get("uploadId"));
    }

    //创建OSS客户端
    private OSS createOssClient() {
        String endPoint;
        // The edition selects one of two regional endpoints. A new client and a new credential
        // provider are built on every call.
        if (SystemService.getInstance().isChinaEdition()) {
            endPoint = "https://oss-cn-hangzhou.aliyuncs.com/";
        } else {
            endPoint = "https://oss-ap-southeast-1.aliyuncs.com/";
        }
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                // The SDK calls signContent for each request it sends. The content is posted
                // synchronously to the app server and the "token" field of the reply is used as
                // the signature. An IOException yields "", so that request goes out with an empty
                // signature.
                OkHttpClient client = new OkHttpClient();
                String url = networkService.getHttpUrl(true, "/2.1/tasks/getOSSUploadToken.json");
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("content", content);
                Request request = new Request.Builder()
                        .url(url)
                        .post(builder.build())
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    return JsonUtils.jsonElementToString(JsonUtils.parseToJsonObject(response.body().string()).get("token"));
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        };
        return new OSSClient(context, endPoint, credentialProvider);
    }

    private File getRecordDirectory() {
        // Created on demand inside internal storage; it holds one record file per file being
        // uploaded.
        File directory = new File(getFilesDir(), "recordDirectory");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    private String getRecordFileName(String filePath) {
        File file = new File(filePath);
        // A missing file has length 0 and mtime 0, giving "path-0-0". Callers key records by the
        // original local path, even when getUploadFile sends a .webp sibling.
        String source = filePath + "-" + file.length() + "-" + file.lastModified();
        String fileName = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes());
            // BigInteger.toString(16) drops leading zeros, so a name can be shorter than 32 hex
            // digits. It is stable because every caller derives it the same way.
            fileName = new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    private Request.Builder buildRequestHeaders(String verb, String url, String contentType, String contentMd5) {
        // The user's token is the HMAC key. The header takes the form "YI <userId>:<Base64
        // signature>".
        String key = UserService.getInstance().getUser().getToken();

        String authorization = null;
        try {
            authorization = "YI " + UserService.getInstance().getUserId() + ":" + Base64.encodeToString(signRequest(verb, key, contentType, url, contentMd5), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        Request.Builder builder = new Request.Builder()
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", getUserAgent(context))
                .addHeader("Content-Type", contentType)
                .addHeader("X-YI-Source", String.valueOf(2));
        // km gets channel 2 and ms gets channel 1. The lite check reads sysConfig.version, not
        // edition, and runs only when the edition is neither of those; otherwise no Channel header
        // is sent.
        if ("km".equals(sysConfig.edition)) {
            builder.addHeader("Channel", String.valueOf(2));
        } else if ("ms".equals(sysConfig.edition)) {
            builder.addHeader("Channel", String.valueOf(1));
        } else if ("lite".equals(sysConfig.version)) {
            builder.addHeader("Channel", String.valueOf(3));
        }

        // Content-MD5 is sent only when non-empty. An empty value still takes a blank line in the
        // signed string, so the header and the signature stay consistent.
        if (StringUtils.isNotEmpty(contentMd5)) {
            builder.addHeader("Content-MD5", contentMd5);
        }
        return builder;
    }

    private JsonObject readRecord(String filePath) throws IOException {
        String fileName = getRecordFileName(filePath);
        File recordFile = new File(getRecordDirectory(), fileName);
        // Returns null both when the record is absent and when it is empty, so callers treat the
        // two cases alike.
        if (!recordFile.exists()) {
            return null;
        }
        FileInputStream fis = new FileInputStream(recordFile);
        String record = IOUtils.toString(fis);
        if (StringUtils.isNotEmpty(record)) {
            return JsonUtils.parseToJsonObject(record);
        } else {
            return null;
        }
    }

    private static String getUserAgent(Context context) {
        if (context == null) {
            return null;
        }
        // Builds seven semicolon-separated fields: version name, device model, OS release, locale,
        // network type, URL-encoded operator name and the channel meta-data value from the
        // manifest. A null context returns null.
        String umengChannel = ManifestMetaDataUtils.getString(context, "UMENG_CHANNEL");
        return String.format(Locale.getDefault(), "%s;%s;%s;%s;%s;%s;%s",
                getVersionName(context), Build.MODEL, Build.VERSION.RELEASE, Locale.getDefault(),
                getNetworkStatus(context)[0], URLEncoder.encode(FileService.getNetworkOperatorName(context)), umengChannel);
    }

    private ACache getCacheForPath(String localPath) {
        // The parent folder path is taken without a trailing separator, so each folder of local
        // files gets its own cache.
        File folder = new File(FilenameUtils.getFullPathNoEndSeparator(localPath));
        return ACache.get(new File(folder, yiidDirName), yiidCacheSize, yiidCacheCount);
    }

    public boolean copyFile(String oldPath, String newPath) {
        // Returns true only after the whole source has been copied. It returns false when the
        // source is missing or any exception occurs, and the exception is not printed.
        try {
            int byteLength = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {  //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteLength = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteLength);
                }
                inStream.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void copyFolder(String oldPath, String newPath) {
        try {
            new File(newPath).mkdirs(); //如果文件夹不存在 则建立新文件夹
            // When oldPath is not a directory, list() returns null and the resulting exception is
            // caught and printed; only the empty target folder is left. An exception also stops
            // copying of any remaining entries.
            String[] file = (new File(oldPath)).list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" +
                            (temp.getName()).toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                // Subfolders are copied recursively, each into a same-named folder under newPath.
                if (temp.isDirectory()) {//如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean delAllFile(String path) {
        // Empties the directory but keeps the directory itself. It returns true only when at least
        // one subdirectory was removed, so a folder holding only files gives false.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Children are deleted first because File.delete() removes only empty directories;
                // delFolder then removes the emptied subfolder.
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);//再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    public void delFile(String fileName) {
        // Errors are printed, and the boolean from delete() is not checked.
        try {
            String filePath = fileName.toString();
            File myDelFile = new File(filePath);
            myDelFile.delete();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /***
     * 移动文件
     * @param oldPath
     * @param newPath
     */
    public void moveFile(String oldPath, String newPath) {
        // The source is deleted only when copyFile reports a complete copy.
        if (copyFile(oldPath, newPath)) {
            delFile(oldPath);
        }

    }

    /***
     * 移动文件夹
     * @param oldPath
     * @param newPath
     */
    public void moveFolder(String oldPath, String newPath) {
        // copyFolder returns nothing, so the source folder is deleted whether or not every entry
        // was copied.
        copyFolder(oldPath, newPath);
        delFolder(oldPath);

    }

    /**
     * 功能描述：删除指定的文件夹及其中的所有内容
     *
     * @param folderPath 文件夹完整绝对路径
     */
    public void delFolder(String folderPath) {
        try {
            // The contents go first, since delete() on the folder succeeds only when it is empty.
            delAllFile(folderPath);
            //删除完里面所有内容
            String filePath = folderPath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();
            //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public String findCacheLocalPath(String localPath, String yiid) {
        // The lookup uses the cache beside localPath, so the caller must pass a path in the same
        // folder that was used when the mapping was saved.
        ACache cache = getCacheForPath(localPath);
        return cache.getAsString(yiid);
    }

    public String findCacheYiid(String localPath) {
        ACache cache = getCacheForPath(localPath);
        return cache.getAsString(localPath);
    }


    public File getCacheDir() {
        return context.getCacheDir();
    }

    public File getExternalCacheDir() {
        return context.getExternalCacheDir();
    }

    public File getExternalFilesAudioDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    public File getExternalFilesMoviesDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    public File getExternalFilesPicturesDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }

    public InputStream getImageFromUrl(URL url) {

        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // On success the caller gets the open body stream and is responsible for closing
                // it.
                return response.body().byteStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a non-2xx reply, which returns the error body's stream, or after an
        // IOException, which leaves response null and returns null.
        return response != null ? response.body().byteStream() : null;
    }

    public InputStream getInputStreamFromUrl(URL url) {

        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // Same flow as getImageFromUrl: the body stream on success, the error body on a
                // non-2xx reply, and null after an IOException.
                return response.body().byteStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response != null ? response.body().byteStream() : null;
    }

    public File getOfflineFilesDataSourceDir() {
        File dataSourceDir = null;
        // With external storage mounted this is <offline dir>/dataSource; otherwise it is the
        // internal wcsofflineTask folder, created if missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= 8) {
                dataSourceDir = new File(getOfflineFilesDir(), "dataSource");
            }
        } else {
            dataSourceDir = new File(context.getFilesDir(), offlineTaskDirName);
        }
        if (!dataSourceDir.exists()) {
            dataSourceDir.mkdirs();
        }
        return dataSourceDir;
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public File getOfflineFilesDir() {
        File offlineFilesDir = null;
        try {
            // Prefers the app's external files subfolder and otherwise uses internal storage. Any
            // exception, including a null external dir, is swallowed and gives null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                offlineFilesDir = context.getExternalFilesDir(offlineTaskDirName);
            } else {
                offlineFilesDir = new File(context.getFilesDir(), offlineTaskDirName);
            }
            if (!offlineFilesDir.exists()) {
                offlineFilesDir.mkdirs();
            }
        } catch (Exception e) {

        }
        return offlineFilesDir;
    }

    public File getOfflineFilesFinalDataSourceDir(String permalink) {
        File finalDataSourceDir;
        // Only mounted storage gets a subfolder per permalink. Without it, every permalink shares
        // the same internal wcsofflineTask folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            finalDataSourceDir = new File(getOfflineFilesDataSourceDir(), permalink);
        } else {
            finalDataSourceDir = new File(context.getFilesDir(), offlineTaskDirName);
        }
        if (!finalDataSourceDir.exists()) {
            finalDataSourceDir.mkdirs();
        }
        return finalDataSourceDir;
    }

    public File getOfflineStoreSourceDir() {
        File storeResourceDir = null;
        // Mirrors getOfflineFilesDataSourceDir but uses the "offlineStore" subfolder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= 8) {
                storeResourceDir = new File(getOfflineFilesDir(), "offlineStore");
            }
        } else {
            storeResourceDir = new File(context.getFilesDir(), offlineTaskDirName);
        }
        if (!storeResourceDir.exists()) {
            storeResourceDir.mkdirs();
        }
        return storeResourceDir;
    }

    public File getUploadFile(String localPath) {
        File file = new File(localPath);
        // A non-empty sibling .webp with the same base name takes precedence: for /p/a.jpg with a
        // non-empty /p/a.webp, the .webp file is returned.
        File webpFile = new File(new File(localPath).getParent(), FilenameUtils.getBaseName(localPath) + ".webp");
        boolean isLocalFileExist = webpFile.exists() || file.exists();
        if ((webpFile.exists() && webpFile.length() > 0)) {
            file = webpFile;
        }

        // When neither file exists, a leftover /p/a.thumbnail.jpg is deleted and the missing
        // original is returned, so callers see exists() == false. An empty .webp still counts as
        // existing, so the thumbnail is kept.
        if (!isLocalFileExist) {
            String thumbnailPath = FilenameUtils.removeExtension(localPath) + ".thumbnail.jpg";
            File thumbFile = new File(thumbnailPath);
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
        }
        return file;
    }

    public Object[] getUploadId(String filePath) {

        // The result has three slots: a Boolean success flag, the upload id or an error text, and
        // an unused third slot. It stays {false, "uploadId is null", null} on a read error, an
        // HTTP failure or an IOException.
        Object[] response = new Object[]{false, "uploadId is null", null};
        String uploadId;
        try {
            uploadId = readUploadId(filePath);
        } catch (IOException e1) {
            return response;
        }
        // An id already in the record is reused, so a resumed upload continues the same
        // server-side upload.
        if (StringUtils.isNotEmpty(uploadId)) {
            response[0] = true;
            response[1] = uploadId;
            return response;
        }

        Request.Builder builder = null;
        String url = null;

        url = sysConfig.fileServiceUrl + "/uploads";
        // Only the path is signed, with empty content type and MD5, matching the empty POST body
        // below.
        builder = buildRequestHeaders("POST", "/uploads", "", "");
        Request request = builder.url(url)
                .post(RequestBody.create((MediaType) null, new byte[0]))
                .build();
        try {
            Response resp = httpClient.newCall(request).execute();
            if (resp.isSuccessful()) {
                JsonElement json = new JsonParser().parse(resp.body().string());
                // The new upload id arrives in the "yiid" field. A success reply without it still
                // sets true, which is why the caller also checks for an empty id.
                uploadId = JsonUtil.jsonElementToString(json.getAsJsonObject().get("yiid"));
                response[0] = true;
                response[1] = uploadId;
                // Starts the record with this id and a speed of 1024; no part is stored yet.
                saveUploadInfo(filePath, uploadId, 1024);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the raw 20-byte HMAC-SHA1 of encryptText keyed by encryptKey, with both strings
     * encoded as UTF-8; buildRequestHeaders Base64-encodes it.
     */
    public byte[] hmacSHA1Encrypt(String encryptText, String encryptKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        byte[] data = encryptKey.getBytes(charsetName);
        //根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, hmacAlgorithm);
        //生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(hmacAlgorithm);
        //用给定密钥初始化 Mac 对象
        mac.init(secretKey);
        byte[] text = encryptText.getBytes(charsetName);
        //完成 Mac 操作
        return mac.doFinal(text);
    }

    public boolean isOfflineExist() {
        File offlineFilesDir = null;
        File offlineAssignmentIdFile = null;
        try {
            // Below API 8 the parent is null, and the File then resolves the name without a
            // directory.
            offlineFilesDir = Build.VERSION.SDK_INT >= 8 ? FileService.getInstance().getOfflineFilesDir() : null;

            String offlineAssignmentName = FileService.getInstance().offlineAssignmentName();
            offlineAssignmentIdFile = new File(offlineFilesDir, offlineAssignmentName);
            // A missing file makes this throw an IOException, which leads to false. Malformed JSON
            // or a non-array value also leads to false.
            String json = FileUtils.readFileToString(offlineAssignmentIdFile);
            JsonArray assignmentIdArray = new JsonParser().parse(json).getAsJsonArray();

            // An empty id array counts as no offline data, and the file is deleted so the next
            // check finds nothing.
            if (offlineAssignmentIdFile.exists()) {
                if (assignmentIdArray.size() == 0) {
                    offlineAssignmentIdFile.delete();
                } else {
                    return true;
                }
            }
        } catch (IOException | JsonSyntaxException | IllegalStateException e) {
        }
        return false;
    }

    /***
     * 移动文件到指定目录
     *
     * @param oldfile
     * @param newDir , 如：/data/items/
     */
    public void moveFolderFile(String oldfile, String newDir) {
        try {
            // Moves by renaming into newDir under the same file name. The boolean from renameTo is
            // not checked, so the file stays where it is if the rename fails.
            File oldFile = new File(oldfile);
            File newfilePath = new File(newDir);

            File newFile = new File(newfilePath.getAbsoluteFile() + File.separator + oldFile.getName());
            oldFile.renameTo(newFile);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public String offlineAssignmentName() {
        // User 42, for example, gives "42_assignmentId.json".
        return UserService.getInstance().getUserId() + "_" + FileService.assignmentIdFileName;
    }


    public String readJson(String fileName) {
        // Returns "" for a missing file or a read error. Lines are joined without separators,
        // which leaves JSON structure intact.
        String jsonText = "";
        File file = new File(fileName);
        BufferedReader br = null;

        try {
            if (file.exists()) {
                InputStreamReader inputStream = new InputStreamReader(new FileInputStream(file), "UTF-8");
                br = new BufferedReader(inputStream);
                String temp = "";
                while ((temp = br.readLine()) != null) {
                    jsonText = jsonText + temp;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonText;
    }

    public Object[] resumableUploadPart(String filePath, final byte[] part, String uploadId, final int partNumber, final long fileLength, final long baseLength, final ProgressListener progressListener, TaskService.SubmitCancelable submitCancelable) throws IOException {

        // Slot 0 is the success flag and slot 1 the part's contentHash or an error text; slot 2
        // stays null.
        Object[] ret = new Object[3];

        String path = "/uploads/" + uploadId + "/parts/" + partNumber;
        String url = sysConfig.fileServiceUrl + path;

        // Progress is reported against the whole file, not this part. For part 3 of 1 MiB parts
        // with 300 KB written, the listener sees 2,097,152 + 307,200 = 2,404,352 of fileLength.
        CountingByteArrayRequestBody body = new CountingByteArrayRequestBody(part, "application/octet-stream", new ProgressListener() {
            @Override
            public void transferred(long total, long written) {
                if (progressListener != null) {
                    progressListener.transferred(fileLength, baseLength + written);
                }
            }
        });
        // The part's Base64 MD5 is both sent and signed, so the server can check the part's
        // content.
        Request.Builder builder = buildRequestHeaders("PUT", path, "application/octet-stream", BinaryUtil.calculateBase64Md5(part));
        Request request = builder.url(url)
                .put(body)
                .build();

        // Stored before execute() so checkCancel can cancel the transfer while it runs.
        currentCall = httpClient.newCall(request);
        Response response = currentCall.execute();

        if (response.isSuccessful()) {
            String json = response.body().string();
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(json);
            String contentHash = JsonUtil.jsonElementToString(el.getAsJsonObject().get("contentHash"));

            ret[0] = true;
            ret[1] = contentHash;

        } else {

            // The error text comes from the body's "error" field. A body that is not JSON falls
            // back to the HTTP reason phrase.
            try {
                String json = response.body().string();
                JsonParser parser = new JsonParser();
                JsonElement el = parser.parse(json);
                String error = JsonUtils.jsonElementToString(el.getAsJsonObject().get("error"));
                ret[1] = error;
            } catch (JsonSyntaxException e) {
                ret[1] = response.message();
            }
            ret[0] = false;

        }
        return ret;
    }

    public Object[] resumableUploadWithFileService(String localPath, long attachYiid, String title, String cacheKey, ProgressListener progressListener, TaskService.SubmitCancelable submitCancelable) throws Exception {

        // On failure ret is returned unchanged, so the caller gets getUploadId's error text.
        Object[] ret = getUploadId(localPath);
        boolean success = (Boolean) ret[0];
        String uploadId = (String) ret[1];
        if (success && !StringUtils.isEmpty(uploadId)) {

            int partNumber = getNextPartNumber(localPath);
            File file = getUploadFile(localPath);

            long fileLength = file.length();
            // The part count is the file length divided by 1 MiB, rounded up. A file of 2,621,440
            // bytes (2.5 MiB) gives 2 + 1 = 3 parts.
            int partsLength = (int) (fileLength / (1024 * 1024));
            partsLength += fileLength % (1024 * 1024) == 0 ? 0 : 1;

            // 已记录的分片跳过，全部上传过时跳到文件末尾
            long baseLength;
            // Parts already in the record are skipped. With two parts stored, partNumber is 3 and
            // the stream is skipped to 2,097,152. When every part is recorded, baseLength is
            // fileLength and the loop below does not run.
            if (partNumber <= partsLength) {
                baseLength = (partNumber - 1) * 1024L * 1024L;
            } else {
                baseLength = fileLength;
            }
            InputStream input = new FileInputStream(file);
            long skipped = 0;
            // skip() may return fewer bytes than asked, so it is called repeatedly until the whole
            // offset has been skipped.
            while (skipped < baseLength) {
                long skip = input.skip(baseLength - skipped);
                if (skip == -1) {
                    throw new IOException("Skip failed! [fileLength]: " + fileLength + " [needSkip]: " + baseLength);
                }
                skipped += skip;
            }
            while (partNumber <= partsLength) {
                // Each part is 1 MiB except the last: in the 2.5 MiB example, part 3 is
                // min(1,048,576, 524,288) = 524,288 bytes.
                int partSize = (int) Math.min(1024 * 1024, fileLength - baseLength);
                byte[] part = com.alibaba.sdk.android.oss.common.utils.IOUtils.readStreamAsBytesArray(input, partSize);
                ret = resumableUploadPart(localPath, part, uploadId, partNumber, fileLength, baseLength, progressListener, submitCancelable);
                // A failed part returns at once. Earlier parts stay in the record, so the next
                // attempt resumes from this part.
                if (!(Boolean) ret[0]) {
                    return ret;
                }
                // The record must show exactly this many parts after the write; otherwise the
                // local-data error is returned before the next part is sent.
                if (!recordPart(localPath, partNumber, (String) ret[1])) {
                    ret[0] = false;
                    ret[1] = ResourcesUtils.getResourceString(R.string.msg_save_local_data_failure);
                    return ret;
                }
                partNumber++;
                baseLength += partSize;
            }
            // Completion runs only when the part count matches exactly. In any other case ret
            // still holds the result of the last step.
            if (partNumber == partsLength + 1) {
                if (progressListener != null) {
                    progressListener.transferred(fileLength, fileLength);
                }
                ret = uploadComplete(localPath, uploadId, attachYiid, title, cacheKey, submitCancelable);
            }
        }
        return ret;
    }

    public Object[] uploadComplete(String filePath, String uploadId, long attachYiid, String title, String cacheKey, TaskService.SubmitCancelable submitCancelable) throws IOException {
        // The result starts as a failure with "uploadId is null" and is replaced once a response
        // arrives.
        Object[] ret = new Object[3];

        ret[0] = false;
        ret[1] = "uploadId is null";
        ret[2] = null;

        JsonObject data = null;
        try {
            data = readRecord(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        }

        String yiid;
        String url;
        Request.Builder builder;
        // The JSON body is the whole record (uploadId, parts with their hashes, speed) plus the
        // MIME type of the original path.
        data.addProperty("mimeType", getMimeType(filePath));
        // The same path string, query included, is signed and sent. The title goes into the query
        // without URL-encoding.
        String path = "/uploads/" + uploadId + "/files?name=" + title + getFileExtension(filePath) + "&attachYiid=" + attachYiid;
        url = sysConfig.fileServiceUrl + path;
        builder = buildRequestHeaders("POST", path, "application/json", "");
        Request request = builder.url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), data.toString().getBytes()))
                .build();


        // Stored so the cancel poller can also stop this completion request.
        currentCall = httpClient.newCall(request);
        Response response = currentCall.execute();
        if (response.isSuccessful()) {
            String json = response.body().string();
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(removeWhitespace(json));
            yiid = JsonUtil.jsonElementToString(el.getAsJsonObject().get("yiid"));
            // A success reply without a yiid is turned into a JsonSyntaxException, which the
            // top-level upload method reports as a JSON error.
            if (StringUtils.isNotEmpty(yiid)) {
                // The mappings are keyed by cacheKey, which the top-level method sets to the
                // original local path.
                savePathMapping(cacheKey, yiid);
                saveYiidMapping(yiid, cacheKey);
                ret[0] = true;
                ret[1] = yiid;
                // The record is deleted only after success, so a retry of the same unchanged file
                // would reuse the stored upload id and parts.
                deleteRecord(filePath);
            } else {
                throw new JsonSyntaxException("");
            }
        } else {
            String json = response.body().string();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            String error = JsonUtils.jsonElementToString(jsonObject.get("error"));
            ret[1] = error;
            int errorCode = JsonUtil.jsonElementToInteger(jsonObject.get("errorCode"));
            // For this one server error code the record is also dropped, so the next attempt
            // starts again with a new upload id; any other error keeps it for a retry.
            if (errorCode == 20205) {
                deleteRecord(filePath);
            }
            ret[0] = false;

        }
        return ret;
    }

    //上传文件通过管理服务
    public Object[] uploadFileWithFileService(long attachYiid, String title, String filePath, ProgressListener progressListener, TaskService.SubmitCancelable submitCancelable) {

        // The result follows the same three-slot layout. Slot 2 carries TaskService.STATE_ONE only
        // when the failure is treated as a cancellation.
        Object[] ret = new Object[3];
        // A value starting with "YIID" or "yiid" is already a file id, so it is returned as a
        // success without any upload.
        if (StringUtils.isNotEmpty(filePath) && (filePath.startsWith("YIID") || filePath.startsWith("yiid"))) {
            ret[0] = true;
            ret[1] = filePath;
            return ret;
        }
        File file = getUploadFile(filePath);

        // {answer_no} in the message is replaced by the title, which formatFileTitle reformats in
        // the China edition.
        if (!file.exists()) {
            ret[0] = false;
            ret[1] = ResourcesUtils.getResourceString(R.string.msg_miss_file).replace("{answer_no}", formatFileTitle(title));
            return ret;
        } else if (file.length() == 0) {
            ret[0] = false;
            ret[1] = ResourcesUtils.getResourceString(R.string.msg_miss_file) + ",code:001";
            ret[1] = ((String) ret[1]).replace("{answer_no}", formatFileTitle(title));

            try {
                String thumbnailPath = FilenameUtils.removeExtension(file.getAbsolutePath()) + ".thumbnail.jpg";
                File thumbnail = new File(thumbnailPath);
                thumbnail.delete();
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
        // Cleared so the poller cannot cancel a call left over from an earlier upload.
        currentCall = null;
        Disposable isCanceled = null;
        try {
            // Polls the cancelable at once and then every second on the io scheduler, until it is
            // disposed in the finally block.
            isCanceled = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .doOnError(throwable -> {
                    }).subscribe((aLong) -> checkCancel(submitCancelable, aLong));

            // The threshold is in KB and defaults to 2 * 1024 = 2048. A 3,000,000-byte file gives
            // 3,000,000 / 1024 = 2929 > 2048 and takes the resumable path; exactly 2 MiB gives
            // 2048, which is not greater, so it is sent in one POST.
            int largeUploadLimitSize = SpUtils.decodeInt("uploadLimitSize", 2 * 1024);
            if (file.length() / 1024 > largeUploadLimitSize) {
                // filePath is also passed as cacheKey, so the path/id mappings use the path the
                // caller gave.
                ret = resumableUploadWithFileService(filePath, attachYiid, title, filePath, progressListener, submitCancelable);
            } else {
                ret = uploadFileWithFileService(attachYiid, title, file, filePath, progressListener, submitCancelable);
            }
        } catch (UnknownHostException ue) {
            ret[0] = false;
            ret[1] = "UH " + ResourcesUtils.getResourceString(R.string.msg_network_exception);
            ReportErrorUtil.reportError(context, ue);
        } catch (SocketException ep) {
            ret[0] = false;
            ret[1] = ResourcesUtils.getResourceString(R.string.msg_cancel_submit_assignment);
            ret[2] = TaskService.STATE_ONE;
            ReportErrorUtil.reportError(context, ep);
        } catch (IOException ie) {
            ret[0] = false;
            ret[1] = "IO " + ResourcesUtils.getResourceString(R.string.msg_network_exception);
            // A call cancelled by checkCancel fails with OkHttp's "Canceled" message, which is
            // mapped to the cancel message and STATE_ONE.
            if ("Canceled".equalsIgnoreCase(ie.getMessage())) {
                ret[1] = ResourcesUtils.getResourceString(R.string.msg_cancel_submit_assignment);
                ret[2] = TaskService.STATE_ONE;
            }
            ReportErrorUtil.reportError(context, ie);
        } catch (JsonSyntaxException je) {
            ret[0] = false;
            ret[1] = ResourcesUtils.getResourceString(R.string.msg_json_syntax_exception);
            ReportErrorUtil.reportError(context, je);
        } catch (OutOfMemoryError e) {
            ret[0] = false;
            ret[1] = ResourcesUtils.getResourceString(R.string.msg_out_of_memory);
            ReportErrorUtil.reportError(context, e);
        } catch (Exception e) {
            ret[0] = false;
            ret[1] = ResourcesUtils.getResourceString(R.string.msg_network_exception);
            ReportErrorUtil.reportError(context, e);
        } finally {
            // Disposing stops the poller, so it cannot cancel a later upload's call.
            if (isCanceled != null && !isCanceled.isDisposed()) {
                isCanceled.dispose();
            }
        }

        return ret;
    }

    //上传oss
    public Object[] uploadFileWithOss(String bucketName, String fileName, String localPath) {
        // Slot 0 is the success flag and slot 1 a message. Both are written on the SDK's callback
        // thread and read here after waitUntilFinished returns.
        Object[] result = new Object[2];
        // 文件上传
        PutObjectRequest put = new PutObjectRequest(bucketName, fileName, localPath);

        // 异步上传，可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        //异步任务
        OSSAsyncTask task = createOssClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {
                result[0] = true;
                result[1] = "上传成功";
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                result[0] = false;
                // 请求异常。

                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                }

                // The service's raw message is preferred; otherwise the client exception's message
                // is used.
                if (serviceException != null) {
                    // 记录服务端返回的错误信息。
                    result[1] = serviceException.getRawMessage();
                } else {
                    result[1] = clientExcepion.getMessage();
                }
            }
        });

        // 等待直到任务完成。
        task.waitUntilFinished();

        return result;
    }

    private FileService() {
        new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT, context);
        // Every request from this instance uses a 1-minute connect timeout and 2-minute read and
        // write timeouts.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();
    }

    //上传文件通过管理服务
    public Object[] uploadFileWithFileService(long attachYiid, String title, File file, String filePath, ProgressListener progressListener, TaskService.SubmitCancelable submitCancelable) throws IOException {
        // Sends the whole file in one POST. The counting body passes progress straight to the
        // listener.
        Object[] ret = new Object[3];
        Request.Builder builder = null;
        String url = null;

        String path;
        JsonElement el;
        String yiid;

        // The extension comes from the file actually sent, so a .webp substitute is named ".webp".
        // In the resumable flow it comes from the original path instead.
        path = "/files?attachYiid=" + attachYiid + "&name=" + title + getFileExtension(file.getAbsolutePath());
        url = sysConfig.fileServiceUrl + path;

        String contentType = getMimeType(file.getAbsolutePath());
        CountingFileRequestBody fileBody = new CountingFileRequestBody(file, contentType, progressListener);
        // The MD5 is computed over the file being sent, which may be the .webp sibling, and it is
        // both sent and signed.
        builder = buildRequestHeaders("POST", path, contentType, Base64.encodeToString(computeMd5(file), Base64.NO_WRAP));
        Request request = builder.url(url)
                .post(fileBody)
                .build();

        currentCall = httpClient.newCall(request);
        Response response = currentCall.execute();

        if (response.isSuccessful()) {
            String json = response.body().string();
            JsonParser parser = new JsonParser();
            el = parser.parse(json);
            yiid = JsonUtil.jsonElementToString(el.getAsJsonObject().get("yiid"));

            // The mappings use filePath, the caller's original path, even when a .webp sibling was
            // uploaded.
            savePathMapping(filePath, yiid);
            saveYiidMapping(yiid, filePath);

            ret[0] = true;
            ret[1] = yiid;

        } else {
            // Same error handling as resumableUploadPart: the body's "error" field, or the HTTP
            // reason phrase when the body is not JSON.
            try {
                String json = response.body().string();
                JsonParser parser = new JsonParser();
                el = parser.parse(json);
                String error = JsonUtils.jsonElementToString(el.getAsJsonObject().get("error"));
                ret[1] = error;
            } catch (JsonSyntaxException e) {
                ret[1] = response.message();
            }
            ret[0] = false;
        }
        return ret;
    }

}
