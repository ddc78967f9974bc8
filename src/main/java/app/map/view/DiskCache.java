/*
 * Keeps a size-bounded disk cache of byte blobs, read back as bitmaps, in a private app directory.
 * An in-memory Hashtable maps each file name to a CacheEntry with size, expiry and last access,
 * and is persisted to a KeyValueStore under "mapIndex"; size is the running sum of entry sizes.
 * Writes go from putBytes to a CacheWriter on a two-thread pool, which trims, writes the file,
 * updates index and size, then saves the index. Reads go through loadBitmap directly or through
 * BitmapLoadTask on that same pool.
 */
package app.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DiskCache extends BaseCache {
    private static final String TAG = "a.a.a.a.a.x";

    /**
     * One queued write; the three timing fields add up write and total durations across runs of
     * this writer.
     */
    public class CacheWriter implements Runnable {
        public ByteArrayOutputStream data;
        public String fileName;
        public Date expiryDate;
        private int writeCount;
        private long writeMillis;
        private long totalMillis;

        public CacheWriter(ByteArrayOutputStream data, String fileName, Date expiryDate) {
            this.data = data;
            this.fileName = fileName;
            this.expiryDate = expiryDate;
        }

        @Override
        public void run() {
            // Trimming first may free room for the size check below; if the cache is still at or
            // above maxSize, the data is dropped without writing or indexing.
            trimCache(DiskCache.this);
            Date start = new Date();
            Date end = start;
            CacheEntry entry = new CacheEntry();
            if (getSize(DiskCache.this) < getMaxSize(DiskCache.this)) {
                FileOutputStream fos = null;
                DataOutputStream dos = null;
                entry.setFileName(this.fileName);
                entry.setSize(this.data.size());
                entry.setExpiry(this.expiryDate);
                entry.setLastAccess(new Date());
                CacheEntry oldEntry = (CacheEntry) getIndex(DiskCache.this).get(this.fileName);
                // When a file is overwritten its old size is subtracted first so it is not counted
                // twice: old 1000 bytes and new 1500 bytes grow size by 500.
                if (oldEntry != null) {
                    setSize(DiskCache.this, getSize(DiskCache.this) - oldEntry.getSize());
                }
                try {
                    File file = new File(getCacheDir(DiskCache.this), this.fileName);
                    fos = new FileOutputStream(file);
                    dos = new DataOutputStream(fos);
                    dos.write(this.data.toByteArray());
                    // end moves only after a successful write; on an exception it stays equal to
                    // start and adds zero to writeMillis.
                    end = new Date();
                } catch (IOException e) {
                    Log.e(getClass().getName(), "DiskCache addContent could not write data to disk for filename =" + this.fileName);
                } catch (Exception e2) {
                    Log.e(getClass().getName(), "DiskCache addContent could not write data to disk for filename =" + this.fileName);
                } finally {
                    try {
                        if (dos != null) {
                            dos.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e3) {
                        Log.e(CacheWriter.class.getName(), "IOException : While closing stream. | " + e3.getMessage());
                    }
                }
                // The entry is indexed after the finally block with its size taken from the
                // buffer, and the whole index is persisted on every write.
                getIndex(DiskCache.this).put(this.fileName, entry);
                setSize(DiskCache.this, getSize(DiskCache.this) + entry.getSize());
                persistIndex(DiskCache.this);
                Date finish = new Date();
                this.writeMillis += end.getTime() - start.getTime();
                this.totalMillis += finish.getTime() - start.getTime();
                this.writeCount++;
            }
            this.data = null;
            this.fileName = null;
            this.expiryDate = null;
        }
    }

    private Hashtable<String, CacheEntry> index;
    private File cacheDir;
    private KeyValueStore storage;
    private String indexKey;
    private ExecutorService executor;
    /**
     * Sum of indexed entry sizes in bytes, adjusted by deleteEntry and CacheWriter and rebuilt by
     * recomputeSize.
     */
    private int size;
    private int maxSize;
    private int trimSize;
    private long lastTrimTime;
    private static volatile DiskCache instance;
    private boolean enabled;

    private DiskCache(Context context) {
        this.lastTrimTime = SystemClock.uptimeMillis();
        this.enabled = false;
        // 33554432 bytes is 32 MiB, which makes trimSize 25165824 bytes (24 MiB).
        this.maxSize = 33554432;
        this.trimSize = (int) (((float) this.maxSize) * 0.75f);
        this.cacheDir = context.getDir("TrafficPilot", 0);
        this.storage = new KeyValueStore(context);
        if (!(this.cacheDir.exists() && this.cacheDir.isDirectory())) {
            this.cacheDir.mkdir();
        }
        this.indexKey = "mapIndex";
        // Threads are named disk-cache-pool-N with N counting up from 1; the pool serves both
        // writes and asynchronous bitmap loads.
        this.executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            public AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                StringBuilder append = new StringBuilder().append("disk-cache-pool-");
                int i = this.counter.getAndIncrement();
                thread.setName(append.append(i).toString());
                return thread;
            }
        });
        // Order matters: validation may delete entries through deleteEntry, which subtracts from a
        // size not yet computed, and recomputeSize then replaces that with the sum over the
        // surviving index.
        initCache();
        recomputeSize();
    }

    public static void trimCache(DiskCache cache) {
        cache.trimIfDue();
    }

    public static int getSize(DiskCache cache) {
        return cache.size;
    }

    public static DiskCache peekInstance() {
        return instance;
    }

    public static Hashtable getIndex(DiskCache cache) {
        return cache.index;
    }

    public static File getCacheDir(DiskCache cache) {
        return cache.cacheDir;
    }

    public static void persistIndex(DiskCache cache) {
        cache.saveIndex();
    }

    public static int setSize(DiskCache cache, int newSize) {
        cache.size = newSize;
        return newSize;
    }

    public static int getMaxSize(DiskCache cache) {
        return cache.maxSize;
    }

    /**
     * Insertion sort with the oldest last access first. Each entry goes after the last element
     * accessed at or before it, so ties keep enumeration order: inserting 20 into [10, 20, 30]
     * gives [10, 20, 20, 30].
     */
    private ArrayList<CacheEntry> getEntriesSortedByDate() {
        ArrayList<CacheEntry> entries = new ArrayList();
        Enumeration<CacheEntry> e = this.index.elements();
        while (e.hasMoreElements()) {
            CacheEntry entry = e.nextElement();
            int insertpoint = 0;
            for (int i = 0; i < entries.size(); i++) {
                if (!entry.getLastAccess().before(entries.get(i).getLastAccess())) {
                    insertpoint = i + 1;
                }
            }
            entries.add(insertpoint, entry);
        }
        return entries;
    }

    private void initCache() {
        loadIndex();
        validateIndex();
    }

    /**
     * Synchronized, so the two pool threads never trim at once. Each due check pushes lastTrimTime
     * about 60000 ms ahead whether or not anything is removed, so real work happens at most about
     * once a minute.
     */
    private synchronized void trimIfDue() {
        long now = SystemClock.uptimeMillis();
        if (now >= this.lastTrimTime) {
            this.lastTrimTime = (long) (((float) now) + 6.0E4f);
            // Nothing is removed until size reaches maxSize; then expired entries go first,
            // followed by the least recently accessed until size is at most trimSize, e.g. from
            // 33554432 down to 25165824 bytes or less.
            if (this.size >= this.maxSize) {
                int expiredRemoved = removeExpired();
                ArrayList<CacheEntry> entries = getEntriesSortedByDate();
                int removed = 0;
                for (int i = 0; i < entries.size(); i++) {
                    if (this.size <= this.trimSize) {
                        break;
                    } else if (deleteEntry(entries.get(i))) {
                        removed++;
                    }
                }
                if (expiredRemoved > 0 || removed > 0) {
                    saveIndex();
                }
            }
        }
    }

    /**
     * With no stored index the cache starts empty; the stored value is cast without a type check.
     */
    private void loadIndex() {
        this.index = (Hashtable) this.storage.get(this.indexKey);
        if (this.index == null) {
            this.index = new Hashtable();
        }
    }

    private synchronized void saveIndex() {
        this.storage.put(this.index, this.indexKey);
    }

    /**
     * Sums sizes from the index alone, not from the files on disk.
     */
    private void recomputeSize() {
        Enumeration<CacheEntry> entries = this.index.elements();
        this.size = 0;
        while (entries.hasMoreElements()) {
            CacheEntry entry = entries.nextElement();
            this.size += entry.getSize();
        }
    }

    /**
     * An entry counts only if it is expired and its file was actually deleted, which also removes
     * it from the index and size.
     */
    private int removeExpired() {
        int count = 0;
        Enumeration<CacheEntry> entries = this.index.elements();
        Date now = new Date();
        while (entries.hasMoreElements()) {
            CacheEntry entry = entries.nextElement();
            if (entry.getExpiry().before(now) && deleteEntry(entry)) {
                count++;
            }
        }
        return count;
    }

    /**
     * An empty index wipes every file in the cache directory. Otherwise files without an index
     * entry are deleted, except one named like indexKey; then entries whose file is gone are
     * dropped and expired ones are deleted. The index is saved only when some entry was removed.
     */
    private void validateIndex() {
        if (this.index != null && this.index.size() == 0) {
            clear();
        } else if (this.index == null) {
            clear();
        } else {
            File[] files = this.cacheDir.listFiles();
            if (files == null) {
                return;
            }
            File[] fileList = files;
            int fileCount = fileList.length;
            for (int idx = 0; idx < fileCount; idx++) {
                File file = fileList[idx];
                String fileName = file.getName();
                if (this.index.get(fileName) == null && !fileName.equals(this.indexKey) && !file.delete()) {
                    Log.e(TAG, "failed to delete file index");
                }
            }
            int removed = 0;
            Enumeration<CacheEntry> entries = this.index.elements();
            while (entries.hasMoreElements()) {
                CacheEntry entry = entries.nextElement();
                boolean remove = false;
                if (!new File(this.cacheDir, entry.getFileName()).exists()) {
                    remove = true;
                    this.index.remove(entry.getFileName());
                } else {
                    Date now = new Date();
                    if (entry.getExpiry().before(now) && deleteEntry(entry)) {
                        remove = true;
                    }
                }
                if (remove) {
                    removed++;
                }
            }
            if (removed > 0) {
                saveIndex();
            }
        }
    }

    /**
     * Deletes every file in the cache directory; the index is not touched here, so the recomputed
     * size sums whatever entries it still holds. A null listing skips the recompute.
     */
    public void clear() {
        File[] files = this.cacheDir.listFiles();
        if (files != null) {
            File[] fileList = files;
            int fileCount = fileList.length;
            for (int idx = 0; idx < fileCount; idx++) {
                if (!fileList[idx].delete()) {
                    Log.e(TAG, "failed to delete file index");
                }
            }
            recomputeSize();
        }
    }

    /**
     * Double-checked locking on the volatile field: only the first call builds the cache, and the
     * context passed on later calls is ignored.
     */
    public static DiskCache getInstance(Context context) {

        if (instance == null) {
            synchronized (DiskCache.class) {
                if (instance == null) {
                    instance = new DiskCache(context);
                }
            }
        }

        return instance;
    }

    /**
     * Checks the index only; expiry and whether the file exists are not considered.
     */
    public boolean contains(String fileName) {
        return this.index.get(fileName) != null;
    }

    /**
     * Size and index change only when the file existed and was deleted; otherwise the entry stays
     * and an error is logged.
     */
    private boolean deleteEntry(CacheEntry entry) {
        File file = new File(this.cacheDir, entry.getFileName());
        boolean deleted = false;
        if (file.exists()) {
            deleted = file.delete();
        }
        if (deleted) {
            this.size -= entry.getSize();
            this.index.remove(entry.getFileName());
        } else {
            Log.e(DiskCache.class.getName(), "DiskCache deleteDataFromDisk: Was not able to delete file");
        }
        return deleted;
    }

    /**
     * Copies the bytes and queues the write, returning true before it happens; whether anything is
     * stored depends on CacheWriter's later size check. A null array throws NullPointerException
     * at data.length.
     */
    public boolean putBytes(byte[] data, String filename, Date expiryDate) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        try {
            baos.write(data);
            baos.close();
        } catch (IOException e) {
        }
        this.executor.execute(new CacheWriter(baos, filename, expiryDate));
        return true;
    }

    /**
     * Loads share the two-thread pool with writes, so they can wait behind queued writes.
     */
    public BitmapLoadTask loadBitmapAsync(ImageRequest request, Runnable onSuccess, Runnable onFailure) {
        BitmapLoadTask task = new BitmapLoadTask(onSuccess, onFailure);
        task.executeOnExecutor(this.executor, new ImageRequest[]{request});
        return task;
    }

    /**
     * Only entries whose expiry is after now are decoded. A hit refreshes lastAccess in memory,
     * which trimming uses to keep recently used entries. decodeStream yields null for undecodable
     * data, and catching Error also covers failures such as OutOfMemoryError while decoding.
     */
    public Bitmap loadBitmap(ImageRequest request) {
        Bitmap loaded = null;
        CacheEntry entry = this.index.get(request.getKey());
        if (entry != null) {
            Date now = new Date();
            if (entry.getExpiry().after(now)) {
                entry.setLastAccess(now);
                File file = new File(this.cacheDir, entry.getFileName());
                if (file.exists()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        Bitmap bmp = BitmapFactory.decodeStream(fis);
                        request.setBitmap(bmp);
                        loaded = bmp;
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "IOException : While reading stream. | " + e.getMessage(), e);
                    } catch (Exception e2) {
                        Log.e(getClass().getName(), "Exception : While reading stream. | " + e2.getMessage(), e2);
                    } catch (Error e3) {
                        Log.v(getClass().getName(), "Error in converting images", e3);
                    } finally {
                        IoUtils.close(fis);
                    }
                }
            }
        }
        // Returns the decoded bitmap, also passed on through request.setBitmap, or null when
        // nothing was decoded.
        return loaded;
    }

    public Date getExpiry(String filename) {
        CacheEntry entry = this.index.get(filename);
        if (entry != null) {
            return entry.getExpiry();
        }
        return null;
    }

    /**
     * Null arguments and unknown names are ignored; the change is in memory and reaches storage
     * only at the next saveIndex.
     */
    public void setExpiry(String filename, Date expiryDate) {
        if (!(filename == null || expiryDate == null)) {
            CacheEntry entry = this.index.get(filename);
            if (entry != null) {
                entry.setExpiry(expiryDate);
            }
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public class BitmapLoadTask extends AsyncTask<ImageRequest, Void, Bitmap> {
        private ImageRequest request;
        private Runnable onSuccess;
        private Runnable onFailure;

        public BitmapLoadTask(Runnable onSuccess, Runnable onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        public Bitmap doInBackground(ImageRequest... params) {
            if (isCancelled()) {
                return null;
            } else {
                this.request = params[0];
                return DiskCache.this.loadBitmap(this.request);
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // On a hit the request takes its expiry from the singleton's index and is marked
            // cached before onSuccess runs; a null bitmap runs onFailure instead.
            if (!isCancelled()) {
                if (result != null) {
                    request.setExpiry(DiskCache.peekInstance().getExpiry(request.getKey()));
                    request.setCached(true);
                    this.onSuccess.run();
                } else
                    this.onFailure.run();
            }

            this.request.setTask(null);
            this.request = null;
        }
    }

}
