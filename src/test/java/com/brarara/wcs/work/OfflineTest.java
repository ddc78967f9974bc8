/*
 * Exercises offline work under Robolectric against the stub server. row signs in, applies and
 * builds the task-list row JSON that the app's helpers take; downloadAndList passes that row to
 * UpdateOfflineData and opens LocalWorkingActivity once the data file is on disk. The tests then
 * tap the listed row to change the store or to answer through the page's JS bridge with the
 * network off, and read the saved offline list back through UpdateOfflineData.readJsonList. The
 * last test takes the online "continue" action with offlineFlag 3 and checks on the server that
 * the assignment moved to another store.
 */
package com.brarara.wcs.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.controller.ApplyTaskControl;
import com.brarara.wcs.ui.LocalChangeStoreActivity;
import com.brarara.wcs.ui.LocalWorkingActivity;
import com.brarara.wcs.ui.LocalWorkingSearchActivity;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.ActivityUtility;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Offline work: a held assignment downloaded from its row, listed, answered and searched offline, its store changed. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends StubServerTest {

    /** Signs in, applies for the task and gives the row of the caller's task list (project 11, Beijing) with its offline flag. */
    static JsonObject row(String cellphone, int offlineFlag) {
        // Set before any FileService folder lookup, so those lookups see mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, where the offline folders have their subfolders
        SystemService.getInstance().initCities().blockingFirst(); // the city picker: Beijing, the task's city
        // The selected city's id also names the stores file that the first test waits for.
        LocationService.getInstance().setSelectedCity(110100);
        long assignmentId = TaskWorkingTest.signInAndApply(cellphone, 1005).get("assignmentId").getAsLong();
        JsonObject row = new JsonObject();
        row.addProperty("id", 1005);
        row.addProperty("assignmentId", assignmentId);
        row.addProperty("projectId", 11);
        row.addProperty("offlineFlag", offlineFlag);
        // dataSource names the offline data folder and the file that downloadAndList waits on.
        row.addProperty("dataSource", "task-1005");
        row.addProperty("title", "shelf photos offline");
        row.addProperty("subject", "检查货架陈列与促销物料");
        return row;
    }

    /** Downloads the row as its "download offline data" button does, and opens the offline list as the main screen's offline prompt does. */
    static LocalWorkingActivity downloadAndList(JsonObject row) {
        // A bare Activity hosts the download dialogs and the switch to the list, so its shadow
        // records the started intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateOfflineData.downloadOfflineData(host, row);
        // Download always shows a dialog first: a progress dialog, or a prompt to fetch the task
        // engine.
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        if (!(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)) {
            // the offline task engine isn't installed yet (an earlier test of the run may have installed it): the app asks to fetch it first
            TaskWorkingTest.click(AlertDialog.BUTTON_POSITIVE);
        }
        // the task's data file, which the offline page reads in place of .../data/task-1005.json
        String data = new File(FileService.getInstance().getOfflineFilesFinalDataSourceDir("task-1005"), "task-1005.json").getPath();
        // Polling the saved file's content proves the download finished, not just that it started.
        assertTrue("the data file is never saved", Wait.until(() -> OfflineUrl.readJson(data).contains("物美朝阳店陈列检查")));
        ActivityUtility.switchTo(host, LocalWorkingActivity.class);
        // The list is built from the intent switchTo started, so it gets the same extras the app
        // would give it.
        return Robolectric.buildActivity(LocalWorkingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void downloadedAssignmentIsListedAndItsStoreChangedOffline() throws Exception {
        JsonObject row = row("13800000031", 2); // offline with stores
        LocalWorkingActivity list = downloadAndList(row);
        // Named projectId_cityId.json, for example 11_110100.json for this row in Beijing.
        File stores = new File(FileService.getInstance().getOfflineStoreSourceDir(),
                "11_" + LocationService.getInstance().getSelectedCity().getCityId() + ".json");
        assertTrue("the stores are never saved", Wait.until(stores::exists));
        assertTrue(Screens.dump(list), Screens.dump(list).contains("shelf photos offline"));
        ListView rows = list.pullToRefreshlsV.getRefreshableView();
        Tap.on(Rows.shown(rows, 0).findViewById(R.id.btn_apply));
        // Item 1 of the row's action dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // change the store
        // The click posts its work, so the looper must run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent change = shadowOf(list).getNextStartedActivity();
        LocalChangeStoreActivity storesScreen = Robolectric.buildActivity(LocalChangeStoreActivity.class, change).setup().get();
        ListView storeRows = storesScreen.pullToRefreshlsV;
        assertTrue(Screens.dump(storesScreen), storeRows.getAdapter().getCount() > 0);
        // The first store's id is kept so it can be compared with the value saved after the pick.
        long picked = ((JsonObject) storeRows.getAdapter().getItem(0)).get("storeId").getAsLong();
        storeRows.performItemClick(null, 0, 0);
        assertEquals(LocalTaskWorkingActivity.class.getName(), shadowOf(storesScreen).getNextStartedActivity().getComponent().getClassName());
        // The first saved entry is expected to be this assignment, now carrying the picked store.
        JsonObject saved = UpdateOfflineData.readJsonList().get(0).getAsJsonObject();
        assertEquals(picked, saved.get("offlineStoreChange").getAsLong());
    }

    @Test
    public void answerSubmittedOfflineIsListedAsSubmittedAndFoundBySearch() throws Exception {
        LocalWorkingActivity list = downloadAndList(row("13800000032", 1)); // offline, no stores: the row opens the page
        ListView rows = list.pullToRefreshlsV.getRefreshableView();
        Tap.on(Rows.shown(rows, 0).findViewById(R.id.btn_apply));
        LocalTaskWorkingActivity page = Robolectric.buildActivity(LocalTaskWorkingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // A loaded URL means the page exists, so bridge calls through exec can reach it.
        assertTrue(Wait.until(() -> shadowOf(page.webView).getLastLoadedUrl() != null));

        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the phone as offline when submitting.
        shadowOf(cm).setActiveNetworkInfo(null); // no network
        JsonObject saved = TaskWorkingTest.exec(page, "context", "save", "[{\"1\":[{\"text\":\"shelf full\"}],\"kayleType\":1}]");
        assertTrue(saved.toString(), saved.get("success").getAsBoolean());
        TaskWorkingTest.exec(page, "context", "submit", "[{\"answer\":{\"1\":[{\"text\":\"shelf full\"}]}}]");
        // The negative button keeps the answer locally; the page then finishes and shows the
        // offline toast.
        TaskWorkingTest.click(AlertDialog.BUTTON_NEGATIVE); // "no network, submit later"
        assertTrue(page.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_offline_submit), ShadowToast.getTextOfLatestToast());
        // Rows.view re-reads the row after the page closed: the button now shows the submitted
        // text and is disabled.
        Button listed = Rows.view(rows, 0).findViewById(R.id.btn_apply);
        assertEquals(list.getString(R.string.have_submit), listed.getText().toString());
        assertFalse(listed.isEnabled());
        assertEquals(1, UpdateOfflineData.readJsonList().get(0).getAsJsonObject().get("offlineSubmitStatus").getAsInt());

        // the list's search (menu): offline assignments by subject
        RoboMenu menu = new RoboMenu(list);
        // Filling a RoboMenu through onCreateOptionsMenu lets the test click the search item
        // without a real action bar.
        list.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.menu_item_search)).click();
        LocalWorkingSearchActivity search = Robolectric.buildActivity(LocalWorkingSearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText input = search.getSupportActionBar().getCustomView().findViewById(R.id.edtTxt_search);
        assertEquals(search.getString(R.string.search_hint), String.valueOf(input.getHint()));
        input.setText("陈列");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would; the first term
        // matches the task's subject and the second matches nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, search.lsvTasks.getAdapter().getCount());
        input.setText("咖啡");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, search.lsvTasks.getAdapter().getCount());
    }

    @Test
    public void storeChangedOnlineMovesTheAssignment() throws Exception {
        SystemService.getInstance().initCities().blockingFirst();
        LocationService.getInstance().setSelectedCity(310100); // Shanghai: project 12's stores 1002 and 1004
        long assignmentId = TaskWorkingTest.signInAndApply("13800000033", 1002).get("assignmentId").getAsLong();
        JsonObject row = new JsonObject(); // a row of the caller's task list whose project lets the store change (offlineFlag 3)
        row.addProperty("id", 1002);
        row.addProperty("assignmentId", assignmentId);
        row.addProperty("projectId", 12);
        row.addProperty("offlineFlag", 3);
        row.addProperty("title", "shelf photos");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new Button takes the place of the row's own button, which the action may update.
        ApplyTaskControl.executeContinueWorkingAction(host, new Button(host), row); // the row's "continue" button
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // change the store
        ShadowLooper.idleMainLooper();
        LocalChangeStoreActivity stores = Robolectric.buildActivity(LocalChangeStoreActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView storeRows = stores.pullToRefreshlsV;
        // The server's two stores for project 12 must both arrive before an index can be picked.
        assertTrue(Screens.dump(stores), Wait.until(() -> storeRows.getAdapter().getCount() == 2));
        // The row order is not fixed: own is 0 if row 0 is store 1002, otherwise 1, and 1 - own is
        // then the other store.
        int own = ((JsonObject) storeRows.getAdapter().getItem(0)).get("storeId").getAsLong() == 1002 ? 0 : 1;

        storeRows.performItemClick(null, own, 0); // the store it is at already
        // Picking the current store only shows a toast, and the screen stays open.
        assertTrue(Wait.until(() -> stores.getString(R.string.update_storeid).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(stores.isFinishing());

        storeRows.performItemClick(null, 1 - own, 0);
        assertTrue(Wait.until(stores::isFinishing));
        assertEquals(TaskWorkingActivity.class.getName(), shadowOf(stores).getNextStartedActivity().getComponent().getClassName());
        // The status is read under task 1004, the other store's task, so finding the assignment
        // there shows that it moved.
        assertEquals(4, TaskWorkingTest.serverStatus(1004, assignmentId)); // the assignment is now on the other store
    }
}
