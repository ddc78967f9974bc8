/*
 * Records microphone audio on a background thread and encodes it to an MP3 file with LAME. All
 * settings and live objects sit in one AudioRecordParams shared by the caller and the thread, and
 * the volatile recording and stopRequested flags are the only signals between them. start() fills
 * in defaults, creates the recorder, output stream and encoder, starts recording and launches
 * recordLoop(). pause() and restart() toggle capture while the loop keeps running. stop() only
 * sets flags and leaves the thread to close the file and release the recorder and encoder.
 */
package com.zallalor.androidlame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Record {

    /**
     * Holds the settings given by the caller plus the objects start() creates; zero for
     * sampleRate, bitDepth or channelCount means the default chosen in start().
     */
    public static class AudioRecordParams{
        public int sampleRate; //采样率
        public int bitDepth;  //音频的位深度
        public int frameSize; //帧的大小
        public int bitRate;
        public String filePath; //文件路径
        public MediaPlayer player;
        public AudioRecord recorder;
        public AndroidLame encoder;
        public FileOutputStream outputStream;
        /**
         * Whether samples read now are encoded and written; it is cleared by pause(), stop() or a
         * failed read.
         */
        public volatile boolean recording; //音频录制
        /**
         * Ends recordLoop(), which then closes the stream and releases the recorder and encoder.
         */
        public volatile boolean stopRequested;//一个volatile变量可以确保“先行发生(Happens-Before)”关系。比锁更轻量
        /**
         * Set on the first start() only, so getDuration() keeps counting from the first recording.
         */
        public long startTime;
        /**
         * Updated by the recording thread on each loop pass while recording.
         */
        public long lastTime;//上次时间
        public int channelCount;
        public int volumeScale;
        public int maxDuration;
    }

    public static class Mp3RecordException extends Exception {}

    private final AudioRecordParams params;


    public Mp3Record(AudioRecordParams params) {
        this.params = params;
    }


    /////////得到 记录音频的 实例
    public AudioRecordParams getAudioRecordParams() {
        return params;
    }
    /**
     * 得到持续的时间  参数
     */
    public long getDuration() {
        // Paused time is counted once recording resumes, because lastTime jumps forward: 10 s of
        // recording, 5 s paused and 2 s more gives about 17000.
        return params.lastTime-params.startTime;
    }

    /**
     * 判断是否有录音的权限
     */
    public boolean hasPermission(Context context) {
        try {
            // Probes with a throwaway 44100 Hz stereo 16-bit recorder; if it does not reach the
            // recording state, the microphone is taken as unavailable, and the recorder is
            // released on both paths.
            int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            //立体声 16bit
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize);
            try {
                recorder.startRecording();
            }catch (IllegalStateException e) {
                e.printStackTrace();

            }

            if (recorder.getRecordingState() !=  AudioRecord.RECORDSTATE_RECORDING) {
                recorder.release();
                return false;
            } else {
                recorder.stop();
                recorder.release();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * 得到录音的 状态
     */
    public boolean isRunning() {
        return params.recording;
    }

    /**
     * 暂停 录音
     * @throws Mp3RecordException
     */
    public void pause() throws Mp3RecordException {
        // The flag is cleared before the recorder stops, so a read cut short by the stop is not
        // written; recordLoop() keeps looping until stop().
        params.recording = false;
        params.recorder.stop();
    }
    /**
     * 得到录音 权限
     */
    public void requestRecordPermissionDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.msg_record_audio_deny)
                .setPositiveButton(R.string.msg_button_setting, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK lets the settings page start from a context that is
                    // not an Activity.
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.msg_button_cancel, null)
                .show();
    }

    /**
     * 音频 复用
     * @throws Mp3RecordException
     */
    public void restart() throws Mp3RecordException {
        // Needs the recorder created by start(); the loop thread from start() is still running and
        // resumes encoding once the flag is set.
        startAudioRecording();
    }

    /**
     * 开始 录音 功能
     * @throws Mp3RecordException
     */
    public void start() throws Mp3RecordException {
        int sampleRateInHz=params.sampleRate;
        int bitDepth =params.bitDepth;
        int channelCount=params.channelCount;
        int bitRate = params.bitRate;
            // Unset values get defaults; bitRate has no default and is stored as given.
            if (sampleRateInHz  == 0) {
                sampleRateInHz = 44100;   //音频采样频率 8/11k/22k/44k 48k/96k
            }
            if (bitDepth == 0) {
                bitDepth = 16;
            }
            if (channelCount == 0) {
                channelCount = 2;
            }

            params.player =new MediaPlayer();
            params.sampleRate = sampleRateInHz;
            params.bitRate = bitRate;
            params.bitDepth = bitDepth;
            // The resolved values are written back so that recordLoop() sizes its buffers from
            // them.
            params.channelCount =channelCount;



        try {
            // The recorder always captures mono, whatever channelCount is, and its buffer is twice
            // the platform minimum.
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
                    toPcmEncoding(bitDepth));
            // 音频录制实例化
            params.recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRateInHz,  //读取音频的采样率
                    AudioFormat.CHANNEL_IN_MONO,  //单声道
                    toPcmEncoding(bitDepth),  //音频的格式
                    minBufferSize * 2);
            // filePath must be set; FileOutputStream creates the file or truncates an existing
            // one.
            File file = new File(params.filePath);
            params.outputStream = new FileOutputStream(file);
        }catch (IOException e) {
            e.printStackTrace();
            throw new Mp3RecordException();
        }

        // The input and output rates are the same, so no resampling is requested; the output
        // channel count comes from toChannelConfig().
        params.encoder = new LameBuilder()
                .setInSampleRate(sampleRateInHz)
                .setOutChannels(toChannelConfig(channelCount))
                .setOutSampleRate(sampleRateInHz)
                .build();

        if (params.startTime == 0) {
            params.lastTime = params.startTime = System.currentTimeMillis();
        }
        // The flag is set before the thread starts, so the thread's first pass already reads.
        startAudioRecording();

        startRecordingThread();
    }

    /**
     * 停止 录音 功能
     * @throws Mp3RecordException
     */
    public void stop() throws Mp3RecordException {
        params.recording = false;
        params.stopRequested = true;
    }
    public void stop(Vibrator vibrator) throws Mp3RecordException {
        params.recording = false;
        params.stopRequested = true;
        if (vibrator!=null) {
            vibrator.vibrate(200);
        }
    }

    private void startRecordingThread() {
        Thread t = new Thread(() -> recordLoop());
        t.start();
    }

    private void recordLoop() {

            final AudioRecordParams p = params;
            if(p==null)
                return;
            int minBufferSize = AudioRecord.getMinBufferSize(p.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    toPcmEncoding(p.bitDepth)); //得到最小有限缓冲区

            // Sized at sampleRate * 10 samples, which is 441000 at 44100 Hz and far above any
            // single read.
            int bufferSize = p.sampleRate * 2 * 5;
            final short[] buffer = new short[bufferSize]; //实例化的缓存
            // 7200 bytes plus 1.25 times twice the sample buffer: 7200 + 441000 * 2 * 1.25 =
            // 1109700 bytes at 44100 Hz.
            final byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];
            final byte[] pcm8 = new byte[bufferSize];
            while (!p.stopRequested) {
                if (p.recording) {
                    p.lastTime=System.currentTimeMillis();

                    // Each read requests at most minBufferSize samples, well below the buffer's
                    // capacity.
                    // An 8-bit recorder gives one unsigned byte a sample, widened here to the
                    // signed 16-bit sample the encoder takes.
                    int readSize;
                    if (p.recorder.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT) {
                        readSize = p.recorder.read(pcm8, 0, minBufferSize);
                        for (int i = 0; i < readSize; i++) {
                            // Byte 128 maps to 0, 255 to 32512 and 0 to -32768.
                            buffer[i] = (short) (((pcm8[i] & 0xff) - 128) << 8);
                        }
                    } else {
                        readSize = p.recorder.read(buffer, 0, minBufferSize);
                    }
                    if (readSize > 0) {
                        // The same buffer is passed as both the left and the right input.
                        int encodedSize = p.encoder.encode(buffer, buffer, readSize, mp3buffer);
                        // Rechecking the flag drops data read just before a pause or stop.
                        if (encodedSize > 0 && p.recording) {
                            try {
                                p.outputStream.write(mp3buffer, 0, encodedSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A read of zero or an error code, such as after pause() stops the
                        // recorder, clears the flag; the loop then idles until restart() or
                        // stop().
                        p.recording = false;
                    }
                }

            }
            // Reached only after stop(); the recorder is stopped and released and the encoder
            // closed even if closing the stream fails.
            try {
                 p.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
               p.recorder.stop();
               p.recorder.release();
                p.encoder.close();
            }

    }

    private void startAudioRecording() {
        AudioRecordParams p = params;
        p.recorder.startRecording();
        p.recording = true;
    }

    /**
     * Only 8 gives 8-bit PCM; every other depth, including invalid ones, gives 16-bit.
     */
    private int toPcmEncoding(int bitDepth) {
        int pcmEncoding = 0;
        switch (bitDepth) {

            case 8:
                pcmEncoding = AudioFormat.ENCODING_PCM_8BIT;
                break;
            case 16:
                pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                break;
            default:
                pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        return pcmEncoding;
    }

    private int toChannelConfig(int channelCount) {
        // Returns a channel count for the encoder, not an AudioFormat constant: 1 stays 1, and
        // anything else becomes 2.
        return channelCount == 1 ? 1 : 2;
    }


}
