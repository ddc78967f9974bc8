/*
 * Asks a free-text question shown as the title, reading the answer from the inflated
 * text_with_gps_dialog layout. A non-empty answer goes to DetailActivity.applyTaskWithQuestion and
 * the dialog closes; an empty one only triggers a toast.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Apply task which's question type is 'TEXT + GPS':
 * 
 */
public class ApplyTaskTextGPSDialog extends AlertDialog.Builder {
	private DetailActivity detailActivity;
	private String taskQuestion;

	public ApplyTaskTextGPSDialog(DetailActivity detailActivity, String taskQuestion) {
		super(detailActivity);
		this.detailActivity = detailActivity;
		this.taskQuestion = taskQuestion;
		setupDialog();
	}

	private void setupDialog() {
		this.setTitle(taskQuestion);
		this.setCancelable(false);

		// Inflated with no parent, since the dialog attaches it through setView; the layout must
		// contain an EditText with id answerText.
		View view = detailActivity.getLayoutInflater().inflate(R.layout.text_with_gps_dialog, null);

		final EditText editText = (EditText) view.findViewById(R.id.answerText);

		this.setView(view);
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String anwser = editText.getText().toString();
				if (StringUtils.isEmpty(anwser)) {
					AndroidUtil.displayToast(detailActivity, "您还没有填写内容哦~");
				} else {
					detailActivity.applyTaskWithQuestion(editText.getText()
							.toString());
					dialog.cancel();
				}
			}
		});

		// Cancel closes the dialog without calling the activity.
		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
	}
}
