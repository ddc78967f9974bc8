/*
 * Opens wcs_v1.db, creating every app table on first use and migrating when the stored version is
 * lower than DATABASE_VERSION. onCreate runs the fixed create strings plus the statement the
 * offline answer table generates for itself. onUpgrade takes step-by-step paths from versions 3
 * and 4. Any other version drops and recreates everything, also clearing login data when a user is
 * logged in. The column constants are shared with the data source classes, which build their SQL
 * from them.
 */
package com.brarara.wcs.sqlite;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ShareSDKUtil;

public class WcsSQLiteHelper extends SQLiteOpenHelper {

	public static final String REWARD_BALANCE = "rewardBalance";
	

	public static final String POINT_BALANCE = "pointBalance";
	/**
	 * message_last_update_time
	 */
	public static final String MESSAGE_LAST_UPDATE_TIME = "messageLastUpdateTime";
	/**
	 * number_phone
	 */
	public static final String USER_PHONE = "userPhone";
	/**
	 * msgId
	 */

	public static final String MSG_ID = "msgId";

	/**
	 * msgBody
	 */

	public static final String MSG_BODY = "msgBody";
	/**
	 * msgCreateTime
	 */

	public static final String MSG_CREATE_TIME = "msgCreateTime";
	/**
	 * msgImageLike
	 */

	public static final String MSG_IMAGE_LIKE = "msgImageLike";

	public static final String VIDEO_PATH = "videoPath";


	/**
	 * search history table
	 */
	public static final String CUSTOMER_ID = "customer_id";
	public static final String KEYWORD = "keyword";

	// Its own file: the current helper (com.brarara.service.sqlite) keeps wcs.db at a higher version.
	private static final String DATABASE_NAME = "wcs_v1.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files. The branches there
	 * assume the target is 5.
	 */
	private static final int DATABASE_VERSION = 5;

	// ----------------------table
	// names-----------------------------------//
	public static final String CITY_TABLE = "city";

	public static final String COUNTY_TABLE = "county";

	public static final String ASSIGNMENT_TABLE = "assignment";
	
	public static final String ASSIGNMENT_TEMP_TABLE = "assignmentTemp";

	public static final String USER_INFO_TABLE = "userInfo";
	
	public static final String MESSAGE_TABLE = "message";
	/**
	 * PENDING_VIDEO_TABLE
	 */
	public static final String PENDING_VIDEO_TABLE = "pending_video";

	/**
	 * SEARCH_HISTORY_TABLE
	 */
	public static final String SEARCH_HISTORY_TABLE = "search_history";
	// --------------------table columns----------------------------------//

	//------------------common columns ------------------//
	public static final String ID = "id";	

	public static final String CITY_ID ="cityId";

	public static final String NAME = "name";

	public static final String ENAME = "ename";

	public static final String LATITUDE = "latitude";
	
	public static final String LONGITUDE = "longitude";
	
	//------------ County table --------------------------//
	public static final String COUNTY_ID = "countyId";

	//------------------ assignment ----------------------//
	/**
	 * assignment Id
	 */
	public static final String ASSIGNMENT_ID = "assignmentId";
	
	public static final String ASSIGNMENT_QUESTION = "assignmentQuestion";
	/**
	 * assignmentContent
	 */
	public static final String ASSIGNMENT_CONTENT = "assignmentContent";
	/**
	 * assignmentCatchContent
	 */
	public static final String ASSIGNMENT_CATCH_CONTENT = "assignmentCatchContent";
	/**
	 * user Id
	 */
	public static final String USER_ID = "userId";
	
	//------------------------ UserInfo table --------------------------//
	public static final String USER_NAME = "userName";
	
	public static final String USER_IMAGE_PATH = "userImagePath";

	/**
	 * user_alipay_id
	 */
	public static final String USER_ALIPAY_ID = "userAlipayId";
	
	public static final String USER_ALIPAY_NAME = "userAlipayName";
	
	public static final String REWARD_HISTORY_BALANCE = "rewardHistoryBalance";
	
