package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.sqlite.BarcodeTable;
import com.brarara.service.sqlite.HereCityTable;
import com.brarara.service.sqlite.WcsSQLiteHelper;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.NSplashActivity;
import com.brarara.wcs.ui.WelcomeGuideFristActivity;
import com.brarara.wcs.ui.city.NationalCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Choosing the city on the first run: the picker after the welcome guide. */
@RunWith(RobolectricTestRunner.class)
public class CityTest extends StubServerTest {

    static List<String> cities(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
        names.add(((City) list.getAdapter().getItem(i)).getEname());
        }
        return names;
    }

    /** The picker the welcome guide opens on the first run (the edition's own). */
    static <T extends Activity> T firstRunPicker(Class<T> picker) {
        Activity splash = Robolectric.buildActivity(NSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WelcomeGuideFristActivity guide = Robolectric.buildActivity(WelcomeGuideFristActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        Tap.on(guide.tvSkipGuide);
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(picker.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(picker, next).setup().get();
    }

    /** The national picker once its list has come: the cities load, then the GPS row's lookup (no fix here) ends in this country's cities. */
    private static NationalCityActivity listedPicker() {
        NationalCityActivity picker = firstRunPicker(NationalCityActivity.class);
        assertTrue(Wait.until(() -> picker.stickyListView.getWrappedList().getAdapter().getCount() > 1));
        return picker;
    }

    /** The city list after a tap on one of the picker's segments. */
    private static ListView segment(NationalCityActivity picker, int button) {
        RadioGroup segments = picker.getSupportActionBar().getCustomView().findViewById(R.id.segmentRadioGroup);
        segments.check(button);
        return picker.stickyListView.getWrappedList();
    }

    @Test
    public void firstRunPicksTheCityFromTheList() {
        NationalCityActivity picker = listedPicker();
        ListView list = segment(picker, R.id.button_two);
        assertTrue(cities(list).toString(), cities(list).contains("Phnom Penh") && !cities(list).contains("Kuala Lumpur"));
        // back to this country's cities; Kuala Lumpur, the located city, is chosen
        segment(picker, R.id.button_one);
        assertEquals("Kuala Lumpur", ((City) list.getAdapter().getItem(1)).getEname());
        list.performItemClick(null, 1, 1);
        assertEquals(6004L, LocationService.getInstance().getSelectedCity().getCityId());
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    /** Another country's city than the located one: the picker asks first, then switches to it. */
    @Test
    public void firstRunPicksAnotherCityAfterAsking() {
        NationalCityActivity picker = listedPicker();
        ListView list = segment(picker, R.id.button_two);
        int row = cities(list).indexOf("Phnom Penh") + 1;
        City phnomPenh = (City) list.getAdapter().getItem(row);
        list.performItemClick(null, row, row);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        Tap.on(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(phnomPenh.getCityId(), LocationService.getInstance().getSelectedCity().getCityId());
        assertTrue(picker.isFinishing());
    }

    /** An update from a version 8 database, which has no HERE city and no barcode table yet, adds them. */
    @Test
    public void anUpdateFromVersion8AddsTheHereCityTable() {
        WcsSQLiteHelper helper = WcsSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = SQLiteDatabase.create(null);
        helper.onCreate(db);
        db.execSQL(HereCityTable.getInstance().toDropTableSql());
        db.execSQL(BarcodeTable.getInstance().toDropTableSql());
        helper.onUpgrade(db, 8, 11);
        assertTrue(HereCityTable.getInstance().getAllCities(db).isEmpty());
        db.close();
    }

    /** The Cambodia edition's picker closes from the close button beside its country segments. */
    @Test
    public void cambodiaPickerClosesFromItsButton() {
        try (Edition edition = inEdition("km")) {
            NationalCityActivity picker = firstRunPicker(NationalCityActivity.class);
            Tap.on(picker.getSupportActionBar().getCustomView().findViewById(R.id.imageView_clear));
            assertTrue(picker.isFinishing());
        }
    }
}
