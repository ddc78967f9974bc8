/*
 * Holds the account-related API calls as a lazily created singleton. Each method only picks a
 * relative endpoint path, optionally builds a parameter map, and hands both to a BaseService
 * helper, returning that helper's Observable<Response>. Most calls use requestWithParams. Points
 * details go through requestCached, badges through request, and the two withdrawal submissions
 * through requestEncoded. The single instance is created when the nested holder class is first
 * initialised.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;
import com.brarara.service.utils.SpUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AccountService extends BaseService {

    public static AccountService getInstance() {
        return AccountServiceHolder.getInstance();
    }

    public Observable<Response> getAccountFreezeBatches(Map<String, Object> params) {
        String url = "2/accounts/getFreezeBatches";
        // The caller's map is passed on as is, so its keys and values make up the whole request
        // parameter set.
        return requestWithParams(url, params);
    }

    public Observable<Response> getAccountLimitMsgV2(Map<String, Object> params) {
        String url = "2/accounts/getAccountLimitMsg";
        return requestWithParams(url, params);
    }

    public Observable<Response> getAccountPointsDetailsV2(Map<String, Object> params) {

        String url = "2/accounts/getAccountPointsDetails";
        // Unlike the other account calls, this one uses requestCached with the flag set to true.
        return requestCached(url, params, true);
    }

    public Observable<Response> getAccountRankingV2(Map<String, Object> params) {
        String url = "2/accounts/getAccountRanking";
        return requestWithParams(url, params);
    }

    public Observable<Response> getAccountReferRewardsV2_1(int page) {

        String url = "2.1/accounts/getAccountReferRewards";
        // A new map holding only the page number is built, so callers cannot add other parameters
        // here.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return requestWithParams(url, params);
    }

    public Observable<Response> getAccountRewardDetailsV2(Map<String, Object> params) {

        String url = "2/accounts/getAccountRewardDetails";
        return requestWithParams(url, params);
    }

    public Observable<Response> getAccountRewardsV2() {

        // A null map is passed when there are no parameters, and how it is handled is left to
        // requestWithParams.
        return requestWithParams("2/accounts/getAccountRewards", null);
    }

    public Observable<Response> getAccountUpdateV2() {
        String url = "2/accounts/getAccountUpdate";
        Map<String, Object> params = new HashMap<>();
        // The value is read from local storage on every call, and whatever SpUtils returns for a
        // missing key is sent as is.
        params.put("rejectQueryTime", SpUtils.decodeString("rejectQueryTime"));
        return requestWithParams(url, params);
    }

    public Observable<Response> getBadgesV2_2() {
        String url = "2.2/accounts/getBadges";
        // The only call using the plain request helper, which takes no parameter map.
        return request(url);
    }

    public Observable<Response> getFreezeDetails(Map<String, Object> params) {
        String url = "2/accounts/getFreezeDetails";
        return requestWithParams(url, params);
    }

    public Observable<Response> getNearbyRecommendTasks(Map<String, Object> params) {
        String url = "2/tasks/getNearbyRecommendTasks";
        return requestWithParams(url, params);
    }

    public Observable<Response> getPaymentChannelsV2() {
        String url = "2/accounts/getPaymentChannels";
        return requestWithParams(url, null);
    }

    public Observable<Response> submitCancelContractRequest(Map<String, Object> params) {
        // This endpoint path sits under customers, not accounts.
        String url = "2/customers/cancelContract";
        return requestWithParams(url, params);
    }

    public Observable<Response> submitWithdrawRequestV2(Map<String, Object> params) {

        String url = "2/accounts/submitWithdrawRequest";
        // The withdrawal submission goes through requestEncoded instead of requestWithParams, and
        // so does the next method.
        return requestEncoded(url, params);
    }

    public Observable<Response> submitWithdrawToSmartRequestV2(Map<String, Object> params) {

        String url = "2/accounts/submitWithdrawRequest2";
        return requestEncoded(url, params);
    }

    /**
     * The constructor is private, so the holder's INSTANCE is the only AccountService.
     */
    private AccountService() {
    }

    public static final class AccountServiceHolder {

        private static final AccountService INSTANCE = new AccountService();

        private AccountServiceHolder() { }

        public static AccountService getInstance() {

            return INSTANCE;
        }
    }
}
