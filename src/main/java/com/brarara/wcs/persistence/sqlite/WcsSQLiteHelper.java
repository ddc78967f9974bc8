/*
 * Owns the SQLite database "wcs.db" at version 8 through SQLiteOpenHelper and builds its schema
 * from each table class's create query. The single instance comes from getInstance. OpenDB opens
 * the writable database, and Close closes it again. onUpgrade first lets three tables migrate
 * themselves, then chooses a path by old version: from 5 it rebuilds some tables and creates the
 * newer ones, and below 5 it drops the old tables and recreates everything through onCreate.
 */
package com.brarara.wcs.persistence.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WcsSQLiteHelper extends SQLiteOpenHelper {

    public final static String cityTableName = "city";
    public static final String countyTableName = "county";
    public final static String assignmentTableName = "assignment";
    public final static String assignmentTempTableName = "assignmentTemp";
    /**
     * SQLite table names are case-insensitive, so this name also matches UserInfoTable's
     * "userinfo".
     */
    public static final String userInfoTableName = "userInfo";
    public static final String messageTableName = "message";
    public static final String pendingVideoTableName = "pending_video";
    public static final String searchHistoryTableName = "search_history";
    private final static String DB_NAME = "wcs.db";
    private final static int DB_VERSION = 8;
    private static WcsSQLiteHelper instance = null;
    private SQLiteDatabase database;
    private Context context;

    /**
     * The context from the first call builds the instance; contexts passed in later calls are
     * ignored.
     */
    public static synchronized WcsSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WcsSQLiteHelper(context);
        }
        return instance;
    }

    public void OpenDB(Context context) {
        // getWritableDatabase runs onCreate or onUpgrade if the file is new or at an older
        // version.
        database = this.getWritableDatabase();
        this.context = context;
    }

    public void Close() {
        this.close();
        if (database != null) {
            database.close();
        }
    }

    private WcsSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CityTable.getInstance().toCreateQuery());
        db.execSQL(UserInfoTable.getInstance().toCreateQuery());
        db.execSQL(SearchHistoryTable.getInstance().toCreateQuery());
        db.execSQL(LabelTable.getInstance().toCreateQuery());
        db.execSQL(OfflineAnswerTable.getInstance().toCreateQuery());
        db.execSQL(AssignmentTable.getInstance().toCreateQuery());
        db.execSQL(PendingVideoTable.getInstance().toCreateQuery());
        db.execSQL(StatusDescTable.getInstance().toCreateQuery());
        db.execSQL(AnswerTable.getInstance().toCreateQuery());
        db.execSQL(SearchAssignHistoryTable.getInstance().toCreateQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These per-table upgrades run before the version branches below. Each decides from
        // oldVersion whether it has anything to do.
        UserInfoTable.getInstance().onUpgrade(db, oldVersion, newVersion);
        LabelTable.getInstance().onUpgrade(db, oldVersion, newVersion);
        SearchAssignHistoryTable.getInstance().onUpgrade(db, oldVersion, newVersion);

        // From version 5, city and search history are dropped and recreated, and the tables added
        // since then are created.
        if (oldVersion == 5) {
            db.execSQL(CityTable.getInstance().toDropTableSql());
            db.execSQL(SearchHistoryTable.getInstance().toDropTableSql());
            db.execSQL(CityTable.getInstance().toCreateQuery());
            db.execSQL(SearchHistoryTable.getInstance().toCreateQuery());
            db.execSQL(LabelTable.getInstance().toCreateQuery());
            db.execSQL(StatusDescTable.getInstance().toCreateQuery());
            db.execSQL(AnswerTable.getInstance().toCreateQuery());
            db.execSQL(SearchAssignHistoryTable.getInstance().toCreateQuery());
        } else if (oldVersion < 5) {
            db.execSQL("DROP TABLE IF EXISTS " + cityTableName);
            db.execSQL("DROP TABLE IF EXISTS " + countyTableName);
            db.execSQL("DROP TABLE IF EXISTS " + messageTableName);
            db.execSQL("DROP TABLE IF EXISTS " + assignmentTableName);
            db.execSQL("DROP TABLE IF EXISTS " + userInfoTableName);
            db.execSQL("DROP TABLE IF EXISTS " + pendingVideoTableName);
            db.execSQL("DROP TABLE IF EXISTS " + searchHistoryTableName);
            db.execSQL("DROP TABLE IF EXISTS offline_answer");

            onCreate(db);
        }
    }
}
