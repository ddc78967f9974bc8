/*
 * Shows a paged, filterable list of projects under a banner slider and a tab bar of category and
 * sort filters. Once the activity exists, init builds the adapter and slider and requests the
 * filter tabs, then getActivities loads banners and getDataList loads the first page. The fields
 * tagId, searchType, sortType, locationType, locationId, startPos and curPage are shared by the
 * filter click handlers, the pull-to-refresh listeners and the request builders. A filter change
 * resets paging and reloads the list; a category change or pull-down also rebuilds the tabs and
 * reloads the banners. The popup selection indexes live in the host BaseFilterFragmentActivity's
 * arrays, keyed by tab index.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectsViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.qr.WcsQrCodeScanningActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.widget.ImageSlider.Animations.DescriptionAnimation;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

public class TasksFragment extends BaseFragment implements View.OnClickListener,
        BaseSliderView.OnSliderClickListener{


	/**
	 * Paging offset sent with the list request; 1 means first page. After each response it is
	 * replaced by the server's startPos, and it is reset to 1 on every filter change or pull-down
	 * so the next response clears the list.
	 */
	private int startPos = 1;
	/**
	 * -1 means no "sorting" parameter is sent; otherwise holds the "id" of the chosen sort item.
	 */
	private int sortType = -1;
	/**
	 * 1 is the default search; 3 is set after a subcategory pick, which also makes
	 * getCategoryAndSorting send tagId.
	 */
	private int searchType = 1;
	/**
	 * Server-reported total, compared with curPage * 8 to decide whether pull-up loads more.
	 */
	private int totalNum;
	/**
	 * Backing list shared with proAdapter; it is cleared only when a response for startPos 1
	 * arrives.
	 */
	private ArrayList<JsonObject> dataList;
	private String returnMsg;

	private EasyAdapter<JsonObject> proAdapter;
	private MainActivity mActivity;

	private BaseFilterFragmentActivity mBaseFilterFrgActivity;

	private ArrayList<ExpandTabItem> tabs;


	/**
	 * -1 means no tag filter, so no "tagId" is sent with the list request.
	 */
	private long tagId = -1;
	private String title = "";
	private Handler mHandler;
	/**
	 * Number of list responses received since the last reset; each response is treated as one page
	 * of 8.
	 */
	private int curPage;

	/**
	 * Sent with the banner request: 2 and 0 by default, 3 and the subcategory tagId after a
	 * subcategory pick.
	 */
	private int locationType = 2;
	private int locationId = 0;

	@BindView(R.id.stickyLsv)
	public PullToRefreshStickyScrollView pullToRefreshStickyScrV;

	@BindView(R.id.expandTabView)
	public ExpandTabView expandTab;

	// ListView project
	@BindView(R.id.lsv_project)
	public NonScrollableListView lsvData;

	/**
	 * On any message, shows the guide view anchored to the tab bar and the switch icon, for the
	 * China edition only. The message is sent after the tabs are added and made visible.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (SystemService.getInstance().isChinaEdition()) {
				GuidePageManager.showGuideView(getActivity(), expandTab,
						layout_switch_wrapper, 10, 3);
			}
		}
	};
    @BindView(R.id.fl_vpBannerWrapper)
    public FrameLayout layoutBanner;
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;


	/**
	 * Turns each banner into a text slider with its name and icon. The full banner JSON is kept as
	 * a string under "extra" so onSliderClick can parse it back. With more than one banner,
	 * setDuration(5000) is called on the slider after a 5-second delay; a single banner skips
	 * this.
	 */
	private void generateBannerLayout(JsonArray banners) {
        int size = banners.size();

        for (int i = 0; i < size; i++) {
            JsonObject objectBannerItem = banners.get(i).getAsJsonObject();
            String name = JsonUtil.jsonElementToString(objectBannerItem.get("name"));
            String image = JsonUtil.jsonElementToString(objectBannerItem.get("icon"));
            TextSliderView textSliderView = new TextSliderView(mBaseFilterFrgActivity);
            textSliderView
                    .description(name)
                    .image(image)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.getBundle()
                    .putString("extra", objectBannerItem.toString());

            mSlider.addSlider(textSliderView);
        }

        if (size > 1) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlider.setDuration(5000L);
                }
            }, 5000L);
        }


	}
    @BindView(R.id.sld_banner)
    public SliderLayout mSlider;
	/**
	 * Stops auto cycling, then requests banners for the selected city and the current
	 * locationType/locationId. On success the old sliders are removed before new ones are added,
	 * so repeated calls from pull-down or filter changes do not pile up slides. An empty result
	 * hides the banner frame.
	 */
	private void getActivities() {
        mSlider.stopAutoCycle();

        City curCity = LocationService.getInstance().getSelectedCity();
		Map<String, Object> params = new HashMap<>();
		params.put("locationId", locationId);
		params.put("locationType", locationType);
		params.put("cityId", curCity.getCityId());

		ActivityService.getInstance().getActivitiesV2(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io()).doOnError(e -> {

		}).subscribe(new WcsSubscriber(activity) {
			@Override
			public void success(JsonObject result) {
                mSlider.removeAllSliders();

				JsonArray banners = JsonUtil.jsonElementToArray(result
						.get("bannerActivities"));

				int size = banners.size();

				if (size > 0) {
					generateBannerLayout(banners);
					layoutBanner.setVisibility(View.VISIBLE);
				} else {

					layoutBanner.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Returns -1 when the tab bar has no current tab, for example right after resetCurrentTab.
	 */
	public int getCurrentTab() {
		if (expandTab.getCurrentTab() != null)
			return expandTab.getCurrentTab().getTabIndex();
		else
			return -1;
	}

	public int getSortType() {
		return sortType;
	}

	public long getTagId() {
		return tagId;
	}

	public String getTagTitle() {
		return title;
	}

	@BindView(R.id.layout_switch_wrapper)
	public View layout_switch_wrapper;

	@BindView(R.id.switch_icon_imageview)
	public ImageView switchIconImageView;

	/**
	 * Requests the category and sort options and builds one tab for each non-empty group. Because
	 * success appends to tabs and then adds every tab in the list, callers hide the bar and clear
	 * tabs and the bar before calling. tagId is sent only while a subcategory search (searchType
	 * 3) is active.
	 */
	private void getCategoryAndSorting() {
		Map<String, Object> params = new HashMap<String, Object>();
		City curCity = LocationService.getInstance().getSelectedCity();
		params.put("cityId", curCity.getCityId());
		params.put("searchType", searchType);
		if (tagId != -1 && searchType == 3)
			params.put("tagId", tagId);
		FragmentActivity activity = getActivity();
		TagService.getInstance().getCategoryAndSortingV2(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io()).doOnError(e -> {
		}).subscribe(new WcsSubscriber(activity) {
			// Builds a single-level popup for the sort options. It returns null for an empty
			// array, so no sort tab is added. The tab shows the first option's name, and the
			// host's current tab is set to this index.
			private ExpandTabItem createSortTab(JsonArray sortItems, int tabIndex)
			{
				final ExpandTabItem tabItem = new ExpandTabItem(getContext());
				tabItem.setTabIndex(tabIndex);
				final QuickAction quickAction = new QuickAction(mBaseActivity, expandTab);
				quickAction.setSecondaryMenu(false);

				final ArrayList<JsonObject> items = new ArrayList<>();
				int num = sortItems.size();
				if (num == 0)
					return null;

				// The tab shows the first sort option's name.
				tabItem.setTabName(JsonUtil.jsonElementToString(sortItems.get(0).getAsJsonObject().get("name")));

				mBaseFilterFrgActivity.setCurrentTab(tabIndex);

				for (int ii = 0; ii < num; ii++) {
					// Copies "type" into "id" because the click handler reads "id" as the sort
					// value. For example, an item with type 2 gets id 2, and picking it sets
					// sortType to 2.
					sortItems.get(ii).getAsJsonObject().add("id", sortItems.get(ii).getAsJsonObject().get("type"));
					items.add(sortItems.get(ii).getAsJsonObject());
				}

				quickAction.addGroups(items);
				quickAction
						.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
													View arg1, int pos, long arg3) {
								mBaseFilterFrgActivity.getGroupSelectedArray().put(tabItem.getTabIndex(), pos);

								expandTab.setTabName(tabIndex, JsonUtil.jsonElementToString(items
										.get(pos).get("name")));

								quickAction.groupNotifyDataSetChanged();
								quickAction.dismiss();

								// Only the sort order and paging change here; the tabs and tag
								// filter stay as they are while the list reloads.
								sortType = items.get(pos).get("id").getAsInt();

								//clear data here
								curPage = 0;
								startPos = 1;
								mBaseFilterFrgActivity.showProgressView(layoutData);
								getDataList();


							}
						});

				quickAction.setAnimStyle(R.style.PopupWindowAnimation);
				quickAction.notifyDataSetChanged();

				tabItem.setQuickAction(quickAction);
				return tabItem;
			}

			// Builds a two-level popup: groups are categories and children are their
			// subcategories, stored in childrenMap by group index. The tab is named after the
			// first category, then after whichever category or subcategory matches the current
			// tagId. That match is also written into the host's selection arrays, so a rebuilt tab
			// reopens on the item the user picked.
			private ExpandTabItem createCategoryTab(JsonArray categoryItems, int tabIndex)
			{
				final ExpandTabItem tabItem = new ExpandTabItem(getContext());
				tabItem.setTabIndex(tabIndex);

				final QuickAction quickAction = new QuickAction(mBaseFilterFrgActivity, expandTab);
				quickAction.setSecondaryMenu(true);

				int num = categoryItems.size();

				JsonObject item;

				final SparseArray<ArrayList<JsonObject>> childrenMap = new SparseArray<ArrayList<JsonObject>>();
				final ArrayList<JsonObject> groupList = new ArrayList<>();

				ArrayList<JsonObject> childList = new ArrayList<>();

				// Seeds index 0 with an empty child list; when categories exist, the loop replaces
				// it with that group's own list.
				childrenMap.put(0, childList);


				for (int i = 0; i < num; ++i) {
					item = categoryItems.get(i).getAsJsonObject();
					groupList.add(item);
					boolean isSelected = false;

					if (i == 0)
					{
						tabItem.setTabName(JsonUtil.jsonElementToString(item.get("name")));
					}

					long id = JsonUtil.jsonElementToLong(item.get("id"));
					// A top-level match records only the group index, since no child is selected.
					if(tagId == id)
					{
						isSelected = true;
						tabItem.setTabName(JsonUtil.jsonElementToString(item.get("name")));
						mBaseFilterFrgActivity.getGroupSelectedArray().put(tabItem.getTabIndex(), i);
					}

					JsonArray subCategories;
					if (item.get("subCategories") != null) {
						ArrayList<JsonObject> subCategoryList = new ArrayList<>();
						subCategories = JsonUtil
								.jsonElementToArray(item.get("subCategories"));
						int len = subCategories.size();
						for (int j = 0; j < len; j++) {

							JsonObject obj = subCategories.get(j).getAsJsonObject();
							long subid = JsonUtil.jsonElementToLong(obj.get("id"));
							// The !isSelected check means a match on the group itself wins over
							// its subcategories, and only the first matching subcategory in a
							// group is marked.
							if(tagId == subid && !isSelected) {
								isSelected = true;
								tabItem.setTabName(JsonUtil.jsonElementToString(obj.get("name")));

								mBaseFilterFrgActivity.getGroupSelectedArray().put(tabItem.getTabIndex(), i);
								mBaseFilterFrgActivity.getCurGroupIndexArray().put(tabItem.getTabIndex(), i);
								mBaseFilterFrgActivity.getChildSelectedArray().put(tabItem.getTabIndex(), j);

								quickAction.setSelection(i, j);

							}

							subCategoryList.add(obj);
						}
						childrenMap.put(i, subCategoryList);
					} else
						childrenMap.put(i, new ArrayList<JsonObject>());

					// Loads the matched group's children into the popup so they show as soon as
					// the popup opens.
					if(isSelected)
					{
						quickAction.addChildern(childrenMap.get(i));
						quickAction.notifyDataSetChanged();
					}
				}



				quickAction.addGroups(groupList);
				quickAction.setChildrenSparseArr(childrenMap);

				// Picking a group records it and shows its children. If the group has no children,
				// picking it clears the tag filter: every filter field returns to its default, the
				// tabs are rebuilt, and the banners and first page reload.
				quickAction
						.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								mBaseFilterFrgActivity.getGroupSelectedArray().put(tabItem.getTabIndex(), position);

								quickAction.addChildern(childrenMap
										.get(position));
								quickAction.notifyDataSetChanged();

								// if the selected item has no child item, just terminate its parent dialog and
								// set the tab title here.
								if (childrenMap.get(position).size() == 0) {
									mBaseFilterFrgActivity.getChildSelectedArray().clear();


									title = JsonUtil
											.jsonElementToString(categoryItems
													.get(position)
													.getAsJsonObject()
													.get("name"));
									quickAction.dismiss();
									expandTab.setTabName(tabIndex, title);

									//clear data here
									tagId = -1;
									curPage = 0;
									startPos = 1;
									searchType = 1;
									locationType = 2;
									locationId = 0;
									mBaseFilterFrgActivity.showProgressView(layoutData);
									//hidden and clean tab first
									expandTab.setVisibility(View.GONE);
									tabs.clear();
									expandTab.resetCurrentTab();
									expandTab.cleanAllTab();
									getCategoryAndSorting();
									// Marks tab index 1 (the sort tab when a category tab exists)
									// as selecting its first option, matching sortType returning
									// to -1.
									mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);
									sortType = -1;

									getActivities();

									getDataList();
								}

								quickAction.notifyDataSetChanged();
							}
						});

				// Picking a child uses the group index that the group click stored earlier. It
				// sets tagId to that subcategory and switches to tag search: searchType 3,
				// locationType 3 and locationId = tagId. Then it rebuilds the tabs and reloads the
				// banners and the list.
				quickAction
						.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								int groupIndex = mBaseFilterFrgActivity.getGroupSelectedArray().get(tabItem.getTabIndex());

								mBaseFilterFrgActivity.getCurGroupIndexArray().put(tabItem.getTabIndex(), groupIndex);

								mBaseFilterFrgActivity.getChildSelectedArray().put(tabItem.getTabIndex(), position);


								searchType = 3;
								JsonArray subCategories = JsonUtil
										.jsonElementToArray(categoryItems
												.get(groupIndex).getAsJsonObject()
												.get("subCategories"));
								// When the group has no subcategories, tagId and title keep their
								// previous values, but the reset and reload below still run.
								if (subCategories.size() > 0) {
									JsonObject obj = subCategories.get(
											position).getAsJsonObject();

									tagId = JsonUtil.jsonElementToInteger(obj
											.get("id"));

									// The child at position 0 is labelled with its group's name
									// rather than its own.
									if (position == 0)
										title = JsonUtil
												.jsonElementToString(categoryItems
														.get(groupIndex)
														.getAsJsonObject()
														.get("name"));
									else
										title = JsonUtil
												.jsonElementToString(obj
														.get("name"));

									expandTab.setTabName(tabIndex, title);

								}
								quickAction.dismiss();
								quickAction.childNotifyDataSetChanged();



								//clear data here
								curPage = 0;
								startPos = 1;
								mBaseFilterFrgActivity.showProgressView(layoutData);
								locationType = 3;
								// Narrowed to int for the banner request's locationId.
								locationId = (int) tagId;
								searchType = 3;

								//hidden and clean tab first
								expandTab.setVisibility(View.GONE);
								tabs.clear();
								expandTab.resetCurrentTab();
								expandTab.cleanAllTab();
								getCategoryAndSorting();
								mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);
								sortType = -1;

								getActivities();

								getDataList();
							}
						});


				quickAction.setAnimStyle(R.style.PopupWindowAnimation);
				quickAction.notifyDataSetChanged();

				tabItem.setQuickAction(quickAction);
				return tabItem;
			}

			// The category tab, when built, takes index 0 and the sort tab takes the next index,
			// so the sort tab is index 0 when there are no categories. All collected tabs are
			// added, committed and shown, then the guide message is sent.
			@Override
			public void success(JsonObject result) {
				int tabIndex = 0;
				ExpandTabItem tabItem;

				JsonArray categoryItems = JsonUtil.jsonElementToArray(result
						.get("categories"));
				JsonArray sortItems = JsonUtil.jsonElementToArray(result
						.get("sortings"));

				if (categoryItems != null)
				{
					tabItem = createCategoryTab(categoryItems, tabIndex);

					if(tabItem != null)
					{
						tabs.add(tabItem);
						tabIndex++;
					}
				}

				if(sortItems != null)
				{
					tabItem = createSortTab(sortItems, tabIndex);
					if(tabItem != null)
					{
						tabs.add(tabItem);
					}
				}



				expandTab.addTabs(tabs);
				expandTab.commit();
				expandTab.setVisibility(View.VISIBLE);


                handler.sendEmptyMessage(0);

			}

		});

	}

	/**
	 * Builds the list request: page size 8, device coordinates when known, and tagId and sorting
	 * only when they are set. On success, a response for startPos 1 scrolls to the top and clears
	 * the list. The projects are appended, and the server's startPos becomes the offset for the
	 * next pull-up.
	 */
	private void getDataList() {

		City curCity = LocationService.getInstance().getSelectedCity();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cityId", curCity.getCityId());
		params.put("startPos", startPos);
		// Must stay in step with the curPage * 8 check in onPullUpToRefresh.
		params.put("count", 8);
		params.put("searchType", searchType);
		double[] coord = LocationService.getInstance().getLocation();
		if (coord != null) {
			// Index 0 is sent as longitude and index 1 as latitude.
			params.put("longitude", coord[0]);
			params.put("latitude", coord[1]);
		}

		if (tagId != -1)
			params.put("tagId", tagId);
		if (sortType != -1)
			params.put("sorting", sortType);

		System.out.println("params");
		System.out.println(params);
		FragmentActivity activity = getActivity();
		ProjectService.getInstance().searchProjectsByTagV2(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io()).doOnError(e -> {
		}).subscribe(new WcsSubscriber(activity) {

			@Override
			public void success(JsonObject result) {
				// Counted on every response, including the first page after a reset, which starts
				// from curPage 0.
				curPage++;

				// Appending on later pages is what makes pull-up pagination accumulate rows.
				if (startPos == 1) {
					pullToRefreshStickyScrV.getRefreshableView().scrollTo(0, 0);
					mBaseActivity.hideProgressView();
					dataList.clear();
				}

				totalNum = JsonUtil.jsonElementToInteger(result
						.get("totalNum"));
				// The next request continues from the offset the server returns, not from a
				// locally computed one.
				startPos = JsonUtil.jsonElementToInteger(result
						.get("startPos"));
				returnMsg = JsonUtil.jsonElementToString(result
						.get("returnMsg"));

				JsonArray projects = JsonUtil.jsonElementToArray(result
						.get("projects"));
				if (projects != null) {
					int len = projects.size();
					for (int i = 0; i < len; i++) {
						JsonObject project = projects.get(i).getAsJsonObject();

						dataList.add(project);
					}
				}

				proAdapter.notifyDataSetChanged();
				pullToRefreshStickyScrV.onRefreshComplete();
				mBaseActivity.hideProgressView(layoutData);// hide
															// loading
															// dialog
				mBaseActivity.setEmptyViewVisible(layoutData,
						dataList, returnMsg);
			}

		});

	}

    /**
     * Parses the banner JSON stored under "extra" in generateBannerLayout and opens it through
     * CommonSwitch.switchToWebViewActivity.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

        String extra = slider.getBundle().getString("extra");
        JsonParser parser = new JsonParser();
        JsonObject jobject = parser.parse(extra).getAsJsonObject();

        CommonSwitch.switchToWebViewActivity(mBaseFilterFrgActivity, jobject);

    }

    /**
     * Must run after view binding. It casts the base activity to BaseFilterFragmentActivity, which
     * the popups and progress views depend on, and creates tabs and dataList before any request
     * callback can use them. The banner frame starts hidden until getActivities finds banners.
     * setDisplayMode runs after the adapter exists so its refresh reaches the list.
     */
    private void init() {

		tabs = new ArrayList<>();

		mBaseFilterFrgActivity = (BaseFilterFragmentActivity) mBaseActivity;

		mHandler = new Handler();
		dataList = new ArrayList<JsonObject>();

        mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());


        layoutBanner.setVisibility(View.GONE);

        proAdapter = new EasyAdapter<JsonObject>(mBaseFilterFrgActivity,
				ProjectsViewHolder.class, dataList);

		lsvData.setAdapter(proAdapter);

		expandTab.setVisibility(View.GONE);
		getCategoryAndSorting();
		setDisplayMode();



		// Toggles the app-wide show mode, then updates the icon and redraws the rows.
		switchIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseApplication) mBaseActivity.getApplication())
						.toggleProjectShowMode();
				setDisplayMode();
			}
		});
	}

	/**
	 * Pull-down resets paging and sort, rebuilds the tabs and reloads the banners and list, but
	 * keeps tagId, searchType and the location filter. Pull-up loads more only while curPage * 8 <
	 * totalNum. For example, with totalNum 20, after 2 pages 16 < 20 loads more, but after 3 pages
	 * 24 >= 20 shows "no more data".
	 */
	private void setListener() {
		pullToRefreshStickyScrV
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StickyScrollView> refreshView) {

						//clear data here
						curPage = 0;
						startPos = 1;

						expandTab.setVisibility(View.GONE);
						tabs.clear();
						expandTab.resetCurrentTab();
						expandTab.cleanAllTab();

						sortType = -1;
						getCategoryAndSorting();
						mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);

						getActivities();
						getDataList();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StickyScrollView> refreshView) {

						refreshView.getLoadingLayoutProxy(false, true)
								.setPullLabel(
										ResourceReader
												.readString(
														mBaseFilterFrgActivity,
														R.string.pull_to_refresh_pullup_label));

						if (curPage * 8 >= totalNum) {
							Toast.makeText(
									mBaseFilterFrgActivity,
									getResources().getString(
											R.string.no_more_data),
									Toast.LENGTH_SHORT).show();

							refreshView.onRefreshComplete();
						} else
							getDataList();

					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		// Needed so onCreateOptionsMenu is called and the scan item appears.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_task_search, menu);

		// The scan item opens the QR scanning activity, passing the current tagId and sortType and
		// a projectId of -1. It returns false.
		menu.findItem(R.id.menu_item_scan).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem arg0) {

						Params params = new Params();
						params.put("tagId", tagId);
						params.put("sorting", sortType);
						params.put("projectId", -1L);

						Intent intent = new Intent(mBaseActivity,
								WcsQrCodeScanningActivity.class);
						ActivityUtility.switchTo(mBaseActivity, intent, params,
								7);

						return false;
					}
				});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ButterKnife fills the @BindView fields from this root view, so those fields are null
		// before this runs.
		View rootView = inflater.inflate(R.layout.activity_all_projects, null);
		ButterKnife.bind(this, rootView);

		return rootView;

	}

	/**
	 * Sets up state and listeners first, then shows the loading view and starts the banner and
	 * first-page requests; the tab request starts inside init.
	 */
	@Override
	public void onActivityCreatedHandledException(Bundle savedInstanceState) {
		init();
		setListener();
		mBaseFilterFrgActivity.showProgressView(layoutData);// show loading dialog
		getActivities();
		getDataList();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Can run before the views or adapter exist, hence the null guards. Mode 0 shows the
	 * project-only icon and any other mode shows the project-with-tasks icon. The adapter is
	 * refreshed so rows are rebound after a mode change.
	 */
	public void setDisplayMode() {
		if (mBaseActivity == null) {
			return;
		}

		int showMode = ((BaseApplication) mBaseActivity.getApplication())
				.getProjectShowMode();

		int showModeIconResId = R.drawable.ic_project_with_tasks_mode;
		if (showMode == 0) {
			showModeIconResId = R.drawable.ic_project_mode;
		}
		if (switchIconImageView != null) {
			switchIconImageView.setImageResource(showModeIconResId);
		}

		if (proAdapter != null) {
			proAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View view) {

	}

}
