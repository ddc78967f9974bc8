/*
 * Shared constants: named string keys, numeric codes named after their own values, and user-facing
 * text. Every final primitive and String here is a compile-time constant that javac copies into
 * the code using it, so changing a value requires recompiling those users; the three String fields
 * declared without final are read at run time instead. Many keys repeat keys in WcsConstants
 * character for character, so a value put under one can be read back under the other.
 */
package com.brarara.wcs.persistence.common;

public class LabaConstants {

    /**
     * Lookups by these keys match the exact literal, so renaming a constant is harmless, but
     * editing its value hides anything written under the old string.
     */
    public static final String CUSTOMER_PROFILE_PREFS = "wcs_customer_profile";
    /**
     * STATE_2, TYPE_2 and CODE_2 all equal 2, so a switch cannot use two of them as case labels;
     * the compiler rejects the duplicate.
     */
    public static final int STATE_2 = 2;

    public static final String UP_IMAGES_PREFS = "wcs_up_images";
    public static final int TYPE_1 = 1;
    
    
    public static final int TYPE_2 = 2;
    
    public static final int TYPE_3 = 3;
    public static final String IS_FROM_REGISTER_PAGE_KEY = "is_from_register_page";
    public static final int DEFAULT_FLAG = 1;
    
    
    public static final String THIRD_PARTY_LOGIN_FORWARD_KEY = "thirdPartyLoginForwerd";

    /**
     * A plain string rather than a resource, so the Chinese loading prompt does not follow the
     * device locale.
     */
    public static final String LOADING_MESSAGE = "加载中,请稍等片刻...";

    /**
     * Pattern in java.text.SimpleDateFormat syntax: four-digit year, zero-padded month and day,
     * and 24-hour HH with minutes and seconds.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final int CODE_45 = 45;

    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;


    /**
     * STATE_0 to STATE_3 cover 0 through 3; STATE_2 is declared near the top of the class.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_3 = 3;

    /**
     * 是否是wifi上传和下载
     */
    public static final String IS_WIFI_UPLOAD_AND_DOWNLOAD_KEY = "is_wifi_upload_and_download";
    /** 是否开启推送消息 */
    public static final String IS_PUSH_MESSAGE_KEY = "is_push_message";

    /**
     * ID_KEY holds "id", the same literal as WcsConstants.ID_KEY, ID_DETAIL_KEY and ID_EXTRA_KEY.
     */
    public static final String ASSIGNMENT_EXCEPTION_FLAG_KEY = "assignmentExceptionFlag";

    public static final String ID_KEY = "id";
    public static final String TASK_TYPE_KEY = "taskType";
    public static final String TASK_TITLE_KEY = "taskTitle";
    public static final String TASK_REVIEW_DURATION_KEY = "taskReviewDuration";
    public static final String PROJECT_CATEGORIES_KEY = "projectCateGorles";
    /** 请求code Key **/
    public static final String REQUEST_CODE_KEY = "requestCode";
    public static final String TASK_DETAIL_KEY = "taskDetail";
    public static final String TASK_DATA_SOURCE_KEY = "taskDataSource";
    public static final String ASSIGNMENT_ID_KEY = "assignmentId";
    public static final String STATUS_KEY = "status";
    public static final String HISTORY_ANSWER_KEY = "historyAnswer";
    public static final String OLD_QUESTION_KEY = "oldQuestion";
    public static final String QA_TYPE_KEY = "QAType";
    
    //WEBVIEW 参数KEYs
    public static final String  WEB_VIEW_URL_KEY = "webViewUrl";
    public static final String  ACTION_BAR_TITLE_KEY = "actionBarTitle";
    /**
     * Not interchangeable with IS_FROM_REGISTER_PAGE_KEY: the literals differ, so a value put
     * under one is not found under the other.
     */
    public static final String  IS_FROM_REG_PAGE_KEY = "isFromRegPage";

