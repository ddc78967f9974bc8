/*
 * Holds the app's shared values: integer request, state and mode codes, string keys for stored
 * settings and passed extras, table names, display labels and small lookup arrays. The class has
 * no logic; other classes read its fields directly. Several codes are built by adding offsets to
 * an earlier field, so changing a base value moves every code built on it. Static final fields
 * with constant initializers are inlined into calling classes at compile time, so a changed value
 * only takes effect once those callers are recompiled. The fields from defaultSortCode onward lack
 * final and are read at run time.
 */
package com.brarara.wcs.common;

public class LabaConstants
{
    public static final int taskListRequestCode=14;


    public static final int taskDetailRequestCode=20;
    /**
     * Offsets from taskDetailRequestCode (20) give a run of consecutive codes: status 21, steps
     * 22, submit 23, apply 24, abandon 25, reject 26 and working 27.
     */
    public static final int taskStatusRequestCode=taskDetailRequestCode+1;
    public static final int taskStepsRequestCode=taskDetailRequestCode+2;
    public static final int taskSubmitRequestCode=taskDetailRequestCode+3;
    public static final int taskApplyRequestCode=taskDetailRequestCode+4;
    public static final int taskAbandonRequestCode=taskDetailRequestCode+5;
    public static final int taskRejectRequestCode=taskDetailRequestCode+6;
    public static final int taskWorkingRequestCode=taskDetailRequestCode+7;

    public static final int taskAssignmentRequestCode=taskDetailRequestCode+8;
    public static final int taskSubmitListRequestCode=taskDetailRequestCode+9;

    public static final int todoRequestCode=30;

    /**
     * String keys like this one must match character for character wherever the same value is
     * stored and read back.
     */
    public static final String autoSubmitOfflineAnswerKey="isAutoSubmitingOfflineAnswer";

    public static final int pageRequestCodeThirtyOne=31;
    public static final int pageRequestCodeThirtyThree=33;
    public static final int pageRequestCodeThirtyTwo=32;
    /**
     * Built from ThirtyTwo, not ThirtyThree: 32+2 gives 34, then each following field adds one, so
     * ThirtyFive to ThirtyEight are 35 to 38.
     */
    public static final int pageRequestCodeThirtyFour=pageRequestCodeThirtyTwo+2;
    public static final int pageRequestCodeThirtyFive=pageRequestCodeThirtyFour+1;
    public static final int pageRequestCodeThirtySix=pageRequestCodeThirtyFive+1;
    public static final int pageRequestCodeThirtySeven=pageRequestCodeThirtySix+1;
    public static final int pageRequestCodeThirtyEight=pageRequestCodeThirtySeven+1;
    /**
     * Adds 10 to ThirtyEight, giving 48. It is declared before ThirtyNine, but that order has no
     * effect because its operand is already initialized.
     */
    public static final int pageRequestCodeFortyEight=pageRequestCodeThirtyEight+10;
    public static final int pageRequestCodeThirtyNine=pageRequestCodeThirtyEight+1;

    /**
     * ThirtyNine is 39, so +2 gives 41 and skips 40; FortyTwo and FortyThree follow as 42 and 43.
     */
    public static final int pageRequestCodeFortyOne=pageRequestCodeThirtyNine+2;
    public static final int pageRequestCodeFortyTwo=pageRequestCodeFortyOne+1;
    public static final int pageRequestCodeFortyThree=pageRequestCodeFortyTwo+1;
    public static final int statusCodeOne=1;

    public static final String sharedWxStatusKey="sharedWxStatus";


    public static final int stateCodeOne=1;
    public static final int stateCodeTwo=2;
    public static final int stateCodeThree=3;
    public static final int stateCodeFour=4;
    public static final int stateCodeMinusTwo=-2;
    public static final int stateCodeZero=0;


