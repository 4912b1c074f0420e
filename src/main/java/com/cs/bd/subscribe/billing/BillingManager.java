/*
 * Declares the billing operations a concrete manager implements, with the listener interfaces that
 * results come back through: setup, purchase query and purchase update results reach
 * BillingListener as a PayResult, sku details reach SkuDetailsCallback, and the query started by
 * setCallback reports to ProductQueryListener.
 */
package com.cs.bd.subscribe.billing;

import android.content.Context;

import com.cs.bd.subscribe.StatusCode;

import java.util.List;

/**
 * A billing connection: queries purchases and sku details and launches purchases, reporting to
 * its BillingListener.
 */
public abstract class BillingManager {
    protected final Context context;
    /**
     * Not final, unlike context, so a subclass may replace the listener after construction.
     */
    protected BillingListener billingListener;

    public BillingManager(Context context, BillingListener billingListener) {
        this.context = context;
        this.billingListener = billingListener;
    }

    public abstract void launchPurchaseFlow(SkuInfo skuDetails, String oldSku);

    /**
     * Sets the listener of the purchase query and starts one.
     */
    public abstract void setCallback(ProductQueryListener callback);

    public abstract void queryPurchases2();

    /**
     * skuType picks the product kind and productIds the products; the results go to callback, not
     * to billingListener.
     */
    public abstract void querySkuDetails(String skuType, List<String> productIds, SkuDetailsCallback callback);

    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onQueryPurchasesFinished(PayResult result);

        void onPurchasesUpdated(PayResult result);
    }

    public interface ProductQueryListener {
        void onProductsQueried(PayResult result);
    }

    public interface SkuDetailsCallback {
        void onSkuDetailsResult(StatusCode responseCode, List<SkuInfo> list);
    }

    public interface AcknowledgeCallback {
        void onAcknowledged(StatusCode responseCode, String purchaseToken);
    }
}
