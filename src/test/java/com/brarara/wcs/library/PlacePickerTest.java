package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.android.location.activity.SelectLocationActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The task page's location.getCurrentPosition with isLocationMap opens the place picker; a place found through
 * its search box and tapped in the list goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest extends StubServerTest {

    /** A task page on a phone near 人民广场 whose script asks for the current position with the place picker. */
    private static TaskPage pageNearPeoplesSquare() throws Exception {
        System.setProperty("stub.location.latitude", "31.2440");
        System.setProperty("stub.location.longitude", "121.5070");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TaskPage page = new TaskPage(4096);
        page.exec("location", "getCurrentPosition", "[{\"type\":1,\"isLocationMap\":true,\"searchKeyWord\":[\"广场\"],\"searchRadius\":2000}]");
        return page;
    }

    @Test
    public void picksAPlaceFoundInTheSearchBox() throws Exception {
        TaskPage page = pageNearPeoplesSquare();
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), intent.getComponent().getClassName());

        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.location_listview);
        assertTrue("no places listed", Wait.until(() -> Rows.count(list) == 1));
        // 人民广场 is past the 2 km round the phone; the user finds it by name
        ((EditText) picker.findViewById(R.id.search_input)).setText("广场");
        Tap.on(picker.findViewById(R.id.image_select_search));
        assertTrue(Screens.dump(picker), Wait.until(() -> Rows.count(list) == 4));
        Tap.on(Rows.shown(list, 1));
        Tap.on(picker.findViewById(R.id.menuItem));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();

        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        String callback = page.poll();
        // the picked 人民广场 as the optional place, the phone's own position as the main one
        assertTrue(callback, callback.contains("\"success\":true") && callback.contains("\"optionalAddress\":\"上海市黄浦区人民大道120号\"")
                && callback.contains("\"coords\":{\"latitude\":31.244,\"longitude\":121.507}"));
    }

    @Test
    public void keepsThePickedPlaceWhenMorePlacesAreLoaded() throws Exception {
        Intent intent = shadowOf(pageNearPeoplesSquare().activity).getNextStartedActivity();
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.location_listview);
        assertTrue("no places listed", Wait.until(() -> Rows.count(list) == 1));
        // every place's address names its district, so the search finds a first page of 10 and more behind it
        ((EditText) picker.findViewById(R.id.search_input)).setText("区");
        Tap.on(picker.findViewById(R.id.image_select_search));
        assertTrue(Screens.dump(picker), Wait.until(() -> Rows.count(list) == 10));
        View picked = Rows.shown(list, 3);
        String address = ((TextView) picked.findViewById(R.id.textview_select_location_address)).getText().toString();
        Tap.on(picked);

        // the user scrolls to the end of the list and pulls it up for the next page
        Rows.shown(list, 9);
        View layout = picker.findViewById(R.id.location_swiperefreshlayout);
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
        assertTrue(Screens.dump(picker), Wait.until(() -> Rows.count(list) == 20));

        Tap.on(picker.findViewById(R.id.menuItem));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(address, result.getStringExtra("optionalAddress"));
    }
}
