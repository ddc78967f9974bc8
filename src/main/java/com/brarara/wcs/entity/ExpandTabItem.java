/*
 * A View subclass that holds a tab's name, index, ToggleButton and QuickAction popup, and prepares
 * the popup when it is attached.
 */
package com.brarara.wcs.entity;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.QuickAction;

public class ExpandTabItem extends View {

	private ToggleButton toggleButton;

	private String tabName;
	private int tabIndex;
	private QuickAction quickAction;

	
	
	public ExpandTabItem(Context context) {
		super(context);
	}

	public QuickAction getQuickAction() {
		return quickAction;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public String getTabName() {
		return tabName;
	}

	public ToggleButton getmToggleButton() {
		return toggleButton;
	}

	/**
	 * Only delegates to View.performClick.
	 */
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * The popup gets its animation style and a data refresh before it is stored; a null argument
	 * throws before the field changes.
	 */
	public void setQuickAction(QuickAction quickAction) {

		quickAction.setAnimStyle(R.style.PopupWindowAnimation);
		quickAction.notifyDataSetChanged();
		this.quickAction = quickAction;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public void setmToggleButton(ToggleButton mToggleButton) {
		this.toggleButton = mToggleButton;
	}
}
