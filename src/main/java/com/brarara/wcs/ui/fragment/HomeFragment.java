/*
 * Builds the home screen as one pull-to-refresh list. The list header holds a banner slider,
 * headline notices, a category row, pages of tags and template-based activity blocks, the list
 * rows are recommended projects, and a footer leads to the task tab. initData starts five requests
 * at once: four of them, on success, fill their part of the screen, set their own done flag and
 * post LOADDATA to mHandler, while the fifth sets map SDK keys. Only when all four flags are set
 * does the handler scroll to the section named by anchor. Tag ids shown on the tag pages are saved
 * per user in SpUtils and sent back as the argument of the next tag request.
 */
package com.brarara.wcs.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.ChannelItem;
import com.brarara.service.entity.City;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.MessageService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.UserService;
import com.brarara.service.sqlite.LabelTable;
import com.brarara.service.utils.RequestException;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectListViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.http.GifSubscriber;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ConfinementEvent;
import com.brarara.wcs.receiver.eventbus.RefreshHomePageEvent;
import com.brarara.wcs.ui.ActivityActivity;
import com.brarara.wcs.ui.AggregationActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.ProjectsActivity;
import com.brarara.wcs.ui.TagsActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.MessageActivity;
import com.brarara.wcs.ui.mine.RewardRankingActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.widget.ImageSlider.Animations.DescriptionAnimation;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;
import com.brarara.wcs.ui.widget.PublicNoticeView;
import com.brarara.wcs.ui.widget.viewpager.indicator.CirclePageIndicator;
import com.brarara.wcs.util.system.ActivityUtility;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import com.brarara.service.http.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.ribot.easyadapter.EasyAdapter;

public class HomeFragment extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener {
    /**
     * Host activity, cast once in onCreate; it serves as context for requests, inflation and
     * screen switches, so the host must be a MainActivity.
     */
    private MainActivity mActivity;

    /**
     * Menu items are assigned in onCreateOptionsMenu and stay null until then, which is why later
     * visibility updates check loginItem and msgItem for null first.
     */
    private MenuItem rewardItem;
    private MenuItem loginItem;
    private MenuItem msgItem;
    /**
     * Badge on the message action view; its tag carries the msgType from the last count response,
     * or 3 when there were none, for onMessageClick to forward.
     */
    private TextView txtMsgCount;

    private static final int showtipId = 1000000;

    /**
     * Banner slider in the list header; it is cleared and refilled on each activities response.
     */
    private SliderLayout mSldBanner;

    /**
     * Tag pages, one LinearLayout row per page, served from vpTagViews through
     * TopTagsViewPagerAdapter.
     */
    private ViewPager mVpTag;

    /**
     * Holds each block group followed by a one-pixel separator; it is emptied at the start of each
     * activities response.
     */
    private LinearLayout mLlBlocksWrapper;

    /**
     * Header and footer are inflated in onCreateView, before the list is configured, and attached
     * to the list in initLayout.
     */
    private LinearLayout listFooterView;
    private LinearLayout listHeadView;

    /**
     * Backing list of recommended projects, shared with the adapter; it is cleared and refilled in
     * place so the adapter keeps seeing the same object.
     */
    private List<JsonObject> projects;
    private EasyAdapter<JsonObject> mRecommendProjectsListViewAdapter;

    /**
     * Bound by ButterKnife in onCreateView; the list's leading and trailing rows come from
     * listHeadView and listFooterView.
     */
    @BindView(R.id.rfLv_task)
    public PullToRefreshListView rfLvTask;
    private List<JsonObject> topCategories;

    /**
     * Prebuilt tag page views; cleared before each rebuild and read by position in the pager
     * adapter.
     */
    private List<View> vpTagViews;

    private TextView txtVRecommendTitle;

    private CirclePageIndicator mCcpidTag;
    private TextView txtLoadMore;
    private FrameLayout mFlVpTagWrapper;

    /**
     * SpUtils key paired with isFixedTagsSaved, which guards seeding the label table with the
     * first three remote tags.
     */
    private static final String IS_FIXED_TAGS_SAVED = "isFixedTagsSaved";
    private boolean isFixedTagsSaved = false;
    private PublicNoticeView publicNoticeView;
    private FrameLayout mFlNsgvCategoryWrapper;
    private FrameLayout mFlVpBannerWrapper;
    private ImageView ivNoticeIcon;
    private View layoutPublicHotNoticeView;
    /**
     * Section to scroll to once loading finishes: banners, blocks, tags or recommended; any other
     * non-empty value scrolls like banners. Pull-down refresh clears it.
     */
    private String anchor;

    private Handler mHandler;
    /**
     * Message code whose handling checks the done flags and performs the anchor scroll.
     */
    private static final int LOADDATA = 10000;
    /**
     * Done flags, one per section request; each is set only by that request's success path, and
     * the handler needs all four true before it scrolls.
     */
    private boolean isActivityAndBlockLoadOver = false;
    private boolean isTagsLoadOver = false;
    private boolean isCategoryLoadOver = false;
    private boolean isRecommendLoadOver = false;
    private View aggregationView;
    /**
     * Tag channels on the current tag pages, without the all entry and without repeated ids;
     * saveUserTagIds serialises their ids.
     */
    private ArrayList<ChannelItem> userChannelList;

