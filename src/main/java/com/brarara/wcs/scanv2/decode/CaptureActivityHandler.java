/*
 * Drives a one-frame-at-a-time scan on the main looper. The constructor starts a DecodeThread,
 * starts the preview and asks the camera for a frame, which CameraManager posts to the
 * DecodeHandler as DECODE. The DecodeHandler decodes the frame on that thread and replies with
 * decode_succeeded or DECODE_FAILED. A failure requests the next frame only while in PREVIEW, and
 * a success moves to SUCCESS and calls onDecoded, so scanning waits until a restart_preview
 * message. quitSynchronously moves to DONE, stops the preview and the decode thread, and drops
 * pending replies.
 */
package com.brarara.wcs.scanv2.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.brarara.wcs.scan.R;
import com.brarara.wcs.scanv2.CaptureActivity;
import com.brarara.wcs.scanv2.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan loop on the UI thread: asks the camera for one preview frame at a time, has it
 * decoded with zxing on a background thread, and hands a found code to the activity.
 */
public class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_FAILED = 2;
    private static final int QUIT = 3;

    /**
     * PREVIEW means a frame has been requested; SUCCESS means a result is out and scanning waits
     * for a restart; DONE means no frame is ever requested again.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this(decodeFormats, baseHints, characterSet, cameraManager);
        // The activity is set only after the other constructor has already started scanning. A
        // subclass built on the protected constructor has a null activity and must override
        // onDecoded.
        this.activity = activity;
    }

    protected CaptureActivityHandler(Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
                                     String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        // The base hints are copied into a new EnumMap. Formats are added only when the list is
        // non-empty, so the reader otherwise uses its default format set.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, cameraManager, hints);
        // Any state but DONE works here; restartPreviewAndDecode below moves it to PREVIEW.
        state = State.SUCCESS;
        // The preview must run first, because requestPreviewFrame does nothing unless the camera
        // is previewing.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle.getParcelable("barcode_bitmap");
            // The bundle keys match the ones DecodeHandler.decode puts; the scale defaults to 1 if
            // it is absent.
            onDecoded((Result) message.obj, barcode, bundle.getByteArray("frame"), bundle.getInt("width"),
                    bundle.getInt("height"), bundle.getFloat("barcode_scaled_factor", 1f));
        } else if (message.what == DECODE_FAILED) {
            // Nothing found in this frame: ask for the next one.
            if (state == State.PREVIEW) {
                // The PREVIEW check means a late failure after a success or after quit requests no
                // frame.
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    protected void onDecoded(Result result, Bitmap barcode, byte[] frame, int width, int height, float scaleFactor) {
        activity.handleDecode(result, barcode, frame, width, height, scaleFactor);
    }

    public void quitSynchronously() {
        // DONE is set first, so a restart or failure message handled meanwhile cannot request
        // another frame.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeHandler.sendEmptyMessage(QUIT);
        try {
            // Waits at most 500 ms for the decode thread to end. A decode still running may post a
            // reply, and the removeMessages calls below drop any that arrived by then.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(DECODE_FAILED);
        removeMessages(R.id.restart_preview);
    }

    public void restartPreviewAndDecode() {
        if (state != State.DONE) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Decodes one frame with MultiFormatReader and answers decode_succeeded (with the frame, its
     * size and a thumbnail of the decoded area) or DECODE_FAILED.
     */
    private static final class DecodeHandler extends Handler {

        private final Handler resultHandler;
        private final CameraManager cameraManager;
        private final MultiFormatReader multiFormatReader;

        DecodeHandler(Looper looper, Handler resultHandler, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
            super(looper);
            this.resultHandler = resultHandler;
            this.cameraManager = cameraManager;
            multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == QUIT) {
                // Quitting the looper ends the decode thread and discards any DECODE messages
                // still queued behind QUIT.
                Looper.myLooper().quit();
            }
        }

        private void decode(byte[] data, int width, int height) {
            Result rawResult = null;
            // The source is declared outside the try so the thumbnail can be built from it; a
            // non-null result implies the source was built.
            PlanarYUVLuminanceSource source = null;
            try {
                source = cameraManager.buildLuminanceSource(data, width, height);
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | RuntimeException re) {
                // not found
            } finally {
                // The reader is reset after each attempt, so state from one frame does not carry
                // into the next.
                multiFormatReader.reset();
            }
            if (rawResult != null) {
                Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                int[] pixels = source.renderThumbnail();
                int thumbnailWidth = source.getThumbnailWidth();
                int thumbnailHeight = source.getThumbnailHeight();
                bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(pixels, 0, thumbnailWidth, thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888));
                // The thumbnail width is divided by the crop width; for example, a 600-pixel crop
                // with a 300-pixel thumbnail gives 0.5.
                bundle.putFloat("barcode_scaled_factor", (float) thumbnailWidth / source.getWidth());
                // The frame sent back is the original landscape NV21 data, with its landscape
                // width and height, not the rotated luminance.
                bundle.putByteArray("frame", data);
                bundle.putInt("width", width);
                bundle.putInt("height", height);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // Sending back an empty reply keeps the loop going: the main handler requests the
                // next frame.
                Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
