/*
 * Restyles the ShareSDK authorization page when it is created. It hides the ShareSDK logo, gives
 * the title bar a 45dp height converted to pixels, the action bar background and a left arrow back
 * button, drops the title bar's last child view and turns off the pop-up animation.
 */
package com.brarara.wcs.util;

import android.widget.LinearLayout;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.brarara.wcs.R;

public class CustomAuthorizeAdapter extends AuthorizeAdapter {
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(){
		hideShareSDKLogo();
		
		TitleLayout titleLayout = getTitleLayout();
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(this.getActivity(), 45)));	
		titleLayout.setBackgroundResource(R.drawable.actionbar_background);
		titleLayout.getBtnBack().setImageResource(R.drawable.arrow_left);
		// Removes whichever view is currently last in the title bar, so at least one child must
		// exist.
		titleLayout.removeViewAt(titleLayout.getChildCount()-1);
		
		
		disablePopUpAnimation();
	}
}
