// Stand-in for the maker's subscribe SDK (com.cs.bd.subscribe.client), which no registry serves:
// the buy channel and user type handed to the SDK.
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
