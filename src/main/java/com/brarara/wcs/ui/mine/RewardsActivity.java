/*
 * Shows the user's reward amounts and the available payment channels, with withdraw entry points
 * chosen by app edition. onCreateHandledException binds views, applies edition styling and builds
 * the channel adapter over channelList. It then starts two independent requests: getWageInfo fills
 * the amount labels and starts a DanceWageTimer on the withdrawable figure, and getPaymentChannels
 * refills channelList and resizes the grid to fit it. Pull-to-refresh and a result code of 1 from
 * a started screen both rerun only getWageInfo, which ends the pull state on both success and
 * error.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PayChannelViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.DanceWageTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class RewardsActivity extends BaseWebViewActivity implements View.OnClickListener
{

    @BindView(R.id.imgV_rank)
    public ImageView imgVRank;
    @BindView(R.id.txtV_help)
    public TextView txtVHelp;
    @BindView(R.id.wage_title)
    public TextView wageTitle;                     // 主标题
    // withdraw money text
    @BindView(R.id.txtV_wage_total_can_withdraw)
    public TextView txtVCanWithDraw;            // 能提现的现金  169.90
    @BindView(R.id.txtV_money_drawing)
    public TextView txtVWageDrawing;        // 提现中    169.90
    @BindView(R.id.txtV_money_not_activated)
    public TextView txtVWageNotActivated;  // 未激活   169.90
    @BindView(R.id.txtV_money_total)
    public TextView txtVWageTotal;       // 历史总收入   169.90
    @BindView(R.id.txtV_history_total)
    public TextView txtVHistoryTotal;
    @BindView(R.id.ic_reward_smartluy)
    public ImageView icRewardSmartluy;

    @BindView(R.id.layout_bank)
    public RelativeLayout layoutBank;
    @BindView(R.id.layout_wage)
    public RelativeLayout layoutWage;
    @BindView(R.id.layout_zhifubao)
    public RelativeLayout layoutZhiFuBao;
    @BindView(R.id.layout_smartluy)
    public RelativeLayout layoutSmartluy;
    @BindView(R.id.layout_wage_detail)
    public LinearLayout layoutStickyNav;
    @BindView(R.id.layout_not_activated)
    public RelativeLayout layoutNotActivated;

    // 可以提现的总的收入
    private float currentReward;

    @BindView(R.id.grdV_Channels)
    public GridView grdVChannels;

    @BindView(R.id.scrollview1)
    public PullToRefreshScrollView pullToRefreshScrollView;

    private ProgressDialog prgDlg;
    /**
     * Replaced by a new timer on every successful wage load.
     */
    private DanceWageTimer withDrawTimer;
    private ArrayList<JsonObject> channelList;

    private EasyAdapter<JsonObject> channelAdapter;

    /**
     * Sizes the grid to show every channel at full height: three square cells per row, each a
     * third of the screen width. Example: 7 channels on a 1080 px screen give 7 / 3 = 2 with
     * remainder 1, so 3 rows of 360 px and a height of 3 * 360 + 20 = 1100. With no channels the
     * height is just 20.
     */
    private void fillDataForGridView()
    {
        // Uses the width cached under screen_width and measures the screen only when that value is
        // 0 or absent.
        int screenWidth = SpUtils.decodeInt("screen_width", 0);
        if (0 == screenWidth)
        {
            screenWidth = DensityUtils.getScreenSize(this)[0];
        }
        int columnSpace = 0;
        int dataCount = channelList.size();
        // Despite the names, rowCount holds the size of a partial last row, and itemCount ends as
        // the number of rows.
        int rowCount = dataCount % 3;
        int itemCount = dataCount / 3;
        if (rowCount != 0) // 未填充满的行也要＋1
        {
            itemCount = itemCount + 1;
        }
        int itemWidth = screenWidth / 3;

        int itemHeight = itemWidth;

        int totalGridHeight = itemCount * itemHeight + (itemCount - 1) * columnSpace + 20;
        grdVChannels.setVerticalSpacing(0);
        // The margins are raw pixel values, and the params are LinearLayout ones, matching a
        // LinearLayout parent.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalGridHeight);
        linearParams.leftMargin = 8;
        linearParams.rightMargin = 8;
        grdVChannels.setLayoutParams(linearParams);
        // Called after resizing so the adapter redraws the refilled channelList.
        channelAdapter.notifyDataSetChanged();
    }

    private void getPaymentChannels()
    {
        AccountService.getInstance().getPaymentChannelsV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>()
                {
                    // Errors leave the grid as it was; nothing here clears, resizes or retries.
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                    }
                }).subscribe(new WcsSubscriber(RewardsActivity.this)
        {
            @Override
            public void success(JsonObject data)
            {
                Log.d("getPaymentChannelsV2", data.toString());
                // Cleared first so a repeat load replaces the channels instead of duplicating
                // them. A missing channels field leaves the grid empty and 20 px tall.
                channelList.clear();
                JsonArray jsonArray = data.getAsJsonArray("channels");
                if (jsonArray != null)
                {
                    int size = jsonArray.size();
                    for (int i = 0; i < size; i++)
                    {
                        channelList.add(jsonArray.get(i).getAsJsonObject());
                    }
                }

                fillDataForGridView();
            }
        });
    }

    private void getWageInfo()
    {
        AccountService.getInstance().getAccountRewardsV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }).subscribe(new WcsSubscriber(RewardsActivity.this)
        {
            @Override
            public void success(JsonObject data)
            {
                // Only currentReward is parsed as a number, because it drives the animation; the
                // other three amounts are shown as the strings received.
                currentReward = JsonUtil.jsonElementToFloat(data.get("currentReward"));
                String withdrawAmount = JsonUtil.jsonElementToString(data.get("withdrawAmount"));
                String deferredAmount = JsonUtil.jsonElementToString(data.get("deferredAmount"));
                String historyReward = JsonUtil.jsonElementToString(data.get("historyReward"));

                // fill data and start timer
                txtVWageDrawing.setText(withdrawAmount);
                txtVWageNotActivated.setText(deferredAmount);
                txtVWageTotal.setText(historyReward);

                // 动画完成时间
                int animationTime = (currentReward < 50) ? 40 : 20;
                // 动画总的执行次数
                int totalExecuteTime = DanceWageTimer.getTotalExecuteTime(currentReward, animationTime);
                // The timer writes its frames into txtVCanWithDraw, which nothing else here sets
                // directly.
                withDrawTimer = new DanceWageTimer(totalExecuteTime, animationTime, txtVCanWithDraw, currentReward);
                withDrawTimer.start();
                // This call and the error handler end the pull refresh, and the refresh reloads
                // amounts, not channels.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private void initActionbar()
    {
        // Only called for the Cambodia edition. The same parsed colour goes to the status bar
        // through StatusBarCompatUtils and to the action bar background.
        ActionBar actionBar = this.getSupportActionBar();
        int colorPrimaryDark = Color.parseColor("#017B1E");
        StatusBarCompatUtils.compat(this, colorPrimaryDark);
        actionBar.setBackgroundDrawable(new ColorDrawable(colorPrimaryDark));
    }


    private void initData()
    {
        getWageInfo();
        getPaymentChannels();
    }

    private boolean isWithDrawCanClick = true;

    /**
     * All three withdraw rows open the same WithDrawActivity with the argument 1 and ignore the
     * clicked view. onActivityResult reloads the amounts when a result code of 1 comes back.
     */
    private void openWithdrawFromZhiFuBao(View view)
    {
        ActivityUtility.switchTo(this, WithDrawActivity.class, 1);
    }

    private void openWithdrawFromBank(View view)
    {
        ActivityUtility.switchTo(this, WithDrawActivity.class, 1);
    }

    private void openWithdrawFromSmartluy(View view) {
        ActivityUtility.switchTo(this, WithDrawActivity.class, 1);
    }

    private void openBatchFreeze(View view)
    {
        ActivityUtility.switchTo(this, RewardBatchFreezeActivity.class);
    }


    private void setListener()
    {
        imgVRank.setOnClickListener(this);

        // Pull-down reloads only the amounts; the channel grid is loaded once, in initData.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                getWageInfo();
            }
        });
        layoutZhiFuBao.setOnClickListener((view) -> openWithdrawFromZhiFuBao(view));
        layoutBank.setOnClickListener((view) -> openWithdrawFromBank(view));
        layoutSmartluy.setOnClickListener((view) -> openWithdrawFromSmartluy(view));
        layoutNotActivated.setOnClickListener((view) -> openBatchFreeze(view));
    }

    private void setRankImagV()
    {
        // measure(0, 0) passes an unspecified spec, so the measured widths are the views' natural
        // content widths and are available before layout.
        txtVHelp.measure(0, 0);
        imgVRank.measure(0, 0);
        // 获得本view的宽度
        int width = txtVHelp.getMeasuredWidth();
        int screenWidth = SpUtils.decodeInt("screen_width", 0);
        if (0 == screenWidth)
        {
            screenWidth = DensityUtils.getScreenSize(this)[0];
        }
        // Example: a 1080 px screen, 15 dp at density 3 (45 px) and a help text 100 px wide give
        // 1080 - 45 - 50 = 985, the x the code treats as the help text's centre.
        int distance = screenWidth - DensityUtils.dipTopx(this, 15f)- width/2;  // 15dp+ width/2;
        int realWidth = imgVRank.getMeasuredWidth();
        RelativeLayout.LayoutParams rankImagV = (RelativeLayout.LayoutParams) imgVRank.getLayoutParams();
        // Subtracting half the image width centres imgVRank on that x; with a 60 px image the
        // margin is 955. The params object is changed in place, with no new setLayoutParams call.
        rankImagV.leftMargin = distance - realWidth / 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers a reload, and only of the amounts.
        if (resultCode == 1)
        {
            getWageInfo();
        }
    }

    @Override
    public void onClick(View view)
    {
        int vId = view.getId();
        switch (vId)
        {
            // Only the rank image is registered with this listener, and it is hidden in every
            // edition except China's.
            case R.id.imgV_rank:
                ActivityUtility.switchTo(RewardsActivity.this, RewardRankingActivity.class);
                break;
        }
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_wage);
        ButterKnife.bind(this);
        // Runs right after binding because the styling writes to bound views.
        if (SystemService.getInstance().isCambodiaEdition()) {
            initActionbar();
            icRewardSmartluy.setVisibility(View.VISIBLE);
            layoutWage.setBackgroundColor(getResources().getColor(R.color.cambodia_smartluy_color));
            wageTitle.setText(getResources().getText(R.string.wage_title_km));
            txtVHistoryTotal.setText(getResources().getText(R.string.wage_history_total_km));
        }
        prgDlg = new ProgressDialog(RewardsActivity.this);

        // channelList and its adapter are created before initData, since the channel callback
        // clears and refills this list.
        channelList = new ArrayList<JsonObject>();
        channelAdapter = new EasyAdapter<JsonObject>(this, PayChannelViewHolder.class, channelList);
        grdVChannels.setAdapter(channelAdapter);
        initData();
        setListener();
        setRankImagV();
        // isChinaEdition is checked first, so it wins if both edition checks are true. China hides
        // the bank and ZhiFuBao rows and keeps the rank image. Cambodia shows only the Smartluy
        // row, and other editions show only the bank row; both of those hide the rank image.
        if (SystemService.getInstance().isChinaEdition()) {
            layoutBank.setVisibility(View.GONE);
            layoutZhiFuBao.setVisibility(View.GONE);
        } else if (SystemService.getInstance().isCambodiaEdition()) {
            layoutZhiFuBao.setVisibility(View.GONE);
            layoutBank.setVisibility(View.GONE);
            layoutSmartluy.setVisibility(View.VISIBLE);
            imgVRank.setVisibility(View.GONE);
        } else {
            layoutZhiFuBao.setVisibility(View.GONE);
            layoutSmartluy.setVisibility(View.GONE);
            layoutBank.setVisibility(View.VISIBLE);
            imgVRank.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (SystemService.getInstance().isChinaEdition()) {
            // Only the China edition adds the history item.
            getMenuInflater().inflate(R.menu.menu_common, menu);
            MenuItem menuItem = menu.findItem(R.id.menuItem);
            menuItem.setTitle(ResourceReader.readString(this, R.string.wage_history_bill));
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    ActivityUtility.switchTo(RewardsActivity.this, RewardsHistoryActivity.class);
                    // Returning false leaves the click unconsumed, so the normal menu item
                    // handling still runs after the switch.
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismissed here so a dialog still showing does not outlive the activity's window.
        if (null != prgDlg && prgDlg.isShowing())
        {
            prgDlg.dismiss();
            prgDlg = null;
        }
    }
}
