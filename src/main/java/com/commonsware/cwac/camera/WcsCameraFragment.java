/*
 * Camera screen fragment that takes one or more photos and hands their URIs back to the hosting
 * activity. newInstance packs the photo directory, a single-shot flag and a photo limit into the
 * arguments. onCreate reads them, builds the camera host and registers for EventBus events. A
 * shutter tap shows a progress dialog and calls takePicture. The SavePhotoCompletedEvent then
 * arrives on the main thread, records the URI, re-enables closing, and finishes the activity with
 * the URI list once the limit is reached or single-shot mode is on.
 */
package com.commonsware.cwac.camera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarara.common.draw.DensityUtils;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;
import com.orhanobut.logger.Logger;
import com.valbetia.mundo.R;
import com.valbetia.mundo.eventbus.SavePhotoCompletedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class WcsCameraFragment extends CameraFragment {

    public static final String ARG_USE_SINGLE_SHOT =  "useSingleShot";
    public static final String ARG_PATH = "path";

    /**
     * ifUseSingleShot is unboxed by putBoolean, so passing null throws NullPointerException;
     * photoNum is stored under the key "maxNum".
     */
    public static WcsCameraFragment newInstance(String path,Boolean ifUseSingleShot, int photoNum) {
        final WcsCameraFragment fragment = new WcsCameraFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PATH,path);
        args.putBoolean(ARG_USE_SINGLE_SHOT,ifUseSingleShot);
        args.putInt("maxNum", photoNum);
        fragment.setArguments(args);
        return fragment;
    }

    private int maxCount;
    private String photoPath;
    private boolean useSingleShot;
    /**
     * Non-null only while a save is pending; it is cleared when the save completes or when
     * takePicture fails.
     */
    private Dialog progressDialog;
    private TextView takePhotoTextView;
    private TextView closeCameraTextView;
    /**
     * Distinct URIs of saved photos in save order; this same list goes back to the activity in
     * setActivityResult.
     */
    private ArrayList<String> selectedUrls;
    private ImageView focusImageView; // 显示聚焦

    private int screenWidth; // 屏幕宽度
    private int focusSize; // focus 图片的大小
    private Animation focusAnimation; // 聚焦动画

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // getArguments returns null unless the fragment was built through newInstance, in which
        // case these reads throw.
        photoPath = getArguments().getString(ARG_PATH);
        useSingleShot = getArguments().getBoolean(ARG_USE_SINGLE_SHOT);
        maxCount = getArguments().getInt("maxNum");
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(getActivity());
        builder.mirrorFFC(true).useFrontFacingCamera(false);

        // With an empty or null path, the builder keeps its default photo directory.
        if (StringUtils.isNotEmpty(photoPath)) {
            builder.photoDirectory(new File(photoPath));
        }

        // Paired with unregister in onDestroy; while registered, save events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);

        selectedUrls = new ArrayList<String>();

        // 初始化屏幕详细
        initDimensions();

        setCameraHost(builder.useFullBleedPreview(true).build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The library's preview view, which is later added inside this layout's camera container.
        View cameraView = super.onCreateView(inflater, container, savedInstanceState);

        View results = inflater.inflate(R.layout.fragment_wcs_camera,
                container, false);

        takePhotoTextView = (TextView) results
                .findViewById(R.id.take_photo_text_view);
        closeCameraTextView = (TextView) results
                .findViewById(R.id.close_camera_text_view);
        View actionbarLayout = results.findViewById(R.id.actionbar_layout);
        focusImageView = (ImageView) results.findViewById(R.id.record_focusing);
        // An alpha of 150 out of 255 makes the action bar background partly see-through over the
        // preview.
        actionbarLayout.getBackground().setAlpha(150);

        // Closing stays blocked until enableCloseButton runs two seconds later.
        closeCameraTextView.setEnabled(false);

        takePhotoTextView.setOnClickListener((View v) -> takePhotoClicked(v));

        closeCameraTextView.setOnClickListener((View v) -> onCloseClicked(v));

        final Handler handler = new Handler();
        Runnable runnable = () -> WcsCameraFragment.this.enableCloseButton();
        // The handler is created on the UI thread, so after 2000 ms the runnable runs there and
        // also triggers the first autofocus.
        handler.postDelayed(runnable, 2000);

        results.findViewById(R.id.camera).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoFocus();
                // Returning false leaves the touch unconsumed, so every touch only requests
                // autofocus.
                return false;
            }
        });

        ((ViewGroup) results.findViewById(R.id.camera)).addView(cameraView);

        return results;
    }


    final void takePhotoClicked(View view) {
        try {
            // On repeated taps, a dialog that is already showing is reused instead of stacking a
            // new one.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), null,
                        "正在保存照片");
            }
            // Close is enabled again by onEventMainThread once the save completes, or in the catch
            // block if takePicture throws.
            closeCameraTextView.setEnabled(false);

            takePicture();
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            closeCameraTextView.setEnabled(true);
            Toast.makeText(ApplicationContextManager.getApplicationContextInstance(),
                    "相机准备中,稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    private void onCloseClicked(View view) {
        // Returns whatever URIs have been collected so far, even if there are fewer than maxCount.
        setActivityResult();
        getActivity().finish();
    }


    final void enableCloseButton() {
        autoFocus();
        closeCameraTextView.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forces call to onCreateOptionsMenu(), so the menu is updated
        getActivity().invalidateOptionsMenu();
    }

    public void onEventMainThread(SavePhotoCompletedEvent event) {

        // Failed saves and repeated URIs are not added, but the dialog and the close button are
        // still reset.
        if (event.getType() == SavePhotoCompletedEvent.Type.SUCCESS
                && !selectedUrls.contains(event.getUri())) {
            selectedUrls.add(event.getUri());
        }

        closeCameraTextView.setEnabled(true);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // For example, with maxNum 3 and single-shot off, the first two saves keep the camera open
        // and the third finishes with three URIs; with single-shot on, the first completion
        // finishes, even if that save failed.
        if (maxCount == selectedUrls.size()) {
            setActivityResult();
            getActivity().finish();
        } else if (useSingleShot) {
            setActivityResult();
            getActivity().finish();
        }
    }

    /**
     * Returns the live field, not a copy.
     */
    public ArrayList<String> getUrls() {
        return selectedUrls;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setActivityResult() {
        Activity activity = getActivity();
        Intent resultIntent = new Intent();
        // ArrayList is Serializable, so this resolves to the Serializable overload of putExtra.
        resultIntent.putExtra("resultSelectedImages", getUrls());
        activity.setResult(Activity.RESULT_OK, resultIntent);
    }

    private static final int FOCUS_RESET_MESSAGE = 2;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOCUS_RESET_MESSAGE:
                    break;
            }
        }
    };


    // 在触摸点显示聚焦框
    private void showFocusAt(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());

        int focusAreaWidth = 100, focusAreaHeight = 100;
        Rect focusRect = new Rect();
        // The preview is treated as a square that is screenWidth pixels on each side.
        calculateTapArea(focusAreaWidth, focusAreaHeight, 1f, x, y, screenWidth, screenWidth, focusRect);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) focusImageView.getLayoutParams();
        // The icon is shifted up and left by half its size. For example, with screenWidth 1080,
        // focusSize 192 and a tap at x 50, the rect left is 0, left becomes -96, and that is
        // raised to 0.
        int left = focusRect.left - focusSize / 2;
        int top = focusRect.top - focusSize / 2;
        if (left < 0) {
            left = 0;
        } else if (left + focusSize > screenWidth) {
            left = screenWidth - focusSize;
        }
        if (top + focusSize > screenWidth) {
            top = screenWidth - focusSize;
        }

        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        Logger.e("left =  " + left);
        Logger.e("top =  " + top);
        focusImageView.setLayoutParams(layoutParams);
        focusImageView.setVisibility(View.VISIBLE);
        if (focusAnimation == null) {
            focusAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.record_focus);
        }
        // On end, the listener starts the same animation again, so it keeps repeating.
        focusAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                focusImageView.startAnimation(focusAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        focusImageView.startAnimation(focusAnimation);
        // 3500 ms later, FOCUS_RESET_MESSAGE reaches messageHandler.
        messageHandler.sendEmptyMessageDelayed(FOCUS_RESET_MESSAGE, 3500);
    }


    public void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple,
                                 int x, int y, int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        // For example, with focus 100 by 100, multiple 1, a tap at (500, 40) and a 1080 by 1080
        // preview: left = clamp(450, 0, 980) = 450 and top = clamp(-10, 0, 980) = 0, which gives
        // rect 450, 0, 550, 100.
        int left = clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        // Right and bottom are capped at 1000 while left and top are clamped against the preview
        // size. For example, left 980 gives right 1000, a width of 20.
        RectF rectF = new RectF(left, top, left + areaWidth > 1000 ? 1000 : left + areaWidth, top + areaHeight > 1000 ? 1000 : top + areaHeight);

        rectFToRect(rectF, rect);
    }

    /**
     * Tests max before min; for example, clamp(1200, 0, 980) is 980 and clamp(-10, 0, 980) is 0.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        // Math.round on a float rounds halves up, for example 2.5 becomes 3 and -2.5 becomes -2.
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }


    // 初始化尺寸
    private void initDimensions() {
        screenWidth = getScreenWidth(getActivity());
        focusSize = DensityUtils.dipTopx(getActivity(), 64.0F);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth gives the width in pixels for the current orientation, read once in
        // onCreate.
        return wm.getDefaultDisplay().getWidth();
    }

}
