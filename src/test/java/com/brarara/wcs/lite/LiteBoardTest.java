package com.brarara.wcs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.brarara.common.JsonUtil;
import com.brarara.service.config.SysConfig;
import com.brarara.service.service.LiteService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.SearchResultActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.lite.LiteMainActivity;
import com.brarara.wcs.work.TaskWorkingTest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The lite board of lite01 (stubs/server/data.json "company"): to-do tab and its search bar, the passed tab, the map, its route and a marker's task. */
@RunWith(RobolectricTestRunner.class)
public class LiteBoardTest extends StubServerTest {

    private String edition;
    private String version;

    /**
     * The lite edition is the Chinese one (Baidu map, driving route): as the manifest can't be changed before the
     * Application starts, the parsed SysConfig is set the way VERSION=lite, EDITION=zh would fill it.
     */
    @Before
    public void liteEditionSignedOut() {
        SysConfig config = WcsNetworkService.getInstance().getSysConfig();
        edition = config.edition;
        version = config.version;
        config.edition = "zh";
        config.version = "lite";
        UserService.getInstance().removeUser();
        LiteService.getInstance().removeCompany();
    }

    @After
    public void standardEdition() {
        WcsNetworkService.getInstance().getSysConfig().edition = edition;
        WcsNetworkService.getInstance().getSysConfig().version = version;
    }

    private static String titles(LiteMainActivity board) {
        StringBuilder out = new StringBuilder();
        board.taskList.forEach(t -> out.append(JsonUtil.jsonElementToString(t.get("title"))).append(';'));
        return out.toString();
    }

    @Test
    public void assignedTasksOnTheBoardTheMapAndTheRoute() {
        LiteMainActivity board = LiteSignInTest.signIn();
        assertTrue(Wait.until(() -> board.taskList.size() == 2));
        assertEquals("家乐福古北店陈列检查;全家徐家汇店货架拍照;", titles(board));
        // the search bar above the list opens the task search
        Tap.on(board.layoutSearch);
        Intent search = shadowOf(board).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra("searchType", -1));

        Tap.on(board.btnTasksYitongguo);
        assertTrue(Wait.until(() -> titles(board).equals("物美朝阳店陈列检查;")));

