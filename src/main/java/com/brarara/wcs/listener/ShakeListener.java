/*
 * Turns accelerometer events into a single shake callback. The constructor registers the object
 * with the sensor service at once through resume; pause unregisters it and resume registers it
 * again. Each event at least 100 ms after the previous sample yields a speed value. Fast samples
 * grow a streak counter, and a streak of three whose samples are no more than 500 ms apart fires
 * onShake, at most once per three seconds. The timestamps, last readings and counter live in
 * fields shared across events.
 */
package com.brarara.wcs.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 震动检测,启动摇一摇控件
 */
public class ShakeListener implements SensorEventListener {

    private static final int SHAKE_THRESHOLD = 1200;// 移动阀值
    private static final int MIN_SAMPLE_INTERVAL = 100;// 单次采样时间
    private static final int COUNT_RESET_WINDOW = 500;// 重置连续摇动的窗口
    private static final int SHAKE_COOLDOWN = 3000;// 重复摇动的时间间隔
    private static final int MIN_SHAKE_COUNT = 3;// 连续摇动的次数

    private long lastMotionTime;// 上次振动时间
    private long lastSampleTime;// 上次采样时间

    /**
     * These start at -1, and lastSampleTime starts at 0, so the first event sees a huge interval
     * and a speed near zero, and only seeds these readings.
     */
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;// 上次的x,y,z坐标

    private int shakeCount = 0;// Number of consecutive motions
    private OnShakeListener shakeListener;// 回调监听
    private SensorManager sensorManager;
    private Context context;// 上下文
    private long lastShakeTime;// 上次摇动时间

    public ShakeListener(Context context) {
        this.context = context;
        resume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        long now = System.currentTimeMillis();

        // 超过窗口马上,将计数值重置
        if ((now - lastMotionTime) > COUNT_RESET_WINDOW) {
            shakeCount = 0;
        }

        float[] values = event.values;
        if ((now - lastSampleTime) > MIN_SAMPLE_INTERVAL) {
            // Compares the sum of the three axes rather than each axis, so equal and opposite
            // changes cancel: x rising by 5 while y falls by 5 gives 0.
            float totalMovement = Math.abs(values[0] + values[1] + values[2] - lastX - lastY - lastZ);
            // The interval is over 100 ms here, so it is never zero; e.g. a change of 15 over 120
            // ms gives 15 / 120 * 10000 = 1250, which is above 1200.
            float shakeSpeed = totalMovement / (now - lastSampleTime) * 10000;

            if (shakeSpeed > SHAKE_THRESHOLD) {// 判断为摇动
                shakeCount++;

                if (shakeCount >= MIN_SHAKE_COUNT && (now - lastShakeTime) > SHAKE_COOLDOWN) {
                    // 摇动完成后更新数据
                    lastShakeTime = now;
                    shakeCount = 0;
                    if (shakeListener != null)
                        shakeListener.onShake();// 摇动监听
                }

                lastMotionTime = now;
            }

            lastSampleTime = now;
            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 暂停摇动
     */
    public void pause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * 重新开始摇动
     */
    public void resume() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 设置摇动回调监听
     */
    public void setOnShakeListener(OnShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }

    /**
     * 摇动回调监听
     */
    public interface OnShakeListener {
        void onShake();
    }

}
