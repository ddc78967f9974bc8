/*
 * FrameLayout that inflates the base_view layout as its single child and keeps references to its
 * parts: an ActionBar, a title, a content area, a loader wheel with text, a notification panel
 * with image and text, an arrow and a title wrapper. Screens place their own content in the inner
 * content layout, while the setters and show and hide methods change the chrome around it. Most
 * setters quietly do nothing when their target view was not found in the layout, whereas the
 * action methods use actionBar directly. A loading flag is kept alongside the loader wheel's
 * visibility.
 */
package com.brarara.wcs.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.SuperToastUtil;
import com.markupartist.android.widget.ActionBar;

public class BaseView extends FrameLayout {
    private FrameLayout rootLayout;
    private LayoutInflater layoutInflater;
    private Context context;
    private ActionBar actionBar;
    private TextView titleTextView;
    private LinearLayout contentLayout;
    private View loaderWheel;
    private View notificationView;
    private TextView progressBarTextView;
    private ImageView reminderImageView;
    private TextView reminderTextView;
    private ImageView arrowImageView;
    private View titleWrapperView;

    /**
     * Set by showLoaderWheel, hideLoaderWheel and setLoading; calling setLoading alone changes the
     * flag without touching the wheel.
     */
    private boolean loading;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then added through super.addView with match-parent size so it
        // fills this view.
        this.rootLayout = (FrameLayout) this.layoutInflater.inflate(R.layout.base_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(this.rootLayout, params);

        this.contentLayout = (LinearLayout) this.rootLayout.findViewById(R.id.contentLayout);
        this.actionBar = (ActionBar) this.rootLayout.findViewById(R.id.actionbar);
        this.titleTextView = (TextView) this.rootLayout.findViewById(R.id.titleTextView);
        this.loaderWheel = this.rootLayout.findViewById(R.id.loader_wheel);
        // Progress text is looked up inside the loader wheel and the reminder views inside the
        // notification view, so those containers must exist in base_view or these lookups throw.
        this.progressBarTextView = (TextView) this.loaderWheel.findViewById(R.id.progressBarText);
        this.notificationView = this.rootLayout.findViewById(R.id.notificationView);
        this.reminderImageView = (ImageView) this.notificationView.findViewById(R.id.reminderImageView);
        this.reminderTextView = (TextView) this.notificationView.findViewById(R.id.reminderTextView);
        this.arrowImageView = (ImageView) this.rootLayout.findViewById(R.id.arrowImageView);
        this.titleWrapperView = this.rootLayout.findViewById(R.id.titleWrapperView);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseView);