        Tap.on(board.btnTasksAssign);
        // the AppCompat action bar's menu as the activity fills it
        RoboMenu menu = new RoboMenu(board);
        board.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.menu_item_map_lite)).click();
        // the to-do tasks' markers (near ones share one)
        assertTrue(Wait.until(() -> board.mBaiduMap.getOverlays().stream()
                .anyMatch(o -> o instanceof Marker && ((Marker) o).getPosition().latitude > 31)));
        Tap.on(board.imageViewMapRoute);
        assertTrue(Wait.until(() -> board.mBaiduMap.getOverlays().stream().anyMatch(o -> o instanceof Polyline)));
        // the route starts at the task of the lowest displayOrder (1002)
        assertEquals(31.1937, board.stNode.getLocation().latitude, 1e-6);
        assertEquals(31.1996, board.enNode.getLocation().latitude, 1e-6);

        // another tab in map mode shows its own task (1003) in place of the route
        Tap.on(board.btnTasksDoing);
        assertTrue(Wait.until(() -> board.mBaiduMap.getOverlays().stream()
                .anyMatch(o -> o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - 31.2231) < 1e-6)));
        assertTrue(board.mBaiduMap.getOverlays().stream().noneMatch(o -> o instanceof Polyline));

        // its marker's tap lists the task, whose row opens it
        board.mBaiduMap.getOverlays().stream().filter(o -> o instanceof Marker).forEach(o -> board.mBaiduMap.clickMarker((Marker) o));
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, popup.getAdapter().getCount());
        assertEquals("静安寺咖啡店神秘顾客", popup.getAdapter().getItem(0));
        popup.performItemClick(null, 0, 0);
        Intent opened = shadowOf(board).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1003, opened.getLongExtra("id", 0));
    }

    /** The search bar's screen lays every hot keyword out (three a row, as it sizes the grid) and each reads whole; a keyword's tap searches it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the keywords' text measured as drawn
    public void searchBarShowsEveryHotKeyword() {
        LiteMainActivity board = LiteSignInTest.signIn();
        Tap.on(board.layoutSearch);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        GridView hot = search.findViewById(R.id.grdv_keywords);
        assertTrue(Wait.until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 3));
        ShadowLooper.idleMainLooper();
        assertEquals(hot.getAdapter().getCount(), hot.getChildCount());
        for (int i = 0; i < hot.getChildCount(); i++) {
            TextView word = hot.getChildAt(i).findViewById(R.id.btn_cityname);
            assertEquals(word.getText() + " wraps", 1, word.getLineCount());
            assertTrue(word.getText() + " is cut off", word.getLayout().getHeight()
                    <= word.getHeight() - word.getTotalPaddingTop() - word.getTotalPaddingBottom());
        }
        Tap.on(hot.getChildAt(hot.getChildCount() - 1));
        assertEquals(SearchResultActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notSubmittedTabKeepsOfflineAnswersAndSubmitsThemAll() {
        LiteMainActivity board = LiteSignInTest.signIn();
        // the first tab's list, before another tab's is asked for (the last answer fills the list)
        assertTrue(Wait.until(() -> board.taskList.size() == 2));
        Tap.on(board.btnTasksDoing);
        assertTrue(Wait.until(() -> titles(board).equals("静安寺咖啡店神秘顾客;") && board.expandTab.getChildCount() > 2));
        // a distance picked here keeps this tab's tasks: 5 km from its shop lists it, not the to-do task 3 km off (1002)
        double latitude = SpUtils.decodeDouble(BaseLocationService.KEY_LATITUDE);
        double longitude = SpUtils.decodeDouble(BaseLocationService.KEY_LONGITUDE);
        SpUtils.encode(BaseLocationService.KEY_LATITUDE, 31.2231);
        SpUtils.encode(BaseLocationService.KEY_LONGITUDE, 121.4457);
        try {
            Tap.on(board.expandTab.getChildAt(2)); // place, distance, date (a divider between tabs)
            ListView distances = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvi_group);
            Tap.on(Rows.shown(distances, 2)); // any, 1km, 5km
            Wait.settle();
            assertEquals("静安寺咖啡店神秘顾客;", titles(board));
        } finally {
            SpUtils.encode(BaseLocationService.KEY_LATITUDE, latitude);
            SpUtils.encode(BaseLocationService.KEY_LONGITUDE, longitude);
        }
        // answered offline on this phone (as the task screen saves it)
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(JsonUtil.jsonElementToLong(board.taskList.get(0).get("assignmentId")));
        answer.setTaskName("静安寺咖啡店神秘顾客");
        answer.setImmediately(true);
        JsonObject data = new JsonObject();
        data.addProperty("1", "门店已开");
        answer.setData(data);
        assertTrue(AnswerService.getInstance().saveOfflineAnswer(answer));

        // the server lists 1003 and 1004 as not submitted; only the one answered here stays
        Tap.on(board.btnTasksNotSubmit);
        // the doing tab listed the same task: the bar shown tells that the not-submitted list has come
        assertTrue(Wait.until(() -> board.layoutSubmit.getVisibility() == View.VISIBLE));
        Rows.tap(board.lv, 0); // the only row: the tab works offline, so the tap reads its task and stays
        assertEquals("静安寺咖啡店神秘顾客;", titles(board));
        assertEquals(board.getString(R.string.all_submit), board.txtVSubmit.getText().toString());

        Tap.on(board.layoutSubmit);
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && board.getString(R.string.all_submit_msg).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // the click alone, before the queued upload reports back
        String cancel = board.getString(R.string.all_cancel);
        for (int i = 0; i < 20 && !cancel.equals(board.txtVSubmit.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(cancel, board.txtVSubmit.getText().toString());
        assertTrue(board.submitting);
        // the upload goes through: the row leaves the list, and the server holds the answer, submitted (5)
        assertTrue(Wait.until(() -> titles(board).isEmpty()));
        assertEquals(5, TaskWorkingTest.serverStatus(1003, answer.getAssignmentId()));
        assertEquals("{\"1\":\"门店已开\"}", TaskWorkingTest.data(TaskService.getInstance()
                .getAssignmentResponseV2(answer.getAssignmentId())).get("assignmentResponse").getAsString());
    }
}
