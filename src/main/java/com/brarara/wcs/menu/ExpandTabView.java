/*
 * Builds a row of equal-width toggle tabs; the checked tab shows its menu view in a PopupWindow
 * anchored below the row. A tap goes through onTabClick, which first dismisses any open menu. If
 * the tap checked the tab, that tab becomes selected, the listener gets its position and, with
 * autoStartAnimation on, startAnimation shows views.get(position). Dismissing the popup, whether
 * by onPressBack, an outside touch or onRefresh, unchecks the selected tab through onDismiss. One
 * PopupWindow is created lazily and reused for every tab.
 */
package com.brarara.wcs.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.entity.MenuMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of toggle tabs; the checked tab drops its menu view down below the row.
 * Titles and menu views are parallel lists: tab i opens views.get(i).
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

    public interface OnButtonClickListener {
        void onClick(int selectPosition);
    }

    private List<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
    private List<View> views = new ArrayList<View>();
    private ToggleButton selectedButton;
    /**
     * -1 means no tab is selected; otherwise it holds the tapped button's tag and indexes views.
     */
    private int selectPosition = -1;
    private PopupWindow popupWindow;
    /**
     * When false, onTabClick only reports the tab, and the caller must call startAnimation itself
     * to show the menu.
     */
    private boolean autoStartAnimation = true;
    private OnButtonClickListener onButtonClickListener;

    public ExpandTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(List<String> titles, List<View> views) {
        setTitle(titles);
        setViews(views);
    }

    /**
     * Rebuilds one tab per title.
     */
    public void setTitle(List<String> titles) {
        // Closes any open menu before the old buttons are removed, so no popup outlives the tab
        // that opened it.
        onPressBack();
        removeAllViews();
        toggleButtons.clear();
        selectedButton = null;
        selectPosition = -1;
        for (int i = 0; i < titles.size(); i++) {
            final ToggleButton button = new ToggleButton(getContext());
            // Null on/off texts keep the title when the checked state changes.
            button.setTextOff(null);
            button.setTextOn(null);
            button.setText(titles.get(i));
            button.setSingleLine();
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setTextSize(14);
            button.setTextColor(ResourceReader.readColorStateList(getContext(), R.color.expandtab_text));
            button.setBackgroundDrawable(ResourceReader.readDrawable(getContext(), R.drawable.expand_tab_selector));
            button.setTag(i);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(button);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            toggleButtons.add(button);
        }
    }

    public void setViews(List<View> views) {
        // The list is kept by reference, so later changes to the caller's list change which view
        // each tab opens.
        this.views = views;
    }

    public String getTitle(int position) {
        if (position < 0 || position >= toggleButtons.size()) {
            return "";
        }
        return toggleButtons.get(position).getText().toString();
    }

    public void setTitle(String title, int position) {
        if (position >= 0 && position < toggleButtons.size()) {
            toggleButtons.get(position).setText(title);
        }
    }

    public void setAutoStartAnimation(boolean autoStartAnimation) {
        this.autoStartAnimation = autoStartAnimation;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    private void onTabClick(ToggleButton button) {
        // ToggleButton flips its checked state before the click listener runs, so true here means
        // this tap checked the tab.
        boolean checked = button.isChecked();
        // Closing the open menu unchecks the tab it belongs to.
        onPressBack();
        if (!checked) {
            return;
        }
        // onPressBack may have just unchecked this same button, through onDismiss or through its
        // fallback branch, so it is checked again here.
        button.setChecked(true);
        selectedButton = button;
        selectPosition = (Integer) button.getTag();
        if (onButtonClickListener != null) {
            onButtonClickListener.onClick(selectPosition);
        }
        if (autoStartAnimation) {
            startAnimation();
        }
    }

    /**
     * Shows the menu view of the checked tab below this row; with no view for it the tab is
     * unchecked again.
     */
    public void startAnimation() {
        if (selectedButton == null || !selectedButton.isChecked()) {
            return;
        }
        if (views == null || selectPosition < 0 || selectPosition >= views.size()) {
            selectedButton.setChecked(false);
            return;
        }
        View menuView = views.get(selectPosition);
        // A view can have only one parent, so the menu view is detached from its last container
        // before it becomes the popup content.
        if (menuView.getParent() instanceof ViewGroup) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getContext());
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(this);
        }
        popupWindow.setContentView(menuView);
        popupWindow.showAsDropDown(this);
    }

    /**
     * Closes the open menu. Returns whether one was open.
     */
    public boolean onPressBack() {
        // A showing popup is dismissed, which fires onDismiss to uncheck the selected tab, and
        // true is returned; otherwise the selected tab is unchecked here directly.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
        return false;
    }

    /**
     * Closes the menu and shows the picked item's name on the tab of the given menu view.
     */
    public void onRefresh(List<View> views, View view, MenuMode menuMode) {
        onPressBack();
        // The menu view's index in the given list picks the tab to retitle; a view that is not in
        // the list, or a null menuMode, leaves every title unchanged.
        int position = views.indexOf(view);
        if (position >= 0 && menuMode != null) {
            setTitle(menuMode.getName(), position);
        }
    }

    @Override
    public void onDismiss() {
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
    }
}
