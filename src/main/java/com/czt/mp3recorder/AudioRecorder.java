/*
 * Captures microphone PCM on its own thread and hands the samples to a DataEncodeThread, which
 * writes them to the output file through LameUtil. run first opens an AudioRecord with the
 * requested rate, depth and channel count, falling back through fixed tables when that fails.
 * prepare then rounds the buffer size, initialises the encoder and starts the encode thread. Other
 * threads steer capture only by setting the shouldRecord and running flags through startRecording,
 * pauseRecord, resumeRecord and stopRecord, and run polls those flags on each pass. Status goes
 * back to the caller's Handler as MSG_STARTED, MSG_START_FAILED or MSG_ERROR, and the end of
 * capture is posted to the encode thread's handler.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs the whole capture session inside run, so start() must be called for any audio to be read,
 * whatever the recording flags say.
 */
public class AudioRecorder extends Thread {
    public static final int MSG_STARTED = 0;
    public static final int MSG_ENCODE_STOP = 1;
    public static final int MSG_CODE_2 = 2;
    public static final int MSG_CODE_3 = 3;
    public static final int MSG_CODE_4 = 4;
    public static final int MSG_CODE_5 = 5;
    public static final int MSG_START_FAILED = 6;
    public static final int MSG_ERROR = 7;

