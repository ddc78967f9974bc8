/*
 * Runs the main screen's home tab against the stubbed backend. It checks that the feed's notice,
 * banner, category and tag appear for Kuala Lumpur, and that another city's banner does not. A
 * banner tap must start the campaign screen titled after that banner, and recommended project rows
 * must start the project they show. withText finds a view by its exact text, so a test can climb
 * from it to the clickable view holding it.
 */
package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.ActivityActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab of the main screen, filled from the backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StubServerTest {

    /**
     * Depth-first search from view that returns the first TextView whose text equals text exactly,
     * or null when none does; children are tried in index order, so the earliest match in the tree
     * wins.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition checks for a ViewGroup on each pass, so a leaf view ends the search
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheFeedAndABannerOpensItsCampaign() {
        MainActivity main = TaskDetailTest.mainScreen();
        // the headline notice, the banner, a category and a tag of Kuala Lumpur
        String[] feed = {"Review hours changed", "Double reward on your first task", "Store tasks", "High reward"};
        // The wait's result is not asserted here, so that the loop below can name the exact string
        // that is missing together with the screen dump.
        Wait.until(() -> java.util.Arrays.stream(feed).allMatch(Screens.dump(main)::contains));
        String screen = Screens.dump(main);
        for (String shown : feed) {
            assertTrue(shown + " missing:\n" + screen, screen.contains(shown));
        }
        // a banner of other cities isn't shown
        assertTrue(screen, !screen.contains("Store task week"));
        // the project under the feed, scrolled to
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.rfLv_task)).getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(list) > 0));
        // Scrolling to row 0 lays out its views, so the project's text appears in the next dump.
        Rows.shown(list, 0);
        assertTrue(Screens.dump(main), Screens.dump(main).contains("Record shelf prices of 10 items"));
        list.setSelection(0);

        View banner = withText(main.getWindow().getDecorView(), "Double reward on your first task");
        // The text view may have no listener of its own; climbing through its parents reaches the
        // view that handles the banner's tap.
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        Tap.on(banner);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityActivity.class.getName(), next.getComponent().getClassName());
        ActivityActivity campaign = Robolectric.buildActivity(ActivityActivity.class, next).setup().get();
        // The campaign's web view may only be attached after setup, so the test waits for it
        // before reading the title.
        assertTrue(Wait.until(() -> campaign.webView != null && campaign.webView.getParent() != null));
        assertEquals("Double reward on your first task", campaign.getTitle().toString());
    }

    /** The recommended projects under the feed: a tap on a row opens the project that row shows. */
    @Test
    public void aRecommendedProjectRowOpensItsProject() {
        MainActivity main = TaskDetailTest.mainScreen(ChannelsTest.SHANGHAI);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.rfLv_task)).getRefreshableView();
        assertTrue(Screens.dump(main), Wait.until(() -> Rows.count(list) >= 2));
        firstRowsOpenTheirProjects(main, list);
    }

    /** Taps the first two rows of a list of projects: each opens the project it shows. */
    public static void firstRowsOpenTheirProjects(Activity screen, ListView list) {
        // Each pass reads the project name before tapping its row. getNextStartedActivity removes
        // the intent it returns, so each pass checks only the start its own tap caused. The list
        // must hold at least two rows.
        for (int i = 0; i < 2; i++) {
            String shown = ((TextView) Rows.view(list, i).findViewById(R.id.txtV_proName)).getText().toString();
            Rows.tap(list, i);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(shown, next.getStringExtra("name"));
        }
    }
}
