/*
 * Builds request parameters for the message endpoints and hands them to BaseService's request
 * helpers, returning each reply as an Observable.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class MessageService extends BaseService {

    public static synchronized MessageService getInstance() {
        return MessageServiceHolder.instance;
    }

    public static final class MessageServiceHolder {
        public static final MessageService instance = new MessageService();

        private MessageServiceHolder() {
        }
    }

    /**
     * msgIds is sent as one string; this call goes through requestEncoded, while the two getters
     * below use requestWithParams.
     */
    public Observable<Response> delMessagesV2(String msgIds, int category) {
        Map<String, Object> params = new HashMap();
        params.put("msgIds", msgIds);
        params.put("category", category);
        return requestEncoded("2/messages/delMessages", params);
    }

    /**
     * Caller-supplied params go through unchanged.
     */
    public Observable<Response> getMessageV2(Map<String, Object> params) {
        return requestWithParams("2/messages/getMessages", params);
    }

    public Observable<Response> getNewMessageCountV2(Map<String, Object> params) {
        return requestWithParams("2/messages/getNewMessageCount", params);
    }
}
