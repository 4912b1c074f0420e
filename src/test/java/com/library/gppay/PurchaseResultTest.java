/*
 * Drives SubscribeResultAdapter and SkuDetailsQuery directly with PayResult objects, so no billing
 * client is involved, and keeps their callbacks' results in the paid and failures lists.
 * purchaseOf builds a Product2 from a SKU. The product cache in PayEnvironment is emptied before
 * each test. Each test reads the overall state from PayFacade.getPurchaseQuery to see which
 * answers change it.
 */
package com.library.gppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.Purchase;
import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.PayResult;
import com.cs.bd.subscribe.billing.Product2;
import com.library.gppay.bean.ProductInfo;
import com.library.gppay.bean.PurchaseException;
import com.library.gppay.bean.PurchaseState;
import com.library.gppay.callback.PayManager2;
import com.library.gppay.callback.ResultCallback;
import com.library.gppay.callback.SkuDetailsQuery;
import com.library.gppay.callback.SubscribeResultAdapter;
import com.library.gppay.manager.PayEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** How billing answers become a purchase result and the VIP state that PayFacade reports. */
public class PurchaseResultTest {

    /**
     * Builds a Product2 from the SKU alone: for week_9.99 the order id is order-week_9.99 and the
     * token token-week_9.99; the JSON marks it auto-renewing and getPurchase returns null.
     */
    private static Product2 purchaseOf(final String sku) {
        return new Product2() {
            @Override public String getOrderId() { return "order-" + sku; }
            @Override public String getPackageName() { return "com.video.master"; }
            @Override public String getOriginalJson() { return "{\"autoRenewing\":true}"; }
            @Override public Purchase getPurchase() { return null; }
            @Override public long getPurchaseTime() { return 1L; }
            @Override public String getPurchaseToken() { return "token-" + sku; }
            @Override public String getFirstSku() { return sku; }
            @Override public boolean isAutoRenewing() { return true; }
        };
    }

    /**
     * These lists start empty for every test because JUnit creates a new instance for each test
     * method.
     */
    private final List<String> paid = new ArrayList<>();
    private final List<PurchaseException> failures = new ArrayList<>();
    private final PayManager2 callback = new PayManager2() {
        @Override
        public void onPurchaseSuccess(String skuId, Product2 billingProduct) {
            paid.add(skuId);
        }

        @Override
        public void onPurchaseFailed(String skuId, PurchaseException e, Product2 billingProduct) {
            failures.add(e);
        }
    };

    @Before
    public void emptyCache() {
        // The cache sits in a singleton and outlives each test, so it is emptied first; without
        // this a purchase cached by one test would make another read Purchased.
        PayEnvironment.INSTANCE.getProductCache().getProductMap().clear();
    }

    @Test
    public void onlyAVerifiedPurchaseOfTheSkuMakesTheUserPaid() {
        SubscribeResultAdapter adapter = new SubscribeResultAdapter("12mon_3trial_5.99_69.99", callback);
        // Setup is marked finished first; the second test shows a failure reported without this
        // step.
        adapter.onBillingClientSetupFinished();

        adapter.onPurchasesUpdated(new PayResult(StatusCode.USER_CANCELED, null));
        adapter.onPurchasesUpdated(new PayResult(StatusCode.OK, Collections.singletonList(purchaseOf("week_9.99"))));
        // The cancel gives failure code 1 and the wrong-SKU OK answer gives the code of
        // StatusCode.ERROR; neither adds to paid nor moves the state off Free.
        assertEquals(2, failures.size());
        assertEquals(1, failures.get(0).getPayFailCode());
        assertEquals(StatusCode.ERROR.codeValue, failures.get(1).getPayFailCode());
        assertEquals(PurchaseState.Free, PayFacade.getPurchaseQuery().getPurchaseState());

        // An OK answer holding the adapter's own SKU reports success and caches a purchase that
        // the facade reads as Purchased.
        adapter.onPurchasesUpdated(new PayResult(StatusCode.OK, Collections.singletonList(purchaseOf("12mon_3trial_5.99_69.99"))));
        assertEquals(Collections.singletonList("12mon_3trial_5.99_69.99"), paid);
        assertEquals(PurchaseState.Purchased, PayFacade.getPurchaseQuery().getPurchaseState());
    }

    @Test
    public void billingThatFailsBeforeSetUpFailsThePurchase() {
        SubscribeResultAdapter adapter = new SubscribeResultAdapter("week_9.99", callback);
        // BILLING_UNAVAILABLE from the purchase query, arriving before any setup, fails the
        // purchase with code 3.
        adapter.onQueryPurchasesFinished(new PayResult(StatusCode.BILLING_UNAVAILABLE, null));
        assertEquals(1, failures.size());
        assertEquals(3, failures.get(0).getPayFailCode());
        assertEquals(0, paid.size());
    }

    @Test
    public void productQueryCachesEachSkuAndReportsBillingErrors() {
        final List<ProductInfo> products = new ArrayList<>();
        final PurchaseException[] error = new PurchaseException[1];
        ResultCallback<List<ProductInfo>> result = new ResultCallback<List<ProductInfo>>() {
            @Override
            public void onSuccess(List<ProductInfo> list) {
                products.addAll(list);
            }

            @Override
            public void onFailure(PurchaseException e) {
                error[0] = e;
            }
        };
        // The query asks for two SKUs; the result list is expected to hold one entry for each.
        SkuDetailsQuery query = new SkuDetailsQuery(result, Arrays.asList("week_9.99", "1mon_2_sub"));

        // SERVICE_UNAVAILABLE fails the query with code 2 and caches nothing, so the state stays
        // Free.
        query.onProductsQueried(new PayResult(StatusCode.SERVICE_UNAVAILABLE, null));
        assertEquals(2, error[0].getPayFailCode());
        assertEquals(PurchaseState.Free, PayFacade.getPurchaseQuery().getPurchaseState());

        // The OK answer holds a purchase for 1mon_2_sub only, yet both SKUs come back in request
        // order: week_9.99 as NotPurchase and 1mon_2_sub as Purchased, with autoRenewing taken
        // from the purchase.
        query.onProductsQueried(new PayResult(StatusCode.OK, Collections.singletonList(purchaseOf("1mon_2_sub"))));
        assertEquals(2, products.size());
        assertEquals(PurchaseState.NotPurchase, products.get(0).getPurchaseState());
        assertEquals(PurchaseState.Purchased, products.get(1).getPurchaseState());
        assertEquals(true, products.get(1).getAutoRenewing());
        assertEquals(PurchaseState.Purchased, PayFacade.getPurchaseQuery().getPurchaseState());
        assertNull(PayEnvironment.INSTANCE.getApplication());
    }
}
