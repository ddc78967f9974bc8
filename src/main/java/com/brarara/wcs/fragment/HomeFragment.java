/*
 * Runs the home screen. Tapping the title opens a QuickAction popup with four search modes.
 * Picking a mode goes through one of the search methods, which show or hide the map and
 * my-assignment action buttons, call showUtil to keep one of the three BaseHomeUtil helpers
 * visible, and then start that helper's search. onActivityCreated builds all state and needs the
 * HomeActivity stored by onAttach and the baseView built by onCreateView. A badge on the action
 * bar shows a to-do count from shared preferences. Registered ExpandTabView menus are closed
 * before popups and actions open.
 */
package com.brarara.wcs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.MapPatternActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.base.BaseView;
import com.brarara.wcs.menu.ExpandTabView;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.util.home.BaseHomeUtil;
import com.brarara.wcs.util.home.HomeMyAssignmentsUtil;
import com.brarara.wcs.util.home.HomeProjectsUtil;
import com.brarara.wcs.util.home.HomeTasksUtil;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import net.londatiga3d.android.ActionItem;
import net.londatiga3d.android.QuickAction;
import net.londatiga3d.android.QuickAction.OnActionItemClickListener;
import net.londatiga3d.android.QuickAction.OnDismissListener;

@SuppressWarnings("deprecation")
public class HomeFragment extends Fragment {

	private static String logTag = HomeFragment.class.getSimpleName();

	private BaseView baseView;
	private HomeActivity activity;

	private List<BaseHomeUtil> utils;
	private List<ExpandTabView> expandTabs;

	private HomeProjectsUtil projectsUtil;
	private HomeMyAssignmentsUtil myAssignmentsUtil;
	private HomeTasksUtil tasksUtil;
	private BadgeView badgeView;
	private QuickAction quickAction;

	/**
	 * Parsed once when the class loads and applied to every badge that buildViewBadger creates.
	 */
	private static final int badgeColor = Color.parseColor("#A4C639");

