/*
 * Holds per-request HTTP settings. Retries default to 5, and a null followRedirects means no value
 * was given.
 */
package com.brarara.service.http;

import java.util.Map;

public class RequestConfig {

    private boolean secure;

    private int timeout;

    private int maxRetries = 5;

    private Boolean followRedirects = null;

    private String userAgent;

    private Map<String, Object> headers;
}
