/*
 * Singleton that sends message-related requests through the inherited sendRequest.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.brarara.wcs.persistence.http.Response;

import java.util.Map;

import rx.Observable;

public class MessageService extends BaseService {

    private static final class MessageServiceHolder {

        public static final MessageService instance = new MessageService();
    }

    public static synchronized MessageService getInstance() {
        return MessageServiceHolder.instance;
    }

    private MessageService() {
    }

    /**
     * Passes the relative endpoint path and the caller's parameters unchanged; the Observable
     * emits the raw Response.
     */
    public Observable<Response> getNewMessageCountV2(Context context, Map<String, Object> params) {
        return sendRequest(context, "2/messages/getNewMessageCount", params);
    }
}
