/*
 * Covers the tasks tab's keyword search under Robolectric, stepping from one screen to the next by
 * building each activity from the intent the previous one recorded. searchScreen opens the tasks
 * tab and touches the action-bar search box to start SearchActivity. search types a keyword, fires
 * the keyboard's search action and builds the SearchResultActivity, or returns null when nothing
 * starts. The tests cover hot keywords, a scanned product code, search history and its clearing,
 * pulling the list up for a city's second page, and blank or unmatched keywords.
 */
package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.SearchResultActivity;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.qr.WcsQrCodeScanningActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Searching tasks by keyword from the tasks tab's search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StubServerTest {

    private static SearchActivity searchScreen() {
        return searchScreen(TaskDetailTest.mainScreen());
    }

    /**
     * Takes a main screen so a test can reopen search from the same one and see the history it
     * left.
     */
    private static SearchActivity searchScreen(MainActivity main) {
        Tap.on(main.findViewById(R.id.taskSearch));
        // Runs the work the tab switch posted so the action bar's search box exists before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        // the search box is the action bar's custom view, which Robolectric doesn't lay out in the window
        View box = ((View) ReflectionHelpers.getField(main, "editView")).findViewById(R.id.edtTxt_search);
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at the view's origin, with equal down and event times, is the touch
        // that makes the box start SearchActivity.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    /**
     * Returns null when the hub starts nothing, as with the blank keyword in
     * emptyAndUnmatchedKeywords.
     */
    private static SearchResultActivity search(SearchActivity hub, String keyword) {
        EditText input = ((View) ReflectionHelpers.getField(hub, "editView")).findViewById(R.id.edtTxt_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(hub).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        // The wait's outcome is ignored, so a search with no rows still returns its screen for the
        // unmatched-keyword check.
        Wait.until(() -> ((ListView) result.findViewById(R.id.lsv_tasks)).getAdapter().getCount() > 0);
        return result;
    }

    @Test
    public void hotKeywordsShowAndATypedKeywordFindsItsTask() {
        SearchActivity hub = searchScreen();
        GridView hot = hub.findViewById(R.id.grdv_keywords);
        assertTrue("no hot keywords", Wait.until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0));
        ImageButton next = hub.findViewById(R.id.btn_refresh);
        // The refresh button must carry both an image and the "Refresh" description, not only a
        // click handler.
        assertNotNull("no picture", next.getDrawable());
        assertEquals("Refresh", next.getContentDescription());
        Tap.on(next);

        SearchResultActivity result = search(hub, "price check");
        String screen = Screens.dump(result);
        System.out.println(screen);
        assertTrue(((ListView) result.findViewById(R.id.lsv_tasks)).getAdapter().getCount() > 0);
        // The result must include a row with the expected task text, and the printed dump shows
        // what was found otherwise.
        assertTrue(screen, screen.contains("Price check at"));
    }

    /** The search screen's scan: a product's code (data.json 1202 in Beijing) finds the task that carries it. */
    @Test
    public void aScannedProductCodeFindsItsTask() {
        SearchActivity hub = searchScreen(TaskDetailTest.mainScreen(110100));
        RoboMenu menu = new RoboMenu(hub);
        hub.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.menu_item_scan)).click();
        // The for-result record keeps the request intent, which receiveResult needs to route the
        // scanner's answer back.
        Intent scan = shadowOf(hub).getNextStartedActivityForResult().intent;
        WcsQrCodeActivity camera = Robolectric.buildActivity(WcsQrCodeScanningActivity.class, scan).setup().get();
        // handleResult is fed a decoded EAN-13 code directly, standing in for the camera's
        // decoder.
        camera.handleResult(new Result("6901234567892", null, null, BarcodeFormat.EAN_13), null, 1, 90, true);
        assertTrue(Wait.until(camera::isFinishing));
        // Returning RESULT_OK with the scanner's result intent makes the hub start the result
        // screen for the code.
        shadowOf(hub).receiveResult(scan, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView tasks = result.findViewById(R.id.lsv_tasks);
        assertTrue(Wait.until(() -> tasks.getAdapter().getCount() > 0));
        assertEquals(1202, ((JsonObject) tasks.getAdapter().getItem(0)).get("id").getAsLong());
    }

    /** A keyword searched shows in the history on coming back; the red clear-history button empties it. */
    @Test
    public void theClearButtonEmptiesTheSearchHistory() {
        MainActivity main = TaskDetailTest.mainScreen();
        // One search on the shared main screen records "price check" in the history the next
        // search screen shows.
        search(searchScreen(main), "price check");
        SearchActivity hub = searchScreen(main);
        ListView history = hub.findViewById(R.id.lsv_search_data);
        assertEquals("price check", history.getAdapter().getItem(0));
        assertTrue(Screens.dump(hub), Screens.dump(hub).contains("Search history"));
        ImageButton clear = hub.findViewById(R.id.btn_deleteHistory);
        assertNotNull("no picture", clear.getDrawable());
        assertEquals("Clear search history", clear.getContentDescription());
        Tap.on(clear);
        assertEquals(0, history.getAdapter().getCount());
        // A freshly opened search screen is also empty, so clearing outlasts the screen it was
        // done on.
        assertEquals(0, searchScreen(main).<ListView>findViewById(R.id.lsv_search_data).getAdapter().getCount());
    }

    /** In Guangzhou "广州" finds 9 tasks, 8 a page; with the category tab's "全部" (no subcategories) picked, pulling the list up brings the 9th, whose detail opens with page 2. */
    @Test
    public void theAllCategoryPagesOnThroughTheSameResults() {
        SearchResultActivity result = search(searchScreen(TaskDetailTest.mainScreen(440100)), "广州");
        ListView tasks = result.findViewById(R.id.lsv_tasks);
        // The first page holds 8 of the 9 matches, and the category tabs appear only after the
        // results.
        assertTrue(Wait.until(() -> tasks.getAdapter().getCount() == 8 && result.expandTabView.isShown()));
        // Tapping the first tab opens a popup, which the application's shadow gives as its latest
        // popup window.
        Tap.on(result.expandTabView.getChildAt(0));
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lvi_group)).performItemClick(null, 0, 0); // 全部
        Wait.settle();
        // Picking the all category reloads the same first page of 8.
        assertEquals(8, tasks.getAdapter().getCount());

        // scrolled to the end, the list is pulled up for the next page
        result.stickyLsv.getRefreshableView().fullScroll(View.FOCUS_DOWN);
        // The drag starts 10 px above the list's bottom, moves up 40 px and then 400 px over 150
        // ms and releases, which reads as a pull-up.
        float x = result.stickyLsv.getWidth() / 2f;
        float y = result.stickyLsv.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        result.stickyLsv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        result.stickyLsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        result.stickyLsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        result.stickyLsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
        // 9 rows means page 2 added the one remaining match to the first page's 8.
        assertTrue(Screens.dump(result), Wait.until(() -> tasks.getAdapter().getCount() == 9));
        // the 9th task is on the second page, which its detail is opened with
        Tap.on(Rows.shown(tasks, 8).findViewById(R.id.layout_content));
        // The row at index 8 is the 9th and lies on page 2, since page 1 holds rows 0 to 7.
        assertEquals(2, shadowOf(result).getNextStartedActivity().getIntExtra("clickPage", 0));
    }

    @Test
    public void emptyAndUnmatchedKeywords() {
        SearchActivity hub = searchScreen();
        // A keyword of spaces starts no result screen and shows the msg_keyword toast instead.
        assertEquals(null, search(hub, "  "));
        assertEquals(hub.getString(R.string.msg_keyword), ShadowToast.getTextOfLatestToast());

        SearchResultActivity result = search(hub, "nothing-like-this");
        assertEquals(0, ((ListView) result.findViewById(R.id.lsv_tasks)).getAdapter().getCount());
        String screen = Screens.dump(result);
        // Either language's empty-list message is accepted, since the text depends on the app's
        // language.
        assertTrue(screen, screen.contains("附近暂时没有任务") || screen.contains("No tasks here yet"));
    }
}
