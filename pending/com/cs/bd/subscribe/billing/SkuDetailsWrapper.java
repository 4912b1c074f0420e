package com.cs.bd.subscribe.billing;

import com.android.billingclient.api.SkuDetails;
import com.cs.bd.subscribe.billing.SkuInfo;

public class SkuDetailsWrapper extends SkuInfo {
    private final SkuDetails skuDetails;

    SkuDetailsWrapper(SkuDetails details) {
        skuDetails = details;
    }

    @Override
    public String getProductId() {
        return skuDetails.a();
    }

    @Override
    public String getType() {
        return skuDetails.b();
    }

    @Override
    public String getTitle() {
        return skuDetails.c();
    }

    @Override
    public long getPriceAmountMicros() {
        return skuDetails.d();
    }

    @Override
    public String getPrice() {
        return skuDetails.e();
    }

    @Override
    public String getDescription() {
        return skuDetails.f();
    }

    @Override
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    @Override
    public String getIntroductoryPrice() {
        return skuDetails.g();
    }

    @Override
    public String getFreeTrialPeriod() {
        return skuDetails.h();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.i();
    }
}
