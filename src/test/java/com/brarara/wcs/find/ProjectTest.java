/*
 * Drives the app under Robolectric against the stub server, from the main screen's tasks tab into
 * a project's own screen. firstProject taps the tasks tab, waits for the project list, records row
 * 0's taskCount in the static rowTaskCount and builds the ProjectActivity that the row's tap
 * starts. rowTaskCount therefore holds a value only after firstProject has run in the same test.
 * The tests then check the project's task list, a search made from the project whose results must
 * all share the project's id, and the map switch with its paged places.
 */
package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.google.gson.JsonObject;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.ProjectSearchResultActivity;
import com.brarara.wcs.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A project's tasks, opened from a project row of the tasks tab. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTest extends StubServerTest {

    /** The task count the opened project's row showed. */
    static int rowTaskCount;

    /** Opens the tasks tab's first project. */
    static ProjectActivity firstProject(MainActivity main) {
        // The project list fills asynchronously, so the wait polls until the list view exists and
        // has at least one row.
        Tap.on(main.findViewById(R.id.taskSearch));
        assertTrue("the tasks tab lists no project", Wait.until(() -> main.findViewById(R.id.lsv_project) != null
                && ((ListView) main.findViewById(R.id.lsv_project)).getAdapter().getCount() > 0));
        ListView list = main.findViewById(R.id.lsv_project);
        // Adapter items are Gson JsonObjects, and taskCount is read before the tap so it keeps
        // what the row showed.
        rowTaskCount = ((JsonObject) list.getAdapter().getItem(0)).get("taskCount").getAsInt();
        // The tap only records the started intent, and getNextStartedActivity pops it, so it can
        // be read once.
        Tap.on(Rows.shown(list, 0).findViewById(R.id.layout_pro_content));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric doesn't run started activities, so ProjectActivity is built from the
        // captured intent and taken through create, start and resume.
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, next).setup().get();
        assertTrue("the project lists no task", Wait.until(() -> project.nonScrollableLsv.getAdapter() != null
                && project.nonScrollableLsv.getAdapter().getCount() > 0));
        return project;
    }

    @Test
    public void aProjectRowOpensTheProjectsTasks() {
        ProjectActivity project = firstProject(TaskDetailTest.mainScreen());
        String screen = Screens.dump(project);
        System.out.println(screen);
        // The project screen must list exactly as many tasks as its row announced, e.g. a row
        // showing 3 needs 3 list rows.
        assertEquals(rowTaskCount, project.nonScrollableLsv.getAdapter().getCount());
        assertTrue(screen, screen.contains("Price check at"));
    }

    /** The project screen's search box searches within the project: in Shanghai "店" finds its tasks, not the others'. */
    @Test
    public void searchWithinAProjectListsOnlyItsTasks() {
        ProjectActivity project = firstProject(TaskDetailTest.mainScreen(310100));
        // The first task's projectId becomes the id that every search result must carry.
        long projectId = ((JsonObject) project.nonScrollableLsv.getAdapter().getItem(0)).get("projectId").getAsLong();
        int tasks = project.nonScrollableLsv.getAdapter().getCount();
        Tap.on(project.searchIconImageview);
        SearchActivity hub = Robolectric.buildActivity(SearchActivity.class, shadowOf(project).getNextStartedActivity()).setup().get();
        EditText input = ((View) ReflectionHelpers.getField(hub, "editView")).findViewById(R.id.edtTxt_search);
        input.setText("店");
        // Firing IME_ACTION_SEARCH stands for the keyboard's search key, which makes the hub start
        // the result screen.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(ProjectSearchResultActivity.class.getName(), next.getComponent().getClassName());
        ProjectSearchResultActivity found = Robolectric.buildActivity(ProjectSearchResultActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> found.lsvTasks.getAdapter().getCount() > 0));
        // The first rows arriving isn't enough; settling lets later updates land before counting.
        Wait.settle();
        // A result count equal to the project's task count, with every row passing the loop's id
        // check, shows that no other project's tasks leaked in.
        assertEquals(Screens.dump(found), tasks, found.lsvTasks.getAdapter().getCount());
        for (int i = 0; i < tasks; i++) {
            assertEquals(projectId, ((JsonObject) found.lsvTasks.getAdapter().getItem(i)).get("projectId").getAsLong());
        }
    }

    /** The map switch shows the project's places; its refresh button and a second switch show each place once. */
    @Test
    public void theMapSwitchShowsTheProjectsPlaces() {
        ProjectActivity project = firstProject(TaskDetailTest.mainScreen());
        // The activity fills a hand-built MenuBuilder so performIdentifierAction can trigger the
        // map item as a tap would.
        MenuBuilder menu = new MenuBuilder(project);
        project.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menu_map, 0);
        // The overlay list is read once by reflection and kept, so the later size checks poll that
        // same list.
        List<?> places = ReflectionHelpers.getField(project.mapView, "overlays");
        assertTrue(Wait.until(() -> places.size() == 2));
        Tap.on(project.wcsBaiduMapView.refreshButton);
        // Refresh loads the next map page; mapPage reaching 2 shows it ran, yet the places stay at
        // 2, so none is added twice.
        assertTrue(Wait.until(() -> (int) ReflectionHelpers.getField(project, "mapPage") == 2));
        assertEquals(2, places.size());
        // The third switch returns to the list, and the fourth shows the map again with still only
        // 2 places.
        menu.performIdentifierAction(R.id.menu_map, 0);
        assertTrue(project.nonScrollableLsv.isShown());
        menu.performIdentifierAction(R.id.menu_map, 0);
        assertTrue(Wait.until(() -> places.size() == 2));
    }
}
