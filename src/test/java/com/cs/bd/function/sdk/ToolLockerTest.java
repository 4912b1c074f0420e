/*
 * Takes the tool locker from the FunctionSdk instance and checks that it gives way. applyLock
 * returns false, and prepareLock answers its callback exactly once with FAIL_BY_HOLDER.
 */
package com.cs.bd.function.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.cs.bd.function.sdk.core.toollocker.ToolLockerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolLockerTest {

    /**
     * The holder lock is a bound local socket address; Robolectric binds none, so here another
     * holder seems to own it and the locker gives way.
     */
    @Test
    public void prepareLockGivesWayWhenTheHolderLockIsTaken() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ToolLockerHelper locker = FunctionSdk.getInstance(app).getToolLocker();
        assertFalse(locker.applyLock());

        final List<Integer> results = new ArrayList<>();
        locker.prepareLock(new ToolLockerHelper.Callback() {
            @Override
            public void onResult(int locked) {
                results.add(locked);
            }
        });
        // Up to 100 rounds, about 2 seconds. Each round sleeps first and then runs the main
        // looper, so a result posted there during the sleep is delivered before the loop checks
        // the list again.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one entry shows that the callback is not answered more than once.
        assertEquals(1, results.size());
        assertEquals(ToolLockerHelper.PrepareLockResult.FAIL_BY_HOLDER, (int) results.get(0));
    }
}
