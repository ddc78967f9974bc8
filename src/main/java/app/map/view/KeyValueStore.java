/*
 * Stores Java-serialized objects as files named by key, one object per file. put creates the
 * folder when needed and overwrites any existing file. get returns null for a missing or
 * unreadable entry. save and load simply call put and get, so every read, write and delete runs
 * under the instance lock.
 */
package app.map.view;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable values in files of the app's private "kvstore" folder, one file per key.
 */
public class KeyValueStore {

    private static final String TAG = "KeyValueStore";

    private final File dir;

    public KeyValueStore(Context context) {
        this.dir = new File(context.getFilesDir(), "kvstore");
    }

    /**
     * Null when nothing is stored under the key or it cannot be read.
     */
    public synchronized Object get(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        // Declared outside the try so that finally can close it. It stays null if opening fails,
        // and close accepts null.
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + key, e);
            return null;
        } finally {
            IoUtils.close(in);
        }
    }

    public synchronized boolean put(Object value, String key) {
        // The folder is created on the first write. If it is missing and cannot be made, nothing
        // is written and false is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
            // A value that is not Serializable fails this cast. The exception is caught below and
            // false is returned.
            out.writeObject((Serializable) value);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot write " + key, e);
            return false;
        } finally {
            IoUtils.close(out);
        }
    }

    public boolean save(Object value, String name) {
        return put(value, name);
    }

    public Object load(String name) {
        return get(name);
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file exists for the key or the file could not be deleted.
        return new File(dir, key).delete();
    }
}
