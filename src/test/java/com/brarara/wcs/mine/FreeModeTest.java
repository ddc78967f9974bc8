package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarara.service.http.Response;
import com.brarara.service.service.AvailableService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.FreeActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.MessageSettingActivity;
import com.brarara.wcs.ui.TaskActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeModeTest extends StubServerTest {

    private static Response answer(Observable<Response> call) {
        Response[] r = new Response[1];
        call.subscribe(x -> r[0] = x, e -> { });
        assertTrue(Wait.until(() -> r[0] != null));
        return r[0];
    }

    /**
     * Free mode as MainActivity's free button runs it (China edition): mark free, then the first-time settings
     * screen, where the phone row edits the number; leaving it saves the settings; closing free mode there clears the
     * flag and returns to the main screen.
     */
    @Test
    public void markFreeThenSettingsThenClose() {
        SignedIn.newCustomer();
        Map<String, Object> flag = new HashMap<>();
        flag.put("flag", 1);
        answer(AvailableService.getInstance().updateAvailableFlagV2_4(flag));
        assertEquals(0, answer(AvailableService.getInstance().getAvailableFlagV2_4()).getData().get("initialSetup").getAsInt());

        Intent intent = new Intent().putExtra("initialSetup", 0).putExtra("allowGpsTrack", 0);
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(settings).contains("3 km")));
        Tap.on(settings.findViewById(R.id.layout_modifytel));
        ((EditText) settings.findViewById(R.id.edittext_tel)).setText("13912345678");
        Tap.on(settings.findViewById(R.id.textView_done));
        assertEquals("139****5678", ((TextView) settings.findViewById(R.id.textView_tel)).getText().toString());
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Wait.until(() -> answer(AvailableService.getInstance().getAvailableFlagV2_4()).getData().get("initialSetup").getAsInt() == 1));

        Tap.on(settings.findViewById(R.id.togglebtn_free));
        Tap.on(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // leaving the settings also opens the free-mode feed, before or after the main screen
        List<String> started = new ArrayList<>();
        assertTrue(Wait.until(() -> {
            for (Intent next; (next = shadowOf(settings).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return settings.isFinishing() && started.contains(MainActivity.class.getName());
        }));
        assertEquals(0, answer(AvailableService.getInstance().getAvailableFlagV2_4()).getData().get("flag").getAsInt());
    }

    /** The settings screen shows one free time; its remove icon drops it, and leaving the screen saves no free time. */
    @Test
    public void aRemovedFreeTimeIsNotSaved() {
        SignedIn.newCustomer();
        Intent intent = new Intent().putExtra("initialSetup", 0).putExtra("allowGpsTrack", 0);
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(settings).contains("3 km")));
        ViewGroup times = settings.findViewById(R.id.layout_time);
        assertEquals(1, times.getChildCount());
        Tap.on(times.getChildAt(0).findViewById(R.id.img_icon));
        assertEquals(0, times.getChildCount());
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Wait.until(() -> answer(AvailableService.getInstance().getAvailableFlagV2_4()).getData().get("initialSetup").getAsInt() == 1));
        assertEquals(0, answer(AvailableService.getInstance().getAvailableUserInfoV2_4()).getData()
                .getAsJsonObject("availableTime").getAsJsonArray("availableTime").size());
    }

    /**
     * The main screen's free button (China edition) on first use opens the settings: the customer keeps two of the four
     * message types, 3 km, and lets free mode track the phone. Opened again, the main screen reports the phone's
     * position; a tap beside the free menu's icons closes the menu, and, opened again, its feed lists the messages of
     * those types within 3 km of it; a row opens the task it names.
     */
    @Test
    public void feedListsTheChosenTypesWithinTheChosenDistance() {
        SignedIn.newCustomer();
        try (Edition edition = inEdition("zh")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            Wait.settle();
            shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Tap.on(main.findViewById(R.id.taskFree));
            assertTrue(Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null));
            MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertTrue(Wait.until(() -> Screens.dump(settings).contains("3 km")));
            assertTrue(((CheckBox) settings.findViewById(R.id.cb_msg2)).isChecked());
            Tap.on(settings.findViewById(R.id.cb_msg2));
            assertTrue(((CheckBox) settings.findViewById(R.id.cb_msg3)).isChecked());
            Tap.on(settings.findViewById(R.id.cb_msg3));
            Tap.on(settings.findViewById(R.id.togglebtn_location));
            ViewGroup distances = settings.findViewById(R.id.layout_distance);
            for (int i = 0; i < distances.getChildCount(); i++) {
                if (((RadioButton) distances.getChildAt(i)).getText().toString().equals("3 km")) {
                    Tap.on(distances.getChildAt(i));
                }
            }
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Wait.settle();

            // the phone's last fix, as the location service keeps it: Lujiazui, Shanghai
            SpUtils.encode("latitude", 31.2397);
            SpUtils.encode("longitude", 121.4998);
            MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            Wait.settle();
            shadowOf((LocationManager) again.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Tap.on(again.findViewById(R.id.taskFree));
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Tap.on(menu.getContentView().findViewById(R.id.parent)); // beside the icons: the menu closes
            assertFalse(menu.isShowing());
            Tap.on(again.findViewById(R.id.taskFree));
            Tap.on(menu.getContentView().findViewById(R.id.arc_message));
            FreeActivity feed = Robolectric.buildActivity(FreeActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
            ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pullToRefreshListView_free)).getRefreshableView();
            assertTrue(Screens.dump(feed), Wait.until(() -> Screens.dump(feed).contains("Shelf photos at Lawson Lujiazui")));
            assertEquals(Screens.dump(feed), 2, Rows.count(list));
            assertTrue(Screens.dump(feed).contains("The North Bund store check ends tomorrow"));
            Rows.tap(list, Rows.find(list, "Lawson Lujiazui")); // its row carries the task's link
            Intent task = shadowOf(feed).getNextStartedActivity();
            assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
            assertEquals("1004", task.getStringExtra("taskId"));
        }
    }
}
