package com.brarara.wcs.ui.widget.ImageSlider.Animations;

import android.view.View;

/**
 * Called by SliderLayout when the shown slide changes.
 */
public interface BaseAnimationInterface {

    void onPrepareNextItemShowInScreen(View next);

    void onNextItemAppear(View view);
}
