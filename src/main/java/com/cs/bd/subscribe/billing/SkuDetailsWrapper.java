/*
 * Adapts library SkuDetails to the SkuInfo type, passing every getter to the wrapped object;
 * getProductId maps to the library's SKU.
 */
package com.cs.bd.subscribe.billing;

import com.android.billingclient.api.SkuDetails;
import com.cs.bd.subscribe.billing.SkuInfo;

public class SkuDetailsWrapper extends SkuInfo {
    private final SkuDetails skuDetails;

    /**
     * Package-private, so instances are created inside this package, as querySkuDetails does.
     */
    SkuDetailsWrapper(SkuDetails details) {
        skuDetails = details;
    }

    @Override
    public String getProductId() {
        return skuDetails.getSku();
    }

    @Override
    public String getType() {
        return skuDetails.getType();
    }

    @Override
    public String getTitle() {
        return skuDetails.getTitle();
    }

    /**
     * The price is in micros from the library, so 1,990,000 means 1.99 in the currency given by
     * getPriceCurrencyCode.
     */
    @Override
    public long getPriceAmountMicros() {
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPrice() {
        return skuDetails.getPrice();
    }

    @Override
    public String getDescription() {
        return skuDetails.getDescription();
    }

    @Override
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    @Override
    public String getIntroductoryPrice() {
        return skuDetails.getIntroductoryPrice();
    }

    @Override
    public String getFreeTrialPeriod() {
        return skuDetails.getFreeTrialPeriod();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }
}
