// Stand-in for the Mp3Recorder library's LameUtil (JNI calls into the native LAME encoder, which
// cannot be loaded here): hands the samples on to jump3r's LameEncoder (a Java port of LAME), which
// returns MP3 frames at the rates, channels, bit rate and quality init was given.
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

public class LameUtil {

    private static int channels = 1;
    private static LameEncoder encoder;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        channels = inChannel == 2 ? 2 : 1;
        Map<String, Object> settings = new HashMap<>();
        settings.put(LameEncoder.P_BITRATE, outBitrate);
        settings.put(LameEncoder.P_QUALITY, quality);
        encoder = new LameEncoder(new AudioFormat(inSamplerate, 16, channels, true, false),
                new AudioFormat(LameEncoder.MPEG1L3, outSamplerate, -1, channels, -1, -1, false, settings));
    }

    /**
     * Encodes samples frames of left (and right for stereo) into mp3buf; returns the bytes written.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            pcm[pos++] = (byte) bufferLeft[i];
            pcm[pos++] = (byte) (bufferLeft[i] >> 8);
            if (channels == 2) {
                pcm[pos++] = (byte) bufferRight[i];
                pcm[pos++] = (byte) (bufferRight[i] >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /**
     * Writes the last frames the encoder holds into mp3buf; returns the bytes written.
     */
    public static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        encoder.close();
    }
}
