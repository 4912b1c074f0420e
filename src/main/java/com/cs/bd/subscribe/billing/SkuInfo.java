/*
 * Abstract view of a product's details for the billing layer; getSkuDetails reaches the Play
 * Billing SkuDetails, and getPriceAmountMicros gives the price in millionths of the currency unit.
 */
package com.cs.bd.subscribe.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * A product's details as the billing layer reports them.
 */
public abstract class SkuInfo {
    public abstract String getProductId();

    public abstract String getType();

    public abstract String getTitle();

    public abstract long getPriceAmountMicros();

    public abstract String getPrice();

    public abstract String getDescription();

    public abstract SkuDetails getSkuDetails();

    public abstract String getIntroductoryPrice();

    public abstract String getFreeTrialPeriod();

    public abstract String getPriceCurrencyCode();
}
