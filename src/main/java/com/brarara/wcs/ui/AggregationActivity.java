/*
 * Presents tasks split into channel tabs: a fixed "all" tab followed by the user's top tags from
 * TagService. Each tab is a ChannelFragment in a ViewPager with a TabPageIndicator. A popup of
 * sort options, loaded from TaskService for the selected city, sets sortType and tells the current
 * fragment to reload sorted data. The add-label button opens TagsActivity for a result: a changed
 * result rebuilds the tab list, and an unchanged one refreshes the current fragment. Fragments
 * read shared state back through getters such as getCurrentChannelId, getSortType and
 * getChannelStr.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SupportSortViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.taskinterface.TagInterface;
import com.brarara.wcs.ui.fragment.ChannelFragment;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class AggregationActivity extends BaseWebViewActivity implements TagInterface {
    @BindView(R.id.pager)
    public ViewPager pager;
    @BindView(R.id.indicator)
    public TabPageIndicator indicator;
    @BindView(R.id.imgBtn_addLabel)
    public ImageButton imgBtnAddLabel;
    @BindView(R.id.indicatorLayout)
    public RelativeLayout indicatorLayout;

    /**
     * 跳入添加标签的activity的请求码
     */
    public static final int LABELACTIVITY_REQUESTCODE = 4000;
    public static final int LABELDATA_CHAGED = 4001;//标签数据发生改变
    public static final int LABELDATA_NOT_CHAGED = 4002;//标签数据没有发生改变
    private ListView lsvSortData;
    // 排序方式  -1为默认
    private int sortType = -1;
    /**
     * Backing list of sortAdapter. Rows are appended in place so the adapter sees them after
     * notifyDataSetChanged.
     */
    private ArrayList<JsonObject> sortList;
    private EasyAdapter<JsonObject> sortAdapter;
    private LabelPagerAdapter adapter;
    private PopupWindow sortPopUpWindow;
    public long userId = -1;
    //自定义频道列表
    private ArrayList<ChannelItem> channelItems;
    /**
     * Channel id from the "id" extra whose tab should open first. With the default -1 no tag
     * matches, so the "all" tab is chosen.
     */
    private long selectedId = -1;
    /**
     * One-shot flag read and cleared by setTabSelected. It selects a page reload instead of a
     * pager move.
     */
    private boolean isActivityResult;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Per-position sizes reported by fragments through putSize.
     */
    private SparseIntArray dataSizeArray;
    /**
     * Row index of the last sort option picked in the popup.
     */
    private int selectedPos;


    /**
     * Requests sort options with searchType 4 for the selected city. Results are appended without
     * clearing sortList, and onCreateHandledException is the only caller.
     */
    private void getSupportSorting() {
        Map<String, Object> data = new HashMap<>();
        data.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        data.put("searchType", 4);
        TaskService.getInstance()
                .getSupportSortingv2(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (StringUtils.isNotEmpty(jsonObject.toString())) {
                            JsonArray sortings = JsonUtil.jsonElementToArray(jsonObject.get("sortings"));
                            // A response without "sortings" leaves the list as it was, but the
                            // adapter is still notified.
                            if (sortings != null) {
                                int size = sortings.size();
                                for (int i = 0; i < size; i++) {
                                    sortList.add(sortings.get(i).getAsJsonObject());
                                }
                            }
                            sortAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Picks getTopTags3 in the China edition and getTopTags2 otherwise. Both take the string
     * stored in SpUtils under the user id, defaulting to "". Tags are appended after the entries
     * already in channelItems, so "all" stays at index 0. The pager and indicator are then
     * notified and the starting tab is chosen.
     */
    private void getUserTag() {
        (SystemService.getInstance().isChinaEdition()
                ? TagService.getInstance().getTopTags3(SpUtils.decodeString(""+UserService.getInstance().getUserId(),""))
                : TagService.getInstance().getTopTags2(SpUtils.decodeString(""+UserService.getInstance().getUserId(),"")))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("tags"));
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject obj = jsonArray.get(i).getAsJsonObject();
                            long id = JsonUtil.jsonElementToLong(obj.get("id"));
                            String name = JsonUtil.jsonElementToString(obj.get("name"));
                            String icon = JsonUtil.jsonElementToString(obj.get("icon"));
                            channelItems.add(new ChannelItem(id, name, icon, i, 0));
                        }
                        adapter.notifyDataSetChanged();
                        indicator.notifyDataSetChanged();
                        setTabSelected();
                    }
                });
    }

    /**
     * The "all" item with id -1 is in place before the tag request returns, so the pager has at
     * least one page.
     */
    private void initHeaderTag() {
        ChannelItem all = new ChannelItem(-1, getResources().getString(R.string.all), -1, 0);
        channelItems.add(all);
        getUserTag();
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_more_task);
        ButterKnife.bind(this);
        // Lists and sortAdapter are created here, before initHeaderTag and initPopUpWindow use
        // them.
        dataSizeArray = new SparseIntArray();
        selectedId = getLongExtra("id", -1);
        sortList = new ArrayList<>();
        channelItems = new ArrayList<>();
        sortAdapter = new EasyAdapter<JsonObject>(this, SupportSortViewHolder.class, sortList);
        userId = UserService.getInstance().getUserId();
        initHeaderTag();
        imgBtnAddLabel.setOnClickListener(imgBtnAddLabelClickListener);
        if (sortPopUpWindow == null) {
            sortPopUpWindow = initPopUpWindow();
        }
        getSupportSorting();
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        adapter = new LabelPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // When a page is selected, the indicator is synced and the fragment, if instantiated,
        // fetches new data.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
                indicator.notifyDataSetChanged();
                ChannelFragment fragment = adapter.getRegisteredFragment(position);
                if (fragment != null) {
                    fragment.getNewData();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        pager.setOnPageChangeListener(pageChangeListener);
        if(SystemService.getInstance().isChinaEdition()){
            // The guide tip pointing at the add-label button is shown only in the China edition.
            GuidePageManager.showGuideView(this, indicatorLayout, imgBtnAddLabel, 200, GuidePageTipsView.GUIDE_TYPE_ADD);
        }
    }

    /**
     * instantiateItem returns the existing fragment for the current page. It receives the chosen
     * sortType in its arguments before getSortedData runs.
     */
    private void refreshSortedData() {
        ChannelFragment fragment = (ChannelFragment) adapter.instantiateItem(pager,pager.getCurrentItem());
        fragment.getArguments().putInt("sortType", sortType);
        fragment.getSortedData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LABELACTIVITY_REQUESTCODE) {
            switch (resultCode) {
                // The tag list was edited, so the tabs are rebuilt from the saved tags with "all"
                // first. `isActivityResult` makes `setTabSelected` reload the page instead of
                // moving the pager.
                case LABELDATA_CHAGED:
                    isActivityResult = true;
                    channelItems.clear();
                    ChannelItem all = new ChannelItem(-1, getResources().getString(R.string.all), -1, 0);
                    channelItems.add(all);
                    getUserTag();
                    // These notifications show only "all" at first. getUserTag's response appends
                    // the tags and notifies again.
                    adapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                    // This direct call consumes isActivityResult. When the tag response arrives,
                    // its own call to setTabSelected moves the pager instead.
                    setTabSelected();
                    break;
                case LABELDATA_NOT_CHAGED://标签没有改变，此时为关键词标签重置数据
                    ChannelFragment current = adapter.getRegisteredFragment(pager.getCurrentItem());
                    if (current != null) {
                        current.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Searches from index 1 because index 0 is "all". Example: items [all(-1), 5, 9] with
     * selectedId 9 stop at i = 2. With selectedId 7 the loop ends at 3, which resets to 0. After a
     * tag edit the chosen position is reloaded through pageChangeListener. Otherwise the pager is
     * moved without animation. Both actions are posted so they run after the notifications above.
     */
    private void setTabSelected() {
        int i = 0;
        for (i=1; i < channelItems.size(); i++) {
            if (channelItems.get(i).getId() == selectedId) {
                break;
            }
        }
        // 未找到时选中第一个
        if (i >= channelItems.size()) {
            i = 0;
        }
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        if (isActivityResult) {
            final int position = i;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    pageChangeListener.onPageSelected(position);
                }
            });
            isActivityResult = false;
        } else {
            final int position = i;
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(position, false);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving always reports LABELDATA_CHAGED to the caller, as the home button does.
        this.setResult(LABELDATA_CHAGED);
        finish();
    }

    /**
     * The popup is as tall as the screen minus the status and action bars, and it is shown at y =
     * getTopBarHeight. It therefore covers the area below the bars. Example: a 1920 px screen with
     * a 200 px top bar gives a height of 1720.
     */
    private PopupWindow initPopUpWindow() {
        View popSortView = getLayoutInflater().inflate(R.layout.popup_sort, null);
        lsvSortData = (ListView) getView(popSortView, R.id.lsv_sort);
        lsvSortData.setAdapter(sortAdapter);
        int y = DensityUtils.getScreenSize(this)[1] - getTopBarHeight(this);
        final PopupWindow popUpWindow = new PopupWindow(popSortView, ViewGroup.LayoutParams.MATCH_PARENT,
                y);
        // 设置动画效果
        popUpWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popUpWindow.setOutsideTouchable(true);
        popUpWindow.setFocusable(true);
        popUpWindow.update();
        // A background drawable is set so that touches outside the popup, together with
        // setOutsideTouchable, dismiss it.
        popUpWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popUpWindow.getContentView().setFocusableInTouchMode(true);
        popUpWindow.getContentView().setFocusable(true);
        lsvSortData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The picked row's "type" becomes sortType. The popup closes and the current
                // fragment reloads with it.
                sortType = JsonUtil.jsonElementToInteger(sortList.get(position).get("type"));
                sortPopUpWindow.dismiss();
                selectedPos = position;
                refreshSortedData();
            }
        });
        // Taps on the popup's root view outside the list rows close it.
        popSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpWindow.dismiss();
            }
        });

        return popUpWindow;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home reports LABELDATA_CHAGED and finishes. Every item is reported as handled, because
        // true is returned for all of them.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.setResult(LABELDATA_CHAGED);
                finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        MenuItem item = menu.findItem(R.id.menuItem_sort);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu item toggles the popup: it closes it when showing and opens it just
                // below the bars otherwise.
                if (sortPopUpWindow != null && sortPopUpWindow.isShowing()) {
                    sortPopUpWindow.dismiss();
                } else {
                    View parentView = getWindow().getDecorView();
                    sortPopUpWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, getTopBarHeight(AggregationActivity.this));
                }
                return true;
            }
        });
        return true;
    }

    /**
     * Returns 0 when the theme does not resolve actionBarSize.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Reads the status bar height through reflection on the internal dimen resource. If that
     * fails, the status bar counts as 0 and only the action bar height is returned.
     */
    public int getTopBarHeight(Context context) {
        int topBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            topBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topBarHeight + getActionBarHeight();

    }

    private View.OnClickListener imgBtnAddLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityUtility.switchTo(AggregationActivity.this, TagsActivity.class, LABELACTIVITY_REQUESTCODE);
        }
    };


    /**
     * registeredFragments maps positions to live fragments. Entries are added in instantiateItem
     * and removed in destroyItem, so getRegisteredFragment returns null for pages not currently
     * instantiated.
     */
    public class LabelPagerAdapter extends FragmentStatePagerAdapter {
        private SparseArray<ChannelFragment> registeredFragments = new SparseArray<>();

        public LabelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(viewGroup, position, object);
        }

        @Override
        public int getCount() {
            return channelItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelItems.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which
            // the tab list needs when it is replaced.
            return POSITION_NONE;
        }

        public ChannelFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            ChannelFragment fragment = (ChannelFragment) super.instantiateItem(viewGroup, position);
            // The channel id is written again on a reused fragment, because after a rebuild the
            // same position may hold a different channel.
            fragment.getArguments().putLong("channelId", channelItems.get(position).getId());
            registeredFragments.put(position, fragment);
            return fragment;
        }

        /**
         * Creates a fresh fragment whose arguments carry the channel id and its tab index.
         */
        @Override
        public ChannelFragment getItem(int position) {
            ChannelFragment channelFragment = new ChannelFragment();
            Bundle args = new Bundle();
            args.putLong("channelId", channelItems.get(position).getId());
            args.putInt("index", position);
            channelFragment.setArguments(args);
            return channelFragment;
        }
    }


    @Override
    public int getTagId() {
        // Casts the current tab's id to int, so the "all" tab yields -1.
        return channelItems.get(pager.getCurrentItem()).getId().intValue();
    }


    public long getCurrentChannelId() {
        ChannelItem item = channelItems.get(pager.getCurrentItem());
        return item.getId();
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Builds a bracketed, comma-separated id list. Example: ids -1, 5, 9 give "[-1,5,9]", and an
     * empty list gives "[]", because the trailing comma is removed only when size > 0.
     */
    public String getChannelStr() {
        StringBuilder stringBuilder = new StringBuilder();
        int size = channelItems.size();
        stringBuilder.append("[");
        for (int i = 0; i < size; i++) {
            stringBuilder.append(channelItems.get(i).getId());
            stringBuilder.append(",");
        }
        if (size > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.append("]").toString();
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Records or overwrites the data size reported for a tab position.
     */
    public void putSize(int position,int size) {
        dataSizeArray.put(position, size);
    }
}
