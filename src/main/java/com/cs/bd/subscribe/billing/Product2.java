/*
 * Abstract view of a purchase: getters for order, token, time, first sku and renewal, plus
 * getPurchase to reach the Play Billing Purchase itself.
 */
package com.cs.bd.subscribe.billing;

import com.android.billingclient.api.Purchase;

/**
 * A purchase as the billing layer reports it.
 */
public abstract class Product2 {
    public abstract String getOrderId();

    public abstract String getPackageName();

    public abstract String getOriginalJson();

    public abstract Purchase getPurchase();

    public abstract long getPurchaseTime();

    public abstract String getPurchaseToken();

    public abstract String getFirstSku();

    public abstract boolean isAutoRenewing();
}
