package com.brarara.wcs.customize;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts an amount up from 0 in the given TextView: one step every interval ms, the last step
 * showing the amount itself.
 */
public class DanceWageTimer extends CountDownTimer {
    private static final int MAX_STEPS = 50;

    private final TextView textView;
    private final float amount;
    private final int totalSteps;
    private int step;

    public DanceWageTimer(int totalExecuteTime, long interval, TextView textView, float amount) {
        super(totalExecuteTime * interval, interval);
        this.totalSteps = Math.max(totalExecuteTime, 1);
        this.textView = textView;
        this.amount = amount;
    }

    /**
     * Number of steps for the amount: one per unit up to 50.
     */
    public static int getTotalExecuteTime(float amount, int interval) {
        return (int) Math.max(1, Math.min(MAX_STEPS, Math.ceil(amount)));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        step = Math.min(step + 1, totalSteps);
        textView.setText(String.format(Locale.US, "%.2f", amount * step / totalSteps));
    }

    @Override
    public void onFinish() {
        textView.setText(String.format(Locale.US, "%.2f", amount));
    }
}
