/*
 * Builds its screen in code: a SurfaceView preview, an optional touch layer that draws and edits
 * the region, and a button bar. The camera opens once the surface exists, either in surfaceCreated
 * or in onResume while the holder is still set. It is released in onPause, after any recording has
 * been stopped. Each saved photo appends one entry to each of three lists, urls, orders and rois,
 * which the stitch screen's answer may shorten. Every RESULT_OK exit goes through
 * finishWithResult, which stops a running video first and ignores repeat calls once the activity
 * is finishing.
 */
package net.sourceforge.ralsario;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarara.service.service.MediaService;

import net.sourceforge.ralsario.UI.cropper.cropwindow.RoiView;
import net.sourceforge.ralsario.gallery.MulcolStichPhotoActivity;
import net.sourceforge.ralsario.gallery.StitchPhotoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The task camera. Takes photos (one, or up to maxNum in continuous mode, numbered in order for a
 * stitch) or one video of at most duration seconds, saves them under savePath and returns "urls"
 * with "order" (stitch) and "rois" (with roi, the region marked on the preview for each photo). A
 * stitch ends in its stitch screen (model 1, in columns: MulcolStichPhotoActivity; else
 * StitchPhotoActivity), and what that keeps is returned. A LOCAL_BROADCAST_EXIT broadcast closes it
 * with what was taken.
 */
