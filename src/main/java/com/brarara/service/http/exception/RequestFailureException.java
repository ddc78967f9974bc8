package com.brarara.service.http.exception;

/**
 * The server answered the request with an error.
 */
public class RequestFailureException extends Exception {
    public RequestFailureException(String message) {
        super(message);
    }
}
