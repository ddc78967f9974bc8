package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.brarara.mundo.service.MundoService;
import com.brarara.service.http.Response;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.service.DownloadWcsApkService;
import com.brarara.wcs.ui.LanguageSettingActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.NotificationActivity;
import com.brarara.wcs.util.WcsUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.UnaryOperator;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StubServerTest {

    /** The app's services are singletons built with an earlier test's application: the language is this one's. */
    @Before
    public void languageOfThisApp() {
        SystemService.getInstance().context = RuntimeEnvironment.getApplication();
    }

    /** The app's services are singletons that outlive a test: the next tests get the phone's English back. */
    @After
    public void backToEnglish() {
        SystemService.getInstance().setLanguage("en");
    }

    /**
     * More tab, language row: the supported languages load; picking one and saving switches the app and relaunches
     * it, and its screens come back with that language's labels.
     */
    @Test
    public void languageRowSwitchesTheLanguage() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.more);
        assertEquals("More", main.getSupportActionBar().getTitle().toString());
        int zh = 0;
        pickLanguage(main, zh);
        assertEquals("zh", SystemService.getInstance().getLanguage());
        main = SignedIn.mainOnTab(R.id.more);
        assertEquals("更多", main.getSupportActionBar().getTitle().toString());
        int en = 1;
        pickLanguage(main, en);
        assertEquals("en", SystemService.getInstance().getLanguage());
        assertEquals("More", SignedIn.mainOnTab(R.id.more).getSupportActionBar().getTitle().toString());
    }

    static void pickLanguage(MainActivity main, int row) {
        Tap.on(main.findViewById(R.id.txtV_setting_language));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageSettingActivity.class.getName(), next.getComponent().getClassName());

        LanguageSettingActivity screen = Robolectric.buildActivity(LanguageSettingActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(screen).contains("Bahasa Melayu")));
        ListView list = screen.listView;
        Tap.on(list.getChildAt(row));
        Tap.on(screen.findViewById(R.id.menuItem_clearAll));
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
        Tap.on(main.findViewById(R.id.txtV_setting_clear_cache));
        assertTrue(Wait.until(() -> !cached.exists()));
    }

    /**
     * A newer version published on the backend: the main screen's start-up check shows the update dialog with its
     * notes; "update" binds the download service, which fetches the package from the file service and hands it to
     * the installer.
     */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws IOException {
        byte[] apk = new byte[200 * 1024];
        Arrays.fill(apk, (byte) 7);
        String url = StubServer.start(PORT).publishVersion("1.1", apk);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Bug fixes and stability improvements".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            Intent install = download(url);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        } finally {
            StubServer.start(PORT).publishVersion("1.0", new byte[0]);
        }
    }

    /**
     * The package of an earlier update still lies where the download goes: the newer one is fetched all the same and
     * handed to the installer.
     */
    @Test
    public void newerVersionReplacesAnEarlierDownload() throws IOException {
        byte[] apk = new byte[200 * 1024];
        Arrays.fill(apk, (byte) 7);
        byte[] earlier = new byte[300 * 1024];
        Arrays.fill(earlier, (byte) 3);
        Files.write(new File(Environment.getExternalStorageDirectory(), "wcs.apk").toPath(), earlier);
        String url = StubServer.start(PORT).publishVersion("1.1", apk);
        try {
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            Intent install = download(url);
            assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        } finally {
            StubServer.start(PORT).publishVersion("1.0", new byte[0]);
        }
    }

    /** The file service is down when "update" is tapped: the download's notice goes and the dialog lets the service go. */
    @Test
    public void updateThatCannotBeFetchedEndsTheDownload() {
        downloadFails(url -> "http://127.0.0.1:1/files/APK1.1");
    }

    /** The file service lacks the offered package: its error answer is not handed to the installer. */
    @Test
    public void updateTheFileServiceLacksIsNotInstalled() {
        downloadFails(url -> url + "-gone");
    }

    /**
     * A newer version is offered and its download tapped, from an address made from the published one that fails: the
     * download's notice goes, the dialog lets the service go and nothing is handed to the installer.
     */
    private static void downloadFails(UnaryOperator<String> address) {
        String url = StubServer.start(PORT).publishVersion("1.1", new byte[1024]);
        try {
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            Application app = tapDownload(address.apply(url));
            NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Wait.until(() -> shadowOf(app).getUnboundServiceConnections().size() == 1
                    && shadowOf(notices).size() == 0));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            StubServer.start(PORT).publishVersion("1.0", new byte[0]);
        }
    }

    /** Taps the offered update's download and returns the installer's intent. */
    private static Intent download(String url) {
        Application app = tapDownload(url);
        Intent[] install = new Intent[1];
        assertTrue(Wait.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        return install[0];
    }

    /**
     * Taps the offered update's download, with no screen started before it left to be seen: the system binds the service
     * the dialog asks for and hands it the bind intent.
     */
    private static Application tapDownload(String url) {
        Application app = RuntimeEnvironment.getApplication();
        DownloadWcsApkService service = Robolectric.setupService(DownloadWcsApkService.class);
        Intent bind = new Intent(app, DownloadWcsApkService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DownloadWcsApkService.class),
                service.onBind(new Intent(bind).putExtra("downloadUrl", url)));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        return app;
    }

    /**
     * More tab, notifications row: the switches show the backend's push settings; a push type turned off stays off on
     * the backend; the push switch of a device the backend hasn't registered springs back.
     */
    @Test
    public void notificationRowKeepsThePushSettings() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.more);
        Tap.on(main.findViewById(R.id.txtV_setting_message));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> screen.toggBtnReworkPush.isChecked()));
        assertFalse(screen.toggBtnDevicePush.isChecked());
        // each switch says which notices it turns on and off
        assertEquals("Push notifications", screen.toggBtnDevicePush.getText().toString());
        assertEquals("Task sent back for rework", screen.toggBtnReworkPush.getText().toString());

        Tap.on(screen.toggBtnReworkPush);
        assertTrue(Wait.until(() -> screen.toggBtnReworkPush.isEnabled()));
        Tap.on(screen.toggBtnDevicePush);
        assertTrue(Wait.until(() -> screen.toggBtnDevicePush.isEnabled()));
        assertFalse(screen.toggBtnDevicePush.isChecked());

        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> again.toggBtnApprovePush.isChecked()));
        assertFalse(again.toggBtnReworkPush.isChecked());
    }

    /** More tab, offline data: new answer-engine data is flagged; "re-download" on the sheet fetches it, and the data kept is then current. */
    @Test
    public void offlineDataRowRedownloadsTheEngineData() {
        MainActivity main = SignedIn.mainOnTab(R.id.more);
        View newData = main.findViewById(R.id.txtV_newData);
        View progress = main.findViewById(R.id.pgsBar);
        assertTrue(Wait.until(() -> newData.getVisibility() == View.VISIBLE));
        Tap.on(main.findViewById(R.id.layout_setting_check_data));
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        if (main.getString(R.string.setting_check_kayle).equals(shadowOf(sheet).getMessage())) {
            // on mobile data: the warning first, "ok" is its negative button
            AlertDialog warning = sheet;
            Tap.on(warning.getButton(DialogInterface.BUTTON_NEGATIVE));
            assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != warning));
            sheet = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(main.getString(R.string.setting_redownload), shadowOf(sheet).getItems()[1].toString());
        shadowOf(sheet).clickOnItem(1);
        assertTrue(Wait.until(() -> progress.getVisibility() == View.INVISIBLE && newData.getVisibility() == View.GONE));

        Response[] served = new Response[1];
        MundoService.getInstance().getKayleOfflineJson(WcsUtil.getKayleV2Url()).subscribe(r -> served[0] = r);
        assertTrue(Wait.until(() -> served[0] != null));
        assertFalse(MundoService.getInstance().checkKayleVersion(WcsUtil.getKayleV2Url(), served[0].getData(), main));
    }

    /** New offline data naming a file the server does not serve: the download fails, and the data is still to be fetched. */
    @Test
    public void offlineDataFileTheServerLacksFailsTheDownload() {
        String url = WcsUtil.getKayleV2Url();
        Response[] served = new Response[1];
        MundoService.getInstance().getKayleOfflineJson(url).subscribe(r -> served[0] = r);
        assertTrue(Wait.until(() -> served[0] != null));
        JsonObject offline = served[0].getData().deepCopy();
        offline.addProperty("version", offline.get("version").getAsInt() + 1);
        offline.getAsJsonArray("files").add("gone.js");

        Throwable[] failed = new Throwable[1];
        MundoService.getInstance().downloadKayle(url, offline, PublishSubject.create(), () -> false)
                .subscribeOn(Schedulers.io()).subscribe(s -> { }, e -> failed[0] = e);
        assertTrue(Wait.until(() -> failed[0] != null));
        assertTrue(MundoService.getInstance().checkKayleVersion(url, offline, RuntimeEnvironment.getApplication()));
    }
}
