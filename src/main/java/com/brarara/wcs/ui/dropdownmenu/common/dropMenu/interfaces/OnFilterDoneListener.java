/*
 * Callback with a finished filter's tab position, url and display text.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.interfaces;

public interface OnFilterDoneListener {

    void onFilterDone(int position, String url, String showText);
}
