/*
 * Collects encoder settings through chaining setters and builds an AndroidLame from them. The
 * defaults are 44100 Hz in and stereo out; an output rate of 0 is passed on as unspecified (-1).
 */
package com.zallalor.androidlame;

import android.media.AudioFormat;

/**
 * Settings for an AndroidLame encoder.
 */
public class LameBuilder {

    int inSampleRate = 44100;
    int outSampleRate;
    int outChannels = 2;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    /**
     * A channel count, or the AudioFormat CHANNEL_IN_MONO / CHANNEL_IN_STEREO constant.
     */
    public LameBuilder setOutChannels(int outChannels) {
        // Anything other than 1 or CHANNEL_IN_MONO, including CHANNEL_IN_STEREO, gives 2.
        this.outChannels = outChannels == AudioFormat.CHANNEL_IN_MONO || outChannels == 1 ? 1 : 2;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
