package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.brarara.service.http.Response;
import com.brarara.service.service.AvailableService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.MessageSettingActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
     * screen; leaving it saves the settings; closing free mode there clears the flag and returns to the main screen.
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
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Wait.until(() -> answer(AvailableService.getInstance().getAvailableFlagV2_4()).getData().get("initialSetup").getAsInt() == 1));

        settings.findViewById(R.id.togglebtn_free).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
}
