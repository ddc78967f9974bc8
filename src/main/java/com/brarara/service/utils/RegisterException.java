package com.brarara.service.utils;

/**
 * Reported when registering an account goes wrong.
 */
public class RegisterException extends Exception {
    public RegisterException(String message) {
        super(message);
    }
}
