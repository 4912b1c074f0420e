// Stand-in for AppLovin MAX (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves one.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }
}
