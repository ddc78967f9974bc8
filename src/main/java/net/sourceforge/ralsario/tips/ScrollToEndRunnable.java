/*
 * Scrolls the guide's horizontal scroll view fully to the right. It reaches that view through the
 * SecondTipCallback's FirstTipCallback.
 */
package net.sourceforge.ralsario.tips;

import android.view.View;

public class ScrollToEndRunnable implements Runnable {
    private final SecondTipCallback secondTipCallback;

    public ScrollToEndRunnable(SecondTipCallback secondTipCallback) {
        this.secondTipCallback = secondTipCallback;
    }

    @Override
    public void run() {
        secondTipCallback.firstCallback.horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
