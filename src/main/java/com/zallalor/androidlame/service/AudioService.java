/*
 * Records MP3 audio in a background service that is driven by broadcasts, and publishes elapsed
 * seconds as counter broadcasts. onCreate registers the control receiver and a call-state
 * listener. Each start, stop or cancel broadcast reaches AudioReceiver, which builds the recorder
 * if needed and then starts or stops both it and the per-second timer. The timer task, the
 * receiver and the call listener share the recorder, timer and counter fields, so a call pauses
 * recording and counting, and an idle line resumes both from the saved value. onDestroy cancels
 * the timer and undoes both registrations made in onCreate.
 */
package com.zallalor.androidlame.service;

import static com.zallalor.androidlame.common.TandroidConstants.ACTION_AUDIO_CANCEL;
import static com.zallalor.androidlame.common.TandroidConstants.ACTION_AUDIO_START;
import static com.zallalor.androidlame.common.TandroidConstants.ACTION_AUDIO_STOP;
import static com.zallalor.androidlame.common.TandroidConstants.ACTION_COUNTER;
import static com.zallalor.androidlame.common.TandroidConstants.EXTRA_COUNTER;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brarara.service.service.MediaService;
import com.zallalor.androidlame.Mp3Record;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AudioService extends Service {
    private Vibrator vibrator;
    private AudioReceiver receiver;

    /**
     * Created lazily by prepareRecorder and set back to null after a successful stop or cancel, so
     * the next broadcast builds a fresh recorder with a new file name.
     */
    private Mp3Record recorder;

    /**
     * Both values are overwritten by every control broadcast, but they only reach the recorder
     * when a new one is built; maxDuration is -1 when the extra is absent.
     */
    private String savePath;
    //录音最大时长
    private int maxDuration;
    //定时器,控制时间
    private Timer timer = null;
    /**
     * A cancelled Timer cannot schedule again, so every cancel below also nulls timer, and the
     * next start or resume creates a new one.
     */
    private TimerTask timerTask = null;

    /**
     * Elapsed seconds, incremented by each tick on the timer thread and reset to zero in
     * stopAndReset.
     */
    public long counter = 0L;

    /**
     * Saved when a call pauses counting, and restored by resumeCounter.
     */
    public long pausedCounter = 0L;

    //电话监听
    private TelephonyManager telephonyManager;

    /**
     * Kept so onDestroy can unregister the same listener instance.
     */
    private MyListener phoneListener;

    //暂停计时
    private void pauseCounter() {
        // The null check covers a pause that arrives before any timer was created.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        Intent intent = new Intent();
        // 把数据放入intent中
        intent.putExtra(EXTRA_COUNTER, counter);
        intent.setAction(ACTION_COUNTER);
        // 发送广播, 让正在监听的广播接收者进行结果返回
        sendBroadcast(intent);
        // Example: after ticks that broadcast 0, 1 and 2, counter is 3; that 3 is broadcast here
        // and saved, and a later resume broadcasts 3 again as its first tick.
        pausedCounter = counter;
    }

    //恢复计时
    private void resumeCounter() {
        // Restores the saved value, then schedules a fresh task with the same one-second tick as
        // startCounter.
        counter=pausedCounter;
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_COUNTER, counter);
                intent.setAction(ACTION_COUNTER);
                sendBroadcast(intent);
                counter++;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    //开始计时
    private void startCounter() {
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                //设置录音控制广播
                if (receiver==null){
                    // Runs only when the receiver field is null: it rebuilds and registers the
                    // receiver from the timer thread with the same three actions as onCreate.
                    receiver = new AudioReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_AUDIO_START);
                    filter.addAction(ACTION_AUDIO_STOP);
                    filter.addAction(ACTION_AUDIO_CANCEL);
                    //注册开始、结束和取消录音广播
                    AudioService.this.registerReceiver(receiver, filter,
                            Context.RECEIVER_NOT_EXPORTED);
                }
                intent.putExtra(EXTRA_COUNTER, counter);
                intent.setAction(ACTION_COUNTER);
                // The broadcast carries the value before the increment, so the first tick reports
                // 0 and the tick after n seconds reports n.
                sendBroadcast(intent);
                counter++;
            }
        };
        // Zero delay makes the first tick immediate; later ticks follow every 1000 ms on the
        // Timer's background thread.
        timer.schedule(timerTask, 0, 1000);
    }

    //录音停止或者取消时重置计时
    private void stopAndReset() {
        // Zeroing first makes the final broadcast report 0, so listeners show a reset time.
        counter = 0L;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        Intent intent = new Intent();
        // 把数据放入intent中
        intent.putExtra(EXTRA_COUNTER, counter);
        intent.setAction(ACTION_COUNTER);
        // 发送广播, 让正在监听的广播接收者进行结果返回
        sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        //设置录音控制广播
        receiver = new AudioReceiver();
        // Registered as not exported, so only broadcasts from this app reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AUDIO_START);
        filter.addAction(ACTION_AUDIO_STOP);
        filter.addAction(ACTION_AUDIO_CANCEL);
        //注册开始、结束和取消录音广播
        this.registerReceiver(receiver, filter,
                Context.RECEIVER_NOT_EXPORTED);

        // 电话监听
        telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        phoneListener = new MyListener();
        // Call-state changes go to MyListener until onDestroy switches listening off.
        telephonyManager.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // The timer is cancelled before this, so no tick broadcasts after teardown.
        unregisterReceiver(receiver);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ignores the intent; START_STICKY asks the system to recreate the service if it is
        // killed.
        return START_STICKY;
    }

    public class AudioReceiver extends BroadcastReceiver {

        /**
         * Fills in the parameters on every call but only builds a recorder when none exists, so an
         * existing recorder keeps the path and duration it was built with. The file goes in the
         * directory MediaService returns for savePath, named "wcs-" plus a random UUID plus
         * ".mp3".
         */
        private void prepareRecorder() {
            Mp3Record.AudioRecordParams audioRecordParams = new Mp3Record.AudioRecordParams();
            //生成录音文件路径
            String fileName = "wcs-" + UUID.randomUUID().toString() + ".mp3";
            audioRecordParams.filePath = MediaService.getInstance()
                    .getAudioFilesDir(savePath) + File.separator + fileName;
            // 44.1 kHz, 16-bit, two channels; frameSize takes maxDuration as received, which is -1
            // when the extra was absent.
            audioRecordParams.sampleRate = 44100;
            audioRecordParams.bitDepth = 16;
            audioRecordParams.channelCount = 2;
            audioRecordParams.frameSize = maxDuration;
            if (recorder == null) {
                recorder = new Mp3Record(audioRecordParams);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action overwrites these values before prepareRecorder runs, so recorder is set
            // before the action checks below.
            savePath = intent.getStringExtra("savePath");
            maxDuration = intent.getIntExtra("maxDuration", -1);

            prepareRecorder();
            String action = intent.getAction();
            if (ACTION_AUDIO_START.equals(action)) {
                try {
                    // The counter starts only if the recorder started; on failure the trace is
                    // printed and timing is left alone.
                    recorder.start();
                    //开始计时
                    startCounter();
                } catch (Mp3Record.Mp3RecordException e) {
                    e.printStackTrace();
                }
            }
            if (ACTION_AUDIO_STOP.equals(action)) {
                try {
                    // A 300 ms vibration confirms a successful stop; recorder is nulled only after
                    // stop returns, so a failed stop leaves it in place.
                    recorder.stop();
                    vibrator.vibrate(300);
                    stopAndReset();
                    recorder = null;
                } catch (Exception e) {
                    vibrator.vibrate(800);
                    e.printStackTrace();
                }
            }
            if (ACTION_AUDIO_CANCEL.equals(action)) {
                try {
                    // Same as stop but without the confirming vibration.
                    recorder.stop();
                    stopAndReset();
                    recorder = null;
                } catch (Exception e) {
                    //失败就震动800
                    vibrator.vibrate(800);
                    e.printStackTrace();
                }
            }
        }
    }

    /*电话处理监听器*/
    public class MyListener extends PhoneStateListener {
        /**
         * Private, so only the enclosing service creates it.
         */
        private MyListener() {
        }

        //通话状态变化之后
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Nothing happens until the recorder has some duration. Ringing pauses only a running
            // recorder, off-hook pauses without that check, and idle restarts only a paused
            // recorder that has duration.
            switch (state) {
                //空闲状态 无任何活动
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        if (recorder != null && !recorder.isRunning()
                                && recorder.getDuration() > 0) {
                            // The counter resumes from pausedCounter, which the earlier ringing or
                            // off-hook pause saved.
                            recorder.restart();
                            resumeCounter();
                        }
                    } catch (Mp3Record.Mp3RecordException e) {
                        e.printStackTrace();
                    }
                    break;
                //电话响铃状态
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        if (recorder != null && recorder.isRunning()
                                && recorder.getDuration() > 0) {
                            recorder.pause();
                            // Freezes the counter and broadcasts the frozen value, so the display
                            // stops on it.
                            pauseCounter();
                        }
                    } catch (Mp3Record.Mp3RecordException e) {
                        e.printStackTrace();
                    }
                    break;
                //摘机状态(通话中)
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (recorder != null && recorder.getDuration() > 0) {
                            // Off-hook also pauses a recorder that ringing already paused;
                            // pauseCounter then saves the same value again, since counter has not
                            // moved.
                            recorder.pause();
                            pauseCounter();
                        }
                    } catch (Mp3Record.Mp3RecordException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
