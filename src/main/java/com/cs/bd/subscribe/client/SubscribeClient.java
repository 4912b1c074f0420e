// The options that SubscribeSdk.init takes, built by a builder.
package com.cs.bd.subscribe.client;

/**
 * Built only through newBuilder, since the constructor is private; fields left unset keep Java
 * defaults: null key and channel, false flags, productId 0.
 */
public class SubscribeClient {
    private BuyChannel buyChannel;
    private boolean debug;
    private int productId;
    private String googlePlayPublicKey;
    private boolean testMode;

    private SubscribeClient() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public BuyChannel getBuyChannel() {
        return buyChannel;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * SubscribeSdk passes this key to GoogleBillingManager; it is null when never set.
     */
    public String getGooglePlayPublicKey() {
        return googlePlayPublicKey;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public static class Builder {
        /**
         * The builder writes straight into this one instance and build returns that same object,
         * so setters called after build still change the client already handed out.
         */
        private final SubscribeClient client = new SubscribeClient();

        public Builder setBuyChannel(BuyChannel buyChannel) {
            client.buyChannel = buyChannel;
            return this;
        }

        public Builder setDebug(boolean debug) {
            client.debug = debug;
            return this;
        }

        public Builder setProductId(int productId) {
            client.productId = productId;
            return this;
        }

        public Builder setGooglePlayPublicKey(String key) {
            client.googlePlayPublicKey = key;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            client.testMode = testMode;
            return this;
        }

        /**
         * No checks are made; a client without a key is returned as it is.
         */
        public SubscribeClient build() {
            return client;
        }
    }
}
