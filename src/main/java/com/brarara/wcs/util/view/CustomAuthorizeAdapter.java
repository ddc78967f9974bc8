package com.brarara.wcs.util.view;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.brarara.common.draw.DensityUtils;
import com.brarara.wcs.R;

/**
 * Restyles the ShareSDK authorization page's title bar to match the app theme.
 */
public class CustomAuthorizeAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		
		this.hideShareSDKLogo(); // hide the ShareSDK logo
		TitleLayout titleLayout = getTitleLayout();// title bar
		TextView tvTitle = titleLayout.getTvTitle();

		// modify title bar parameters
		LinearLayout.LayoutParams layoutTitleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipTopx(getActivity(), 45));
		// The height is 45dp, converted to pixels for this device.
		titleLayout.setLayoutParams(layoutTitleParams);

		// modify title bar background color
		Resources.Theme theme = getActivity().getTheme();
		TypedValue tvTitleBarBackground = new TypedValue();
		// Passing true follows references, so data holds the final colour value.
		theme.resolveAttribute(R.attr.actionbar_color, tvTitleBarBackground, true);
		titleLayout.setBackgroundColor(tvTitleBarBackground.data);

		// hide the second child of the title bar
		titleLayout.getChildAt(1).setVisibility(View.GONE);

		// modify title bar font alignment position
		tvTitle.setGravity(Gravity.CENTER);
		// The 50 here is raw pixels, not dp.
		tvTitle.setPadding(0, 0, 50, 0);

		// modify back icon
		ImageView backImg = titleLayout.getBtnBack();
		backImg.setImageResource(R.drawable.arrow_left);

		// remove the last child of the title bar
		int childs = titleLayout.getChildCount();
		// Removes whatever child is last at this point; the hidden child at index 1 stays in
		// place.
		titleLayout.removeViewAt(childs - 1);

		this.disablePopUpAnimation(); // disables the pop-up animation
	}

}
