/*
 * Callback with the clicked item and its position in the list.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.interfaces;

public interface OnFilterItemClickListener<DATA> {

    void onItemClick(DATA item, int position);
}
