/*
 * Sends a Protocol28 report pairing the fetched token with the subscriber's context and topic, and
 * sends nothing when the token is null.
 */
package app.firebase;

import androidx.annotation.Nullable;

import com.base.firebasesdk.statistic.Protocol28Reporter;

class TokenTopicListener implements FirebaseSdk.TokenCallback {
    final TopicSubscriber subscriber;

    TokenTopicListener(TopicSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onTokenReceived(@Nullable String token) {
        if (token != null) {
            Protocol28Reporter.reportProtocol28(this.subscriber.context, token, this.subscriber.topic);
        }
    }
}
