// Stand-in for the Aliyun OSS Android SDK's ClientException (the SDK is not served): a failure on
// the client side of an upload, such as no connection or an unreadable file.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
