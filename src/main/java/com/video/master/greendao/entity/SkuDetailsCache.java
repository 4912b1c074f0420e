/*
 * Keeps the product id, subscription period, free-trial period, currency code and price of one
 * subscription product, with a nullable row id. copyFromSkuDetails builds it from a SkuInfo,
 * reading the subscription period from the billing library's SkuDetails and every other value from
 * the SkuInfo itself.
 */
package com.video.master.greendao.entity;

import com.android.billingclient.api.SkuDetails;
import com.cs.bd.subscribe.billing.SkuInfo;

/**
 * The last known details of a subscription product, for use before billing answers.
 */
public class SkuDetailsCache {
    private Long id;
    private String sku;
    private String subPeriod;
    private String freeTrialPeriod;
    private String priceCurrencyCode;
    /**
     * The price in millionths of the currency unit, as the billing library gives it: a price of
     * 4.99 is 4990000. A primitive long, so an unset price reads as 0.
     */
    private long priceAmountMicros;

    public SkuDetailsCache(Long id, String sku, String subPeriod, String freeTrialPeriod, String priceCurrencyCode, long priceAmountMicros) {
        this.id = id;
        this.sku = sku;
        this.subPeriod = subPeriod;
        this.freeTrialPeriod = freeTrialPeriod;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public SkuDetailsCache() {
    }

    /**
     * Copies what the cache keeps from a billing product; a null product gives an empty cache.
     */
    public static SkuDetailsCache copyFromSkuDetails(SkuInfo skuInfo) {
        // Made before the null check, so a null product still returns an object, with id and every
        // string null and the price 0.
        SkuDetailsCache cache = new SkuDetailsCache();
        if (skuInfo == null) {
            return cache;
        }
        cache.setSku(skuInfo.getProductId());
        // SkuDetails may be absent; then subPeriod stays null while the other values are still
        // copied from the SkuInfo.
        SkuDetails skuDetails = skuInfo.getSkuDetails();
        if (skuDetails != null) {
            cache.setSubPeriod(skuDetails.getSubscriptionPeriod());
        }
        cache.setFreeTrialPeriod(skuInfo.getFreeTrialPeriod());
        cache.setPriceCurrencyCode(skuInfo.getPriceCurrencyCode());
        cache.setPriceAmountMicros(skuInfo.getPriceAmountMicros());
        return cache;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSubPeriod() {
        return this.subPeriod;
    }

    public void setSubPeriod(String subPeriod) {
        this.subPeriod = subPeriod;
    }

    public String getFreeTrialPeriod() {
        return this.freeTrialPeriod;
    }

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return this.priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }
}
