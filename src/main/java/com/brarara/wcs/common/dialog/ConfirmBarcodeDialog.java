/*
 * Builds a confirmation dialog that shows a scanned barcode between two resource strings and
 * offers two ways on: scan again, or accept and continue in the owning activity.
 */
package com.brarara.wcs.common.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarara.wcs.R;
import com.brarara.wcs.scan.CaptureActivity;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;

/**
 * 确认条形码编号 Dialog
 * 1. 弹出确认框
 * 2. 重新扫描
 * 3. 跳转下一步
 */
public class ConfirmBarcodeDialog extends AlertDialog.Builder {
    private String barcode;
    private OldTaskWorkingActivity activity;

    public ConfirmBarcodeDialog(OldTaskWorkingActivity activity, String barcode) {
        super(activity);
        this.activity = activity;
        this.barcode = barcode;
        // The message and both buttons are set up in the constructor, so a caller just calls
        // show() on the new builder.
        this.setupDialog();
    }

    private void setupDialog() {
        this.setMessage(this.getContext().getResources().getString(R.string.msg_bar1) + this.barcode + this.getContext().getResources().getString(R.string.msg_bar2));
        this.setPositiveButton(this.getContext().getResources().getString(R.string.msg_bar3), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent(activity, CaptureActivity.class);
                // The scanner's result comes back to this activity tagged with request code 1001,
                // which is how it tells this rescan apart from other results.
                activity.startActivityForResult(intent, 1001); // 重新扫描条形码

            }
        });
        this.setNegativeButton(this.getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Accepting the barcode hands control back to the activity, which moves on to its
                // next page.
                activity.gotoNextPage();
            }
        });
    }

}
