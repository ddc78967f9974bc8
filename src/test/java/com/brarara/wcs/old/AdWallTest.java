/*
 * Exercises the old offer-wall screens under Robolectric. The hub test stores a customerId in the
 * default shared preferences, waits for the hub's list to load, then for each of three rows taps
 * it, confirms the dialog and builds the started wall activity to check its title and empty offer
 * list. Without that preference, the same confirm leads to LoginActivity instead. The last two
 * tests build the library's WallActivity directly with a url extra and drive its WebView: the
 * client's URL routing, and a page method reached through the registered JavaScript interface.
 */
package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ad.AdProjectActivity;
import com.brarara.wcs.ad.DLTaskActivity;
import com.brarara.wcs.ad.DmActivity;
import com.brarara.wcs.ad.YjfActivity;
import com.brarara.wcs.account.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorririo.yjf.cache.AdCache;
import com.lorririo.yjf.sdk.view.WallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The offer walls: the hub (AdProjectActivity, a projectType 7 row of the old home's project list, which nothing in
 * the running app shows, so it is started directly) lists the walls from 1/adtasks/getADWallTasks; a row, once
 * confirmed, opens its wall, whose SDK stand-in has no offers and zero points.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWallTest extends StubServerTest {

    @Test
    public void hubOpensEachWallEmpty() {
        // commit() writes synchronously, so the id is stored before the hub is created; the
        // signed-out test leaves it out and is sent to sign-in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("customerId", 10001L).commit();
        AdProjectActivity hub = Robolectric.buildActivity(AdProjectActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.listView)).getRefreshableView();
        // Rows come from an asynchronous request; at least three are needed because three rows are
        // tapped below.
        assertTrue(Wait.until(() -> Rows.count(list) >= 3));
        // The dump is printed for inspection only; no assertion depends on it.
        System.out.println(Screens.dump(hub));

        // The order matches the hub's rows: row i is expected to open walls[i].
        Class<?>[] walls = {DmActivity.class, DLTaskActivity.class, YjfActivity.class};
        for (int i = 0; i < walls.length; i++) {
            Tap.on(Rows.shown(list, i)); // the wall's banner
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            Tap.on(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
            // Idling the main looper runs the start posted by the confirm, so the started intent
            // is available to read.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(walls[i].getName(), next.getComponent().getClassName());
            // The unchecked cast is needed because the array holds Class<?>, while buildActivity
            // wants an Activity class.
            @SuppressWarnings("unchecked")
            Activity wall = Robolectric.buildActivity((Class<Activity>) walls[i], next).setup().get();
            ShadowLooper.idleMainLooper();
            String screen = Screens.dump(wall);
            System.out.println(screen);
            // Each wall is expected to show the title it was handed in the intent's "title" extra.
            assertTrue(screen.contains(next.getStringExtra("title")));
            if (wall instanceof DmActivity) {
                assertTrue(screen.contains("我的当前：0"));
            }
            // DLTaskActivity's offer list uses the id listView, while the other two walls use
            // listView01.
            ListView offers = ((PullToRefreshListView) wall.findViewById(
                    walls[i] == DLTaskActivity.class ? R.id.listView : R.id.listView01)).getRefreshableView();
            assertEquals(0, Rows.count(offers));
        }
    }

    @Test
    public void signedOutUserIsSentToSignIn() {
        // No customerId is written here, so the confirm below counts as signed out.
        AdProjectActivity hub = Robolectric.buildActivity(AdProjectActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(list) >= 3));
        Rows.tap(list, 0);
        Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallOpensOtherSitesInTheBrowser() {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class,
                new Intent().putExtra("url", "http://sdk.adwall.example/EScore_Service/vm1/scorewall.html")).setup().get();
        // The WebView is reached by position, as the first child of the content frame's first
        // child, so any change to the wall's view tree breaks this lookup.
        FrameLayout root = (FrameLayout) ((FrameLayout) wall.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL on the wall's own host is loaded inside the WebView.
        client.shouldOverrideUrlLoading(web, "http://sdk.adwall.example/EScore_Service/vm1/detail.html");
        assertEquals("http://sdk.adwall.example/EScore_Service/vm1/detail.html", shadowOf(web).getLastLoadedUrl());
        // A URL on another host leaves the last loaded URL unchanged and starts an ACTION_VIEW
        // intent instead.
        client.shouldOverrideUrlLoading(web, "https://shop.example/item/7");
        assertEquals("http://sdk.adwall.example/EScore_Service/vm1/detail.html", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/item/7", browser.getDataString());
    }

    @Test
    public void wallDownloadsAnOfferWithAStepInItsPageFields() throws Exception {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class,
                new Intent().putExtra("url", "http://sdk.adwall.example/EScore_Service/vm1/scorewall.html")).setup().get();
        FrameLayout root = (FrameLayout) ((FrameLayout) wall.findViewById(android.R.id.content)).getChildAt(0);
        // The page object is the one registered on the WebView under the JavaScript name "wall".
        Object page = shadowOf((WebView) root.getChildAt(0)).getJavascriptInterface("wall");
        // The method is looked up by its full eight-parameter signature, since the interface's
        // class is only known at run time.
        java.lang.reflect.Method click = page.getClass().getMethod("clickOnAndroid", String.class, String.class,
                String.class, String.class, String.class, long.class, int.class, int.class);
        click.setAccessible(true);
        // page type, package node, plugin node and the step: four fields
        click.invoke(page, "http://sdk.adwall.example/apk/game.apk", "4711", "Game", "com.example.game", "1,pkg,plugin,2", 1024L, 0, 0);
        // The download handling runs through the main looper, so it is idled before the cache is
        // read.
        ShadowLooper.idleMainLooper();
        // The cache is keyed by the second argument, 4711; the step, 2, is the last of the four
        // comma-separated fields in "1,pkg,plugin,2".
        assertEquals(2, AdCache.cache.get("4711").wallInfo.step);
    }
}
