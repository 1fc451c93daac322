package com.tordanor.android.core;

/**
 * Thrown when a login cannot be sent, e.g. when the login data is missing.
 */
public class TordanorLoginException extends Exception {

    public TordanorLoginException(String message) {
        super(message);
    }
}
