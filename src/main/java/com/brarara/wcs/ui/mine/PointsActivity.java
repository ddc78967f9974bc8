/*
 * Shows the user's point history below the total points, adding entries on pull-up. startPos
 * starts at -1 and is pre-incremented for each request, so the first request sends 0. A failed
 * request decrements it again, so the next pull retries the same position. Each success appends to
 * dataList, which is never cleared, and the pull-up check compares (startPos + 1) * 20 with the
 * totalNum from the last response.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PointListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class PointsActivity extends BaseWebViewActivity {
  @BindView(R.id.txtV_total)
  public TextView txtVTotal;
  @BindView(R.id.lsv_point)
  public PullToRefreshListView lsvPoint;
  @BindView(R.id.layout_data)
  public FrameLayout layoutData;

  private ArrayList<JsonObject> dataList;
  private EasyAdapter<JsonObject> dataAdapter;
  private int totalNum;
  /**
   * -1 so that the first pre-increment in getPointDetailList sends 0.
   */
  private int startPos = -1;

  private void getPointDetailList() {
    Map<String, Object> map = new HashMap<>();
    // The value sent is the count of earlier requests, not an item offset: the third request sends
    // 2.
    map.put("startPos", ++startPos);
    map.put("count", 40);
    AccountService.getInstance().getAccountPointsDetailsV2(map).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).doOnError(e -> {
      // Undoing the increment lets the next pull-up send the same startPos. The indicators are
      // stopped here because the success path will not run.
      startPos--;
      hideProgressView(layoutData);
      lsvPoint.onRefreshComplete();
    }).subscribe(new WcsSubscriber(PointsActivity.this) {
      @Override
      public void success(JsonObject resultObj) {
        // Both totals are refreshed from every page, so the header follows the latest response.
        totalNum = JsonUtil.jsonElementToInteger(resultObj.get("totalNum"));
        long totalPoints = JsonUtil.jsonElementToLong(resultObj.get("totalPoints"));

        txtVTotal.setText(String.valueOf(totalPoints));

        // Gson returns null for a missing key, so a response without pointDetails only updates the
        // totals.
        JsonArray details = resultObj.getAsJsonArray("pointDetails");
        if (details != null) {
          int length = details.size();
          for (int i = 0; i < length; i++) {
            dataList.add(details.get(i).getAsJsonObject());
          }
        }
        dataAdapter.notifyDataSetChanged();

        hideProgressView(layoutData);
        lsvPoint.onRefreshComplete();
      }
    });
  }

  @Override
  public void onCreateHandledException(Bundle savedInstanceState) {
    setContentView(R.layout.activity_point);
    ButterKnife.bind(this);
    dataList = new ArrayList<>();
    // The adapter holds dataList itself, so appending to the list and calling notifyDataSetChanged
    // is what shows new rows.
    dataAdapter = new EasyAdapter<JsonObject>(
            PointsActivity.this,
            PointListViewHolder.class,
            dataList);
    lsvPoint.setAdapter(dataAdapter);

    // The progress view stays over layoutData until the first request succeeds or fails.
    showProgressView(layoutData);
    getPointDetailList();
    lsvPoint.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                ResourceReader.readString(PointsActivity.this,
                        R.string.pull_to_refresh_pullup_label));
        // For example, with totalNum 50 and startPos 1, 2 * 20 = 40 < 50, so another request is
        // sent. With startPos 2, 60 >= 50, so the toast shows instead.
        if ((startPos + 1) * 20 < totalNum) {
          getPointDetailList();
        } else {
          // No request runs in this branch, so the refresh indicator has to be stopped here.
          lsvPoint.onRefreshComplete();
          Toast.makeText(PointsActivity.this, getResources().getString(R.string.no_more_data),
                  Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

}
