package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ListView;

import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.MapPatternActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.SplashActivity;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.TaskForProjectActivity;
import com.brarara.wcs.Wait;
import com.brarara.wcs.SearchTaskActivity;
import com.brarara.wcs.SearchTaskResultActivity;
import com.brarara.wcs.account.SelectCityActivity;
import com.brarara.wcs.ad.AdProjectActivity;
import com.brarara.wcs.entity.City;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The old home shell, reached from the old splash (started as the launcher would: nothing in the running app starts
 * it): the project list of the selected city from 1/projects/searchProjects; its rows open the task detail (a project
 * with one task), the project's task list, and the offer-wall hub; choosing another city reloads them; the search box finds tasks by keyword; the nearby tasks show on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest extends StubServerTest {

    private ActivityController<HomeActivity> home;

    private HomeActivity openHome() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isShowGuidePage", false).putLong("selectCityId", 310100L)
                .putString("lastLocationLan", "31.2304").putString("lastLocationLong", "121.4737").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        assertTrue(Wait.until(() -> Screens.dump(home.get()).contains("门店陈列检查")));
        return home.get();
    }

    @Test
    public void homeListsTheCityProjectsAndOpensThem() {
        HomeActivity home = openHome();
        String screen = Screens.dump(home);
        System.out.println(screen);
        assertTrue(screen.contains("便利店货架拍照"));
        assertTrue(!screen.contains("Price survey")); // a Kuala Lumpur project

        ListView list = ((PullToRefreshListView) home.findViewById(R.id.homeRefreshableView)).getRefreshableView();
        Intent projectTasks = null;
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount();
        String[] opens = {DetailActivity.class.getName(), TaskForProjectActivity.class.getName(),
                DetailActivity.class.getName(), AdProjectActivity.class.getName()};
        assertEquals(opens.length, rows);
        for (int i = 0; i < rows; i++) {
            list.performItemClick(null, i + 1, 0);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(opens[i], opened.getComponent().getClassName());
            if (i == 0) {
                assertEquals("1001", opened.getStringExtra("taskId"));
            } else if (i == 1) {
                projectTasks = opened;
            }
        }

        // the project's task list (project 12: two tasks in Shanghai), whose rows open the detail
        TaskForProjectActivity tasks = Robolectric.buildActivity(TaskForProjectActivity.class, projectTasks).setup().get();
        ListView taskList = ((PullToRefreshListView) tasks.findViewById(R.id.taskRefreshableView)).getRefreshableView();
        assertTrue(Wait.until(() -> Screens.dump(tasks).contains("罗森陆家嘴店货架拍照")));
        System.out.println(Screens.dump(tasks));
        assertTrue(Screens.dump(tasks).contains("全家徐家汇店货架拍照"));
        java.util.Set<String> distances = new java.util.HashSet<>();
        java.util.regex.Matcher km = java.util.regex.Pattern.compile("[0-9.]+km").matcher(Screens.dump(tasks));
        while (km.find()) {
            distances.add(km.group());
        }
        assertEquals(2, distances.size()); // the two stores lie at different distances
        taskList.performItemClick(null, 2, 0);
        assertEquals("1004", shadowOf(tasks).getNextStartedActivity().getStringExtra("taskId"));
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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("北京".equals(((City) list.getAdapter().getItem(i)).getName())) {
                beijing = i;
            }
        }
        list.performItemClick(null, beijing, 0);
        assertTrue(cities.isFinishing());
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("北京", result.getStringExtra("cityName"));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        home.pause().resume();
        assertTrue(Wait.until(() -> Screens.dump(activity).contains("神秘顾客") && !Screens.dump(activity).contains("便利店货架拍照")));
    }

    @Test
    public void searchFromHomeFindsTasksByKeyword() {
        HomeActivity activity = openHome();
        activity.findViewById(R.id.searchView).performClick();
        SearchTaskActivity search = Robolectric.buildActivity(SearchTaskActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        search.findViewById(R.id.searchImageView).performClick(); // an empty box is not searched
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.searchBox)).setText("货架");
        search.findViewById(R.id.searchImageView).performClick();
        SearchTaskResultActivity result = Robolectric.buildActivity(SearchTaskResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(result).contains("罗森陆家嘴店货架拍照")));
        String screen = Screens.dump(result);
        System.out.println(screen);
        assertTrue(screen.contains("全家徐家汇店货架拍照"));
        assertTrue(!screen.contains("家乐福古北店陈列检查"));
    }

    @Test
    public void nearbyTasksShowOnTheMap() {
        HomeActivity activity = openHome();
        for (View title : views(activity.getWindow().getDecorView(), View.class)) {
            if (title.getId() == R.id.titleWrapperView && title.isShown()) {
                title.performClick(); // the home list's title opens its menu
            }
        }
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "附近的差事");
        assertTrue(Wait.until(() -> Screens.dump(activity).contains("全家徐家汇店货架拍照")));

        // the map action of the action bar
        Intent map = null;
        for (View button : views(activity.getWindow().getDecorView(), ImageButton.class)) {
            if (map == null && button.isShown()) {
                button.performClick();
                map = shadowOf(activity).getNextStartedActivity();
            }
        }
        assertEquals(MapPatternActivity.class.getName(), map.getComponent().getClassName());
        MapPatternActivity mapScreen = Robolectric.buildActivity(MapPatternActivity.class, map).setup().get();
        int markers = 0;
        assertTrue(Screens.dump(mapScreen).contains("共4条"));
        for (Object overlay : new java.util.HashSet<>(((MapView) mapScreen.findViewById(R.id.mapview)).getOverlays())) {
            markers += overlay instanceof ItemizedOverlay ? ((ItemizedOverlay<?>) overlay).size() : 0;
        }
        assertEquals(4, markers); // the four Shanghai tasks
    }

    private static void click(View root, String text) {
        for (View v : views(root, TextView.class)) {
            if (text.equals(((TextView) v).getText().toString())) {
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.hasOnClickListeners()) {
                        p.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no " + text);
    }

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
