/*
 * Checks that enableStaticAds switches on the receivers on its list in the package manager but
 * leaves the whitelisted ones at the manifest's own setting.
 */
package com.video.master.gdpr;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticAdReceiversTest {

    /**
     * DEFAULT means nobody has set the component, and ENABLED means it was switched on explicitly.
     * The component is named under the app's package even for library classes, because merged
     * receivers belong to the app.
     */
    private static int state(Application app, String receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName("com.video.master", receiver));
    }

    @Test
    public void enablesTheListedReceiversExceptTheWhitelistedOnes() {
        Application app = RuntimeEnvironment.getApplication();
        StaticAdReceivers.enableStaticAds(app);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                state(app, "com.video.master.function.notification.NotificationDeleteReceiver"));
        // This is a library receiver from the merged manifest, and it is turned on like the app's
        // own.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                state(app, "com.google.firebase.iid.FirebaseInstanceIdReceiver"));
        // Listed but whitelisted: left as the manifest has them.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                state(app, "com.video.master.receiver.DaemonReceiver"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                state(app, "com.video.master.camera.CameraRecordFinishReceiver"));
    }
}
