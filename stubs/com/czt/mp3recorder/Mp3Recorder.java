// Stand-in for the Mp3Recorder library's Mp3Recorder: drives the app's AudioRecorder thread (which
// encodes the samples to MP3 through DataEncodeThread and LameUtil) and stops at the maximum
// duration.
// States: 1 prepared, 2 recording, 3 paused, 4 stopped.
package com.czt.mp3recorder;

import android.os.Handler;

import java.io.File;

public class Mp3Recorder {

    public interface OnMaxDurationReachedListener {
        void onMaxDurationReached();
    }

    private final Handler handler;
    private final int sampleRate;
    private final int bitDepth;
    private final int channels;
    private String outputFile;
    private int maxDuration;
    private OnMaxDurationReachedListener maxDurationListener;
    private AudioRecorder recorder;
    private int state;

    private final Runnable maxDurationCheck = new Runnable() {
        @Override
        public void run() {
            if (state != 2) {
                return;
            }
            if (recorder.getCurrentPos() >= maxDuration) {
                maxDurationListener.onMaxDurationReached();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    public Mp3Recorder(Handler handler, int sampleRate, int bitDepth, int channels) {
        this.handler = handler;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channels = channels;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void setmMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnMaxDurationReachedListener(OnMaxDurationReachedListener listener) {
        this.maxDurationListener = listener;
    }

    public void prepare() {
        recorder = new AudioRecorder(handler, new File(outputFile), sampleRate, bitDepth, channels);
        recorder.start();
        state = 1;
    }

    public int getRecorderState() {
        return state;
    }

    public void startRecording() {
        recorder.startRecording();
        setRecording();
    }

    public void resume() {
        recorder.resumeRecord();
        setRecording();
    }

    private void setRecording() {
        state = 2;
        if (maxDuration > 0 && maxDurationListener != null) {
            handler.post(maxDurationCheck);
        }
    }

    public void pause() {
        recorder.pauseRecord();
        state = 3;
    }

    public void stop() {
        if (state == 2 || state == 3) {
            recorder.stopRecord();
            state = 4;
        }
    }

    public void release() {
        stop();
        handler.removeCallbacks(maxDurationCheck);
    }

    public int getDuration() {
        return recorder.getDuration();
    }

    public int getCurrentPostion() {
        return recorder.getCurrentPos();
    }
}
