/*
 * Builds a bottom-sheet share panel as a FakeActivity, with a translucent top area over a white
 * bottom panel that holds a platform grid and a cancel button. Callers fill the shareParams map
 * through the setters and add custom logos before show. onCreate then builds the views and
 * animations, and hands the map and the logo list to the grid, which gets this object as its
 * parent. Tapping outside the panel, pressing the cancel button or pressing back marks the panel
 * cancelled. onfinish plays the exit slide once and uses the finishing flag to ignore repeat
 * calls.
 */
package com.brarara.share.onekeyshare;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.ShareSDKR;

import com.brarara.service.service.SystemService;
import com.brarara.share.R;
import com.mob.tools.FakeActivity;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PlatformView extends FakeActivity implements View.OnClickListener {
	/**
	 * Set as soon as onfinish starts, so later outside taps, cancel taps or onfinish calls return
	 * at once.
	 */
	private boolean finishing;
	/**
	 * True when the user dismissed the panel by an outside tap, the cancel button or back;
	 * onfinish then passes 2 to ShareSDK.logDemoEvent.
	 */
	private boolean cancelled;
	private FrameLayout rootLayout;
	private PlatformGridView gridView;
	private Button cancelButton;
	/**
	 * Keyed by names such as "text" and "imagePath"; the setters fill it, and onCreate passes it
	 * to the grid through setData.
	 */
	private HashMap<String, Object> shareParams;
	private Animation enterAnimation;
	private Animation exitAnimation;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	/**
	 * Extra grid entries; onCreate passes this same list object to the grid.
	 */
	private ArrayList<CustomerLogo> customerLogos;
	private boolean ssoDisabled;

	public PlatformView() {
		shareParams = new HashMap<String, Object>();
		customerLogos = new ArrayList<CustomerLogo>();
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it show up in this view and
	 * in the grid.
	 */
	public static HashMap getShareParams(PlatformView view) {
		return view.shareParams;
	}

	public static FrameLayout getRootLayout(PlatformView view) {
		return view.rootLayout;
	}

	/**
	 * Appends a copy-text entry to customerLogos and returns that same list, so the paste entry
	 * comes after any logos added through setCustomerLogo before onCreate.
	 */
	private ArrayList<CustomerLogo> createPasteLogos() {
		CustomerLogo	 pasteLogo = new CustomerLogo();
			pasteLogo.label = getContext().getResources().getString(R.string.share_paste);
			pasteLogo.logo = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.logo_paste);
			pasteLogo.listener = new View.OnClickListener() {
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					if (cmb == null) {
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.share_paste_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						// A missing or null "text" entry copies an empty string.
						Object text = getShareParams(PlatformView.this).get("text");
						cmb.setText(text == null ? "" : text.toString());
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.share_paste_to),
								Toast.LENGTH_SHORT).show();
					}

					// Closes the panel whether the copy worked or the clipboard was unavailable.
					PlatformView.this.finish();
				}
			};

		this.customerLogos.add(pasteLogo);
		return this.customerLogos;
	}

	private void initAnimations() {
		// The panel enters from one full own height below its place,
		// and exits the reverse way. Each takes 300 ms.
		this.enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
		this.enterAnimation.setDuration(300L);
		this.exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 1.0F);
		this.exitAnimation.setDuration(300L);
	}

	/**
	 * The bottom panel is added after the top view, so it is drawn above it at the bottom edge.
	 */
	private void initViews() {
		this.rootLayout = new FrameLayout(getContext());
		// A tap on the root outside the panel reaches onClick and counts as a cancel.
		this.rootLayout.setOnClickListener(this);
		// Consumes touches so taps on the panel do not reach the root layout
		LinearLayout bottomLayout = new LinearLayout(getContext()) {
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		FrameLayout.LayoutParams lprlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The panel sits at the bottom of the screen.
		lprlp.gravity = Gravity.BOTTOM;
		bottomLayout.setLayoutParams(lprlp);

		int bottomH = bottomLayout.getMeasuredHeight();
		FrameLayout.LayoutParams lprtop = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ResHelper.getScreenHeight(getContext()) - bottomH);
		View top = new View(getContext());
		top.setBackgroundColor(getContext().getResources().getColor(R.color.black_translucent));
		top.setLayoutParams(lprtop);
		this.rootLayout.addView(top);
		this.rootLayout.addView(bottomLayout);

		this.gridView = new PlatformGridView(getContext());
		this.gridView.setParent(this);
		LinearLayout.LayoutParams lprgv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.gridView.setLayoutParams(lprgv);
		bottomLayout.addView(this.gridView);

		this.cancelButton = new Button(getContext());
		this.cancelButton.setTextColor(Color.WHITE);
		this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		// Looks up the ShareSDK string resource named "cancel"; if the lookup gives 0 or less, the
		// button is left with no text.
		int resId = ShareSDKR.getStringRes(getContext(), "cancel");
		if (resId > 0) {
			this.cancelButton.setText(resId);
		}
		cancelButton.setPadding(0, 0, 0, ResHelper.dipToPx(getContext(), 0));
		this.cancelButton.setTextColor(getContext().getResources().getColor(R.color.global_red));
		this.cancelButton.setBackgroundColor(getContext().getResources().getColor(R.color.background_color));
		LinearLayout.LayoutParams lprBtnCancel = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						ResHelper.dipToPx(getContext(), 45));
		
		int margin = ResHelper.dipToPx(getContext(), 0);
		lprBtnCancel.setMargins(margin, margin, margin, margin);
		this.cancelButton.setLayoutParams(lprBtnCancel);
		bottomLayout.addView(this.cancelButton);
	}

	public void disableSSOWhenAuthorize() {
		this.ssoDisabled = true;
	}

	public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
		return this.customizeCallback;
	}

	/**
	 * Returns null when there is no "text" key, but a key mapped to null gives the four-letter
	 * string "null" through String.valueOf.
	 */
	public String getText() {
		String text = null;
		if (this.shareParams.containsKey("text")) {
			text = String.valueOf(this.shareParams.get("text"));
		}
		return text;
	}

	public void onClick(View v) {
		// Only these two views lead to a cancel; clicks from any other view are ignored here.
		if ((v.equals(this.rootLayout)) || (v.equals(this.cancelButton))) {
			this.cancelled = true;
			onfinish();
		}
	}

	/**
	 * Lets the grid lay itself out again after rotation; this is skipped if it comes before
	 * onCreate has built the grid.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.gridView != null)
			this.gridView.onConfigurationChanged();
	}

	/**
	 * Resets both flags so the panel starts out neither finishing nor cancelled. initViews must
	 * run before setContentView and before gridView is used.
	 */
	public void onCreate() {
		super.onCreate();
		this.finishing = false;
		this.cancelled = false;
		initViews();
		initAnimations();
		this.activity.setContentView(this.rootLayout);
		// Both branches pass the same map with false; only the China edition adds the paste entry
		// to the logo list.
		if (SystemService.getInstance().isChinaEdition()) {
			this.gridView.setData(this.shareParams, false);
			this.gridView.setCustomerLogos(createPasteLogos());
		} else {
			this.gridView.setData(this.shareParams, false);
			this.gridView.setCustomerLogos(this.customerLogos);
		}

		this.cancelButton.setOnClickListener(this);
		this.rootLayout.clearAnimation();
		this.rootLayout.startAnimation(this.enterAnimation);
		// Event 1 marks the panel being shown; onfinish logs event 2 when the panel was cancelled.
		ShareSDK.logDemoEvent(1, null);
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Going back counts as a cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.cancelled = true;
		}
		// The key event still goes to FakeActivity, which decides whether the screen closes.
		return super.onKeyEvent(keyCode, event);
	}

	/**
	 * When exitAnimation is null it finishes at once; otherwise it starts the slide-out. Either
	 * way, finishing is set first, so a second tap cannot start a second exit.
	 */
	public void onfinish() {
		if (this.finishing) {
			return;
		}

		if (this.exitAnimation == null) {
			this.finishing = true;
			super.finish();
		} else {
			if (this.cancelled) {
				ShareSDK.logDemoEvent(2, null);
			}
			this.finishing = true;
			this.exitAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						// Hides the root when the slide ends, so the panel does not jump back to
						// its resting place once the translation stops applying.
						public void onAnimationEnd(Animation animation) {
							getRootLayout(PlatformView.this).setVisibility(View.GONE);
						}
					});
			this.rootLayout.clearAnimation();
			this.rootLayout.startAnimation(this.exitAnimation);
			// finish is called right after the exit animation starts, not from onAnimationEnd.
			finish();
		}
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public PlatformActionListener getCallback() {
		return this.callback;
	}

	public void setComment(String comment) {
		this.shareParams.put("comment", comment);
	}

	/**
	 * Wraps the bitmap, label and click listener in a CustomerLogo and appends it; call this
	 * before show, since onCreate hands the list to the grid.
	 */
	public void setCustomerLogo(Bitmap logo, String label,
			View.OnClickListener ocl) {
		CustomerLogo cl = new CustomerLogo();
		cl.label = label;
		cl.logo = logo;
		cl.listener = ocl;
		this.customerLogos.add(cl);
	}

	public void setCustomerLogo(CustomerLogo logo) {
		this.customerLogos.add(logo);
	}

	public void setExtInfo(String extInfo) {
		this.shareParams.put("extInfo", extInfo);
	}

	public void setFilePath(String filePath) {
		this.shareParams.put("filePath", filePath);
	}

	/**
	 * Null or empty paths are ignored, so any earlier imagePath stays in the map.
	 */
	public void setImagePath(String imagePath) {
		if (!TextUtils.isEmpty(imagePath))
			this.shareParams.put("imagePath", imagePath);
	}

	/**
	 * Same rule as setImagePath: a null or empty URL keeps the previous value.
	 */
	public void setImageUrl(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl))
			this.shareParams.put("imageUrl", imageUrl);
	}

	/**
	 * Stored boxed as a Float under "latitude"; setLongitude does the same under "longitude".
	 */
	public void setLatitude(float latitude) {
		this.shareParams.put("latitude", Float.valueOf(latitude));
	}

	public void setLongitude(float longitude) {
		this.shareParams.put("longitude", Float.valueOf(longitude));
	}

	public void setPlatform(String platform) {
		this.shareParams.put("platform", platform);
	}

	public void setShareContentCustomizeCallback(
			ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setSite(String site) {
		this.shareParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		this.shareParams.put("siteUrl", siteUrl);
	}

	public void setSubTitle(String subTitle) {
		this.shareParams.put("subTitle", subTitle);
	}

	public void setText(String text) {
		this.shareParams.put("text", text);
	}

	public void setTitle(String title) {
		this.shareParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		this.shareParams.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		this.shareParams.put("url", url);
	}

	/**
	 * Opens this panel on the given context; every setter must be called before this, because
	 * onCreate reads the map and the logo list.
	 */
	public void show(Context context) {
		super.show(context, null);
	}
}
