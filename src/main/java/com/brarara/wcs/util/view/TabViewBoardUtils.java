/*
 * Marks tabs as selected and draws an edition-specific indicator bar beneath the chosen one,
 * clearing it from the others. The first overload works on one group of buttons, chosen by id. The
 * second works on three groups by child position: it selects the first two children of the home
 * group and deselects those of the other two. Both size the indicator to the screen width divided
 * by len.
 */
package com.brarara.wcs.util.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;
import com.brarara.wcs.util.system.DeviceInfoUtil;

public class TabViewBoardUtils {
    public static void setTabSelected(Context context, Button select, ViewGroup viewGroup, int len) {
        Resources.Theme theme = ApplicationContextManager.getApplicationContextInstance().getTheme();
        // resolve the indicator attribute of the theme
        TypedValue blockTheme = new TypedValue();
        theme.resolveAttribute(R.attr.custom_shape_nav_indicator, blockTheme, true);
        
        Drawable nav_block = null;
        // The edition flags from SystemService pick the drawable: China first, then Malaysia, and
        // otherwise the km variant.
        if (SystemService.getInstance().isChinaEdition()) {
        	nav_block = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator);
        } else if (SystemService.getInstance().isMalaysiaEdition()) {
        	nav_block = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator_ms);
        } else {
        	nav_block = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator_km);
        }
        
        // set indicator bar area
        nav_block.setBounds(0, 0, DeviceInfoUtil.getScreenWidth(context) / len, DensityUtils.dipTopx(context, 3));
        // setCompoundDrawables draws each drawable at its own bounds, so the bounds set above are
        // what make the indicator visible. With a screen 1080 px wide and len 4, the bar is 270 px
        // wide and 3 dp tall; len 0 throws ArithmeticException.
        select.setSelected(true);
        // set nav drawableBottom
        select.setCompoundDrawables(null, null, null, nav_block);

        int length = viewGroup.getChildCount();
        for (int i = 0; i < length; i++) {
            // Every child whose id differs from the selected button is deselected and stripped of
            // drawables, so all children must be Buttons; children that share the selected id are
            // left as they are.
            if (select.getId() != viewGroup.getChildAt(i).getId()) {
                viewGroup.getChildAt(i).setSelected(false);
                // clear nav drawables
                ((Button) viewGroup.getChildAt(i)).setCompoundDrawables(null, null, null, null);
            }
        }
    }
    
    public static void setTabSelected(Context context, ViewGroup vp_home, ViewGroup vp_what, ViewGroup vp_style, int len) {
        Resources.Theme theme = ApplicationContextManager.getApplicationContextInstance().getTheme();
        // resolve the indicator attribute of the theme
        TypedValue blockTheme = new TypedValue();
        theme.resolveAttribute(R.attr.custom_shape_nav_indicator, blockTheme, true);
        
        Drawable nav_block = null;
        if (SystemService.getInstance().isChinaEdition()) {
        	nav_block = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator);
        } else if (SystemService.getInstance().isMalaysiaEdition()) {
        	nav_block = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator_ms);
        } else {
        	nav_block = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator_km);
        }
        
        // set indicator bar area
        nav_block.setBounds(0, 0, DeviceInfoUtil.getScreenWidth(context) / len, DensityUtils.dipTopx(context, 3));
        // Only children 0 and 1 are touched: both are selected, and child 1, which must be a
        // TextView, carries the indicator.
        int length = vp_home.getChildCount();
        for (int i = 0; i < length; i++) {
        	if(i==1){
        		vp_home.getChildAt(i).setSelected(true);
        		((TextView)vp_home.getChildAt(i)).setCompoundDrawables(null, null, null, nav_block);
        	}
        	if(i==0){
        		vp_home.getChildAt(i).setSelected(true);
        	}
        }
        
        // The what and style groups mirror this in reverse, deselecting children 0 and 1 and
        // clearing child 1's drawables.
        int whatLength = vp_what.getChildCount();
        for (int i = 0; i < whatLength; i++) {
        	if(i==1){
        		vp_what.getChildAt(i).setSelected(false);
        		((TextView)vp_what.getChildAt(i)).setCompoundDrawables(null, null, null, null);
        	}
        	if(i==0){
        		vp_what.getChildAt(i).setSelected(false);
        	}
        }
        
        int len_style = vp_style.getChildCount();
        for (int i = 0; i < len_style; i++) {
        	if(i==1){
        		vp_style.getChildAt(i).setSelected(false);
        		((TextView)vp_style.getChildAt(i)).setCompoundDrawables(null, null, null, null);
        	}
        	if(i==0){
        		vp_style.getChildAt(i).setSelected(false);
        	}
        }
        
    }
    
}