	private OnDismissListener dismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			// Puts back the down arrow that titleClickListener switched to the up arrow when the
			// popup opened.
			baseView.getArrowImageView().setImageResource(R.drawable.home_page_down_arrow);
		}
	};
	
	private OnActionItemClickListener actionItemClickListener = new OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {

			baseView.getArrowImageView().setImageResource(R.drawable.home_page_down_arrow);
			myAssignmentsUtil.clearAnimation();

			// pos is the item's index in the order the items were added in onActivityCreated: 0
			// all, 1 nearby, 2 anywhere, 3 my assignments. Any other value only resets the arrow.
			if (pos == 0) {
				searchAllTask();
			} else if (pos == 1) {
				doNearbySearch();
			} else if (pos == 2) {
				doAnywhereSearch();
			} else if (pos == 3) {
				doMyAssignmentSearch();
			}
		}
	};

	private OnClickListener titleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			baseView.getArrowImageView().setImageResource(R.drawable.home_page_up_arrow);
			// Open expand-tab menus are closed first so they do not stay open under the popup.
			hideMenu();
			quickAction.show(v);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host is not a HomeActivity, activity stays null, and the null checks in
		// doMyAssignmentSearch, refreshBadgeView and changeTodoActionImage return early.
		if (activity instanceof HomeActivity) {
			this.activity = (HomeActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = new BaseView(activity);
		// The title is the same as the first popup item, because the screen starts in all-tasks
		// mode.
		baseView.setTitle("所有的差事");
		baseView.getArrowImageView().setVisibility(View.VISIBLE);
		return baseView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		utils = new ArrayList<BaseHomeUtil>();
		expandTabs = new ArrayList<ExpandTabView>();
		projectsUtil = new HomeProjectsUtil(activity, this, baseView);
		myAssignmentsUtil = new HomeMyAssignmentsUtil(activity, this, baseView);
		tasksUtil = new HomeTasksUtil(activity, this, baseView);

		// showUtil walks only this list, so a util that is not added here is never hidden when
		// another one is shown.
		utils.add(projectsUtil);
		utils.add(myAssignmentsUtil);
		utils.add(tasksUtil);

		ActionItem allItem = new ActionItem(0, "所有的差事", getResources().getDrawable(R.drawable.category_taskall_selector));
		ActionItem nearbyItem = new ActionItem(1, "附近的差事",
				getResources().getDrawable(R.drawable.category_tasknearby_selector));
		ActionItem anywhereItem = new ActionItem(2, "随时随地的差事",
				getResources().getDrawable(R.drawable.category_taskanywhere_selector));
		ActionItem myAssignmentItem = new ActionItem(3, "我的差事", getResources().getDrawable(R.drawable.category_taskmine_selector));

		quickAction = new QuickAction(getActivity(), 1);
		quickAction.setOnActionItemClickListener(actionItemClickListener);
		quickAction.setAnimStyle(3);
		quickAction.setOnDismissListener(dismissListener);

		// The add order sets the pos that reaches actionItemClickListener and the index that
		// selectActionItem takes.
		quickAction.addActionItem(allItem);
		quickAction.addActionItem(nearbyItem);
		quickAction.addActionItem(anywhereItem);
		quickAction.addActionItem(myAssignmentItem);

		baseView.setHomeAction(new HomeAction(activity, activity.getSlidingMenu()));
		// The add order of these three actions gives the indexes used by the helpers below: 0 my
		// assignments, 1 map, 2 to-do. The home action is set apart from them.
		baseView.addAction(new MyAssignmentAction(activity));
		baseView.addAction(new MapAction(activity));
		baseView.addAction(new ToDoAction(activity, activity.getSlidingMenu()));
		baseView.getTitleWrapperView().setOnClickListener(titleClickListener);
		// Hiding both buttons matches the default all-tasks mode that searchAllTask also sets up.
		hideMapAction();
		hideMyAssignmentAction();
		buildViewBadger();
		// Only the projects util is initialized here, to match the default title.
		projectsUtil.init();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void searchAllTask() {
		hideMapAction();
		hideMyAssignmentAction();

		showUtil(projectsUtil);

		projectsUtil.searchAllTask();
	}

	public void doNearbySearch() {
		showMapAction();
		hideMyAssignmentAction();

		showUtil(tasksUtil);

		tasksUtil.doNearbySearch();
	}

	public void doAnywhereSearch() {
		hideMapAction();
		hideMyAssignmentAction();

		showUtil(tasksUtil);

		tasksUtil.doAnywhereSearch();
	}

	public void doMyAssignmentSearch() {
		hideMapAction();
		// The buttons switch before the login check. If the user is sent to log in, the
		// my-assignment button is already showing while the previous util stays visible.
		showMyAssignmentAction();

		if (null == activity) {
			return;
		}

		if (!AndroidUtil.isLogin(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			getActivity().startActivity(intent);
			return;
		}

		showUtil(myAssignmentsUtil);

		myAssignmentsUtil.doMyAssignmentSearch();

		changeMyAssignmentActionImage();
	}

	/** Shows the given util and hides all others. */
	private void showUtil(BaseHomeUtil util) {
		// Exactly the util that equals the argument is shown and every other one is hidden. For
		// example, showUtil(tasksUtil) hides projectsUtil and myAssignmentsUtil.
		for (BaseHomeUtil currentUtil : utils) {
			if (currentUtil.equals(util)) {
				currentUtil.show();
				continue;
			}

			currentUtil.hide();
		}
	}

	public void refreshProject() {
		projectsUtil.refreshProjects();
	}

	public void buildViewBadger() {
		badgeView = new BadgeView(getActivity(), baseView.getActionBar());
		badgeView.setBadgeBackgroundColor(badgeColor);
		badgeView.setTextColor(Color.BLACK);
		badgeView.setTextSize(11.0F);
		badgeView.hide();
	}

	public void refreshBadgeView(int newNum) {
		// A logged-out user never sees the badge. When logged in, newNum 5 shows the text "5" and
		// 0 hides the badge. Any other value, including a negative one, is shown as text.
		if (null == activity || !AndroidUtil.isLogin(activity)) {
			badgeView.hide();
			return;
		}

		if (newNum == 0) {
			badgeView.hide();
		} else {
			badgeView.setText(String.valueOf(newNum));
			badgeView.show();
		}
	}

	public void refreshBadgeView() {
		if (null == activity) {
			return;
		}

		// The default is 0, so a missing "totalTodo" preference hides the badge.
		int newNum = SharedPrefsUtils.getIntegerPreference(activity, "totalTodo", 0);
		refreshBadgeView(newNum);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void hideMapAction() {
		baseView.hideAction(1);
	}

	private void showMapAction() {
		baseView.showAction(1);
	}

	public void changeTodoActionImage() {
		if (null == activity) {
			return;
		}
		int resId = AndroidUtil.isLogin(activity) ? R.drawable.todolisticon : R.drawable.login_text;
		baseView.changeActionImage(2, resId);
	}

	public void hideMyAssignmentAction() {
		baseView.hideAction(0);
	}

	private void showMyAssignmentAction() {
		baseView.showAction(0);
	}

	public void changeMyAssignmentActionImage() {
		// Tab 1 and any unexpected tab value keep the current-assignments icon. Only tab 0
		// switches it to history.
		int resId = R.drawable.myassignment_current;

		if (myAssignmentsUtil.getSelectedTab() == 1) {
			resId = R.drawable.myassignment_current;
		} else if (myAssignmentsUtil.getSelectedTab() == 0) {
			resId = R.drawable.myassignment_history;
		}

		baseView.changeActionImage(0, resId);
	}

	public void hideMenu() {
		for (ExpandTabView expandTabView : expandTabs) {
			expandTabView.onPressBack();
		}
	}

	/**
	 * expandTabs is created in onActivityCreated, so a tab must be registered after that runs.
	 */
	public void registerExpandTab(ExpandTabView expandTabView) {
		expandTabs.add(expandTabView);
	}

	public class MyAssignmentAction extends AbstractAction {
		private Activity activity;

		private MyAssignmentAction() {
			super(R.drawable.myassignment_current);
		}

		public MyAssignmentAction(Activity activity) {
			this();
			this.activity = activity;
		}

		@Override
		public void performAction(View view) {

			// Taps are refused with a toast while the loader wheel is showing, so the list is not
			// toggled during a load.
			if (baseView.isShownLoaderWheel()) {
				baseView.showToast("正在加载数据...");
				return;
			}

			// Taps are ignored until the util reports it is initialized. After toggling, the icon
			// is updated to match the selected tab.
			if (null != myAssignmentsUtil && myAssignmentsUtil.isInitialized()) {
				hideMenu();

				myAssignmentsUtil.toggle();

				changeMyAssignmentActionImage();
			}
		}

	}

	public class ToDoAction extends AbstractAction {

		private HomeActivity activity;
		private SlidingMenu slidingMenu;

		private ToDoAction(int drawable) {
			super(drawable);
		}

		public ToDoAction(HomeActivity activity, SlidingMenu mSlidingMenu) {
			// The icon is picked by login state once, at construction. changeTodoActionImage
			// updates it later.
			this(AndroidUtil.isLogin(activity) ? R.drawable.todolisticon : R.drawable.login_text);
			this.activity = activity;
			this.slidingMenu = mSlidingMenu;
		}

		@Override
		public void performAction(View view) {
			// A logged-out user goes to the login screen. A logged-in user toggles the secondary
			// sliding menu.
			if (!AndroidUtil.isLogin(activity)) {
				hideMenu();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				return;
			}

			if (slidingMenu.isSecondaryMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showSecondaryMenu();
			}
		}
	}

	public class MapAction extends AbstractAction {
		private Activity activity;

		private MapAction() {
			super(R.drawable.actionbar_mapviewicon_selector);
		}

		public MapAction(Activity activity) {
			this();
			this.activity = activity;
		}

		@Override
		public void performAction(View view) {

			if (baseView.isShownLoaderWheel()) {
				baseView.showToast("正在加载数据...");
				return;
			}

			// If a class needed to start the map activity is missing, the user gets a toast
			// instead of a crash. Menus close only after the start succeeds.
			try {
				Intent intent = new Intent(activity, MapPatternActivity.class);
				activity.startActivity(intent);
				hideMenu();
			} catch (NoClassDefFoundError e) {
				baseView.showToast("抱歉,您手机的地图视图暂不可用");
			}

		}
	}

	public class HomeAction extends AbstractAction {

		private SlidingMenu slidingMenu;

		private HomeAction(int drawable) {
			super(drawable);
		}

		public HomeAction(HomeActivity activity, SlidingMenu mSlidingMenu) {
			// The logo variant is chosen from login state once, at construction.
			this(AndroidUtil.isLogin(activity) ? R.drawable.home_menu_logo : R.drawable.home_menu_logo_with_point);
			this.slidingMenu = mSlidingMenu;
		}

		@Override
		public void performAction(View view) {
			// Toggles the main sliding menu: it closes when shown and opens otherwise.
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showMenu();
			}
		}
	}

	/**
	 * pos uses the same indexes as the popup items, 0 to 3.
	 */
	public void selectActionItem(int pos) {
		quickAction.selectActionItem(pos);
	}

	public List<BaseHomeUtil> getUtils() {
		// Returns the field itself, so callers share the list that showUtil iterates.
		return utils;
	}

}
