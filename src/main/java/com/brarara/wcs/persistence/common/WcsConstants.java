/*
 * A second constants holder, closed to instantiation, that mixes numeric codes named after their
 * own values with string keys, display strings and a default city. Its final literals are
 * compile-time constants copied into callers at build time, while the eight String fields declared
 * without final are read at run time and may be reassigned. Several string keys repeat each other
 * or LabaConstants character for character; because equal literals address the same entry, which
 * constant a caller picks makes no difference.
 */
package com.brarara.wcs.persistence.common;

public class WcsConstants {

	/**
	 * The private constructor means no instance can be created from outside, so only the static
	 * fields are usable.
	 */
	private WcsConstants() {

	}

	/**
	 * Many names below encode only their value: TYPE_1, STATUS_1, CODE_1, MODE_1, STATE_1,
	 * LEVEL_1, TAB_1, PAGE_1, STEP_1 and PROMPT_1 are all 1, so comparing against any of them
	 * gives the same result.
	 */
	public static final int	TYPE_1										= 1;
	public static final int	TYPE_2										= 2;
	public static final int	STATUS_1									= 1;
	public static final int	STATUS_2									= 2;
	public static final int	STATUS_3									= 3;
	public static final int	STATUS_5									= 5;
	public static final int	CODE_1										= 1;

	public static final int	CODE_2										= 2;
	public static final int	CODE_3										= 3;
	public static final int	CODE_4										= 4;

	public static final int	MODE_1										= 1;
	public static final int	MODE_2										= 2;

	public static final int	CODE_9										= 9;

	// 内容content_info
	public static final String		ID_KEY										= "id";
	public static final String		NAME_KEY									= "name";

	public static final String		TASK_ID_KEY								= "taskId";
	public static final String		PROJECT_ID_KEY							= "projectId";

	/**
	 * Separate action strings for sharing a task or a project; LabaConstants.SHARE_ACTION is the
	 * different literal "share".
	 */
	public static final String		SHARE_TASK_ACTION						= "shareTask";
	public static final String		SHARE_PROJECT_ACTION					= "shareProject";
	// 任务详情

	public static final String		ID_DETAIL_KEY							= "id";
	/**
	 * These task keys and REQUEST_CODE_KEY repeat the LabaConstants literals exactly, so the two
	 * classes work together for them.
	 */
	public static final String		TASK_TYPE_KEY							= "taskType";
	public static final String		TASK_TITLE_KEY							= "taskTitle";
	public static final String		TASK_REVIEW_DURATION_KEY				= "taskReviewDuration";
	public static final String		PROJECT_CATEGORIES_KEY					= "projectCateGorles";

	public static final String		REQUEST_CODE_KEY						= "requestCode";

	// 开始工作
	public static final String		START_WORKING_ACTION					= "startWorking";
	public static final String		ASSIGNMENT_ID_KEY						= "assignmentId";

	public static final String		HISTORY_ANSWER_KEY						= "historyAnswer";
	public static final String		OLD_QUESTION_KEY						= "oldQuestion";
	public static final String		QA_TYPE_KEY								= "QAType";

	/**
	 * This is the third constant holding "id", after ID_KEY and ID_DETAIL_KEY; as equal literals
	 * they name the same entry in any key-value store.
	 */
	public static final String		ID_EXTRA_KEY							= "id";
	public static final String		ANCHOR_KEY								= "anchor";

	/**
	 * RESULT_NONE is -1, outside the 0 to 10 range of RESULT_0 through RESULT_10, so it never
	 * collides with another result constant.
	 */
	public static final int			RESULT_NONE								= -1;
	public static final int			RESULT_0								= 0;
	public static final int			RESULT_1								= 1;
	public static final int			RESULT_2								= 2;

	public static final int			RESULT_3								= 3;

	public static final int			RESULT_4								= 4;
	public static final int			RESULT_5								= 5;
	public static final int			RESULT_6								= 6;
	public static final int			RESULT_7								= 7;
	public static final int			RESULT_8								= 8;
	public static final int			RESULT_9								= 9;
	public static final int			RESULT_10								= 10;
	/**
	 * INDEX_10 has the same value as RESULT_10; INDEX_10 to INDEX_15 run consecutively.
	 */
	public static final int			INDEX_10								= 10;
	public static final int			INDEX_11								= 11;
	public static final int			INDEX_12								= 12;
	public static final int			INDEX_13								= 13;
	public static final int			INDEX_14								= 14;
	public static final int			INDEX_15								= 15;

