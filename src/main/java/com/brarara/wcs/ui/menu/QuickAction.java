/*
 * Builds a popup shown below an anchor view with a group ListView and an optional children
 * ListView. Each list is fed by an EasyAdapter over a list this object owns. Callers fill the
 * groups, the children and a position-keyed map of child lists, then call the notify methods,
 * because none of the mutators refresh the adapters. show reads the screen size, sizes the popup
 * to the space under the anchor, picks an animation and displays it. Every dismissal, including a
 * tap on the content background, resets the tab view's current tab before any caller listener
 * runs.
 */
package com.brarara.wcs.ui.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PopUpChildrenItemViewHolder;
import com.brarara.wcs.adapter.holder.PopUpGroupItemViewHolder;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

/** 从上方弹出框
 * Popup window with a group list and an optional children list.
 */
public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
	private ImageView				arrowUp;
	private LayoutInflater			inflater;
	private View					container;
	private OnDismissListener		dismissListener;
	/**
	 * When false, show hides the children list so only groups appear; it starts false in init.
	 */
	private boolean					secondaryMenu;

	private EasyAdapter<JsonObject> childrenAdapter;
	private EasyAdapter<JsonObject> groupAdapter;
	private ArrayList<JsonObject>	groups;
	private ArrayList<JsonObject>	children;
	/**
	 * Child lists keyed by group position; setChildrenSparseArr can replace the whole map and
	 * takes key 0 as the initial children.
	 */
	private SparseArray<ArrayList<JsonObject>> childrenMap;
	/**
	 * Owner tab strip: show casts its context to Activity, so that context must be one, and
	 * onDismiss calls resetCurrentTab on it.
	 */
	private ExpandTabView tabView;
	private ListView				groupListView;
	private ListView				childrenListView;
	private static String			LOG_TAG = "QuickAction";

	/**
	 * Animation style that grow from left
	 */
	public static final int			ANIM_STYLE_LEFT = 1;
	/**
	 * Animation style that grow from left
	 */
	public static final int			ANIM_STYLE_LEFT_ALIAS = 1;
	/**
	 * Animation style that grow from right
	 */
	public static final int			ANIM_STYLE_RIGHT = 2;
	/**
	 * Animation style that grow from center
	 */
	public static final int			ANIM_STYLE_CENTER = 3;
	/**
	 * Animation style that grow from center and reflect
	 */
	public static final int			ANIM_STYLE_REFLECT = 4;
	/**
	 * Animation style that grow according to anchor view position
	 */
	public static final int			ANIM_STYLE_AUTO = 5;

	/**
	 * One of the ANIM_STYLE values, or any other int, which applyAnimStyle then hands straight to
	 * setAnimationStyle as a style resource id.
	 */
	private int						animStyle;
	private View					contentView;
	/**
	 * Reset to false by each show; while true, onDismiss still resets the tab but skips
	 * dismissListener.
	 */
	private boolean					skipDismissCallback;

	public QuickAction(Context context, ExpandTabView tabView) {
		super(context);
		init(context, tabView);
	}

	/**
	 * Order matters here: the lists, both adapters and the inflater must exist before
	 * setRootViewId, which inflates with the inflater and attaches both adapters to the new
	 * ListViews.
	 */
	private void init(Context context, ExpandTabView tabView) {
		this.tabView = tabView;
		groups = new ArrayList<>();
		children = new ArrayList<>();
		childrenMap = new SparseArray<>();
		secondaryMenu = false;
		groupAdapter = new EasyAdapter<>(context, PopUpGroupItemViewHolder.class, groups);
		childrenAdapter = new EasyAdapter<>(context, PopUpChildrenItemViewHolder.class, children);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(R.layout.popup_window_view);
		animStyle = ANIM_STYLE_AUTO;
		// Passes this object to the overload that accepts it, so that onDismiss below runs when
		// the window closes.
		setOnDismissListener(this);
	}

	/**
	 * arrowPos is the anchor center less half the arrow width; in AUTO mode it is compared to
	 * screen quarters. For example, screenWidth 1080 gives a quarter of 270, and a center of 540
	 * with a 40px arrow gives 520, which falls between 270 and 810, so the center style is chosen.
	 * onTop selects the PopUpMenu styles over the PopDownMenu ones.
	 */
	private void applyAnimStyle(int screenWidth, int requestedX, boolean onTop) {
		int arrowPos = requestedX - arrowUp.getMeasuredWidth() / 2;

		switch(animStyle) {
			case ANIM_STYLE_LEFT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left :
								R.style.Animations_PopDownMenu_Left);
				break;
			case ANIM_STYLE_RIGHT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right :
								R.style.Animations_PopDownMenu_Right);
				break;
			case ANIM_STYLE_CENTER:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center :
								R.style.Animations_PopDownMenu_Center);
				break;
			case ANIM_STYLE_REFLECT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect :
								R.style.Animations_PopDownMenu_Reflect);
				break;
			case ANIM_STYLE_AUTO:
				if(arrowPos <= screenWidth / 4) {
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left :
									R.style.Animations_PopDownMenu_Left);
				}
				else if(arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center :
									R.style.Animations_PopDownMenu_Center);
				}
				else {
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right :
									R.style.Animations_PopDownMenu_Right);
				}
				break;
			// Values other than 1 to 5 are used directly as a style resource id.
			default:
				popupWindow.setAnimationStyle(animStyle);
		}


	}

	/**
	 * Puts the arrow's center at requestedX by setting its left margin to requestedX minus half
	 * its measured width; it changes the existing layout params object in place.
	 */
	private void setArrowPosition(int screenWidth, int requestedX) {
		int arrowWidth = arrowUp.getMeasuredWidth();

		arrowUp.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowUp.getLayoutParams();

		param.leftMargin = requestedX - arrowWidth / 2;

		arrowUp.setVisibility(View.VISIBLE);
	}

	/**
	 * 添加数据
	 * @param children
	 */
	public void addChildern(ArrayList<JsonObject> children){
		// Replaces rather than appends: the old children are dropped first, and the adapter is not
		// notified.
		this.children.clear();
		this.children.addAll(children);
	}
	/**
	 * 添加数据
	 * @param groups
	 */
	public void addGroups(ArrayList<JsonObject> groups){
		// Appends to the current groups without clearing; call groupNotifyDataSetChanged
		// afterwards for the list to redraw.
		this.groups.addAll(groups);
	}

	/**
	 * 添加数据
	 * @param row
	 */
	public void addTab(JsonObject row){
		groups.add(row);
	}

	/**
	 * 通知子ListView数据更新
	 */
	public void childNotifyDataSetChanged(){
		childrenAdapter.notifyDataSetChanged();
	}

	/**
	 * 清空所有子ListView
	 */
	public void cleanAllChildren(){
		// Empties only the position map; the children list currently shown keeps its rows.
		childrenMap.clear();
	}

	/**
	 * 清空所有父ListView
	 */
	public void cleanAllGroup(){
		groups.clear();
	}

	/**
	 * 清空子ListView
	 */
	public void clearChildren(){
		children.clear();
	}

	/**
	 * 通知父ListView数据更新
	 */
	public void groupNotifyDataSetChanged(){
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * 通知数据更新
	 */
	public void notifyDataSetChanged(){
		groupAdapter.notifyDataSetChanged();
		childrenAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDismiss() {
		// The tab is reset on every dismissal, even when the caller's listener is skipped.
		tabView.resetCurrentTab();

		if(!skipDismissCallback && dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	/**
	 * 添加
	 * @param position
	 * @param child
	 */
	public void putChildren(Integer position, ArrayList<JsonObject> child){
		// A later put for the same position replaces the earlier list.
		childrenMap.put(position, child);
	}

	/**
	 * 移除
	 * @param position
	 */
	public void removeChildrenAt(int position){
		childrenMap.delete(position);
	}

	/**
	 * 移除数据
	 * @param row
	 */
	public void removeTab(JsonObject row){
		// Removes the first group equal to row; Gson's JsonObject equality compares members, so an
		// equal but distinct object also matches.
		groups.remove(row);
	}

	/**
	 * Set animation style
	 *
	 * @param animStyle animation style, default is set to ANIM_STYLE_AUTO
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * 设置二级index listview数据
	 * @param childrenMap
	 */
	public void setChildrenSparseArr(SparseArray<ArrayList<JsonObject>> childrenMap){
		// Replaces the map, then appends the list at key 0 to children without clearing it first;
		// when key 0 is absent, one empty JsonObject is appended as a single blank row. Neither
		// adapter is notified.
		this.childrenMap = childrenMap;
		if(childrenMap.get(0) != null){
			children.addAll(childrenMap.get(0));
		}else {
			children.add(new JsonObject());
		}
	}

	/**
	 * 设置二级列表点击事件
	 * @param onItemClickListener
	 */
	public void setOnChildItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		// childrenListView is the one from the last setRootViewId call, so calling setRootViewId
		// again drops this listener.
		childrenListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Set listener on window dismissed
	 *
	 * @param listener
	 */
	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// Keeps this object as the window's own dismiss listener and stores the caller's listener,
		// which onDismiss calls after resetting the tab.
		setOnDismissListener(this);

		dismissListener = listener;
	}

	/**
	 * 设置一级列表点击事件
	 * @param onItemClickListener
	 */
	public void setOnGroupItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		groupListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 设置根布局文件
	 * @param id
	 */
	public void setRootViewId(int id) {
		// Inflates a fresh layout and rebinds every view field to it. The layout must contain
		// arrow_up, container, lvi_group and lvi_children, and item click listeners set on earlier
		// list views are not carried over.
		contentView = inflater.inflate(id, null);
		arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
		container = contentView.findViewById(R.id.container);
		groupListView = (ListView) contentView.findViewById(R.id.lvi_group);
		childrenListView = (ListView) contentView.findViewById(R.id.lvi_children);
		groupListView.setAdapter(groupAdapter);
		childrenListView.setAdapter(childrenAdapter);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(contentView);
		// A tap on the content view itself, outside the lists, dismisses the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Set whether the secondary menu (children) is displayed.
	 */
	public void setSecondaryMenu(boolean secondaryMenu){
		this.secondaryMenu = secondaryMenu;
	}

	/**
	 * set Selection in group listView.
	 */
	public void setSelection(int position){
		groupListView.setSelection(position);
	}

	@SuppressLint("NewApi")
	public void show(View anchor) {
		preShow();
		skipDismissCallback = false;
		int pos[] = new int[2];
		// Top of the activity's content area in window coordinates, used in this method as the
		// status bar height.
		int statusBarHeight = ((Activity) tabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		anchor.getLocationOnScreen(pos);
		Rect anchorRect = new Rect(pos[0], pos[1], pos[0] + anchor.getWidth(), pos[1]  + anchor.getHeight());
		// By default the popup starts at the anchor's bottom edge.
		int yPos = anchorRect.bottom;
		contentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth;
		int screenHeight;
		// Display.getSize exists from API 13; older devices fall back to the width and height
		// getters.
		if(Build.VERSION.SDK_INT >= 13){
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		// 偏移滑动区域,即是为一级菜单留点区域
		int height = screenHeight - yPos;
		Logger.i(pos[1] + "    (location[1]");
		Logger.i(yPos + "     yPos");
			// When the anchor's top lies above the content area, the height becomes screen height
			// minus content top minus twice the anchor height. Otherwise it is the space under the
			// anchor; for example, a 1920px screen and an anchor bottom of 300 give 1620.
			if (pos[1] < statusBarHeight) {
				Logger.i(screenHeight + "");
				Logger.i(((Activity) tabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() + "");
				Logger.i(anchor.getHeight() + "");
				height = screenHeight - ((Activity) tabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop()
						- anchor.getHeight() * 2;
		}
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		params.height = height;
		params.width = screenWidth;

		// The window is set one pixel shorter than the computed height and is later placed one
		// pixel below yPos.
		popupWindow.setHeight(height-1);

		if(!secondaryMenu){
			// Hidden while the secondary menu is off, and shown again when it is on.
			childrenListView.setVisibility(View.GONE);
		} else {
			childrenListView.setVisibility(View.VISIBLE);
		}
		Log.i(LOG_TAG, "  anchorRect.centerX()   " + anchorRect.centerX());
		// onTop is always true here, so only the PopUpMenu styles can be chosen.
		applyAnimStyle(screenWidth, anchorRect.centerX(), true);
		Log.i(LOG_TAG, " location[1]   " + pos[1] + "   statusBarHeight " + statusBarHeight);
		// Same condition as the height case: y is then taken from the anchor height and content
		// top instead of the anchor's screen position.
		if (pos[1] < statusBarHeight) {
			// 在y轴为负数时，加上主界面anchor的高度，让弹窗显示在下方
			yPos = anchor.getHeight() + ((Activity) tabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() + 51;
			Log.i(LOG_TAG, "  Window.ID_ANDROID_CONTENT   " + ((Activity) tabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop());
			Log.i(LOG_TAG, "   anchor.getHeight()   " + anchor.getHeight());
		}
		Log.i(LOG_TAG, "sPos  0  yPos   " + yPos);
		// Gravity 0 and x 0 put the popup at the left edge, one pixel below yPos; update then
		// pushes the latest window settings to the shown popup.
		popupWindow.showAtLocation(anchor, 0, 0, yPos + 1);
		popupWindow.update();
	}

	/**
	 * set Selection in listView.
	 */
	public void setSelection(int position, int childPosition){
		// The two positions are independent: childPosition indexes the children list as it stands,
		// not one tied to the chosen group.
		groupListView.setSelection(position);
		childrenListView.setSelection(childPosition);
	}

	/**
	 * Caller-side dismiss callback, run by onDismiss after the tab reset unless
	 * skipDismissCallback is set.
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
