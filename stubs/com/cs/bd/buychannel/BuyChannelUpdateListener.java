// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel), which is not served by any registry.
// Told when the user's buy channel becomes known or changes.
package com.cs.bd.buychannel;

public interface BuyChannelUpdateListener {
    void onBuyChannelUpdate(String buyChannel);
}
