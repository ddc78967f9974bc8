/*
 * Serves a fixed list of prepared views to a ViewPager; each view is both the page and its key
 * object.
 */
package com.brarara.wcs.util.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views, one page a view (the guide pages).
 */
public class ViewPageAdapter extends PagerAdapter {

	private List<View> pageViews;

	public ViewPageAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// A view can have only one parent, so destroyItem removes it again before the pager asks
		// for the same page later; the list keeps the view for that.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
