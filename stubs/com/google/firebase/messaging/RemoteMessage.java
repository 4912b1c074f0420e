// Stand-in for Firebase (com.google.firebase), a Google service that is not rebuilt here.
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: its data payload. */
public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
