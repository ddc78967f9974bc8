/*
 * Holds request settings as private fields. maxRetries starts at 5. followRedirect is a Boolean,
 * so it starts null rather than true or false.
 */
package com.brarara.wcs.persistence.http;

import java.util.Map;

public class RequestConfig {
    private int timeout;
    private int maxRetries = 5;
    private String tag;
    private Map<String, Object> extraParams;
    private Boolean followRedirect = null;
    private boolean shouldCache;
}
