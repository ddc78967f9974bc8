/*
 * Activity base that wraps every screen in a BaseView. The guarded creation hook builds the
 * BaseView, sets it as the real content view and installs a CancelAction as the home action. The
 * overridden setContentView methods then route subclass layouts into the BaseView's content area
 * instead of replacing it. The remaining methods forward title, action bar, loader, notification
 * and toast calls to that BaseView.
 */
package com.brarara.wcs.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarara.wcs.actions.CancelAction;
import com.markupartist.android.widget.ActionBar;

/**
 * 采用继承的方式，外层就一个View，里面有一层层对应的布局.
 */
public abstract class BaseViewActivity extends BaseActivity {
    private BaseView baseView;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        this.baseView = new BaseView(this);
        // super.setContentView is needed here, since this class's own setContentView would try to
        // add the BaseView into itself.
        super.setContentView(this.baseView);
        this.setDefaultHomeAction();
    }

    @Override
    public void setContentView(View view) {
        // Subclass views go inside the wrapper's content layout, so the action bar and loader stay
        // around them.
        this.baseView.addViewToContentLayout(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        this.baseView.addViewToContentLayout(layoutResID);
    }

    public ActionBar getWcsActionBar() {
        return this.baseView.getActionBar();
    }

    public void setTitle(String value) {
        this.baseView.setTitle(value);
    }

    public TextView getTitleTextView() {
        return this.baseView.getTitleTextView();
    }

    @Override
    public void setTitleColor(int resId) {
        // The value reaches TextView.setTextColor through BaseView, so it must be an ARGB color
        // rather than a resource id.
        this.baseView.setTitleColor(resId);
    }

    /**
     * set default home action.
     */
    public void setDefaultHomeAction() {
        // A CancelAction bound to this activity is the default; subclasses can replace it through
        // setHomeAction.
        this.setHomeAction(new CancelAction(this));
    }

    public void setHomeAction(ActionBar.AbstractAction action) {
        this.getWcsActionBar().setHomeAction(action);
    }

    public void addAction(ActionBar.AbstractAction action) {
        this.getWcsActionBar().addAction(action);
    }

    public void hideLoaderWheel() {
        this.baseView.hideLoaderWheel();
    }

    public void showLoaderWheel() {
        this.baseView.showLoaderWheel();
    }

    public void hideNotificationView() {
        this.baseView.hideNotificationView();
    }

    public void showNotificationView() {
        this.baseView.showNotificationView();
    }

    public void setProgressBarTextViewValue(String value) {
        this.baseView.setProgressBarTextViewValue(value);
    }

    public void setReminderImageViewResource(int resId) {
        this.baseView.setReminderImageViewResource(resId);
    }

    public void setReminderTextViewValue(String value) {
        this.baseView.setReminderTextViewValue(value);
    }

    public BaseView getBaseView() {
        return baseView;
    }

    public void setActionBarBackground(int resid) {
        this.getWcsActionBar().setBackgroundResource(resid);
    }

    public void changeHomeActionStyle(int backgroundResId, int imageResId) {
        this.baseView.changeHomeActionStyle(backgroundResId, imageResId);

    }

    public <T extends View> void addAction(T t) {
        this.baseView.addAction(t);

    }

    public void setActionViewBackground(int resid) {
        this.baseView.setActionViewBackground(resid);

    }

    public boolean isShownLoaderWheel() {
        return this.baseView.isShownLoaderWheel();
    }

    /**
     * 默认: 短显.
     *
     * @param title
     */
    public void showToast(String title) {
        // Short by default here, whereas BaseView's own single-argument showToast uses the long
        // duration.
        this.baseView.showToast(title, Toast.LENGTH_SHORT);
    }

    /**
     * 根据时间长度显示Toast.
     */
    public void showToast(String title, int duration) {
        this.baseView.showToast(title, duration);
    }

    public boolean isLoading() {
        return baseView.isLoading();
    }

    public void setLoading(boolean isLoading) {
        // Changes only the flag; the loader wheel's visibility stays as it was.
        this.baseView.setLoading(isLoading);
    }
}
