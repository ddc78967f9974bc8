package com.brarara.wcs.ui.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popup menus: holds the window, its content view and the window manager the
 * subclasses measure the screen with.
 */
public class PopupWindows {
	protected Context context;
	protected PopupWindow popupWindow;
	protected View rootView;
	protected WindowManager windowManager;

	public PopupWindows(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Called at the start of show(): the window takes touches, closes on an outside touch and
	 * shows the content view set before.
	 */
	protected void preShow() {
		if (rootView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(rootView);
	}

	public void setContentView(View root) {
		rootView = root;
		popupWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
