/*
 * Splash screen that, when the base class asks for the next page, routes to the welcome guide on
 * first run or to the main screen otherwise, then closes itself with a right-to-left animation.
 */
package com.brarara.wcs.ui;

import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.util.system.ActivityUtility;

@WcsActivityAnnotation(needDetectedNetwork = false)
public class NSplashActivity extends BaseSplashActivity {

    @Override
    public void initPrivacy() {
    }


    @Override
    public void goToNextPage() {
        // Defaults to true, so a device where the flag was never stored is treated as a first run.
        boolean bNew = SpUtils.decodeBoolean("isFirstIn", true);
        if (bNew) {
            ActivityUtility.switchTo(this, WelcomeGuideFristActivity.class);
        } else {
            ActivityUtility.switchTo(this, MainActivity.class);
        }
        finish();
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_ms;
    }
}
