/*
 * Background job that either turns a still image into a rotated WebP copy or extracts video frames
 * listed in a JSON descriptor. onRun picks the path from the input file's extension: a .json file
 * goes to compressSnapShot, and any other file is decoded, rotated by its EXIF orientation and
 * written as a .webp beside it. The native library loaded in the static block and the EXIF copy
 * into the WebP both run only on the China edition. During that copy the source image's
 * orientation tag is rewritten and then put back. Throwables that escape onRun are retried with
 * backoff until the third run.
 */
package com.brarara.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.oblario.webp.WebPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class CompressImageJob extends Job {

    /**
     * Jobs sharing this group id are run one after another by the job queue, so compressions in
     * this group never overlap.
     */
    private static final String GROUP_ID = "compress_images";

    static {
        // The native library is needed only by WebPUtils.writeExifToWebP, which onRun calls under
        // the same edition check.
        if(SystemService.getInstance().isChinaEdition()) {
            try {
                System.loadLibrary("webp-jni");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Of the request's fields, this job reads only inputFile.
     */
    private CRequest request;

    public CompressImageJob(CRequest request,int priority) {
        super(new Params(priority).setGroupId(GROUP_ID));
        this.request = request;
    }

    @Override
    public void onAdded() {

    }

    /**
     * The descriptor holds videoUrl, savePath and a data array of entries with a
     * snapshotTimestamp. Each listed frame is grabbed, written as a temporary JPEG beside the
     * descriptor, passed to MediaService.scaleImageTo with savePath, and then the temporary file
     * is removed. The descriptor is deleted when the video is gone or once every entry is done,
     * and is otherwise left in place so a later run can finish it.
     */
    private void compressSnapShot(File file) {
        try {
            String jsonStr = FileUtils.readFileToString(file);
            if (StringUtils.isNotEmpty(jsonStr)) {
                JsonObject object = new JsonParser().parse(jsonStr).getAsJsonObject();
                String videoUrl = JsonUtils.jsonElementToString(object.get("videoUrl"));
                String savePath = JsonUtils.jsonElementToString(object.get("savePath"));
                JsonArray data = JsonUtils.jsonElementToArray(object.get("data"));
                // The loop walks list while finished entries are removed from data, the array
                // inside object that gets written back, so those removals do not disturb the
                // iteration.
                JsonArray list = AnswerUtils.cloneThroughJson(data);
                // Without the video no frame can be taken, so the descriptor is deleted and no
                // entry is attempted.
                if (!new File(videoUrl).exists()) {
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                for (JsonElement element : list) {
                    JsonObject json = JsonUtils.jsonElementToJsonObject(element);
                    long timestamp = JsonUtils.jsonElementToInteger(json.get("snapshotTimestamp"));
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(videoUrl);
                    // The timestamp is in milliseconds and getFrameAtTime takes microseconds, so
                    // 2500 ms becomes 2,500,000 µs. OPTION_CLOSEST asks for the frame nearest that
                    // time rather than the nearest key frame.
                    Bitmap bitmap = mmr.getFrameAtTime(timestamp * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                    mmr.release();
                    if (bitmap == null) {
                        // fall back to FFmpeg when the platform retriever yields no frame
                        FFmpegMediaMetadataRetriever ffmpegRetriever = new FFmpegMediaMetadataRetriever();
                        ffmpegRetriever.setDataSource(videoUrl);
                        bitmap = ffmpegRetriever.getFrameAtTime(timestamp * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                        ffmpegRetriever.release();
                    }
                    // A random UUID in the name keeps temporary frame files from colliding.
                    String name = "video-snapshot-" + UUID.randomUUID() + ".jpg";
                    if (bitmap != null) {
                        FileOutputStream fo;
                        try {
                            fo = new FileOutputStream(new File(file.getParentFile(), name));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                            fo.close();
                            MediaService.getInstance().scaleImageTo(
                                    new File(file.getParentFile(), name).getAbsolutePath(),
                                    savePath,
                                    "",
                                    new int[]{-1, -1},
                                    new int[]{400, 400},
                                    100,
                                    100,
                                    Bitmap.CompressFormat.JPEG);
                            new File(file.getParentFile(), name).delete();
                            // The finished entry is removed and the descriptor saved after every
                            // frame, so finished snapshots are not redone.
                            data.remove(element);
                            FileUtils.writeStringToFile(file, object.toString(), false);
                        } catch (FileNotFoundException e) {
                            // A temporary file that cannot be opened skips only this frame, and
                            // its entry stays in data so the descriptor keeps it. Other IO errors
                            // reach the outer catch and abandon the remaining frames.
                            e.printStackTrace();
                        }
                    }
                }
                if (file.exists()) {
                    // Entries whose frame could not be produced keep the descriptor on disk.
                    if (data.size() == 0) {
                        file.delete();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRun() throws Throwable {
        // A .json input is a snapshot descriptor and any other input is treated as an image; for
        // /x/IMG_1.jpg the output is /x/IMG_1.webp.
        String name = FilenameUtils.getBaseName(request.getInputFile());
        File input = new File(request.getInputFile());
        if("json".equals(FilenameUtils.getExtension(request.getInputFile()))){
            compressSnapShot(input);
        }else{
            File output = new File(input.getParent(), name + ".webp");
            // An existing output means the image was already converted, so a rerun does nothing.
            if(output.exists()){
                return;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(input.getAbsolutePath());

            ExifInterface exifReader = new ExifInterface(request.getInputFile());
            int orientation = exifReader.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            String sourceOrientation = exifReader.getAttribute(ExifInterface.TAG_ORIENTATION);
            //change the orientation if necessary
            Matrix matrix = new Matrix();
            boolean shouldRotate = false;
            // Only the three pure rotations are applied; flipped, transposed or undefined
            // orientations leave the pixels as decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                shouldRotate = true;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                shouldRotate = true;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                shouldRotate = true;
            }
            //rotate the bitmap if a transform has been set
            if (shouldRotate) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The WebP is encoded at quality 75 of 100, and the whole encoded image is held in
            // memory before being written to disk.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 75, baos);
            FileUtils.writeByteArrayToFile(output, baos.toByteArray());
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The pixels are already rotated, so the source is marked normal before its EXIF is
            // copied. Otherwise the copy in the WebP would make viewers rotate the image a second
            // time.
            exifReader.setAttribute(ExifInterface.TAG_ORIENTATION, ""+ExifInterface.ORIENTATION_NORMAL);
            exifReader.saveAttributes();
            output.setLastModified(input.lastModified());
            if(SystemService.getInstance().isChinaEdition()) {
                try {
                    WebPUtils.writeExifToWebP(output.getAbsolutePath(), input.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The source's own orientation tag is put back once the EXIF has been copied.
            if (sourceOrientation != null) {
                exifReader.setAttribute(ExifInterface.TAG_ORIENTATION, sourceOrientation);
                exifReader.saveAttributes();
            }

            System.gc();
            if (output.exists()) {
                // The source is deleted only when a non-empty WebP exists and the stored
                // delWebpSourceFile setting equals 1.
                if (output.length() > 0) {
                    if(SpUtils.decodeInt("delWebpSourceFile")==1){
                        input.delete();
                    }
                }
            }
        }
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A failure on the third run or later stops retries. Earlier failures are retried with
        // exponential backoff starting from 1000 ms.
        if (runCount >= 3) return new RetryConstraint(false);
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    /**
     * Request data handed to the job. The canceled flag can be set through cancel or setCanceled,
     * but onRun never reads it.
     */
    public static class CRequest {
        public boolean canceled = false;

        private String inputFile;
        private String outputFile;
        private int height;
        private int width;
        private int quality;
        private boolean deleteOrigin;

        public CRequest(){

        }

        public void cancel() {
            this.canceled = true;
        }

        public int getHeight() {
            return height;
        }

        public String getInputFile() {
            return inputFile;
        }

        public String getOutputFile() {
            return outputFile;
        }

        public int getQuality() {
            return quality;
        }

        public int getWidth() {
            return width;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public boolean isDeleteOrigin() {
            return deleteOrigin;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        public void setDeleteOrigin(boolean deleteOrigin) {
            this.deleteOrigin = deleteOrigin;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setInputFile(String inputFile) {
            this.inputFile = inputFile;
        }

        public void setOutputFile(String outputFile) {
            this.outputFile = outputFile;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
