/*
 * Applies the same title bar restyling used on the authorization page to the QZone web share page:
 * a 45dp height in pixels, the action bar background, a left arrow back button and removal of the
 * last child view.
 */
package com.brarara.wcs.util;

import android.widget.LinearLayout;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.tencent.qzone.QZoneWebShareAdapter;

import com.brarara.wcs.R;

public class CustomQZoneWebShareAdapter extends QZoneWebShareAdapter{
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(){
		TitleLayout titleLayout = getTitleLayout();
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(this.getActivity(), 45)));	
		titleLayout.setBackgroundResource(R.drawable.actionbar_background);
		titleLayout.getBtnBack().setImageResource(R.drawable.arrow_left);
		// Unlike the authorization adapter, this one leaves the ShareSDK logo and the pop-up
		// animation untouched.
		titleLayout.removeViewAt(titleLayout.getChildCount()-1);
		
	}


}
