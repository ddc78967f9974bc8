/*
 * Runs as a background worker that takes compression requests from a shared blocking queue. For
 * each request whose source file exists, it decodes the image, re-encodes it as WebP in memory at
 * the request's quality, writes and syncs the output file, copies EXIF data over, and can delete
 * the source. It then finishes the request, which removes it from the queue's pending set, and
 * posts a success event. A failed request goes back on the queue up to three times, counted per
 * dispatcher, and is then finished. Loading the class also loads the native library.
 */
package com.oblario.webp.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oblario.webp.WebPUtils;
import com.valbetia.mundo.eventbus.CompressPhotoCompletedEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class CFileDispatcher extends Thread  {

    /** The queue of requests to service. */
    //请求的队列
    private final BlockingQueue<CRequest> requestQueue;

    /**
     * Keyed by request identity, since CRequest does not override equals. Only this thread reads
     * or writes the map.
     */
    private Map<CRequest, Integer> retryCounts;

    /** Used for telling us to die. */
    //退出标志
    private volatile boolean quitRequested = false;

    static {
        // Runs once per process when the class is first used; loading fails with an
        // UnsatisfiedLinkError if the library is missing.
        System.loadLibrary("webp-jni");
    }

    /** Creates the worker for the specified queue. */
    public CFileDispatcher(BlockingQueue<CRequest> queue) {
        requestQueue = queue;
        retryCounts=new HashMap<CRequest,Integer>();
    }

    /** Tells this dispatcher to quit and interrupts it. */
    public void quit() {
        quitRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        //后台优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            CRequest request = null;

            try {

                // Blocks until a request is available.
                request = requestQueue.take();
                if (request != null) {
                    // A canceled request is finished without any work, which frees its paths for
                    // new requests.
                    if (request.isCanceled()) {
                        request.finish();
                    } else {

                        // A new request starts at zero retries; a requeued one keeps its count.
                        if (!retryCounts.containsKey(request)) {
                            retryCounts.put(request,0);
                        }
                        String inputFileStr = request.getInputFile();
                        String outputFileStr = request.getOutputFile();
                        int quality = request.getQuality();
                        boolean deleteOrigin = request.isDeleteOrigin();

                        File inputFile = new File(inputFileStr);
                        File outputFile = new File(outputFileStr);

                        if (inputFile.exists()) {//源文件存在

                            // If the file cannot be decoded, bitmap is null, and the exception
                            // raised on the next line goes through the retry path.
                            Bitmap bitmap = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // The whole encoding is held in memory before any output file is
                            // opened, so an encoding failure leaves the output path untouched.
                            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, byteArrayOutputStream);

                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            outputFile.setLastModified(inputFile.lastModified());
                            FileOutputStream fos = new FileOutputStream(outputFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            bos.write(byteArrayOutputStream.toByteArray());
                            bos.flush();
                            // Forces the bytes to disk before the EXIF copy reads the file and
                            // before the source can be deleted.
                            fos.getFD().sync();
                            bos.close();

                            System.gc();
                            // Reads the source file, so it must run before the optional delete.
                            WebPUtils.setWebPExifFromJPG(outputFile.getAbsolutePath(), inputFile.getAbsolutePath());

                            if (deleteOrigin) {
                                inputFile.delete();
                            }



                            // Finishing before posting the event means that a listener asking
                            // exits() for these paths gets false.
                            request.finish();
                            if (retryCounts.containsKey(request)) {
                                retryCounts.remove(request);
                            }

                            EventBus.getDefault().post(new CompressPhotoCompletedEvent(CompressPhotoCompletedEvent.Type.SUCCESS, inputFileStr, outputFileStr));
                        } else {
                            // A missing source ends the request with no event and no retry.
                            request.finish();
                        }
                    }
                }

            } catch (OutOfMemoryError e) {
                Integer retryCount = retryCounts.get(request);
                if (request != null && retryCount < 3) {
                    requestQueue.add(request);
                    retryCounts.put(request, retryCount + 1);
                } else {
                    if (request != null) {
                        request.finish();
                    }
                    if (retryCounts.containsKey(request)) {
                        retryCounts.remove(request);
                    }
                }
                System.gc();
                if (quitRequested) {
                    return;
                }
            } catch (Exception e) {


                Integer retryCount = retryCounts.get(request);
                if (request != null && retryCount < 3) {
                    requestQueue.add(request);
                    retryCounts.put(request, retryCount + 1);
                } else {
                    if (request != null) {
                        request.finish();
                    }
                    if (retryCounts.containsKey(request)) {
                        retryCounts.remove(request);
                    }
                }
                System.gc();
                if (quitRequested) {
                    return;
                }
            }
        }
    }
}
