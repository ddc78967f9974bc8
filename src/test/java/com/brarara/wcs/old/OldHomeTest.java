/*
 * Drives the old home screens against the stub server under Robolectric, which starts no activity
 * by itself. Each test seeds preferences, builds the splash, takes the intent it started and
 * builds the next screen from that intent, then waits on a text dump of the screen before tapping
 * on. openHome stores its controller in the shared field so a later step can replay lifecycle
 * calls on the same home. The helpers at the end walk view trees, tap a view by its text and call
 * the page's JavaScript bridge by reflection.
 */
package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ListView;

import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.GroupTasksActivity;
import com.brarara.wcs.ProjectGroupActivity;
import com.brarara.wcs.ShareActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.MapPatternActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.SplashActivity;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.TaskForProjectActivity;
import com.brarara.wcs.Wait;
import com.brarara.wcs.SearchTaskActivity;
import com.brarara.wcs.SearchTaskResultActivity;
import com.brarara.wcs.account.LoginActivity;
import com.brarara.wcs.account.SelectCityActivity;
import com.brarara.wcs.work.TaskWorkingTest;
import com.brarara.wcs.ad.AdProjectActivity;
import com.brarara.wcs.entity.City;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.markupartist.android.widget.ActionBar;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The old home shell, reached from the old splash (started as the launcher would: nothing in the running app starts
 * it): the project list of the selected city from 1/projects/searchProjects; its rows open the task detail (a project
 * with one task), the project's task list, and the offer-wall hub; choosing another city reloads them; the search box finds tasks by keyword; the nearby tasks show on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest extends StubServerTest {

    /**
     * Set by each openHome call and null until then; choosingACityReloadsTheProjects pauses and
     * resumes the home through it.
     */
    private ActivityController<HomeActivity> home;

    /**
     * Shanghai defaults: city id 310100, its last known location and a project title that proves
     * the list has loaded.
     */
    private HomeActivity openHome() {
        return openHome(310100L, "31.2304", "121.4737", "门店陈列检查");
    }

    /**
     * Opens the home as the splash would for the given city and location, then waits until the
     * text in shown appears on it.
     */
    private HomeActivity openHome(long cityId, String lat, String lng, String shown) {
        // Clearing isShowGuidePage keeps the splash from showing its guide pages. commit() writes
        // synchronously, so the values are stored before the splash reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isShowGuidePage", false).putLong("selectCityId", cityId)
                .putString("lastLocationLan", lat).putString("lastLocationLong", lng).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the home only after a delay, so the test polls until it has started
        // something.
        assertTrue(Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent it returns, so it can be read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Building the home from the splash's own intent keeps whatever extras the splash put on
        // it.
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        assertTrue(Wait.until(() -> Screens.dump(home.get()).contains(shown)));
        return home.get();
    }

    @Test
    public void homeListsTheCityProjectsAndOpensThem() {
        HomeActivity home = openHome();
        String screen = Screens.dump(home);
        // Prints the screen dump so a failing run shows what was on the home.
        System.out.println(screen);
        assertTrue(screen.contains("便利店货架拍照"));
        // The stub also serves projects of other cities, so this checks that the list is filtered
        // to the selected one.
        assertTrue(!screen.contains("Price survey")); // a Kuala Lumpur project

        // The pull-to-refresh widget wraps the real ListView that holds the rows.
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.homeRefreshableView)).getRefreshableView();
        Intent projectTasks = null;
        int rows = Rows.count(list);
        // Expected screen for each row in list order. The row count must match, so one extra or
        // one missing project fails the test.
        String[] opens = {DetailActivity.class.getName(), TaskForProjectActivity.class.getName(),
                DetailActivity.class.getName(), AdProjectActivity.class.getName()};
        assertEquals(opens.length, rows);
        for (int i = 0; i < rows; i++) {
            Rows.tap(list, i);
            // Taking the intent after each tap keeps each row's check apart from the next tap.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(opens[i], opened.getComponent().getClassName());
            if (i == 0) {
                assertEquals("1001", opened.getStringExtra("taskId"));
            } else if (i == 1) {
                // Kept so the project's task list can be built from the exact intent its row
                // started.
                projectTasks = opened;
            }
        }

        // the project's task list (project 12: two tasks in Shanghai), whose rows open the detail
        TaskForProjectActivity tasks = Robolectric.buildActivity(TaskForProjectActivity.class, projectTasks).setup().get();
        // This screen's pull-to-refresh widget has its own id, unlike the home's.
        ListView taskList = ((PullToRefreshListView) tasks.findViewById(R.id.taskRefreshableView)).getRefreshableView();
        assertTrue(Wait.until(() -> Screens.dump(tasks).contains("罗森陆家嘴店货架拍照")));
        System.out.println(Screens.dump(tasks));
        assertEquals(tasks.getString(R.string.search_hint), String.valueOf(((EditText) tasks.findViewById(R.id.searchBox)).getHint()));
        assertTrue(Screens.dump(tasks).contains("全家徐家汇店货架拍照"));
        java.util.Set<String> distances = new java.util.HashSet<>();
        // Each match is a distance text such as "1.2km". The set drops repeats, so the count below
        // is the number of different distances shown.
        java.util.regex.Matcher km = java.util.regex.Pattern.compile("[0-9.]+km").matcher(Screens.dump(tasks));
        while (km.find()) {
            distances.add(km.group());
        }
        assertEquals(2, distances.size()); // the two stores lie at different distances
        firstRowsOpenTheirTasks(tasks, taskList);

        // the search icon under the list opens the search box, which finds the project's tasks by keyword
        EditText box = tasks.findViewById(R.id.searchBox);
        // The box stays hidden until the search icon is tapped once. A second tap, made with text
        // in the box, starts the search.
        assertTrue(!box.isShown());
        Tap.on(tasks.findViewById(R.id.searchImageView));
        assertTrue(box.isShown());
        box.setText("罗森");
        Tap.on(tasks.findViewById(R.id.searchImageView));
        // The results screen is built from the intent the second tap started.
        SearchTaskResultActivity found = Robolectric.buildActivity(SearchTaskResultActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(found).contains("罗森陆家嘴店货架拍照")));
        // Only tasks whose titles contain the keyword are listed.
        assertTrue(!Screens.dump(found).contains("全家徐家汇店货架拍照"));
    }

    /** Taps the first two rows of a list of tasks: each opens the detail of the task it stands for. */
    private static void firstRowsOpenTheirTasks(Activity screen, ListView list) {
        // Checks only the first two rows. Each list passed in must have at least two.
        for (int i = 0; i < 2; i++) {
            // The expected id comes from the data behind the row, so the check does not depend on
            // how rows are ordered.
            String taskId = ((JsonObject) Rows.item(list, i)).get("taskId").getAsString();
            Rows.tap(list, i);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(taskId, next.getStringExtra("taskId"));
        }
    }

    @Test
    public void choosingACityReloadsTheProjects() {
        HomeActivity activity = openHome();
        // as the left menu's city row does
        activity.startActivityForResult(new Intent(activity, SelectCityActivity.class).putExtra("is_from_home_page", true), 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ListView list = cities.findViewById(R.id.country_lvcountry);
        int beijing = -1;
        // Scans every entry and keeps the index of the last one named 北京.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("北京".equals(((City) list.getAdapter().getItem(i)).getName())) {
                beijing = i;
            }
        }
        Tap.on(Rows.shown(list, beijing));
        // Tapping a city ends the picker and sets its result.
        assertTrue(cities.isFinishing());
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("北京", result.getStringExtra("cityName"));

        // Passes the picker's result back to the home under the request that started it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        // Pauses and resumes the home, as happens when the picker closes and the home is shown
        // again.
        home.pause().resume();
        // Waits both for a Beijing project and for a Shanghai project to be gone, which shows the
        // old list was replaced, not added to.
        assertTrue(Wait.until(() -> Screens.dump(activity).contains("神秘顾客") && !Screens.dump(activity).contains("便利店货架拍照")));
    }

    @Test
    public void searchFromHomeFindsTasksByKeyword() {
        HomeActivity activity = openHome();
        Tap.on(activity.findViewById(R.id.searchView));
        SearchTaskActivity search = Robolectric.buildActivity(SearchTaskActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With the box empty, the tap starts nothing, so the shadow has no intent to return.
        Tap.on(search.findViewById(R.id.searchImageView)); // an empty box is not searched
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.searchBox)).setText("货架");
        Tap.on(search.findViewById(R.id.searchImageView));
        SearchTaskResultActivity result = Robolectric.buildActivity(SearchTaskResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(result).contains("罗森陆家嘴店货架拍照")));
        String screen = Screens.dump(result);
        System.out.println(screen);
        assertTrue(screen.contains("全家徐家汇店货架拍照"));
        // This task's title lacks the keyword, so it must not be in the results.
        assertTrue(!screen.contains("家乐福古北店陈列检查"));
        firstRowsOpenTheirTasks(result, ((PullToRefreshListView) result.findViewById(R.id.taskRefreshableView)).getRefreshableView());
    }

    /** A signed-in user's keyword is kept: typing in the search box again lists it in the history. */
    @Test
    public void aSearchedKeywordShowsInTheSearchHistory() {
        HomeActivity activity = openHome();
        // A stored customerId makes the user count as signed in for the search. It is set after
        // the home has opened.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("customerId", 7L).commit();
        Tap.on(activity.findViewById(R.id.searchView));
        SearchTaskActivity search = Robolectric.buildActivity(SearchTaskActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.searchBox);
        box.setText("货架");
        Tap.on(search.findViewById(R.id.searchImageView));
        // The results screen is built so the search finishes and the keyword is stored.
        Robolectric.buildActivity(SearchTaskResultActivity.class, shadowOf(search).getNextStartedActivity()).setup();
        // Typing a prefix of the stored keyword makes the history list show it.
        box.setText("货");
        ListView history = search.findViewById(R.id.searchHistoryListView);
        assertEquals("货架", ((JsonObject) history.getAdapter().getItem(0)).get("keyword").getAsString());
    }

    @Test
    public void nearbyTasksShowOnTheMap() {
        HomeActivity activity = openHome();
        // The decor view can hold more than one titleWrapperView, so only the ones on screen are
        // tapped.
        for (View title : views(activity.getWindow().getDecorView(), View.class)) {
            if (title.getId() == R.id.titleWrapperView && title.isShown()) {
                Tap.on(title); // the home list's title opens its menu
            }
        }
        // The menu shows as a popup, so its entry is found by text inside the popup's content.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "附近的差事");
        assertTrue(Wait.until(() -> Screens.dump(activity).contains("全家徐家汇店货架拍照")));
        ListView nearby = ((PullToRefreshListView) activity.findViewById(R.id.tasksRefreshableView)).getRefreshableView();
        firstRowsOpenTheirTasks(activity, nearby);
        // the filter bar above the list opens its choices; a row's star, signed out, asks to sign in
        Tap.on(((ViewGroup) activity.findViewById(R.id.nearby_filter_view)).getChildAt(0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The first row's star is tapped while no user is signed in.
        Tap.on(Rows.shown(nearby, 0).findViewById(R.id.addtoTodoWrapperView));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the map action of the action bar
        Intent map = null;
        // Taps shown image buttons in tree order until one starts an activity. A tap that starts
        // nothing leaves map null, so the loop keeps trying.
        for (View button : views(activity.getWindow().getDecorView(), ImageButton.class)) {
            if (map == null && button.isShown()) {
                Tap.on(button);
                map = shadowOf(activity).getNextStartedActivity();
            }
        }
        assertEquals(MapPatternActivity.class.getName(), map.getComponent().getClassName());
        MapPatternActivity mapScreen = Robolectric.buildActivity(MapPatternActivity.class, map).setup().get();
        int markers = 0;
        // The header shows the number of tasks the map got.
        assertTrue(Screens.dump(mapScreen).contains("共4条"));
        // Copying the overlays into a set makes any overlay listed twice count only once. Each
        // itemized overlay adds its number of markers.
        for (Object overlay : new java.util.HashSet<>(((MapView) mapScreen.findViewById(R.id.mapview)).getOverlays())) {
            markers += overlay instanceof ItemizedOverlay ? ((ItemizedOverlay<?>) overlay).size() : 0;
        }
        assertEquals(4, markers); // the four Shanghai tasks

        // a marker's balloon asks a map app for the way there from the phone's city
        MapView mapView = mapScreen.findViewById(R.id.mapview);
        Intent route = null;
        // Each balloon overlay is checked. The assertion after the loop makes sure at least one
        // was found.
        for (Object overlay : new java.util.HashSet<>(mapView.getOverlays())) {
            if (overlay instanceof BalloonItemizedOverlay) {
                BalloonItemizedOverlay<?> tasks = (BalloonItemizedOverlay<?>) overlay;
                com.baidu.mapapi.GeoPoint at = tasks.getItem(0).getPoint();
                // Tapping the first marker's point opens its balloon, and tapping the balloon then
                // asks for a route.
                assertTrue(tasks.onTap(at, mapView));
                Tap.on(tasks.getBalloonView());
                route = shadowOf(mapScreen).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, route.getAction());
                // The route starts at the phone's Shanghai latitude, and q names the marker. Its
                // E6 coordinates are divided by 1E6 and printed with six decimals, so 31230400
                // gives 31.230400. Locale.ENGLISH keeps the decimal point a dot.
                assertTrue(route.getDataString(), route.getDataString().startsWith("geo:31.2")
                        && route.getDataString().contains(String.format(java.util.Locale.ENGLISH, "?q=%f,%f", at.getLatitudeE6() / 1E6, at.getLongitudeE6() / 1E6)));
            }
        }
        assertNotNull(route);
    }

    /**
     * Guangzhou's projects: one in task groups (1/tasks/getProjectGroups, getGroupTasks), whose group lists its two
     * tasks and opens their detail; one an activity page, whose wcs bridge sets the title, opens the share screen on the
     * platforms the page names (whose share the page then hears of), and closes the screen.
     */
    @Test
    public void groupedAndWebPageProjectsOpenFromHome() throws Exception {
        // These properties set the stub's location for the phone. The finally block clears them
        // even if the test fails, so later tests in the same JVM keep the default location.
        System.setProperty("stub.location.latitude", "23.1291"); // the phone is in Guangzhou
        System.setProperty("stub.location.longitude", "113.2644");
        try {
            groupedAndWebPageProjects();
        } finally {
            System.clearProperty("stub.location.latitude");
            System.clearProperty("stub.location.longitude");
        }
    }

    private void groupedAndWebPageProjects() throws Exception {
        // Guangzhou: city id 440100 and the last location that matches it.
        HomeActivity activity = openHome(440100L, "23.1291", "113.2644", "商场促销巡检");
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.homeRefreshableView)).getRefreshableView();
        // Rows are found by title, so their order in the list does not matter.
        Rows.tap(list, Rows.find(list, "商场促销巡检"));
        ProjectGroupActivity groups = Robolectric.buildActivity(ProjectGroupActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(groups).contains("天河商圈")));
        assertTrue(Screens.dump(groups).contains("天河区两家商场"));
        Rows.tap(((PullToRefreshListView) groups.findViewById(R.id.refreshableView)).getRefreshableView(), 0);
        GroupTasksActivity tasks = Robolectric.buildActivity(GroupTasksActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        assertTrue(Screens.dump(tasks), Wait.until(() -> Screens.dump(tasks).contains("正佳广场促销位巡检")));
        assertTrue(Screens.dump(tasks).contains("天河城促销位巡检"));
        firstRowsOpenTheirTasks(tasks, ((PullToRefreshListView) tasks.findViewById(R.id.taskRefreshableView)).getRefreshableView());

        Rows.tap(list, Rows.find(list, "新品试用活动"));
        TaskForProjectActivity page = Robolectric.buildActivity(TaskForProjectActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.taskWebView);
        // The project's page is loaded into the screen's WebView rather than as a task list.
        assertEquals("https://m.errands.example/activity/18?source=2", shadowOf(web).getLastLoadedUrl());
        // The object the page reaches as "wcs". Its methods are called here by reflection, as the
        // page's script would call them.
        Object wcs = shadowOf(web).getJavascriptInterface("wcs");
        call(wcs, "setTitle", "新品试用报名");
        // The assertions below expect the two WeChat buttons to show and QQ to stay hidden for
        // these share types, with the text from contents.
        call(wcs, "shareEx", "{\"shareTypes\":[1,2],\"mediaTypes\":[0,0],\"forceTypes\":[1],\"contents\":[\"快来试用\"],"
                + "\"title\":\"新品试用\",\"subtitle\":\"领取试用装\",\"image\":\"\",\"url\":\"https://m.errands.example/activity/18\"}");
        // Runs the work the bridge calls left on the main looper before the screen is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.dump(page).contains("新品试用报名"));
        // The share screen is built from the intent shareEx started.
        Intent shareIntent = shadowOf(page).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        assertTrue(share.findViewById(R.id.share2wxImageView).isShown());
        assertTrue(share.findViewById(R.id.share2wxfriendsImageView).isShown());
        assertTrue(!share.findViewById(R.id.share2qqImageView).isShown());
        assertTrue(Screens.dump(share).contains("快来试用"));
        // shared to WeChat (installed), the page hears of it through sv.shareCallback
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Tap.on(share.findViewById(R.id.shareBt));
        ShadowLooper.idleMainLooper();
        // Passes the share screen's result code and intent back to the page, which then reports
        // the share to its script.
        shadowOf(page).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals("javascript:sv.shareCallback(true);", shadowOf(web).getLastLoadedUrl());
        // the page's plain share names the platform (22: WeChat), the title and the text
        java.lang.reflect.Method plainShare = wcs.getClass().getMethod("share", int.class, String.class, String.class, String.class);
        plainShare.setAccessible(true);
        plainShare.invoke(wcs, 22, "新品试用", "", "快来试用");
        ShadowLooper.idleMainLooper();
        ShareActivity wx = Robolectric.buildActivity(ShareActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("分享到微信", wx.getTitleTextView().getText().toString());
        assertTrue(Screens.dump(wx).contains("新品试用") && Screens.dump(wx).contains("快来试用"));
        // Calling back with "false" makes the page screen finish.
        call(wcs, "back", "false");
        assertTrue(page.isFinishing());
    }

    /**
     * Signed in with a task at work and another kept with its detail's star (1/tasks/toggleTodo), the action bar's to-do
     * action opens the right panel, which lists the task under 工作中的差事 (1/tasks/getMyTodoAssignments); its row
     * opens the task. A long press deletes a row: the task at work is given up (1/tasks/abandonAssignment), the kept
     * one leaves the to-do.
     */
    @Test
    public void toDoPanelListsTheSignedInUsersTasks() {
        // Signs up and applies for task 1001 so it is at work. Task 1002 is then only starred.
        OldAccountTest.signUp(OldAccountTest.home(), "13800007785");
        DetailActivity detail = OldAnswerTest.detail("1001", "立刻申请");
        Tap.on(detail.findViewById(R.id.detailAction));
        assertTrue(Wait.until(() -> "继续工作".contentEquals(((TextView) detail.findViewById(R.id.detailAction)).getText())));
        View star = OldAnswerTest.detail("1002", "立刻申请").findViewById(R.id.addto_todo);
        Tap.on(star);
        // The star's background changes only after the toggle call returns.
        assertTrue(Wait.until(() -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.ic_favourite));

        HomeActivity activity = openHome();
        // The action bar is searched only inside the content frame, and its third child is tapped.
        for (View bar : views(activity.findViewById(R.id.content_frame), ActionBar.class)) {
            Tap.on(((ActionBar) bar).getChildView(2));
        }
        View panel = activity.findViewById(R.id.menu_frame_two);
        ExpandableListView todo = panel.findViewById(R.id.expandableListView);
        // Waits for three rows, with the second shown, so the task row is laid out before its
        // views are read.
        assertTrue(Wait.until(() -> Rows.count(todo) == 3 && Rows.shown(todo, 1).isShown()));
        assertEquals("工作中的差事", ((TextView) Rows.shown(todo, 0).findViewById(R.id.headerTextView)).getText().toString());
        assertEquals("家乐福古北店陈列检查", ((TextView) Rows.shown(todo, 1).findViewById(R.id.taskTitle)).getText().toString());
        Rows.tap(todo, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("taskId"));

        // A long press asks for confirmation, and TaskWorkingTest.click presses the dialog's
        // positive button.
        assertTrue(Rows.shown(todo, 1).performLongClick());
        TaskWorkingTest.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Wait.until(() -> Rows.count(todo) == 2)); // the emptied group goes; the kept tasks' group stays, open
        assertEquals("收藏的差事", ((TextView) Rows.shown(todo, 0).findViewById(R.id.headerTextView)).getText().toString());
        assertEquals("全家徐家汇店货架拍照", ((TextView) Rows.shown(todo, 1).findViewById(R.id.taskTitle)).getText().toString());
        assertTrue(Rows.shown(todo, 1).performLongClick());
        TaskWorkingTest.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Wait.until(() -> Rows.count(todo) == 1));
        // The detail of the abandoned task now shows the given-up state.
        OldAnswerTest.detail("1001", "已放弃");
        // The un-starred task's detail shows the empty star again.
        assertEquals(R.drawable.ic_unfavourite, shadowOf(OldAnswerTest.detail("1002", "立刻申请").findViewById(R.id.addto_todo)
                .getBackground()).getCreatedFromResId());
    }

    /**
     * Finds a public method taking one String by name and calls it. setAccessible lets invoke work
     * even when the bridge's class is not accessible from this package. An exception thrown by the
     * bridge arrives wrapped in InvocationTargetException.
     */
    private static void call(Object bridge, String method, String argument) throws Exception {
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, argument);
    }

    /**
     * Walks up from each TextView whose text matches exactly and taps the nearest ancestor with a
     * click listener. If a match has none, the search goes on to later matches, and it fails only
     * when no match had one.
     */
    private static void click(View root, String text) {
        for (View v : views(root, TextView.class)) {
            if (text.equals(((TextView) v).getText().toString())) {
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.hasOnClickListeners()) {
                        Tap.on(p);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Depth-first and parents first, with the root itself included when it matches. Tests rely on
     * this tree order when they tap the first match.
     */
    static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
