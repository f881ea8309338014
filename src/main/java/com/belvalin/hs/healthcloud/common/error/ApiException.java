package com.belvalin.hs.healthcloud.common.error;

/**
 * Error handed to RequestCallback.onFailure/onError. Server errors carry the envelope's code (a
 * positive number) and msg; errors raised on the client carry a negative code.
 */
public class ApiException extends Exception {

    private int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(String message) {
        this(-1, message);
    }

    public int getCode() {
        return code;
    }

    /**
     * True when the error came from the server's envelope, so the message is meant for the user.
     */
    public boolean isServerError() {
        return code > 0;
    }
}
