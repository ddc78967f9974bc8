/*
 * Serves a list of prebuilt page views to a ViewPager and uses each view itself as the page key,
 * so isViewFromObject is an identity check.
 */
package com.brarara.wcs.util.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StepPagerAdapter extends PagerAdapter {

    private List<View> views;
    private static final String TAG = StepPagerAdapter.class.getSimpleName();
    private static final int defaultState = 1;

    public StepPagerAdapter(List<View> listViews) {
        this.views = listViews;
    }
    
    public List<View> getListViews(){
    	return this.views;
    }
    
    @Override
    public int getItemPosition(Object object) {   
       // POSITION_NONE makes the pager destroy and re-instantiate every page on each
       // notifyDataSetChanged, so edits made through getListViews are shown.
       return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object viewObject) {
        return view == viewObject;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, so it is removed directly, even when views were
        // removed from the list.
        container.removeView((View) object);
    }
    
    @Override   
    public void notifyDataSetChanged() {   
       super.notifyDataSetChanged();   
    }  

}
