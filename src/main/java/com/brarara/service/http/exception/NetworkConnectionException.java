package com.brarara.service.http.exception;

/**
 * The device has no network, so the request was not sent.
 */
public class NetworkConnectionException extends Exception {
    public NetworkConnectionException(String message) {
        super(message);
    }
}
