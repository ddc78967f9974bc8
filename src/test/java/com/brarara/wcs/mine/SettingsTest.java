package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.LanguageSettingActivity;
import com.brarara.wcs.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StubServerTest {

    /** The app's services are singletons that outlive a test: the next tests get the phone's English back. */
    @After
    public void backToEnglish() {
        SystemService.getInstance().setLanguage("en");
    }

    /** More tab, language row: the supported languages load; picking one and saving switches the app and relaunches it. */
    @Test
    public void languageRowSwitchesTheLanguage() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.more);
        main.findViewById(R.id.txtV_setting_language).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageSettingActivity.class.getName(), next.getComponent().getClassName());

        LanguageSettingActivity screen = Robolectric.buildActivity(LanguageSettingActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(screen).contains("Bahasa Melayu")));
        ListView list = screen.listView;
        int ms = 2;
        list.performItemClick(list.getChildAt(ms), ms, ms);
        screen.findViewById(R.id.menuItem_clearAll).performClick();
        assertEquals("ms", SystemService.getInstance().getLanguage());
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** More tab, clear cache: the external cache folder is emptied. */
    @Test
    public void clearCacheEmptiesTheCacheFolder() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = SignedIn.mainOnTab(R.id.more);
        File cached = new File(main.getExternalCacheDir(), "old.jpg");
        Files.write(cached.toPath(), new byte[4096]);
        main.findViewById(R.id.txtV_setting_clear_cache).performClick();
        assertTrue(Wait.until(() -> !cached.exists()));
    }
}
