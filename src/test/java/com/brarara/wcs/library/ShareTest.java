package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brarara.share.ShareActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.ui.InviteActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The invite screen's WeChat entry opens the share screen; a page's share to WeChat tells the page it
 * failed while WeChat isn't on the phone, and that it was shared once it is. The invite's QR code is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends StubServerTest {

    @Test
    public void inviteOpensTheShareScreenForWechat() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        GridView grid = invite.findViewById(R.id.grdV_platforms);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(invite).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        String screen = Screens.dump(share);
        assertTrue(screen, screen.contains("中国首款可以轻松赚钱的手机应用") && screen.contains("【微差事】"));
        // one comment box, the share view's, holding the invitation
        assertTrue(((EditText) share.findViewById(R.id.commentEditText)).getText().toString().contains("【微差事】"));
        // the WeChat icon the screen shows (forced, so it stays chosen), the other platforms' hidden
        ImageView wechat = share.findViewById(R.id.share2wxImageView);
        ShadowLooper.idleMainLooper();
        assertTrue(wechat.isShown() && wechat.getDrawable() != null && wechat.getHeight() > 0);
        assertFalse(share.findViewById(R.id.share2qqImageView).isShown());
        // the invitation's picture can be taken off
        View delete = share.findViewById(R.id.deleteImage);
        Tap.on(delete);
        assertFalse(delete.isShown());
    }

    @Test
    public void pageSharesToWechatOnceItIsInstalled() throws Exception {
        TaskPage page = new TaskPage(4096);
        String args = "[{\"type\":1,\"content\":{\"title\":\"A price check\",\"text\":\"Earn with me\","
                + "\"url\":\"https://share-site.example/\",\"mediaType\":0}}]";
        page.exec("social", "shareContent", args);
        String failed = page.poll();
        assertTrue(failed, failed.contains("\"success\":false") && failed.contains("\"state\":2"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        page.exec("social", "shareContent", args);
        String shared = page.poll();
        assertTrue(shared, shared.contains("\"success\":true") && shared.contains("\"state\":1"));
    }

    /** "Save QR code" puts the invite's QR picture into the phone's pictures and says so. */
    @Test
    public void inviteSavesTheQrCode() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        Tap.on(invite.findViewById(R.id.txtV_save_qrcode));
        String said = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(said, said.startsWith(invite.getString(R.string.msg_toast5)));
        assertTrue(said, new File(said.substring(invite.getString(R.string.msg_toast5).length())).length() > 0);
    }
}
