/*
 * Drives the home feed's tags through Robolectric against the stub server. Each test signs in,
 * opens the main screen for a city, taps a tag box, and builds whatever screen that tap started
 * from the started intent. The helpers find the current page's list inside the channel screen's
 * pager and compare its row ids with the expected project ids. They poll with Wait.until because
 * the lists load asynchronously. The tag-arranging tests drag a tag out of the user's tags, save
 * through the menu, and hand the result back to the screen that opened the tags screen;
 * englishAgain then resets the language and edition that one test switches.
 */
package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.brarara.service.entity.ChannelItem;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.AggregationActivity;
import com.brarara.wcs.ui.LoadMoreTasksActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.TagsActivity;
import com.brarara.wcs.ui.fragment.ChannelFragment;
import com.brarara.wcs.ui.widget.DragGrid;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The tags of the home feed: a tag's channel of projects, a project's further tasks, arranging the tags. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends StubServerTest {

    /**
     * City ids passed to TaskDetailTest.mainScreen; channelOf also takes a bare id when a test
     * needs a city with no projects for the tag.
     */
    static final long SHANGHAI = 310100;
    static final long GUANGZHOU = 440100;

    /** Taps a box of the home feed's tags and builds the screen it starts. */
    static void tap(View in, String text) {
        // The text is often on a child view without a listener, so the loop climbs through parents
        // to the first view that has one; the text must sit under such an ancestor.
        View view = HomeTest.withText(in, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        Tap.on(view);
    }

    static <T extends Activity> T tapHomeTag(MainActivity main, String name, Class<T> screen) {
        // The feed fills after the screen is set up, so this polls until withText finds the box
        // instead of returning null.
        assertTrue(name + " not on the home feed", Wait.until(() -> HomeTest.withText(main.getWindow().getDecorView(), name) != null));
        tap(main.getWindow().getDecorView(), name);
        // getNextStartedActivity consumes the intent, so each tap is read once; the screen is then
        // built with that same intent so it receives its extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The rows of a pull-to-refresh list, without its header. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header rows wraps its adapter in a HeaderViewListAdapter. Unwrapping it
        // means counts and positions exclude the headers: one header over three rows gives 4 on
        // the wrapper and 3 here.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static List<Long> ids(ListAdapter rows) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row item is read as a Gson JsonObject with a numeric "id". The order of the
            // rows is kept, so comparisons check the order too.
            ids.add(((JsonObject) rows.getItem(i)).get("id").getAsLong());
        }
        return ids;
    }

    static ListView channelList(AggregationActivity channels) {
        // The pager has no adapter until the tags load, and the current page's fragment may not be
        // registered yet; either case yields null, so lists() returns false and polling continues.
        ChannelFragment page = channels.pager.getAdapter() == null ? null
                : ((AggregationActivity.LabelPagerAdapter) channels.pager.getAdapter()).getRegisteredFragment(channels.pager.getCurrentItem());
        return page == null ? null : page.rfLvMoretask.getRefreshableView();
    }

    static AggregationActivity channelOf(long cityId, String tag) {
        TaskDetailTest.signIn();
        return tapHomeTag(TaskDetailTest.mainScreen(cityId), tag, AggregationActivity.class);
    }

    static boolean lists(AggregationActivity channels, List<Long> projectIds) {
        ListView list = channelList(channels);
        // List equality is order-sensitive, so [11, 12, 13] and [13, 11, 12] count as different
        // listings; this lets the sort test tell the two apart.
        return list != null && list.getAdapter() != null && ids(rows(list)).equals(projectIds);
    }

    @Test
    public void aHomeTagOpensItsChannelOfProjects() {
        AggregationActivity channels = channelOf(SHANGHAI, "Photo");
        assertTrue(Screens.dump(channels), Wait.until(() -> lists(channels, List.of(12L))));
        assertEquals(4, channels.getTagId());
    }

    @Test
    public void aTagWithoutProjectsInTheCitySaysSo() {
        // This city id has no "Photo" projects in the stub, so the channel shows its empty message
        // and no rows.
        AggregationActivity channels = channelOf(8512, "Photo");
        assertTrue(Screens.dump(channels), Wait.until(() -> Screens.dump(channels).contains("No projects here yet")));
        assertEquals(0, rows(channelList(channels)).getCount());
    }

    @Test
    public void theAllChannelListsEveryProjectAndSortsThem() {
        AggregationActivity channels = channelOf(SHANGHAI, "Photo");
        assertTrue(Wait.until(() -> lists(channels, List.of(12L))));
        // The indicator holds the tab boxes; tapping "All" replaces the single tagged project with
        // every project in the city.
        tap(channels.indicator, "All");
        assertTrue(Screens.dump(channels), Wait.until(() -> lists(channels, List.of(11L, 12L, 13L))));
        // the sort menu: highest reward first
        MenuBuilder menu = new MenuBuilder(channels);
        channels.onCreateOptionsMenu(menu);
        // The sort item opens a popup window whose list offers three orderings. Clicking position
        // 1 reorders the rows from 11, 12, 13 to 13, 11, 12.
        menu.performIdentifierAction(R.id.menuItem_sort, 0);
        ListView sortings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lsv_sort);
        assertEquals(3, sortings.getAdapter().getCount());
        sortings.performItemClick(null, 1, 1);
        assertTrue(Wait.until(() -> lists(channels, List.of(13L, 11L, 12L))));
        // a row opens its own project
        for (int i = 0; i < 2; i++) {
            // Rows 0 and 1 must start their own project screens, carrying ids 13 and 11 in the
            // sorted order; each loop pass consumes exactly one started intent.
            Rows.tap(channelList(channels), i);
            assertEquals(List.of(13L, 11L).get(i), (Long) shadowOf(channels).getNextStartedActivity().getLongExtra("id", 0));
        }
    }

    /** With the tasks tab's switch on projects with their tasks, a channel's project row shows them and its "more" button. */
    @Test
    public void aProjectOfSixTasksOpensItsFullTaskList() {
        TaskDetailTest.signIn();
        MainActivity main = TaskDetailTest.mainScreen(GUANGZHOU);
        Tap.on(main.findViewById(R.id.taskSearch));
        // The switch icon only exists once the tasks tab has been shown, so the test waits for it,
        // toggles it, and returns to the home tab before tapping the tag.
        assertTrue(Wait.until(() -> main.findViewById(R.id.switch_icon_imageview) != null));
        Tap.on(main.findViewById(R.id.switch_icon_imageview));
        Tap.on(main.findViewById(R.id.task));
        AggregationActivity channels = tapHomeTag(main, "Convenience", AggregationActivity.class);
        assertTrue(Screens.dump(channels), Wait.until(() -> lists(channels, List.of(15L))));
        // the project row's "more" button: six tasks or more open the project's own list
        Tap.on(Rows.shown(channelList(channels), 0).findViewById(R.id.layout_btn_task2));
        Intent next = shadowOf(channels).getNextStartedActivity();
        assertEquals(LoadMoreTasksActivity.class.getName(), next.getComponent().getClassName());
        LoadMoreTasksActivity more = Robolectric.buildActivity(LoadMoreTasksActivity.class, next).setup().get();
        ListView tasks = more.pullToRefreshLsv.getRefreshableView();
        // The project has six tasks, the count at which the row's "more" button opens this full
        // list.
        assertTrue(Wait.until(() -> rows(tasks).getCount() == 6));
        String screen = Screens.dump(more);
        assertTrue(screen, screen.contains("便利店价签核对") && screen.contains("全家天河店价签核对"));
        // The same button on this screen finishes it instead of loading more.
        Tap.on(more.layoutBtn); // hide them again
        assertTrue(more.isFinishing());
    }

    /** Drags my fourth tag (the first three stay) out of my tags and saves; returns the tag. */
    static ChannelItem moveOutAndSave(TagsActivity tags) {
        DragGrid mine = tags.findViewById(R.id.userGridView);
        // Seven of the user's tags must be in the grid before the drag; afterwards the assertions
        // expect six, with the moved tag at the head of the other tags.
        assertTrue(Screens.dump(tags), Wait.until(() -> mine.getChildCount() == 7));
        ChannelItem moved = tags.userAdapter.getItem(3);
        View item = mine.getChildAt(3);
        // getLeft and getTop are relative to the grid, which matches the coordinate space the
        // grid's touch listener receives.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        View.OnTouchListener drag = shadowOf(mine).getOnTouchListener();
        // A DOWN and an UP at the same point, 10 ms apart, are delivered straight to the grid's
        // listener; the asserts below show that this moves the cell out of the user's tags.
        drag.onTouch(mine, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        drag.onTouch(mine, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(6, tags.userAdapter.getCount());
        assertEquals(moved, tags.otherAdapter.getItem(0));

        MenuBuilder menu = new MenuBuilder(tags);
        tags.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menuItem, 0);
        // The tags screen returns LABELDATA_CHAGED as its result, which the calling screen
        // receives below in place of a real return.
        assertEquals(AggregationActivity.LABELDATA_CHAGED, shadowOf(tags).getResultCode());
        // The saved tags are stored under the user id as a string, and they must no longer include
        // the moved tag's id.
        assertTrue(!SpUtils.decodeString("" + UserService.getInstance().getUserId(), "").contains("" + moved.getId()));
        return moved;
    }

    @After
    public void englishAgain() {
        // Restores English and the edition the other tests in this class run with, because one
        // test below switches both.
        SystemService.getInstance().setLanguage("en");
        WcsNetworkService.getInstance().getSysConfig().edition = "ms";
    }

    /** The China edition's home feed in Chinese, whose "全部" box opens the tags screen. */
    @Test
    public void movingATagOutOfMyTagsTakesItOffTheHomeFeed() {
        // Both are set before signing in and building the main screen, so the feed is loaded in
        // Chinese for the China edition.
        WcsNetworkService.getInstance().getSysConfig().edition = "zh";
        SystemService.getInstance().setLanguage("zh");
        TaskDetailTest.signIn();
        MainActivity main = TaskDetailTest.mainScreen(SHANGHAI);
        TagsActivity tags = tapHomeTag(main, "全部", TagsActivity.class);
        String moved = moveOutAndSave(tags).getName();
        // Replays the tags screen's result into the main screen, as the system would when the tags
        // screen closes.
        shadowOf(main).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), null);
        assertTrue(moved + " still on the home feed", Wait.until(() -> HomeTest.withText(main.getWindow().getDecorView(), moved) == null));
        // The sixth remaining tag still shows, so the feed was reloaded rather than emptied.
        assertTrue(Screens.dump(main), HomeTest.withText(main.getWindow().getDecorView(), tags.userAdapter.getItem(5).getName()) != null);
    }

    /**
     * In English the home feed's "All" box (the server names it in the app's language) opens the tags screen too, its
     * refresh button drawn and labelled, my tags under their title; the other 24 tags (of 27, three kept earlier)
     * fill one page (of 60), so refresh has no more to show and keeps them.
     */
    @Test
    public void theAllBoxOpensTheTagsScreenInEnglish() {
        TaskDetailTest.signIn();
        StubServer.start(PORT).addTags(20);
        // Stores three tag ids as this user's tags, under the user id key, before the screen reads
        // them.
        SpUtils.encode("" + UserService.getInstance().getUserId(), "[1,2,3]");
        try {
            TagsActivity tags = tapHomeTag(TaskDetailTest.mainScreen(SHANGHAI), "All", TagsActivity.class);
            assertTrue(Wait.until(() -> tags.otherAdapter.getCount() == 24));
            ImageButton next = tags.findViewById(R.id.btn_refresh);
            assertNotNull("no picture", next.getDrawable());
            assertEquals("Refresh", next.getContentDescription());
            Tap.on(next);
            assertEquals("My tags", ((TextView) tags.findViewById(R.id.my_category_text)).getText().toString());
            Wait.settle();
            // Refresh has no further page, so the 24 other tags stay as they were.
            assertEquals(24, tags.otherAdapter.getCount());
        } finally {
            StubServer.start(PORT).addTags(0);
        }
    }

    /** The channel screen's "+" arranges the tags too; coming back, its tabs are the tags kept. */
    @Test
    public void tagsArrangedFromTheChannelsComeBackAsItsTabs() {
        AggregationActivity channels = channelOf(SHANGHAI, "Photo");
        // Eight tabs are "All" plus seven of the user's tags; after one tag is moved out, "All"
        // plus six remain.
        assertTrue(Wait.until(() -> channels.pager.getAdapter().getCount() == 8));
        Tap.on(channels.imgBtnAddLabel);
        Intent next = shadowOf(channels).getNextStartedActivity();
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, next).setup().get();
        ChannelItem moved = moveOutAndSave(tags);

        // The same intent that started the tags screen is passed back with its result code, as a
        // real return would do.
        shadowOf(channels).receiveResult(next, shadowOf(tags).getResultCode(), null);
        List<String> kept = new ArrayList<>(List.of("All"));
        for (int i = 0; i < 6; i++) {
            kept.add(tags.userAdapter.getItem(i).getName());
        }
        // The tabs must equal "All" followed by the six kept tags, in the adapter's order.
        assertTrue(tabs(channels).toString(), Wait.until(() -> tabs(channels).equals(kept)));
        assertTrue(!tabs(channels).contains(moved.getName()));
    }

    static List<String> tabs(AggregationActivity channels) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < channels.pager.getAdapter().getCount(); i++) {
            titles.add(channels.pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }
}
