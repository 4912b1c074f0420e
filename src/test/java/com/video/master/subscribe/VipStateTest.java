/*
 * Runs the start-up product query, then toggles the subscribe style's enable flag and puts a
 * purchased product into the pay cache to see how PayManager and the purchase query answer. Both
 * the style flag and the cache map are shared state, so both are restored in finally whatever the
 * assertions do.
 */
package com.video.master.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.gppay.PayFacade;
import com.library.gppay.bean.ProductInfo;
import com.library.gppay.bean.PurchaseState;
import com.library.gppay.manager.PayEnvironment;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The VIP state as the app reads it after its start-up product query, and PayManager's mapping of it. */
@RunWith(RobolectricTestRunner.class)
public class VipStateTest {

    @Test
    public void startUpQueryLeavesTheUserUnpaidAndTheSubscribeStyleDecidesFreeOrNotPurchased() {
        PayManager.queryProductInfo();
        // Lets the query's main-thread work run before any state is read.
        ShadowLooper.idleMainLooper();

        SubscribeStyleCfgBean style = SubscribeStyleManager.INSTANCE.getStyleConfig();
        boolean styleWasOn = style.getEnable();
        // The live product map, not a copy, so a put below is seen by PayManager and must be
        // removed afterwards.
        Map<String, ProductInfo> cache = PayEnvironment.INSTANCE.getProductCache().getProductMap();
        try {
            style.setEnable(true);
            assertFalse(PayManager.isPurchased());
            assertTrue(PayManager.shouldShowPro());
            assertEquals(PurchaseState.NotPurchase, PayFacade.getPurchaseQuery().getPurchaseState());
            // With the style on and nothing bought, isSubscribed still answers true, so it follows
            // the style switch here, not a purchase.
            assertTrue(PayManager.isSubscribed());

            style.setEnable(false);
            // Turning the style off alone moves the state from NotPurchase to Free.
            assertEquals(PurchaseState.Free, PayFacade.getPurchaseQuery().getPurchaseState());
            assertFalse(PayManager.isSubscribed());

            ProductInfo bought = new ProductInfo("week_9.99", null);
            bought.setPurchaseState(PurchaseState.Purchased);
            // A Purchased week_9.99 entry in the shared map is enough for isPurchased to turn true
            // and shouldShowLimit false.
            cache.put("week_9.99", bought);
            assertTrue(PayManager.isPurchased());
            assertFalse(PayManager.shouldShowLimit());
        } finally {
            cache.remove("week_9.99");
            style.setEnable(styleWasOn);
        }
    }
}
