package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.FinishedPageActivity;
import com.brarara.wcs.ui.NearbyActivity;
import com.brarara.wcs.ui.ad.NewsPortalActivity;
import com.brarara.wcs.ui.mine.AssignmentsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The page after submitting a task: related tasks, and the nearby tasks' dialog leading to the nearby screen. */
@RunWith(RobolectricTestRunner.class)
public class FinishedPageTest extends StubServerTest {

    @Test
    public void finishedPageOffersRelatedAndNearbyTasks() {
        TaskDetailTest.signIn();
        LocationService.getInstance().initCities();
        LocationService.getInstance().setSelectedCity(6004);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishedPageActivity.class).putExtra("taskId", 1007L);
        FinishedPageActivity page = Robolectric.buildActivity(FinishedPageActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null));
        // the related tags and tasks of the submitted task's project
        String screen = Screens.dump(page);
        assertTrue(screen, screen.contains("Price") && screen.contains("Price check at Lotus's Kepong"));
        // the nearby tasks' dialog leads to the nearby screen
        Dialog dialog = ShadowDialog.getLatestDialog();
        Tap.on(dialog.findViewById(R.id.positiveButton));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NearbyActivity.class.getName(), next.getComponent().getClassName());
        // outside the China edition the (Baidu) nearby screen asks the backend nothing (NearbyActivity.getTaskList; NearbyTest runs it in the China edition)
        Robolectric.buildActivity(NearbyActivity.class, next).setup();
        // the button under the hint opens my tasks not submitted yet
        Tap.on(page.buttonCheckState);
        assertEquals(AssignmentsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void manifestEdition() {
        WcsNetworkService.getInstance().getSysConfig().edition = "ms";
    }

    /** China edition: the place after a task shows an ad (no video), which is the news portal. */
    @Test
    public void chinaEditionShowsTheNewsPortalAfterATask() {
        WcsNetworkService.getInstance().getSysConfig().edition = "zh";
        TaskDetailTest.mainScreen(310100);
        assertTrue("no ad places", Wait.until(() -> SpUtils.decodeString(WcsConstants.AD_CONFIG_JSON_KEY, "").contains("adConfig")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishedPageActivity.class).putExtra("taskId", 1001L);
        FinishedPageActivity page = Robolectric.buildActivity(FinishedPageActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsPortalActivity.class.getName(), next.getComponent().getClassName());
        NewsPortalActivity portal = Robolectric.buildActivity(NewsPortalActivity.class, next).setup().get();
        assertTrue(Screens.dump(portal), Screens.dump(portal).contains("暂无资讯"));
    }
}
