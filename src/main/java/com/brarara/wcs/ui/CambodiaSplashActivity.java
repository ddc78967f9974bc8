/*
 * Splash screen variant that uses the activity_splash_km layout and does nothing in initPrivacy.
 * After the ad it opens the welcome guide when isFirstIn is true (true also when the key is
 * unset), and the main screen otherwise. It then finishes itself with a right-to-left transition.
 */
package com.brarara.wcs.ui;

import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.util.system.ActivityUtility;

@WcsActivityAnnotation(needDetectedNetwork = false)
public class CambodiaSplashActivity extends BaseSplashActivity {


    @Override
    public void goToNextPage() {
        if (SpUtils.decodeBoolean("isFirstIn", true) == true) {
            ActivityUtility.switchTo(this, WelcomeGuideFristActivity.class);
        } else {
            ActivityUtility.switchTo(this, MainActivity.class);
        }
        finish();
        overridePendingTransition(R.anim.anim_show_right_to_left,
                R.anim.anim_hide_right_to_left);
    }

    @Override
    public void initPrivacy() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_km;
    }


}
