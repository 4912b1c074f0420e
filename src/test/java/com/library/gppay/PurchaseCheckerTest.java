/*
 * Builds ProductInfo entries with a given type and purchase state and feeds lists of them to the
 * PurchaseChecker from a new PayConfigurator. An empty list gives Free, and products of another
 * type are ignored. One purchased subscription anywhere in the list makes the subscription state
 * Purchased. For one-time products the last entry decides the result.
 */
package com.library.gppay;

import static org.junit.Assert.assertEquals;

import com.library.gppay.api.PurchaseChecker;
import com.library.gppay.bean.ProductInfo;
import com.library.gppay.bean.PurchaseState;
import com.library.gppay.bean.SkuType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The library's rules that turn the cached products into the VIP state. */
public class PurchaseCheckerTest {
    private final PurchaseChecker checker = new PayConfigurator().getPurchaseChecker();

    private static ProductInfo product(String id, SkuType type, PurchaseState state) {
        // The second constructor argument is null here; type and state are set after construction.
        ProductInfo info = new ProductInfo(id, null);
        info.setType(type);
        info.setPurchaseState(state);
        return info;
    }

    @Test
    public void noProductOfTheTypeIsFree() {
        assertEquals(PurchaseState.Free, checker.checkPurchaseState(SkuType.Subscribe, Collections.emptyList()));
        // A purchased one-time product still gives Free for the subscription type, because only
        // entries of the asked type count.
        assertEquals(PurchaseState.Free, checker.checkPurchaseState(SkuType.Subscribe,
                Collections.singletonList(product("once", SkuType.Once, PurchaseState.Purchased))));
    }

    @Test
    public void subscriptionIsPaidWhenAnyEntryIsPurchasedButOnceReadsOnlyTheLast() {
        ProductInfo paid = product("a", SkuType.Subscribe, PurchaseState.Purchased);
        ProductInfo unpaid = product("b", SkuType.Subscribe, PurchaseState.NotPurchase);
        // One purchased subscription is enough whatever follows it; with only the unpaid one the
        // result is NotPurchase, not Free.
        assertEquals(PurchaseState.Purchased, checker.checkPurchaseState(SkuType.Subscribe, Arrays.asList(paid, unpaid)));
        assertEquals(PurchaseState.NotPurchase, checker.checkPurchaseState(SkuType.Subscribe, Collections.singletonList(unpaid)));

        ProductInfo oncePaid = product("c", SkuType.Once, PurchaseState.Purchased);
        ProductInfo onceUnpaid = product("d", SkuType.Once, PurchaseState.NotPurchase);
        // Paid then unpaid gives NotPurchase and unpaid then paid gives Purchased, so the last
        // entry of the type decides.
        assertEquals(PurchaseState.NotPurchase, checker.checkPurchaseState(SkuType.Once, Arrays.asList(oncePaid, onceUnpaid)));
        assertEquals(PurchaseState.Purchased, checker.checkPurchaseState(SkuType.Once, Arrays.asList(onceUnpaid, oncePaid)));
    }
}
