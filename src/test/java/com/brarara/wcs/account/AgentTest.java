/*
 * Drives an agent account through its first sign-in against the stub server. The sign-in lands on
 * the face verification screen, which binds a phone number by SMS code, then takes a selfie picked
 * from the gallery and passed through a crop step, then forces a password change before the main
 * screen opens. A second sign-in with the new password then shows the account is activated.
 * SignUpTest's next and type drive the screens, Tap and Wait let the main looper run between
 * steps, and CustomersHandler.lastCode reads the code the stub server last issued for a number.
 */
package com.brarara.wcs.account;

import static com.brarara.wcs.account.SignUpTest.next;
import static com.brarara.wcs.account.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.FaceVerificationActivity;
import com.brarara.wcs.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.CustomersHandler;

/** An agent account (stubs/server/data.json "agents") is activated on its first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest extends StubServerTest {

    /**
     * Removes any stored user first, so the login screen starts signed out. Fills the user-name
     * form, ticks the agreement box and taps login. Fails with a dump of the screen unless
     * UserService reports a login within Wait's limit. Returns the login activity so the caller
     * can see which screen it started.
     */
    static LoginActivity signIn(String name, String password) {
        UserService.getInstance().removeUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches to the user-name sign-in before its fields are filled, since Tap refuses a view
        // that is not shown.
        Tap.on(login.findViewById(R.id.textView_username_login));
        type(login, R.id.editText_username, name);
        type(login, R.id.editText_username_password, password);
        Tap.on(login.findViewById(R.id.user_agreement_agree_box));
        Tap.on(login.findViewById(R.id.loginBtn));
        assertTrue(Screens.dump(login), Wait.until(() -> UserService.getInstance().isLogin()));
        return login;
    }

    @Test
    public void anAgentBindsAPhoneTakesASelfieAndChangesThePassword() throws Exception {
        // Granted up front, so any permission check the app makes for location, storage or camera
        // passes without a prompt during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // next takes the activity the login screen started and expects it to be the verification
        // screen.
        FaceVerificationActivity face = next(signIn("agent01", "agent123"), FaceVerificationActivity.class);
        assertEquals("绑定手机号", face.getSupportActionBar().getTitle().toString());
        // Waits until the stub server has been quiet for 2 s, so the screen's own request has
        // answered before the number is typed and a code is asked for.
        Wait.settle(); // the default country
        type(face, R.id.et_mobile1, "13800009010");
        Tap.on(face.findViewById(R.id.button_get_verify));
        // The get-code button disables once the request has gone out, so its state shows a code
        // now exists on the stub server.
        assertTrue(Screens.dump(face), Wait.until(() -> !face.findViewById(R.id.button_get_verify).isEnabled()));
        // Picks a code that is sure to be wrong: if the sent code is 000000 it types 111111,
        // otherwise 000000.
        type(face, R.id.et_verifycode1, "000000".equals(CustomersHandler.lastCode("13800009010")) ? "111111" : "000000");
        // Clears earlier toasts, so the wait below can only end on a toast raised by this tap.
        ShadowToast.reset();
        Tap.on(face.findViewById(R.id.btn_next)); // a wrong code binds nothing
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        // The phone step is still shown, so the wrong code moved nothing on.
        assertEquals(View.VISIBLE, face.findViewById(R.id.layout_cellphone).getVisibility());
        type(face, R.id.et_verifycode1, CustomersHandler.lastCode("13800009010"));
        Tap.on(face.findViewById(R.id.btn_next));
        // On the right code the phone layout hides and the photo layout takes its place.
        assertTrue(Screens.dump(face), Wait.until(() -> face.findViewById(R.id.layout_cellphone).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, face.findViewById(R.id.layout_photo).getVisibility());

        // the selfie, from the gallery through the crop screen
        Tap.on(face.findViewById(R.id.faceClick));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing the second entry of the photo dialog starts a gallery pick.
        Intent pick = shadowOf(face).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A small file in the app's cache stands as the picked photo; the crop step later returns
        // the same path.
        File photo = new File(face.getCacheDir(), "selfie.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        // Answering the pick makes the app start its crop screen, which is read straight after.
        shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(face).getNextStartedActivity();
        // The crop result gives the saved path under savedFilePath; the password layout shows only
        // once the photo step is done.
        shadowOf(face).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("savedFilePath", photo.getPath()));
        assertTrue(Screens.dump(face), Wait.until(() -> face.findViewById(R.id.layout_modifyPwd).getVisibility() == View.VISIBLE));

        // the forced password change: the old one must be right
        type(face, R.id.edittext_old_psw, "wrong123");
        // Both new-password fields hold the same text, so only the old password can make this save
        // fail.
        type(face, R.id.edittext_new_psw, "agent456");
        type(face, R.id.edittext_psw_ensure, "agent456");
        ShadowToast.reset();
        Tap.on(face.findViewById(R.id.btn_save));
        // A refused save raises a toast and starts no screen.
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(null, shadowOf(face).peekNextStartedActivity());
        // Only the old field is retyped; the new ones keep what was typed above.
        type(face, R.id.edittext_old_psw, "agent123");
        Tap.on(face.findViewById(R.id.btn_save));
        // A successful save starts the main screen.
        assertTrue(Screens.dump(face), Wait.until(() -> shadowOf(face).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(face).getNextStartedActivity().getComponent().getClassName());

        // activated: the next sign-in (by the new password or the bound number) goes straight through
        LoginActivity login = signIn("agent01", "agent456");
        // An activated account finishes the login screen instead of stopping at verification.
        assertTrue(Wait.until(login::isFinishing));
        Intent started = shadowOf(login).getNextStartedActivity();
        // The login may start nothing or some other screen; the test only requires that it is not
        // the verification screen.
        assertTrue(started == null || !FaceVerificationActivity.class.getName().equals(started.getComponent().getClassName()));
        // The number bound in the first step is kept on the signed-in user.
        assertEquals("13800009010", UserService.getInstance().getUser().getAgentBindCellphone());
    }
}
