/*
 * Binds the eleven views declared by AccountRewardDetailActivity and wires the withdraw button's
 * click to its submitWithdrawRequest handler. inject looks up each view by id in source through
 * findRequiredView and casts it to the type of its field. reset sets all eleven fields back to
 * null, so the activity no longer holds references to its views.
 */
package com.brarara.wcs.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.customize.SegmentedButton;

public class AccountRewardDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.account.AccountRewardDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submitWithdrawBt, "field 'submitWithdrawBt' and method 'submitWithdrawRequest'");
    target.submitWithdrawBt = (Button) view;
    // The listener casts the clicked view back to Button and passes it on, so
    // submitWithdrawRequest receives the same button that is stored in submitWithdrawBt.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.submitWithdrawRequest(
            (Button) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.totalRewardTextView, "field 'totalRewardTextView'");
    target.totalRewardTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.segmentedButton, "field 'segmentedButton'");
    target.segmentedButton = (SegmentedButton) view;
    view = finder.findRequiredView(source, R.id.historyRewardLabel, "field 'historyRewardLabel'");
    target.historyRewardLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.historyRewardTextView, "field 'historyRewardTextView'");
    target.historyRewardTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.withdrawAmountLabel, "field 'withdrawAmountLabel'");
    target.withdrawAmountLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.withdrawAmountTextView, "field 'withdrawAmountTextView'");
    target.withdrawAmountTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.deferredAmountTxtWrapper, "field 'deferredAmountTxtWrapper'");
    // The field is declared as a plain View, so no cast is needed; the activity only changes its
    // visibility.
    target.deferredAmountTxtWrapper = view;
    view = finder.findRequiredView(source, R.id.deferredAmountTxt, "field 'deferredAmountTxt'");
    target.deferredAmountTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.deferredAmountFlatTxt, "field 'deferredAmountFlatTxt'");
    target.deferredAmountFlatTxt = (TextView) view;
  }

  /**
   * The click listener set in inject stays on the button; only the field references are cleared.
   */
  public static void reset(com.brarara.wcs.account.AccountRewardDetailActivity target) {
    target.submitWithdrawBt = null;
    target.listView = null;
    target.totalRewardTextView = null;
    target.segmentedButton = null;
    target.historyRewardLabel = null;
    target.historyRewardTextView = null;
    target.withdrawAmountLabel = null;
    target.withdrawAmountTextView = null;
    target.deferredAmountTxtWrapper = null;
    target.deferredAmountTxt = null;
    target.deferredAmountFlatTxt = null;
  }
}