	public static final String POINT_HISTORY_BALANCE = "pointHistoryBalance";

	// ----------------------tables create
	// sql-----------------------------------//
	private static final String CREATE_COUNTY_TABLE = "create table "
			+ COUNTY_TABLE + "( id integer primary key autoincrement, "
			+ NAME + " text not null ," + ENAME + " text not null , "
			+ CITY_ID + " integer not null, " + COUNTY_ID + " integer not null );";

	/**
	 * Here ename is declared integer, while the county table declares it text.
	 */
	private static final String CREATE_CITY_TABLE = "create table "
			+ CITY_TABLE + "( id integer primary key autoincrement, "
			+ NAME + " text not null ," + ENAME + " integer not null , "
			+ CITY_ID + " integer not null,"+LATITUDE+" text not null , "+LONGITUDE+" text not null)";

	/**
	 * assignmentQuestion is nullable text, matching the column that addAssignmentQuestionColumn
	 * adds to upgraded tables.
	 */
	private static final String CREATE_ASSIGNMENT_TABLE = "create table "
			+ ASSIGNMENT_TABLE + "( id integer primary key autoincrement, "
			+ ASSIGNMENT_CONTENT + " text not null ,"+ASSIGNMENT_CATCH_CONTENT+" text  ,"+
			USER_ID+" integer not null ,"+ASSIGNMENT_ID+" integer not null,"
			+ASSIGNMENT_QUESTION + " text);";
	/**
	 * Only userId and userName are NOT NULL, so a row needs just those two.
	 */
	private static final String CREATE_USER_INFO_TABLE = "create table "
			+ USER_INFO_TABLE + "( id integer primary key autoincrement, "
			+ USER_ID + " integer not null ,"
			+ REWARD_HISTORY_BALANCE+" double ,"
			+ REWARD_BALANCE + " double ,"
			+ POINT_BALANCE + " integer ,"
			+ POINT_HISTORY_BALANCE + " integer ,"
			+ USER_NAME + " text not null , "
			+ USER_IMAGE_PATH+" text , "
			+ MESSAGE_LAST_UPDATE_TIME+" text , "
			+ USER_ALIPAY_ID+" text  ,"
			+ USER_ALIPAY_NAME+" text  ,"
			+ USER_PHONE+" text );";

	private static final String CREATE_MESSAGE_TABLE = "CREATE TABLE "
			+ MESSAGE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MSG_ID + " TEXT NOT NULL," + USER_ID + " integer not null ,"
			+ MSG_BODY + " TEXT NOT NULL," + MSG_CREATE_TIME
			+ " TEXT NOT NULL," + MSG_IMAGE_LIKE + " TEXT NOT NULL);";

	private static final String CREATE_PENDING_VIDEO_TABLE = "CREATE TABLE "
			+ PENDING_VIDEO_TABLE
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ASSIGNMENT_ID + " integer not null ," + VIDEO_PATH + " TEXT NOT NULL);";

	/**
	 * SQLite gives the declared type long numeric affinity, so customer ids are stored as
	 * integers.
	 */
	private static final String CREATE_SEARCH_HISTORY_TABLE = "CREATE TABLE "
			+ SEARCH_HISTORY_TABLE
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ CUSTOMER_ID + " long not null ," + KEYWORD + " TEXT NOT NULL);";

	//---upgrade assignment table ----
	private static final String CREATE_ASSIGNMENT_TEMP_TABLE = "create table "+
	ASSIGNMENT_TEMP_TABLE +"( id integer primary key autoincrement, "+
	ASSIGNMENT_CONTENT + " text not null ,"+ASSIGNMENT_CATCH_CONTENT+" text  ,"+
	USER_ID+" integer not null ,"+ASSIGNMENT_ID+" integer not null);";
	
