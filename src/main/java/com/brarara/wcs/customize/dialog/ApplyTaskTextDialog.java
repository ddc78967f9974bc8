/*
 * Asks the user a free-text question before applying for a task and hands a non-empty answer to
 * DetailActivity.applyTaskWithQuestion. Back cannot close it; the cancel button closes it without
 * applying.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.util.AndroidUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Apply task which's question type is 'TEXT':
 * 
 */
public class ApplyTaskTextDialog extends AlertDialog.Builder {
	private DetailActivity detailActivity;
	private String taskQuestion;

	public ApplyTaskTextDialog(DetailActivity detailActivity, String taskQuestion) {
		super(detailActivity);
		this.detailActivity = detailActivity;
		this.taskQuestion = taskQuestion;
		setupDialog();
	}

	private void setupDialog() {
		this.setTitle("提示");
		this.setCancelable(false);
		this.setMessage(taskQuestion);

		// The EditText spans the full width of this wrapper layout, which becomes the dialog's
		// custom view.
		LinearLayout layout = new LinearLayout(detailActivity);

		final EditText edit = new EditText(detailActivity);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		edit.setLayoutParams(p);
		layout.addView(edit);

		this.setView(layout);
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String anwser = edit.getText().toString();
				// An empty answer only shows a toast and is never sent; isEmpty also covers the
				// zero-length text of an untouched field.
				if (StringUtils.isEmpty(anwser)) {
					AndroidUtil.displayToast(detailActivity, "您还没有填写内容哦~");
				} else {
					detailActivity.applyTaskWithQuestion(edit.getText()
							.toString());
					// cancel() is called only after the answer has been passed on.
					dialog.cancel();
				}
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
	}
}