    /**
     * These repeat the values 1 to 4 of the group above under separate names, so a value compares
     * equal against either group.
     */
    public static final int stateCodeOneAlt=1;
    public static final int stateCodeTwoAlt=2;
    public static final int stateCodeThreeAlt=3;
    public static final int stateCodeFourAlt=4;
    public static final int stateCodeFive=5;
    public static final int stateCodeSix=6;
    public static final int stateCodeSeven=7;
    public static final int stateCodeNine=9;
    public static final int stateCodeTen=10;
    public static final int stateCodeEleven=11;
    public static final int stateCodeMinusOne=-1;

    public static final String registerPageFlagKey="is_from_register_page";
    public static final String homePageFlagKey="is_from_home_page";
    public static final String NEED_RELOAD_HOME_PAGE="needReloadHomePage";
    public static final String IS_OFFLINE_ANSWER_UPDATED="isOfflineAnswerUpdated";




    public static final String sourceTypeOne="1";

    public static final String sourceTypeTwo="2";

    public static final String sourceTypeThree="3";


    public static final String splashActivityExtraKey="extraFromSplashActivity";
    public static final String mainActivityExtraKey="extraFromMain";


    /**
     * Fixed literals, not offsets. Here 44 to 47 and 49 sit around the derived
     * pageRequestCodeFortyEight, which is 48.
     */
    public static final int pageRequestCodeFourteen=14;
    public static final int pageRequestCodeFortyFour=44;
    public static final int pageRequestCodeFortyFive=45;
    public static final int pageRequestCodeFortySix=46;
    public static final int pageRequestCodeFortySeven=47;
    public static final int pageRequestCodeFortyNine=49;

    public static final String categoryTypeOne="1";

    public static final String categoryTypeTwo="2";

    public static final String categoryTypeThree="3";

    public static final String searchKeywordKey="search_keyword";

    public static final int modeCodeOne=1;

    public static final int modeCodeZero=0;

    public static final int modeCodeOneAlt=1;

    public static final String guidePageShownKey="isShowGuidePage";

    public static final String homePageRefreshKey="isHomePageNeedRefresh";

    public static final String userInfoRefreshKey="isUserInfoNeedRefresh";

    public static final String cityRefreshKey="isCityNeedRefresh";

    public static final String uploadVideoKey="isUploadVideo";

    public static final String allowModifyNameKey="isAllowModifyName";

    public static final String messageLastUpdateTimeKey="message_last_update_time";

    public static final String searchTaskProjectUpdateTimeKey="search_task_for_project_last_update_time";

    public static final String gpsLocatingKey="isGPSLocating";

    public static final String lastRegPhoneKey="last_reg_phone";

    public static final String projectIdKey="project_id";

    public static final String categoryIdKey="category_id";

    public static final String projectLocationFlagKey="project_location_flag";

    public static final String searchTaskTypeKey="searchTaskType";

    public static final int modeCodeTwo=2;

    public static final String customerIdKey="customerId";

    public static final String customerNameKey="customerName";

    public static final String customerTokenKey="customerToken";

    public static final String customerPhoneKey="customerPhone";

    public static final String customerImageKey="customerImage";

    public static final String cityIdKey="cityId";

    public static final String cityNameKey="cityName";

    public static final String phoneVerifiedFlagKey="phoneVerifiedFlag";

    public static final String lastSearchTimeKey="lastSearchTime";

    public static final String userDeviceIdKey="userDeviceId";

    public static final String selectCityIdKey="selectCityId";

    public static final String selectCityNameKey="selectCityName";

    public static final String cityAlertKey="seitchCityAlert";

    public static final String lastLocationLatKey="lastLocationLan";

    public static final String lastLocationLongKey="lastLocationLong";

    public static final String cityEnabledReleaseCodeKey="cityEnabledReleaseCode";


    /**
     * Kept as a String, unlike the int codes, so it compares with String values and not with ints.
     */
    public static final String defaultReleaseCode="9";

    public static final int typeCodeTwo=2;

    public static final int typeCodeZero=0;

    public static final int typeCodeOne=1;

    public static final int typeCodeThree=3;

    /**
     * Same text as the fourth entry of budgetRangeOptions below.
     */
    public static final String budgetTag5001M="5001M";


