/*
 * Holds one immutable statistic record whose fields are copied from a Builder. The Builder takes
 * the context, function id and operation code up front and keeps only the application context. It
 * fixes the weirdProduct flag at construction by asking AdEventReporter for the current product.
 * All other fields are optional chained setters. Each build() snapshots the builder's current
 * values into a new entry, so later setter calls do not change entries already built.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.bd.subscribe.AdEventReporter;
import com.cs.bd.subscribe.client.Product;

public class StatisticEntry {

    /**
     * The application context taken by the builder, not the context the caller passed in.
     */
    final public Context context;
    /**
     * Is 1 unless the builder's setResult was called.
     */
    final public int operationResult;
    final public String operationCode;
    final public int funId;
    final public String mapId;
    final public String productId;
    final public String source;
    final public String tabCategory;
    final public String position;
    final public String associatedObj;
    final public String adId;
    final public boolean weirdProduct;

    /**
     * Public, so subclass builders in other packages, such as the one in ReportEntry, can hand
     * their own builder to this constructor.
     */
    public StatisticEntry(Builder builder) {
        context = builder.context;
        operationResult = builder.result;
        operationCode = builder.operationCode;
        funId = builder.funId;
        mapId = builder.mapId;
        productId = builder.productId;
        source = builder.source;
        tabCategory = builder.tabCategory;
        position = builder.position;
        associatedObj = builder.associatedObj;
        adId = builder.adId;
        weirdProduct = builder.weirdProduct;
    }

    /**
     * Returns true only when the product is not normal and reports itself as weird. A product that
     * answers true to both checks yields false.
     */
    static boolean isSubscribedProduct(Context context) {
        Product product = AdEventReporter.getInstance(context).getProduct();
        if (product.isNormalProduct()) return false;
        return product.isWeirdProduct();
    }

    public static class Builder {

        private final Context context;
        private final String operationCode;
        /**
         * This default means every entry reports result 1 unless a caller overrides it.
         */
        private int result = 1;
        private int funId;
        private String mapId;
        private String productId;
        private boolean weirdProduct;
        private String source;
        private String tabCategory;
        private String position;
        private String associatedObj;
        private String adId;


        public Builder(Context context, int funId, String operationCode) {
            // Only the application context is retained, so the builder and its entries do not keep
            // the caller's context, such as an Activity, referenced.
            this.context = context.getApplicationContext();
            this.funId = funId;
            this.operationCode = operationCode;
            // The lookup uses the caller's context as given. The flag is settled here because its
            // setter is private.
            setWeirdProduct(StatisticEntry.isSubscribedProduct(context));
        }

        /**
         * Private, so weirdProduct can only come from the product lookup in the constructor.
         */
        private Builder setWeirdProduct(boolean weirdProduct) {
            this.weirdProduct = weirdProduct;
            return this;
        }

        public Builder setAssociatedObj(String associatedObj) {
            this.associatedObj = associatedObj;
            return this;
        }

        public Builder setPosition(String position) {
            this.position = position;
            return this;
        }

        /**
         * Each call creates a new entry, so one builder can produce several entries with different
         * values.
         */
        public StatisticEntry build() {
            return new StatisticEntry(this);
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setResult(int result) {
            this.result = result;
            return this;
        }

        public Builder setTabCategory(String tabCategory) {
            this.tabCategory = tabCategory;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setMapId(String mapId) {
            this.mapId = mapId;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }
    }
}
