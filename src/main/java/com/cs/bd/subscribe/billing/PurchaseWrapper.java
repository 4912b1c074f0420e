/*
 * Adapts a billing-library Purchase to the Product2 type by handing each getter to the wrapped
 * object, and provides a helper to wrap whole lists.
 */
package com.cs.bd.subscribe.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.cs.bd.subscribe.billing.Product2;

import java.util.ArrayList;
import java.util.List;

public class PurchaseWrapper extends Product2 {
    private final Purchase purchase;

    public PurchaseWrapper(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Copies the input before iterating and skips null entries; null input returns null. Example:
     * [p1, null, p2] gives two wrappers.
     */
    public static List<Product2> wrapPurchases(List<Purchase> purchases) {
        if (purchases == null) return null;
        List<Product2> list = new ArrayList<Product2>();
        List<Purchase> ll = new ArrayList<Purchase>();
        ll.addAll(purchases);
        for (Purchase p : ll) {
            if (p != null) {
                list.add(new PurchaseWrapper(p));
            }
        }
        return list;
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getPackageName() {
        return purchase.getPackageName();
    }

    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    /**
     * Two wrappers are equal when their package names and first SKUs match, whatever their tokens
     * or order ids.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PurchaseWrapper)) return false;
        final PurchaseWrapper other = (PurchaseWrapper) obj;
        return TextUtils.equals(getPackageName(), other.getPackageName()) &&
                TextUtils.equals(getSku(), other.getSku());
    }

    @Override
    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    @Override
    public String getFirstSku() {
        if (purchase.getSkus().size() > 0) {
            return purchase.getSkus().get(0);
        }
        return "";
    }

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    /**
     * Hashes only the package name, which equal wrappers always share, so the result stays
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }

    public String getSku() {
        return getFirstSku();
    }

    @Override
    public String toString() {
        return purchase.toString();
    }
}
