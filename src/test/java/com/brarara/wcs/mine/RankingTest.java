/*
 * Robolectric test that signs a new customer up, opens the main screen on its task tab and follows
 * the reward menu item to the ranking screen. It checks where the started intent points, builds
 * that screen from the same intent, waits for its list to fill from the stub backend, then scans
 * the rows for the new customer's name.
 */
package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarara.service.entity.UserV2;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.mine.RewardRankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest extends StubServerTest {

    /** The home screen's ranking menu item opens the national reward ranking, which lists the customers. */
    @Test
    public void rankingMenuOpensTheNationalRanking() {
        // The user is kept because its generated name is what the ranking must list.
        UserV2 user = SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.task);
        shadowOf(main).clickMenuItem(R.id.action_reward);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardRankingActivity.class.getName(), next.getComponent().getClassName());

        RewardRankingActivity ranking = Robolectric.buildActivity(RewardRankingActivity.class, next).setup().get();
        // The list fills asynchronously, so without this wait the scan below could see an empty
        // adapter and fail.
        assertTrue(Wait.until(() -> Rows.count(ranking.lstVDetail.getRefreshableView()) > 0));
        android.widget.Adapter rows = ranking.lstVDetail.getRefreshableView().getAdapter();
        boolean listed = false;
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row item is compared by its string form, so any row whose text includes the
            // name counts, and the or-assignment keeps the flag true once a match is found.
            listed |= String.valueOf(rows.getItem(i)).contains(user.getUserName());
        }
        assertTrue(listed);
    }
}
