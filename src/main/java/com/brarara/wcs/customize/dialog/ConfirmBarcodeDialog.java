/*
 * Asks the user to confirm a scanned barcode, which is shown in the message. The positive button
 * rescans by opening the camera scan activity with request code 3, and its result goes back to the
 * answering activity. The negative button accepts the code and moves that activity to its next
 * page.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarara.wcs.AnswerQuestionActivity;

import net.sourceforge.zbar.QrcodeCameraActivity;

public class ConfirmBarcodeDialog extends AlertDialog.Builder {
	private AnswerQuestionActivity answerActivity;
	private String scannedBarcode;

	public ConfirmBarcodeDialog(AnswerQuestionActivity activity, String scannedBarcode) {
		super(activity);
		this.answerActivity = activity;
		this.scannedBarcode = scannedBarcode;
		initBarcodeDialog();
	}

	private void initBarcodeDialog() {
		this.setMessage("您确认此条码" + scannedBarcode + "是正确的吗?");
		this.setPositiveButton("重新扫描", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent(answerActivity, QrcodeCameraActivity.class);
				// The answering activity's result handling must use the same request code 3 to
				// receive the new scan.
				answerActivity.startActivityForResult(intent, 3);
			}
		});

		this.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				answerActivity.gotoNextPage();
			}
		});
	}
}
