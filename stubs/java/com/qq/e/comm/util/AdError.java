// Stand-in for the GDT ad SDK's error: a code and a message.
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    // what the stand-in banners answer: no ad service here
    public static AdError noAd() {
        return new AdError(5004, "no ad (stand-in, no ad service)");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
