/*
 * Initialises PayFacade with one subscription SKU and an empty AccountChecker, then asks the pay
 * strategy to buy that SKU from a set-up activity. After the main looper is idled the purchase is
 * expected to have ended through onPurchaseFailed. There must be no success, the SKU and a
 * non-zero failure code must be reported, and the purchase state must be anything but Purchased.
 */
package com.library.gppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.cs.bd.subscribe.billing.Product2;
import com.library.gppay.api.AccountChecker;
import com.library.gppay.bean.GpPurchaseParams;
import com.library.gppay.bean.PurchaseException;
import com.library.gppay.bean.PurchaseState;
import com.library.gppay.callback.PayManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A plan bought through PayFacade reaches Play Billing, which no Play Store answers here. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    @Test
    public void purchaseFailsAndTheUserStaysUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        // The first string array lists the subscription SKU bought below; the second array is
        // empty.
        PayFacade.init(app, new GpPurchaseParams("app", "YOUR_GOOGLE_PLAY_LICENSE_KEY", "",
                new String[]{"12mon_3trial_5.99_69.99"}, new String[0]), false, false, new AccountChecker() {
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous callback hand its results back to the test method.
        final String[] failedSku = new String[1];
        final PurchaseException[] error = new PurchaseException[1];
        final String[] paidSku = new String[1];
        PayFacade.getPayStrategy().pay(activity, "12mon_3trial_5.99_69.99", new PayManager2() {
            @Override
            public void onPurchaseSuccess(String skuId, Product2 billingProduct) {
                paidSku[0] = skuId;
            }

            @Override
            public void onPurchaseFailed(String skuId, PurchaseException e, Product2 billingProduct) {
                failedSku[0] = skuId;
                error[0] = e;
            }
        });
        // Runs the queued main-looper work so that the billing answer reaches the callback before
        // the checks.
        ShadowLooper.idleMainLooper();

        assertNull(paidSku[0]);
        assertEquals("12mon_3trial_5.99_69.99", failedSku[0]);
        // Any non-zero code passes; no particular one is required.
        assertNotEquals(0, error[0].getPayFailCode());
        assertNotEquals(PurchaseState.Purchased, PayFacade.getPurchaseQuery().getPurchaseState());
    }
}
