/*
 * Holds the settings of one slide and binds them to the view a subclass builds. The fluent setters
 * return this so a slide can be configured in one chain. getView is left to subclasses, which call
 * bindEventAndShow on the views they create to get click handling and the image.
 */
package com.brarara.wcs.ui.widget.ImageSlider.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One slide of a SliderLayout: an image loaded from a url, a description and a bundle for the
 * caller's own data.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected Context mContext;
    /**
     * Never replaced, so callers can put their own values in it and read them back in the click
     * listener.
     */
    private final Bundle mBundle = new Bundle();
    private String mUrl;
    private String mDescription;
    /**
     * Fit is the default and the only value.
     */
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract View getView();

    /**
     * Wires the click listener and loads the image into target.
     */
    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    // The listener is read at click time, so one set after the view was built
                    // still receives clicks.
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (mScaleType == ScaleType.Fit) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Loads through the shared ImageLoader instance, so the image may appear after getView has
        // returned.
        ImageLoader.getInstance().displayImage(mUrl, target);
    }
}
