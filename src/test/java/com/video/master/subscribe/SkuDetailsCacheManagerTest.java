/*
 * Prices plans that have no cached Play details: once DBManager is initialised, getSkuDetails
 * derives each plan's period, trial and price from its SKU name alone, with a fallback price when
 * the name's prices do not parse.
 */
package com.video.master.subscribe;

import static org.junit.Assert.assertEquals;


import com.video.master.application.DBManager;
import com.video.master.greendao.entity.SkuDetailsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no price from Play yet, a paywall prices each plan from its SKU name. */
@RunWith(RobolectricTestRunner.class)
public class SkuDetailsCacheManagerTest {

    @Test
    public void uncachedPlansArePricedFromTheirNames() {
        DBManager.initSingleton(RuntimeEnvironment.getApplication());

        SkuDetailsCache year = SkuDetailsCacheManager.INSTANCE.getSkuDetails("12mon_3trial_5.99_69.99");
        assertEquals("P1Y", year.getSubPeriod());
        assertEquals("P3D", year.getFreeTrialPeriod());
        // 69.99 becomes 69_990_000 micros; the delta of 10 allows for floating-point rounding.
        assertEquals(69_990_000L, year.getPriceAmountMicros(), 10);

        // Prices x and y do not parse, yet 3mon still gives P3M; there is no trial, and the price
        // falls back to 9_990_000 micros.
        SkuDetailsCache unreadable = SkuDetailsCacheManager.INSTANCE.getSkuDetails("3mon_notrial_x_y");
        assertEquals("P3M", unreadable.getSubPeriod());
        assertEquals("", unreadable.getFreeTrialPeriod());
        assertEquals(9_990_000L, unreadable.getPriceAmountMicros());

        // A name with one price: week gives P1W and 9.99 gives 9_990_000 micros.
        SkuDetailsCache week = SkuDetailsCacheManager.INSTANCE.getSkuDetails("week_9.99");
        assertEquals("P1W", week.getSubPeriod());
        assertEquals(9_990_000L, week.getPriceAmountMicros());
    }
}
