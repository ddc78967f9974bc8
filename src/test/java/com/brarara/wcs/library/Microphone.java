package com.brarara.wcs.library;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's microphone for the audio tests: frame-aligned buffers and a 440 Hz tone. */
@Implements(AudioRecord.class)
public class Microphone {

    private int t;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return 4096 * channelCount;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; i++, t++) {
            data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100.0));
        }
        return size;
    }
}
