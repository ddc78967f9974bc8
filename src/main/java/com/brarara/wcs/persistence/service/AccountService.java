/*
 * Wraps two account endpoints of the shared HTTP layer as a single lazily created service. Each
 * method resolves its relative path against the base URL in BaseService and hands back the request
 * Observable for the caller to subscribe to.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.brarara.wcs.persistence.http.Response;

import java.util.Map;

import rx.Observable;

/**
 * 账户服务
 *
 */
public class AccountService extends BaseService {


	private AccountService() {
	}

	/**
	 * The holder class is loaded only on the first call, which creates the one instance at that
	 * point.
	 */
	public static synchronized AccountService getInstance() {
		return AccountServiceHolder.INSTANCE;
	}

    private static final class AccountServiceHolder {
        public static final AccountService INSTANCE = new AccountService();
    }

    /**
     * 更新账户信息
     * @param context
     * @param params
     * @return
     */
    public Observable<Response> getAccountUpdateV2(Context context, Map<String, Object> params){
    	// Sent as a GET with no headers and no response caching, to the HTTPS base URL.
    	return get(context, "2/accounts/getAccountUpdate", params);
    }

    /**
     * Sent as a POST to the HTTPS base URL, with params as given.
     */
    public Observable<Response> submitWithdrawRequest(Context context, Map<String, Object> params){
    	return post(context, "2/accounts/submitWithdrawRequest", params);
    }
}
