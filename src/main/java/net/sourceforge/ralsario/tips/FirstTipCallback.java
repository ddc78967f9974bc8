/*
 * Shows the second guide tip (type 22) when the first tip's "got it" button is clicked. It reuses
 * the target views, delay and screen measurements of the first tip. It keeps every constructor
 * argument in public final fields so that SecondTipCallback and ScrollToEndRunnable can later
 * build the third tip and scroll from them.
 */
package net.sourceforge.ralsario.tips;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.brarara.service.service.SystemService;

public class FirstTipCallback implements ShowTipsViewInterface {

    public final Activity mActivity;
    public final View firstTargetView;
    public final View secondTargetView;
    public final int delay;
    /**
     * Guide type of the first tip; here it is used only to look up the action bar height, while
     * the new tip itself is fixed to type 22.
     */
    public final int currentGuideType;
    /**
     * Not read in this class; SecondTipCallback checks it for null and ScrollToEndRunnable scrolls
     * it.
     */
    public final HorizontalScrollView horizontalScrollView;

    public FirstTipCallback(Activity mActivity, View firstTargetView, View secondTargetView, int delay, int currentGuideType, HorizontalScrollView horizontalScrollView) {
        this.mActivity = mActivity;
        this.firstTargetView = firstTargetView;
        this.secondTargetView = secondTargetView;
        this.delay = delay;
        this.currentGuideType = currentGuideType;
        this.horizontalScrollView = horizontalScrollView;
    }

    @Override
    public void gotItClicked() {
        GuidePageTipsView tipsView = new GuidePageTipsBuilder(mActivity)
                .setTargetCategoryView(firstTargetView)
                .setTargetTagView(secondTargetView)
                .setCurrentGuideType(22)
                .setStatusBarHeight(GuidePageManager.getStatusBarHeight(mActivity))
                .setDisplayOneTimeID(22)
                .setDelay(delay)
                .setActionBarHeight(GuidePageManager.getActionBarHeight(mActivity, currentGuideType))
                .build();

        // Display-once is turned on here after build, alongside the ID 22 given to the builder.
        tipsView.setDisplayOneTime(true);
        tipsView.show(mActivity);

        // The chain continues to the third tip only in the China edition; in other editions it
        // ends with tip 22.
        if (SystemService.getInstance().isChinaEdition()) {
            tipsView.setCallback(new SecondTipCallback(this));
        }


    }


}