    private static final String LOG_TAG = "AudioRecorder";
    /**
     * Fallback tables for initAudioRecord, searched with format as the outer loop, rate in the
     * middle and channel config innermost; the first configuration that initialises is kept.
     */
    private final int[] sampleRates = new int[]{11025, 44100, 22050, 8000, 16000, 32000};
    private final int[] channelConfigs = new int[]{AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.CHANNEL_IN_MONO};
    private final int[] audioFormats = new int[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
    // 编码质量
    private static final int ENCODE_QUALITY = 7;
    // 每帧采样数
    private static final int FRAME_SAMPLES = 220;
    // 音乐比特数
    private static final int BIT_RATE = 128;

    /**
     * Requested settings only. After a fallback the recorder may use other values, so run and
     * prepare read the real rate, format and channel count back from audioRecord.
     */
    private int sampleRate = 11025; // 采样率
    private int bitDepth = 16; // 采样精度
    private int channelCount = 2; // 声道数

    private AudioRecord audioRecord = null; // 音频记录
    // 音频缓冲区
    private short[] audioBuffer;
    /**
     * Raw unsigned bytes for 8-bit reads, converted into audioBuffer before encoding; it has the
     * same length as audioBuffer.
     */
    private byte[] pcm8;
    // 输出文件
    private File outputFile;
    // 消息处理
    private Handler handler;

    // 数据编码线程
    private DataEncodeThread encodeThread;

    /**
     * Starts as getMinBufferSize's result in bytes, is rounded up in prepare, and is then used
     * both as the array length and as the element count for each read.
     */
    int bufferSize = AudioRecord.ERROR_BAD_VALUE;
    /**
     * Written by stopRecord from another thread and read by the loop in run, which ends once it is
     * false.
     */
    private volatile boolean running = false;
    private boolean shouldRecord = false;
    /**
     * startTime marks the latest start or resume; accumulatedTime sums the finished recording
     * segments in milliseconds.
     */
    private long startTime;
    private long pauseTime;
    private long recordedTime;
    private long accumulatedTime;

    /**
     * Built from sample counts in run, separate from the wall-clock position in getCurrentPos.
     */
    private double durationMs;
    private boolean needsStartNotify;
    private boolean needsResumeNotify;

    /**
     * 构造函数
     *
     * @param handler    消息hanlder
     * @param outputFile 输出文件
     */
    public AudioRecorder(Handler handler, File outputFile) {
        this.outputFile = outputFile;
        this.handler = handler;
    }

    /**
     * 构造函数
     *
     * @param handler    消息hanlder
     * @param outputFile 输出文件
     * @param sampleRate 采样率
     * @param bitDepth   采样精度
     * @param channelCount 声道数
     */
    public AudioRecorder(Handler handler, File outputFile, int sampleRate, int bitDepth, int channelCount) {
        this(handler, outputFile);
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channelCount = channelCount;
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        // Only raises flags. The recorder itself is started by the next pass of run's loop, which
        // also resets startTime once the first non-silent buffer arrives.
        shouldRecord = true;
        needsStartNotify = true;
        needsResumeNotify = false;
        startTime = System.currentTimeMillis();
    }

    public void resumeRecord() {
        shouldRecord = true;
        needsResumeNotify = true;
        needsStartNotify = false;
        startTime = System.currentTimeMillis();
    }

    public void pauseRecord() {
        shouldRecord = false;
        needsResumeNotify = false;
        needsStartNotify = false;
        pauseTime = System.currentTimeMillis();
        // Adds the finished segment, e.g. start 1000 and pause 4500 adds 3500 ms.
        accumulatedTime += pauseTime - startTime;
    }

    /**
     * Wall-clock position: while paused it is the stored total; while recording it adds the
     * running segment, e.g. accumulated 3500, start 10000 and now 12000 give 5500.
     */
    public int getCurrentPos() {
        if (!shouldRecord) {
            return (int) accumulatedTime;
        }
        long now = System.currentTimeMillis();
        recordedTime = accumulatedTime + now - startTime;
        return (int) recordedTime;
    }

    /**
     * Closes the last segment like pauseRecord does, then clears running so run leaves its loop
     * after the current pass and releases the recorder.
     */
    public void stopRecord() {
        needsResumeNotify = false;
        pauseTime = System.currentTimeMillis();
        accumulatedTime += pauseTime - startTime;
        // 录制结束
        shouldRecord = false;
        running = false;
    }

    /**
     * Returns 0 for any format besides 8-bit and 16-bit PCM.
     */
    private int getBitsPerSample(int pcmFormat) {
        switch (pcmFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return 16;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 8;
        }
        return 0;
    }

    /**
     * Any depth other than 8 selects 16-bit PCM.
     */
    private int toAudioFormat(int bitDepth) {
        switch (bitDepth) {
            case 8:
                return AudioFormat.ENCODING_PCM_8BIT;
        }
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    /**
     * Returns 1 for mono, 2 for the stereo constant and 0 for anything else.
     */
    public static int mapChannelConfig(int channelConfig) {
        switch (channelConfig) {
            case AudioFormat.CHANNEL_IN_MONO:
                return 1;
            case AudioFormat.CHANNEL_OUT_STEREO:
                return 2;
        }
        return 0;
    }

    /**
     * A count of 1 gives mono; every other count gives the stereo constant.
     */
    private int toChannelConfig(int channelCount) {
        if (channelCount == 1) {
            return AudioFormat.CHANNEL_IN_MONO;
        }
        return AudioFormat.CHANNEL_OUT_STEREO;
    }

    /**
     * Truncates the sample-based duration to whole milliseconds.
     */
    public int getDuration() {
        return (int) durationMs;
    }

    @Override
    public void run() {
        super.run();
        if (initAudioRecord()) {
            prepare();
            // prepare leaves encodeThread null when the output file or encode thread cannot be
            // created, after it has already posted MSG_ERROR; run then frees the recorder and
            // ends.
            if (encodeThread == null) {
                audioRecord.release();
                audioRecord = null;
                return;
            }
            running = true;
            boolean oldShouldRecord = false;
            // Bytes per second of the captured stream, e.g. 44100 Hz × 16 bits / 8 × 2 channels =
            // 176400.
            int bytesPerSecond = audioRecord.getSampleRate() * getBitsPerSample(audioRecord.getAudioFormat()) / 8 * audioRecord.getChannelCount();
            // 第一次需要等待startRecording完成才可以
            durationMs = 0;
            while (running) {
                // The recorder is started or stopped only when the flag has changed since the
                // previous pass, so repeated passes in one state do not restart it.
                if (shouldRecord != oldShouldRecord) {
                    if (shouldRecord) {
                        audioRecord.startRecording();
                        // A recorder that does not reach the recording state posts
                        // MSG_START_FAILED, clears the flags and leaves run straight away.
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            handler.obtainMessage(MSG_START_FAILED).sendToTarget();
                            running = false;
                            shouldRecord = false;
                            durationMs = 0;
                            return;
                        }
                    } else {
                        audioRecord.stop();
                    }
                    oldShouldRecord = shouldRecord;
                }

                if (shouldRecord) {
                    // An 8-bit recorder gives one unsigned byte a sample, widened here to the
                    // signed 16-bit sample the encoder takes.
                    int readSize;
                    if (audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT) {
                        readSize = audioRecord.read(pcm8, 0, bufferSize);
                        for (int i = 0; i < readSize; i++) {
                            // Worked values: byte 0xFF gives (255 − 128) << 8 = 32512, and byte
                            // 0x00 gives −128 << 8 = −32768.
                            audioBuffer[i] = (short) (((pcm8[i] & 0xff) - 128) << 8);
                        }
                    } else {
                        // Reads up to bufferSize shorts, which fits because audioBuffer was
                        // allocated with that length.
                        readSize = audioRecord.read(audioBuffer, 0, bufferSize);
                    }
                    if (readSize > 0) {
                        // The first buffer after startRecording must contain a nonzero sample. An
                        // all-zero buffer posts MSG_ERROR and ends the loop. Otherwise startTime
                        // is reset so getCurrentPos counts from the first real data.
                        if (needsStartNotify) {
                            boolean isZeroData = true;
                            for (int i = 0; i < readSize; i++) {
                                if (audioBuffer[i] != 0) {
                                    isZeroData = false;
                                    break;
                                }
                            }
                            if (isZeroData) {
                                handler.obtainMessage(MSG_ERROR).sendToTarget();
                                break;
                            }
                            startTime = System.currentTimeMillis();
                            handler.obtainMessage(MSG_STARTED).sendToTarget();
                            needsStartNotify = false;
                        }

                        // After a resume, MSG_STARTED is posted on the first buffer with no
                        // silence check and no reset of startTime.
                        if (needsResumeNotify) {
                            handler.obtainMessage(MSG_STARTED).sendToTarget();
                            needsResumeNotify = false;
                        }

                        // Each sample read counts as 2 bytes (1 for 8-bit), e.g. 2200 shorts at
                        // 44100 bytes/s add 1000 * 4400 / 44100 ≈ 99.8 ms. The duration comes from
                        // the sample count, not the wall clock.
                        double read_ms = 1000.0 * readSize * getBitsPerSample(audioRecord.getAudioFormat()) / 8 / bytesPerSecond;
                        durationMs += read_ms;
                        // Mono passes the shared buffer with its sample count. Stereo splits the
                        // interleaved samples, e.g. [L0,R0,L1,R1] becomes left [L0,L1] and right
                        // [R0,R1] with count 2. With an odd readSize the last sample is dropped.
                        if (audioRecord.getChannelCount() == 1) {
                            encodeThread.addTask(audioBuffer, readSize);
                        } else if (audioRecord.getChannelCount() == 2) {
                            short[] leftData = new short[readSize / 2];
                            short[] rightData = new short[readSize / 2];
                            for (int i = 0; i < readSize / 2; i++) {
                                leftData[i] = audioBuffer[i * 2];
                                rightData[i] = audioBuffer[i * 2 + 1];
                            }
                            encodeThread.addTask(leftData, rightData, readSize / 2);
                        }
                    } else {
                        // Zero and negative read results both end up here; the loop then simply
                        // tries again on the next pass.
                        Log.e(LOG_TAG, "read size = 0");
                    }
                }
            }
            try {
                // Stops the recorder only if it is still running, since a pause may already have
                // stopped it. A failure here is printed, and the encode thread is still told to
                // stop.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The value 1 equals MSG_ENCODE_STOP and is sent to the encode thread's handler
            // once the loop has ended.
            Message msg = Message.obtain(encodeThread.getHandler(), 1);
            msg.sendToTarget();
        } else {
            // 初始化失败
            handler.obtainMessage(MSG_ERROR).sendToTarget();
        }
    }

    public boolean isRecording() {
        return running && shouldRecord;
    }

    private void prepare() {
        if (audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) {
            // 将缓冲区大小向上取整为每帧采样数的整数倍
            if (((bufferSize / 2) % FRAME_SAMPLES) != 0) {
                // Rounds the sample count up to a multiple of FRAME_SAMPLES, e.g. 1780 bytes is
                // 890 samples, 890 % 220 = 10, so 890 + 210 = 1100 samples, which is 2200.
                bufferSize = ((bufferSize / 2) + (FRAME_SAMPLES - (bufferSize / 2) % FRAME_SAMPLES)) * 2;
            }
        } else {
            if ((bufferSize % FRAME_SAMPLES) != 0) {
                // For 8-bit the byte count is the sample count, e.g. 1000 rounds up to 1100.
                bufferSize += (FRAME_SAMPLES - bufferSize % FRAME_SAMPLES);
            }
        }

        // Both arrays get the same length so either read path in run fits.
        audioBuffer = new short[bufferSize];
        pcm8 = new byte[bufferSize];
        // Passes the recorder's actual sample rate twice, its channel count, BIT_RATE and
        // ENCODE_QUALITY.
        LameUtil.init(audioRecord.getSampleRate(), audioRecord.getChannelCount(), audioRecord.getSampleRate(), BIT_RATE, ENCODE_QUALITY);

        try {
            // 文件不存在则创建
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            encodeThread = new DataEncodeThread(outputFile, bufferSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (encodeThread == null) {
            handler.obtainMessage(MSG_ERROR).sendToTarget();
            return;
        }

        encodeThread.start();
        // Position callbacks go to the encode thread on its own handler, one every FRAME_SAMPLES
        // frames.
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        audioRecord.setPositionNotificationPeriod(FRAME_SAMPLES);
    }

    /**
     * Tries the requested settings first and searches the fallback tables only if the constructor
     * throws or the recorder is not initialised. It returns true only when audioRecord is
     * initialised, and bufferSize then holds that configuration's minimum size.
     */
    private boolean initAudioRecord() {
        int sample_rate = sampleRate;
        int channel_config = toChannelConfig(channelCount);
        int format = toAudioFormat(bitDepth);

        bufferSize = AudioRecord.getMinBufferSize(sample_rate, channel_config, format);
        if (AudioRecord.ERROR_BAD_VALUE == bufferSize) {
        }
        if (AudioRecord.ERROR == bufferSize) {
        }
        boolean isFound = false;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sample_rate, channel_config, format, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                isFound = false;
            } else {
                isFound = true;
            }
        } catch (IllegalStateException e) {
            audioRecord = null;
        } catch (IllegalArgumentException e) {
            audioRecord = null;
        }

        if (isFound) {
            isFound = true;
        } else {
            // Each loop condition checks isFound, so the search stops at the first recorder that
            // initialises. Combinations whose getMinBufferSize returns an error code are skipped.
            for (int fi = 0; !isFound && fi < audioFormats.length; fi++) { // try different audio formats
                int audioFormat = audioFormats[fi];
                for (int ri = 0; !isFound && ri < sampleRates.length; ri++) { // try different sample rates
                    int rate = sampleRates[ri];
                    for (int ci = 0; !isFound && ci < channelConfigs.length; ci++) { // try different channel configs
                        int channelConfig = channelConfigs[ci];
                        bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        if (AudioRecord.ERROR_BAD_VALUE != bufferSize && AudioRecord.ERROR != bufferSize) {
                            try {
                                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);
                                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                                    isFound = true;
                                    break;
                                }
                            } catch (IllegalStateException e) {
                                audioRecord = null;
                            }
                        }
                    }
                }
            }

        }
        return isFound;
    }
}
