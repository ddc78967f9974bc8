package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.WcsApplication;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.city.CityActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The China edition's city picker on the first run: its hot cities (the stand-in's cities with open tasks). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChinaCityTest.ChinaEditionApplication.class)
public class ChinaCityTest extends StubServerTest {

    /** The app as the China edition's build starts it: its manifest names the edition "zh" (the location service keeps the edition it starts with). */
    public static class ChinaEditionApplication extends WcsApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData.putString("EDITION", "zh");
            super.onCreate();
        }
    }

    @Test
    public void firstRunPicksAHotCity() {
        CityActivity picker = CityTest.firstRunPicker(CityActivity.class);
        GridView hot = picker.findViewById(R.id.city_gridview);
        assertTrue(Wait.until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3));
        City beijing = (City) hot.getAdapter().getItem(0);
        assertEquals("Beijing", beijing.getEname());
        // the three hot cities stand side by side in the grid; a touch on Beijing's button reaches the grid's row
        ShadowLooper.idleMainLooper();
        assertEquals(3, hot.getChildCount());
        View row = hot.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        hot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        hot.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // not the located city: the picker asks first
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(beijing.getCityId(), LocationService.getInstance().getSelectedCity().getCityId());
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }
}
