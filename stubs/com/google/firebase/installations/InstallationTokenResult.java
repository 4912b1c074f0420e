// Stand-in for Firebase (com.google.firebase), a Google service that is not rebuilt here.
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();
}
