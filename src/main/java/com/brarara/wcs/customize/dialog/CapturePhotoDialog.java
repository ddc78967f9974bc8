/*
 * Shows a titled list of photo sources from its constructor and forwards the tapped index to
 * AnswerQuestionActivity. The current photo type chooses between the upload and share methods.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.wcs.AnswerQuestionActivity;

public class CapturePhotoDialog extends AlertDialog.Builder {

    public enum CapturePhotoType {
        SHARE, UPLOAD
    }

    private AnswerQuestionActivity answerQuestionActivity;
    private boolean taskPhotoOnly;
    /**
     * Defaults to UPLOAD; it is read at tap time, so setCapturePhotoType takes effect if called
     * before the user picks an item.
     */
    private CapturePhotoType photoType = CapturePhotoType.UPLOAD;

    public CapturePhotoDialog(AnswerQuestionActivity activity) {
        this(activity, false);
    }


    public CapturePhotoDialog(AnswerQuestionActivity activity, boolean isTaskPhotoOnly) {
        super(activity);
        answerQuestionActivity = activity;
        taskPhotoOnly = isTaskPhotoOnly;
        CharSequence[] items;
        // Index 0 is the camera in both lists; index 1, the album, exists only when the dialog is
        // not limited to task photos.
        if (taskPhotoOnly) {
            items = new CharSequence[]{"相机拍摄"};
        } else {
            items = new CharSequence[]{"相机拍摄", "手机相册"};
        }
        showOptions(items);
    }

    private void showOptions(CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(answerQuestionActivity);
        builder.setTitle("设置");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Each method receives the raw item index; for example, tapping the album passes
                // 1.
                if (photoType == CapturePhotoType.UPLOAD) {
                    answerQuestionActivity.capturePhotoToUpload(item);
                } else if (photoType == CapturePhotoType.SHARE) {
                    answerQuestionActivity.capturePhotoToShare(item);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void setCapturePhotoType(CapturePhotoType capturePhotoType) {
        this.photoType = capturePhotoType;
    }
}
