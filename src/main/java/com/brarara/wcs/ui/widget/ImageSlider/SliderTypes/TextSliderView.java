/*
 * Builds each slide as a FrameLayout with a full-size image and a single-line description band at
 * the bottom, then hands it to bindEventAndShow so the whole slide takes clicks.
 */
package com.brarara.wcs.ui.widget.ImageSlider.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.common.draw.DensityUtils;

/**
 * Slide with the image filling it and the description on a dark band at the bottom.
 */
public class TextSliderView extends BaseSliderView {

    /**
     * DescriptionAnimation finds the band by this tag, so changing the tag here alone stops the
     * animation from finding it.
     */
    public static final String DESCRIPTION_TAG = "slider_description";

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // A new view tree is made on each call, so the pager never reuses one view for two pages.
        FrameLayout layout = new FrameLayout(mContext);
        ImageView imageView = new ImageView(mContext);
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView description = new TextView(mContext);
        int padding = DensityUtils.dipTopx(mContext, 8);
        description.setPadding(padding, padding, padding, padding);
        description.setTextColor(Color.WHITE);
        // Black at alpha 0x77, about 47% opaque, so the image shows through the band.
        description.setBackgroundColor(0x77000000);
        description.setSingleLine();
        description.setText(getDescription());
        description.setTag(DESCRIPTION_TAG);
        // Added after the image, so it is drawn on top of it.
        layout.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bindEventAndShow(layout, imageView);
        return layout;
    }
}
