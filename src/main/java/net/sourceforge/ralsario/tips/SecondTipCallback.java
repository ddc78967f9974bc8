package net.sourceforge.ralsario.tips;

/**
 * Handles the "got it" click on tip 22. It scrolls the horizontal scroll view to its end and shows
 * tip 23 with the first tip's views, delay and heights.
 */
public class SecondTipCallback implements ShowTipsViewInterface {
    public final FirstTipCallback firstCallback;

    public SecondTipCallback(FirstTipCallback firstTipCallback) {
        this.firstCallback = firstTipCallback;
    }

    @Override
    public void gotItClicked() {
        // With no scroll view nothing happens, and tip 23 is not shown either.
        if (firstCallback.horizontalScrollView != null) {
            // The scroll is posted to run 100 ms later, so tip 23 is built and shown before the
            // scroll happens.
            firstCallback.horizontalScrollView.postDelayed(new ScrollToEndRunnable(this), 100);
            GuidePageTipsView tipsView = new GuidePageTipsBuilder(firstCallback.mActivity)
                    .setTargetCategoryView(firstCallback.firstTargetView)
                    .setTargetTagView(firstCallback.secondTargetView)
                    .setCurrentGuideType(23)
                    .setStatusBarHeight(GuidePageManager.getStatusBarHeight(firstCallback.mActivity))
                    .setDisplayOneTimeID(23)
                    .setDelay(firstCallback.delay)
                    .setActionBarHeight(GuidePageManager.getActionBarHeight(firstCallback.mActivity, firstCallback.currentGuideType))
                    .build();
            tipsView.setDisplayOneTime(true);
            tipsView.show(firstCallback.mActivity);
        }
    }
}
