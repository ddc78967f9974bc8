package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.mine.PointsActivity;
import com.brarara.wcs.ui.mine.RecommendedActivity;
import com.brarara.wcs.ui.mine.RewardBatchFreezeActivity;
import com.brarara.wcs.ui.mine.RewardsActivity;
import com.brarara.wcs.ui.mine.WithDrawActivity;
import com.brarara.wcs.ui.mine.RewardsFreezeActivity;
import com.brarara.wcs.ui.mine.RewardsHistoryActivity;
import com.brarara.service.service.WcsNetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends StubServerTest {

    /** The Mine tab's money row opens the wallet: the amounts and the payout channels, whose tiles open the withdrawal. */
    @Test
    public void moneyRowOpensTheWallet() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Wait.until(() -> Screens.dump(main).contains("LV1"));
        Tap.on(main.findViewById(R.id.layout_mymoney));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardsActivity.class.getName(), next.getComponent().getClassName());

        RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(wallet).contains("E-wallet") && Screens.dump(wallet).contains("0.00")));
        // this edition pays out to a bank account only
        assertEquals(android.view.View.VISIBLE, wallet.findViewById(R.id.layout_bank).getVisibility());
        assertEquals(android.view.View.GONE, wallet.findViewById(R.id.layout_zhifubao).getVisibility());
        // the payout channels' tiles: the bank account's opens the withdrawal to a bank account
        Tap.on(wallet.grdVChannels.getChildAt(0).findViewById(R.id.layout_channel));
        Intent withdraw = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WithDrawActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("1", String.valueOf(withdraw.getExtras().get("withdrawType")));
    }

    /**
     * A member whose assigned task passed (stubs/server/data.json, company): the Mine tab's points row shows the
     * task's points; the wallet's "not activated" row lists its project's reward batch, which opens on the freezing
     * tab (empty) and lists the task on the thawed tab.
     */
    @Test
    public void pointsAndFrozenBatchesOfAPassedTask() {
        SignedIn.existing("13900000001");
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Wait.until(() -> Screens.dump(main).contains("LV1"));
        Tap.on(main.findViewById(R.id.layout_myscore));
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> "10".equals(points.txtVTotal.getText().toString())
                && Screens.dump(points).contains("物美朝阳店陈列检查")));
        assertTrue(Screens.dump(points), Screens.dump(points).contains("\n  +10" + points.getString(R.string.userinfo_point) + "\n"));

        Tap.on(main.findViewById(R.id.layout_mymoney));
        RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Tap.on(wallet.layoutNotActivated);
        RewardBatchFreezeActivity batches = Robolectric.buildActivity(RewardBatchFreezeActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) batches.findViewById(R.id.lstV_batch)).getRefreshableView();
        assertTrue(Wait.until(() -> Screens.dump(batches).contains("门店陈列检查")));
        Rows.tap(list, 0);
        Intent next = shadowOf(batches).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("unfreezeNum", -1));

        RewardsFreezeActivity batch = Robolectric.buildActivity(RewardsFreezeActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(batch).contains("Nothing here yet")));
        Tap.on(batch.findViewById(R.id.layout_nav_thawed));
        assertTrue(Wait.until(() -> Screens.dump(batch).contains("物美朝阳店陈列检查") && Screens.dump(batch).contains("25.00")));
    }

    /** The Mine tab's "my recommend" row opens the referral rewards: a customer nobody signed up through has 0.00. */
    @Test
    public void recommendRowOpensTheReferralRewards() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_MyRecommend));
        RecommendedActivity referrals = Robolectric.buildActivity(RecommendedActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> referrals.findViewById(R.id.lvMyRecommond).isShown()));
        assertTrue(Wait.until(() -> "0.00".equals(((TextView) referrals.findViewById(R.id.tv_recommend_reward_money)).getText().toString())));
    }

    /**
     * The China edition's wallet menu opens the reward bill: the passed task's reward as income, whose row opens the task,
     * and no withdrawals as expense.
     */
    @Test
    public void rewardBillInChina() {
        SignedIn.existing("13900000001");
        try (Edition edition = inEdition("zh")) {
            MainActivity main = SignedIn.mainOnTab(R.id.mine);
            Tap.on(main.findViewById(R.id.layout_mymoney));
            RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            RoboMenu menu = new RoboMenu(wallet); // the action bar's menu as the screen fills it
            wallet.onCreateOptionsMenu(menu);
            ((RoboMenuItem) menu.findItem(R.id.menuItem)).click();
            RewardsHistoryActivity bill = Robolectric.buildActivity(RewardsHistoryActivity.class,
                    shadowOf(wallet).getNextStartedActivity()).setup().get();
            assertTrue(Wait.until(() -> Screens.dump(bill).contains("物美朝阳店陈列检查") && Screens.dump(bill).contains("+25.00")));
            Rows.tap(bill.lstVDetail.getRefreshableView(), 0);
            Intent task = shadowOf(bill).getNextStartedActivity();
            assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
            assertEquals(1005, task.getIntExtra("id", 0));
            assertEquals(bill.getString(R.string.wage_expense), bill.btnExpense.getText().toString());
            Tap.on(bill.btnExpense);
            assertTrue(Wait.until(() -> Screens.dump(bill).contains("Nothing here yet")));
            // the tab strip holds both tabs: only the chosen one keeps its underline
            assertNull(bill.btnIncome.getCompoundDrawables()[3]);
        }
    }
}
