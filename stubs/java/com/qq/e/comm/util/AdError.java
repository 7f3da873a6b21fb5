package com.qq.e.comm.util;

/**
 * Stand-in for Tencent's GDT ad SDK, which no registry here serves and which is an ad service: 
 * a failed ad request.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
