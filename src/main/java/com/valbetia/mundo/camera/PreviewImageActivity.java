/*
 * Shows the image paths passed in "resultSelectedImages" as a swipeable, zoomable pager that opens
 * on the last image. settingActionBar must run first because it creates titleView, which onCreate
 * and the page listener then write "current/total" into. The OK button's label shows how many
 * images there are, and pressing it finishes with RESULT_OK and no data. Up finishes without
 * setting a result.
 */
package com.valbetia.mundo.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valbetia.mundo.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageActivity extends LabaActivity {
	
	/**
	 * One ImageViewTouch per path, built once in setupPager and kept for the activity's lifetime;
	 * the path is stored in each view's tag.
	 */
	private List<ImageView> imageViews;
	private ArrayList<String> selectedImages;
	/**
	 * Set after setupPager from the adapter count and used by the page listener.
	 */
	private int totalCount;
	
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	private Button okButton;
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);
		
		settingActionBar();
		
		Intent intent = getIntent();
		selectedImages = intent.getStringArrayListExtra("resultSelectedImages");
		imageViews = new ArrayList<ImageView>();
		
		// Must be found before setupPager, which attaches its click listener.
		okButton = (Button) findViewById(R.id.btn_ok);
		int count = selectedImages.size();
		okButton.setText("确定(" + count + ")");
		setupPager();
		
        totalCount = pagerAdapter.getCount();
        // With 3 images this selects index 2 and the title reads "3/3".
        pager.setCurrentItem(totalCount - 1);
        titleView.setText(totalCount + "/" + totalCount);
	}
	
	private void setupPager(){
		for(String path : selectedImages) {
			ImageViewTouch view = new ImageViewTouch(this, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setTag(path);
			imageViews.add(view);
		}
		
		pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(imageViews);
        pager.setAdapter(pagerAdapter);
        
        okButton.setOnClickListener(createOkClickListener());
        pager.setOnPageChangeListener(createPageChangeListener());
	}
	
	private ViewPager.OnPageChangeListener createPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Pages are zero-based, so swiping to index 0 of 3 shows "1/3".
				titleView.setText((arg0 + 1) + "/" + totalCount);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		};
	}
	
	@Override
	protected void settingActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("照片");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		LayoutInflater inflator = getLayoutInflater();
		titleView = (TextView) inflator.inflate(R.layout.actionbar_title_textview, null);
		actionBar.setCustomView(titleView, new ActionBar.LayoutParams(Gravity.CENTER));
	}
	
    private View.OnClickListener createOkClickListener() {
        return v -> onOkClicked(v);
    }

    final void onOkClicked(View v) {
        setResult(RESULT_OK);
        finish();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	
	/**
	 * 图片浏览适配器
	 */
	private class ImagePagerAdapter extends PagerAdapter{

		private List<ImageView> images;
		
		public ImagePagerAdapter(List<ImageView> listViews) {
			this.images = listViews;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Tells the pager that no page keeps its position, so every page is rebuilt after
			// notifyDataSetChanged.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return images.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Starts a fresh async load, decoded near 480x640, each time a page is instantiated, then
		 * attaches the same prebuilt view and returns it as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView icon = images.get(position);
			String path = (String) icon.getTag();
			String imageUri = "file://" + path;// from Files
			
			ImageSize imageSize = new ImageSize(480, 640);
			
			ImageLoader.getInstance().loadImage(imageUri, imageSize, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					icon.setImageBitmap(loadedImage);
				}
			});
			
			((ViewPager) container).addView(icon, 0);
			return icon;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removes views for positions still in the list.
			if (position < images.size()) {
				container.removeView(images.get(position));
			}
		}
		
		@Override  
		public void notifyDataSetChanged() {  
		    super.notifyDataSetChanged();
		}
	}
}