            a.recycle();
        }
    }

    public void setTitle(final String value) {
        if (this.titleTextView != null) {
            this.titleTextView.setText(value);
        }
    }

    public TextView getTitleTextView() {
        return this.titleTextView;
    }

    public void setTitleColor(int color) {
        if (this.titleTextView != null) {
            this.titleTextView.setTextColor(color);
        }
    }

    public ActionBar getActionBar() {
        return this.actionBar;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void addViewToContentLayout(View view) {
        if (this.contentLayout != null) {
            // A width and height of -1 equal MATCH_PARENT, so the added view fills the content
            // layout.
            this.contentLayout.addView(view, -1, -1);
        }
    }

    public void addViewToContentLayout(int layoutResID) {
        if (this.contentLayout != null) {
            // Passing contentLayout as root attaches the inflated layout to it and keeps the
            // layout params declared in its XML.
            this.layoutInflater.inflate(layoutResID, contentLayout);
        }
    }

    public void setBackground(int resid) {
        if (this.rootLayout != null) {
            this.rootLayout.setBackgroundResource(resid);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (this.rootLayout != null) {
            // The argument is looked up as a color resource id through getResources, not used as
            // an ARGB value; a raw color that is not a resource id makes the lookup throw.
            this.rootLayout.setBackgroundColor(this.getResources().getColor(color));
        }
    }

    public void hideLoaderWheel() {
        if (this.loaderWheel != null) {
            this.loaderWheel.setVisibility(GONE);
        }
        this.setLoading(false);
    }

    public boolean isShownLoaderWheel() {
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window, so this can be false even right after showLoaderWheel.
        return this.loaderWheel != null ? this.loaderWheel.isShown() : false;
    }

    public void showLoaderWheel() {
        if (this.loaderWheel != null) {
            this.loaderWheel.setVisibility(VISIBLE);
        }
        this.setLoading(true);
    }

    public void hideNotificationView() {
        // Because of the isShown checks, a panel under a hidden ancestor is left alone by hide and
        // made VISIBLE by show.
        if (notificationView != null && this.notificationView.isShown()) {
            this.notificationView.setVisibility(GONE);
        }
    }

    public void showNotificationView() {
        if (this.notificationView != null && !this.notificationView.isShown()) {
            this.notificationView.setVisibility(VISIBLE);
        }
    }

    public void setProgressBarTextViewValue(String value) {
        if (this.progressBarTextView != null) {
            this.progressBarTextView.setText(value);
        }
    }

    public void setProgressBarTextViewColor(int color) {
        if (this.progressBarTextView != null) {
            this.progressBarTextView.setTextColor(color);
        }
    }

    public void setReminderImageViewResource(int resId) {
        if (this.reminderImageView != null) {
            this.reminderImageView.setImageResource(resId);
        }
    }

    public void setReminderTextViewValue(String value) {
        if (this.reminderTextView != null) {
            this.reminderTextView.setText(value);
        }
    }

    public <T extends View> void addAction(T t) {
        // Padding of 5 dp, converted to pixels through AndroidUtil.dip2px, is applied on every
        // side.
        int padding = AndroidUtil.dip2px(this.getContext(), 5f);
        t.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A 1 px left margin separates this view from the previous action.
        params.leftMargin = 1;
        t.setLayoutParams(params);
        actionBar.addAction(t);
    }

    public void addAction(ActionBar.Action action) {
        actionBar.addAction(action);
    }

    public void setHomeAction(ActionBar.Action action) {
        actionBar.setHomeAction(action);
    }

    public void setActionViewBackground(int resid) {
        actionBar.setActionViewBackground(resid);
    }

    public void changeHomeActionStyle(int backgroundResId, int imageResId) {
        // Expects the ActionBar layout to hold an ImageButton with this id; otherwise the cast or
        // the calls below throw.
        ImageButton actionbarHomeBtn = ((ImageButton) actionBar.findViewById(R.id.actionbar_home_btn));
        actionbarHomeBtn.setBackgroundResource(backgroundResId);
        actionbarHomeBtn.setImageResource(imageResId);
    }

    public void setActionEnabled(boolean enable) {
        if (enable) {
            actionBar.setVisibility(VISIBLE);
        } else {
            actionBar.setVisibility(GONE);
        }

    }

    /**
     * 默认: 长显.
     *
     * @param title
     */
    public void showToast(String title) {
        this.showToast(title, Toast.LENGTH_LONG);
    }

    /**
     * 根据时间长度显示Toast.
     */
    public void showToast(String title, int duration) {
        // 告知这个toast时间长短，以及显示的文案.
        SuperToastUtil.showToast(context, duration, title);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    public void hideAction(int index) {
        // index selects the action view through the ActionBar's getChildView.
        this.actionBar.getChildView(index).setVisibility(GONE);
    }

    public void changeActionImage(int index, int resId) {
        // The action at this index must be an ImageButton for the cast to succeed.
        ImageButton labelView = (ImageButton) this.actionBar.getChildView(index);
        labelView.setImageResource(resId);
    }

    public void showAction(int index) {
        this.actionBar.getChildView(index).setVisibility(VISIBLE);
    }

    public TextView getTitleView() {
        return titleTextView;
    }

    public ImageView getArrowImageView() {
        return arrowImageView;
    }

    public View getTitleWrapperView() {
        return titleWrapperView;
    }
}
