/*
 * Action-bar button that deletes all system messages on the message screen after a confirmation
 * dialog, or shows a toast when the screen's list adapter holds no rows.
 */
package com.brarara.wcs.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.account.MessageActivity;
import com.brarara.wcs.util.AndroidUtil;
import com.markupartist.android.widget.ActionBar;

public class DelAllMessageAction extends ActionBar.AbstractAction {
	private MessageActivity activity;

	private DelAllMessageAction() {
		super(R.drawable.ic_del_message);
	}

	public DelAllMessageAction(MessageActivity activity) {
		this();
		this.activity = activity;
	}

	@Override
	public void performAction(View view) {
		// An empty adapter goes straight to a toast, so no confirmation is asked when there is
		// nothing to delete.
		if (activity.getAdapter().getCount() == 0) {
			AndroidUtil.displayToast(activity, "没有数据需要删除!");
		} else {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity);
			confirmDialog.setTitle("提示");
			// The dialog cannot be cancelled, so the user must pick a button; only the confirm
			// button calls delAllMsg, and the null listener on the cancel button just dismisses
			// the dialog.
			confirmDialog.setMessage("是否删除所有系统消息?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.delAllMsg();
				}
			}).setNegativeButton("取消", null);
			confirmDialog.show();
		}
	}
}
