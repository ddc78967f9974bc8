/*
 * Shares one writable SQLite connection among the data sources by reference counting.
 * initializeInstance must run before getInstance. Each openDatabase increments the count and opens
 * the connection on the first call. Each closeDatabase decrements the count and closes the
 * connection when it reaches zero, so every open needs exactly one matching close.
 */
package com.brarara.wcs.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理数据库开、关
 * 
 */
public class DatabaseManager {
	private AtomicInteger openCount = new AtomicInteger();
	private static DatabaseManager instance;
	private static WcsSQLiteHelper helper;
	
	private SQLiteDatabase database;
	
	/**
	 * Only the first call stores a helper; later calls, even with a different helper, are ignored.
	 */
	public static synchronized void initializeInstance(WcsSQLiteHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			DatabaseManager.helper = helper;
		}
	}
	
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
					" is not initialized, call initializeInstance(..) method first.");
		}
 
		return instance;
	}
 
	public synchronized SQLiteDatabase openDatabase() {
		
	    // Example: open, open, close leaves the count at 1 and the connection open; the next close
	    // drops it to 0 and closes it.
	    if(openCount.incrementAndGet() == 1) {
	    	database = helper.getWritableDatabase();
		    }
	    return database;
	}
 
	public synchronized void closeDatabase() {
		
	    if(openCount.decrementAndGet() == 0) {
	        database.close();
	    }
	}
}
