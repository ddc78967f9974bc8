package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.account.CustomerProfilesActivity;
import com.brarara.wcs.ui.account.UpdateCustomerNameActivity;
import com.brarara.wcs.ui.account.UpdatePasswordActivity;
import com.brarara.wcs.ui.mine.CropperActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;
import com.brarara.wcs.util.system.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in customer's account screen: the name is changed once, the password with the current one; the avatar is taken with the camera; the details list the surveys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar's pixels; one sandbox for the class, as the stand-in's codes are read from it
public class ProfileTest extends ChinaEditionTest {

    /** Clicks the screen's menu item (the action bar's "save"). */
    static void menu(Activity a) {
        Menu menu = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menuItem, 0);
    }

    /** The hint of a box that is shown; a password box must hide what is typed, as the sign-in one does. */
    static String hintShown(Activity a, int id) {
        TextView box = a.findViewById(id);
        assertTrue(Screens.dump(a), box.isShown());
        String entry = a.getResources().getResourceEntryName(id);
        assertEquals(entry, entry.contains("psw"), box.getTransformationMethod() instanceof PasswordTransformationMethod);
        return String.valueOf(box.getHint());
    }

    /** The main screen on the mine tab, for the signed-in customer. */
    static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Tap.on(main.findViewById(R.id.mine));
        Wait.settle();
        return main;
    }

    /** The account screen as the mine tab's header opens it for a signed-in customer. */
    static CustomerInfoActivity accountScreen() {
        MainActivity main = mineTab();
        Tap.on(main.findViewById(R.id.layout_mine_header_login));
        CustomerInfoActivity info = next(main, CustomerInfoActivity.class);
        Wait.settle();
        return info;
    }

    @Test
    public void changesTheNameOnceAndThePassword() {
        SignUpTest.register("13800003333", "first12");
        CustomerInfoActivity info = accountScreen();

        Tap.on(info.findViewById(R.id.layout_username));
        UpdateCustomerNameActivity name = next(info, UpdateCustomerNameActivity.class);
        assertEquals("Enter the new user name", hintShown(name, R.id.edittext_new_username));
        type(name, R.id.edittext_new_username, "12345");
        menu(name);
        assertEquals("A user name can't be digits only", ShadowToast.getTextOfLatestToast());
        type(name, R.id.edittext_new_username, "fieldfan");
        menu(name);
        Tap.on(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertTrue(Wait.until(() -> "fieldfan".equals(UserService.getInstance().getUser().getUserName())));
        assertEquals("fieldfan", ((TextView) name.findViewById(R.id.edittext_username)).getText().toString());
        // changed once: the name screen opened again shows the name only, with no box for a new one
        CustomerInfoActivity again = accountScreen();
        Tap.on(again.findViewById(R.id.layout_username));
        UpdateCustomerNameActivity locked = next(again, UpdateCustomerNameActivity.class);
        assertFalse(Screens.dump(locked), locked.findViewById(R.id.edittext_new_username).isShown());

        Tap.on(info.findViewById(R.id.layout_psw));
        UpdatePasswordActivity psw = next(info, UpdatePasswordActivity.class);
        Wait.settle();
        assertEquals("Enter the current password", hintShown(psw, R.id.edittext_old_psw));
        assertEquals("Enter the new password", hintShown(psw, R.id.edittext_new_psw));
        assertEquals("Enter the new password again", hintShown(psw, R.id.edittext_psw_ensure));
        type(psw, R.id.edittext_old_psw, "wrong12");
        type(psw, R.id.edittext_new_psw, "second12");
        type(psw, R.id.edittext_psw_ensure, "second12");
        menu(psw);
        TextView hint = psw.findViewById(R.id.textView_hint);
        assertTrue(Screens.dump(psw), Wait.until(() -> hint.getText().toString().contains("Wrong current password")));
        assertFalse(psw.isFinishing());
        type(psw, R.id.edittext_old_psw, "first12");
        menu(psw);
        assertTrue(Screens.dump(psw), Wait.until(psw::isFinishing));

        UserService.getInstance().removeUser();
        PasswordTest.signIn("13800003333", "second12");
        assertTrue(Wait.until(() -> UserService.getInstance().isLogin()));
    }

    /** The avatar from the camera: the crop screen gets the photo taken, and the cut picture, kept on the file service, shows on the mine tab. */
    @Test
    public void takesTheAvatarWithTheCamera() throws IOException {
        SignUpTest.register("13800003335", "first12");
        CustomerInfoActivity info = accountScreen();
        Intent camera = avatarSource(info, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes to the file its output uri names
        redPhoto(FileUtil.getOutputFile(info, FileUtil.MEDIA_TYPE_IMAGE), 600, 1200);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        savesTheCropToTheMineTab(info);
    }

    /** A wide photo from the album: the crop screen cuts it too, and it shows on the mine tab. */
    @Test
    public void picksAWideAvatarFromTheAlbum() throws IOException {
        SignUpTest.register("13800003337", "first12");
        CustomerInfoActivity info = accountScreen();
        Intent album = avatarSource(info, 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(info.getCacheDir(), "wide.jpg");
        redPhoto(picked, 1200, 600);
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        savesTheCropToTheMineTab(info);
    }

    /** The screen the avatar row's sheet opens for its item (0 the camera, 1 the album). */
    private static Intent avatarSource(CustomerInfoActivity info, int item) {
        Tap.on(info.findViewById(R.id.layout_headimg));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        return shadowOf(info).getNextStartedActivity();
    }

    /** A red photo of the given size, kept as a JPEG file. */
    private static void redPhoto(File file, int width, int height) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Turns and saves on the crop screen the account screen opened; the cut picture, kept on the file service, shows red on the mine tab. */
    private static void savesTheCropToTheMineTab(CustomerInfoActivity info) {
        CropperActivity crop = next(info, CropperActivity.class);
        Tap.on(crop.findViewById(R.id.imgBtn_rotate));
        Tap.on(crop.findViewById(R.id.btn_save));
        assertTrue(Wait.until(crop::isFinishing));
        shadowOf(info).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(Wait.until(() -> String.valueOf(UserService.getInstance().getUser().getUserImagePath()).contains("/files/")));

        ImageView avatar = mineTab().findViewById(R.id.crclImg_headimg);
        assertTrue(Wait.until(() -> avatar.getDrawable() instanceof BitmapDrawable));
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    /** The details row lists the surveys the stand-in has for the customer; a survey opens its page for that customer. */
    @Test
    public void detailsListTheSurveys() {
        SignUpTest.register("13800003336", "first12");
        CustomerInfoActivity info = accountScreen();
        Tap.on(info.findViewById(R.id.layout_detailinfo));
        CustomerProfilesActivity details = next(info, CustomerProfilesActivity.class);
        LinearLayout rows = details.findViewById(R.id.layout_container);
        assertTrue(Screens.dump(details), Wait.until(() -> rows.getChildCount() == 2));
        assertTrue(Screens.dump(details), Screens.dump(details).contains("Shopping habits"));
        Tap.on(rows.getChildAt(1));
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.workhub.example/survey/2?customerId=" + UserService.getInstance().getUserId(), page.getStringExtra("url"));
    }
}
