package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Searching tasks by keyword from the tasks tab's search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StubServerTest {

    private static SearchActivity searchScreen() {
        MainActivity main = TaskDetailTest.mainScreen();
        main.findViewById(R.id.taskSearch).performClick();
        ShadowLooper.idleMainLooper();
        // the search box is the action bar's custom view, which Robolectric doesn't lay out in the window
        View box = ((View) ReflectionHelpers.getField(main, "editView")).findViewById(R.id.edtTxt_search);
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    private static SearchResultActivity search(SearchActivity hub, String keyword) {
        EditText input = ((View) ReflectionHelpers.getField(hub, "editView")).findViewById(R.id.edtTxt_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(hub).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        Wait.until(() -> ((ListView) result.findViewById(R.id.lsv_tasks)).getAdapter().getCount() > 0);
        return result;
    }

    @Test
    public void hotKeywordsShowAndATypedKeywordFindsItsTask() {
        SearchActivity hub = searchScreen();
        GridView hot = hub.findViewById(R.id.grdv_keywords);
        assertTrue("no hot keywords", Wait.until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0));

        SearchResultActivity result = search(hub, "price check");
        String screen = Screens.dump(result);
        System.out.println(screen);
        assertTrue(((ListView) result.findViewById(R.id.lsv_tasks)).getAdapter().getCount() > 0);
        assertTrue(screen, screen.contains("Price check at"));
    }

    @Test
    public void emptyAndUnmatchedKeywords() {
        SearchActivity hub = searchScreen();
        assertEquals(null, search(hub, "  "));
        assertEquals(hub.getString(R.string.msg_keyword), ShadowToast.getTextOfLatestToast());

        SearchResultActivity result = search(hub, "nothing-like-this");
        assertEquals(0, ((ListView) result.findViewById(R.id.lsv_tasks)).getAdapter().getCount());
        String screen = Screens.dump(result);
        assertTrue(screen, screen.contains("附近暂时没有任务") || screen.contains("No tasks here yet"));
    }
}