	public static final String		CONFIRM_TYPE							= "confirm";
	public static final String		TOAST_TYPE								= "toast";
	public static final String		ALERT_TYPE								= "alert";
	public static final String		IS_DOWNLOAD_APK_KEY						= "isDownloadApk";
	public static final String		ALERT_AND_REDIRECTION_KEY				= "LAlertAndRedirection";
	public static final int			CODE_20203								= 20203;
	public static final int			CODE_400								= 400;

	public static final String		IS_USER_INFO_NEED_REFRESH_KEY			= "isUserInfoNeedRefresh";

	public static final int			LEVEL_1									= 1;
	public static final int			LEVEL_2									= 2;

	public static final int			LEVEL_3									= 3;
	// customer_info
	public static final String		CUSTOMER_ID_KEY							= "customerId";
	/**
	 * Customer keys are camel-case literals; an entry is found only under the exact spelling, so
	 * editing a literal leaves older entries unreachable.
	 */
	public static final String		CUSTOMER_NAME_KEY						= "customerName";
	public static final String		CUSTOMER_TOKEN_KEY						= "customerToken";
	public static final String		CUSTOMER_PHONE_KEY						= "customerPhone";
	public static final String		CUSTOMER_IMAGE_KEY						= "customerImage";

	public static final String		SELECT_CITY_ID_KEY						= "selectCityId";
	public static final String		SELECT_CITY_NAME_KEY					= "selectCityName";

	public static final int			TAB_1									= 1;
	public static final int			TAB_2									= 2;

	public static final int			TAB_3									= 3;
	public static final int			TAB_4									= 4;
	public static final int			TAB_5									= 5;
	public static final int			TAB_6									= 6;
	public static final int			PAGE_1									= 1;
	public static final int			PAGE_2									= 2;
	public static final int			PAGE_3									= 3;
	public static final int			PAGE_4									= 4;

	/**
	 * These two keys, like GPS_LONGITUDE_KEY, GPS_LATITUDE_KEY and OFFLINE_HOT_CITIES_KEY, use
	 * snake_case literals unlike most keys here, so they must be matched exactly as written.
	 */
	public static final String		SCREEN_WIDTH_KEY						= "screen_width";
	public static final String		SCREEN_HEIGHT_KEY						= "screen_height";

	public static final int			STATE_1									= 1;

	public static final int			STATE_2									= 2;
	public static final int			STATE_3									= 3;
	public static final int			STATE_4									= 4;
	public static final int			STATE_5									= 5;
	public static final int			STATE_6									= 6;

	public static final String		CITY_ENABLED_RELEASE_CODE_KEY			= "cityEnabledReleaseCode";

	public static final String		SHOW_CITY_DIALOG_TODAY_KEY				= "isShowCityDialogToday";
	public static final String		LAST_UPDATE_CITY_KEY					= "lastUpdateCityKey";
	public static final String		GET_HOT_CITY_TODAY_KEY					= "isGetHotCityToday";
	public static final String		LAST_GET_HOT_CITY_KEY					= "lastGetHotCityKey";
	public static final String		OFFLINE_HOT_CITIES_KEY					= "offline_data_hot_cities";

	public static final String		LOCATION_KEY							= "location";
	public static final int			CODE_200								= 200;

	public static final int			CODE_300								= 300;
	public static final int			PAGE_5									= 5;

	public static final int			PAGE_6									= 6;
	/**
	 * OPTION_9 down to OPTION_6 are declared in falling order, which does not affect their values.
	 */
	public static final int			OPTION_9								= 9;

	public static final int			OPTION_8								= 8;

	public static final int			OPTION_7								= 7;

	public static final int			OPTION_6								= 6;

