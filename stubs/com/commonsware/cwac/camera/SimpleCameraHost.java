// Stand-in for CWAC-Camera's SimpleCameraHost: picks the back or front camera and saves each
// picture as a JPEG in the photo directory, then posts SavePhotoCompletedEvent with its file URI
// (or a failure).
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;

import com.valbetia.mundo.eventbus.SavePhotoCompletedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCameraHost {
    private Context context;
    private File photoDirectory;
    /**
     * mirrorFFC and useFullBleedPreview are only stored in this stub, whereas the library reads
     * them to mirror front-camera pictures and to size the preview to fill its view.
     */
    private boolean mirrorFFC;
    private boolean useFrontFacingCamera;
    private boolean useFullBleedPreview;

    public SimpleCameraHost(Context context) {
        this.context = context;
    }

    public int getCameraId() {
        int facing = useFrontFacingCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    public void saveImage(byte[] image) {
        File dir = photoDirectory != null ? photoDirectory
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(photo);
            try {
                fos.write(image);
                fos.getFD().sync();
            } finally {
                fos.close();
            }
            // Posting this event is stub behaviour; the library's SimpleCameraHost does not post
            // it.
            EventBus.getDefault().post(new SavePhotoCompletedEvent(SavePhotoCompletedEvent.Type.SUCCESS, Uri.fromFile(photo).toString()));
        } catch (IOException e) {
            EventBus.getDefault().post(new SavePhotoCompletedEvent(SavePhotoCompletedEvent.Type.FAILURE, null));
        }
    }

    public static class Builder {
        private final SimpleCameraHost host;

        public Builder(Context context) {
            host = new SimpleCameraHost(context);
        }

        public Builder mirrorFFC(boolean mirrorFFC) {
            host.mirrorFFC = mirrorFFC;
            return this;
        }

        public Builder useFrontFacingCamera(boolean useFrontFacingCamera) {
            host.useFrontFacingCamera = useFrontFacingCamera;
            return this;
        }

        public Builder photoDirectory(File photoDirectory) {
            host.photoDirectory = photoDirectory;
            return this;
        }

        public Builder useFullBleedPreview(boolean useFullBleedPreview) {
            host.useFullBleedPreview = useFullBleedPreview;
            return this;
        }

        public SimpleCameraHost build() {
            return host;
        }
    }
}
