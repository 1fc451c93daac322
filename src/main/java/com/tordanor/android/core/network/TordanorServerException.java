package com.tordanor.android.core.network;

import retrofit2.Response;

/**
 * The server answered a synchronous request with an unsuccessful status; the message holds the
 * status and the server's error text.
 */
public class TordanorServerException extends Exception {

    public TordanorServerException(String message, Response response) {
        super(message + " (HTTP " + response.code() + ")");
    }
}
