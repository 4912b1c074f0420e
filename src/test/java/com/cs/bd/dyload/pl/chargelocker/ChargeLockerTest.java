/*
 * Calls the charge locker API with no plugin loaded. initAPI still returns true, the locker switch
 * reads true, the ad switch false and the constant switch -1, and stopping the service returns
 * without throwing. The proxy service is also set up through Robolectric, and its onBind returns
 * null. The CSsms product type maps to PluginProductID.CS_SMS.
 */
package com.cs.bd.dyload.pl.chargelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cs.bd.dyload.pl.chargelocker.cell.ChargeLockerProxyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockerTest {

    @Test
    public void withoutThePluginTheApiAnswersItsDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ChargeLockerAPI.initAPI(app, CLProductType.DefaultProduct, "ad-id", 0L, 0, "organic", "", 200, "1"));
        assertTrue(ChargeLockerAPI.getLockerSwitch(app, CLProductType.DefaultProduct, ""));
        assertFalse(ChargeLockerAPI.getLockerADSwitch(app, CLProductType.DefaultProduct, ""));
        assertEquals(-1, ChargeLockerAPI.getLockerSwitch4Constant(app));
        // No result to check; the test passes as long as this call returns.
        ChargeLockerAPI.stopChargeLockerService(app, 0L);
    }

    @Test
    public void proxyServiceStartsWithoutTargetService() {
        ChargeLockerProxyService service = Robolectric.setupService(ChargeLockerProxyService.class);
        // A null binder shows that the service binds to nothing when there is no target to forward
        // to.
        assertNull(service.onBind(null));
    }

    @Test
    public void productIdsFollowTheProductType() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PluginProductID.CS_SMS, PluginProductID.getPluginProductId(app, CLProductType.CSsms));
    }
}