public class MainActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "ralsario.MainActivity";
    /**
     * Request code of the stitch screen, checked in onActivityResult.
     */
    private static final int REQUEST_STITCH = 1;

    /**
     * Never null after onCreate: a missing extra falls back to the defaults, which mean a single
     * photo taken with the back camera.
     */
    private TakePhotoParams params;
    /**
     * 1 also adds the column button when stitching.
     */
    private int model;
    /**
     * Set by the column button and reset by the next nextOrder call. It stays false while no photo
     * has an order, so the first photo is always 1-1.
     */
    private boolean newColumn;
    /**
     * roiView and roiLayer are both null unless getRoi() is 1; savePhoto checks roiView before it
     * touches roiLayer.
     */
    private RoiView roiView;
    private View roiLayer;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Non-null exactly while a recording runs; startVideo and stopVideo use it as the recording
     * flag.
     */
    private MediaRecorder mediaRecorder;
    private String videoPath;
    private Button shutterButton;
    /**
     * urls, orders and rois are returned as extras. Each saved photo adds one entry to all three,
     * while a video adds only to urls.
     */
    private final ArrayList<String> urls = new ArrayList<>();
    private final ArrayList<String> orders = new ArrayList<>();
    private final ArrayList<String> rois = new ArrayList<>();
    /**
     * Created while the activity is built on the main thread, so the delayed exit runs on the UI
     * thread; onDestroy clears it.
     */
    private final Handler handler = new Handler();
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // remainingTime is in seconds; 0 closes at once.
            int remainingTime = intent.getIntExtra("remainingTime", 0);
            // Negative times are clamped to 0; for example, remainingTime 3 finishes after 3000 ms
            // with whatever has been taken.
            handler.postDelayed(() -> finishWithResult(), Math.max(0, remainingTime) * 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = (TakePhotoParams) getIntent().getSerializableExtra("takePhotoParams");
        if (params == null) {
            params = new TakePhotoParams();
        }
        model = getIntent().getIntExtra("model", 0);
        // Earlier stitch photos and their orders are kept, so the new ones continue the grid.
        ArrayList<String> stitchPaths = getIntent().getStringArrayListExtra("stitchPaths");
        ArrayList<String> stitchOrders = getIntent().getStringArrayListExtra("orders");
        if (params.getStitch() == 1 && stitchPaths != null) {
            urls.addAll(stitchPaths);
            if (stitchOrders != null) {
                orders.addAll(stitchOrders);
            }
            // One empty region per earlier photo keeps rois aligned with urls by index.
            for (int i = 0; i < stitchPaths.size(); i++) {
                rois.add("");
            }
        }
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        if (params.getRoi() == 1) {
            roiView = new RoiView(this);
            // A bare View over the preview that hands its size, drawing and touches to the
            // RoiView, so the region is measured in this layer's pixels.
            roiLayer = new View(this) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    roiView.setBitmapRect(new Rect(0, 0, w, h));
                }

                @Override
                protected void onDraw(Canvas canvas) {
                    roiView.drawRoi(canvas);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Invalidating on every touch makes the region redraw as it is dragged.
                    invalidate();
                    return roiView.onRoiTouchEvent(event);
                }
            };
            root.addView(roiLayer);
        }
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        // Cancel returns RESULT_CANCELED with no extras, whatever has been taken.
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        shutterButton = new Button(this);
        shutterButton.setText(params.getVideo() == 1 ? "录像" : "拍照");
        shutterButton.setOnClickListener(v -> onShutter());
        Button doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        doneButton.setOnClickListener(v -> onDone());
        bar.addView(cancelButton);
        bar.addView(shutterButton);
        bar.addView(doneButton);
        if (params.getStitch() == 1 && model == 1) {
            Button columnButton = new Button(this);
            columnButton.setText("下一列");
            // A new column is flagged only when some photo already has an order, and pressing
            // twice still starts just one new column.
            columnButton.setOnClickListener(v -> newColumn = !orders.isEmpty());
            bar.addView(columnButton);
        }
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // From here on, surfaceCreated opens the camera as soon as the surface exists.
        surfaceView.getHolder().addCallback(this);
        // The action is prefixed with the package name, so senders must build the same string.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
                new IntentFilter(getPackageName() + ".LOCAL_BROADCAST_EXIT"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        // Dropping pending callbacks stops a delayed exit from finishing after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // stopVideo must come first: it relocks the camera that releaseCamera then releases, and
        // it keeps the finished clip in urls.
        stopVideo();
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The holder is still set when the screen comes back without the surface being recreated;
        // otherwise surfaceCreated opens the camera.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    private void openCamera() {
        // Both onResume and surfaceCreated call this, so a second call must do nothing.
        if (camera != null) {
            return;
        }
        try {
            // The front camera is taken as id 1, and only on devices with more than one camera;
            // otherwise id 0 is used.
            int cameraId = params.getCameraPosition() == 1 && Camera.getNumberOfCameras() > 1 ? 1 : 0;
            camera = Camera.open(cameraId);
            // The preview is always turned 90 degrees, while saved photos and videos are turned 90
            // degrees for the back camera and 270 for the front.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera open failed", e);
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void onShutter() {
        // Ignored while no camera is open, for example before the surface exists.
        if (camera == null) {
            return;
        }
        // In video mode the shutter toggles: the first press starts recording, the second stops it
        // and returns the result.
        if (params.getVideo() == 1) {
            if (mediaRecorder == null) {
                startVideo();
            } else {
                stopVideo();
                finishWithResult();
            }
            return;
        }
        // The shutter stays disabled until the JPEG callback runs, so a second takePicture can't
        // start while one is pending.
        shutterButton.setEnabled(false);
        // Only a JPEG callback is given; the preview stops after takePicture and is restarted
        // below.
        camera.takePicture(null, null, (data, theCamera) -> {
            boolean saved = savePhoto(data);
            // The screen may have been left and its camera released since the shutter.
            if (theCamera == camera) {
                theCamera.startPreview();
            }
            shutterButton.setEnabled(true);
            if (!saved) {
                Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Single shot, or the maximum reached, ends the session.
            if (params.getUseSingleShot() == 1 || (params.getMaxNum() > 0 && urls.size() >= params.getMaxNum())) {
                onDone();
            }
        });
    }

    /**
     * Turns the JPEG upright, scales it to fit targetWidth x targetHeight when those are set, and
     * saves it at the asked quality and lists it with its order and region; false when it cannot be
     * read or saved.
     */
    private boolean savePhoto(byte[] data) {
        // A null bitmap means the bytes could not be decoded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        // The rotation is applied first and the scale after it, both in one createBitmap call.
        matrix.postRotate(params.getCameraPosition() == 1 ? 270 : 90);
        if (params.getTargetWidth() > 0 && params.getTargetHeight() > 0) {
            // Target width is divided by the height and target height by the width, because the
            // bitmap is still sideways before rotation; the scale never exceeds 1. For example, a
            // 4000x3000 capture with target 1080x1920 gives min(1080/3000, 1920/4000) = 0.36, so
            // the photo is saved upright at 1080x1440.
            float scale = Math.min(1f, Math.min((float) params.getTargetWidth() / bitmap.getHeight(),
                    (float) params.getTargetHeight() / bitmap.getWidth()));
            matrix.postScale(scale, scale);
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A quality of 0 or less falls back to 90.
        upright.compress(Bitmap.CompressFormat.JPEG, params.getQuality() > 0 ? params.getQuality() : 90, out);
        String path = MediaService.getInstance().copyInputStreamToFile(new ByteArrayInputStream(out.toByteArray()), params.getSavePath());
        // A null path means the copy failed, and none of the lists is touched.
        if (path == null) {
            return false;
        }
        urls.add(path);
        orders.add(nextOrder());
        // getRoiList receives the saved bitmap's size and the layer's size; an empty string stands
        // for no region.
        rois.add(roiView == null ? "" : roiView.getRoiList(upright.getWidth(), upright.getHeight(), roiLayer.getWidth(), roiLayer.getHeight()));
        return true;
    }

    /**
     * Model 1 (complex stitch) numbers photos column-place (1-1, 1-2, 2-1 after "下一列"), the
     * others 1, 2, 3.
     */
    private String nextOrder() {
        if (model != 1) {
            return String.valueOf(orders.size() + 1);
        }
        // Every stored order must be in column-place form, or parseInt throws. With no orders yet,
        // the last order is taken as 1-0; for example, last 2-3 gives 2-4, or 3-1 once the column
        // flag is set.
        String[] last = (orders.isEmpty() ? "1-0" : orders.get(orders.size() - 1)).split("-");
        int column = Integer.parseInt(last[0]);
        String order = newColumn ? (column + 1) + "-1" : column + "-" + (Integer.parseInt(last[1]) + 1);
        newColumn = false;
        return order;
    }

    private void startVideo() {
        File dir = MediaService.getInstance().getMovieFilesDir(params.getSavePath());
        // A random UUID name keeps repeated recordings in one folder from overwriting each other.
        videoPath = new File(dir, "wcs-" + UUID.randomUUID() + ".mp4").getPath();
        // MediaRecorder can only take the camera once it is unlocked; it is locked again when
        // recording ends or fails to start.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // Both sources must be set before setProfile, which fills in the format, encoders and
        // size.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Short videos use the lowest quality profile.
        mediaRecorder.setProfile(CamcorderProfile.get(params.getIsShortVideo() == 1
                ? CamcorderProfile.QUALITY_LOW : CamcorderProfile.QUALITY_HIGH));
        if (params.getVideoFPS() > 0) {
            // Set after setProfile, so it overrides the profile's frame rate.
            mediaRecorder.setVideoFrameRate(params.getVideoFPS());
        }
        if (params.getDuration() > 0) {
            // duration is in seconds; 15 gives 15000 ms, after which the info listener stops
            // recording and returns the clip.
            mediaRecorder.setMaxDuration(params.getDuration() * 1000);
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopVideo();
                    finishWithResult();
                }
            });
        }
        mediaRecorder.setOrientationHint(params.getCameraPosition() == 1 ? 270 : 90);
        mediaRecorder.setOutputFile(videoPath);
        // The preview surface is passed so the preview stays on screen while recording.
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The shutter label changes only once recording has really started.
            shutterButton.setText("停止");
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "video start failed", e);
            // On failure the recorder is dropped and the camera relocked, so the shutter can try
            // again.
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            videoPath = null;
        }
    }

    private void stopVideo() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            // Only a clean stop lists the clip in urls.
            mediaRecorder.stop();
            urls.add(videoPath);
        } catch (RuntimeException e) {
            // stopped before any frame was written: no file
            new File(videoPath).delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null) {
            camera.lock();
        }
    }

    private void onDone() {
        // Without stitching, or with nothing taken, the result is returned at once.
        if (params.getStitch() != 1 || urls.isEmpty()) {
            finishWithResult();
            return;
        }
        Intent intent = new Intent(this, model == 1 ? MulcolStichPhotoActivity.class : StitchPhotoActivity.class);
        // Copies are handed over, so the lists change only when onActivityResult takes the answer.
        intent.putStringArrayListExtra("urls", new ArrayList<>(urls));
        intent.putStringArrayListExtra("puzzleOrder", new ArrayList<>(orders));
        startActivityForResult(intent, REQUEST_STITCH);
    }

    /**
     * The stitch screen deletes from the end only, so the regions are cut to the photos it kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the lists as they were and keeps the camera screen open for more
        // shots.
        if (requestCode == REQUEST_STITCH && resultCode == RESULT_OK) {
            urls.clear();
            urls.addAll(data.getStringArrayListExtra("urls"));
            orders.clear();
            orders.addAll(data.getStringArrayListExtra("puzzleOrder"));
            // For example, with 5 photos and 3 kept, rois entries 3 and 4 are removed.
            rois.subList(urls.size(), rois.size()).clear();
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Repeat calls, such as the max-duration listener firing after a delayed exit, do nothing
        // once finishing.
        if (isFinishing()) {
            return;
        }
        // A running recording is stopped first, so its clip is in urls before the extras are set.
        stopVideo();
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", urls);
        if (params.getStitch() == 1) {
            intent.putStringArrayListExtra("order", orders);
        }
        // rois is always returned, with an empty string wherever no region was marked.
        intent.putStringArrayListExtra("rois", rois);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder makes onResume wait for surfaceCreated instead of opening on a
        // destroyed surface.
        surfaceHolder = null;
    }

    /**
     * What CameraController asks of the camera. Flags are ints, 1 meaning on.
     */
    public static class TakePhotoParams implements Serializable {
        /**
         * Every flag defaults to 0 except useSingleShot, which is 1, so a default object asks for
         * one photo.
         */
        private int quality, targetWidth, targetHeight, thumbWidth, thumbHeight, thumbnailQuality, maxNum, cameraPosition,
                videoFPS, useSingleShot = 1, protune, saveToPhotoAlbum, isSaveBlurPhoto, duration, video, blurThreshold,
                blurDetect, stitch, roi, isShortVideo;
        private float centerCropRatio;
        private double verticalOverlap, horizontalOverlap;
        private String savePath;

        public int getQuality() { return quality; }
        public void setQuality(int quality) { this.quality = quality; }
        public String getSavePath() { return savePath; }
        public void setSavePath(String savePath) { this.savePath = savePath; }
        public int getTargetWidth() { return targetWidth; }
        public void setTargetWidth(int targetWidth) { this.targetWidth = targetWidth; }
        public int getTargetHeight() { return targetHeight; }
        public void setTargetHeight(int targetHeight) { this.targetHeight = targetHeight; }
        public void setThumbWidth(int thumbWidth) { this.thumbWidth = thumbWidth; }
        public void setThumbHeight(int thumbHeight) { this.thumbHeight = thumbHeight; }
        public void setThumbnailQuality(int thumbnailQuality) { this.thumbnailQuality = thumbnailQuality; }
        public int getMaxNum() { return maxNum; }
        public void setMaxNum(int maxNum) { this.maxNum = maxNum; }
        public int getCameraPosition() { return cameraPosition; }
        public void setCameraPosition(int cameraPosition) { this.cameraPosition = cameraPosition; }
        public int getVideoFPS() { return videoFPS; }
        public void setVideoFPS(int videoFPS) { this.videoFPS = videoFPS; }
        public int getUseSingleShot() { return useSingleShot; }
        public void setUseSingleShot(int useSingleShot) { this.useSingleShot = useSingleShot; }
        public void setProtune(int protune) { this.protune = protune; }
        public void setSaveToPhotoAlbum(int saveToPhotoAlbum) { this.saveToPhotoAlbum = saveToPhotoAlbum; }
        public void setIsSaveBlurPhoto(int isSaveBlurPhoto) { this.isSaveBlurPhoto = isSaveBlurPhoto; }
        public int getDuration() { return duration; }
        public void setDuration(int duration) { this.duration = duration; }
        public int getVideo() { return video; }
        public void setVideo(int video) { this.video = video; }
        public void setCenterCropRatio(float centerCropRatio) { this.centerCropRatio = centerCropRatio; }
        public int getBlurThreshold() { return blurThreshold; }
        public void setBlurThreshold(int blurThreshold) { this.blurThreshold = blurThreshold; }
        public void setBlurDetect(int blurDetect) { this.blurDetect = blurDetect; }
        public int getStitch() { return stitch; }
        public void setStitch(int stitch) { this.stitch = stitch; }
        public void setVerticalOverlap(double verticalOverlap) { this.verticalOverlap = verticalOverlap; }
        public void setHorizontalOverlap(double horizontalOverlap) { this.horizontalOverlap = horizontalOverlap; }
        public int getRoi() { return roi; }
        public void setRoi(int roi) { this.roi = roi; }
        public int getIsShortVideo() { return isShortVideo; }
        public void setIsShortVideo(int isShortVideo) { this.isShortVideo = isShortVideo; }
    }
}
