/*
 * Shows a popup with a multi-select RecyclerView list, a select-all/select-none toggle button and
 * a confirm button, placed below a tab of an ExpandTabView. Selection changes go out through
 * ActionUpData.upProjectList, and confirm calls upData and then closes the popup. The constructor
 * inflates popup_multi_check_view and attaches the shared adapter to the list. addChildern
 * replaces the items in place and marks them all selected. setOnClickListener must be called for
 * the two buttons to react, and setActionUpData must be called before any click. show sizes the
 * popup to the screen area below the anchor tab and places it there.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.MultiCheckActionAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * Popup window with a multi-select list, shown below a tab of an
 * {@link ExpandTabView}.
 */
public class MultiCheckAction extends PopupWindows implements PopupWindow.OnDismissListener {
	/**
	 * Inflated layout used as the popup content; tapping it outside its child views dismisses the
	 * popup.
	 */
	private View rootView;
	private ImageView arrowImage;

	private LayoutInflater inflater;
	private View containerView;

	/**
	 * The same list object is handed to the adapter, so addChildern changes it in place rather
	 * than replacing it.
	 */
	private ArrayList<JsonObject> items;
	private ArrayList<JsonObject> sourceItems;
	private SparseArray<ArrayList<JsonObject>> sectionItems;

	private PopupWindow.OnDismissListener dismissListener;

	/**
	 * ANIM_* values 1 to 5 are handled by applyAnimStyle; any other animStyle is passed through as
	 * a style resource id.
	 */
	public static final int VERTICAL = 1;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	public  MultiCheckActionAdapter adapter;

	private int animStyle;

	private static String TAG = "MultiQuickAction";

	private ListView listView;

	private RecyclerView recyclerView;

	private ActionUpData actionUpData;

	private Button selectAllButton;

	private Button confirmButton;

	private ExpandTabView expandTabView;

	private LinearLayoutManager layoutManager;

	/**
	 * Constructor.
	 *
	 * @param context
	 *            Context
	 */
	public MultiCheckAction(Context context, ExpandTabView expandTabView) {
		super(context);
		initView(context, expandTabView);
	}

	private void initView(Context context, ExpandTabView expandTabView) {

		this.context = context;
		this.expandTabView = expandTabView;
		items = new ArrayList<JsonObject>();
		// The adapter and inflater must exist before setRootViewId, which uses both to build the
		// view and attach the adapter.
		adapter = new MultiCheckActionAdapter(context, items);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(context, R.layout.popup_multi_check_view);
		animStyle = ANIM_AUTO;
		setOnDismissListener(this);
	}

