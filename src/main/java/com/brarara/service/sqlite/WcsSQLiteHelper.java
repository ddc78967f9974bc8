/*
 * Opens and versions the local SQLite database wcs.db through Android's SQLiteOpenHelper, shared
 * as one process-wide instance. onCreate builds the tables from the create statements of the
 * per-table singletons. onUpgrade runs per-table upgrades, then drops and recreates tables for old
 * versions, then adds tables introduced after version 8. OpenDB must run before the database field
 * holds a connection, and Close releases both the helper and that connection.
 */
package com.brarara.service.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WcsSQLiteHelper extends SQLiteOpenHelper {
	
	// ----------------------------- 数据表相关 ------------------------------
	public static final String CITY_TABLE = "city";
	/**
	 * Within this class the table-name constants are read only by the raw DROP statements that
	 * upgrade databases older than version 5; current tables are created through their table
	 * singletons.
	 */
	public static final String NCITY_TABLE = "ncity";
	public static final String HERECITY_TABLE = "herecity";
	public static final String COUNTY_TABLE = "county";
	public static final String ASSIGNMENT_TABLE = "assignment";
	public static final String ASSIGNMENT_TEMP_TABLE = "assignmentTemp";
	public static final String USER_INFO_TABLE = "userInfo";
	// 消息
	public static final String MESSAGE_TABLE = "message";
	
	public static final String PENDING_VIDEO_TABLE = "pending_video";
	public static final String SEARCH_HISTORY_TABLE = "search_history";
	public static final String BARCODE_TABLE = "barcode";

	// ----------------------------- 数据库版本号 ------------------------------
	private static final int DATABASE_VERSION = 11;

	// ----------------------------- 数据库名称 ------------------------------
	private static final String DATABASE_NAME = "wcs.db";
	
	// 创建单例对象
	private static WcsSQLiteHelper instance = null;
	/**
	 * Set by OpenDB and not read within this class; null until OpenDB runs.
	 */
	private Context context;
	/**
	 * Connection opened by OpenDB; Close closes it only if OpenDB has run.
	 */
	private SQLiteDatabase database;
	
    // ---------------------------- 构造函数 --------------------------------
	private WcsSQLiteHelper(Context context) {
		// Passing version 11 makes the framework call onCreate for a missing file and onUpgrade
		// with the stored version for an older one, for example onUpgrade(db, 9, 11).
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
    
	/**
	 * 唯一实例
	 */
	public static synchronized WcsSQLiteHelper getInstance(Context context) {

		// Only the first caller's Context builds the helper, and later calls get that instance
		// whatever Context they pass; synchronized stops two threads from both seeing null.
		if (instance == null) {
			instance = new WcsSQLiteHelper(context);
		}
		return instance;
	}
	
	/**
	 * 关闭数据库
	 */
	public void Close () {
		this.close();
		if (database != null) {
			this.database.close();
		}
	}
	
	/**
	 * 打开数据库
	 */
	public void OpenDB(Context context) {
		// The first getWritableDatabase call runs onCreate or onUpgrade, so schema work happens
		// inside this call.
		this.database = this.getWritableDatabase();
		this.context = context;
	}
	
	/**
	 * 初始化数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a database file that does not exist yet.
		db.execSQL(CityTable.getInstance().toCreateQuery()); //城市
		db.execSQL(NCityTable.getInstance().toCreateQuery());
		
		db.execSQL(UserInfoTable.getInstance().toCreateQuery()); //用户
		db.execSQL(SearchHistoryTable.getInstance().toCreateQuery()); //搜索
		db.execSQL(LabelTable.getInstance().toCreateQuery()); // 标签表
		db.execSQL(OfflineAnswerTable.getInstance().toCreateQuery()); // 离线上传表
		db.execSQL(AssignmentTable.getInstance().toCreateQuery()); //任务表

		db.execSQL(AnswerTable.getInstance().toCreateQuery()); // 答案任务表
		db.execSQL(SearchAssignHistoryTable.getInstance().toCreateQuery()); //搜索
		
		db.execSQL(HereCityTable.getInstance().toCreateQuery());
		
		db.execSQL(BarcodeTable.getInstance().toCreateQuery()); // 建条形码表
	}
	
    /**
     * 更新数据库
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions up to 8 run the per-table upgrades first; each later version's step then runs
		// in turn for any database older than it.
		if (oldVersion <= 8) {

			UserInfoTable.getInstance().onUpgrade(db, oldVersion, newVersion);
			
			LabelTable.getInstance().onUpgrade(db, oldVersion, newVersion);

			SearchAssignHistoryTable.getInstance().onUpgrade(db, oldVersion, newVersion);

			// Version 5 drops and rebuilds the city, ncity, search-history and here-city tables,
			// then creates the label, answer, assignment-search and barcode tables.
			if (oldVersion == 5) {
				db.execSQL(CityTable.getInstance().toDropTableSql());//删除旧的城市表
				db.execSQL(NCityTable.getInstance().toDropTableSql());
				db.execSQL(SearchHistoryTable.getInstance().toDropTableSql());//搜索
				db.execSQL(HereCityTable.getInstance().toDropTableSql());

				db.execSQL(CityTable.getInstance().toCreateQuery()); //城市
				db.execSQL(NCityTable.getInstance().toCreateQuery());
				db.execSQL(SearchHistoryTable.getInstance().toCreateQuery()); //搜索
				db.execSQL(LabelTable.getInstance().toCreateQuery()); // 标签表
				db.execSQL(AnswerTable.getInstance().toCreateQuery()); // 答案任务表
				db.execSQL(SearchAssignHistoryTable.getInstance().toCreateQuery()); //搜索
				db.execSQL(BarcodeTable.getInstance().toCreateQuery()); // 建条形码表
			} else if (oldVersion < 5) {
				// Below version 5, every listed table plus offline_answer is dropped and onCreate
				// rebuilds the schema, so rows stored in those tables are lost.
				db.execSQL("DROP TABLE IF EXISTS " + CITY_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + NCITY_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + COUNTY_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + ASSIGNMENT_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + USER_INFO_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + PENDING_VIDEO_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + HERECITY_TABLE);
				db.execSQL("DROP TABLE IF EXISTS offline_answer");
				onCreate(db);
			}
		}
		// Worked case: a database at version 9 skips everything above and this step, running only
		// the here-city and barcode creates; one at version 6 runs the per-table upgrades, then
		// all three creates.
		if (oldVersion < 9) {
			db.execSQL(NCityTable.getInstance().toCreateQuery());
		}
		if (oldVersion < 10) {
			db.execSQL(HereCityTable.getInstance().toCreateQuery());
		}
		if (oldVersion < 11) {
			db.execSQL(BarcodeTable.getInstance().toCreateQuery()); // 建条形码表
		}
	}
}
