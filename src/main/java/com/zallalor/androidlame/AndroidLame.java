package com.zallalor.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * The encoder Mp3Record feeds with 16-bit samples. It hands them on to jump3r's LameEncoder (a
 * Java port of LAME), which returns MP3 frames at the builder's rates and channels.
 */
public class AndroidLame {

    private final int channels;
    private final LameEncoder encoder;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels;
        encoder = new LameEncoder(new AudioFormat(builder.inSampleRate, 16, channels, true, false),
                new AudioFormat(LameEncoder.MPEG1L3, builder.outSampleRate > 0 ? builder.outSampleRate : -1,
                        -1, channels, -1, -1, false));
    }

    /**
     * Encodes samples frames of left (and right for stereo) into out and returns the bytes written.
     */
    public int encode(short[] left, short[] right, int samples, byte[] out) {
        byte[] pcm = new byte[samples * channels * 2];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            pcm[pos++] = (byte) left[i];
            pcm[pos++] = (byte) (left[i] >> 8);
            if (channels == 2) {
                pcm[pos++] = (byte) right[i];
                pcm[pos++] = (byte) (right[i] >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, out);
    }

    public void close() {
        encoder.close();
    }
}
