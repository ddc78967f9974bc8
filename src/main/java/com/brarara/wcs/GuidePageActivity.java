/*
 * Shows four full-screen guide images in a swipeable pager with back and forward arrows, a close
 * button, and a button that is visible only on the last page. The page-change listener keeps
 * currentPage in step, and the arrow listeners use it for their bounds. Every exit goes through
 * finishGuide, which opens the home screen only when the guide was started from the splash screen,
 * then closes the guide.
 */
package com.brarara.wcs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.wcs.base.BaseActivity;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.adapter.ViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面.
 * 
 */
public class GuidePageActivity extends BaseActivity {
	
	private static final String logTag = "GuidePageActivity";

	/**
	 * The order of the pages; the array length sets the last-page index that the arrows and the
	 * final button use.
	 */
	private static final int[] guideImages = new int[] { R.drawable.guide01,
			R.drawable.guide02, R.drawable.guide03, R.drawable.guide04 };

	private ViewPager viewPager; // android-support-v4中的滑动组件

	private List<View> pageViews; // 滑动的页面集合

	private ViewPageAdapter pageAdapter;

	/**
	 * Starts at 0 and is changed only by onPageSelected.
	 */
	private int currentPage;

	private TextView experienceButton;

	private ImageView closeImageView, leftArrow, rightArrow;
	
	private boolean fromSplash = false;

	private View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View v) {
			finishGuide();
		}
	};

	private View.OnClickListener prevListener = new View.OnClickListener() {
		public void onClick(View v) {

			// On the first page the back arrow only shows a toast.
			if (currentPage >= 1) {

				viewPager.setCurrentItem((currentPage - 1), true);

			} else {

				AndroidUtil.displayToast(GuidePageActivity.this, "已到首页");

			}
		}
	};

	private View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {

			// With four images, pages 0 to 2 advance, while on page 3 the forward arrow ends the
			// guide like the final button.
			if (currentPage < guideImages.length - 1) {

				viewPager.setCurrentItem((currentPage + 1), true);

			} else {

				finishGuide();

			}
		}
	};
	
	private View.OnClickListener experienceListener = new View.OnClickListener() {
		public void onClick(View v) {
			finishGuide();
		}
	};
	
	// 指引图片滑动监听器.
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// no operation
		}

		public void onPageScrollStateChanged(int arg0) {
			// no operation
		}

		public void onPageSelected(int index) {

			currentPage = index;

			// The final button appears only on the last page and hides again when the user swipes
			// back.
			if (index == guideImages.length - 1) {

				experienceButton.setVisibility(View.VISIBLE);

			} else {

				experienceButton.setVisibility(View.GONE);

			}

		}
	};

	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.guide_page_layout);
		
		// False unless the starter passes the extra, in which case leaving the guide just returns
		// to the previous screen.
		fromSplash = getIntent().getBooleanExtra("extraFromSplashActivity", false);

		closeImageView = (ImageView) findViewById(R.id.closeImageView);

		closeImageView.setOnClickListener(this.closeListener);

		leftArrow = (ImageView) findViewById(R.id.arrowLeftImageView);

		leftArrow.setOnClickListener(this.prevListener);

		rightArrow = (ImageView) findViewById(R.id.arrowRightImageView);

		rightArrow.setOnClickListener(this.nextListener);

		experienceButton = (TextView) findViewById(R.id.experienceTextView);

		experienceButton.setOnClickListener(this.experienceListener);

		initViewPager();
	}

	/**
	 * 初始化viewpager与它对应的适配器.
	 */
	private void initViewPager() {

		pageViews = new ArrayList<View>();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The screen size is used to decode each image at a sample size close to what is
		// displayed, rather than at full resolution.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		for (int i = 0; i < guideImages.length; i++) {

			// 按屏幕尺寸从资源中解码引导图片.
			Bitmap bitmap = AndroidUtil.decodeSampledBitmapFromResource(
					getResources(), guideImages[i], width, height);

			ImageView imageView = new ImageView(this);

			// FIT_XY stretches each image to fill the screen, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

			imageView.setLayoutParams(params);

			imageView.setImageBitmap(bitmap);

			pageViews.add(imageView);

			super.registerResource(bitmap);
		}

		pageAdapter = new ViewPageAdapter(pageViews);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		viewPager.setAdapter(pageAdapter);

		// Without this listener, currentPage would stay 0 after swipes and the arrows would move
		// from the wrong page.
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 指引画面浏览完毕,然后推进下一个界面.
	 */
	private void finishGuide() {
		
		// Only a launch from the splash screen continues to the home screen; otherwise finish()
		// returns to the caller.
		if(fromSplash) {// 从SplashActivity过来的才进入首页
			Intent intent = new Intent(GuidePageActivity.this, HomeActivity.class);
			startActivity(intent);
		} 

		finish();
	}
}
