package com.brarara.wcs.util.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarara.wcs.R;

public class ToDoJsonHolder$$ViewInjector {
    /**
     * Each lookup is required: a missing id makes findRequiredView fail with the quoted field
     * description, and a view of another type fails the cast.
     */
    public static void inject(ButterKnife.Finder finder, final com.brarara.wcs.util.adapter.ToDoJsonHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.taskTitle, "field 'taskTitleTextView'");
        target.taskTitleTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.value, "field 'taskRewardValueTextView'");
        target.taskRewardValueTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.points, "field 'taskRewardPointTextView'");
        target.taskRewardPointTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.taskSubject, "field 'taskSubjectTextView'");
        target.taskSubjectTextView = (TextView) view;
    }

    public static void reset(com.brarara.wcs.util.adapter.ToDoJsonHolder target) {
        target.taskTitleTextView = null;
        target.taskRewardValueTextView = null;
        target.taskRewardPointTextView = null;
        target.taskSubjectTextView = null;
    }
}
