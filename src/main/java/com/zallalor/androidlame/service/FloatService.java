/*
 * Shows a draggable floating view over other apps that displays the recording time, while the
 * service runs in the foreground with a notification. onCreate picks a window type, inflates the
 * view, adds it to the WindowManager and attaches touch and click handling. It then registers a
 * receiver for counter broadcasts that rewrites the time text. onStartCommand saves the path, the
 * durations and the isBack flag from its intent and posts the notification, and a click on the
 * view passes those same values to Mp3AudioRecordActivity. Touch handling shares the press
 * coordinates, move coordinates and moved flag, which together decide whether a release is a drag
 * or a click.
 */
package com.zallalor.androidlame.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zallalor.androidlame.AudioUtils;
import com.zallalor.androidlame.R;
import com.zallalor.androidlame.activity.Mp3AudioRecordActivity;
import com.zallalor.androidlame.common.TandroidConstants;

/**
 * 动态通知,服务
 */
public class FloatService extends Service {
    /**
     * Built in initLayoutParams; its x and y change while dragging and are reapplied through
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout layout;
    private WindowManager windowManager;
    private View floatView;
    private TextView timeText;
    /**
     * Kept when the service restarts with a null intent, unlike savePath and the durations.
     */
    private boolean isBack = false;
    private String savePath;

    /**
     * Set by the last move event and returned from onTouch, so it also decides whether the release
     * reaches the click listener.
     */
    private boolean moved;
    private int downX, downY, moveX, moveY;

    //监听计时广播
    private CounterReceiver counterReceiver;

    /**
     * Window-type selectors for initLayoutParams; onCreate picks the alternate one for API levels
     * above 22 when the model name contains "mi".
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_ALTERNATE = 1;

    //记录时间值:秒值
    private int minDuration;
    private int maxDuration;

    private void addFloatView() {
        // Needs initLayoutParams and inflateFloatView to have run first, since it uses
        // windowManager, layoutParams and floatView.
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * 设置悬浮窗触摸和点击监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListeners() {
        // A true return from onTouch consumes the event before the view's own click handling, so a
        // drag never fires onFloatClick.
        layout.setOnTouchListener((view, motionEvent) -> FloatService.this.onTouch(view, motionEvent));
        layout.setOnClickListener((view) -> FloatService.this.onFloatClick(view));
    }

    /**
     * 初始化悬浮球
     */
    private void inflateFloatView() {
        // Inflated with no parent, because the WindowManager becomes its parent in addFloatView.
        floatView = LayoutInflater.from(getApplication())
                .inflate(R.layout.layout_float, null);
        layout = (LinearLayout) floatView.findViewById(R.id.ll_float);

        //设置显示时间
        timeText = (TextView) floatView.findViewById(R.id.text_float);
    }