    /**
     * 获取新消息数量
     */
    private void checkNewMessage() {
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> body = new HashMap<>();
        body.put("cityId", selectedCity.getCityId());
        // The count in the response drives the badge; txtMsgCount is null until the options menu
        // is created, so both branches check it.
        MessageService.getInstance().getNewMessageCountV2(body).subscribe(new WcsSubscriber(mActivity) {
            @Override
            public void success(JsonObject jo) {
                int count = JsonUtil.jsonElementToInteger(jo.get("count"));
                if (count > 0 && txtMsgCount != null) {
                    int msgType = JsonUtil.jsonElementToInteger(jo.get("msgType"));
                    txtMsgCount.setTag(msgType);
                    txtMsgCount.setVisibility(View.VISIBLE);
                    txtMsgCount.setText("" + count);
                } else if (txtMsgCount != null) {
                    // With no new messages the tag is reset to 3, which onMessageClick then
                    // forwards as newMsgType.
                    txtMsgCount.setTag(3);
                    txtMsgCount.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the badge at once and forwards the msgType stored in its tag as newMsgType.
     */
    private void onMessageClick(View v) {
        txtMsgCount.setVisibility(View.GONE);
        Params p = new Params();
        if (txtMsgCount.getTag() != null) {
            p.put("newMsgType", (int) txtMsgCount.getTag());
        }
        ActivityUtility.switchTo(mActivity, MessageActivity.class, p);
    }

    /**
     * Rebuilds the tag pages from the all entry plus the server tags, records their ids and saves
     * them. Tags are deduplicated by id and split into pages of five boxes on the China edition or
     * four otherwise; each page is one row of equally weighted boxes. Example: eleven unique tags
     * at four per page give 11 / 4 = 2 with remainder 3, so three pages, the last with three
     * filled boxes and one blank one.
     */
    private void generateTopTagLayout(JsonObject all, JsonArray tags) {
        vpTagViews.clear();
        int allTagsCount;
        if(SystemService.getInstance().isChinaEdition()){
            allTagsCount = 5 * 1;
        }else{
            allTagsCount = 4 * 1;
        }
        JsonArray jaallTags = new JsonArray();
        jaallTags = getJsonArray(all, tags);
        int tagLength = jaallTags.size();
        int pageCount;
        // Ceiling division, so a partly filled last page still gets its own page.
        if (tagLength % allTagsCount == 0) {
            pageCount = tagLength / allTagsCount;
        } else {
            pageCount = tagLength / allTagsCount + 1;
        }
        userChannelList.clear();//把标签的list重新放在最开始的状态
        for (int page = 0, offset = 0; page < pageCount; page++) {
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipTopx(mActivity, 90), 4f);
            rowParams.gravity = Gravity.CENTER_VERTICAL;//第二行控件的上下居中
            LinearLayout tableRow = new LinearLayout(mActivity);
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
            // offset keeps counting across pages, so each tag lands in exactly one box; boxes past
            // the last tag are still inflated but left blank, which keeps the boxes in that row
            // the same width.
            for (int innerOffset = 0; innerOffset < allTagsCount; innerOffset++, offset++) {
                View boxItem = getLayoutInflater().inflate(R.layout.box_view, null);
                tableRow.addView(boxItem, cardLp);
                if (offset < tagLength) {
                    final View boxView = boxItem;

                    JsonObject tag = jaallTags.get(offset).getAsJsonObject();
                    final int tagId = JsonUtil.jsonElementToInteger(tag.get("id"));
                    final String tagName = JsonUtil.jsonElementToString(tag.get("name"));
                    String icon = JsonUtil.jsonElementToString(tag.get("icon"));
                    final int redirectType = JsonUtil.jsonElementToInteger(tag.get("redirectType"));

                    long theID = tagId;
                    // Only ids not yet recorded and different from the all entry's id go into
                    // userChannelList, so the saved list holds each real tag once.
                    if (!isContain(theID) && all.getAsJsonObject().get("id").getAsInt() != tagId) {
                        String theName = tagName;
                        String theIcon = icon;
                        userChannelList.add(new ChannelItem(theID, theName, theIcon, page, 0));
                    }

                    ImageView imgIcon = mActivity.getView(boxView, R.id.img_icon);
                    TextView txtName = mActivity.getView(boxView, R.id.txt_name);
                    if (StringUtils.isNotEmpty(icon)) {
                        Glide.with(mActivity).load(icon).into(imgIcon);
                    }
                    txtName.setText(tagName);
                    // The click behaviour is picked inside getBoxviewClickListener from the tag's
                    // name and redirectType.
                    boxItem.setOnClickListener(getBoxviewClickListener(tagId, redirectType, tagName));
                }
            }
            vpTagViews.add(tableRow);
        }

        // A new adapter is set on every rebuild, so the pager reads the fresh vpTagViews.
        mVpTag.setAdapter(new TopTagsViewPagerAdapter());
        // INVISIBLE keeps the indicator's space in the layout while hiding it for a single page.
        if (pageCount == 1) {
            mCcpidTag.setVisibility(View.INVISIBLE);
        } else {
            mCcpidTag.setVisibility(View.VISIBLE);
            mCcpidTag.setViewPager(mVpTag);
        }
        // Saved last, so the stored ids match the pages just built; the next getUserTag call sends
        // them.
        saveUserTagIds();
    }

    /**
     * Requests banners, headline notices and blocks for the selected city and rebuilds those
     * header sections from the response, sending fixed locationId 0 and locationType 1.
     */
    private void getActivities() {
        // 停止自动轮播
        mSldBanner.stopAutoCycle();
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("cityId", selectedCity.getCityId());
        body.put("locationId", 0);
        body.put("locationType", 1);
        ActivityService.getInstance().getActivitiesV2(body).subscribe(new WcsSubscriber(mActivity) {

            // Binds blocks into an inflated template and appends it with a separator. A template
            // whose root is tagged item takes only the first block, bound to the whole group;
            // otherwise the inner item slots are filled in tree order through fillBlockItems.
            private void addBlockGroup(JsonArray blocks, ViewGroup group, int type) {
                String tag = getViewTag(group);
                if (tag != null && tag.equals("item")) {
                    bindBlockItem(blocks.get(0).getAsJsonObject(), group, type);
                } else {
                    // The cursor lives in a JsonObject so that all recursive calls share and
                    // advance one index.
                    JsonObject state = new JsonObject();
                    state.add("blocks", blocks);
                    state.addProperty("index", 0);
                    fillBlockItems(state, group, type);
                }
                mLlBlocksWrapper.addView(group);
                View separator = new View(mActivity);
                separator.setBackgroundResource(R.drawable.gray_horizontal_separator);
                LinearLayout.LayoutParams separatorLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // The group was just added, so the child count is at least one here and each
                // separator gets the 10dp bottom margin.
                if (mLlBlocksWrapper.getChildCount() > 0) {
                    separatorLp.bottomMargin = DensityUtils.dipTopx(mBaseActivity, 10);
                }
                mLlBlocksWrapper.addView(separator, separatorLp);
            }

            // 递归遍历模板，把下一个区块绑定到每个标记为 "item" 的子视图
            private void fillBlockItems(JsonObject state, ViewGroup group, int type) {
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        String tag = getViewTag(child);
                        if (tag != null && tag.equals("item")) {
                            int index = JsonUtil.jsonElementToInteger(state.get("index"));
                            JsonArray blocks = JsonUtil.jsonElementToArray(state.get("blocks"));
                            // When slots outnumber blocks, the later slots stay unbound. Example:
                            // three slots and two blocks bind slots one and two and leave the
                            // third as inflated; blocks beyond the last slot are not shown.
                            if (index < blocks.size()) {
                                bindBlockItem(blocks.get(index).getAsJsonObject(), child, type);
                                state.addProperty("index", index + 1);
                            }
                        }
                        // Descends even into a slot that was just bound, so item views nested
                        // inside it also take following blocks.
                        fillBlockItems(state, (ViewGroup) child, type);
                    }
                }
            }

            // Adds one text slider per banner activity and stores that activity's JSON in the
            // slider bundle under extra for onSliderClick. With more than one banner a centred
            // indicator is shown and the duration is set to 5000 ms after a 5 s delay; with
            // exactly one the indicator is hidden and the duration set to 0.
            private void setupBanner(JsonArray bannerActivities) {
                int size = bannerActivities.size();
                for (int i = 0; i < size; i++) {
                    JsonObject bannerActivity = bannerActivities.get(i).getAsJsonObject();
                    String name = JsonUtil.jsonElementToString(bannerActivity.get("name"));
                    String icon = JsonUtil.jsonElementToString(bannerActivity.get("icon"));
                    BaseSliderView sliderView = new TextSliderView(mActivity);
                    sliderView.description(name).image(icon).setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(HomeFragment.this);
                    sliderView.getBundle().putString("extra", bannerActivity.toString());
                    mSldBanner.addSlider(sliderView);
                }
                if (size == 0) {
                    mFlVpBannerWrapper.setVisibility(View.GONE);
                } else if (size > 1) {
                    mSldBanner.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    // Runs on the fragment's handler, so restoreBannerDuration executes on the
                    // main thread five seconds later.
                    mHandler.postDelayed(() -> restoreBannerDuration(), 5000L);
                } else {
                    mSldBanner.setIndicatorInVisible();
                    mSldBanner.setDuration(0L);
                }
                mActivity.hideProgressView(mFlVpBannerWrapper);
            }

            // Each block activity carries a type and its block array; types 1 to 6 have their own
            // template, and any other type falls back to rows of two.
            private void setupBlocks(JsonArray blockActivities) {
                int size = blockActivities.size();
                for (int i = 0; i < size; i++) {
                    JsonObject blockActivity = blockActivities.get(i).getAsJsonObject();
                    int type = JsonUtil.jsonElementToInteger(blockActivity.get("type"));
                    JsonArray blocks = JsonUtil.jsonElementToArray(blockActivity.get("block"));
                    ViewGroup group = inflateBlockTemplate(type);
                    if (group == null) {
                        addPairedBlockGroups(blocks, type);
                    } else {
                        addBlockGroup(blocks, group, type);
                    }
                }
            }

            private String getViewTag(View view) {
                Object tag = view.getTag();
                if (tag == null) {
                    return null;
                }
                return tag.toString();
            }

            // Returns null for any type outside 1 to 6, which setupBlocks treats as the paired-row
            // case.
            private ViewGroup inflateBlockTemplate(int type) {
                ViewGroup group = null;
                switch (type) {
                    case 1:
                        group = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_01, null);
                        break;
                    case 2:
                        group = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_02, null);
                        break;
                    case 3:
                        group = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_03, null);
                        break;
                    case 4:
                        group = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_04, null);
                        break;
                    case 5:
                        group = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_05, null);
                        break;
                    case 6:
                        group = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_06, null);
                        break;
                    default:
                        break;
                }
                return group;
            }

            // 未知类型的区块按每行两个，用模板 02 排列
            private void addPairedBlockGroups(JsonArray blocks, int type) {
                int size = blocks.size();
                // Ceiling of size / 2. Example: five blocks give (5 + 1) / 2 = 3 rows, holding
                // blocks 0 and 1, 2 and 3, then 4.
                int rowCount = (size + 2 - 1) / 2;
                for (int row = 0; row < rowCount; row++) {
                    ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.block_template_02, null);
                    JsonArray rowBlocks = new JsonArray();
                    int start = row * 2;
                    int end = start + 2;
                    // Clamps the last row, so an odd count ends with a single-block row.
                    if (end > size) {
                        end = size;
                    }
                    for (; start < end; start++) {
                        rowBlocks.add(blocks.get(start));
                    }
                    // Each row becomes its own group with its own separator in the blocks wrapper.
                    addBlockGroup(rowBlocks, group, type);
                }
            }

            private void restoreBannerDuration() {
                mSldBanner.setDuration(5000L);
            }

            // Opens a block. An empty URL, or one that neither LabaURLUtil check accepts, goes to
            // ActivityActivity through switchToActivityPage; a URL that passes either check is
            // sent as an intent carrying that URI. The offline toast does not stop the navigation.
            private void onBlockClick(JsonObject block, View v) {
                if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
                }
                String url = JsonUtil.jsonElementToString(block.get("url"));
                if (StringUtils.isEmpty(url)) {
                    switchToActivityPage(block);
                } else if (!LabaURLUtil.isWCSUrl(url) && !LabaURLUtil.isWeiChaiShiUrl(url)) {
                    switchToActivityPage(block);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    ActivityUtility.switchTo(mActivity, intent);
                }
            }

            // Shows a block's icon in the item's img_icon view and wires its click. For type 1 the
            // bigIcon value replaces icon whenever that key is present, even if it is empty. A
            // .gif URL is fetched through FileService on the io scheduler, decoded into a
            // GifDrawable and set on the main thread; any other URL goes through Glide.
            @SuppressLint("CheckResult")
            private void bindBlockItem(JsonObject block, View itemView, int type) {
                String icon = JsonUtil.jsonElementToString(block.get("icon"));
                String bigIcon = JsonUtil.jsonElementToString(block.get("bigIcon"));
                if (type == 1 && block.get("bigIcon") != null) {
                    icon = bigIcon;
                }
                if (StringUtils.isNotEmpty(icon)) {
                    if (icon.endsWith(".gif")) {
                        GifImageView imgIcon = mActivity.getView(itemView, R.id.img_icon);
                        // One-element arrays let the lambda assign the streams, because captured
                        // locals must be effectively final.
                        InputStream[] inputStreams = {null};
                        BufferedInputStream[] bufferedStreams = {null};
                        try {
                            String gifUrl = icon;
                            Observable.create((ObservableEmitter<GifDrawable> emitter) -> {
                                URL url = new URL(gifUrl);
                                inputStreams[0] = FileService.getInstance().getImageFromUrl(url);
                                GifDrawable drawable;
                                // A null stream leaves drawable null, nothing is emitted, and the
                                // image view stays as inflated.
                                if (inputStreams[0] != null) {
                                    bufferedStreams[0] = new BufferedInputStream(inputStreams[0]);
                                    drawable = new GifDrawable(bufferedStreams[0]);
                                } else {
                                    drawable = null;
                                }
                                if (drawable != null) {
                                    emitter.onNext(drawable);
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new GifSubscriber(mActivity) {
                                        @Override
                                        public void success(GifDrawable drawable) {
                                            imgIcon.setImageDrawable(drawable);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStreams[0] != null) {
                                try {
                                    inputStreams[0].close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                inputStreams[0] = null;
                            }
                            if (bufferedStreams[0] != null) {
                                try {
                                    bufferedStreams[0].close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                bufferedStreams[0] = null;
                            }
                        }
                    } else {
                        GifImageView imgIcon = mActivity.getView(itemView, R.id.img_icon);
                        Glide.with(mActivity).load(icon).into(imgIcon);
                    }
                }
                // The click listener is set even when the icon is empty.
                itemView.setOnClickListener((v) -> {
                    onBlockClick(block, v);
                });
            }

            // Logs the failure to Bugly with the endpoint name before the default handling;
            // isActivityAndBlockLoadOver is not set on this path.
            @Override
            public void onError(Throwable e) {
                BuglyLog.i("HomeRequestException", "2/activities/getActivities" + e.getMessage());
                CrashReport.postCatchedException(new RequestException("2/activities/getActivities = " + e.getMessage() + "  "));
                super.onError(e);
            }

            @Override
            public void success(JsonObject jo) {
                // Old sliders and blocks are cleared first, so a refresh replaces the sections
                // rather than appending to them.
                mSldBanner.removeAllSliders();
                mLlBlocksWrapper.removeAllViews();

                JsonArray bannerActivities = JsonUtil.jsonElementToArray(jo.get("bannerActivities"));
                JsonArray blockActivities = JsonUtil.jsonElementToArray(jo.get("blockActivities"));
                JsonArray jaNoticeActivities = JsonUtil.jsonElementToArray(jo.get("headLineActivities"));
                List<HotNotice> notices = JsonObjToEntityUtils.getHotNoticesByJsonArray(jaNoticeActivities);
                publicNoticeView.setNotices(notices);
                // The notice bar shows the first notice's icon and is hidden when the list is null
                // or empty.
                if (notices != null && notices.size() > 0) {
                    layoutPublicHotNoticeView.setVisibility(View.VISIBLE);
                    String icon = notices.get(0).getIcon();
                    Glide.with(mActivity).load(icon).into(ivNoticeIcon);
                } else {
                    layoutPublicHotNoticeView.setVisibility(View.GONE);
                }
                // 处理轮播区
                if (bannerActivities.size() > 0) {
                    setupBanner(bannerActivities);
                    mSldBanner.setVisibility(View.VISIBLE);
                } else {
                    mSldBanner.setVisibility(View.GONE);
                }
                // 处理区块
                if (blockActivities.size() > 0) {
                    setupBlocks(blockActivities);
                    mLlBlocksWrapper.setVisibility(View.VISIBLE);
                } else {
                    mLlBlocksWrapper.setVisibility(View.GONE);
                }
                isActivityAndBlockLoadOver = true;
                mHandler.sendEmptyMessage(LOADDATA);
            }
        });
    }

    /**
     * Builds the click handler for one tag box. A box whose name equals the localised all string
     * opens TagsActivity, passing 4000. Otherwise redirectType 2 switches MainActivity to its task
     * tab, and any other type opens AggregationActivity with id and redirectType.
     */
    private View.OnClickListener getBoxviewClickListener(long tagId, int redirectType, String tagName) {
        final long id = tagId;
        final int type = redirectType;
        final String name = tagName;

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toast only informs; navigation continues below.
                if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
                }
                if (name.equals(ResourceReader.readString(mBaseActivity, R.string.all))) {
                    ActivityUtility.switchTo(mBaseActivity, TagsActivity.class, 4000);
                } else {

                    Params p = new Params();
                    p.put("id", id);
                    p.put("redirectType", type);
                    if (type == 2) {
                        mActivity.switchToTaskFragment();
                    } else {
                        ActivityUtility.switchTo(activity, AggregationActivity.class, p, 4000);
                    }
                }
            }

        };
        return l;
    }

    /**
     * Returns the all entry followed by the given tags, with repeated ids removed and the first
     * occurrence kept. Example: all with id 0 and tags with ids 5, 0, 5, 7 give all, 5, 7. The
     * pairwise scan is quadratic in the tag count.
     */
    private JsonArray getJsonArray(JsonObject alltag, JsonArray remenTags) {
        JsonArray sourceJa = new JsonArray();
        JsonArray destinJa = new JsonArray();
        sourceJa.add(alltag);
        sourceJa.addAll(remenTags);
        int len = sourceJa.size();
        boolean[] isDelete = new boolean[len];
        for (int i = 0; i < len; i++) {
            // An element already marked as a repeat needs no scan, because its earlier twin has
            // already marked every later copy.
            if (!isDelete[i]) {
                for (int j = i + 1; j < len; j++) {
                    long laterId = JsonUtil.jsonElementToLong(sourceJa.get(j).getAsJsonObject().get("id"));
                    long earlierId = JsonUtil.jsonElementToLong(sourceJa.get(i).getAsJsonObject().get("id"));
                    if (laterId == earlierId) {
                        isDelete[j] = true;
                    }
                }
            }
        }
        for (int m = 0; m < sourceJa.size(); m++) {
            if (!isDelete[m]) {
                destinJa.add(sourceJa.get(m));
            }
        }
        return destinJa;
    }

    /**
     * Returns a value in [min, max), or 0 when max is not above min. Example: getRandom(0, 3)
     * calls nextInt(3) and yields 0, 1 or 2, each a valid index into a three-item list.
     */
    public static int getRandom(int min, int max) {
        int theRandomValue = 0;
        if (max > min) {
            Random random = new Random();
            theRandomValue = random.nextInt(max - min) + min;
        }
        return theRandomValue;
    }

    /**
     * Loads recommended projects for the selected city, sending the city id as a string, and
     * replaces the list contents in place.
     */
    private void getRecommendProjects() {
        ProjectService.getInstance();
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> body = new HashMap<>();
        body.put("cityId", "" + selectedCity.getCityId());
        ProjectService.getInstance().getRecommendProjectsV2(body)
                .subscribe(new WcsSubscriber(mActivity) {

                    @Override
                    public void onError(Throwable e) {
                        // Ends the pull indicator on failure as well as on success.
                        rfLvTask.onRefreshComplete();
                        super.onError(e);
                    }

                    @Override
                    public void success(JsonObject results) {
                        projects.clear();
                        rfLvTask.onRefreshComplete();
                        JsonArray arrays = JsonUtil.jsonElementToArray(results.get("projects"));
                        for (int i = 0; i < arrays.size(); i++) {
                            JsonObject jsonObject = arrays.get(i).getAsJsonObject();
                            projects.add(jsonObject);
                        }
                        // This works because the adapter was built in initAdapter over this same
                        // projects list.
                        mRecommendProjectsListViewAdapter.notifyDataSetChanged();

                        isRecommendLoadOver = true;
                        mHandler.sendEmptyMessage(LOADDATA);

                    }
                });
    }

    /**
     * Loads top tags and fills exactly two pages of four boxes. The entries are the all entry plus
     * either the remote tags, when havedblib is zero or less, or the stored labels topped up with
     * remote tags. On the first path, a logged-in user with an empty label table and
     * isFixedTagsSaved false also has the first three remote tags stored as labels.
     */
    private void getServerTag(int havedblib) {
        TagService tagService = TagService.getInstance();
        tagService.getTopTagsV2_2().subscribe(new WcsSubscriber(mActivity) {

            private void setupTopTags(JsonObject all, JsonArray remoteTags, int havedblib) {
                JsonArray finalTags = new JsonArray();
                finalTags.add(all);
                if (havedblib <= 0) {
                    finalTags.addAll(remoteTags);

                    if (UserService.getInstance().isLogin()) {
                        LabelTable labelDao = LabelTable.getInstance();
                        int labelCount = labelDao.getLabelCount();
                        // Seeding reads remoteTags entries 0 to 2 and then sets isFixedTagsSaved,
                        // so it runs at most once per fragment instance.
                        if (!isFixedTagsSaved && labelCount == 0) {
                            for (int i = 0; i < 3; i++) {
                                JsonObject jsonObject = remoteTags.get(i).getAsJsonObject();
                                LabelTable.getInstance().createLabel(jsonObject);
                            }
                            SpUtils.decodeBoolean(IS_FIXED_TAGS_SAVED, true);
                            isFixedTagsSaved = true;
                        }
                    }
                } else { // havedblib>0
                    // With stored labels, the user's labels come first and remote tags fill the
                    // rest.
                    finalTags.addAll(buildTagList(remoteTags));
                }

                // Reads finalTags entries 0 to 7 in order, so this layout needs at least eight
                // entries.
                for (int page = 0, offset = 0; page < 2; page++) {
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipTopx(mActivity, 90), 4f);
                    rowParams.gravity = Gravity.CENTER_VERTICAL;//第一行空件的上下居中
                    LinearLayout tableRow = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
                    for (int innerOffset = 0; innerOffset < 4; innerOffset++, offset++) {
                        View boxItem = getLayoutInflater().inflate(R.layout.box_view, null);
                        tableRow.addView(boxItem, cardLp);
                        if (offset < 8) {
                            final View boxView = boxItem;

                            JsonObject tag = finalTags.get(offset).getAsJsonObject();
                            final int tagId = JsonUtil.jsonElementToInteger(tag.get("id"));
                            final String tagName = JsonUtil.jsonElementToString(tag.get("name"));
                            String icon = JsonUtil.jsonElementToString(tag.get("icon"));
                            final int redirectType = JsonUtil.jsonElementToInteger(tag.get("redirectType"));

                            ImageView imgIcon = mActivity.getView(boxView, R.id.img_icon);
                            TextView txtName = mActivity.getView(boxView, R.id.txt_name);
                            if (StringUtils.isNotEmpty(icon)) {
                                Glide.with(mActivity).load(icon).into(imgIcon);
                            }
                            txtName.setText(tagName);
                            boxItem.setOnClickListener(getBoxviewClickListener(tagId, redirectType, tagName));
                        }
                    }
                    vpTagViews.add(tableRow);
                }

                mVpTag.setAdapter(new TopTagsViewPagerAdapter());
                mCcpidTag.setVisibility(View.VISIBLE);
                mCcpidTag.setViewPager(mVpTag);
            }

            // Lists the stored labels first, then adds remote tags whose ids are not among them,
            // stopping when the counter reaches zero. offset starts at 8 minus the label count
            // minus 1, leaving one slot for the all entry. Example: three labels give offset 4, so
            // up to four remote tags are added, and with all in front that makes eight entries.
            private JsonArray buildTagList(JsonArray remoteTags) {
                JsonArray finalTags = new JsonArray();
                UserService.getInstance().getUserId();
                LabelTable labelDao = LabelTable.getInstance();
                ArrayList<ChannelItem> labels = labelDao.getChannelList();
                List<Long> alreadyLabelIds = new ArrayList<>();
                for (int i = 0; i < labels.size(); i++) {
                    ChannelItem label = labels.get(i);
                    alreadyLabelIds.add(label.getId());
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", label.getId());
                    jsonObject.addProperty("name", label.getName());
                    jsonObject.addProperty("icon", label.getIcon());
                    finalTags.add(jsonObject);
                }
                int offset = 8 - labels.size() - 1;
                for (int i = 0; i < remoteTags.size(); i++) {
                    JsonObject jsonObject = remoteTags.get(i).getAsJsonObject();
                    long objectId = JsonUtil.jsonElementToLong(jsonObject.get("id"));
                    boolean isContain = alreadyLabelIds.contains(objectId);
                    if (!isContain) {
                        finalTags.add(jsonObject);
                        offset--;
                        if (offset == 0) {
                            break;
                        }
                    }
                }
                return finalTags;
            }

            @Override
            public void success(JsonObject jo) {
                // The tag page list is cleared before setupTopTags appends new rows, so old pages
                // are not kept.
                vpTagViews.clear();
                JsonArray remoteTags = JsonUtil.jsonElementToArray(jo.get("tags"));
                JsonObject all = JsonUtil.jsonElementToJsonObject(jo.get("all"));
                setupTopTags(all, remoteTags, havedblib);
                mActivity.hideProgressView(mFlVpTagWrapper);
                isTagsLoadOver = true;
                mHandler.sendEmptyMessage(LOADDATA);
            }
        });
    }

    /**
     * Reads map settings: mapFlag is stored under baidu_map_flag, and for each provider whose flag
     * is 1 that SDK's API key is set to one entry of the returned list. A single key is used as
     * is; with several, getRandom picks an index from 0 to size - 1.
     */
    private void getSystemSetup() {
        SystemService.getInstance().getSystemSetup().subscribe(new WcsSubscriber(mActivity) {
            @Override
            public void success(JsonObject jo) {
                int mapFlag = JsonUtil.jsonElementToInteger(jo.get("mapFlag"));
                SpUtils.encode("baidu_map_flag", mapFlag);
                if (mapFlag == 1) {
                    List<String> baiduMapAKs = JsonUtil.jsonElemenToListString(jo.get("baiduMapAK"));
                    int count = baiduMapAKs.size();
                    if (count > 0) {
                        int offset = 0;
                        if (count > 1) {
                            offset = getRandom(0, baiduMapAKs.size());
                        }
                        String baiduAK = baiduMapAKs.get(offset);
                        SDKInitializer.setApiKey(baiduAK);
                    }
                }

                int gaoDeMapFlag = JsonUtil.jsonElementToInteger(jo.get("gaoDeMapFlag"));
                if (gaoDeMapFlag == 1) {
                    List<String> gaoDeMapKeys = JsonUtil.jsonElemenToListString(jo.get("gaoDeMapKey"));
                    int count = gaoDeMapKeys.size();
                    if (count > 0) {
                        int offset = 0;
                        if (count > 1) {
                            offset = getRandom(0, gaoDeMapKeys.size());
                        }
                        String gaoDeMapKey = gaoDeMapKeys.get(offset);
                        AMapLocationClient.setApiKey(gaoDeMapKey);
                    }
                }
            }

        });
    }

    /**
     * Loads top categories for the selected city, sending the city id narrowed to int, and renders
     * them as one row of boxes in the category wrapper.
     */
    private void getTopCategories() {
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("cityId", Long.valueOf(selectedCity.getCityId()).intValue());
        TagService.getInstance().getTopCategoriesV2(option).subscribe(new WcsSubscriber(mActivity) {
            // Creates the category row on first use with the id home_category_layout, or reuses
            // and empties it on later loads, then adds one equally weighted box per category.
            // iconType 2 uses the GIF box showing the bundled src_anim drawable instead of the
            // icon URL; other types load icon with Glide. The final box is tagged last.
            private void renderCategories(JsonArray categories) {
                LinearLayout.LayoutParams params11 = null;
                View tableLayouts = mFlNsgvCategoryWrapper.findViewById(R.id.home_category_layout);
                LinearLayout tableLayout = null;
                if (tableLayouts == null) {
                    params11 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DensityUtils.dipTopx(mActivity, 90), 4f);
                    params11.gravity = Gravity.CENTER_VERTICAL;//第一行空件的上下居中

                    tableLayout = new LinearLayout(mActivity);
                    tableLayout.setId(R.id.home_category_layout);
                    mFlNsgvCategoryWrapper.addView(tableLayout, params11);
                } else {
                    // Reuse assumes the category row is the wrapper's first child. The existing
                    // row is emptied before the new boxes are added.
                    tableLayout = (LinearLayout) mFlNsgvCategoryWrapper.getChildAt(0);
                    tableLayout.removeAllViews();
                }
                int size = categories.size();
                LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1F);
                for (int j = 0; j < size; j++) {
                    JsonObject category = categories.get(j).getAsJsonObject();
                    final int categoryId = JsonUtil.jsonElementToInteger(category.get("id"));
                    final String categoryName = JsonUtil.jsonElementToString(category.get("name"));
                    final String icon = JsonUtil.jsonElementToString(category.get("icon"));
                    final String url = JsonUtil.jsonElementToString(category.get("url"));
                    final String clickUrl = JsonUtil.jsonElementToString(category.get("clickUrl"));
                    final int iconType = JsonUtil.jsonElementToInteger(category.get("iconType"));
                    View boxItem;
                    if (iconType == 2) {
                        boxItem = getLayoutInflater().inflate(R.layout.box_gif_view, null);
                        GifImageView imgIcon = mActivity.getView(boxItem, R.id.img_icon_gif);
                        TextView txtName = mActivity.getView(boxItem, R.id.txt_name);
                        imgIcon.setImageResource(R.drawable.src_anim);
                        txtName.setText(categoryName);
                        if (j == size - 1) {
                            boxItem.setTag("last");
                        }
                        boxItem.setOnClickListener((v) -> {
                            onGifCategoryClick(url, category, categoryId, categoryName, clickUrl, v);
                        });
                    } else {
                        boxItem = getLayoutInflater().inflate(R.layout.box_view, null);

                        ImageView imgIcon = mActivity.getView(boxItem, R.id.img_icon);
                        TextView txtName = mActivity.getView(boxItem, R.id.txt_name);
                        if (StringUtils.isNotEmpty(icon)) {
                            Glide.with(mActivity).load(icon).into(imgIcon);
                        }
                        txtName.setText(categoryName);
                        if (j == size - 1) {
                            boxItem.setTag("last");
                        }
                        boxItem.setOnClickListener((v) -> {
                            onCategoryClick(url, category, categoryId, categoryName, v);
                        });
                    }
                    tableLayout.addView(boxItem, cardLp);
                }
            }

            // A category with a URL opens ActivityActivity through switchToActivityPage; otherwise
            // ProjectActivity gets id, name and clickUrl.
            private void onGifCategoryClick(String url, JsonObject category, int categoryId, String categoryName, String clickUrl, View v) {
                if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
                }
                if (StringUtils.isNotEmpty(url)) {
                    switchToActivityPage(category);
                } else {
                    Params p = new Params();
                    p.put("id", categoryId);
                    p.put("name", categoryName);
                    p.put("clickUrl", clickUrl);
                    ActivityUtility.switchTo(activity, ProjectActivity.class, p);
                }
            }

            // Same URL rule as the GIF case; without a URL it opens ProjectsActivity with tagId
            // and tagName plus fixed searchType 3, type 1 and pageType 3.
            private void onCategoryClick(String url, JsonObject category, int categoryId, String categoryName, View v) {
                if (!LabaNetWorkUtil.isNetworkAvailable(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
                }
                if (StringUtils.isNotEmpty(url)) {
                    switchToActivityPage(category);
                } else {
                    Params p = new Params();
                    p.put("tagId", categoryId);
                    p.put("tagName", categoryName);
                    p.put("searchType", 3);
                    p.put("type", 1);
                    p.put("pageType", 3);
                    ActivityUtility.switchTo(activity, ProjectsActivity.class, p);
                }
            }

            @Override
            public void success(JsonObject jo) {
                mActivity.hideProgressView(mFlNsgvCategoryWrapper);
                JsonArray categories = JsonUtil.jsonElementToArray(jo.get("categories"));
                renderCategories(categories);

                isCategoryLoadOver = true;
                mHandler.sendEmptyMessage(LOADDATA);
            }

            // Reports the failure to Bugly with the endpoint name; isCategoryLoadOver is not set
            // on this path.
            @Override
            public void onError(Throwable e) {
                BuglyLog.i("HomeRequestException", "2/tags/getTopCategories" + e.getMessage());
                CrashReport.postCatchedException(new RequestException("2/tags/getTopCategories = " + e.getMessage() + "  "));
                super.onError(e);
            }

        });
    }

    /**
     * Requests the tag pages, sending the id list that saveUserTagIds stored under the user id
     * key, or an empty string when none was stored. The China edition uses getTopTags3 and other
     * editions getTopTags2; the response goes to parseData.
     */
    private void getUserTag() {
        TagService tagService = TagService.getInstance();
        String key = "" + UserService.getInstance().getUserId();
        Observable<Response> tags;
        if(SystemService.getInstance().isChinaEdition()){
            tags = tagService.getTopTags3(SpUtils.decodeString(key, ""));
        }else{
            tags = tagService.getTopTags2(SpUtils.decodeString(key, ""));
        }
        tags.subscribe(new WcsSubscriber(mActivity) {

            @Override
            public void success(JsonObject data) {
                parseData(data);
            }

        });
    }

    private void onRewardClick(View v) {
        ActivityUtility.switchTo(mActivity, RewardRankingActivity.class);
    }

    /**
     * Registers for events, builds the anchor-scroll handler, then sets things up in order: lists,
     * an adapter over those lists, views and the adapter on the list, and finally the requests.
     * Requests go last because their callbacks write into views that initLayout looks up.
     */
    private void init() {
        EventBus.getDefault().register(this);
        // A Handler built without a Looper binds to the current thread's looper; init runs on the
        // main thread, so LOADDATA sent from callbacks is handled there.
        mHandler = new Handler() {
            @Override
            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Acts only once every section has finished, so section tops measured below
                // reflect the filled header.
                if (msg.what == LOADDATA && isActivityAndBlockLoadOver && isCategoryLoadOver && isRecommendLoadOver && isTagsLoadOver) {
                    if (StringUtils.isNotEmpty(anchor)) {

                        int scrollY = 0;
                        int position = 1;
                        // Position 1 with the negated top of a section brings that section to the
                        // list top; recommended targets position 5 with no offset. Example: a
                        // blocks wrapper with top 600 px gives smoothScrollToPositionFromTop(1,
                        // -600).
                        switch (anchor) {
                            case "banners":
                                scrollY = 0;
                                break;
                            case "blocks":
                                scrollY = mLlBlocksWrapper.getTop();
                                break;
                            case "tags":
                                scrollY = mFlNsgvCategoryWrapper.getTop();
                                break;
                            case "recommended":
                                position = 5;
                                scrollY = rfLvTask.getRefreshableView().getHeight();
                                break;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            if (anchor.equals("recommended")) {
                                rfLvTask.getRefreshableView().smoothScrollToPositionFromTop(position, 0);
                            } else {

                                rfLvTask.getRefreshableView().smoothScrollToPositionFromTop(position, 0 - scrollY);
                            }
                        } else if (Build.VERSION.SDK_INT >= 8) {
                            int firstVisiblePosition = rfLvTask.getRefreshableView().getFirstVisiblePosition();
                            int lastVisiblePosition = rfLvTask.getRefreshableView().getLastVisiblePosition();
                            if (position <= firstVisiblePosition) {
                                rfLvTask.getRefreshableView().smoothScrollToPosition(position);
                            } else {
                                rfLvTask.getRefreshableView().smoothScrollToPosition(position + lastVisiblePosition - firstVisiblePosition - 2);
                            }
                        }
                    }
                }
            }
        };

        initList();
        initAdapter();
        initLayout();
        initData();
    }

    private void initAdapter() {
        mRecommendProjectsListViewAdapter = new EasyAdapter<JsonObject>(mBaseActivity, ProjectListViewHolder.class, projects);
    }

    /**
     * Starts all section requests at once; they complete in any order, which is why each request
     * marks its own done flag. Pull-down and event refreshes call this again.
     */
    private void initData() {
        getActivities();
        getTopCategories();
        getTopTags();
        getRecommendProjects();
        getSystemSetup();
    }

    private void initLayout() {
        // Header and footer are added before setAdapter; older ListView versions reject
        // addHeaderView once an adapter is set.
        rfLvTask.getRefreshableView().addHeaderView(listHeadView);
        rfLvTask.getRefreshableView().addFooterView(listFooterView);
        rfLvTask.setAdapter(mRecommendProjectsListViewAdapter);
        rfLvTask.setCurFragmentTag(TAG);
        rfLvTask.setOnRefreshListener(rfLvTaskClickListener());
        rfLvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前两行是列表头部，不对应项目
                if (position < 2 || projects.size() == position - 2) {
                    return;
                }
                JsonObject project = projects.get(position - 2);
                long projectId = JsonUtil.jsonElementToLong(project.get("id"));
                String projectName = JsonUtil.jsonElementToString(project.get("name"));

                Params params = new Params();
                params.put("name", projectName);
                params.put("id", projectId);
                Log.i("params  ", "" + params);
                ActivityUtility.switchTo(mActivity, ProjectActivity.class, params);
            }

        });

        mFlVpBannerWrapper = (FrameLayout) listHeadView.findViewById(R.id.fl_vpBannerWrapper);
        // Each section wrapper shows a progress view until that section's success path hides it.
        mActivity.showProgressView(mFlVpBannerWrapper);
        publicNoticeView = (PublicNoticeView) listHeadView.findViewById(R.id.publicNoticeView);
        ivNoticeIcon = (ImageView) listHeadView.findViewById(R.id.ivNoticeIcon);
        layoutPublicHotNoticeView = listHeadView.findViewById(R.id.layoutPublicHotNoticeView);
        mSldBanner = (SliderLayout) listHeadView.findViewById(R.id.sld_banner);

        mSldBanner.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSldBanner.setCustomAnimation(new DescriptionAnimation());

        mFlNsgvCategoryWrapper = (FrameLayout) listHeadView.findViewById(R.id.fl_nsgvCategoryWrapper);
        mActivity.showProgressView(mFlNsgvCategoryWrapper);

        // 处理区块
        mLlBlocksWrapper = (LinearLayout) listHeadView.findViewById(R.id.ll_blocksWrapper);

        txtVRecommendTitle = (TextView) listHeadView.findViewById(R.id.txtV_recommendTitle);

        mVpTag = (ViewPager) listHeadView.findViewById(R.id.vp_tag);
        mCcpidTag = (CirclePageIndicator) listHeadView.findViewById(R.id.ccpid_tag);
        mFlVpTagWrapper = (FrameLayout) listHeadView.findViewById(R.id.fl_vpTagWrapper);
        mActivity.showProgressView(mFlVpTagWrapper);

        txtLoadMore = (TextView) listFooterView.findViewById(R.id.txt_loadmore);
        txtLoadMore.setOnClickListener(this);
        if(SystemService.getInstance().isChinaEdition()){
            GuidePageManager.showGuideView(getActivity(), mFlNsgvCategoryWrapper,mFlVpTagWrapper, 200, 1);
        }else{
            GuidePageManager.showGuideView(getActivity(), txtVRecommendTitle,txtVRecommendTitle, 200, 10);
        }
    }

    private void initList() {
        projects = new ArrayList<JsonObject>();
        topCategories = new ArrayList<JsonObject>();
        vpTagViews = new ArrayList<>();

        userChannelList = new ArrayList<>();
    }

    /**
     * Linear scan of userChannelList for a matching id.
     */
    private boolean isContain(long theID) {
        boolean flag = false;
        int size = userChannelList.size();
        for (int i = 0; i < size; i++) {
            if (userChannelList.get(i).getId() == theID) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds the tag pages from a tags response, then hides the tag progress view and marks the
     * tags section done.
     */
    private void parseData(JsonObject jo) {
        JsonArray tags = JsonUtil.jsonElementToArray(jo.get("tags"));
        JsonObject all = JsonUtil.jsonElementToJsonObject(jo.get("all"));
        generateTopTagLayout(all, tags);

        mActivity.hideProgressView(mFlVpTagWrapper);
        isTagsLoadOver = true;
        mHandler.sendEmptyMessage(LOADDATA);
    }

    /**
     * Only pull-down is handled; pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> rfLvTaskClickListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the anchor keeps the refresh from scrolling the list once loading
                // finishes.
                anchor = "";
                pullDownToRefresh();
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        };
    }

    /**
     * Stores the channel ids as a bracketed comma list under the user id key. Example: ids 12 and
     * 7 give [12,7], and an empty list gives [].
     */
    private void saveUserTagIds() {
        int nSize = userChannelList.size();
        StringBuilder tagIds = new StringBuilder();
        tagIds.append("[");
        for (int i = 0; i < nSize; i++) {
            tagIds.append(userChannelList.get(i).getId());
            if (i < nSize - 1) {
                tagIds.append(",");
            }
        }
        tagIds.append("]");

        SpUtils.encode("" + UserService.getInstance().getUserId(), tagIds.toString());
    }

    /**
     * Opens ActivityActivity with the item's URL both as intent data and as url, its name as
     * title, and its id. The id is read as an int and widened to long.
     */
    private void switchToActivityPage(JsonObject info) {
        String url = JsonUtil.jsonElementToString(info.get("url"));
        String name = JsonUtil.jsonElementToString(info.get("name"));
        long id = JsonUtil.jsonElementToInteger(info.get("id"));

        Intent intent = new Intent(getActivity(), ActivityActivity.class);
        Uri data = Uri.parse(url);
        intent.setData(data);
        Params bp = new Params();
        bp.put("url", url);
        bp.put("title", name);
        bp.put("id", id);
        ActivityUtility.switchTo(mActivity, intent, bp);
    }

    /**
     * Serves the prebuilt views in vpTagViews as pages; each page object is the view itself, which
     * isViewFromObject compares by identity.
     */
    public class TopTagsViewPagerAdapter extends PagerAdapter {

        private TopTagsViewPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Guards against positions left over after vpTagViews was cleared and rebuilt with
            // fewer pages.
            if (position < vpTagViews.size()) {
                container.removeView(vpTagViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return vpTagViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = vpTagViews.get(position);
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Setup runs here, after onCreateView has bound rfLvTask and inflated the header views that
     * init uses.
     */
    @Override
    public void onActivityCreatedHandledException(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The footer's load-more text switches MainActivity to its task tab.
        if (id == R.id.txt_loadmore) {
            mActivity.switchToTaskFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the menu, hides the location item, wires the message and reward action views, then
     * shows login or messages according to login state; the reward item is hidden in both cases.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_task, menu);
        MenuItem item = menu.findItem(R.id.action_location);
        item.setVisible(false);
        msgItem = menu.findItem(R.id.action_msg);
        rewardItem = menu.findItem(R.id.action_reward);
        loginItem = menu.findItem(R.id.action_login);
        View actionView = MenuItemCompat.getActionView(msgItem);
        txtMsgCount = (TextView) actionView.findViewById(R.id.txtV_msgCount);
        txtMsgCount.setSelected(true);
        msgItem.getActionView().setOnClickListener((v) -> {
            onMessageClick(v);
        });
        rewardItem.getActionView().setOnClickListener((v) -> {
            onRewardClick(v);
        });

        boolean login = UserService.getInstance().isLogin();
        if (login) {
            loginItem.setVisible(false);
            msgItem.setVisible(true);
            rewardItem.setVisible(false);
        } else {
            loginItem.setVisible(true);
            msgItem.setVisible(false);
            rewardItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listHeadView = (LinearLayout) inflater.inflate(R.layout.task_fragment_list_head_view, null);
        listFooterView = (LinearLayout) inflater.inflate(R.layout.task_fragment_list_footer_view, null);

        View contentView = inflater.inflate(R.layout.fragment_task, null);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    /**
     * Unregisters from EventBus, matching the register call in init.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Re-runs all section requests when the event asks for a refresh.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshHomePageEvent event) {
        if (event.refresh) {
            pullDownToRefresh();
        }
    }

    /**
     * Event bus
     *
     * @param event
     */
    public void onEventMainThread(ConfinementEvent event) {
        // Updates the menu only once its items exist.
        if (event.shouldRefresh) {
            if (loginItem != null && msgItem != null) {
                boolean login = UserService.getInstance().isLogin();
                if (login) {
                    loginItem.setVisible(false);
                    msgItem.setVisible(true);
                    rewardItem.setVisible(false);
                } else {
                    loginItem.setVisible(true);
                    msgItem.setVisible(false);
                    rewardItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Returns true for every item, so the selection is always reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_login) {
            ActivityUtility.switchTo(mActivity, LoginActivity.class);
        } else if (itemId == R.id.action_msg) {
            ActivityUtility.switchTo(mActivity, MessageActivity.class);
        } else if (itemId == R.id.action_reward) {
            Toast.makeText(mBaseActivity, getResources().getString(R.string.rank), Toast.LENGTH_SHORT).show();
            ActivityUtility.switchTo(mActivity, RewardRankingActivity.class);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Syncs menu visibility with login state and refreshes the message count on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean login = UserService.getInstance().isLogin();
        if (loginItem != null && msgItem != null) {
            if (login) {
                loginItem.setVisible(false);
                msgItem.setVisible(true);
                rewardItem.setVisible(false);
            } else {
                loginItem.setVisible(true);
                msgItem.setVisible(false);
                rewardItem.setVisible(false);
            }
        }
        getNewMessage();
    }

    /**
     * Parses the banner JSON that setupBanner stored under extra and opens it through
     * switchToActivityPage.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle bundle = slider.getBundle();
        String customInfo = bundle.getString("extra");
        JsonParser jsonParser = new JsonParser();
        JsonObject jo = jsonParser.parse(customInfo).getAsJsonObject();
        switchToActivityPage(jo);
    }

    public void pullDownToRefresh() {
        initData();
    }

    /**
     * Posts LOADDATA; the scroll happens only if all four sections have loaded, otherwise the last
     * section to finish triggers it.
     */
    public void scrollToAnchor() {
        mHandler.sendEmptyMessage(LOADDATA);
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    /**
     * Stops the banner auto cycle, then loads the user's tag pages.
     */
    public void getTopTags() {
        mSldBanner.stopAutoCycle();
        getUserTag();
    }

    /**
     * Skips the request when the user is logged out or no base activity is attached.
     */
    public void getNewMessage() {
        if (mBaseActivity != null && UserService.getInstance().isLogin()) {
            checkNewMessage();
        }
    }


}
