/*
 * Carries a code next to the message: BaseRequest uses -1 when no response arrived, and the HTTP
 * status otherwise.
 */
package com.melneza.retrofithttp.exception;

/**
 * A failed request: no answer, or an HTTP error code.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