    /**
     * 初始化悬浮球布局
     *
     * @param type
     */
    private void initLayoutParams(int type) {
        int sdkInt = Build.VERSION.SDK_INT;
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().getApplicationContext().WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        //8.0+
        switch (type) {
            case TYPE_ALTERNATE: {
                //Android 8.0之后,需使用TYPE_APPLICATION_OVERLAY,API最低为TYPE_APPLICATION_OVERLAY = 26;
                if (sdkInt >= 26) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    // This break skips the TYPE_SYSTEM_ALERT fallback on API 26 and above.
                    break;
                }
                //兼容小米机型的问题
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                break;
            }
            // Overlay type on API 26 and above, TYPE_PHONE on 18 and below, and TYPE_SYSTEM_ALERT
            // from 19 to 25.
            default: {
                //Android 8.0之后,需使用TYPE_APPLICATION_OVERLAY,API最低为TYPE_APPLICATION_OVERLAY = 26;
                if (sdkInt >= 26) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Integer.parseInt(Build.VERSION.SDK) <= 18) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
            }
        }

        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input and focus stay with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-start gravity makes x and y offsets from the top-left corner, which matches the raw
        // screen coordinates used in onTouch.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    /**
     * 移动控件位置
     *
     * @param view
     * @param event
     * @return
     */
    private boolean onTouch(View view, MotionEvent event) {
        // Only down and move are handled; a release falls through and returns the moved flag left
        // by the last move.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据
                downX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标,获取触摸屏距离左侧屏幕的值
                downY = (int) event.getRawY();// 获取触摸事件触摸位置的原始Y坐标
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                moveY = (int) event.getRawY();
                //位置有明显移动,修改位置,并更新,布局位置参数;否则去处理点击的方法
                if (isMoved()) {
                    // Centers the view on the finger: with a raw X of 500 and a measured width of
                    // 120, x becomes 440.
                    layoutParams.x = (int) event.getRawX() - floatView.getMeasuredWidth() / 2;
                    layoutParams.y = (int) event.getRawY() - floatView.getMeasuredHeight() / 2;
                    //更新悬浮球控件位置
                    windowManager.updateViewLayout(floatView, layoutParams);
                    moved = true;
                } else {
                    // Moving back within the threshold clears the flag, so the view stays put and
                    // the release counts as a click.
                    moved = false;
                }
                break;
        }
        //如果球移动了就吞掉,不向下传
        return moved;
    }

    public static final class FloatServiceHolder {
        /**
         * Created with new when the holder class is first used, so getInstance returns this
         * object, not the instance the system starts.
         */
        public static final FloatService INSTANCE = new FloatService();

        private FloatServiceHolder() {
        }
    }

    public static synchronized FloatService getInstance() {
        return FloatServiceHolder.INSTANCE;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //适配小米
        if (Integer.parseInt(Build.VERSION.SDK) > 22 && Build.MODEL.toLowerCase().contains("mi")) {
            initLayoutParams(FloatService.TYPE_ALTERNATE);
        } else {
            initLayoutParams(FloatService.TYPE_DEFAULT);
        }
        //初始化悬浮布局
        inflateFloatView();
        //添加悬浮在界面上
        addFloatView();
        //开启点击和滑动的监听器
        setTouchListeners();
        // Registered after inflateFloatView, because CounterReceiver writes to timeText.
        counterReceiver = new CounterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TandroidConstants.ACTION_COUNTER);
        //注册计时广播
        this.registerReceiver(counterReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Stops counter updates, removes the foreground notification, then detaches the view.
        unregisterReceiver(counterReceiver);
        //移除前台服务显示通知
        stopForeground(true);
        removeFloatView();
        super.onDestroy();
    }

    /**
     * 删除悬浮球
     */
    private void removeFloatView() {
        if (floatView != null) {
            try {
                // Errors from removal are printed and swallowed so onDestroy still finishes.
                windowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class CounterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds elapsed seconds, 0 if absent; showTime gets milliseconds, so 75
            // seconds becomes 75000.
            long anObject = intent.getLongExtra(TandroidConstants.EXTRA_COUNTER, 0L);
            timeText.setText(AudioUtils
                    .showTime(anObject * 1000L));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent, as on a sticky restart, isBack is kept, savePath becomes null and
        // both durations become -1.
        isBack = intent != null ? intent.getBooleanExtra("isBack", isBack) : isBack;
        savePath = intent != null ? intent.getStringExtra("savePath") : null;
        minDuration = intent != null ? intent.getIntExtra("minDuration", -1) : -1;
        maxDuration = intent != null ? intent.getIntExtra("maxDuration", -1) : -1;

        String CHANNEL_ID = "com.brarara.wcs";
        //Android 8.0以上
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_NAME = "录音中";
            // Channels exist only from API 26, so the channel is created there before the builder
            // uses CHANNEL_ID.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        //启动前台服务显示通知,API最低为Build.VERSION_CODES.ECLAIR = 5;
        Intent nfIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("微差事")
                .setContentText("录音中")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.app_ic)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_ic))
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(String.valueOf(2))
                .setColor(this.getResources().getColor(R.color.white));
        Intent briIntent = new Intent();
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, briIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setFullScreenIntent(pIntent, true);
        Notification notification = builder.build();
        // Promotes the service to the foreground under notification id 1; stopForeground in
        // onDestroy removes it.
        startForeground(1, notification);
        return START_STICKY;
    }


    /**
     * 监听小球被点击的方法
     *
     * @param view
     */
    private void onFloatClick(View view) {
        //启动界面
        Intent intent = new Intent(this, Mp3AudioRecordActivity.class);
        intent.putExtra("isBack", isBack);
        intent.putExtra("savePath", savePath);
        intent.putExtra("minDuration", minDuration);
        intent.putExtra("maxDuration", maxDuration);
        // NEW_TASK is required when an activity is started from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //是否移动
    private boolean isMoved() {
        // Distance is measured from the press point, not the previous move, and over 30 pixels on
        // either axis counts: a press at (100, 200) moved to (120, 235) gives dy 35, so it counts
        // as moved.
        return Math.abs(downX - moveX) > 30 || Math.abs(downY - moveY) > 30;
    }
}
