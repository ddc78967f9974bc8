package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.brarara.android.location.activity.SelectLocationActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The task page's location.getCurrentPosition with isLocationMap opens the place picker; the picked place goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest extends StubServerTest {

    @Test
    public void picksANearbyPlace() throws Exception {
        System.setProperty("stub.location.latitude", "31.2440");
        System.setProperty("stub.location.longitude", "121.5070");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TaskPage page = new TaskPage(4096);
        page.exec("location", "getCurrentPosition", "[{\"type\":1,\"isLocationMap\":true,\"searchKeyWord\":[\"广场\"],\"searchRadius\":2000}]");
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), intent.getComponent().getClassName());

        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.location_listview);
        assertTrue("no places listed", Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        list.performItemClick(null, 0, 0);
        MenuBuilder menu = new MenuBuilder(picker);
        picker.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menuItem, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();

        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        String callback = page.poll();
        // the picked 正大广场 as the optional place, the phone's own position as the main one
        assertTrue(callback, callback.contains("\"success\":true") && callback.contains("\"optionalAddress\":\"上海市浦东新区陆家嘴西路168号\"")
                && callback.contains("\"coords\":{\"latitude\":31.244,\"longitude\":121.507}"));
    }
}
