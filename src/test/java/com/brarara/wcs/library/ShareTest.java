package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.brarara.share.ShareActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.ui.InviteActivity;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The invite screen's WeChat entry opens the share screen; sharing reaches the share SDK, which shares nothing here. The QR code is saved. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends StubServerTest {

    @Test
    public void inviteSharesToWechat() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        GridView grid = invite.findViewById(R.id.grdV_platforms);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(invite).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        String screen = Screens.dump(share);
        assertTrue(screen, screen.contains("中国首款可以轻松赚钱的手机应用") && screen.contains("【微差事】"));
        int[] failed = {-1};
        ShareSDK.getPlatform(share, Wechat.NAME).setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
            }

            public void onError(Platform p, int action, Throwable t) {
                failed[0] = action;
            }

            public void onCancel(Platform p, int action) {
            }
        });
        share.findViewById(R.id.shareBt).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Platform.ACTION_SHARE, failed[0]);
    }

    /** "Save QR code" puts the invite's QR picture into the phone's pictures and says so. */
    @Test
    public void inviteSavesTheQrCode() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(R.id.txtV_save_qrcode).performClick();
        String said = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(said, said.startsWith(invite.getString(R.string.msg_toast5)));
        assertTrue(said, new File(said.substring(invite.getString(R.string.msg_toast5).length())).length() > 0);
    }
}
