/*
 * Checks, under Robolectric, that the keep-alive config read from DaemonManager names
 * DaemonReceiver as the persistent receiver and DaemonHelperReceiver as the assistant one, and
 * that each entry's receiver and service are declared in the manifest under the process name the
 * entry gives.
 */
package com.video.master.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.cs.bd.daemon.DaemonConfig;
import com.cs.bd.daemon.DaemonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaemonReceiverTest {

    @Test
    public void theKeepAliveConfigNamesDeclaredReceiversAndServicesInTheirProcesses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        // the start hands the keep-alive SDK its config in attachBaseContext
        DaemonConfig config = DaemonManager.getInstance().getConfig();
        assertEquals(DaemonReceiver.class.getName(), config.persistentConfig.receiverName);
        assertEquals(DaemonHelperReceiver.class.getName(), config.daemonAssistantConfig.receiverName);

        // A component missing from the manifest makes the PackageManager lookup throw
        // NameNotFoundException, which the method's throws clause turns into a test failure.
        for (DaemonConfig.ProcessConfig process : new DaemonConfig.ProcessConfig[] {config.persistentConfig, config.daemonAssistantConfig}) {
            assertEquals(process.processName,
                    packages.getReceiverInfo(new ComponentName(app, process.receiverName), 0).processName);
            assertEquals(process.processName,
                    packages.getServiceInfo(new ComponentName(app, process.serviceName), 0).processName);
        }
    }
}
