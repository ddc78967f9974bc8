/*
 * Holds the shared constants for the recording broadcasts. The three control actions drive the
 * recorder service, and the counter action with its extra carries elapsed seconds to listeners.
 */
package com.zallalor.androidlame.common;

public class TandroidConstants {
    //请求码
    public static final int REQUEST_CODE = 1003;
    // 启动录音
    public static final String ACTION_AUDIO_START = "audiostart";
    // 录音结束
    public static final String ACTION_AUDIO_STOP = "AUDIOSTOP";
    // 取消录音
    public static final String ACTION_AUDIO_CANCEL = "audiocancle";
    // 广播内容object
    public static final String EXTRA_COUNTER = "counter";
    //发送广播
    public static final String ACTION_COUNTER = "counteraction";
}
