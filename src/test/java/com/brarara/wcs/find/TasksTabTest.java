/*
 * Checks the main screen's tasks tab under Robolectric against the stub server. With a city
 * chosen, the project list shows that city's projects, and choosing a group and then a tag in the
 * category popup narrows the list. A web project's row gets a picture and starts a screen when
 * tapped. In the zh edition, the task list's first row opens the task detail for that row's id,
 * and the detail's customer-service view shows a permissions notice. projectIds turns the list's
 * adapter into ids and serves both as the expected value and as the condition the tests wait on.
 */
package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import android.content.Intent;

import com.brarara.service.service.LocationService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The tasks tab of the main screen: the city's projects, narrowed by a category tab. */
@RunWith(RobolectricTestRunner.class)
public class TasksTabTest extends StubServerTest {

    /**
     * Each adapter item must be a JsonObject with a numeric id, or the cast or getAsLong throws;
     * ids come in adapter order, and an empty adapter gives an empty list.
     */
    static List<Long> projectIds(ListView list) {
        List<Long> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((JsonObject) adapter.getItem(i)).get("id").getAsLong());
        }
        return ids;
    }

    @Test
    public void aCategoryNarrowsTheCitysProjects() {
        MainActivity main = TaskDetailTest.mainScreen();
        // The city is chosen before the tab is tapped; the ids expected below are the ones served
        // for it.
        LocationService.getInstance().setSelectedCity(310100);
        Tap.on(main.findViewById(R.id.taskSearch));
        // The list view may not exist until the tab is shown, so it is checked for null before its
        // adapter is read.
        assertTrue(Wait.until(() -> main.findViewById(R.id.lsv_project) != null
                && ((ListView) main.findViewById(R.id.lsv_project)).getAdapter().getCount() > 0));
        ListView list = main.findViewById(R.id.lsv_project);
        // List equality also compares order, so 11, 12 and 13 must come in exactly this order.
        assertEquals(List.of(11L, 12L, 13L), projectIds(list));
        // the category tab: group "Photo tasks", then its tag "Photo", each a row of the popup tapped as a user does
        ExpandTabView tabs = main.findViewById(R.id.expandTabView);
        Tap.on(tabs.getChildAt(0));
        // The popup is not among the activity's views, so it is read from the application's record
        // of the latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView groups = popup.getContentView().findViewById(R.id.lvi_group);
        // Rows.shown picks the row at position 3 of the group list, and the tag list beside it
        // then holds a single tag.
        Tap.on(Rows.shown(groups, 3));
        ListView children = popup.getContentView().findViewById(R.id.lvi_children);
        assertEquals(1, children.getAdapter().getCount());
        // the popup is opaque over the rows beneath, its tag column a second shade
        int content = ((ColorDrawable) popup.getContentView().findViewById(R.id.container).getBackground()).getColor();
        int tags = ((ColorDrawable) children.getBackground()).getColor();
        // Alpha 255 is fully opaque; the message prints both colours if either check fails.
        assertTrue(content + " " + tags, Color.alpha(content) == 255 && Color.alpha(tags) == 255 && content != tags);
        Tap.on(Rows.shown(children, 0));
        // The tag's filter takes effect after the tap, so the test waits until only project 12 is
        // left.
        assertTrue(Wait.until(() -> projectIds(list).equals(List.of(12L))));
    }

    /** A web project's row (data.json 18, no icon of its own) shows the app's default project picture and opens the project. */
    @Test
    public void aWebProjectRowShowsItsPictureAndOpensIt() {
        MainActivity main = TaskDetailTest.mainScreen(ChannelsTest.GUANGZHOU);
        Tap.on(main.findViewById(R.id.taskSearch));
        // The wait ends only once project 18 is among the ids, not merely when any row is shown.
        assertTrue(Wait.until(() -> main.findViewById(R.id.lsv_project) != null
                && projectIds(main.findViewById(R.id.lsv_project)).contains(18L)));
        ListView list = main.findViewById(R.id.lsv_project);
        // The project's position in the adapter is used as its row position in the list.
        ImageView picture = Rows.shown(list, projectIds(list).indexOf(18L)).findViewById(R.id.iv_typeUrl);
        assertTrue("no picture", Wait.until(() -> picture.getDrawable() != null));
        Tap.on((View) picture.getParent());
        // Only the fact that some screen was started is checked, not which one.
        assertTrue(shadowOf(main).getNextStartedActivity() != null);
    }

    /** The China edition's tasks tab lists the city's tasks: a tap on a row opens the task it shows, whose customer service first says what the chat asks for. */
    @Test
    public void chinaTasksTabRowOpensItsTask() {
        // try-with-resources closes the Edition at the end of the block, even when an assertion
        // fails.
        try (Edition edition = inEdition("zh")) {
            MainActivity main = TaskDetailTest.mainScreen(310100);
            Tap.on(main.findViewById(R.id.taskSearch));
            assertTrue(Wait.until(() -> main.findViewById(R.id.lsv_tasks) != null && Rows.count(main.findViewById(R.id.lsv_tasks)) > 0));
            ListView rows = main.findViewById(R.id.lsv_tasks);
            // The row's item is read before the tap so that its id can be compared with the one
            // the intent carries.
            JsonObject task = (JsonObject) Rows.item(rows, 0);
            Tap.on(Rows.shown(rows, 0).findViewById(R.id.layout_content));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(task.get("id").getAsLong(), next.getLongExtra("id", 0));
            TaskActivity detail = Robolectric.buildActivity(TaskActivity.class, next).setup().get();
            Tap.on(detail.textVieKefu);
            // The notice is read from the latest alert dialog, the one brought up by the tap on
            // textVieKefu.
            assertEquals("The customer service chat needs the storage, microphone and camera permissions; please allow them when asked",
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        }
    }
}