    // action values
    public static String                      FILE_SUFFIX                     = ".wcs";
    public static final String                DATA                            = "data";
    public static final String                ALL                             = "all";
    /**
     * SHARE_ACTION and SUBMIT_ACTION, like FILE_SUFFIX above, lack final, so any code can reassign
     * them, and readers see the current value instead of a copy inlined at compile time.
     */
    public static String                      SHARE_ACTION                    = "share";
    public static String                      SUBMIT_ACTION                   = "submit";
    public static final String                JSON_CONTENT_TYPE               = "application/json";

    /**
     * Display names of sharing targets, in Chinese except the QQ entry, kept as literals rather
     * than localized resources.
     */
    public static final String WECHAT_NAME               = "微信";
    public static final String WECHAT_MOMENTS_NAME       = "微信朋友圈";
    public static final String SINA_WEIBO_NAME           = "新浪微博";
    public static final String RENREN_NAME               = "人人网";
    public static final String QQ_NAME                   = "QQ";
    public static final String QZONE_NAME                = "QQ空间";

    /** 用户设备ID 的 key */
    public static final String USER_DEVICE_ID_KEY = "userDeviceId";
    public static final String GPS_CITY_NAME_KEY = "gpsCityName";
    /**
     * SHOW_CITY_DIALOG_TODAY_KEY through SELECT_CITY_NAME_KEY have the same literals as the
     * same-named keys in WcsConstants.
     */
    public static final String SHOW_CITY_DIALOG_TODAY_KEY = "isShowCityDialogToday";
    public static final String LAST_UPDATE_CITY_KEY = "lastUpdateCityKey";
    public static final String GET_HOT_CITY_TODAY_KEY = "isGetHotCityToday";
    public static final String LAST_GET_HOT_CITY_KEY = "lastGetHotCityKey";
    public static final String OFFLINE_HOT_CITIES_KEY = "offline_data_hot_cities";
    public static final String SELECT_CITY_ID_KEY = "selectCityId";
    public static final String SELECT_CITY_NAME_KEY = "selectCityName";
    public static final String SWITCH_CITY_ALERT_KEY = "seitchCityAlert";
    /**
     * Only CODE_20203 in this group also appears in WcsConstants, with the same value.
     */
    public static final int CODE_10004 = 10004;
    public static final int CODE_10005 = 10005;
    public static final int CODE_20302 = 20302;
    public static final int CODE_20203 = 20203;

    /**
     * Number-named codes carry no meaning of their own; CODE_1, FLAG_1, TYPE_1 and DEFAULT_FLAG
     * are all 1 and compare equal wherever an int is expected.
     */
    public static final int                   CODE_1                          = 1;

    public static final int                   CODE_2                          = 2;

    public static final int                   CODE_3                          = 3;

    public static final int                   CODE_10                         = 10;

    public static final int                   CODE_11                         = 11;

    public static final int                   CODE_12                         = 12;

    public static final int                   CODE_13                         = 13;

    public static final int                   CODE_21                         = 21;
    public static final int                   CODE_28                         = 28;

    public static final int                   CODE_29                         = 29;

    public static final int                   CODE_30                         = 30;

    public static final int                   CODE_31                         = 31;

    public static final int                   CODE_32                         = 32;

    public static final int                   CODE_33                         = 33;

    public static final int                   CODE_34                         = 34;

    public static final int                   CODE_43                         = 43;

    public static final int                   CODE_48                         = 48;

    public static final int                   CODE_39                         = 39;

    public static final int                   CODE_41                         = 41;

    public static final int                   CODE_44                         = 44;

    public static final int                   CODE_47                         = 47;

    public static final int                   CODE_49                         = 49;

    public static final int                   CODE_88                         = 88;

    /**
     * FLAG_1 and FLAG_0 are the same ints as STATE_1 and STATE_0.
     */
    public static final int                   FLAG_1                          = 1;

    public static final int                   FLAG_0                          = 0;
}
