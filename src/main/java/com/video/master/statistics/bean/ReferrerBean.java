package com.video.master.statistics.bean;

import android.net.Uri;

/**
 * An install referrer ("utm_source=...&utm_medium=..."): the channel is its utm_source and the
 * identity its utm_medium; a field that is absent reads as "".
 */
public class ReferrerBean {
    private final String referrer;
    private String channel = "";
    private String identity = "";

    public ReferrerBean(String referrer) {
        this.referrer = referrer;
    }

    public void parse() {
        if (referrer == null || referrer.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse("?" + referrer);
        channel = orEmpty(uri.getQueryParameter("utm_source"));
        identity = orEmpty(uri.getQueryParameter("utm_medium"));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getChannel() {
        return channel;
    }

    public String getIdentity() {
        return identity;
    }
}
