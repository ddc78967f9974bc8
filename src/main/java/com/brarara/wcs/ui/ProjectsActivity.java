/*
 * Shows a paged list of projects for the selected city, filtered by tag or category, sort order
 * and, on one page kind, a badge, with a banner carousel of server-side activities above it.
 * onCreateHandledException reads the intent extras into pageType, searchType, type, tagId and
 * badgeId, then starts the banner, tab and list requests. The filter fields (tagId, searchType,
 * pageType, sortType) and the paging fields (startPos, curPage, totalNum) are shared by every
 * request and every menu handler. The category and sort menus, pull-to-refresh and tab rebuilds
 * change these fields and then call getActivities, getCategoryAndSorting or getDataList again.
 * Responses arrive on the main thread and update the slider, the ExpandTabView and the adapter's
 * dataList.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectsViewHolder;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.taskinterface.TagInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.ImageSlider.Animations.DescriptionAnimation;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

import static com.brarara.common.JsonUtil.jsonElementToArray;
import static com.brarara.common.JsonUtil.jsonElementToInteger;
import static com.brarara.common.JsonUtil.jsonElementToLong;
import static com.brarara.common.JsonUtil.jsonElementToString;

/**
 * Besides the list screen, it serves as the TagInterface source for the current tag id and the
 * open tab index, and receives banner clicks through onSliderClick.
 */
public class ProjectsActivity extends BaseFilterActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener, TagInterface {

    @BindView(R.id.expandTabView)
    public ExpandTabView expandTab;
    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView pullToRefreshStickyScrV;
    @BindView(R.id.lsv_project)
    public NonScrollableListView lsvData;
    @BindView(R.id.fl_vpBannerWrapper)
    public FrameLayout layoutBanner;
    @BindView(R.id.sld_banner)
    public SliderLayout mSlider;
    @BindView(R.id.layout_data)
    public FrameLayout layoutData;
    @BindView(R.id.layout_switch_wrapper)
    public View layout_switch_wrapper;

    @BindView(R.id.switch_icon_imageview)
    public ImageView switchIconImageView;

    /**
     * Action bar title; it comes from the "tagName" extra or from a menu selection, and is fetched
     * from the server by tagId when it is still empty after setup.
     */
    public String title = "";
    /**
     * A value of -1 means no tag filter, and "tagId" is then left out of every request; it is
     * replaced by the id of whichever category or subcategory is picked.
     */
    private int tagId = -1;
    /**
     * A value of -1 leaves "sorting" out of the list request; otherwise it holds the "type" value
     * of the chosen sort item.
     */
    private int sortType = -1;

    /**
     * 1 builds both category and sort tabs and 2 builds only a sort tab; onCreateOptionsMenu
     * reassigns it from the "type" extra with a default of 0.
     */
    private int type;
    /**
     * Total result count reported by the server; pull-up compares it with curPage * 8 to decide
     * whether another page exists.
     */
    private int totalNum;
    private EasyAdapter<JsonObject> proAdapter;
    private ArrayList<JsonObject> dataList;
    /**
     * Number of pages counted as loaded: incremented on each successful list response, decremented
     * by rollbackPage on error, and reset to 0 whenever the query changes.
     */
    private int curPage;
    /**
     * Request offset; 1 marks a fresh first page, whose response clears the list, and after each
     * response it holds the server's returned startPos for the next page.
     */
    private int startPos = 1;
    /**
     * Page kind resolved in onCreateHandledException: 1 lists all categories, 3 a tag, 6 a badge;
     * it also picks the banner locationType in getActivities.
     */
    private int pageType;
    /**
     * Sent as "searchType": 1 for pageType 1, 3 for tag pages or a chosen subcategory, 5 for the
     * badge page, which alone enables the badge parameters.
     */
    private int searchType;
    private EditText edtInput;
    private View editView;
    private String returnMsg;
    @BindView(R.id.layout_badge_top)
    public RelativeLayout badgeTop;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * Created in init; used to delay the start of banner auto-cycling.
     */
    private Handler mHandler;
    /**
     * -1 when no "badgeId" extra was given; sent only with searchType 5 and a logged-in user.
     */
    private int badgeId;