	public static final String		NEED_REFRESH_HOME_PAGE_KEY				= "needRefreshHomePage";
	public static final int			STEP_1									= 1;
	public static final int			STEP_2									= 2;
	public static final int			STEP_3									= 3;
	public static final int			STEP_4									= 4;
	public static final int			CODE_100								= 100;
	public static final int			CODE_101								= 101;
	public static final int			CODE_102								= 102;
	public static final int			CODE_1000								= 1000;
	public static final int			CODE_1001								= 1001;
	public static final int			CODE_1002								= 1002;
	/**
	 * CODE_3000 to CODE_3003 are consecutive, like CODE_100 to CODE_102 and CODE_1000 to CODE_1002
	 * above.
	 */
	public static final int			CODE_3000								= 3000;
	public static final int			CODE_3001								= 3001;
	public static final int			CODE_3002								= 3002;
	public static final int			CODE_3003								= 3003;
	public static final int			PROMPT_1								= 1;
	public static final int			PROMPT_2								= 2;
	public static final int			PROMPT_3								= 3;
	public static final int			PROMPT_4								= 4;
	public static final int			PROMPT_5								= 5;
	public static final String		IS_SUBMITTING_OFFLINE_ANSWER_KEY		= "isSubmittingOfflineAnswer";

	/** 是否自动定位 */
	public static final String		IS_AUTO_GPS_KEY							= "isAutoGps";
	/** 是否接收推送 */
	public static final String		IS_PUSH_ON_KEY							= "isPushOn";
	/** 是否打开网络自动提交 */
	public static final String		IS_AUTO_SUBMIT_KEY						= "isAutoSubmit";
	/** 第一次进入应用 */
	public static final String		IS_FIRST_IN_KEY							= "isFirstIn";
	/** 显示所有城市组 */
	public static final String		IS_ALL_GROUPS_KEY						= "isAllGroups";
	/** 用户设备id */
	public static final String		DEVICE_ID_KEY							= "deviceId";

	/**
	 * WCS_VERSION_CODE_KEY through LOG_DIRECTORY_NAME lack final, so any code can reassign them,
	 * and every read fetches the current value instead of a copy inlined when callers were
	 * compiled.
	 */
	public static String			WCS_VERSION_CODE_KEY					= "wcsVersionCode";
	public static String			STATUS_DESC_VERSION_KEY					= "status_desc_version";
	public static String			SCREEN_ID_KEY							= "screenId";
	public static String			AD_JSON_KEY								= "adJson";
	public static String			AD_INTERVAL_KEY							= "adInterval";
	public static String			IS_START_AD_KEY							= "isStartAd";
	/**
	 * These hold a file name and a folder name with no separators, so they form a path only when
	 * joined to a base directory.
	 */
	public static String			LOG_FILE_NAME							= "wcs_log.txt";
	public static String			LOG_DIRECTORY_NAME						= "wcslog";

	public static final String		LAST_UPDATE_TIME_KEY					= "lastUpdateTime";
	public static final String		MAX_SAVE_HISTORY_DAYS_KEY				= "maxSaveHistoryDays";
	public static final String		ALREADY_GO_TO_LOGIN_PAGE_KEY			= "alreadyGoToLoginPage";

	/** 文件后缀 */
	public static final String		FILE_SUFFIX								= ".wcs";
	/**
	 * The FILE_SUFFIX just above is final here, while LabaConstants.FILE_SUFFIX, which has the
	 * same value, is not; only this one is inlined into callers.
	 */
	public static final String		ACTION_KEY								= "action";
	public static final String		URL_KEY									= "url";
	public static final String		TITLE_KEY								= "title";

	public static final int			SIZE_2									= 2;
	public static final int			SIZE_8									= 8;
	public static final int			SIZE_20									= 20;

	public static final String		GPS_LONGITUDE_KEY						= "gps_longitude";
	public static final String		GPS_LATITUDE_KEY						= "gps_latitude";

	public static final String		WX_HANDLER_TYPE_KEY						= "wxHandler_type";

	/**
	 * The lowercase l suffix makes 3101l a long literal that matches the field type, the same as
	 * 3101L.
	 */
	public static final long		SHANGHAI_CITY_ID						= 3101l;
	public static final String		SHANGHAI_NAME							= "上海";
	public static final String		SHANGHAI_PINYIN							= "Shanghai";
	/**
	 * Coordinates are stored as decimal strings: Double.parseDouble gives 31.2307 and 121.466, but
	 * a string comparison succeeds only on identical text, so "31.23070" would not match.
	 */
	public static final String		SHANGHAI_LATITUDE						= "31.2307";
	public static final String		SHANGHAI_LONGITUDE						= "121.466";
}
