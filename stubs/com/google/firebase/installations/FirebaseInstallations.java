// Stand-in for Firebase (com.google.firebase), a Google service that is not rebuilt here.
// An installation token comes only from Firebase's server, which this build never reaches: the
// task fails as it would with no network.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forException(new IOException("Firebase installations server not reachable"));
    }
}
