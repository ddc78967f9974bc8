/*
 * Builds and runs a bottom sheet of share targets inside a ShareSDK FakeActivity. Callers fill the
 * shared parameter map and the list of custom entries through the setters, then call show.
 * onCreate then builds the views, hands the map and entries to the PlatformList, and slides the
 * sheet up. A tap on the outer frame or on the cancel button marks the run as canceled and calls
 * onfinish, which slides the sheet down and finishes. Values set before show reach the list
 * through onCreate.
 */
package com.brarara.wcs.sharesdk.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlatformView extends FakeActivity implements View.OnClickListener {
	private PlatformActionListener actionListener;
	/**
	 * Keys are the parameter names handed to PlatformList in onCreate. Values are Strings, except
	 * latitude and longitude, which are stored as boxed Floats.
	 */
	private HashMap<String, Object> shareParams = new HashMap<String, Object>();
	/**
	 * Custom entries kept in the order the setCustomerLogo overloads added them, handed to the
	 * list in onCreate.
	 */
	private ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
	private FrameLayout contentLayout;
	private PlatformList platformList;
	private Button cancelButton;

	private boolean ssoDisabled;
	/**
	 * Guards onfinish, so a second tap or key event during the exit slide neither restarts the
	 * animation nor finishes twice.
	 */
	private boolean isFinishing;
	/**
	 * Set when the user dismisses by tapping outside, pressing cancel or pressing back; onfinish
	 * logs its event only when this is true.
	 */
	private boolean isCanceled;

	private Animation enterAnimation;
	private Animation exitAnimation;
	
	private ShareContentCustomizeCallback customizeCallback;
	
	public PlatformView() {
	}

	/**
	 * 显示分享平台界面
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public void show(Context context) {
		super.show(context, null);
	}

	/**
	 * 设置执行完成状态监听接口
	 * 
	 * @param l
	 *            要监听的完成回调
	 */
	public void setCallback(PlatformActionListener l) {
		actionListener = l;
	}

	public PlatformActionListener getCallback() {
		return actionListener;
	}

	/**
	 * 设置分享标题
	 */
	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	/**
	 * 设置分享副标题
	 */
	public void setSubTitle(String subTitle) {
		shareParams.put("subTitle", subTitle);
	}
	
	/**
	 * 设置扩展信息
	 */
	public void setExtInfo(String extInfo) {
		shareParams.put("extInfo", extInfo);
	}
	
	/**
	 * 设置链接
	 */
	public void setTitleUrl(String url) {
		shareParams.put("titleUrl", url);
	}

	/**
	 * 设置分享文本
	 */
	public void setText(String text) {
		shareParams.put("text", text);
	}

	/**
	 * 获取分享内容
	 */
	public String getText() {
		// Returns null only when text was never set. A text set to null comes back as the string
		// "null" through String.valueOf, so setText(null) then getText() gives "null".
		return shareParams.containsKey("text") ? String.valueOf(shareParams.get("text")) : null;
	}
	
	/**
	 * 设置图片路径
	 */
	public void setImagePath(String imagePath) {
		// Null or empty paths are ignored, so an earlier non-empty path stays in the map instead
		// of being cleared.
		if (!TextUtils.isEmpty(imagePath)) {
			shareParams.put("imagePath", imagePath);
		}
	}

	public void setImageUrl(String imageUrl) {
		// As with the image path, null or empty URLs leave any earlier value in place.
		if (!TextUtils.isEmpty(imageUrl)) {
			shareParams.put("imageUrl", imageUrl);
		}
	}

	/**
	 * 设置单击后的跳转地址
	 */
	public void setUrl(String url) {
		shareParams.put("url", url);
	}

	/**
	 * 设置文件路径
	 */
	public void setFilePath(String filePath) {
		shareParams.put("filePath", filePath);
	}

	/**
	 * 分享的评论信息
	 */
	public void setComment(String comment) {
		shareParams.put("comment", comment);
	}

	/**
	 * 分享内容的来源，如网站名
	 */
	public void setSite(String site) {
		shareParams.put("site", site);
	}

	/**
	 * 分享内容的网站地址
	 */
	public void setSiteUrl(String siteUrl) {
		shareParams.put("siteUrl", siteUrl);
	}

	/**
	 * 内容的纬度
	 */
	public void setLatitude(float latitude) {
		shareParams.put("latitude", latitude);
	}

	/**
	 * 内容的经度
	 */
	public void setLongitude(float longitude) {
		shareParams.put("longitude", longitude);
	}

	/**
	 * 设置预分享的平台
	 */
	public void setPlatform(String platform) {
		shareParams.put("platform", platform);
	}

	/**
	 * 设置分享时回调
	 */
	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}
	
	/**
	 * 获取设置回调
	 */
	public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
		return customizeCallback;
	}
	
	/**
	 * 添加自定义分享入口
	 * 
	 * @param icon
	 *            分享图标
	 * @param label
	 *            分享名称
	 * @param listener
	 *            分享事件监听器
	 */
	public void setCustomerLogo(Bitmap icon, String label, View.OnClickListener listener) {
		// Each call appends a new entry with no check on the label, so two calls with the same
		// label add two entries.
		CustomerLogo cl = new CustomerLogo();
		cl.label = label;
		cl.icon = icon;
		cl.clickListener = listener;
		customerLogos.add(cl);
	}

	/**
	 * 添加自定义分享入口
	 * 
	 * @param cl
	 *            自定义入口项
	 */
	public void setCustomerLogo(CustomerLogo cl) {
		customerLogos.add(cl);
	}

	/**
	 * 关闭SSO授权
	 */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	@Override
	public void onCreate() {
		// The flags are reset here so a shown instance starts uncanceled and able to finish.
		super.onCreate();
		isFinishing = false;
		isCanceled = false;

		// initViews has to run before setContentView and before the list calls below, because it
		// creates contentLayout, platformList and cancelButton.
		initViews();
		initAnimations();

		activity.setContentView(contentLayout);

		platformList.setData(shareParams, false);
		platformList.setCustomerLogos(customerLogos);
		cancelButton.setOnClickListener(this);
		// Drops any animation still attached to the frame before starting the 300 ms slide-up.
		contentLayout.clearAnimation();
		contentLayout.startAnimation(enterAnimation);
		ShareSDK.logDemoEvent(1, null);
	}

	private void initViews() {

		contentLayout = new FrameLayout(getContext());
		// Clicks on the outer frame cancel the sheet, so the area above the sheet works as a
		// tap-to-dismiss region.
		contentLayout.setOnClickListener(this);

		// Consuming every touch keeps taps inside the white sheet from falling through to the
		// outer frame's cancel listener.
		LinearLayout llPage = new LinearLayout(getContext()) {
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		llPage.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// BOTTOM gravity with wrapped height pins the sheet to the bottom of the full-screen
		// frame, leaving the frame exposed above it.
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		contentLayout.addView(llPage);
		
		platformList = new PlatformList(getContext());
		platformList.setParent(this);
		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		platformList.setLayoutParams(lpWg);
		llPage.addView(platformList);

		cancelButton = new Button(getContext());
		cancelButton.setTextColor(android.graphics.Color.WHITE);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		int resId = R.getStringRes(getContext(), "cancel");
		// The text is set only when the returned id is positive; otherwise the button keeps no
		// text.
		if (resId > 0) {
			cancelButton.setText(resId);
		}
		cancelButton.setPadding(0, 0, 0, R.dipToPx(getContext(), 5));
		// This later call wins, so the button text ends up in the red resource color rather than
		// the white set above.
		cancelButton
				.setTextColor(getContext().getResources().getColor(com.brarara.wcs.R.color.red));
		cancelButton.setBackgroundResource(com.brarara.wcs.R.drawable.cancel_bt_selector);
		LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, R.dipToPx(getContext(), 45));
		int dp_10 = R.dipToPx(getContext(), 10);
		lpBtn.setMargins(dp_10, dp_10, dp_10, dp_10);
		cancelButton.setLayoutParams(lpBtn);
		llPage.addView(cancelButton);


	}

	private void initAnimations() {
		// Y moves from 1.0 to 0.0 of the animated view's own height. Because it is applied to
		// contentLayout, the whole frame starts one full height below its place and slides up in
		// 300 ms; X stays 0.
		enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		enterAnimation.setDuration(300);
		// The reverse path: Y goes from 0.0 to 1.0 of the frame's height, sliding it off the
		// bottom in 300 ms.
		exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		exitAnimation.setDuration(300);
	}

	public void onClick(View v) {
		// Only the outer frame and the cancel button end the screen; any other view that sends
		// clicks here is ignored.
		if (v.equals(contentLayout) || v.equals(cancelButton)) {
			isCanceled = true;
			onfinish();
		}
	}

	public boolean onKeyEvent(int type, KeyEvent event) {
		// Back only sets the cancel flag here; what happens next is left to FakeActivity's
		// onKeyEvent.
		if (type == KeyEvent.KEYCODE_BACK) {
			isCanceled = true;
		}

		return super.onKeyEvent(type, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// platformList is null until onCreate has built the views, so a configuration change
		// before that is skipped.
		if (platformList != null) {
			platformList.onConfigurationChanged();
		}
	}

	public void onfinish() {
		if (!isFinishing) {
			// exitAnimation is null when initAnimations has not run, so the screen finishes at
			// once without animating.
			if (exitAnimation == null) {
				isFinishing = true;
				super.finish();
			} else {
				if (isCanceled) {
					ShareSDK.logDemoEvent(2, null);
				}
				// Set before the animation starts, so calls made while it runs return at the outer
				// check.
				isFinishing = true;

				exitAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// Hiding the frame at the end stops it from snapping back to its resting
						// place, since the translation does not persist after the animation ends.
						contentLayout.setVisibility(View.GONE);
					}
				});
				contentLayout.clearAnimation();
				contentLayout.startAnimation(exitAnimation);
				// finish is called right after the slide-down starts, without waiting for
				// onAnimationEnd.
				finish();
			}
		}
	}

	
}
