/*
 * Lists the user's coupons from UserService in pages of 8, in one of two modes set by the
 * searchType intent extra. Mode 1, the default, shows valid coupons with a button leading to
 * history; mode 2 shows history without that button. The first load, and every later reload from
 * the start, happens in onResume, which resets the page counter and fetches page 1. Pulling down
 * does the same, and pulling up fetches the next page while fewer than totalNum items have been
 * requested. curPage, totalNum and dataList are shared by the refresh listener, the request and
 * its callbacks.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.CouponsViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class CouponsActivity extends BaseWebViewActivity implements View.OnClickListener {

  /**
   * Read once from the intent in onCreateHandledException; it picks the title and the history
   * button's visibility, and it is sent with every request.
   */
  public int searchType = SEARCH_TYPE_VALID;
  public static final int SEARCH_TYPE_INVALID = 2;
  public static final int SEARCH_TYPE_VALID = 1;

  @BindView(R.id.lv_couPons)
  public PullToRefreshListView lv_couPons;

  @BindView(R.id.layout_data)
  public FrameLayout layout_data;

  @BindView(R.id.btn_historyCoupons)
  public Button btn_historyCoupons;

  @BindView(R.id.layout_btn)
  public LinearLayout layout_btn;


  private ArrayList<JsonObject> dataList;
  private EasyAdapter<JsonObject> dataAdapter;
  /**
   * Number of the last page requested. getDatas increments it before sending, so a value of 0
   * means the next request asks for page 1.
   */
  private int curPage = 0;
    private int totalNum = 0;

  @Override
  public void onCreateHandledException(Bundle savedInstanceState) {
    setContentView(R.layout.activity_juanbao);
    ButterKnife.bind(this);
    searchType = getIntegerExtra("searchType", SEARCH_TYPE_VALID);
    initAllDatas();
    setListener();
  }

  private void initAllDatas() {

    if(searchType == SEARCH_TYPE_VALID){
      setTitle(ResourceReader.readString(this, R.string.my_coupons));


        btn_historyCoupons.setVisibility(View.VISIBLE);
    }else{
      setTitle(ResourceReader.readString(this, R.string.my_coupons_history));

        btn_historyCoupons.setVisibility(View.GONE);
    }


    dataList = new ArrayList<>();
    dataAdapter = new EasyAdapter<JsonObject>(this, CouponsViewHolder.class, dataList);
    lv_couPons.setAdapter(dataAdapter);
  }


  private void setListener() {

    btn_historyCoupons.setOnClickListener(this);

    lv_couPons.setOnItemClickListener(null);

    lv_couPons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        curPage = 0;
        getDatas();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
            ResourceReader.readString(CouponsActivity.this, R.string.pull_to_refresh_pullup_label));

        // Compares the number of items requested so far with the server total. For example, with
        // totalNum 20: after page 2, 16 < 20, so page 3 loads; after page 3, 24 >= 20, so the
        // toast is shown.
        if (curPage * 8 < totalNum) {
          getDatas();
        } else {
          refreshView.onRefreshComplete();
          Toast.makeText(CouponsActivity.this, CouponsActivity.this.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
        }

      }
    });

  }


  private void getDatas() {

    Map<String, Object> params = new HashMap<>();
    // Pre-increment keeps the page number sent equal to curPage, which the success and error
    // callbacks both rely on.
    params.put("page", ++curPage);
    params.put("count", 8);
    params.put("searchType", searchType);

    UserService.getInstance().getCouponsV2(params)
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())
                       .doOnError(error -> {
                         // Steps curPage back so the failed page is requested again on the next
                         // pull-up.
                         revertPage(error);
                         lv_couPons.onRefreshComplete();
                       }).subscribe(new WcsSubscriber(this) {
      @Override
      public void success(JsonObject response) {
          totalNum = JsonUtil.jsonElementToInteger(response.get("totalNum"));
          Log.i("ConponsActivity",totalNum+"");
          Log.i("ConponsActivity","here is  the totalNum is here "+totalNum);

        JsonArray coupons = response.getAsJsonArray("coupons");

        // Page 1 replaces the list, so a pull-down or resume reload drops old items; later pages
        // append to it.
        if (curPage == 1){
          dataList.clear();
        }

        if (coupons != null) {
          int count = coupons.size();
          for (int i =0 ; i < count; i++) {
            dataList.add(coupons.get(i).getAsJsonObject());

          }
        }

        setEmptyViewVisible(layout_data, dataList, 5);
        dataAdapter.notifyDataSetChanged();
        lv_couPons.onRefreshComplete();
        lv_couPons.setVisibility(View.VISIBLE);
        hideProgressView();
      }
    });

  }

  private void revertPage(Throwable throwable) throws Exception {

    curPage--;
  }

  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.btn_historyCoupons){
      Params params = new Params();
      params.put("searchType", SEARCH_TYPE_INVALID);
      // Opens a new instance of this activity in history mode, where the button is hidden, so
      // history cannot open itself again.
      ActivityUtility.switchTo(this, CouponsActivity.class, params);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // onCreate does not fetch, so this call loads the first page, and every return to the screen
    // reloads from page 1.
    curPage = 0;
    getDatas();
  }
}
