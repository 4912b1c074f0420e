/*
 * Extends StatisticEntry with a caller-set sub-type plus package name, product code and user id.
 * Those last three are read during construction from the entry's context and AdEventReporter, not
 * set on the builder. Its builder fixes the function id to 0 and overrides build() to return this
 * subtype.
 */
package com.cs.bd.subscribe.statistic.report;

import android.content.Context;

import com.cs.bd.subscribe.AdEventReporter;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.statistic.StatisticEntry;

class ReportEntry extends StatisticEntry {

    public final String subType;
    public final String packageName;
    public final String productCode;
    public final String userId;

    private ReportEntry(ReportEntryBuilder builder) {
        super(builder);
        subType = builder.subType;
        // context is the superclass field, already the application context, so it is only usable
        // after super(builder) has run.
        packageName = context.getPackageName();
        AdEventReporter reporter = AdEventReporter.getInstance(context);
        Product product = reporter.getProduct();
        productCode = product.getProductCode();
        userId = reporter.getUserId();
    }

    static class ReportEntryBuilder extends StatisticEntry.Builder {

        private String subType;

        public ReportEntryBuilder(Context context, String operationCode) {
            // Every entry from this builder carries function id 0.
            super(context, 0, operationCode);
        }

        @Override
        public ReportEntry build() {
            return new ReportEntry(this);
        }

        public ReportEntryBuilder setSubType(String subType) {
            this.subType = subType;
            return this;
        }
    }
}
