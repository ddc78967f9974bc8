package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.brarara.service.http.Response;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.find.HomeTest;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;
import com.brarara.wcs.ui.mine.FootprintsActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends StubServerTest {

    /** Stars or unstars a project as the project screen does (favoriteType 2); returns the new flag. */
    private static int toggleProject(long id) {
        return toggle(2, id);
    }

    /** Stars or unstars a task (favoriteType 1) or project (2); returns the new flag. */
    private static int toggle(int favoriteType, long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("favoriteType", favoriteType);
        Response[] r = new Response[1];
        UserService.getInstance().toggleFavoriteV2(params).subscribe(x -> r[0] = x);
        assertTrue(Wait.until(() -> r[0] != null));
        return r[0].getData().get("favoriteFlag").getAsInt();
    }

    /** The project screen's star (favoriteType 2) toggles a favourite; the Mine tab's favourites row lists what is kept, each row opening its project. */
    @Test
    public void favouritesRowListsTheStarredProject() {
        SignedIn.newCustomer();
        assertEquals(1, toggleProject(13));
        assertEquals(0, toggleProject(13));
        assertEquals(1, toggleProject(11));
        assertEquals(1, toggleProject(12));

        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_myfav));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(favorites).contains("门店陈列检查")));
        assertTrue(!Screens.dump(favorites).contains("神秘顾客"));
        ListView list = favorites.lstVFavProject.getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(list) == 2));
        HomeTest.firstRowsOpenTheirProjects(favorites, list);
    }

    /** A task starred on its detail screen shows starred when opened again, lists under the tasks tab, and edit mode removes it. */
    @Test
    public void tasksTabListsAndRemovesTheStarredTask() {
        SignedIn.newCustomer();
        TaskActivity detail = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("id", 1007L)).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(detail).contains("Mydin Masjid India")));
        Tap.on(detail.textViewFav);
        assertTrue(Wait.until(detail.textViewFav::isSelected));
        TaskActivity again = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("id", 1007L)).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(again).contains("Mydin Masjid India")));
        assertTrue(Wait.until(again.textViewFav::isSelected));

        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_myfav));
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Wait.settle();
        Tap.on(favorites.btnTask);
        assertTrue(favorites.btnTask.isSelected() && !favorites.btnPro.isSelected());
        ListView rows = favorites.lstVFavTask.getRefreshableView();
        assertTrue(Screens.dump(favorites), Wait.until(() -> Screens.dump(favorites).contains("Price check at Mydin Masjid India")));

        MyTasksTest.deleteFirstRow(favorites, rows);
        assertTrue(Wait.until(() -> Rows.count(rows) == 0));
        assertEquals(1, toggle(1, 1007)); // the server had it removed: starring adds it again
    }

    /** A task's detail, once opened, lists in the Mine tab's browsing history, again after its row was opened and left; "clear all", confirmed, empties it. */
    @Test
    public void browsingHistoryListsTheOpenedTaskUntilCleared() {
        SignedIn.newCustomer();
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("id", 1008L)).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(task).contains("Lotus's Kepong")));

        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_myfootmark));
        ActivityController<FootprintsActivity> shown = Robolectric.buildActivity(FootprintsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FootprintsActivity history = shown.get();
        assertTrue(Screens.dump(history), Wait.until(() -> Screens.dump(history).contains("Price check at Lotus's Kepong")));
        // its row opens the task; back from it, the list redraws from the reload and lists the task again
        ListView rows = history.lsvFootMark.getRefreshableView();
        Tap.on(Rows.shown(rows, 0).findViewById(R.id.layout_content));
        assertEquals(TaskActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        shown.pause().stop().restart().start().resume();
        assertTrue(Wait.until(() -> Rows.count(rows) == 1));
        RoboMenu menu = new RoboMenu(history);
        history.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.menuItem)).click();
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)); // "yes"
        assertTrue(Wait.until(() -> history.getString(R.string.userinfo_footer_clear).equals(ShadowToast.getTextOfLatestToast())));

        FootprintsActivity again = Robolectric.buildActivity(FootprintsActivity.class).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(again).contains("No tasks viewed yet")));
    }
}
