/*
 * Shows the user's to-working assignments as map markers, 20 per page. initAllTaskPoints is the
 * one fetch path. It pre-increments currentPage, requests with a fixed searchType plus
 * coordinates, and on success updates the "page/total" label and draws markers. When the total is
 * 0 it posts NotificationTaskEvent(false) on the default EventBus instead of drawing, which a
 * handler like NearbyPresenter's uses to close the map. Paging and the menu toggle move
 * currentPage and call initAllTaskPoints again.
 */
package com.brarara.wcs.presenter;

import android.view.MenuItem;

import com.github.johnpersano.supertoasts.SuperToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.persistence.http.asynchttp.BaseAsyncHttpResponseHandler;
import com.brarara.wcs.persistence.http.asynchttp.WcsHttpUtil;
import com.brarara.wcs.persistence.service.LocationService;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.NotificationTaskEvent;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.mine.AssignmentsActivity;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class ToWorkingMapviewPresenter extends AboutMapViewPresenter {
    private AssignmentsActivity assignmentsActivity;
    /**
     * Last page requested. 0 means nothing is loaded, and each request asks for currentPage + 1.
     */
    private int currentPage = 0;
    private int totalNum = 0;

    public ToWorkingMapviewPresenter(ITaskListAndMapView assignmentView) {
        super(assignmentView);
        assignmentsActivity = (AssignmentsActivity) assignmentView;

    }

    @Override
    public boolean isShowMap() {
        return super.isShowMap();
    }

    @Override
    public void initAllTaskPoints() {
        // Runs the superclass initDatas and removes old markers before loading a page.
        super.initDatas();
        baiduMap.clear();
        String strLoadUrl = assignmentsActivity.getHttpUrl(R.string.url_tasks_get_map_myto_working_tasks);

        RequestParams params = new RequestParams();

        params.put("searchType", 2);
        // Advanced before sending. onFailure steps it back.
        params.put("page", ++currentPage);
        params.put("count", 20);

        double[] gpsinfo = LocationService.getInstance().getLocation();
        if (gpsinfo != null) {
            params.put("longitude", gpsinfo[0]);
            params.put("latitude", gpsinfo[1]);
        }
        WcsHttpUtil.get(strLoadUrl, params, activity, new BaseAsyncHttpResponseHandler(activity) {

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                // Undoes the pre-increment so paging retries the same page.
                currentPage--;
            }


            @Override
            public void onSuccessHandledException(String response) {
                // An empty response changes nothing but the already advanced page.
                if (StringUtils.isNotEmpty(response)) {
                    JsonObject jsonObj = new JsonParser().parse(response)
                            .getAsJsonObject();
                    totalNum = JsonUtil.jsonElementToInteger(jsonObj
                            .get("totalNum"));
                    // Ceiling of totalNum over 20: 41 → 2 remainder 1 → 3 pages.
                    int totalPage = totalNum / 20;
                    if (totalNum % 20 > 0) {
                        totalPage = totalPage + 1;
                    }
                    assignmentsActivity.getCurrentPage().setText(currentPage + "/" + totalPage);
                    // An empty result posts an event rather than drawing markers.
                    if (totalNum == 0) {
                        EventBus.getDefault().post((new NotificationTaskEvent(false)));

                    } else {
                        final JsonArray arr = jsonObj.getAsJsonArray("tasks");
                        addTasksToBaiduMapAsMarker(arr);
                    }
                }
            }
        });
    }

    @Override
    public void showMap() {
        super.showMap();
    }

    @Override
    public void hiddenMap() {
        super.hiddenMap();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void getPrePageData() {
        // With currentPage at 0 or 1 there is no previous page. Otherwise subtracting 2 then
        // pre-incrementing goes back one: 3 → 1 → request 2.
        if (currentPage < 2) {
            SuperToastUtil.showToast(activity,
                    R.string.msg_currentpageIsTheFirst);
        } else {
            currentPage -= 2;
            initAllTaskPoints();
        }
    }

    /**
     * currentPage 2 with totalNum 40 gives 40 ≥ 40, the last page. With totalNum 41 it fetches
     * page 3.
     */
    @Override
    public void getNextPageData() {
        // 已加载的页数覆盖全部任务时即为最后一页
        if (currentPage * 20 >= totalNum) {
            SuperToastUtil.showToast(activity,
                    R.string.msg_currentpageIsTheLast);
        } else {
            initAllTaskPoints();
        }
    }

    @Override
    public void initAllTaskPoints(String strLoadUrl) {

    }

    @Override
    public void setupMenuMap(MenuItem mapItem) {
        // The edit menu item is shown only in list mode.
        if (isShowMap()) {
            mapItem.setIcon(ResourceReader.readDrawable(assignmentsActivity, R.drawable.ic_menu_map));
            this.hiddenMap();
            assignmentsActivity.getEditMenuItem().setVisible(true);
        } else {
            assignmentsActivity.getEditMenuItem().setVisible(false);
            // Loads page 1 only when no page was requested yet. Otherwise the existing markers are
            // shown.
            if (currentPage < 1) {
                initAllTaskPoints();
            }
            mapItem.setIcon(ResourceReader.readDrawable(assignmentsActivity, R.drawable.ic_menu_list));
            showMap();
        }
    }

    @Override
    public void refreshMap() {
        // Restarts at page 1 through the pre-increment.
        currentPage = 0;
        initAllTaskPoints();
    }

    public void onEventMainThread(AssignmentRefreshEvent event) {
        // Accepts the event but does nothing for either value of refresh.
        if (event.refresh) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