    /**
     * Builds one TextSliderView per banner activity with its name and icon, and stores the whole
     * activity JSON in the slider's bundle under "extra" so that onSliderClick can rebuild it.
     */
    private void generateBannerLayout(JsonArray bannerActivities) {

        int bannerCnt=bannerActivities.size();

        for (int k = 0; k < bannerCnt; k++) {
            JsonObject activity = bannerActivities.get(k).getAsJsonObject();
            String name = jsonElementToString(activity.get("name"));
            String icon = jsonElementToString(activity.get("icon"));

            TextSliderView bannerTextSliderView = new TextSliderView(
                    this);
            bannerTextSliderView
                    .description(name)
                    .image(icon)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            // The object is serialised to a string because the bundle holds only simple values;
            // onSliderClick parses it back.
            bannerTextSliderView.getBundle().putString("extra",
                    activity.toString());
            mSlider.addSlider(bannerTextSliderView);
        }
        // With several banners the indicator is shown and a 5000 ms cycle is set after a 5000 ms
        // delay. For example, 3 banners give a centred bottom indicator and the first change about
        // 10 s after load. A single banner hides the indicator and uses duration 0.
        if (bannerCnt > 1) {
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

            // mHandler is created in init, so init must run before the first banner response
            // arrives.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlider.setDuration(5000);
                }
            }, 5000);
        } else {
            mSlider.setIndicatorInVisible();
            mSlider.setDuration(0);
        }


    }

    /**
     * Fetches the banner activities for the selected city and shows or hides the banner block. The
     * all-categories page asks for locationType 2 with id 0, and other pages ask for locationType
     * 3 with the current tagId.
     */
    private void getActivities() {
        // Cycling is stopped before the request so the old sliders do not keep animating while
        // they are replaced.
        mSlider.stopAutoCycle();
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<String, Object>();

        if (1 == pageType) {
            params.put("locationType", 2);
            params.put("locationId", 0);

        } else {
            params.put("locationType", 3);
            params.put("locationId", tagId);
        }

        params.put("cityId", selectedCity.getCityId());

        // The empty doOnError only observes the error, and RxJava still passes it on to the
        // WcsSubscriber.
        ActivityService.getInstance()
                .getActivitiesV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject responseResult) {
                // Old sliders are removed first so that repeated calls from pull-down or a
                // category change do not stack duplicate banners.
                mSlider.removeAllSliders();
                JsonArray bannerActivities = jsonElementToArray(responseResult.get("bannerActivities"));

                    // An empty banner list collapses the whole banner frame rather than showing an
                    // empty slider.
                    if (bannerActivities.size() > 0) {
                        generateBannerLayout(bannerActivities);

                        layoutBanner.setVisibility(View.VISIBLE);
                    } else {
                        layoutBanner.setVisibility(View.GONE);
                    }

            }
        });
    }

    /**
     * Requests the category and sorting lists for the current city, searchType and tag, and builds
     * up to two tabs from them. It appends to the tabs field, so callers that rebuild the tab bar
     * clear tabs and the ExpandTabView first.
     */
    private void getCategoryAndSorting() {
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> param = new HashMap<>();
        param.put("cityId", selectedCity.getCityId());
        param.put("searchType", searchType);
        if (tagId != -1) {
            param.put("tagId", tagId);
        }

        TagService.getInstance()
                .getCategoryAndSortingV2(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject responseResult) {
                        expandTab.setVisibility(View.VISIBLE);
                        // index is the slot for the next tab. If both lists exist, categories land
                        // at 0 and sortings at 1; if only sortings exist, the sort tab takes 0.
                        int index = 0;
                        JsonArray categories = jsonElementToArray(responseResult
                                .get("categories"));
                        JsonArray sortings = jsonElementToArray(responseResult
                                .get("sortings"));

                        if (categories != null) {

                            ExpandTabItem categoryTabItem = buildCategoryTab(categories, index);
                            if (categoryTabItem != null) {
                                index++;
                                tabs.add(categoryTabItem);
                            }


                        }
                        if (sortings != null) {
                            ExpandTabItem sortTabItem = getSortTabItem(sortings, index);

                            if (sortTabItem != null) {
                                tabs.add(sortTabItem);
                            }

                        }


                        // Tabs are committed in a single pass; the bar stays hidden from onCreate
                        // until this response makes it visible.
                        expandTab.addTabs(tabs);
                        expandTab.commit();

                        // Message 0 triggers the guide overlay in the handler field, after the
                        // tabs exist so the overlay has something to point at.
                        handler.sendEmptyMessage(0);
                    }

                    // Builds a two-level QuickAction: groups holds the top-level categories and
                    // childrenArr maps each group position to its subcategory list. The entry
                    // matching the current tagId is preselected and names the tab; with no match
                    // the tab keeps the first category's name.
                    private ExpandTabItem buildCategoryTab(final JsonArray categories, int index) {
                        final ExpandTabItem tabItem = new ExpandTabItem(ProjectsActivity.this);
                        tabItem.setTabIndex(index);
                        final QuickAction groupMenu = new QuickAction(
                                ProjectsActivity.this, expandTab
                        );
                        groupMenu.setSecondaryMenu(true);
                        int categoryCnt = categories.size();
                        final SparseArray<ArrayList<JsonObject>> childrenArr = new SparseArray<ArrayList<JsonObject>>();
                        final ArrayList<JsonObject> groups = new ArrayList<JsonObject>();
                        ArrayList<JsonObject> allCategories = new ArrayList<JsonObject>();
                        // Slot 0 starts as an empty list and is overwritten by the loop when there
                        // is at least one category.
                        childrenArr.put(0, allCategories);

                        for (int i = 0; i < categoryCnt; i++) {
                            JsonObject category = categories.get(i).getAsJsonObject();
                            groups.add(category);
                            if (i == 0){
                                tabItem.setTabName(jsonElementToString(category.get("name")));
                            }

                            boolean isDefaultCategory = false;
                            long categoryId = jsonElementToLong(category.get("id"));
                            // The int tagId is widened to long for the comparison, so a tagId of
                            // -1 only matches a category whose id is -1.
                            if (tagId == categoryId) {
                                tabItem.setTabName(jsonElementToString(category.get("name")));
                                // Selections are stored per tab index in the base class's arrays,
                                // which lets each tab keep its own highlighted row.
                                getGroupSelectedArray().put(tabItem.getTabIndex(), i);
                                isDefaultCategory = true;
                            }
                            ArrayList<JsonObject> subCategories = new ArrayList<JsonObject>();

                            if (category.get("subCategories") != null) {
                                JsonArray subCategoryArray = jsonElementToArray(category
                                        .get("subCategories"));

                                int size = subCategoryArray.size();

                                for (int j = 0; j < size; j++) {
                                    JsonObject subCategory = subCategoryArray
                                            .get(j).getAsJsonObject();
                                    long subCategoryId = jsonElementToLong(subCategory
                                            .get("id"));
                                    // A subcategory match counts only when its parent category did
                                    // not already match, and only the first matching child per
                                    // group is taken. For example, with tagId 12 equal to child 2
                                    // of group 1, the tab is named after that child and the group
                                    // and child selections become 1 and 2.
                                    if (subCategoryId == tagId && !isDefaultCategory) {
                                        tabItem.setTabName(jsonElementToString(subCategory.get("name")));
                                        getGroupSelectedArray().put(
                                                tabItem.getTabIndex(),
                                                i);
                                        getCurGroupIndexArray().put(
                                                tabItem.getTabIndex(), i);
                                        getChildSelectedArray().put(
                                                tabItem.getTabIndex(), j);
                                        groupMenu.setSelection(i, j);
                                        isDefaultCategory = true;
                                    }
                                    subCategories.add(subCategory);

                                }
                                childrenArr.put(i, subCategories);

                            } else {

                                childrenArr.put(i, new ArrayList<JsonObject>());
                            }
                            // The matching group's children are loaded into the second column up
                            // front, so the menu opens on the current selection.
                            if (isDefaultCategory) {
                                groupMenu.addChildern(childrenArr.get(i));
                                groupMenu.notifyDataSetChanged();
                            }

                        }

                        groupMenu.addGroups(groups);
                        groupMenu.setChildrenSparseArr(childrenArr);
                        // Group click: it records the group and shows its children. A group with
                        // no children acts as a leaf and switches the screen to all-projects mode
                        // (tagId -1, searchType 1, pageType 1), then rebuilds the tabs and reloads
                        // the banners and the first page.
                        groupMenu.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                getGroupSelectedArray().put(tabItem.getTabIndex(),
                                        position);
                                groupMenu.addChildern(childrenArr.get(position));

                                // Groups with children do nothing more here; the child click
                                // listener finishes the selection.
                                if (childrenArr.get(position).size() == 0) {
                                    title = jsonElementToString(categories.get(
                                            position).getAsJsonObject()
                                            .get("name"));
                                    expandTab.setTabName(index, title);
                                    setTitle(title);
                                    groupMenu.dismiss();
                                    tagId = -1;
                                    // Paging restarts so the next response clears the list instead
                                    // of appending to it.
                                    curPage = 0;
                                    startPos = 1;
                                    getChildSelectedArray().clear();
                                    searchType = 1;
                                    pageType = 1;
                                    showProgressView(layoutData);
                                    getCurGroupIndexArray().put(tabItem.getTabIndex(),
                                            0);
                                    if (searchType == 1 || type == 1) {
                                        // tabs is cleared before getCategoryAndSorting because
                                        // that method appends its new tabs to this list.
                                        tabs.clear();
                                        expandTab.resetCurrentTab();
                                        expandTab.cleanAllTab();
                                        expandTab.commit();
                                        getCategoryAndSorting();
                                        // This runs before the asynchronous tab response arrives,
                                        // and it resets the selection of tab slot 1, which holds
                                        // the sort tab when a category tab exists, to its first
                                        // row.
                                        getGroupSelectedArray().put(1, 0);
                                    }
                                    getActivities();
                                    getDataList();
                                }
                                groupMenu.notifyDataSetChanged();
                            }
                        });

                        // Child click: it applies the chosen subcategory as the tag filter with
                        // searchType and pageType 3, renames the tab and the title, and reloads
                        // from the first page.
                        groupMenu.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                searchType = 3;
                                // The group position was stored by the group click that opened
                                // this child list.
                                int selectedGroupPos = getGroupSelectedArray()
                                        .get(tabItem.getTabIndex());
                                getCurGroupIndexArray().put(tabItem.getTabIndex(),
                                        selectedGroupPos);
                                getChildSelectedArray().put(tabItem.getTabIndex(),
                                        position);
                                JsonArray subCategoryArray = jsonElementToArray(categories
                                        .get(selectedGroupPos).getAsJsonObject()
                                        .get("subCategories"));
                                pageType = 3;
                                // If the group's subcategory array is empty, tagId and title keep
                                // their previous values.
                                if (subCategoryArray.size() > 0) {
                                    tagId = jsonElementToInteger(subCategoryArray.get(
                                            position).getAsJsonObject().get("id"));
                                    // The child at position 0 labels the tab with its parent
                                    // category's name instead of its own.
                                    if (position == 0) {
                                        title = jsonElementToString(categories.get(
                                                selectedGroupPos).getAsJsonObject()
                                                .get("name"));
                                        expandTab.setTabName(index, title);
                                    } else {
                                        title = jsonElementToString(subCategoryArray
                                                .get(position).getAsJsonObject().get("name"));
                                        expandTab.setTabName(index, title);
                                    }
                                }

                                setTitle(title);

                                groupMenu.childNotifyDataSetChanged();
                                groupMenu.dismiss();
                                curPage = 0;
                                startPos = 1;
                                hideEmptyView();
                                showProgressView(layoutData);
                                // searchType is 3 at this point, so the tabs are rebuilt here only
                                // when type is 1.
                                if (searchType == 1 || type == 1) {
                                    tabs.clear();
                                    expandTab.resetCurrentTab();
                                    expandTab.cleanAllTab();
                                    expandTab.commit();
                                    getCategoryAndSorting();
                                    getGroupSelectedArray().put(1, 0);
                                }
                                getActivities();
                                getDataList();
                            }
                        });
                        tabItem.setQuickAction(groupMenu);
                        return tabItem;
                    }
                });

    }

    /**
     * Requests one page of 8 projects using the current filters and, when available, the device
     * location. On success it bumps curPage, clears the list if this was a first-page request,
     * stores the server's startPos for the next page and appends the projects. On error,
     * rollbackPage decrements curPage.
     */
    private void getDataList() {
        hideResultsView();

        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("cityId", selectedCity.getCityId());
        param.put("startPos", startPos);
        if (tagId != -1) {
            param.put("tagId", tagId);
        }

        // Index 0 is sent as longitude and index 1 as latitude; when there is no fix, the request
        // goes without coordinates.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            param.put("longitude", location[0]);
            param.put("latitude", location[1]);
        }
        // Page size 8 must match the 8 used by the pull-up check in setListener.
        param.put("count", 8);
        param.put("searchType", searchType);
        if (sortType != -1) {
            param.put("sorting", sortType);
        }
        // userId 0 stands for a logged-out user and blocks the badge parameters below.
        long userId;
        if (UserService.getInstance().isLogin()) {
            userId = UserService.getInstance().getUserId();
        } else {
            userId = 0;
        }
        if (badgeId != -1 && searchType == 5 && userId != 0) {
            param.put("badgeId", badgeId);
            param.put("customerId", userId);
        }

        ProjectService.getInstance()
                .searchProjectsByTagV2(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> rollbackPage(e))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject responseResult) {
                        curPage++;
                        // startPos still holds the requested offset here and is overwritten a few
                        // lines later, so this check must come before that assignment.
                        if (startPos == 1) {
                            hideProgressView();

                            dataList.clear();
                            pullToRefreshStickyScrV.getRefreshableView().scrollTo(0, 0);
                        }
                        totalNum = jsonElementToInteger(responseResult
                                .get("totalNum"));
                        returnMsg = jsonElementToString(responseResult.get("returnMsg"));
                        // The server decides the next offset; because it is no longer 1, later
                        // pull-ups append to the list instead of clearing it.
                        startPos = jsonElementToInteger(responseResult
                                .get("startPos"));
                        JsonArray resultArray = jsonElementToArray(responseResult.get("projects"));
                        if (resultArray != null) {
                            int size = resultArray.size();

                            for (int i = 0; i < size; i++) {
                                dataList.add(resultArray.get(i).getAsJsonObject());
                            }

                            // An empty page or a missing "projects" array shows the results view
                            // that was hidden at the start of the request.
                            if (size == 0) {
                                showResultsView();
                            }
                        } else {
                            showResultsView();
                        }

                        // The refresh indicator is closed for both pull directions, since either
                        // one may have started this request.
                        pullToRefreshStickyScrV.onRefreshComplete();
                        hideProgressView();
                        // The empty view decides from the list contents and the server's
                        // returnMsg.
                        setEmptyViewVisible(layoutData, dataList, returnMsg);
                        proAdapter.notifyDataSetChanged();
                    }

                });

    }

    /**
     * Fills in the action bar title from the server's tag name when only a tagId is known. It sets
     * the displayed title but leaves the title field unchanged.
     */
    private void getProjectTitle() {
        if (tagId != -1) {
            TagService.getInstance()
                    .getTagNameByIdV2(tagId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(e -> {
                    })

                    .subscribe(new WcsSubscriber(this) {

                        @Override
                        public void success(JsonObject responseResult) {
                            setTitle(jsonElementToString(responseResult.get("name")));
                        }

                    });
        }
    }

    /**
     * Builds a single-level sort menu whose tab is named after the first sorting entry, so
     * sortings must hold at least one element. A selection sets sortType and reloads only the list
     * from the first page; banners and tabs stay as they are.
     */
    private ExpandTabItem getSortTabItem(JsonArray sortings, int index) {
        final ExpandTabItem tabItem = new ExpandTabItem(this);

        tabItem.setTabIndex(index);
        final QuickAction sortMenu = new QuickAction(this, expandTab);
        sortMenu.setSecondaryMenu(false);
        tabItem.setTabName(jsonElementToString(sortings.get(0).getAsJsonObject()
                .get("name")));

        final ArrayList<JsonObject> sortItems = new ArrayList<JsonObject>();
        int size = sortings.size();

        for (int i = 0; i < size; i++) {
            JsonObject sort = sortings.get(i).getAsJsonObject();
            // Each sorting object is changed in place so that its "type" value is also available
            // as "id" for the click handler.
            sort.add("id", sortings.get(i).getAsJsonObject().get("type"));
            sortItems.add(sort);
        }
        sortMenu.addGroups(sortItems);
        sortMenu.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                expandTab.setTabName(index, jsonElementToString(sortItems.get(
                        position).get("name")));
                getGroupSelectedArray().put(tabItem.getTabIndex(), position);
                sortMenu.groupNotifyDataSetChanged();
                sortMenu.dismiss();
                Logger.i("" + sortItems);
                // For example, an item {"name": …, "type": 2} gets id 2, so sortType becomes 2 and
                // the next request sends "sorting" = 2.
                sortType = sortItems.get(position).get("id").getAsInt();
                curPage = 0;
                startPos = 1;
                showProgressView(layoutData);
                getDataList();
            }
        });
        tabItem.setQuickAction(sortMenu);
        return tabItem;
    }

    /**
     * Builds only the sort tab, used by type-2 tag pages that have no category menu. Only
     * searchType 1 or 3 is forwarded to the request.
     */
    private void getSupportSorting() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("cityId", LocationService.getInstance().getSelectedCity()
                .getCityId());
        if (searchType == 1) {
            param.put("searchType", 1);
        } else if (searchType == 3) {
            param.put("searchType", 3);
        }
        if (tagId != -1) {
            param.put("tagId", tagId);
        }

        TaskService.getInstance()
                .getSupportSortingv2(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject responseResult) {
                        // With no category tab, the sort tab takes slot 0.
                        int index = 0;
                        if (StringUtils.isNotEmpty(responseResult.toString())) {

                            expandTab.setVisibility(View.VISIBLE);
                            final JsonArray sortings = jsonElementToArray(responseResult
                                    .get("sortings"));
                            if (sortings != null) {
                                ExpandTabItem tabItem = getSortTabItem(sortings, index);

                                if (tabItem != null) {
                                    tabs.add(tabItem);

                                }
                                expandTab.addTabs(tabs);
                                expandTab.commit();

                                handler.sendEmptyMessage(0);
                            }
                        }
                    }

                });
    }

    /**
     * Creates the handler, the backing list and the adapter that the request callbacks use, so it
     * must run after ButterKnife binding and before any request. The adapter is created before
     * setDisplayMode, which calls notifyDataSetChanged on it.
     */
    private void init() {
        mHandler = new Handler();

        dataList = new ArrayList<JsonObject>();

        mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSlider.setCustomAnimation(new DescriptionAnimation());

        layoutBanner.setVisibility(View.GONE);
        proAdapter = new EasyAdapter<JsonObject>(this, ProjectsViewHolder.class, dataList);
        lsvData.setAdapter(proAdapter);

        setDisplayMode();
        // The display mode is stored on the application, so the toggle carries over to other
        // screens that read it; the icon and the rows are then redrawn.
        switchIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseApplication)getApplication()).toggleProjectShowMode();
                setDisplayMode();
            }
        } );

    }

    /**
     * Called from doOnError of a failed list request to take one page off curPage, which feeds the
     * pull-up check curPage * 8 < totalNum.
     */
    private void rollbackPage(Throwable e) throws Exception {
        curPage--;
    }

    /**
     * For type 0, 1 or 2 it shows the title and the up arrow and hides the home icon and the
     * custom view. Any other type keeps the action bar defaults apart from the enabled home
     * button.
     */
    private void setActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);

        if (type == 0 || type == 1) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (type == 2) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
    }

    /**
     * Mode 0 shows the plain-project icon and any other mode shows the with-tasks icon; the list
     * is redrawn so its rows pick up the mode.
     */
    private void setDisplayMode() {
        int mode = ((BaseApplication)getApplication()).getProjectShowMode();
        int resource =  (mode == 0) ? R.drawable.ic_project_mode : R.drawable.ic_project_with_tasks_mode;
        switchIconImageView.setImageResource(resource);
        proAdapter.notifyDataSetChanged();
    }

    /**
     * Pull-down restarts from the first page and reloads the banners, the tabs (when searchType or
     * type is 1) and the list. Pull-up loads the next page while curPage * 8 < totalNum. For
     * example, with totalNum 20, curPage 2 gives 16 < 20 and loads another page, while curPage 3
     * gives 24 and shows the no-more-data toast.
     */
    private void setListener() {
        pullToRefreshStickyScrV
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<StickyScrollView> refreshView) {
                        curPage = 0;
                        startPos = 1;
                        getActivities();
                        if (searchType == 1 || type == 1) {
                            tabs.clear();
                            expandTab.resetCurrentTab();
                            expandTab.cleanAllTab();
                            expandTab.commit();
                            getCategoryAndSorting();
                            getGroupSelectedArray().put(1, 0);
                        }
                        getDataList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<StickyScrollView> refreshView) {
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setPullLabel(
                                        ResourceReader
                                                .readString(
                                                        ProjectsActivity.this,
                                                        R.string.pull_to_refresh_pullup_label));
                        if (curPage * 8 < totalNum) {
                            getDataList();
                        } else {

                            Toast.makeText(ProjectsActivity.this,
                                    getResources().getString(R.string.no_more_data),
                                    Toast.LENGTH_SHORT).show();
                            // No request is made in this branch, so the refresh indicator must be
                            // closed here or it would keep spinning.
                            refreshView.onRefreshComplete();
                        }

                    }

                });

    }

    /**
     * Returns the index of the open tab, or -1 when no tab is current.
     */
    @Override
    public int getCurrentTab() {
        if (expandTab.getCurrentTab() != null) {
            return expandTab.getCurrentTab().getTabIndex();
        }

        return -1;
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public int getTagId() {
        return tagId;
    }

    public String getTagTitle() {
        return title;
    }

    /**
     * Handles request code 7 with RESULT_OK by opening SearchResultActivity, passing the scanned
     * text as the keyword together with the current tagId and the scan's request result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getExtras() != null) {
            Log.wtf("EXTRA_SCAN_QR_CODE_REQUEST_RESULT requestResult", data.getExtras().getString("scanQrCodeRequestResult"));
        }

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 7){
            if(resultCode == RESULT_OK){
               // For this request code and result, data and its extras must be present, because
               // they are read here without a null check.
               String scanResult = data.getExtras().getString("scanQrCodeResult");
                String requestResult = data.getExtras().getString("scanQrCodeRequestResult");
                Log.wtf("EXTRA_SCAN_QR_CODE_REQUEST_RESULT requestResult", requestResult);

                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("scanQrCodeRequestResult", requestResult);
                Params params = new Params();
                params.put("keyword", scanResult);
                params.put("tagId", tagId);
                ActivityUtility.switchTo(this, intent, params);
            }
        }
    }

    /**
     * Reads the extras and resolves pageType: with neither pageType nor tagType it becomes 1, any
     * tagType forces 3, and otherwise the given pageType (such as 6) stays. It then starts the
     * tab, banner and list requests that fit that page kind.
     */
    @Override
    public void onCreateHandledException(Bundle arg0) {
        setContentView(R.layout.activity_all_projects);

        // Views must be bound before init and the request methods touch them.
        ButterKnife.bind(this);

        badgeId = getIntegerExtra("badgeId", -1);
        tagId = getIntegerExtra("tagId", -1);
        tabs = new ArrayList<ExpandTabItem>();

        this.pageType = getIntegerExtra("pageType", -1);
        int tagType = getIntegerExtra("tagType", -1);
        // For example, tagType 2 gives pageType 3, searchType 3 and type 2, so only the sort tab
        // is requested.
        if (pageType == -1 && tagType == -1) {
            this.pageType = 1;
        } else if (tagType != -1) {
            this.pageType = 3;
        }


        init();
        // The tab bar stays hidden until a category or sorting response makes it visible.
        expandTab.setVisibility(View.GONE);
        switch (this.pageType) {
            case 1:
                searchType = 1;
                getCategoryAndSorting();
                break;

            case 3:
                title = getStringExtra("tagName");
                searchType = 3;
                // Without a tagType, type comes from the "type" extra and defaults to 1.
                if (tagType == -1) {
                    type = getIntegerExtra("type", 1);
                } else if (tagType == 1) {
                    type = 1;
                } else if (tagType == 2) {
                    type = 2;
                }
                if (type == 1) {
                    getCategoryAndSorting();

                } else if (type == 2) {
                    getSupportSorting();
                }
                break;
            // The badge page requests no tabs, hides the badge header and uses searchType 5, which
            // lets getDataList send badgeId and customerId.
            case 6:
                badgeTop.setVisibility(View.GONE);
                title = getStringExtra("tagName");
                searchType = 5;
                break;
        }
        setActionBar();
        // An empty title falls back to the server lookup by tagId.
        if (StringUtils.isEmpty(title)) {
            getProjectTitle();
        } else {
            setTitle(title);
        }

        setListener();
        // The progress view is shown before the banner and first-page requests, and the first list
        // response hides it.
        showProgressView();
        getActivities();
        getDataList();

    }

    /**
     * Adds the search action unless the "type" extra is 2; the action opens SearchActivity scoped
     * to "projects" with the current tagId and sortType.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        type = getIntegerExtra("type", 0);
        if (type != 2) {

            getMenuInflater().inflate(R.menu.search, menu);

            menu.findItem(R.id.menu_item_search).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Params params = new Params();
                            params.put("tagId", tagId);
                            params.put("sorting", sortType);
                            params.put("globalSearch", "projects");
                            ActivityUtility.switchTo(ProjectsActivity.this, SearchActivity.class, params);
                            return true;
                        }
                    }
            );
        }
        return true;
    }

    /**
     * Parses the activity JSON that generateBannerLayout stored on the slider and opens the
     * matching web view screen.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        String extra = slider.getBundle().getString("extra");
        JsonParser parser = new JsonParser();
        JsonObject result = parser.parse(extra).getAsJsonObject();
        CommonSwitch.switchToWebViewActivity(this, result);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Any message shows the category guide, anchored to the tab bar and the switch wrapper, and
     * only in the China edition; message 0 is sent once the tabs are committed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SystemService.getInstance().isChinaEdition()) {
                GuidePageManager.showGuideView(ProjectsActivity.this, expandTab, layout_switch_wrapper, 10, GuidePageTipsView.GUIDE_TYPE_CATEGORY);
            }
        }
    };
}
