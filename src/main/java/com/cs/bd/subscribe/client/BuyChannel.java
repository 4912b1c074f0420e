// The buy channel and user type handed to the subscribe SDK.
package com.cs.bd.subscribe.client;

public class BuyChannel {
    private final String buyChannel;
    private final int userType;

    public BuyChannel(String buyChannel, int userType) {
        this.buyChannel = buyChannel;
        this.userType = userType;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public int getUserType() {
        return userType;
    }
}
