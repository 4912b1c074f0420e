// The status codes that the subscribe SDK's billing layer reports, mapped from Play Billing's
// response codes.
package com.cs.bd.subscribe;

/**
 * Each constant pairs a response code with a readable message; negative codes stand for connection
 * states, zero and above for request results.
 */
public enum StatusCode {
    SERVICE_TIMEOUT(-3, "service timeout"),
    FEATURE_NOT_SUPPORTED(-2, "feature not supported"),
    SERVICE_DISCONNECTED(-1, "service disconnected"),
    OK(0, "ok"),
    USER_CANCELED(1, "user canceled"),
    SERVICE_UNAVAILABLE(2, "service unavailable"),
    BILLING_UNAVAILABLE(3, "billing unavailable"),
    ITEM_UNAVAILABLE(4, "item unavailable"),
    DEVELOPER_ERROR(5, "developer error"),
    ERROR(6, "error"),
    ITEM_ALREADY_OWNED(7, "item already owned"),
    ITEM_NOT_OWNED(8, "item not owned");

    /**
     * Unique per constant, which the lookup relies on, because the first match is returned.
     */
    public final int codeValue;
    public final String msg;

    StatusCode(int codeValue, String msg) {
        this.codeValue = codeValue;
        this.msg = msg;
    }

    /**
     * Linear search over the twelve constants; an unknown code, for example 9 or -4, falls back to
     * ERROR, so callers never get null.
     */
    public static StatusCode getFromBillingResponseCode(int responseCode) {
        for (StatusCode code : values()) {
            if (code.codeValue == responseCode) {
                return code;
            }
        }
        return ERROR;
    }
}
