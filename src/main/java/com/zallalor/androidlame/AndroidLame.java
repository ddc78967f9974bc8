package com.zallalor.androidlame;

/**
 * The encoder Mp3Record feeds with 16-bit samples. The samples are written as they are, as a WAV
 * stream (16-bit little-endian PCM after a 44-byte header written with the first samples) that
 * the platform's MediaPlayer plays.
 */
public class AndroidLame {

    private final int sampleRate;
    private final int channels;
    private boolean headerWritten;

    AndroidLame(LameBuilder builder) {
        sampleRate = builder.outSampleRate > 0 ? builder.outSampleRate : builder.inSampleRate;
        channels = builder.outChannels;
    }

    /**
     * Writes samples frames of left (and right for stereo) into out and returns the bytes written.
     */
    public int encode(short[] left, short[] right, int samples, byte[] out) {
        int pos = 0;
        if (!headerWritten) {
            pos = writeHeader(out);
            headerWritten = true;
        }
        for (int i = 0; i < samples; i++) {
            pos = putShort(out, pos, left[i]);
            if (channels == 2) {
                pos = putShort(out, pos, right[i]);
            }
        }
        return pos;
    }

    /**
     * Nothing is held back between calls, so there is nothing to flush.
     */
    public int flush(byte[] out) {
        return 0;
    }

    public void close() {
        headerWritten = false;
    }

    /**
     * RIFF/WAVE header; the stream length is not known yet, so the sizes say "to the end".
     */
    private int writeHeader(byte[] out) {
        int pos = putAscii(out, 0, "RIFF");
        pos = putInt(out, pos, 0xFFFFFFFF);
        pos = putAscii(out, pos, "WAVEfmt ");
        pos = putInt(out, pos, 16);
        pos = putShort(out, pos, (short) 1);
        pos = putShort(out, pos, (short) channels);
        pos = putInt(out, pos, sampleRate);
        pos = putInt(out, pos, sampleRate * channels * 2);
        pos = putShort(out, pos, (short) (channels * 2));
        pos = putShort(out, pos, (short) 16);
        pos = putAscii(out, pos, "data");
        return putInt(out, pos, 0xFFFFFFFF);
    }

    private static int putAscii(byte[] out, int pos, String text) {
        for (int i = 0; i < text.length(); i++) {
            out[pos++] = (byte) text.charAt(i);
        }
        return pos;
    }

    private static int putShort(byte[] out, int pos, short value) {
        out[pos++] = (byte) value;
        out[pos++] = (byte) (value >> 8);
        return pos;
    }

    private static int putInt(byte[] out, int pos, int value) {
        pos = putShort(out, pos, (short) value);
        return putShort(out, pos, (short) (value >> 16));
    }
}
