/*
 * Receives the verified, wrapped purchases after a successful purchase update.
 */
package com.cs.bd.subscribe.billing;

import com.cs.bd.subscribe.billing.Product2;

import java.util.List;

public interface PurchaseUpdateListener {
    void onPurchasesChanged(List<Product2> purchases);
}
