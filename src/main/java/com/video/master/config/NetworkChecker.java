/*
 * Reports network availability by passing the application object from WowApplication to
 * NetworkUtils2.isNetworkAvailable.
 */
package com.video.master.config;

import com.video.master.application.WowApplication;
import com.video.master.utils.clientinfo.NetworkUtils2;

/**
 * 用以引出网络状态
 */
public class NetworkChecker {
    public NetworkChecker() {
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils2.isNetworkAvailable(WowApplication.getApplication());
    }
}
