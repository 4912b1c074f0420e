package com.cs.bd.subscribe.billing;

import com.cs.bd.subscribe.StatusCode;

import java.util.List;

/**
 * A billing answer: its status and the verified purchases, null when the request failed.
 */
public class PayResult {
    private final StatusCode responseCode;
    private final List<Product2> purchases;

    public PayResult(StatusCode responseCode, List<Product2> purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    public StatusCode getResponseCode() {
        return responseCode;
    }

    public List<Product2> getPurchases() {
        return purchases;
    }
}
