/*
 * A background worker thread takes requests from a shared blocking queue and, for each image path,
 * writes a WebP copy beside it. On the way it applies the EXIF rotation to the pixels, moves EXIF
 * data across and deletes the source once the copy is non-empty. A path ending in .json is instead
 * read as a list of video snapshot jobs, and each saved frame is handed to MediaService. Failed
 * requests go back on the queue up to three times, counted in a map that only this thread uses.
 * Each request that leaves the loop is finished, so its queue no longer counts it as active.
 */
package com.brarara.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Process;

import com.oblario.webp.WebPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Several instances may share one queue, but each keeps its own retry map, so a requeued request
 * taken by a different dispatcher starts from no count there.
 */
public class CFileDispatcher extends Thread {

    private final BlockingQueue<CRequest> requestQueue;

    /**
     * Volatile so a quit() from another thread is seen; it is only read after a failed or
     * interrupted pass.
     */
    private volatile boolean quitting = false;

    /**
     * Failed attempts per request object; an entry is removed on success or when retries run out,
     * and only run() on this thread touches the map.
     */
    private Map<CRequest, Integer> retryCounts;

    public CFileDispatcher(BlockingQueue<CRequest> pendingRequests) {
        requestQueue = pendingRequests;
        retryCounts = new HashMap<>();
    }

    /**
     * The flag alone is not enough: a thread blocked in take() only wakes through the interrupt,
     * which makes take() throw into the generic catch, where the null request is skipped and the
     * flag is then seen.
     */
    public void quit() {
        quitting = true;
        this.interrupt();
    }

    @Override
    public void run() {
        // Background priority keeps this compression work from competing with foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            CRequest request = null;
            try {
                request = requestQueue.take();

                // Cancellation is only honoured here, at dequeue time; a request already past this
                // check runs to completion.
                if (request.isCanceled()) {
                    request.finish();
                    continue;
                }

                // The first time a request is seen its count starts at 0; a requeued request keeps
                // its count, so the limit in the catch blocks holds.
                if (!retryCounts.containsKey(request)) {
                    retryCounts.put(request, 0);
                }

                String baseName = FilenameUtils.getBaseName(request.getInputFile());
                File inputFile = new File(request.getInputFile());
                // The extension test is case-sensitive, so only a lowercase .json takes the
                // snapshot path; the request is finished even if some snapshots failed, because
                // processJsonFile catches its own errors.
                if ("json".equals(FilenameUtils.getExtension(request.getInputFile()))) {
                    processJsonFile(inputFile);
                    request.finish();
                    continue;
                }
                // The WebP goes next to the input under the same base name, e.g. dir/IMG_1.jpg
                // becomes dir/IMG_1.webp; if it already exists the request ends without touching
                // either file.
                File outputFile = new File(inputFile.getParent(), baseName + ".webp");
                if (outputFile.exists()) {
                    request.finish();
                    continue;
                }

                // 加载输入文件
                Bitmap bitmap = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
                // A missing orientation tag yields ORIENTATION_UNDEFINED, which leaves the pixels
                // as decoded.
                ExifInterface exif = new ExifInterface(request.getInputFile());
                int exifOrientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                boolean processedRotate = false;
                Matrix matrix = new Matrix();
                // Only the three plain rotations are applied; any other orientation value leaves
                // processedRotate false and the bitmap unchanged.
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    processedRotate = true;
                    matrix.postRotate(90);
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    processedRotate = true;
                    matrix.postRotate(180);
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    processedRotate = true;
                    matrix.postRotate(270);
                }
                // The rotated copy replaces the reference, e.g. a 4000x3000 image tagged ROTATE_90
                // becomes 3000x4000; the final true turns on filtering.
                if (processedRotate)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // 开始压缩
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Quality 75 on the 0 to 100 scale; the whole encoded image is held in memory and
                // written in one call.
                bitmap.compress(Bitmap.CompressFormat.WEBP, 75, os);

                // 写入
                FileUtils.writeByteArrayToFile(outputFile, os.toByteArray());

                // 清理图片
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                // The input's orientation tag is set to normal and saved before the EXIF transfer
                // below, because the pixels written to the WebP are already upright.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL + "");
                exif.saveAttributes();
                // The WebP keeps the source's modification time.
                outputFile.setLastModified(inputFile.lastModified());
                WebPUtils.setWebPExifFromJPG(outputFile.getAbsolutePath(), inputFile.getAbsolutePath());

                // 建议JVM进行垃圾回收，帮助释放资源
                System.gc();

                // Finishing unregisters the request from its queue, so the same input path can be
                // added again.
                request.finish();
                if (retryCounts.containsKey(request)) {
                    retryCounts.remove(request);
                }

                // The source is removed only once a non-empty WebP exists.
                if (outputFile.exists() && outputFile.length() > 0) {
                    inputFile.delete();
                }
                // This continue skips the quit check at the bottom, so after a success the thread
                // only leaves through the interrupt that quit() sends.
                continue;

            } catch (OutOfMemoryError err) {
                // 发生OOM的异常，我们重新运行，最多重新运行3次
                err.printStackTrace();
                // A first failure reads 0, requeues and stores 1; failures reading 1 and 2 do the
                // same, and the failure reading 3 finishes the request, so it runs at most four
                // times. A requeued request goes to the tail, behind any waiting work.
                Integer count = retryCounts.get(request);
                // request is null only when take() itself threw, e.g. after the interrupt from
                // quit(); the null test comes first, so the null count is never unboxed.
                if (request != null && count < 3) {
                    requestQueue.add(request);
                    retryCounts.put(request, ++count);
                } else {
                    if (retryCounts.containsKey(request)) {
                        retryCounts.remove(request);
                    }

                    if (request != null) {
                        request.finish();
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
                // Same retry rule as the OutOfMemoryError branch, for any other exception thrown
                // while decoding, rotating, encoding or writing.
                Integer count = retryCounts.get(request);
                if (request != null && count < 3) {
                    requestQueue.add(request);
                    retryCounts.put(request, ++count);
                } else {
                    if (retryCounts.containsKey(request)) {
                        retryCounts.remove(request);
                    }

                    if (request != null) {
                        request.finish();
                    }
                }
            }

            // 建议JVM进行垃圾回收，帮助释放资源
            System.gc();
            // Reached only after a failure or an interrupt, since the success and skip paths
            // continue before it.
            if (quitting) {
                return;
            }
        }
    }

