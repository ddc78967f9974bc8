/*
 * Hosts the slides in a ViewPager that it creates itself and fills through the private
 * SliderAdapter. addSlider and removeAllSliders change the adapter's list, then notify both the
 * adapter and, if it exists, the indicator so the dot count follows. A page-change listener hands
 * the newly selected page's view to the custom animation, and a Handler re-posts cycleRunnable to
 * advance pages while a positive duration is set. The duration field is shared by setDuration and
 * the runnable, which reads it on each run.
 */
package com.brarara.wcs.ui.widget.ImageSlider;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarara.common.draw.DensityUtils;
import com.brarara.wcs.ui.widget.ImageSlider.Animations.BaseAnimationInterface;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.viewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner slider: a ViewPager of BaseSliderView slides, an optional circle indicator and
 * automatic cycling once setDuration gets a positive interval.
 */
public class SliderLayout extends RelativeLayout {

    /**
     * Only one value exists; setPresetTransformer does not read its argument.
     */
    public enum Transformer {
        Accordion
    }

    /**
     * Only one value exists; setPresetIndicator does not read its argument.
     */
    public enum PresetIndicators {
        Center_Bottom
    }

    private final ViewPager viewPager;
    private final SliderAdapter sliderAdapter = new SliderAdapter();
    /**
     * Created on the thread that builds the view, normally the main thread, so the runnable runs
     * there and may touch the pager.
     */
    private final Handler cycleHandler = new Handler();
    private CirclePageIndicator indicator;
    private BaseAnimationInterface customAnimation;
    private long duration;

    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself even with zero or one slide, so cycling picks up slides added later.
            // The modulo wraps around: with 3 slides, page 2 goes to (2 + 1) % 3 = 0.
            int count = sliderAdapter.getCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            cycleHandler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(sliderAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (customAnimation == null) {
                    return;
                }
                // Null when the selected page has no live view yet; then no animation runs.
                View view = sliderAdapter.getShownView(position);
                if (view != null) {
                    // Both calls come back to back, so the prepare step only resets state just
                    // before the appear step runs.
                    customAnimation.onPrepareNextItemShowInScreen(view);
                    customAnimation.onNextItemAppear(view);
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSlider(BaseSliderView slider) {
        sliderAdapter.sliders.add(slider);
        sliderAdapter.notifyDataSetChanged();
        if (indicator != null) {
            indicator.notifyDataSetChanged();
        }
    }

    public void removeAllSliders() {
        sliderAdapter.sliders.clear();
        sliderAdapter.notifyDataSetChanged();
        if (indicator != null) {
            indicator.notifyDataSetChanged();
        }
    }

    public void setPresetTransformer(Transformer transformer) {
        // Accordion folds the leaving page towards its outer edge.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position runs from -1 to 0 for the page leaving to the left and from 0 to 1 for
                // the page coming in from the right. At -0.25 the left page pivots on its left
                // edge at scale 0.75; at 0.25 the right page pivots on its right edge at scale
                // 0.75.
                page.setPivotX(position < 0 ? 0 : page.getWidth());
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
            }
        });
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        // The indicator is created and attached once; later calls only make it visible again.
        if (indicator == null) {
            indicator = new CirclePageIndicator(getContext());
            int padding = DensityUtils.dipTopx(getContext(), 6);
            indicator.setPadding(padding, padding, padding, padding);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            addView(indicator, params);
            indicator.setViewPager(viewPager);
        }
        indicator.setVisibility(View.VISIBLE);
    }

    public void setIndicatorInVisible() {
        if (indicator != null) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        customAnimation = animation;
    }

    /**
     * A positive duration (ms) starts cycling through the slides at that interval; 0 stops it.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        // Removing the pending run first keeps two runnables from being queued when setDuration is
        // called twice.
        stopAutoCycle();
        if (duration > 0) {
            cycleHandler.postDelayed(cycleRunnable, duration);
        }
    }

    public void stopAutoCycle() {
        cycleHandler.removeCallbacks(cycleRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cycling is not resumed on reattach; setDuration must be called again.
        stopAutoCycle();
        super.onDetachedFromWindow();
    }

    private static class SliderAdapter extends PagerAdapter {

        final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
        private final List<View> shownViews = new ArrayList<View>();

        /**
         * Compares a live view's tag with the slider at position by identity; if the same slider
         * was added twice, the first live view carrying it is returned.
         */
        View getShownView(int position) {
            for (View view : shownViews) {
                if (view.getTag() == sliders.get(position)) {
                    return view;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Slides are rebuilt after add or remove.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseSliderView slider = sliders.get(position);
            // TextSliderView builds a new view on each call, so pages rebuilt after
            // notifyDataSetChanged get fresh views.
            View view = slider.getView();
            // The tag is the link getShownView uses to map a position back to its view.
            view.setTag(slider);
            container.addView(view);
            shownViews.add(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Keeps shownViews limited to the pages the pager currently holds.
            shownViews.remove(object);
        }
    }
}
