/*
 * Counts down the wait before another verification code can be requested. It drives either a code
 * button with an optional hint view or a plain tip view. Each tick writes the seconds left plus a
 * suffix string into whichever view is set. Finishing restores the ready state and clears the
 * timer reference stored on the application. setButtonState switches the button between the
 * counting and ready states, and leftSeconds holds the remaining whole seconds that getLeftTime
 * reports.
 */
package com.brarara.wcs.customize;

import android.app.Activity;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public class RegCountDownTimer extends CountDownTimer
{
    public BaseWebViewActivity activity;
    
    private Button codeButton;
    
    private View hintView;
    
    private TextView tipView;
    
    /**
     * Number of countdown intervals in the full duration; it equals seconds only when the interval
     * is 1000 ms, for example 60000 / 1000 = 60.
     */
    public long totalSeconds;
    
    public long leftSeconds;
    
    /**
     * @param millisInFuture
     *            总时长
     * @param countDownInterval
     *            计时的时间间隔
     */
    public RegCountDownTimer(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
    }
    
    /**
     * For the older screens: view (a TextView or Button) shows the seconds left and becomes
     * clickable again, labelled "get code", when the countdown ends.
     */
    public RegCountDownTimer(long millisInFuture, long countDownInterval, View view)
    {
        super(millisInFuture, countDownInterval);
        this.tipView = (TextView) view;
    }
    
    public RegCountDownTimer(BaseWebViewActivity activity,
                             long millisInFuture,
                             long countDownInterval,
                             Button view, View ivSmsHint)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        // Long division by countDownInterval, so a zero interval throws ArithmeticException here.
        this.totalSeconds = millisInFuture / countDownInterval;
        this.codeButton = view;
        this.hintView = ivSmsHint;
        this.leftSeconds = totalSeconds;
        // The button goes into the counting state at once: disabled, unclickable and visible, with
        // the hint hidden.
        setButtonState(true);
    }
    
    public RegCountDownTimer(BaseWebViewActivity activity,
                             long millisInFuture,
                             long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        leftSeconds = totalSeconds;
    }
    
    /**
     * button 状态，true 显示计时，false 可以点击获取验证码
     */
    private void setButtonState(boolean visible)
    {
        // Enabled and clickable are the inverse of the flag, so the button cannot be pressed while
        // the countdown runs.
        codeButton.setEnabled(!visible);
        codeButton.setClickable(!visible);
        if(visible)
        {
            codeButton.setVisibility(View.VISIBLE);
            if(null != hintView)
            {
                hintView.setVisibility(View.GONE);
            }
            return;
        }
        else
        {
            // With a hint view, the ready state shows the hint and hides the button entirely.
            // Without one, the button itself gets the get-code label and the background resolved
            // from the theme attribute.
            if(null != hintView)
            {
                hintView.setVisibility(View.VISIBLE);
                codeButton.setVisibility(View.GONE);
            }
            else
            {
                codeButton.setText(R.string.reg_btn_get_verifycode);
                codeButton.setVisibility(View.VISIBLE);
                Resources.Theme theme = activity.getTheme();
                TypedValue buttonBackground = new TypedValue();
                // With resolveRefs true, attribute references are followed so that resourceId
                // names the final resource to use as the background.
                theme.resolveAttribute(R.attr.custom_red_botton_color_selector,
                    buttonBackground, true);
                codeButton.setBackgroundResource(buttonBackground.resourceId);
            }
        }
    }
    
    /**
     * Clears the timer reference held by the application; it does nothing when no activity was
     * given.
     */
    public void clean()
    {
        Activity activity = this.activity;
        if(null != activity)
        {
            ((BaseApplication) activity.getApplication()).setRegTimer(null);
        }
    }
    
    public long getLeftTime()
    {
        return leftSeconds;
    }
    
    @Override
    public void onFinish()
    {
        // Each target is updated only if a constructor set it, so the same timer works with either
        // the code button or the tip view.
        if(null != codeButton)
        {
            setButtonState(false);
        }
        if(null != tipView)
        {
            tipView.setEnabled(true);
            tipView.setClickable(true);
            tipView.setText(R.string.reg_btn_get_verifycode);
        }
        clean();
    }
    
    @Override
    public void onTick(long millisUntilFinished)
    {
        // Truncates to whole seconds; for example, 59400 ms left shows as 59.
        leftSeconds = millisUntilFinished / 1000;
        if(null != codeButton)
        {
            codeButton.setText(leftSeconds
                               + ((BaseApplication) activity.getApplicationContext()).getResources()
                                   .getString(R.string.reg_countdown_s));
        }
        if(null != tipView)
        {
            tipView.setText(leftSeconds + tipView.getResources().getString(R.string.reg_countdown_s));
        }
    }
}