    /**
     * 根据图片本地路径获取宽高信息
     *
     * @param path 本地图片路径
     */
    private int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read and no pixels are allocated; outWidth
        // and outHeight are -1 when the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 处理json文件
     *
     * @param inputFile 描述视频截图任务的json文件
     */
    private void processJsonFile(File inputFile) {
        try {
            // The whole file is read as one string; an empty file is left in place and nothing
            // else happens.
            String fileData = FileUtils.readFileToString(inputFile);
            if (StringUtils.isNotEmpty(fileData)) {
                // Expected shape: videoUrl, savePath and a data array whose entries each carry a
                // snapshotTimestamp.
                JsonObject jsonObject = new JsonParser().parse(fileData).getAsJsonObject();
                String videoUrl = JsonUtils.jsonElementToString(jsonObject.get("videoUrl"));
                String savePath = JsonUtils.jsonElementToString(jsonObject.get("savePath"));
                JsonArray requests = JsonUtils.jsonElementToArray(jsonObject.get("data"));
                JsonArray resultRequests = AnswerUtils.cloneThroughJson(requests);
                // 检查视频文件是否存在
                File videoFile = new File(videoUrl);
                // Without the video no snapshot can be taken, so the job file is deleted instead
                // of being kept for later.
                if (!videoFile.exists()) {
                    // 如果此时视频文件不存在，直接删除json文件
                    if (inputFile.exists()) {
                        inputFile.delete();
                    }
                    return;
                }

                for (JsonElement request : resultRequests) {
                    // 获取截图时间点
                    JsonObject requestObj = JsonUtils.jsonElementToJsonObject(request);
                    long snapshotTime = JsonUtils.jsonElementToInteger(requestObj.get("snapshotTimestamp"));

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoUrl);
                    // getFrameAtTime takes microseconds, so a snapshotTimestamp of 2500 ms becomes
                    // 2500000; OPTION_CLOSEST asks for the frame nearest that time rather than the
                    // nearest sync frame.
                    Bitmap coverBitmap = retriever.getFrameAtTime(snapshotTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    // A new retriever is opened and released for each entry, so the video is
                    // reopened for every snapshot.
                    retriever.release();

                    // The FFmpeg-based retriever is tried at the same time only when the platform
                    // one returns no frame.
                    if (coverBitmap == null) {
                        FFmpegMediaMetadataRetriever retrieverFF = new FFmpegMediaMetadataRetriever();
                        retrieverFF.setDataSource(videoUrl);
                        coverBitmap = retrieverFF.getFrameAtTime(snapshotTime * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                        retrieverFF.release();
                    }

                    // The random UUID name keeps the temporary JPEG from clashing with other files
                    // in the json's folder.
                    String snapshotImageName = "video-snapshot-" + UUID.randomUUID() + ".jpg";
                    // An entry that got no frame from either retriever stays in the json, which
                    // keeps the file from being deleted below.
                    if (coverBitmap != null) {
                        try {
                            FileOutputStream os = new FileOutputStream(new File(inputFile.getParentFile(), snapshotImageName));
                            // The temporary JPEG is written at quality 100 as the input handed to
                            // MediaService.
                            coverBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.close();

                            MediaService.getInstance().scaleImageTo(new File(inputFile.getParentFile(), snapshotImageName).getAbsolutePath(), savePath, "", new int[]{-1, -1}, new int[]{400, 400}, 100, 100, Bitmap.CompressFormat.JPEG);
                            // The full-quality temporary JPEG is removed after scaling into
                            // savePath. Then this entry is dropped and the file is rewritten,
                            // so the json on disk shrinks by one entry per saved snapshot.
                            new File(inputFile.getParentFile(), snapshotImageName).delete();

                            // 移除当前请求
                            requests.remove(request);
                            // 重新把json文件写回
                            FileUtils.writeStringToFile(inputFile, jsonObject.toString(), false);
                        } catch (FileNotFoundException e) {
                            // Only FileNotFoundException is handled per entry, letting the loop
                            // continue; any other exception ends the whole method through the
                            // outer catches.
                            e.printStackTrace();
                        }
                    }
                }

                // The json is deleted only once every entry has been saved; otherwise it is kept.
                if (inputFile.exists()) {
                    // 当前没有请求了，直接删除json文件
                    if (requests.size() == 0) {
                        inputFile.delete();
                    }
                }
            }
        } catch (IOException e) {
            // Errors are only logged; run() still finishes the json request, so it is not retried
            // unless added again.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Loaded once when the class is initialized, before any dispatcher can be constructed.
        System.loadLibrary("webp-jni");
    }
}
