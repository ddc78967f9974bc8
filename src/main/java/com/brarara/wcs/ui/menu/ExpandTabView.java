/*
 * Shows a horizontal row of ToggleButtons, one per ExpandTabItem, each opening that item's
 * QuickAction popup. Items are collected with addTab, addTabs and removeTab, but nothing changes
 * on screen until commit rebuilds the buttons and the 1px dividers between them. A click that
 * checks a button unchecks the others, stores its index in currentPosition, reports it to the
 * hosting filter activity and shows the popup. A click that unchecks it resets the position to -1
 * and dismisses the popup. The button colors and selector depend on the edition value that init
 * reads from manifest metadata into SysConfig.
 */
package com.brarara.wcs.ui.menu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.config.SysConfig;
import com.brarara.wcs.R;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;
import com.onehilltech.metadata.ManifestMetadata;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/***
 * Row of toggle tabs; each tab opens its own popup menu.
 */
public class ExpandTabView extends LinearLayout {

	/**
	 * Set in init; commit does nothing while it is null.
	 */
	private Context context;

	private List<ToggleButton> toggleButtons;

	/**
	 * Applied in sp when commit builds the buttons and when setTabName renames one, so changing it
	 * only affects later calls to those.
	 */
	private int buttonTextSize = 14;
	/**
	 * Index of the open (checked) tab, or -1 when no tab is open.
	 */
	private int currentPosition;
	private List<ExpandTabItem> tabItems;
	public SysConfig sysConfig;

	private BaseFilterActivity filterActivity;
	private BaseFilterFragmentActivity filterFragmentActivity;

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	private ToggleButton createTabButton() {
		ToggleButton tButton = new ToggleButton(context);

		tButton.setBackgroundColor(ResourceReader.readColor(context,
				R.color.transparent));
		// commit sets the text size again right after creating the button, so this value does not
		// last for tabs built there.
		tButton.setTextSize(DensityUtils.spTopx(buttonTextSize, 1f));

		// "km" and "ms" pick their own colors and selector. Any other edition, including null,
		// gets the default style.
		if("km".equals(sysConfig.edition)) {
			tButton.setTextColor(ResourceReader.readColorStateList(context,
					R.color.expandtab_text_km));

			tButton.setBackgroundDrawable(ResourceReader.readDrawable(context,
					R.drawable.expand_tab_selector_km));
		}
		else if("ms".equals(sysConfig.edition)) {
			tButton.setTextColor(ResourceReader.readColorStateList(context,
					R.color.expandtab_text_ms));

			tButton.setBackgroundDrawable(ResourceReader.readDrawable(context,
					R.drawable.expand_tab_selector_ms));
		}
		else {
			tButton.setTextColor(ResourceReader.readColorStateList(context,
					R.color.expandtab_text));

			tButton.setBackgroundDrawable(ResourceReader.readDrawable(context,
					R.drawable.expand_tab_selector));
		}


		// With null on/off labels, checking or unchecking the button keeps the tab name instead of
		// switching to ToggleButton's default labels.
		tButton.setTextOff(null);
		tButton.setTextOn(null);
		tButton.setSingleLine();
		// Long names stay on one line, at most 6 ems wide, and are cut with an ellipsis at the
		// end.
		tButton.setMaxEms(6);
		tButton.setChecked(false);
		tButton.setEllipsize(TextUtils.TruncateAt.END);
		return tButton;
	}

	private View createDivider(Context context) {
		View divider = new View(context);

		divider.setBackgroundColor(ResourceReader.readColor(context,
				R.color.border_gray));
		return divider;
	}

