// Stand-in for the maker's account SDK (com.cs.account), a sign-in service that is not rebuilt here.
// It keeps the settings it is given; no sign-in platform is ever reached, so nobody is signed in.
package com.cs.account;

import android.app.Application;

import java.util.LinkedHashSet;
import java.util.Set;

public class AccountApi {
    private static Application sApplication;
    private static final Set<String> sPlatforms = new LinkedHashSet<>();
    private static boolean sEnableLog;
    private static boolean sTestServer;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void initInstagram(String clientId, String clientSecret, String redirectUri) {
        sPlatforms.add("instagram");
    }

    public static void initTwitter(String key, String secret) {
        sPlatforms.add("twitter");
    }

    public static void setEnableLog(boolean enable) {
        sEnableLog = enable;
    }

    public static void setTestServer(boolean test) {
        sTestServer = test;
    }
}
