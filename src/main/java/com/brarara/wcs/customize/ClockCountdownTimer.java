/*
 * Counts down and writes the remaining time into a TextView as hours:minutes:seconds on each tick,
 * then hides the view when the countdown ends.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class ClockCountdownTimer extends CountDownTimer
{
    private Context context;
    private long startValue;
    private long endValue;
    
    private TextView timeView;
    
    private long secondsLeft;
    
    public ClockCountdownTimer(long imillisInFuture, long countDownInterval)
    {
        super(imillisInFuture, countDownInterval);
    }
    
    public ClockCountdownTimer(Context context,
                               long millisInFuture,
                               long countDownInterval,
                               TextView timeView,
                               long startValue,
                               long endValue)
    {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.timeView = timeView;
        this.startValue = startValue;
        this.endValue = endValue;
        
    }
    
    @Override
    public void onFinish()
    {
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        timeView.setVisibility(View.GONE);
    }
    
    @Override
    public void onTick(long millisUntilFinished)
    {
        // Milliseconds are truncated to whole seconds. For example, 3725000 ms gives 3725 s, which
        // the steps below split into 1 h, 2 min and 5 s, shown as "01:02:05". Hours are not
        // wrapped at 24, so a long count can show more than two hour digits.
        secondsLeft = millisUntilFinished / 1000;
        // 计算时、分、秒
        long sec = secondsLeft % 60;
        // 秒除60取余，得到的就是分
        long min = (secondsLeft - sec) / 60 % 60;
        // 前面秒取整并除60还是60的倍数，需要减掉才能计算小时。
        long hour = (secondsLeft - min * 60 - sec) / 3600;

        StringBuffer format = new StringBuffer(16).append("%02d").append(":")
            .append("%02d").append(":").append("%02d");
        timeView.setText(String.format(format.toString(),
            new Object[] { hour, min, sec }));
    }
    
}
