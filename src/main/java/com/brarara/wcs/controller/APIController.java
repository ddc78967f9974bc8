/*
 * Bridges HTTP requests from the web page to the native async HTTP client and reports the results
 * back through the inherited callbackContext. get and post each read url, data, secure and headers
 * from the incoming JSON. They turn relative URLs into absolute ones via getHttpUrl, flatten data
 * into request parameters and headers into a string map, then hand off to WcsHttpUtil. Both share
 * handleFailure and a success path that parses the response body as a JSON object, so the web side
 * receives a JsonObject on either outcome.
 */
package com.brarara.wcs.controller;

import android.app.Activity;
import android.webkit.URLUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.http.asynchttp.BaseAsyncHttpResponseHandler;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.wcs.util.UrlUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class APIController extends MundoController {

    /**
     * Builds the error payload for the page. A 400 response whose body text starts with "{" is
     * parsed and passed through, so server-supplied error fields reach the caller. Any other
     * status, or an empty body, yields {"errorCode":0}; for example, a 500 with a JSON body still
     * reports errorCode 0.
     */
    private void handleFailure(int statusCode, byte[] responseBody) {
        String message = "";
        // responseBody can be null when no body arrived; message then stays empty and the generic
        // errorCode 0 branch is taken.
        if (null != responseBody) {
            message = new String(responseBody);
        }
        JsonObject errJo;
        if (statusCode == HttpStatus.SC_BAD_REQUEST && StringUtils.isNotEmpty(message) && message.startsWith("{")) {
            errJo = new JsonParser().parse(message).getAsJsonObject();
        } else {
            errJo = new JsonObject();
            errJo.addProperty("errorCode", 0);
        }
        callbackContext.error(errJo);
    }

    /**
     * Issues an asynchronous GET and returns at once; the outcome arrives later through
     * callbackContext.success or handleFailure.
     */
    public void get(JsonObject jo) {
        String url = JsonUtil.jsonElementToString(jo.get("url"));
        JsonObject data = JsonUtil.jsonElementToJsonObject(jo.get("data"));
        boolean isSecure = JsonUtil.jsonElementToBoolean(jo.get("secure"));
        JsonObject headers = JsonUtil.jsonElementToJsonObject(jo.get("headers"));
        url = getHttpUrl(isSecure, url);
        RequestParams requestParams = new RequestParams();
        // Every data value goes through JsonUtil.jsonElementToString before being added, so
        // parameters are always sent as strings whatever their JSON type.
        Set<Map.Entry<String, JsonElement>> entrySet = data.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            requestParams.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }
        // Headers are converted the same way into a plain map, which WcsHttpUtil receives
        // alongside the parameters.
        entrySet = headers.entrySet();
        Map<String, Object> headerMap = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            headerMap.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }

        Activity activity = webView.getMundoActivity();
        WcsHttpUtil.get(url, requestParams, activity, headerMap, new BaseAsyncHttpResponseHandler(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                APIController.this.handleFailure(statusCode, responseBody);
            }

            @Override
            public void onSuccessHandledException(String content) {
                // Expects the response body to be a JSON object; it is passed to the page
                // unchanged as the success result.
                JsonObject jo = new JsonParser().parse(content).getAsJsonObject();
                callbackContext.success(jo);
            }
        });
    }

    public String getHttpUrl(boolean isSecure, String url) {
        if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
            url = UrlUtil.getHttpUrl(webView.getMundoActivity(), isSecure, url);
        }
        return url;
    }

    /**
     * Same steps as get but sends the parameters with POST; keep both methods in step when
     * changing how requests are built or how results are reported.
     */
    public void post(JsonObject jo) {
        String url = JsonUtil.jsonElementToString(jo.get("url"));
        JsonObject data = JsonUtil.jsonElementToJsonObject(jo.get("data"));
        boolean isSecure = JsonUtil.jsonElementToBoolean(jo.get("secure"));
        JsonObject headers = JsonUtil.jsonElementToJsonObject(jo.get("headers"));
        url = getHttpUrl(isSecure, url);
        RequestParams requestParams = new RequestParams();
        Set<Map.Entry<String, JsonElement>> entrySet = data.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            requestParams.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }
        entrySet = headers.entrySet();
        Map<String, Object> headerMap = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            headerMap.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }

        Activity activity = webView.getMundoActivity();
        WcsHttpUtil.post(url, requestParams, activity, headerMap, new BaseAsyncHttpResponseHandler(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                APIController.this.handleFailure(statusCode, responseBody);
            }

            @Override
            public void onSuccessHandledException(String content) {
                // Success handling matches get: the body is parsed as a JSON object and handed to
                // callbackContext.success.
                JsonObject jo = new JsonParser().parse(content).getAsJsonObject();
                callbackContext.success(jo);
            }
        });
    }


}
