/*
 * Lite splash screen that sends logged-in users to the main screen and others to login, then
 * finishes itself so back does not return to it, sliding right to left.
 */
package com.brarara.wcs.ui.lite;

import android.content.Intent;

import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.BaseSplashActivity;

public class LiteSplashActivity extends BaseSplashActivity {

    @Override
    public void goToNextPage() {
        if (UserService.getInstance().isLogin()) {
            startActivity(new Intent(this, LiteMainActivity.class));
        } else {
            startActivity(new Intent(this, LiteLoginActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_lite;
    }

    @Override
    public void initPrivacy() {
        // 不做任何处理
    }
}
