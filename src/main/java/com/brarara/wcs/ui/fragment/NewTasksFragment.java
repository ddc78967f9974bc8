/*
 * Shows a paged list of tasks for the selected city below a banner carousel, filtered by a tag
 * tab, a sorting tab and a project multi-select popup. Once the activity is created, it sets up
 * the views and pull-to-refresh listeners, then requests the banners and the tag/sorting metadata.
 * The metadata response builds the tabs, picks the first tag when tags exist, and matches that
 * tag's projects into the selection, which starts the first task search. The refresh listener, the
 * tab click handlers and upData all share the paging fields (curPage, startPos, taskNum), and each
 * resets them to page 1 before calling getDataList. getDataList reads the tag, sort and
 * selected-project filters from fields when it builds each request.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.NewTaskListViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.menu.ActionUpData;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.MultiCheckAction;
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

public class NewTasksFragment extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener, ActionUpData {
    /**
     * Next page number to request; each successful search increments it, so it is 2 after the
     * first page arrives.
     */
    private int curPage = 1;
    /**
     * A value of 1 marks a fresh load, so the success handler scrolls to the top and clears
     * dataList; after any success it becomes curPage * 20.
     */
    private int startPos = 1;
    /**
     * Number of tasks in the most recent response; pull-up stops loading when this is below the
     * page size of 20.
     */
    private int taskNum;
    /**
     * Total count reported by the last search response.
     */
    private int totalNum;
    /**
     * -1 means no sorting parameter is sent with the search.
     */
    private int sortType = -1;
    /**
     * Sent as searchType with the tag and sorting metadata request.
     */
    private int searchType = 3;
    /**
     * -1 means no tagId parameter is sent; otherwise it holds the chosen tag's id.
     */
    private long tagId = -1L;
    /**
     * Message from the last search response, passed to the empty view when dataList has no rows.
     */
    private String returnMsg;
    /**
     * Returned by getTagTitle.
     */
    private String title = "";
    /**
     * Sent with locationId in the banner request.
     */
    private int locationType = 2;
    private int locationId = 0 ;


    //项目分类
    private ArrayList<JsonObject> proList;
    /**
     * Subset of proList whose ids appear in the chosen tag's projects array; it is the list shown
     * in multiCheckAction.
     */
    private ArrayList<JsonObject> showProList;
    /**
     * Project ids, as the string form of each id JsonElement, that getDataList joins into the
     * projectIds parameter.
     */
    private ArrayList<String> selectList;
    /**
     * Bound to dataList, so every change to dataList must be followed by notifyDataSetChanged.
     */
    private EasyAdapter<JsonObject> proAdapter;
    /**
     * Rows shown in the task list; pages are appended to it and a fresh load clears it.
     */
    private ArrayList<JsonObject> dataList;

    /**
     * Rebuilt on every tag/sorting response; it stays null until the first response arrives, which
     * is why the switch icon click checks it.
     */
    private MultiCheckAction multiCheckAction;
    private MainActivity mActivity;


    @BindView(R.id.fl_vpBannerWrapper)
    public FrameLayout layoutBanner;

    @BindView(R.id.sld_banner)
    public SliderLayout mSlider;

    @BindView(R.id.stickyLsv)
    public PullToRefreshStickyScrollView pullToRefreshStickyScrV;

    @BindView(R.id.lsv_tasks)
    public NonScrollableListView lsvData;

    @BindView(R.id.expandTabView)
    public ExpandTabView expandTab;

    @BindView(R.id.layout_data)
    public FrameLayout layoutData;

    @BindView(R.id.switch_icon_imageview)
    public ImageView switchIconImageView;

    @BindView(R.id.layout_switch_wrapper)
    public View layout_switch_wrapper;


    /**
     * Tabs built from the metadata response; pull-down clears them before the metadata is
     * requested again.
     */
    private ArrayList<ExpandTabItem> tabs ;

    /**
     * The same object as mBaseActivity, cast in init to reach the progress view and group
     * selection helpers.
     */
    private BaseFilterFragmentActivity mBaseFilterFrgActivity;


    /**
     * Used only to delay the slider duration change in generateBannerLayout.
     */
    private Handler mHandler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View expandView = inflater.inflate(R.layout.activity_all_tasks, null);
        // Binding must happen before init, because init touches the @BindView fields.
        ButterKnife.bind(this,expandView);
        return expandView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast requires the host activity to be a MainActivity; setHasOptionsMenu is needed
        // for onCreateOptionsMenu to be called.
        mActivity = (MainActivity)getActivity();
        setHasOptionsMenu(true);
    }
    @Override
    public void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // init must run first because setListener and getActivities use fields it assigns, such as
        // mBaseFilterFrgActivity, selectList and mHandler.
        init();
        setListener();
        mBaseFilterFrgActivity.showProgressView(layoutData);
        getActivities();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_task_search, menu);

        MenuItem goto_scan =menu.findItem(R.id.menu_item_scan);
        goto_scan.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The scanner receives the current tagId and sorting, and always a projectId of
                // -1.
                Params mParams = new Params().put("tagId", tagId).put("sorting", sortType).put("projectId",((long) -1));
                Intent mIntent = new Intent(mBaseActivity, WcsQrCodeScanningActivity.class);
                ActivityUtility.switchTo(mBaseActivity, mIntent, mParams,7);
                // Returning false leaves the click unconsumed, so the normal menu handling still
                // runs.
                return false;
            }
        });
    }

    private void init() {
        tabs = new ArrayList<>();
        mBaseFilterFrgActivity = (BaseFilterFragmentActivity) mBaseActivity;
        mHandler = new Handler();
        dataList = new ArrayList<>();
        selectList = new ArrayList<>();
        mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        // The banner stays hidden until getActivities gets a non-empty banner list.
        layoutBanner.setVisibility(View.GONE);
        proAdapter = new EasyAdapter<>(mBaseFilterFrgActivity, NewTaskListViewHolder.class, dataList);
        lsvData.setAdapter(proAdapter);
        // The tab bar stays hidden until the tag/sorting response builds the tabs.
        expandTab.setVisibility(View.GONE);
        // The task list has no separate first load; the first search starts from this metadata
        // response, through createTagTab or matchProjectlist.
        getTagAndSorting();
        switchIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the application-wide project show mode, then opens the project popup if it
                // has been built.
                BaseApplication application = (BaseApplication) mBaseActivity.getApplication();
                application.toggleProjectShowMode();
                if (null != multiCheckAction) {
                    multiCheckAction.show(v);
                }
            }
        });

    }
    /**
     * For each project, when the tag lists projects, a project whose id is contained in that list
     * is marked selected and added to selectList and showProList. For example, tag projects [3,5]
     * with proList ids 1, 3 and 5 gives selectList "3","5". When the tag's list is empty, every
     * project is marked unselected and the selection stays empty, so no projectIds are sent.
     */
    private void matchProjectlist(JsonObject tags) {
        showProList.clear();
        selectList.clear();
        for (int i = 0; i < proList.size(); i++) {
            if (tags.get("projects").getAsJsonArray().size() > 0) {
                // contains relies on JsonElement equality, so the ids must have the same JSON type
                // on both sides to match.
                if (tags.get("projects").getAsJsonArray().contains(proList.get(i).get("id"))) {
                    proList.get(i).addProperty("isSelect", true);
                    selectList.add(proList.get(i).get("id").toString());
                    showProList.add(proList.get(i));
                }
            } else {
                proList.get(i).addProperty("isSelect", false);
            }
        }
        // multiCheckAction must already exist; getTagAndSorting creates it before createTagTab
        // calls this method.
        multiCheckAction.addChildern(showProList);
        multiCheckAction.setOnClickListener();
        // Registers this fragment so the popup can call upProjectList and upData.
        multiCheckAction.setActionUpData(this);
        multiCheckAction.setAnimStyle(R.style.PopupWindowAnimation);
        multiCheckAction.notifyDataSetChanged();
        // Every tag change ends in a search filtered by the new project selection.
        getDataList();

    }

    private void getActivities() {
        // Auto-cycling is stopped before the sliders are replaced.
        mSlider.stopAutoCycle();
        City currentCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("locationId", locationId );
        requestMap.put("locationType", locationType);
        // Throws if no city is selected, because getCityId is called on the result directly.
        requestMap.put("cityId", currentCity.getCityId());
        ActivityService.getInstance().getActivitiesV2(requestMap).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject result) {
                        // Old sliders are removed first so a refresh does not duplicate banners.
                        NewTasksFragment.this.mSlider.removeAllSliders();
                        JsonArray activityArray = JsonUtil.jsonElementToArray(result.get("bannerActivities"));
                        if (activityArray.size() > 0) {
                            generateBannerLayout(activityArray);
                            layoutBanner.setVisibility(View.VISIBLE);
                        } else {
                            layoutBanner.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void getDataList() {
        City currentCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("cityId", currentCity.getCityId());
        requestMap.put("page", curPage);
        // Page size 20 matches the taskNum < 20 check on pull-up and the startPos calculation.
        requestMap.put("count", 20);
        double[] location = LocationService.getInstance().getLocation();
        // Coordinates are optional; index 0 is sent as longitude and index 1 as latitude.
        if ( location != null) {
            requestMap.put("longitude", location[0]);
            requestMap.put("latitude", location[1]);
        }

        if (tagId != -1) {
            requestMap.put("tagId", tagId);
        }

        if (sortType != -1) {
            requestMap.put("sorting", sortType);
        }

        if (selectList.size() > 0) {
            // Joins the ids with commas, for example "3" and "5" become "3,5"; the StringBuilder
            // itself is stored as the parameter value.
            StringBuilder projectStrBuilder = new StringBuilder();
            for (int i = 0; i < selectList.size(); i++) {
                if(projectStrBuilder.length() > 0){
                    projectStrBuilder.append(',');
                }
                projectStrBuilder.append(selectList.get(i));
            }
            requestMap.put("projectIds", projectStrBuilder);
        }
        FragmentActivity activity = this.getActivity();

        TaskService.getInstance().searchTasks(requestMap).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject resultJsonObject) {
                        // Incremented before startPos is checked, so the next pull-up asks for the
                        // following page.
                        curPage++;
                        // A fresh load scrolls to the top, hides the activity progress view and
                        // drops the old rows before the new page is added.
                        if (startPos == 1) {
                            pullToRefreshStickyScrV.getRefreshableView().scrollTo(0, 0);
                            mBaseActivity.hideProgressView();
                            dataList.clear();
                        }
                        // After page 1 loads, curPage is 2 and startPos is 40, so later pages
                        // append instead of clearing.
                        startPos = curPage * 20;
                        totalNum = JsonUtil.jsonElementToInteger(resultJsonObject.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(resultJsonObject.get("returnMsg"));
                        JsonArray projectJsonArray = JsonUtil.jsonElementToArray(resultJsonObject.get("tasks"));
                        System.out.println("tasksJsonArray");
                        System.out.println(projectJsonArray);
                        // taskNum is read before the null check, so it relies on
                        // jsonElementToArray returning an array.
                        taskNum = projectJsonArray.size();
                        if (projectJsonArray != null) {
                            int len = projectJsonArray.size();
                            for (int i = 0; i < len; i++) {
                                dataList.add(projectJsonArray.get(i).getAsJsonObject());
                            }
                        }
                        proAdapter.notifyDataSetChanged();
                        // Ends the pull-to-refresh animation for both pull-down and pull-up loads.
                        pullToRefreshStickyScrV.onRefreshComplete();
                        mBaseActivity.hideProgressView(layoutData);
                        // Shows the empty view with returnMsg when dataList is still empty after
                        // the page is added.
                        mBaseActivity.setEmptyViewVisible(layoutData, dataList, returnMsg);
                    }
                });
    }

    private void setListener() {
        // Pull-down resets paging, sorting, tabs and the project selection, then fetches metadata
        // and banners again. The metadata response rebuilds the tabs and starts a new search, so
        // no search is started here.
        pullToRefreshStickyScrV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                curPage = 1;
                startPos = 1;
                expandTab.setVisibility(View.GONE);
                sortType = -1;
                tabs.clear();
                selectList.clear();
                expandTab.resetCurrentTab();
                expandTab.cleanAllTab();
                expandTab.commit();
                getTagAndSorting();
                // Resets the remembered selection for group index 1 back to position 0.
                mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);
                getActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                // Restores the pull-up label before deciding whether there is more data.
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(mBaseFilterFrgActivity, R.string.pull_to_refresh_pullup_label));
                // A last page with fewer than 20 tasks means no more data, so the refresh ends
                // without a request.
                if(taskNum < 20){
                    Toast.makeText(mBaseFilterFrgActivity, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }else {
                    getDataList();
                }
            }
        });
    }

    /**
     * Requests the projects, tags and sortings for the city; the response rebuilds the project
     * lists, the popup and the tabs, then posts the guide message.
     */
    private void getTagAndSorting() {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        requestMap.put("searchType", searchType);
        FragmentActivity activity = this.getActivity();
        TagService.getInstance().getTagAndSortingV2(requestMap).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject result) {
                        JsonArray projectsJsonArray = JsonUtil.jsonElementToArray(result.get("projects"));
                        JsonArray tagJsonArray = JsonUtil.jsonElementToArray(result.get("tags"));
                        JsonArray sortingJsonArray = JsonUtil.jsonElementToArray(result.get("sortings"));
                        // New lists and a new popup on each response, so state from an earlier
                        // load is not reused.
                        proList = new ArrayList<>();
                        showProList = new ArrayList<>();
                        multiCheckAction = new MultiCheckAction(mBaseActivity, expandTab);
                        for (int i = 0; i < projectsJsonArray.size(); i++) {
                            JsonObject tempJsonObject = projectsJsonArray.get(i).getAsJsonObject();
                            tempJsonObject.addProperty("isSelect", false);
                            tempJsonObject.add("id", projectsJsonArray.get(i).getAsJsonObject().get("id"));
                            proList.add(tempJsonObject);
                        }

                        // The tag tab gets index 0 when it exists; the sorting tab takes the next
                        // index, so it is 0 when there are no tags.
                        int tabIndex = 0;
                        if(null != tagJsonArray ) {
                            // Building the tag tab also picks the first tag and starts the search,
                            // through matchProjectlist or, when tags are empty, directly.
                            ExpandTabItem tagTab = createTagTab(tagJsonArray, tabIndex);
                            if (null != tagTab) {
                                tabs.add(tagTab);
                                tabIndex++;
                            }
                        }
                        if(null != sortingJsonArray) {
                            ExpandTabItem sortingTab = createSortingTab(sortingJsonArray, tabIndex);
                            if (null != sortingTab) {
                                tabs.add(sortingTab);
                                tabIndex++;
                            }
                        }
                        expandTab.addTabs(tabs);
                        expandTab.commit();
                        expandTab.setVisibility(View.VISIBLE);
                        // Adds showProList, which matchProjectlist may already have filled for the
                        // first tag.
                        multiCheckAction.addChildern(showProList);
                        multiCheckAction.setAnimStyle(R.style.PopupWindowAnimation);
                        multiCheckAction.notifyDataSetChanged();
                        // Triggers the guide overlay only after the tabs are committed and
                        // visible.
                        handler.sendEmptyMessage(0);
                    }

                    // Returns null for an empty array, so no sorting tab is added. Otherwise the
                    // tab is labelled with the first sorting's name and each entry's "type" is
                    // copied to "id", which the click handler reads as the sort value.
                    private ExpandTabItem createSortingTab(JsonArray sortingArray, int tabIndex) {
                        final ExpandTabItem item = new ExpandTabItem(getContext());
                        item.setTabIndex(tabIndex);
                        final QuickAction sortingTab = new QuickAction(mBaseActivity, expandTab);
                        sortingTab.setSecondaryMenu(false);
                        final ArrayList<JsonObject> sortingList = new ArrayList<>();
                        int tagLen = sortingArray.size();
                        if (tagLen == 0) {
                            return null;
                        }
                        item.setTabName(JsonUtil.jsonElementToString(sortingArray.get(0).getAsJsonObject().get("name")));
                        for (int i = 0; i < tagLen; i++) {
                            sortingArray.get(i).getAsJsonObject().add("id", sortingArray.get(i).getAsJsonObject().get("type"));
                            sortingList.add(sortingArray.get(i).getAsJsonObject());
                        }
                        sortingTab.addGroups(sortingList);
                        sortingTab.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                                // Remembers the chosen position for this tab index in the
                                // activity's group selection.
                                mBaseFilterFrgActivity.getGroupSelectedArray().put(item.getTabIndex(), position);
                                expandTab.setTabName(tabIndex,JsonUtil.jsonElementToString(sortingList.get(position).get("name")));
                                sortingTab.groupNotifyDataSetChanged();
                                sortingTab.dismiss();
                                // A new sort value restarts paging from page 1 with an empty list
                                // before searching again.
                                sortType = sortingList.get(position).get("id").getAsInt();
                                curPage = 1;
                                startPos = 1;
                                dataList.clear();
                                proAdapter.notifyDataSetChanged();
                                mBaseFilterFrgActivity.showProgressView(layoutData);
                                getDataList();
                            }
                        });
                        sortingTab.setAnimStyle(R.style.PopupWindowAnimation);
                        sortingTab.notifyDataSetChanged();
                        item.setQuickAction(sortingTab);
                        return item;
                    }

                    // With no tags, tagId is cleared and a search runs at once with no tag tab.
                    // Otherwise the first tag becomes the default: its id sets tagId, position 0
                    // is recorded for this tab, and matchProjectlist selects its projects and runs
                    // the search.
                    private ExpandTabItem createTagTab(JsonArray tagArray,int tabIndex){
                        final ExpandTabItem item = new ExpandTabItem(getContext());
                        item.setTabIndex(tabIndex);
                        final QuickAction tagTab = new QuickAction(mBaseActivity, expandTab);
                        tagTab.setSecondaryMenu(false);
                        final ArrayList<JsonObject> tagList = new ArrayList<>();
                        int tagLen = tagArray.size();
                        if (tagLen == 0) {
                            tagId = -1L;
                            getDataList();
                            return null;
                        }
                        String tag = JsonUtil.jsonElementToString(tagArray.get(0).getAsJsonObject().get("name"));
                        // The tag id is read as an integer and widened to the long field.
                        tagId = JsonUtil.jsonElementToInteger(tagArray.get(0).getAsJsonObject().get("id"));
                        item.setTabName(tag);
                        mBaseFilterFrgActivity.getGroupSelectedArray().put(item.getTabIndex(), 0);
                        for (int i = 0; i < tagLen; i++) {
                            JsonObject tagItem = tagArray.get(i).getAsJsonObject();
                            tagItem.add("id", tagArray.get(i).getAsJsonObject().get("id"));
                            tagList.add(tagItem);
                        }
                        matchProjectlist(tagArray.get(0).getAsJsonObject());
                        tagTab.addGroups(tagList);
                        tagTab.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                                mBaseFilterFrgActivity.getGroupSelectedArray().put(item.getTabIndex(), position);
                                expandTab.setTabName(tabIndex,JsonUtil.jsonElementToString(tagList.get(position).get("name")));
                                tagTab.groupNotifyDataSetChanged();
                                tagTab.dismiss();
                                // Clicking a tag resets paging and the list; the search runs
                                // inside matchProjectlist with that tag's projects.
                                tagId = tagList.get(position).get("id").getAsInt();
                                curPage = 1;
                                startPos = 1;
                                dataList.clear();
                                proAdapter.notifyDataSetChanged();
                                mBaseFilterFrgActivity.showProgressView(layoutData);
                                // Uses tagArray, not tagList, which hold the same objects, so the
                                // positions line up.
                                matchProjectlist(tagArray.get(position).getAsJsonObject());
                            }
                        });
                        tagTab.setAnimStyle(R.style.PopupWindowAnimation);
                        tagTab.notifyDataSetChanged();
                        item.setQuickAction(tagTab);
                        return item;
                    }
                });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The bundle holds the whole banner JSON stored by generateBannerLayout; it is parsed back
        // and handed to the web view switch.
        String extra = slider.getBundle().getString("extra");
        JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
        CommonSwitch.switchToWebViewActivity(mBaseFilterFrgActivity, jsonObject);
    }

    /**
     * Adds one text slider per banner, using its name as the description and its icon as the image
     * URL, with this fragment as the click listener.
     */
    private void generateBannerLayout(JsonArray activityArray) {
        int len = activityArray.size();
        for (int i = 0; i < len; i++) {
            JsonObject advertJsonObject = activityArray.get(i).getAsJsonObject();
            String title = JsonUtil.jsonElementToString(advertJsonObject.get("name"));
            String imgUrl = JsonUtil.jsonElementToString(advertJsonObject.get("icon"));
            TextSliderView textSliderView = new TextSliderView(mBaseFilterFrgActivity);
            textSliderView.description(title).image(imgUrl).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(NewTasksFragment.this);
            textSliderView.getBundle().putString("extra", advertJsonObject.toString());
            mSlider.addSlider(textSliderView);
        }
        // Only with more than one banner, after a 5000 ms delay, the slider duration is set to
        // 5000 ms.
        if (len > 1) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlider.setDuration(5000);
                }
            }, 5000);
        }
    }

    /**
     * Called through ActionUpData when the project popup is confirmed; it reloads page 1 with the
     * current selectList.
     */
    @Override
    public void upData() {
        dataList.clear();
        curPage = 1;
        startPos = 1;
        proAdapter.notifyDataSetChanged();
        mBaseFilterFrgActivity.showProgressView(layoutData);
        getDataList();
    }

    @Override
    public void upProjectList(ArrayList<String> projectList) {
        if (this.selectList != null) {
            this.selectList = projectList;
        }
    }
    /**
     * Returns -1 when no tab is current.
     */
    public int getCurrentTab(){
        ExpandTabItem item = this.expandTab.getCurrentTab();
        if (item != null){
            return item.getTabIndex();
        }else{
            return -1;
        }
    }
    public int getSortType(){
        return this.sortType;
    }

    public long getTagId() {
        return tagId;
    }

    public String getTagTitle(){
        return title;
    }
    // Shows the guide overlay once the filter tabs have been built.
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // The guide is shown over the tab bar and switch wrapper only for the China edition.
            if (SystemService.getInstance().isChinaEdition()) {
                GuidePageManager.showGuideView(getActivity(), expandTab, layout_switch_wrapper, 10, 3);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            default:
                break;
        }
    }

    public void setDisplayMode(){
    }
}
