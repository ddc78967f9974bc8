package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Supplies the tabs of a DropDownMenu and the view each tab drops down.
 */
public interface MenuAdapter {

    int getMenuCount();

    String getMenuTitle(int position);

    /**
     * Space in px kept free below the dropped-down view.
     */
    int getBottomMargin(int position);

    /**
     * parentContainer holds the views made so far, one child per position.
     */
    View getView(int position, FrameLayout parentContainer);
}
