/*
 * Configures a GuidePageTipsView through chained setters. The view is created in the constructor,
 * and each setter forwards one value to it and returns the builder. build hands back that same
 * instance, so a builder yields one view, and any setter called after build still changes the view
 * that was returned.
 */
package net.sourceforge.ralsario.tips;

import android.app.Activity;
import android.view.View;

public class GuidePageTipsBuilder {

    /**
     * The single view that all setters change; it exists as soon as the builder is constructed.
     */
    public GuidePageTipsView tipsView;

    public GuidePageTipsBuilder(Activity context) {
        tipsView = new GuidePageTipsView(context);

    }

    public GuidePageTipsView build() {
        return tipsView;
    }

    /**
     * Turns on display-once and sets its ID in one call, matching setDisplayOneTime followed by
     * setDisplayOneTimeID.
     */
    public GuidePageTipsBuilder displayOneTime(int timesID) {
        tipsView.setDisplayOneTime(true);
        tipsView.setDisplayOneTimeID(timesID);
        return this;
    }


    // 设置标题栏高度
    public GuidePageTipsBuilder setActionBarHeight(int ActionBarHeight) {
        tipsView.setActionBarHeight(ActionBarHeight);
        return this;
    }



    public GuidePageTipsBuilder setBackgroundColor(int color) {
        tipsView.setBackground_color(color);
        return this;
    }

    /**
     * The callback is the hook for the "got it" click; FirstTipCallback and SecondTipCallback use
     * it to chain tips.
     */
    public GuidePageTipsBuilder setCallback(ShowTipsViewInterface showTipsViewInterface) {
        tipsView.setCallback(showTipsViewInterface);
        return this;
    }

    public GuidePageTipsBuilder setCircleColor(int color) {
        tipsView.setCircleColor(color);
        return this;
    }

    // 设置当前处于那种提示状态
    public GuidePageTipsBuilder setCurrentGuideType(int currentGuideType) {
        tipsView.setCurrentGuideType(currentGuideType);
        return this;
    }

    // 设置延迟
    public GuidePageTipsBuilder setDelay(int delay) {
        tipsView.setDelay(delay);
        return this;
    }

    public GuidePageTipsBuilder setDescriptionColor(int color) {
        tipsView.setDescription_color(color);
        return this;
    }

    public GuidePageTipsBuilder setDisplayOneTime(boolean displayOneTime) {
        tipsView.setDisplayOneTime(true);
        return this;
    }

    /**
     * Callers pass the guide type here, such as 22 or 23, so each tip type is tracked apart.
     */
    public GuidePageTipsBuilder setDisplayOneTimeID(int timesID) {
        tipsView.setDisplayOneTimeID(timesID);
        return this;
    }

    // 设置状态栏高度
    public GuidePageTipsBuilder setStatusBarHeight(int statusBarHeight) {
        tipsView.setStatusBarHeight(statusBarHeight);
        return this;
    }

    /**
     * Callers in this package always pass the same pair of target views to every tip in the
     * sequence.
     */
    public GuidePageTipsBuilder setTargetCategoryView(View targetCategoryView) {
        tipsView.setTargetCategoryView(targetCategoryView);
        return this;
    }

    public GuidePageTipsBuilder setTargetTagView(View targetTagView) {
        tipsView.setTargetTagView(targetTagView);
        return this;
    }

    public GuidePageTipsBuilder setTitleColor(int color) {
        tipsView.setTitle_color(color);
        return this;
    }

}
