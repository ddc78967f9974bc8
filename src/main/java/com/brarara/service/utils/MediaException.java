package com.brarara.service.utils;

/**
 * Reported when recording or handling media goes wrong.
 */
public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
