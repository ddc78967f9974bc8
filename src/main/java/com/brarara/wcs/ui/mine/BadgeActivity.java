/*
 * Shows two lists of badges fetched in one AccountService response: entries under
 * customerbadgesRet go to listView_get, and entries under sysbadgesRet go to listView_no. Setup
 * runs in a fixed order: the layout is set and the views bound, the pull-to-refresh scroll view is
 * looked up, the backing lists and adapters are created and the first request is sent, and then
 * the click and refresh listeners are attached. Tapping an item in the first list opens
 * ProjectsActivity with that badge's id and name, and tapping one in the second opens WebActivity
 * at a link built from the item. Pulling the scroll view down repeats the request.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.MyBadgeListviewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.ProjectsActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class BadgeActivity extends BaseWebViewActivity implements View.OnClickListener {

    public static String TAG = "ChannelActivity";

    @BindView(R.id.badge_listview_get)
    public ListView listView_get;


    @BindView(R.id.badge_listview_no)
    public ListView listView_no;

    private PullToRefreshScrollView myscoollview;
    private EasyAdapter badgeListviewAdp;
    private EasyAdapter badgeNoListviewAdp;

    /**
     * These are the lists the adapters draw from; clearing or adding here and then calling
     * notifyDataSetChanged is how the screen gets updated.
     */
    private List<JsonObject> badgelist;
    private List<JsonObject> badgelistNo;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_badge);
        // Must come before initData, which sets adapters on the bound list views.
        ButterKnife.bind(this);
        initView();
        initData();
        setListener();
    }

    private void getBadgeData() {
        AccountService.getInstance().getBadgesV2_2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(error -> {

                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                JsonArray arrGet = null;
                JsonArray arrNo = null;

                // The first list is emptied and redrawn before the response is read, so it stays
                // empty if customerbadgesRet is absent. The second list is only touched when
                // sysbadgesRet is present; otherwise it keeps its previous entries.
                badgelist.clear();
                badgeListviewAdp.notifyDataSetChanged();

                arrGet = response.getAsJsonArray("customerbadgesRet");
                arrNo = response.getAsJsonArray("sysbadgesRet");

                if (arrGet != null) {
                    badgelist.clear();
                    for (int i = 0; i < arrGet.size(); i++) {
                        JsonObject badgeJson = arrGet.get(i).getAsJsonObject();
                        // Each item is tagged with type 0 here and type 1 in the second list. Both
                        // lists use MyBadgeListviewHolder, and this added property is what sets
                        // their items apart.
                        badgeJson.addProperty("type", 0);
                        badgelist.add(badgeJson);
                    }
                    badgeListviewAdp.notifyDataSetChanged();
                    // Called after the adapter is notified, so the list view already reflects the
                    // new rows.
                    Common.setListViewHeightBasedOnChildren(listView_get);
                }


                if (arrNo != null) {
                    badgelistNo.clear();
                    for (int i = 0; i < arrNo.size(); i++) {
                        JsonObject badgeJson = arrNo.get(i).getAsJsonObject();
                        badgeJson.addProperty("type", 1);
                        badgelistNo.add(badgeJson);
                    }
                    badgeNoListviewAdp.notifyDataSetChanged();
                    Common.setListViewHeightBasedOnChildren(listView_no);

                }

                // Ends the pull-down spinner; this line is only reached on a successful response.
                myscoollview.onRefreshComplete();
            }
        });
    }

    private void initData() {

        badgelist = new ArrayList<>();
        badgelistNo = new ArrayList<>();

        badgeListviewAdp = new EasyAdapter<JsonObject>(
            this, MyBadgeListviewHolder.class, badgelist);
        badgeNoListviewAdp = new EasyAdapter<JsonObject>(
            this, MyBadgeListviewHolder.class, badgelistNo);

        listView_get.setAdapter(badgeListviewAdp);
        listView_no.setAdapter(badgeNoListviewAdp);

        getBadgeData();
    }

    private void initView() {
        setTitle(ResourceReader.readString(this, R.string.my_badge) + "");

        myscoollview = (PullToRefreshScrollView) findViewById(R.id.badge_scrollview);
    }

    private void setListener() {

        listView_get.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewItem,
                                    int position, long item) {
                // position indexes straight into badgelist, since this class adds no header views
                // to this list view.
                JsonObject badgeInfo = badgelist.get(position);
                long id = JsonUtil.jsonElementToLong(badgeInfo.get("id"));
                String badgename = JsonUtil.jsonElementToString(badgeInfo.get("name"));

                Params params = new Params();
                params.put("badgeId", id);
                params.put("tagName", badgename);
                // searchType, type and pageType are fixed values passed to ProjectsActivity along
                // with the badge id and name.
                params.put("searchType", 5);
                params.put("type", 2);
                params.put("pageType", 6);

                ActivityUtility.switchTo(BadgeActivity.this, ProjectsActivity.class, params);
            }
        });

        listView_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewItem,
                                    int position, long item) {
                String url = JsonUtil.jsonElementToString(badgelistNo.get(position).get("clickLink"));
                String backgroundImgUrl = JsonUtil.jsonElementToString(badgelistNo.get(position).get("name"));
                String id = JsonUtil.jsonElementToString(badgelistNo.get(position).get("id"));

                Params params = new Params();
                // The badge's name is used as the web page title.
                params.put("title", backgroundImgUrl);

                // The link is the item's clickLink with its id appended as text; for example,
                // clickLink "abc" and id "7" give "abc7".
                params.put("url", url + id);
                params.put("isClickShensuButton",true);

                ActivityUtility.switchTo(BadgeActivity.this, WebActivity.class, params);
            }
        });


        myscoollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getBadgeData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