	private void init(Context context) {
		this.context = context;
		// Remembers the host as one of the two filter activity types so clicks can report the
		// current tab. Any other host gets no reports.
		if (context instanceof  BaseFilterActivity) {
			filterActivity = (BaseFilterActivity) getContext();
		}
		else if (context instanceof  BaseFilterFragmentActivity) {
			filterFragmentActivity = (BaseFilterFragmentActivity) getContext();
		}

		sysConfig = new SysConfig();
		// Metadata errors are only printed, so sysConfig keeps whatever values it had before the
		// call.
		try {
			ManifestMetadata.get(context).initFromMetadata(sysConfig);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		currentPosition = -1;
		tabItems = new ArrayList<ExpandTabItem>();
		toggleButtons = new ArrayList<ToggleButton>();
		// The 1px top and bottom padding lets the gray background show as border lines above and
		// below the buttons.
		setPadding(0,1,0,1);
		setBackgroundColor(ResourceReader.readColor(context, R.color.border_gray));
	}

	/**
	 * Like addTabs, removeTab and cleanAllTab, this changes only the item list; the buttons follow
	 * at the next commit.
	 */
	public void addTab(ExpandTabItem tabItem) {
		tabItems.add(tabItem);
	}

	public void addTabs(List<ExpandTabItem> list) {
		tabItems.addAll(list);
	}

	public void cleanAllTab()
	{
		tabItems.clear();
	}

	/***
	 * Rebuilds the tab buttons and dividers from the added tab items.
	 */
	public void commit() {
		if (context == null) {
			return;
		}

		// Clearing views and buttons first lets commit run again without duplicating tabs.
		this.removeAllViews();
		toggleButtons.clear();

		int count = tabItems.size();

		for (int i = 0; i < count; i++) {
			final ExpandTabItem tabItem = tabItems.get(i);
			final QuickAction quickAction = tabItem.getQuickAction();
			final ToggleButton tButton = createTabButton();

			toggleButtons.add(tButton);

			// The index stored as the tag is parsed back in the click handler to find the
			// position.
			tButton.setTag(i);
			tButton.setText(tabItem.getTabName());
			tButton.setTextSize(buttonTextSize);
			tButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ToggleButton clickedButton = (ToggleButton) v;

					/***
					 * Make others ToggleButton unChecked, and make the current
					 * ToggleButton Checked, Ensure only one used position can
					 * be checked.
					 */
					Object obj = clickedButton.getTag();
					// Position stays -1 when the tag is missing or not all digits.
					int position = -1;
					if (obj != null) {
						String pos = obj.toString();
						if (StringUtils.isNumeric(pos)) {
							position = Integer.parseInt(pos);
						}
					}

					// ToggleButton flips its checked state before onClick runs, so true here means
					// this click just opened the tab.
					if (clickedButton.isChecked()) {
						for (ToggleButton tb : toggleButtons)
							if (!clickedButton.equals(tb)) {
								tb.setChecked(false);
							}
						currentPosition = position;
						System.out.println(" tButton click" + "  mCurrentPosition");
						System.out.println(currentPosition);
						if (context instanceof BaseFilterActivity) {
							filterActivity.setCurrentTab(currentPosition);
						}
						else if (context instanceof BaseFilterFragmentActivity) {
							filterFragmentActivity.setCurrentTab(currentPosition);
						}
						quickAction.show(v);
					} else {
						// This click just unchecked the button, so the tab closes: no tab is open
						// and its popup is dismissed.
						clickedButton.setChecked(false);
						currentPosition = -1;
						quickAction.dismiss();
					}
				}
			});
			// Each button has weight 1 in the horizontal row, so all tabs get equal widths around
			// the fixed 1px dividers.
			addView(tButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
			// The item keeps its button so resetCurrentTab can uncheck it later.
			tabItem.setmToggleButton(tButton);

			/***
			 * dividerView
			 */
			if (i < count - 1) {
				View dividerView = createDivider(context);
				this.addView(dividerView, new LayoutParams(1,
						LayoutParams.MATCH_PARENT));
			}

		}
	}

	public int getButtonTextSize() {
		return buttonTextSize;
	}

	public ExpandTabItem getCurrentTab() {
		int tabCount = tabItems.size();

		// Also returns null when items were removed since the last commit and the stored index now
		// runs past the list.
		if (currentPosition == -1 || currentPosition >= tabCount)
			return null;
		else
			return tabItems.get(currentPosition);
	}

	public int getTabCount() {
		return tabItems.size();
	}

	public void removeTab(ExpandTabItem tabItem) {
		tabItems.remove(tabItem);
	}

	/**
	 * Unchecks the open tab's button and clears the position; the popup itself is not dismissed
	 * here.
	 */
	public void resetCurrentTab() {
		ExpandTabItem currentTab = getCurrentTab();

		if (currentTab != null) {
			currentTab.getmToggleButton().setChecked(false);
			currentPosition = -1;
		}
	}

	public void setButtonTextSize(int buttonTextSize) {
		this.buttonTextSize = buttonTextSize;
	}

	public void setTabName(int position, String name) {
		// Before the first commit the button list is empty and the call is ignored. After that,
		// position must be a valid button index.
		if (this.toggleButtons.size() > 0)
		{
			this.toggleButtons.get(position).setText(name);
			this.toggleButtons.get(position).setTextSize(buttonTextSize);
		}
	}
}
