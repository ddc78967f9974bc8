/*
 * Binds the share screen's views onto a ShareActivity. inject finds each required view by id in
 * source, casts it into the matching activity field and sends share-button clicks to shareBtClick.
 * reset sets the same five fields back to null. The layout must already be set before inject runs,
 * which is why ShareActivity calls ButterKnife.inject(this) right after setContentView.
 */
package com.brarara.wcs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.customize.ShareCommonView;

public class ShareActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final ShareActivity target, Object source) {
    View view;
    // The description string names the field, and for shareBt also the click method, that the
    // lookup is for.
    view = finder.findRequiredView(source, R.id.mainTitleTextView, "field 'mainTitleTextView'");
    target.mainTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.subTitleTextView, "field 'subTitleTextView'");
    target.subTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.shareBt, "field 'shareBt' and method 'shareBtClick'");
    target.shareBt = (Button) view;
    // The listener captures target, so every click reaches the same activity instance; the view is
    // cast to Button because shareBtClick takes a Button.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.shareBtClick((Button) v);
      }
    });
    view = finder.findRequiredView(source, R.id.commentEditText, "field 'commentEditText'");
    target.commentEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.shareCommonView, "field 'shareCommonView'");
    target.shareCommonView = (ShareCommonView) view;
  }

  public static void reset(ShareActivity target) {
    target.mainTitleTextView = null;
    target.subTitleTextView = null;
    target.shareBt = null;
    target.commentEditText = null;
    target.shareCommonView = null;
  }
}
