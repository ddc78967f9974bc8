package com.brarara.service.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps track of when the database is opened and closed, and closes the
 * connection once no one needs it any more.
 * 
 * It must be initialized before use
 * {@code DatabaseManager.initializeInstance(helper);}
 *
 * To open database
 * {@code SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();}
 *
 * To close database
 * {@code DatabaseManager.getInstance().closeDatabase();}
 */
public class DatabaseManager {
  
  /**
   * Counts openDatabase() calls that have not yet been matched by closeDatabase().
   */
  private AtomicInteger openCount = new AtomicInteger();
  
  private static DatabaseManager instance;
  private static WcsSQLiteHelper helper;
  
  private SQLiteDatabase database;

  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
          " is not initialized, call initializeInstance(..) method first.");
    }

    return instance;
  }

  /**
   * Only the first call has any effect. Later helpers are ignored.
   */
  public static synchronized void initializeInstance(WcsSQLiteHelper openHelper) {
    if (instance == null) {
      instance = new DatabaseManager();
      helper = openHelper;
    }
  }

  /**
   * Only the first opener fetches the connection, and later callers share it. Each call must be
   * paired with exactly one closeDatabase().
   */
  public synchronized SQLiteDatabase openDatabase() {
    if (openCount.incrementAndGet() == 1) {
      // Opening new database
      database = helper.getWritableDatabase();
    }
    return database;
  }

  /**
   * The shared connection is closed only when the last outstanding opener releases it.
   */
  public synchronized void closeDatabase() {
    if (openCount.decrementAndGet() == 0) {
      // Closing database
      database.close();

    }
  }

}
