/*
 * Shows one upload row built from a JSON item and uploads that row's assignment answer when its
 * button is tapped. onSetValues stores the row's position and assignmentId in fields, and the
 * click path reads them later. On a mobile-data connection, the click opens a confirmation dialog
 * and waits for OK before uploading; otherwise it uploads at once. doUpload needs a logged-in user
 * and shows a progress dialog. It runs AnswerService.uploadAnswer on the io scheduler and reports
 * success or failure with a toast on the main thread.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.upload_list_view_row)
public class UploadViewHolder extends ItemViewHolder<JsonObject> {
    @ViewId(R.id.textView_name1)
    public TextView nameView;
    @ViewId(R.id.txtV_msg_content)
    public TextView messageView;
    @ViewId(R.id.btn_upload)
    public Button uploadButton;

    /**
     * Filled from the item's "assignmentId" on each bind and read by the click and dialog paths,
     * so an upload always uses the item bound most recently to this holder.
     */
    public long assignmentId;
    public int position;

    public UploadViewHolder(View view) {
        super(view);
    }

    /**
     * Static entry used by the warning dialog's OK listener: it uploads with the values captured
     * by the dialog instead of reading this holder's fields itself.
     */
    public static void retryUpload(UploadViewHolder holder, long assignmentId, int position) {
        holder.doUpload(assignmentId, position);
    }

    /**
     * The early return keeps the mobile-data case from uploading twice, because the dialog's OK
     * button starts its own upload.
     */
    private void onUploadClick(View view) {
        if (Connectivity.isConnectedMobile(getContext())) {
            showWifiWarning();
            return;
        }

        doUpload(assignmentId, position);
    }

    /**
     * Declared to throw Exception so it fits the RxJava consumer signature used in subscribe. The
     * progress dialog is dismissed before the toast, whichever result arrives.
     */
    private void showUploadResult(ProgressDialog pd, Boolean result) throws Exception {
        pd.dismiss();
        if (result) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.task_upload_suc), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.task_upload_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the positive button continues to the upload; cancel just closes the dialog, and nothing
     * is uploaded.
     */
    private void showWifiWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.msg_apply_hint);
        builder.setMessage(R.string.hint_wifi);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UploadViewHolder.retryUpload(UploadViewHolder.this, assignmentId, position);
            }
        });
        builder.setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * When no user is logged in this returns silently, with no dialog or message. Once the
     * progress dialog is shown, it is closed either by showUploadResult or by the doOnError
     * handler.
     */
    private void doUpload(long assignmentId, int position) {
        if (!UserService.getInstance().isLogin()) {
            return;
        }

        final ProgressDialog pd = ProgressDialog.show(getContext(), null, getContext().getResources().getString(R.string.task_upload));

        // subscribeOn(io) makes the upload itself run on a background thread regardless of where
        // it sits in the chain, while observeOn(main) delivers the result to the UI thread so the
        // dialog and toast can be touched there.
        AnswerService.getInstance().uploadAnswer(assignmentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> pd.dismiss())
                .subscribe(result -> showUploadResult(pd, result));
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        this.position = positionInfo.getPosition();
        this.assignmentId = JsonUtil.jsonElementToLong(item.get("assignmentId"));

        JsonUtil.jsonElementToLong(item.get("taskId"));

        String subjectText = JsonUtil.jsonElementToString(item.get("taskSubject"));
        String titleText = JsonUtil.jsonElementToString(item.get("taskTitle"));

        this.nameView.setText(titleText);
        this.messageView.setText(subjectText);

        // The listener is set on every bind, so the button always acts with this holder's current
        // fields.
        this.uploadButton.setOnClickListener((view) -> onUploadClick(view));
    }


}
