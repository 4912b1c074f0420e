package app.push.stats;

import android.content.Context;

import app.firebase.FirebaseSdk;

/** The push message records under the name that the notification service uses: the push SDK's protocol-27 records. */
public class PushStats {

    public static void recordClick(Context context, String messageId) {
        FirebaseSdk.recordClick(context, messageId);
    }
}
