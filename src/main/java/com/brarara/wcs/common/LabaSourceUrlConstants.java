/*
 * Lists relative endpoint paths for the server's task, project, admin, message, ad-task, account
 * and customer calls, plus three format suffixes. Each path is "1/" followed by a resource group
 * and an action name, with no host, no leading slash and no extension. A caller therefore has to
 * join a path to a base address and add a suffix before making a request. Every field is a static
 * final String constant, so its value is inlined into callers at compile time.
 */
package com.brarara.wcs.common;

public class LabaSourceUrlConstants
{
    //接任務
    public static final String applyForTaskUrl="1/tasks/applyForTask";

    //提交任務
    public static final String submitAssignmentUrl="1/tasks/submitAssignment";

    //查詢任務
    public static final String searchTasksForProjectUrl="1/tasks/searchTasksForProject";

    //查看任務詳情
    public static final String getTaskDetailUrl="1/tasks/getTaskDetail";

    //獲取任務狀態
    public static final String getTaskStatusUrl="1/tasks/getTaskStatus";

  //獲取開始任務
  public static final String startWorkingUrl="1/tasks/startWorking";
    //獲取任務步驟
    public static final String getTaskStepsUrl="1/tasks/getTaskSteps";

    //拒絕任務指派
    public static final String rejectAssignmentUrl="1/tasks/rejectAssignment";

    //忽略任務
    public static final String abandonAssignmentUrl="1/tasks/abandonAssignment";

    //获取领取任务列表
    public static final String getMyAssignmentsUrl="1/tasks/getMyAssignments";

    //获取提交任务列表
    public static final String getMyTaskSubmitsUrl="1/tasks/getMyTaskSubmits";


    /**
     * Kept in the tasks group like the list paths above it. The paths are plain text, so a typo
     * here only shows up when the request runs.
     */
    public static final String getMyTodoAssignmentsUrl="1/tasks/getMyTodoAssignments";

    //暂不提交
    public static final String delaySubmitAssignmentUrl="1/tasks/delaySubmitAssignment";


    /**
     * Shares the 1/tasks/ prefix; the text after it must match the action name the server exposes.
     */
    public static final String getAssignmentResponseUrl="1/tasks/getAssignmentResponse";

    //获取行业列表
    public static final String getProjectGroupsUrl="1/tasks/getProjectGroups";

    //获取某个行业下的任務
    public static final String getGroupTasksUrl="1/tasks/getGroupTasks";

    //查询项目
    public static final String searchProjectsUrl="1/projects/searchProjects";

    //获取问卷分类
    public static final String getProjectCategoriesUrl="1/projects/getProjectCategories";

    //获取更新地址
    public static final String getLatestVersionUrl="1/admin/getLatestVersion";


    //获取个人留言信息
    public static final String getMessagesUrl="1/messages/getMessages";

    //删除个人留言信息
    public static final String delMessagesUrl="1/messages/delMessages";

    //获取AD任务
    public static final String getADWallTasksUrl="1/adtasks/getADWallTasks";


    //获取json后缀
    public static final String jsonSuffix=".json";

    //获取hprose后缀
    public static final String hproseSuffix=".hprose";

    //获取hessian后缀
    public static final String hessianSuffix=".hessian";

    //获取积分及等级明细
    public static final String getAccountPointsDetailsUrl="1/accounts/getAccountPointsDetails";


    //获取奖金余额
    public static final String getAccountRewardDetailsUrl="1/accounts/getAccountRewardDetails";


    //更新账号信息
    public static final String getAccountUpdateUrl="1/accounts/getAccountUpdate";

    //提交提现请求
    public static final String submitWithdrawRequestUrl="1/accounts/submitWithdrawRequest";

    //获取用户排名
    public static final String getAccountRankingUrl="1/accounts/getAccountRanking";

    /**
     * These paths use the 1/customers/ group, which is separate from the 1/accounts/ paths above
     * even where the action names look alike.
     */
    public static final String logoutUrl="1/customers/logout";

    public static final String loginUrl="1/customers/login";

    public static final String updatePhotoUrl="1/customers/updatePhoto";

    public static final String loginForThirdPartyUrl="1/customers/loginForThirdParty";

    public static final String registerDeviceUrl="1/customers/registerDevice";


    //获取验证码
    public static final String sendCodeUrl="1/customers/sendCode";

    //验证验证码
    public static final String checkCodeUrl="1/customers/checkCode";

    //验证邀请码
    public static final String checkRecommendCodeUrl="1/customers/checkRecommendCode";

    //注册
    public static final String registerUrl="1/customers/register";

    //重置密码
    public static final String resetPasswordUrl="1/customers/resetPassword";

    //更新提款信息
    public static final String updatePaymentInfoUrl="1/customers/updatePaymentInfo";


    //绑定第三方客户
    public static final String bindCustomerUrl="1/customers/bindCustomer";

    //第三方客户注册
    public static final String registerForThirdPartyUrl="1/customers/registerForThirdParty";


    //获取提款信息
    public static final String getPaymentInfoUrl="1/customers/getPaymentInfo";

    //更新用户名
    public static final String updateCustomerNameUrl="1/customers/updateCustomerName";

    //更新城市ID
    public static final String updateCityIdUrl="1/customers/updateCityId";


    /**
     * Differs from searchTasksForProjectUrl only in the action name; the two are separate paths
     * and cannot be swapped for each other.
     */
    public static final String searchTasksUrl="1/tasks/searchTasks";


    /**
     * Another 1/tasks/ path declared after the customer group; where a field sits in the file has
     * no effect on its value.
     */
    public static final String toggleTodoUrl="1/tasks/toggleTodo";




}
