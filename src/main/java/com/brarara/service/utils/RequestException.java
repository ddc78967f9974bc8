package com.brarara.service.utils;

/**
 * Reported when a backend request fails.
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
