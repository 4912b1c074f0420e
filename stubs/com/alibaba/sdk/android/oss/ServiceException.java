// Stand-in for the Aliyun OSS Android SDK's ServiceException (the SDK is not served): the storage
// server answered an upload with an error status.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final int statusCode;

    public ServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "ServiceException[statusCode=" + statusCode + "]: " + getMessage();
    }
}
