package com.brarara.wcs.library;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The phone's microphone for the audio tests: a 440 Hz tone in frame-aligned buffers, each read taking as long as its sound lasts. */
@Implements(AudioRecord.class)
public class Microphone {

    @RealObject
    private AudioRecord record;
    private int t;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return 4096 * channelCount;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) throws InterruptedException {
        Thread.sleep(1000L * size / (record.getSampleRate() * record.getChannelCount()));
        for (int i = 0; i < size; i++, t++) {
            data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100.0));
        }
        return size;
    }

    /** Seconds of sound in an MP3 file: its frames (after an ID3 tag, if any) counted from their headers; fails where no frame starts. */
    static double mp3Seconds(byte[] mp3) {
        int pos = mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3'
                ? 10 + ((mp3[6] & 0x7f) << 21 | (mp3[7] & 0x7f) << 14 | (mp3[8] & 0x7f) << 7 | mp3[9] & 0x7f) : 0;
        double seconds = 0;
        while (pos + 4 <= mp3.length) {
            int h = (mp3[pos] & 0xff) << 24 | (mp3[pos + 1] & 0xff) << 16 | (mp3[pos + 2] & 0xff) << 8 | mp3[pos + 3] & 0xff;
            if (h >>> 21 != 0x7ff || (h >>> 17 & 3) != 1) {
                throw new AssertionError("no MPEG layer III frame at byte " + pos);
            }
            int version = h >>> 19 & 3; // 3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5
            int rate = new int[] {44100, 48000, 32000}[h >>> 10 & 3] / (version == 3 ? 1 : version == 2 ? 2 : 4);
            int kbps = (version == 3 ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                    : new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160})[h >>> 12 & 15];
            pos += (version == 3 ? 144 : 72) * kbps * 1000 / rate + (h >>> 9 & 1);
            seconds += (version == 3 ? 1152.0 : 576.0) / rate;
        }
        return seconds;
    }
}
