package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.HerenearbyActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.MapPageActivity;
import com.brarara.wcs.ui.NearbyActivity;
import com.brarara.wcs.ui.NSplashActivity;
import com.brarara.wcs.ui.SearchLocationActivity;
import com.brarara.wcs.ui.SearchHereLocationActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tasks near me or around a chosen place (HERE map and list), and a task's place on a map. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends StubServerTest {

    /** A home block's wcs:// link opens the nearby screen; "search another address" moves the search to the picked place. */
    @Test
    public void nearbyTasksAroundAChosenPlace() {
        MainActivity main = TaskDetailTest.mainScreen();
        LocationService.getInstance().setSelectedCity(310100);
        ActivityUtility.switchTo(main, new Intent().setData(Uri.parse("wcs://herenearby")));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HerenearbyActivity.class.getName(), next.getComponent().getClassName());
        HerenearbyActivity nearby = withMenuFirst(Robolectric.buildActivity(HerenearbyActivity.class, next));
        // around Shanghai's centre: the tasks within the default 5 km
        assertTrue("no tasks near the city centre", Wait.until(() -> Rows.count(nearby.listView.getRefreshableView()) > 0));
        String list = titles(nearby.listView.getRefreshableView());
        assertTrue(list, list.contains("静安寺咖啡店神秘顾客") && !list.contains("家乐福古北店陈列检查"));

        Tap.on(nearby.textViewLoadMoreTask);
        Intent search = shadowOf(nearby).getNextStartedActivity();
        assertEquals(SearchHereLocationActivity.class.getName(), search.getComponent().getClassName());
        SearchHereLocationActivity picker = Robolectric.buildActivity(SearchHereLocationActivity.class, search).setup().get();
        assertEquals("Enter an address to search", String.valueOf(((EditText) picker.findViewById(R.id.editText_address)).getHint()));
        ((EditText) picker.findViewById(R.id.editText_address)).setText("正大广场");
        Tap.on(picker.imageSearch);
        ListView places = ((PullToRefreshListView) picker.findViewById(R.id.lsv_search_location)).getRefreshableView();
        assertTrue("no place suggested", Wait.until(() -> Rows.count(places) > 0));
        Rows.tap(places, 0);
        assertTrue(picker.isFinishing());
        shadowOf(nearby).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // around 正大广场 in Lujiazui: the Lujiazui shop's task, not the Jing'an one
        assertTrue("the list doesn't move", Wait.until(() -> titles(nearby.listView.getRefreshableView()).contains("罗森陆家嘴店货架拍照")));
        String moved = titles(nearby.listView.getRefreshableView());
        assertTrue(moved, !moved.contains("静安寺咖啡店神秘顾客"));
        assertEquals("正大广场", nearby.textViewLoadMoreTask.getText().toString());

        // the searched address is kept: the next search screen lists it, and its row's delete drops it
        Tap.on(nearby.textViewLoadMoreTask);
        SearchHereLocationActivity again = Robolectric.buildActivity(SearchHereLocationActivity.class, shadowOf(nearby).getNextStartedActivity()).setup().get();
        ListView history = again.findViewById(R.id.lsv_search_history);
        View row = Rows.shown(history, 0);
        assertEquals("正大广场", ((TextView) row.findViewById(R.id.textview_searchhistory_name)).getText().toString());
        Tap.on(row.findViewById(R.id.imageview_delete));
        assertEquals(0, Rows.count(history));
    }

    /** With no location fix the screen asks around 0,0: the answer comes with its filters, and the list button says nothing is near. */
    @Test
    public void nearbyWithNoLocationFixSaysNothingIsNear() {
        System.setProperty("stub.location.available", "false");
        try {
            // a phone that never had a fix (earlier tests keep theirs): no position, the default city
            for (String key : new String[]{BaseLocationService.KEY_LATITUDE, BaseLocationService.KEY_LONGITUDE,
                    BaseLocationService.KEY_GPS_CITY_ID, BaseLocationService.KEY_SELECT_CITY_ID}) {
                SpUtils.removeKey(key);
            }
            SpUtils.encode("isFirstIn", false);
            Activity splash = Robolectric.buildActivity(NSplashActivity.class).setup().get();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            ActivityUtility.switchTo(main, new Intent().setData(Uri.parse("wcs://herenearby")));
            HerenearbyActivity nearby = withMenuFirst(Robolectric.buildActivity(HerenearbyActivity.class, shadowOf(main).getNextStartedActivity()));
            assertTrue(Wait.until(() -> nearby.expandTabView.getChildCount() > 0)); // the answer's distances and projects
            Tap.on(nearby.findViewById(R.id.showlist_imagebutton_here));
            assertEquals("No tasks here yet", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("stub.location.available");
        }
    }

    /**
     * China edition: the nearby screen as the finished page's dialog opens it (Baidu map and list). "Search another
     * address", as soon as the list is in, searches around a picked place; tapping the centre label searches around the
     * map's centre with the filters reset.
     */
    @Test
    public void chinaEditionNearbyTasksAroundTheMapCentreAndAPickedPlace() {
        try (Edition edition = inEdition("zh")) {
            LocationService.getInstance().initCities();
            LocationService.getInstance().setSelectedCity(310100);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class).putExtra("pageType", 3);
            NearbyActivity nearby = withMenuFirst(Robolectric.buildActivity(NearbyActivity.class, intent));
            ListView list = nearby.listViewNearBy.getRefreshableView();
            // within the default 5 km of the city's centre
            assertTrue("no tasks near the city centre", Wait.until(() -> titles(list).contains("静安寺咖啡店神秘顾客")));
            assertTrue(titles(list), titles(list).contains("罗森陆家嘴店货架拍照") && !titles(list).contains("全家徐家汇店货架拍照"));

            // "search another address", tapped as soon as the list is in
            Tap.on(nearby.textViewLoadMoreTask);
            Intent search = shadowOf(nearby).getNextStartedActivity();
            assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());
            SearchLocationActivity picker = Robolectric.buildActivity(SearchLocationActivity.class, search).setup().get();
            ((EditText) picker.findViewById(R.id.editText_address)).setText("静安寺");
            Tap.on(picker.imageSearch);
            ListView places = ((PullToRefreshListView) picker.findViewById(R.id.lsv_search_location)).getRefreshableView();
            assertTrue("no place suggested", Wait.until(() -> Rows.count(places) > 0));
            Rows.tap(places, 0);
            shadowOf(nearby).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertTrue("the list doesn't move: " + titles(list), Wait.until(() -> titles(list).contains("全家徐家汇店货架拍照")));
            // the map moved there: its centre's address (reverse geocoded) under the label
            assertEquals("静安区南京西路1686号", nearby.textViewLoadMoreTask.getText().toString());

            // the map moved east to Lujiazui, then the centre label tapped
            nearby.mapView.getBaiduMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2424, 121.5003)));
            Tap.on(nearby.findViewById(R.id.center_marker_box));
            assertTrue("no tasks around the map centre: " + titles(list), Wait.until(() -> titles(list).contains("罗森陆家嘴店货架拍照")
                    && !titles(list).contains("静安寺咖啡店神秘顾客")));

            // a place's marker tapped lists its tasks at the bottom; a row opens the task
            nearby.mapView.getBaiduMap().clickMarker((Marker) nearby.mapView.getBaiduMap().getOverlays().stream()
                    .filter(o -> o instanceof Marker && ((Marker) o).getPosition().latitude == 31.2397).findFirst().get());
            ListView tasks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertTrue(tasks.isShown());
            assertEquals("罗森陆家嘴店货架拍照", Rows.item(tasks, 0));
            Rows.tap(tasks, 0);
            Intent opened = shadowOf(nearby).getNextStartedActivity();
            assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(1004, opened.getLongExtra("id", 0));

            // the picker's back leaves it without a choice
            Tap.on(nearby.textViewLoadMoreTask);
            SearchLocationActivity again = Robolectric.buildActivity(SearchLocationActivity.class, shadowOf(nearby).getNextStartedActivity()).setup().get();
            Tap.on(again.imageBack);
            assertTrue(again.isFinishing());
        }
    }

    /** China edition in list mode (the backend's mapFlag 0, stored once Home loads): the nearby screen, as the finished page's dialog opens it, lists the tasks as rows, and a row opens its task. */
    @Test
    public void chinaEditionListModeShowsTheNearbyTasksAsRows() {
        try (Edition edition = inEdition("zh")) {
            TaskDetailTest.mainScreen(310100);
            assertTrue(Wait.until(() -> SpUtils.decodeInt("baidu_map_flag", -1) == 0));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class).putExtra("pageType", 3);
            NearbyActivity nearby = withMenuFirst(Robolectric.buildActivity(NearbyActivity.class, intent));
            ListView list = nearby.listViewNearBy.getRefreshableView();
            assertTrue("no tasks near the city centre", Wait.until(() -> Rows.count(list) > 0));
            assertTrue("the list is not shown", list.isShown());
            Tap.on(Rows.shown(list, 0).findViewById(R.id.layout_content));
            Intent opened = shadowOf(nearby).getNextStartedActivity();
            assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(((JsonObject) Rows.item(list, 0)).get("id").getAsLong(), opened.getLongExtra("id", 0));
        } finally {
            SpUtils.removeKey("baidu_map_flag"); // the China map-mode test above expects none stored
        }
    }

    /**
     * Sets a nearby screen up with its options menu made before the first answer comes back, as on a phone, where the
     * first frame comes before the network's answer (here the in-process stand-in may answer first).
     */
    static <T extends Activity> T withMenuFirst(ActivityController<T> controller) {
        T activity = controller.create().get();
        activity.onCreateOptionsMenu(new MenuBuilder(activity));
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The titles of the tasks a list shows. */
    static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof JsonObject) {
                out.append(((JsonObject) row).get("title").getAsString()).append('\n');
            }
        }
        return out.toString();
    }

    /** The address row of a task's detail opens its place on the map the backend's setting chooses (a web map here); its marker opens the place's popup. */
    @Test
    public void taskAddressOpensItsPlaceOnAMap() throws Exception {
        TaskActivity task = TaskDetailTest.firstTaskOfTheTasksTab();
        assertTrue(Wait.until(() -> SpUtils.decodeInt("baidu_map_flag", -1) == 0));
        Tap.on(task.mLocation);
        Intent next = shadowOf(task).getNextStartedActivity();
        assertEquals(MapPageActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MapPageActivity> screen = Robolectric.buildActivity(MapPageActivity.class, next).create();
        MapPageActivity map = screen.get();
        String url = shadowOf(map.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("lnglat=" + map.longitude + "," + map.latitude) && map.latitude != 0);
        assertEquals(task.taskDistanceTextView.getText().toString(), map.address);
        // shown, the page posts its marker tap on the bridge's own thread, as a WebView does
        screen.start().resume().visible();
        MapPageActivity.JavaScriptInterface bridge = (MapPageActivity.JavaScriptInterface) shadowOf(map.webView).getJavascriptInterface("android");
        Thread page = new Thread(() -> bridge.postMessage("marker.detail"));
        page.start();
        page.join();
        assertTrue(Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().isShown()));
        // a tap on the map closes the popup shown
        page = new Thread(() -> bridge.postMessage("map.clicked"));
        page.start();
        page.join();
        assertTrue(Wait.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
    }
}
