// Stand-in for the Mp3Recorder library's LameUtil (JNI calls into the native LAME encoder, which
// cannot be loaded here): the samples are written as they are, 16-bit little-endian PCM, and
// DataEncodeThread puts a WAV header in front, so the platform's MediaPlayer plays the file.
package com.czt.mp3recorder.util;

public class LameUtil {

    private static int channels = 1;
    private static int sampleRate = 44100;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        channels = inChannel == 2 ? 2 : 1;
        sampleRate = outSamplerate;
    }

    public static int getSampleRate() {
        return sampleRate;
    }

    public static int getChannels() {
        return channels;
    }

    /**
     * Writes samples frames of left (and right for stereo) into mp3buf; returns the bytes written.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            mp3buf[pos++] = (byte) bufferLeft[i];
            mp3buf[pos++] = (byte) (bufferLeft[i] >> 8);
            if (channels == 2) {
                mp3buf[pos++] = (byte) bufferRight[i];
                mp3buf[pos++] = (byte) (bufferRight[i] >> 8);
            }
        }
        return pos;
    }

    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
    }
}
