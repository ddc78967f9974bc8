/*
 * Shows a cancelable prompt on the account reward detail screen when no Alipay account is set.
 * Confirming opens the Alipay account screen with the startWorking extra set to true, and
 * cancelling closes the dialog.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarara.wcs.account.AccountRewardDetailActivity;
import com.brarara.wcs.account.AliPayAcountActivity;

public class NoAlipayAccountDialog extends AlertDialog.Builder {
	private AccountRewardDetailActivity accountActivity;

	public NoAlipayAccountDialog(AccountRewardDetailActivity activity) {
		super(activity);
		this.accountActivity = activity;
		initDialog();
	}

	private void initDialog() {
		this.setTitle("提示");
		// A cancelable dialog can be dismissed with the back key without pressing either button.
		this.setCancelable(true);
		this.setMessage("您还没有设置支付宝账户,现在设置吗?");
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(accountActivity, AliPayAcountActivity.class);
				// The account screen receives startWorking as true; StartQuestionDialog uses the
				// same extra name for the answering activity.
				intent.putExtra("startWorking", true);
				accountActivity.startActivity(intent);
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}
}
