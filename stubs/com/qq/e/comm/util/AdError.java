// Stand-in for the GDT ad SDK (an ad service, not rebuilt): a load answers "no ad" (error 5004), as a failed network load would.
package com.qq.e.comm.util;

public class AdError {
    /** No ad for the request. */
    public static final int NO_AD = 5004;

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
