package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class ToDoListViewGroupJsonHolder$$ViewInjector {
    /**
     * Both views are required; a missing id makes findRequiredView fail with the quoted field
     * description before the following field is set.
     */
    public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.util.adapter.ToDoListViewGroupJsonHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.headerTextView, "field 'headerTextView'");
        target.headerTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.headerImageView, "field 'headerImageView'");
        target.headerImageView = (ImageView) view;
    }

    public static void reset(com.brarara.wcs.util.adapter.ToDoListViewGroupJsonHolder target) {
        target.headerTextView = null;
        target.headerImageView = null;
    }
}