	/**
	 * Copies only content, userId and assignmentId. The rebuilt rows get new ids and NULL
	 * assignmentCatchContent.
	 */
	private static final String COPY_ASSIGNMENT_DATA = "insert into "+
	ASSIGNMENT_TEMP_TABLE + "("+ASSIGNMENT_CONTENT+","+USER_ID+","+ASSIGNMENT_ID+
	") select "+ASSIGNMENT_CONTENT+","+USER_ID+","+ASSIGNMENT_ID+" from "+
	ASSIGNMENT_TABLE+";";
	
	private static final String DROP_ASSIGNMENT_TABLE = "DROP TABLE "+ASSIGNMENT_TABLE;
	
	private static final String RENAME_ASSIGNMENT_TEMP_TABLE = "ALTER TABLE "
	+ASSIGNMENT_TEMP_TABLE+" RENAME TO "+ASSIGNMENT_TABLE;

	/**
	 * Used to check and clear login state after a full rebuild.
	 */
	private Context mContext;

	public WcsSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext=context;
	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet. The offline answer table uses
	 * IF NOT EXISTS; the other statements do not.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CITY_TABLE);
		db.execSQL(CREATE_COUNTY_TABLE);
		db.execSQL(CREATE_MESSAGE_TABLE);
		db.execSQL(CREATE_ASSIGNMENT_TABLE);
		db.execSQL(CREATE_USER_INFO_TABLE);
		db.execSQL(CREATE_PENDING_VIDEO_TABLE);
		db.execSQL(CREATE_SEARCH_HISTORY_TABLE);
		db.execSQL(OfflineAnswerTable.getInstance().toCreateQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 4, only the question column is added. From 3, the assignment table is
		// rebuilt first, which also upgrades offline_answer, and then the column is added. The
		// rebuilt table lacks the column, so the order matters. Any other old version loses all
		// stored rows.
		if (oldVersion == 4) {
			addAssignmentQuestionColumn(db, oldVersion, newVersion);
		} else if (oldVersion==3) {
			upgradeAssignmentTable(db, oldVersion, newVersion);
			addAssignmentQuestionColumn(db, oldVersion, newVersion);
		}else{
			db.execSQL("DROP TABLE IF EXISTS " + CITY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + COUNTY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ASSIGNMENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + USER_INFO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PENDING_VIDEO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + OfflineAnswerTable.TABLE_NAME);		
			onCreate(db);
			// The recreated userInfo table is empty, so a logged-in session is cleared to match
			// it.
			if (AndroidUtil.isLogin(mContext)) {
				clearLoginData();
			}
		}
	}

	/**
	 * The offline_answer columns are added first. The copy must run before the drop, or the
	 * assignment rows would be lost. The rename then gives the new table the old name.
	 */
	private void upgradeAssignmentTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		OfflineAnswerTable.getInstance().onUpgrade(db, oldVersion, newVersion);
		db.execSQL(CREATE_ASSIGNMENT_TEMP_TABLE);
		db.execSQL(COPY_ASSIGNMENT_DATA);
		db.execSQL(DROP_ASSIGNMENT_TABLE);
		db.execSQL(RENAME_ASSIGNMENT_TEMP_TABLE);
	}

	/**
	 * The version arguments are unused. Existing rows get NULL in the new column.
	 */
	private void addAssignmentQuestionColumn(SQLiteDatabase db, int oldVersion, int newVersion) {
		String addQuestionColumn = "ALTER TABLE "+ ASSIGNMENT_TABLE +
				" ADD COLUMN "+ASSIGNMENT_QUESTION+" TEXT";
		db.execSQL(addQuestionColumn);
	}

	/**
	 * Removes the stored login info and the ShareSDKUtil account. The app's cookie store is
	 * cleared only when the context is an Activity; with any other context the cookies remain.
	 */
	private void clearLoginData(){
		AndroidUtil.removeLoginUserInfo(mContext);
		ShareSDKUtil.removeAccount(mContext);
		if(mContext instanceof Activity){
			Activity thisActivity=(Activity) mContext;
			((LabawcsApp)thisActivity.getApplication()).getCookieStore().clear();
		}
	}

}