    public static final int levelCodeZero=0;
    public static final int levelCodeOne=1;
    public static final int levelCodeTwo=2;
    public static final int levelCodeThree=3;

    public static final int pageRequestCodeTwenty=20;


    public static final String optionCodeOne="1";

    public static final String optionCodeTwo="2";

    public static final String optionCodeThree="3";

    public static final String optionCodeFour="4";


    public static final int scopeCodeZero=0;

    public static final int scopeCodeOne=1;

    public static final int scopeCodeTwo=2;

    public static final int scopeCodeThree=3;

    public static final int scopeCodeFour=4;

    public static final int scopeCodeFive=5;

    public static final int scopeCodeSix=6;

    public static final int scopeCodeSeven=7;

    public static final int scopeCodeEight=8;


    public static final int scopeCodeOne2=1;

    public static final int scopeCodeFourAlt=4;


    public static final String customerProfileTableName="wcs_customer_profile";//用户表名


    public static final String allFilterValue="all";


    public static final String emptyJsonObject="{}";
    /**
     * Pattern letters follow the java.text.SimpleDateFormat scheme: HH is the 24-hour clock and mm
     * is minutes, while MM is month, so changing the case of a letter changes the field.
     */
    public static final String dateTimePattern="yyyy-MM-dd HH:mm:ss";

    public static final String thirdPartyLoginForwardKey="thirdPartyLoginForwerd";


    public static final int roleCodeOne=1;
    public static final int roleCodeTwo=2;
    public static final int roleCodeThree=3;

    public static final String uploadImagesTableName="wcs_up_images";


    public static final int filterCodeOne=1;


    public static final int filterCodeTwo=2;

    public static final int filterCodeThree=3;

    public static final int filterCodeTen=10;

    public static final int filterCodeEleven=11;

    public static final int filterCodeTwelve=12;

    public static final int filterCodeThirteen=13;


    /**
     * Declared as a long, so it compares with long city ids without a cast.
     */
    public static final long shanghaiCityId=3101;


    public static final String shanghaiName="上海";
    public static final String shanghaiEnglishName="Shanghai";

    /**
     * Coordinates are Strings and must be parsed, for example with Double.parseDouble, before any
     * numeric use.
     */
    public static final String shanghaiLatitude="31.2307";
    public static final String shanghaiLongitude="121.466";


    public static final String firstRequestLocationKey="firstRequestLocation";


    public static final String webViewUrlKey="webViewUrl";

    public static final String actionBarTitleKey="actionBarTitle";


    public static final String goHomePageKey="isGoHomePage";



    public static final String gpsCityNameKey="gpsCityName";


    public static final String loadingMessage="加载中,请稍等片刻...";


    public static final int modeCodeThree=3;



    public static final String utf8CharsetName="UTF-8";


    public static final int zeroCode=0;

    /**
     * 1001 lies well above the 14 to 49 range used by the page request codes, so it cannot equal
     * any of them.
     */
    public static final int dialogRequestCode=1001;


    public static final int modeCodeFour=4;
    public static final int modeCodeFive=5;


    public static final int modeCodeMinusOne=-1;


    public static final String syncQQStatusChangeKey="isSyncQQStatusChange";

    public static final String syncSinaStatusChangeKey="isSyncSinaStatusChange";


    public static final String cityVersionKey="cityVersion";

    public static final String dataKey="data";

    public static final String totalNumKey="totalNum";


    public static final String taskIdKey="taskId";

    public static final String taskTypeKey="taskType";

    public static final String taskTitleKey="taskTitle";

    public static final String taskReviewDurationKey="taskReviewDuration";

    public static final String projectCategoriesKey="projectCateGorles";

    public static final String requestCodeKey="requestCode";

    public static final String startWorkingKey="startWorking";

    public static final String assignmentIdKey="assignmentId";

    public static final String assignmentExceptionFlagKey="assignmentExceptionFlag";

    public static final String historyAnswerKey="historyAnswer";

    public static final String oldQuestionKey="oldQuestion";

    public static final String qaTypeKey="QAType";

    public static final String projectJsonKey="projectJson";

    public static final String totalTodoKey="totalTodo";

