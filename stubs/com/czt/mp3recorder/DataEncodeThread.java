// Stand-in for the Mp3Recorder library's DataEncodeThread: encodes the queued recorder buffers
// through LameUtil on its own thread and writes the MP3 frames to the output file, with the last
// ones LameUtil holds when recording stops.
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final int MSG_ENCODE_STOP = 1;

    private final FileOutputStream outputStream;
    private final byte[] mp3Buffer;
    private final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<>();
    private Handler handler;

    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        this.outputStream = new FileOutputStream(file);
        this.mp3Buffer = new byte[bufferSize * 4];
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ENCODE_STOP) {
                    while (processData() > 0) {
                        // drain what is left
                    }
                    flushAndRelease();
                    getLooper().quit();
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    public void addTask(short[] rawData, int readSize) {
        addTask(rawData, rawData, readSize);
    }

    public void addTask(short[] leftData, short[] rightData, int readSize) {
        tasks.add(new Task(leftData.clone(), rightData.clone(), readSize));
    }

    private static final class Task {
        final short[] left;
        final short[] right;
        final int size;

        Task(short[] left, short[] right, int size) {
            this.left = left;
            this.right = right;
            this.size = size;
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    private int processData() {
        Task task = tasks.poll();
        if (task == null) {
            return 0;
        }
        int encodedSize = LameUtil.encode(task.left, task.right, task.size, mp3Buffer);
        if (encodedSize > 0) {
            try {
                outputStream.write(mp3Buffer, 0, encodedSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return task.size;
    }

    private void flushAndRelease() {
        int flushResult = LameUtil.flush(mp3Buffer);
        try {
            if (flushResult > 0) {
                outputStream.write(mp3Buffer, 0, flushResult);
            }
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            LameUtil.close();
        }
    }
}
