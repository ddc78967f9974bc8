package com.brarara.wcs.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.LocalChangeStoreActivity;
import com.brarara.wcs.ui.LocalWorkingActivity;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.ActivityUtility;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Offline work: a held assignment downloaded from its row, listed offline, its store changed offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends StubServerTest {

    @Test
    public void downloadedAssignmentIsListedAndItsStoreChangedOffline() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, where the offline folders have their subfolders
        SystemService.getInstance().initCities().blockingFirst(); // the city picker: Beijing, the task's city
        LocationService.getInstance().setSelectedCity(110100);
        long assignmentId = TaskWorkingTest.signInAndApply("13800000031", 1005).get("assignmentId").getAsLong();
        // the row of the caller's task list (project 11, offline with stores), as its "download offline data" button sends it
        JsonObject row = new JsonObject();
        row.addProperty("id", 1005);
        row.addProperty("assignmentId", assignmentId);
        row.addProperty("projectId", 11);
        row.addProperty("offlineFlag", 2);
        row.addProperty("dataSource", "task-1005");
        row.addProperty("title", "shelf photos offline");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateOfflineData.downloadOfflineData(host, row);
        // the offline task engine isn't installed yet: the app asks to fetch it first
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        TaskWorkingTest.click(AlertDialog.BUTTON_POSITIVE);
        File stores = new File(FileService.getInstance().getOfflineStoreSourceDir(),
                "11_" + LocationService.getInstance().getSelectedCity().getCityId() + ".json");
        assertTrue("the stores are never saved", Wait.until(stores::exists));

        ActivityUtility.switchTo(host, LocalWorkingActivity.class); // as the main screen's offline prompt does
        LocalWorkingActivity list = Robolectric.buildActivity(LocalWorkingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Screens.dump(list), Screens.dump(list).contains("shelf photos offline"));
        ListView rows = list.pullToRefreshlsV.getRefreshableView();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_apply).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // change the store
        ShadowLooper.idleMainLooper();
        Intent change = shadowOf(list).getNextStartedActivity();
        LocalChangeStoreActivity storesScreen = Robolectric.buildActivity(LocalChangeStoreActivity.class, change).setup().get();
        ListView storeRows = storesScreen.pullToRefreshlsV;
        assertTrue(Screens.dump(storesScreen), storeRows.getAdapter().getCount() > 0);
        long picked = ((JsonObject) storeRows.getAdapter().getItem(0)).get("storeId").getAsLong();
        storeRows.performItemClick(null, 0, 0);
        assertEquals(LocalTaskWorkingActivity.class.getName(), shadowOf(storesScreen).getNextStartedActivity().getComponent().getClassName());
        JsonObject saved = UpdateOfflineData.readJsonList().get(0).getAsJsonObject();
        assertEquals(picked, saved.get("offlineStoreChange").getAsLong());
    }
}
