package com.brarara.wcs.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;
import com.brarara.wcs.customize.SegmentedButton;

public class ToDoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ToDoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expandableListView, "field 'expandableListView'");
    target.expandableListView = (ExpandableListView) view;
    view = finder.findRequiredView(source, R.id.segmentedButton, "field 'segmentedButton'");
    target.segmentedButton = (SegmentedButton) view;
    view = finder.findRequiredView(source, R.id.offlineListView, "field 'offlineListView'");
    target.offlineListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.tab02, "field 'tab02'");
    target.tab02 = view;
    view = finder.findRequiredView(source, R.id.submitBt, "field 'submitBt' and method 'submit'");
    target.submitBt = (Button) view;
    // The listener captures target, so each click calls submit on the instance bound here, with
    // the clicked view cast back to Button.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.submit((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.submitBtWrapper, "field 'submitBtWrapper'");
    target.submitBtWrapper = view;
  }

  public static void reset(ToDoFragment target) {
    target.expandableListView = null;
    target.segmentedButton = null;
    target.offlineListView = null;
    target.tab02 = null;
    target.submitBt = null;
    target.submitBtWrapper = null;
  }
}
