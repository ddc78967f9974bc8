/*
 * Drives a paged map of tasks for two lists: mapType 0 requests searchType 5 and mapType 1
 * requests searchType 6, twenty tasks per page. Each list keeps its own page index, page count,
 * last page size and cached task array, so showMap(int) can switch type and redraw the cached page
 * without a new request. initAllTaskPoints advances the current list's page index and sends the
 * query through LiteService. On the main thread it then updates the page label and draws the
 * markers. The refresh, previous and next buttons wired in the constructor all lead back to
 * initAllTaskPoints after adjusting the page index.
 */
package com.brarara.wcs.presenter;

import android.view.MenuItem;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.service.LiteService;
import com.brarara.wcs.persistence.service.LocationService;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.RefreshExpandEvent;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.LiteMainActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiteToWorkingMapviewPresenter extends AboutMapViewPresenter implements View.OnClickListener {
    private LiteMainActivity mainActivity;
    /**
     * Page index of the type-0 list: 0 means nothing has been requested, otherwise it is the
     * 1-based page last requested, because initAllTaskPoints pre-increments it.
     */
    private int taskPageIndex = 0;
    private int secondaryPageIndex = 0;
    private int totalTaskCount = 0;
    private int secondaryTotalCount = 0;
    private int mapType = 0;
    /**
     * Size of the last type-0 page received; a value below 20 makes getNextPageData treat the
     * current page as the last.
     */
    private int taskCount = 0;
    private int secondaryTaskCount = 0;
    private int pageCount = 0;
    private int secondaryPageCount = 0;
    private JsonArray primaryTasks = null;
    private JsonArray secondaryTasks = null;

    public LiteToWorkingMapviewPresenter(ITaskListAndMapView assignmentView) {
        super(assignmentView);
        // The view must be a LiteMainActivity, or this cast throws ClassCastException; its
        // location and shop filters and its page label are read later.
        this.mainActivity = (LiteMainActivity) assignmentView;
        assignmentView.getMyRefreshMapView().setOnClickListener(this);
        assignmentView.getPrePage().setOnClickListener(this);
        assignmentView.getNextPage().setOnClickListener(this);
    }

    public void onEventMainThread(RefreshExpandEvent event) {
        if (event.isNeedRefreshExpand()) {
            if (mapType == 0)
                taskPageIndex = 0;
            else
                taskPageIndex = 0;
        }
    }

    /**
     * Redraws the cached page of the current type and restores its label; if that type has never
     * loaded, only the superclass map is shown.
     */
    @Override
    public void showMap() {
        super.showMap();
        if (mapType == 0) {
            if (primaryTasks != null) {
                addTasksToBaiduMapAsMarker(primaryTasks);
                mainActivity.getCurrentPage().setText(taskPageIndex + "/" + pageCount);
            }
        } else {
            if (secondaryTasks != null) {
                addTasksToBaiduMapAsMarker(secondaryTasks);
                mainActivity.getCurrentPage().setText(secondaryPageIndex + "/" + secondaryPageCount);
            }
        }
    }

    public void showMap(int type) {
        mapType = type;
        showMap();
    }

    @Override
    public void initAllTaskPoints(int type) {
        super.initDatas();
        mapType = type;
        Map<String, Object> params = new HashMap<>();
        // Pre-incrementing makes the index equal the page being requested, so after a reset to 0
        // page 1 is asked for.
        if (type == 0) {
            params.put("page", ++taskPageIndex);
        } else {
            params.put("page", ++secondaryPageIndex);
        }
        // Filters are sent only when non-empty, so a blank search is not narrowed by location or
        // shop.
        if (mainActivity.locationName.length() > 0)
            params.put("locName", mainActivity.locationName);
        if (mainActivity.shopName.length() > 0)
            params.put("shopName", mainActivity.shopName);
        int count = 20;
        params.put("count", count);
        int currentTaskType = 5;
        // currentTaskType is kept equal to searchType so the service call and the query parameters
        // name the same list.
        if (type == 0) {
            params.put("searchType", 5);
        } else {
            params.put("searchType", 6);
            currentTaskType = 6;
        }
        double[] gpsinfo = LocationService.getInstance().getLocation();
        if (gpsinfo != null) {
            params.put("longitude", gpsinfo[0]);
            params.put("latitude", gpsinfo[1]);
        }
        Observable<Response> observable = LiteService.getInstance().getTasksByType(mainActivity, params, currentTaskType);
        // The request runs on the io scheduler and the callback on the main thread, where the page
        // label and map may be touched.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(LiteToWorkingMapviewPresenter::handleLoadError)
                .subscribe(new WcsSubscriber(mainActivity) {
                    @Override
                    public void success(JsonObject jsonObj) {
                        if (jsonObj == null) {
                            return;
                        } else {
                            if (type == 0) {
                                totalTaskCount = JsonUtil.jsonElementToInteger(jsonObj.get("totalNum"));
                                // Ceiling division: a totalNum of 45 gives 45 / 20 = 2, plus 1 for
                                // the remainder 5, so 3 pages.
                                pageCount = totalTaskCount / 20;
                                if (totalTaskCount % 20 > 0) {
                                    pageCount += 1;
                                }
                                mainActivity.getCurrentPage().setText(taskPageIndex + "/" + pageCount);
                                JsonArray arr = jsonObj.getAsJsonArray("tasks");
                                if (arr != null) {
                                    taskCount = arr.size();
                                    addTasksToBaiduMapAsMarker(arr);
                                } else {
                                    hiddenMap();
                                    EventBus.getDefault().post(new AssignmentRefreshEvent(true));
                                }
                                primaryTasks = arr;

                            } else {
                                secondaryTotalCount = JsonUtil.jsonElementToInteger(jsonObj.get("totalNum"));
                                secondaryPageCount = secondaryTotalCount / 20;
                                if (secondaryTotalCount % 20 > 0) {
                                    secondaryPageCount += 1;
                                }
                                mainActivity.getCurrentPage().setText(secondaryPageIndex + "/" + secondaryPageCount);
                                JsonArray arr = jsonObj.getAsJsonArray("tasks");
                                if (arr != null) {
                                    secondaryTaskCount = arr.size();
                                    addTasksToBaiduMapAsMarker(arr);
                                }

                                secondaryTasks = arr;
                            }
                        }
                    }
                });
    }

    static void handleLoadError(Throwable e) {
    }

    @Override
    public void initAllTaskPoints(String strUrl) {
    }

    @Override
    public void setupMenuMap(MenuItem mapItem) {

    }

    @Override
    public void refreshMap() {
        // Resetting the index to 0 makes the following initAllTaskPoints request page 1 again.
        if (mapType == 0)
            taskPageIndex = 0;
        else
            secondaryPageIndex = 0;
        // Clears the inherited taskPoints before reloading, so markers from earlier pages are not
        // kept.
        taskPoints.clear();
        initAllTaskPoints(mapType);
    }

    @Override
    public void getPrePageData() {
        if (mapType == 0) {
            if (taskPageIndex < 2) {
                SuperToastUtil.showToast(context, R.string.msg_currentpageIsTheFirst);
                return;
            }
            // Steps back two because initAllTaskPoints adds one: on page 3 the index becomes 1 and
            // page 2 is requested. An index below 2 means page 1 is shown or nothing has loaded.
            taskPageIndex -= 2;
        } else {
            if (secondaryPageIndex < 2) {
                SuperToastUtil.showToast(context, R.string.msg_currentpageIsTheFirst);
                return;
            }
            secondaryPageIndex -= 2;
        }
        initAllTaskPoints(mapType);
    }

    @Override
    public void getNextPageData() {
        if (mapType == 0) {
            // A page shorter than 20 is taken as the last; otherwise the index already holds the
            // current page, so initAllTaskPoints alone moves on to the next one.
            if (taskCount < 20) {
                SuperToastUtil.showToast(context, R.string.msg_currentpageIsTheLast);
                return;
            } else {
                initAllTaskPoints(mapType);
            }
        } else {
            if (secondaryTaskCount < 20) {
                SuperToastUtil.showToast(context, R.string.msg_currentpageIsTheLast);
                return;
            } else {
                initAllTaskPoints(mapType);
            }
        }
    }

    /**
     * Returns true when the given type has no page requested yet, telling the caller it must load
     * before there is anything to show.
     */
    public boolean isNeedGetMapPoints(int type) {
        if (type == 0) {
            if (taskPageIndex <= 0) {
                return true;
            }
        } else {
            if (secondaryPageIndex <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three buttons registered in the constructor; any other id is ignored.
        switch (v.getId()) {
            case R.id.ib_refreshMap:
                refreshMap();
                break;
            case R.id.ib_prePage:
                getPrePageData();
                break;
            case R.id.ib_nextPage:
                getNextPageData();
                break;
        }
    }
}
