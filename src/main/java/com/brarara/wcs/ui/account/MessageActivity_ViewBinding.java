/*
 * Finds the pager and the tab indicator in the activity's view tree and loads the message type
 * names into msgTypeArr, the binding that ButterKnife.bind performs for MessageActivity.
 */
package com.brarara.wcs.ui.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // Uses the window's decor view as the root of the search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.msgTypeArr = res.getStringArray(R.array.message_type_array);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageActivity target = this.target;
    // A second unbind throws rather than passing silently; only the two view fields are cleared,
    // and msgTypeArr stays set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.indicator = null;
  }
}