    public static final int modeCodeFive2=5;

    public static final int modeCodeFour2=4;


    public static final int modeCodeZero2=0;


    public static final int modeCodeNine=9;


    public static final String wechatName="微信";

    public static final String wechatMomentsName="微信朋友圈";


    public static final String qqZoneName="QQ空间";

    public static final String sinaWeiboName="新浪微博";

    public static final String renrenName="人人网";

    public static final String qqName="QQ";



    public static final String submittingOfflineAnswerKey="isSubmittingOfflineAnswer";


    public static final int errorCodeTenThousandFour=10004;

    public static final int errorCodeTenThousandFive=10005;


    public static final int errorCodeTwentyThousandThreeHundredTwo=20302;


    public static final int errorCodeTwentyThousandTwoHundredThree=20203;


    public static final int shareTypeCodeFortyFive=45;

    /**
     * Parallel by index with budgetRangeCodes: both hold five entries, so entry 3 "5001M" lines up
     * with code 4, and the trailing empty string lines up with 2. Adding or removing an option
     * needs the same change in both arrays to keep the indices matched. The final modifier fixes
     * only the array reference; its elements can still be written by any class.
     */
    public static final String[] budgetRangeOptions={"500M","1000M","2000M","5001M",""};

    public static final int[] budgetRangeCodes={-1,1,3,4,2};

    /**
     * Six codes, the same count as sortOptionLabels, so index i can pick label i; index 0 gives -1
     * together with the first label.
     */
    public static final int[] sortOrderCodes={-1,1,3,4,5,2};


    public static final String[] sortOptionLabels={"默认排序","时间由近到远","价格由高到低","分数由高到低","按首字母排序","距离由近到远"};

    /**
     * From here on the fields are public static but not final, so any class can reassign them at
     * run time, and callers read the current value instead of an inlined copy.
     */
    public static int defaultSortCode=1;

    public static int secondSortCode=2;

    public static String ossBaseUrl="http://oss.aliyuncs.com/";

    public static int shareModeOne=1;

    public static int shareModeTwo=2;

    public static int shareModeThree=3;

    public static int shareModeFour=4;

    public static int shareModeFive=5;

    public static int shareModeSix=6;


    public static String centerViewInHomePageKey="isShowCenterViewInHomePage";

    //apk文件下载地址
    public static String apkUrlKey="apkUrl";

    public static String appVersionKey="appVersion";

    public static String appUpgradeDescKey="appUpgradeDesc";

    public static String wcsFileSuffix=".wcs";

    public static String shareAction="share";

    public static String submitAction="submit";

    public static String sinaUserId="sinaUserId";

    public static String sinaUserName="sinaUserName";

    public static String qqUserId="qqUserId";
    public static String qqUserName="qqUserName";

    public static String qqUserMail="qqUserMail";


    public static String portraitKey="portrait";

    public static String versionCodeKey="versionCode";

    /**
     * Three interchangeable messages; a caller that picks one by index must keep the index in the
     * range 0 to 2.
     */
    public static String[] collectSuccessTips={"成功收藏差事，尽快完成差事拿差饷吧！","差事收藏成功，记得在差事被抢光前完成差事哦！","差事收藏成功，赶快完成差事，别被其他的差使抢走了！"};

    public static String[] shareEncouragementTips={"您真是心灵手巧，爱分享，爱助人，爱赚钱！送您一个字“赞”","分享，是一种体会人生的乐趣，是一种思想的深度，您已超越人类的智慧！","您是智慧超群，天资聪慧，百年难得一遇的分享达人，重振分享界的重担就交给你了！"};

    public static int[] sortCodesExtended={2,1,4,5,3,-2};

    /**
     * The array takes the values of defaultSortCode and secondSortCode when the class initializes,
     * giving {-1, 1, 2}; reassigning those fields later does not change this array.
     */
    public static int[] sortCodesWithDefaults={-1,LabaConstants.defaultSortCode,LabaConstants.secondSortCode};

    public static int[] sortCodesAlternate={9,6,7,-2};


}
