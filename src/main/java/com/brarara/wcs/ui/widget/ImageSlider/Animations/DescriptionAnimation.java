/*
 * Animates a slide's description band when the slide is selected, finding the band by
 * DESCRIPTION_TAG so slides without one are left alone.
 */
package com.brarara.wcs.ui.widget.ImageSlider.Animations;

import android.view.View;

import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;

/**
 * Hides the slide's description while the slide comes in, then slides it up from the bottom.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        View description = next.findViewWithTag(TextSliderView.DESCRIPTION_TAG);
        if (description != null) {
            description.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewWithTag(TextSliderView.DESCRIPTION_TAG);
        if (description != null) {
            description.setVisibility(View.VISIBLE);
            // Starts one band height below its place and rises to 0 over 500 ms; if the band has
            // not been laid out, its height is 0 and it simply appears.
            description.setTranslationY(description.getHeight());
            description.animate().translationY(0).setDuration(500).start();
        }
    }
}
