/*
 * Shares one writable SQLiteDatabase among the table classes by reference counting.
 * initializeInstance must run once with the helper before getInstance, and every openDatabase has
 * to be matched by one closeDatabase.
 */
package com.brarara.wcs.persistence.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static WcsSQLiteHelper helper;
    private SQLiteDatabase database;

    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Only the first call has effect; later helpers are ignored.
     */
    public synchronized static void initializeInstance(WcsSQLiteHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The first opener fetches the database from the helper, later openers reuse it, and the
        // last closeDatabase closes it.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

}