	/**
	 * Apply animation style.
	 *
	 * @param onTop
	 *            Flag to indicate where the popup should be displayed.
	 *            Set TRUE if displayed on top of anchor and vice versa
	 */
	private void applyAnimStyle(int screenWidth, int requestedX, boolean onTop) {
		// onTop chooses the pop-up or pop-down variant. ANIM_AUTO uses the same right-side styles
		// as ANIM_GROW_FROM_RIGHT.
		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_REFLECT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;

		case ANIM_AUTO:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;
		default:
			popupWindow.setAnimationStyle(animStyle);
			break;
		}
	}

	public void addChildern(ArrayList<JsonObject> children) {
		// Clearing and refilling keeps the adapter's list reference valid; then every item is
		// marked selected.
		items.clear();
		items.addAll(children);
		adapter.selectAll();
	}

	public void childNotifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDismiss() {
		dismiss();
	}

	public void setActionUpData(ActionUpData actionUpData) {
		this.actionUpData = actionUpData;
	}

	/**
	 * Set animation style
	 *
	 * @param animStyle
	 *            animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnClickListener() {
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The current label decides the action. "Select all" selects everything and
				// switches the label to "select none", and vice versa. A label matching neither
				// does nothing.
				if (selectAllButton.getText().equals(context.getResources().getString(R.string.all_select_multi_button))) {
					selectAllButton.setText(R.string.all_noselect_multi_button);
					actionUpData.upProjectList(adapter.selectAll());
				}
				else if (selectAllButton.getText().equals(context.getResources().getString(R.string.all_noselect_multi_button))){
					selectAllButton.setText(R.string.all_select_multi_button);
					actionUpData.upProjectList(adapter.neverAll());
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm reports the final selection first, then closes the popup.
				actionUpData.upData();
				onDismiss();
			}
		});
	}

	public void setRootViewId(Context context, int id) {
		rootView = inflater.inflate(id, null);
		containerView = rootView.findViewById(R.id.container);
		recyclerView = rootView.findViewById(R.id.rv_list);
		selectAllButton = rootView.findViewById(R.id.all_select_multi);
		confirmButton = rootView.findViewById(R.id.confirm_multi);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
		recyclerView.setLayoutManager(layoutManager);
		// Each item click forwards the list of currently selected strings.
		adapter.setOnItemClickListener(new MultiCheckActionAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ArrayList<String> selectedItemList) {
				actionUpData.upProjectList(selectedItemList);
			}
		});
		recyclerView.setAdapter(adapter);
		// show replaces the height and width in these layout params with values computed from the
		// screen.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootView);

		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiCheckAction.this.dismiss();
			}
		});
	}

	/**
	 * Show popup window below the anchor view.
	 *
	 */
	@SuppressLint("NewApi")
	public void show(View anchor) {
		preShow();

		// The ExpandTabView's context must be an Activity, or this cast throws.
		Activity activity = (Activity)expandTabView.getContext();
		View view = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		// The content view's top is the boundary used below to tell whether the anchor sits above
		// the content area.
		int statusBarHeight = view.getTop();

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		int bodyHeight = anchorRect.bottom;
		rootView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int screenWidth = 0;
		int screenHeight = 0;

		Display display = windowManager.getDefaultDisplay();
		// getSize is used from API 13 on; older devices fall back to the display's width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		// Fills the screen below the anchor. For example, a 1920px screen with the anchor bottom
		// at 300 gives 1620, and the window is set to 1619.
		int popupHeight = screenHeight - bodyHeight;

		if (location[1] < statusBarHeight ) {

			Logger.i(screenHeight + "");
			Activity tabActivity = (Activity)expandTabView.getContext();
			View contentView = tabActivity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
			Logger.i(contentView.getTop() + "");
			Logger.i(anchor.getHeight() + "");

			// When the anchor's top is above the content top, the height is the screen minus the
			// content top minus twice the anchor height: 1920 - 75 - 2*120 = 1605.
			popupHeight = screenHeight - contentView.getTop() - anchor.getHeight() * 2;
		}
		ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
		layoutParams.height = popupHeight;
		layoutParams.width = screenWidth;
		popupWindow.setHeight(popupHeight - 1);
		anchorRect.centerX();

		Log.i(TAG, "  anchorRect.centerX()   " + anchorRect.centerX());

		// onTop is always true here, so only the PopUpMenu style variants are used.
		applyAnimStyle(screenWidth, anchorRect.centerX(), true);

		Log.i(TAG, " location[1]   " + location[1] + "   statusBarHeight " + statusBarHeight);

		// The popup normally starts at the anchor's bottom plus 51: for an anchor bottom of 300, y
		// is 351. In the branch below it becomes content top + anchor height + 51, then 51 more:
		// 75 + 120 + 51 + 51 = 297.
		int yPos = bodyHeight;
		if (location[1] < statusBarHeight ) {
			Activity tabActivity = (Activity)expandTabView.getContext();
			View contentView = tabActivity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
			yPos = contentView.getTop() + anchor.getHeight() + 51;
			Log.i(TAG, "  Window.ID_ANDROID_CONTENT   " + contentView.getTop());
			Log.i(TAG, "   anchor.getHeight()   " + anchor.getHeight());
		}
		Log.i(TAG, "sPos  0  yPos   " + yPos);
		yPos = yPos + 51;
		// X is 0 so the popup starts at the left edge and spans the full screen width set above.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yPos);
		popupWindow.update();
	}

	public void selectAll()
	{
	}

}
