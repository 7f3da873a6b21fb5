package com.sigmob.windad;

/**
 * Stand-in for SigMob's windAd SDK, which no registry here serves and which is an ad service: 
 * a failed ad request.
 */
public class WindAdError {
    private final int errorCode;
    private final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
