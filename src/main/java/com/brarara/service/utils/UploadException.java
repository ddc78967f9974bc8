package com.brarara.service.utils;

/**
 * Reported around submitting and uploading an assignment.
 */
public class UploadException extends Exception {
    public UploadException(String message) {
        super(message);
    }
}
