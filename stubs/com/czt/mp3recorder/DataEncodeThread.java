// Stand-in for the Mp3Recorder library's DataEncodeThread: encodes the queued recorder buffers
// through LameUtil on its own thread and writes them to the output file, which gets a WAV header
// (sizes filled in when recording stops) since LameUtil writes plain PCM here.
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
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final int MSG_ENCODE_STOP = 1;
    private static final int HEADER_SIZE = 44;

    private final File file;
    private final FileOutputStream outputStream;
    private final byte[] mp3Buffer;
    private final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<>();
    private Handler handler;

    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        this.file = file;
        this.outputStream = new FileOutputStream(file);
        this.mp3Buffer = new byte[bufferSize * 4];
        try {
            outputStream.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            e.printStackTrace();
        }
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
        try {
            outputStream.close();
            writeHeader();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            LameUtil.close();
        }
    }

    private void writeHeader() throws IOException {
        int channels = LameUtil.getChannels();
        int sampleRate = LameUtil.getSampleRate();
        long dataSize = file.length() - HEADER_SIZE;
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (dataSize + 36)).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt((int) dataSize);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.write(header.array());
        } finally {
            raf.close();
        }
    }
}
