/*
 * Configures a GuidePageTipsView with the two target views, the guide type, the status and action
 * bar heights and a delay, then shows it over the activity. The guide type also serves as the
 * display-once id, so all calls with the same type share one once-only setting.
 */
package com.brarara.wcs.ui.tips;

import android.app.Activity;
import android.view.View;

/**
 * Shows a first-use guide of the given type over the two target views, once per type.
 */
public class GuidePageManager {

    public static void showGuideView(Activity activity, View firstTargetView, View secondTargetView, int delay, int guideType) {
        GuidePageTipsView tipsView = new GuidePageTipsView(activity);
        tipsView.setTargetCategoryView(firstTargetView);
        tipsView.setTargetTagView(secondTargetView);
        tipsView.setCurrentGuideType(guideType);
        tipsView.setStatusBarHeight(net.sourceforge.ralsario.tips.GuidePageManager.getStatusBarHeight(activity));
        tipsView.setActionBarHeight(net.sourceforge.ralsario.tips.GuidePageManager.getActionBarHeight(activity, guideType));
        tipsView.setDisplayOneTimeID(guideType);
        tipsView.setDisplayOneTime(true);
        tipsView.setDelay(delay);
        tipsView.show(activity);
    }
}
