// The subscribe SDK's entry point: keeps the options given at init and builds the
// GoogleBillingManager with their Play licence key. Play Billing itself is the served library.
package com.cs.bd.subscribe;

import android.app.Activity;
import android.content.Context;

import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.billing.GoogleBillingManager;
import com.cs.bd.subscribe.client.SubscribeClient;

public class SubscribeSdk {
    private static SubscribeClient options;

    public static void init(Context context, SubscribeClient client) {
        options = client;
    }

    public static BillingManager newBillingManager(Activity activity, BillingManager.BillingListener listener) {
        String key = options != null ? options.getGooglePlayPublicKey() : null;
        return new GoogleBillingManager(activity, key, listener);
    }
}
