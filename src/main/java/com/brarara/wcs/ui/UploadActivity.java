/*
 * Lists upload tasks fetched from TaskService and keeps the list in step with removal events.
 * onCreate binds views, wraps msgList in an EasyAdapter, starts the first load through init,
 * registers with the default EventBus and attaches the pull listeners. init shows a progress view,
 * requests the tasks off the main thread and, on success, appends them to msgList and updates the
 * empty view. A pull-down clears the list and calls init again, and RefreshUpload events remove
 * single rows; the EventBus registration is undone in onDestroy.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.UploadViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.RefreshUpload;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

public class UploadActivity extends BaseWebViewActivity {

    @BindView(R.id.pullToRefreshListView_upload)
    public PullToRefreshListView listViewUpload;
    @BindView(R.id.layout_data1)
    public FrameLayout layoutData;
    private EasyAdapter<JsonObject> uploadAdapter;
    private ArrayList<JsonObject> msgList;
    /**
     * Server message from the latest response, passed together with the list to
     * setEmptyViewVisible.
     */
    private String returnMsg;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload);
        ButterKnife.bind(this);
        msgList = new ArrayList<>();
        uploadAdapter = new EasyAdapter<JsonObject>(this, UploadViewHolder.class, msgList);
        listViewUpload.setAdapter(uploadAdapter);
        init();
        EventBus.getDefault().register(this);
        setListeners();
    }

    private void init() {
        // init only appends, so a caller that wants a fresh list must clear msgList first, as the
        // pull-down handler does.
        this.showProgressView(layoutData);
        TaskService.getInstance()
                .getAlyunUploadTasks(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> {
                })
                .subscribe(new WcsSubscriber(UploadActivity.this) {
                    @Override
                    public void success(JsonObject wcsResponse) {
                        hideProgressView(layoutData);
                        Logger.json("" + wcsResponse);
                        returnMsg = JsonUtil.jsonElementToString(wcsResponse.get("returnMsg"));
                        JsonArray arr = JsonUtil.jsonElementToArray(wcsResponse.get("tasks"));
                        JsonObject jobj = null;

                        int size = 0;
                        // When the tasks value yields no array, no rows are added and size stays
                        // 0.
                        if (arr != null) {
                            size = arr.size();
                            for (int i = 0; i < size; i++) {
                                jobj = arr.get(i).getAsJsonObject();
                                msgList.add(jobj);
                            }
                        }
                        uploadAdapter.notifyDataSetChanged();
                        hideProgressView();
                        // Runs after the rows are added, so the empty-view decision sees the final
                        // list.
                        setEmptyViewVisible(msgList, returnMsg );
                    }
                });
    }


    private void setListeners() {
        listViewUpload.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying before the reload removes the old rows at once; the
                // indicator is closed right away rather than when the new data arrives.
                msgList.clear();
                uploadAdapter.notifyDataSetChanged();
                init();
                listViewUpload.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // There is no paging here: a pull-up only closes the indicator.
                listViewUpload.onRefreshComplete();
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so the list
     * and adapter can be changed here directly.
     */
    public void onEventMainThread(RefreshUpload event) {
        int refresh = event.getRefresh();
        // -1 means there is no row to remove. Any other value is used as a position in msgList, so
        // it must lie in 0..size-1, and the rows after it shift up by one.
        if (refresh != -1) {
            msgList.remove(refresh);

            uploadAdapter.notifyDataSetChanged();
        }
    }
}
